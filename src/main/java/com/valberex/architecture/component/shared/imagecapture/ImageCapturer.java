/*
 * Launches the system camera from a fragment and has it write a full-size JPEG into a temporary
 * file in the app's external pictures directory. It then decodes that file into a bitmap of about
 * 600,000 pixels. Construction starts the capture at once. The owning fragment must forward its
 * onActivityResult to this object, which decodes the file on a background task and reports through
 * the listener. The photo path is the only state carried from starting the capture to handling its
 * result.
 */
package com.valberex.architecture.component.shared.imagecapture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCapturer {

    /**
     * Request code that results are matched on; results carrying any other code are ignored.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    private final Fragment fragment;
    private final ImageCapturerListener listener;
    /**
     * Absolute path of the file the camera was told to write; set by createImageFile and read when
     * the result arrives.
     */
    private String mCurrentPhotoPath;

    /**
     * The fragment must be attached, because its context is read straight away to find a camera
     * app and create the file.
     */
    public ImageCapturer(ImageCapturerListener imageCapturerListener, Fragment fragment) {
        this.listener = imageCapturerListener;
        this.fragment = fragment;
        dispatchTakePictureIntent();
    }

    /**
     * When no activity can handle the capture intent, nothing is started and the listener gets no
     * callback.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // If the file cannot be created, no camera is started and the listener is told the
            // capture failed.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("HelloWorld", ex.getMessage(), ex);
                listener.onImageCaptureFailed();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider the app declares. The content URI lets the camera app write into
                // this app's directory.
                Uri photoURI = FileProvider.getUriForFile(fragment.getContext(),
                        String.format("%s.fileprovider", fragment.getContext().getPackageName()),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Started through the fragment, so the result is delivered to the fragment's
                // onActivityResult.
                fragment.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Cancelled captures and other request codes fall through, so the listener hears nothing for
     * them. The data intent is not read, because the image is taken from the file named in
     * EXTRA_OUTPUT.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // Decoding runs off the main thread. The listener gets the bitmap on the main thread,
            // or onImageCaptureFailed when reading fails.
            final AsyncTask<String, String, Bitmap> decodeImageTask = new AsyncTask<String, String, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... strings) {
                    return getBitmap(strings[0]);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (result == null) {
                        listener.onImageCaptureFailed();
                    } else {
                        listener.onImageCaptured(result);
                    }
                }
            };
            // The path is the task's single argument, which is why doInBackground reads
            // strings[0].
            decodeImageTask.execute(mCurrentPhotoPath);
        }
    }

    /**
     * The timestamp only makes the prefix readable. createTempFile adds its own unique part, so
     * two captures in the same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = fragment.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured image can be decoded later
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Decodes the file in two passes: first only the dimensions, then the pixels with subsampling.
     * The result is at most about 600,000 pixels. Returns null when the file can't be opened or
     * decoded.
     */
    private Bitmap getBitmap(String path) {

        Uri uri = Uri.fromFile(new File(path));
        Bitmap bitmap = null;
        try {

            InputStream in = fragment.getContext().getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. The stream is still consumed, so it is closed and reopened below.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            in.close();


            double limitSize = 600000.0; // pixels
            int scale = 1;
            double originalSize = o.outHeight * o.outWidth;

            // Finds the smallest integer scale at which dividing both sides by it brings the pixel
            // count to the limit or below. For a 4000 x 3000 photo (12,000,000 pixels), scale 4
            // gives 750,000, still too many, and scale 5 gives 480,000, so the loop ends at 5.
            while (originalSize * (1.0 / Math.pow(scale, 2)) > limitSize) {
                scale++;
            }
            Log.d("HelloWorld", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);


            in = fragment.getContext().getContentResolver().openInputStream(uri);
            if (scale > 1) {
                scale = scale - 1;
                // scale to max possible inSampleSize that still yields an image larger than target
                o = new BitmapFactory.Options();
                // In the example this is 4, so the photo decodes as 1000 x 750. The decoder uses
                // powers of two, so a value such as 3 is rounded down to 2.
                o.inSampleSize = scale;
                bitmap = BitmapFactory.decodeStream(in, null, o);
                if (bitmap == null) {
                    in.close();
                    return null;
                }

                assert bitmap != null;
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                Log.d("HelloWorld", "1th scale operation dimenions - width: " + width + ", height: " + height);

                // Solves width times height equal to the limit while keeping the aspect ratio,
                // with y the new height and x the new width. For 1000 x 750, y = sqrt(600000 /
                // 1.333) ≈ 670.8 and x = 670.8 / 750 x 1000 ≈ 894.4. After truncation that gives
                // 894 x 670, about 599,000 pixels.
                double y = Math.sqrt(limitSize / (((double) width) / height));
                double x = (y / height) * width;

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
                bitmap.recycle();
                bitmap = scaledBitmap;

                System.gc();
            } else {
                // Already within the limit, so the image is decoded at full size with no resize.
                bitmap = BitmapFactory.decodeStream(in);
            }
            in.close();
            // decodeStream returns null for data it can't decode, which onPostExecute reports as a
            // failed capture.
            if (bitmap == null) {
                return null;
            }

            Log.d("HelloWorld", "bitmap size - width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
            return bitmap;
        } catch (IOException e) {
            Log.e("HelloWorld", e.getMessage(), e);
            return null;
        }


    }

}
