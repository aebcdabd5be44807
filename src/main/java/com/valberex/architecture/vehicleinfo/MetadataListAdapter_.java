/*
 * Creates MetadataListAdapter instances through static factories and copies the given context into
 * the inherited context field. rebind swaps in a new context the same way.
 */
package com.valberex.architecture.vehicleinfo;

import android.content.Context;

public final class MetadataListAdapter_
        extends MetadataListAdapter
{

  private Context context_;
  private Object rootFragment_;

  private MetadataListAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private MetadataListAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static MetadataListAdapter_ getInstance_(Context context) {
    return new MetadataListAdapter_(context);
  }

  public static MetadataListAdapter_ getInstance_(Context context, Object rootFragment) {
    return new MetadataListAdapter_(context, rootFragment);
  }

  /**
   * Both constructors and rebind end here, so the inherited field always matches context_.
   */
  private void init_() {
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
