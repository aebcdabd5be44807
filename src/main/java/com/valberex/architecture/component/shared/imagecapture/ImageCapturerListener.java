/*
 * Reports the outcome of an image capture: a bitmap on success, or a call with no data on failure.
 */
package com.valberex.architecture.component.shared.imagecapture;

import android.graphics.Bitmap;

public interface ImageCapturerListener {

    void onImageCaptured(Bitmap imageBitmap);

    void onImageCaptureFailed();
}
