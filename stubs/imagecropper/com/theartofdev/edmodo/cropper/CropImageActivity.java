/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android Image Cropper). Instead of
 * letting the user move a crop window, it crops at once: it decodes the source image (scaled down
 * to at most 2048 pixels a side, turned upright from its EXIF orientation), cuts out the largest
 * centred area of the requested aspect ratio (the whole image when none was asked for), writes it
 * as a JPEG into the app's cache and finishes with RESULT_OK and the file Uri, which
 * CropImage.getActivityResult reads. A failure or the back key finishes with RESULT_CANCELED.
 * It has to be declared in the app's AndroidManifest.xml.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows only a centred spinner while a thread named CropImage decodes, crops and writes the file,
 * then hands the Uri to deliver on the UI thread, which sets the result unless the user already
 * backed out. The library's activity instead shows a crop window the user moves, with menu actions
 * to rotate and flip, and crops only when the user confirms.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    private static final int MAX_SIDE = 2048;
    private static final int JPEG_QUALITY = 90;

    private volatile boolean finishedByUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ProgressBar progress = new ProgressBar(this);
        root.addView(progress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setContentView(root);

        Intent intent = getIntent();
        final Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        final int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        final int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(() -> {
            Uri result = null;
            try {
                result = crop(source, aspectX, aspectY);
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                Log.e(TAG, "crop failed for " + source, e);
            }
            final Uri output = result;
            runOnUiThread(() -> deliver(output));
        }, "CropImage").start();
    }

    @Override
    public void onBackPressed() {
        finishedByUser = true;
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void deliver(Uri output) {
        if (finishedByUser || isFinishing()) {
            return;
        }
        if (output == null) {
            // A failed crop finishes here with RESULT_CANCELED and no data. Android Image Cropper
            // instead finishes with its error result code 204 and puts the exception in the
            // ActivityResult, so an app that tells a failure from a cancel by result code sees
            // only a cancel with this stub.
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT, output);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY) throws IOException {
        Bitmap bitmap = decode(source);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        bitmap = rotateUpright(bitmap, readOrientation(source));

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            // Largest area of aspectX:aspectY that fits, centred.
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap,
                (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

        File dir = new File(getCacheDir(), "cropped");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot encode the cropped image");
            }
        }
        if (cropped != bitmap) {
            cropped.recycle();
        }
        bitmap.recycle();
        return Uri.fromFile(file);
    }

    /** Decodes the image, halving its size until neither side is over MAX_SIDE. */
    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = open(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private InputStream open(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        return in;
    }

    private int readOrientation(Uri source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        try (InputStream in = open(source)) {
            return new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | RuntimeException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static Bitmap rotateUpright(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
