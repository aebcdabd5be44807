package com.valberex.architecture;

/**
 * Compile-time access to the manifest's permission names.
 */
public final class Manifest {
  /**
   * This nested class is lower case, like Android's own Manifest.permission. Each string must
   * match the name declared in the manifest.
   */
  public static final class permission {
    /**
     * manifest.xml#permission/C2D_MESSAGE
     */
    public static final String C2D_MESSAGE = "com.valberex.matebike.permission.C2D_MESSAGE";
  }
  
}
