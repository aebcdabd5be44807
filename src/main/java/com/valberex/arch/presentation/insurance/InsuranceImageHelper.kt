/*
 * getImage builds an ImageCapturer for one slot and keeps it. The host must forward its
 * onActivityResult here so that capturer receives the result. A captured bitmap is uploaded
 * through the interactor under the same slot index. A null bitmap is treated as a failed capture,
 * and both failures are only logged.
 */
package com.valberex.arch.presentation.insurance

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.valberex.arch.interactor.InsuranceInteractorImp
import com.valberex.architecture.Utils
import com.valberex.architecture.component.shared.imagecapture.ImageCapturer
import com.valberex.architecture.component.shared.imagecapture.ImageCapturerListener

/**
 * Takes a photo for one slot with the camera and uploads it through the interactor.
 */
class InsuranceImageHelper(val context: Context) {

    /**
     * Holds only the latest capturer. A second getImage replaces it, and results that arrive
     * before any getImage call are dropped.
     */
    private var imageCapturer: ImageCapturer? = null

    fun getImage(index: Int, fragment: InsurancePostPhotosFragment, interactor: InsuranceInteractorImp) {
        imageCapturer = ImageCapturer(object : ImageCapturerListener {
            override fun onImageCaptured(imageBitmap: Bitmap?) {
                if (imageBitmap == null) {
                    onImageCaptureFailed()
                } else {
                    // The upload result is ignored; only an error is logged, with its message.
                    interactor.uploadImage(imageBitmap, index).subscribe({}, { Utils.loge("Photo upload failed : $it") })
                }
            }

            override fun onImageCaptureFailed() {
                Utils.loge("Photo capture failed for slot $index")
            }
        }, fragment)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageCapturer?.onActivityResult(requestCode, resultCode, data)
    }
}
