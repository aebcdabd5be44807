/*
 * Shows a resource named "intro" as the view's image. A raw resource of that name is decoded as an
 * animated GIF and played; failing that, a drawable of that name is shown as a still image; with
 * neither, the view cannot be built. The animation stops when the view leaves the window.
 */
package com.valberex.architecture.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valberex.architecture.Utils;
import com.felipecsl.gifimageview.library.GifImageView;

public class BrandBackground extends GifImageView {

    public BrandBackground(Context context) {
        this(context, null);
        setupBackground();
    }

    public BrandBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    private void setupBackground() {
        // In layout previews no resources are looked up, so the view stays blank.
        if (isInEditMode())
            return;

        // getIdentifier returns 0 when nothing matches, so a raw "intro" takes priority over a
        // drawable of the same name.
        int id = getContext().getResources().getIdentifier("intro", "raw", getContext().getPackageName());

        if (id != 0)
            setupIntroGif();
        else
            setupIntroBackground();
    }

    private void setupIntroBackground() {
        int id = getContext().getResources().getIdentifier("intro", "drawable", getContext().getPackageName());

        if (id != 0)
            setImageResource(id);
        else
            throw new IllegalStateException("No intro gif nor drawable");
    }

    private void setupIntroGif() {
        byte[] data = Utils.convertStreamToByteArray(getContext().getResources().openRawResource(
                getContext().getResources().getIdentifier("intro", "raw", getContext().getPackageName())));
        setBytes(data);
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
