/*
 * Checks that a photo slot on the insurance upload screen takes a camera picture, shows it as
 * uploaded, and can be emptied again. A fake camera activity is registered for the image-capture
 * action. The test then answers the capture request itself by writing a small PNG to the output
 * URI the app supplied and returning RESULT_OK. The delete buttons show which slots are filled.
 */
package com.valberex.arch.presentation.insurance

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.valberex.arch.ArchTestSupport
import com.valberex.arch.ArchTestSupport.waitFor
import com.valberex.architecture.R as ArchR
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsurancePhotoTest {

    @Before
    fun setUp() {
        ArchTestSupport.signIn(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() = ArchTestSupport.signOut(RuntimeEnvironment.getApplication())

    @Test
    fun slotTakesACameraPhotoUploadsItAndDeletesIt() {
        val app = RuntimeEnvironment.getApplication()
        // The platform starts the manifest's providers with the app.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "com.valberex.matebike.com.squareup.picasso")
        // Without an activity for the capture action, the package manager would resolve no camera
        // for the app's intent.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        // The default category is needed because implicit intents passed to startActivity only
        // match filters that include it.
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val insurance = Robolectric.buildActivity(InsuranceActivity::class.java).setup().get()
        // Starting the upload opens the photo activity, and its recorded intent is then used to
        // build it.
        insurance.model.uploadPhotosClicked()
        val started = shadowOf(insurance).nextStartedActivity
        assertEquals(InsurancePhotoActivity::class.java.name, started.component!!.className)

        val photos = Robolectric.buildActivity(InsurancePhotoActivity::class.java, started).setup().get()
        waitFor("photo slots") { photos.findViewById<View>(ArchR.id.image_frame_1) != null }
        photos.findViewById<FrameLayout>(ArchR.id.image_frame_1).performClick()
        // Started requests are taken off the queue until the capture request appears. first()
        // throws if the queue runs out before one is found.
        val capture = generateSequence { shadowOf(photos).nextStartedActivityForResult }
                .first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }
        // The app names the place where the camera should write, and the test writes a 40 by 30
        // PNG there in the camera's place.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        photos.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Delivers the result as the camera would. The data intent is null, so the picture is only
        // at the output URI.
        shadowOf(photos).receiveResult(capture.intent, Activity.RESULT_OK, null)
        waitFor("uploaded photo") { photos.findViewById<View>(ArchR.id.photos_delete_1).visibility == View.VISIBLE }
        // Only slot 1 was filled, so the delete button of slot 2 stays hidden.
        assertEquals(View.GONE, photos.findViewById<View>(ArchR.id.photos_delete_2).visibility)

        photos.findViewById<Button>(ArchR.id.photos_delete_1).performClick()
        // Clicking delete must hide the button again once the slot is emptied.
        waitFor("emptied slot") { photos.findViewById<View>(ArchR.id.photos_delete_1).visibility == View.GONE }
    }
}
