/*
 * One test walks the profile edit from start to end. It writes a blue 300x200 PNG into the cache
 * and opens ProfileActivity. It hands that file back as the gallery result, runs CropImageActivity
 * on the crop request and returns its result, then presses update. The checks cover the preview,
 * the name and image bytes stored on the server, the app's cached profile and the name field.
 */
package com.torradex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.squareup.picasso.PicassoProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.torradex.R;
import com.torradex.activities.personal.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Editing the profile: a new name and a picture from the gallery, cropped, uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends SignedInTest {

    @Test
    public void newNameAndCroppedPictureAreSavedAndShown() throws Exception {
        // Picasso learns its context from its provider, which the library's manifest adds at start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        signIn("Lan Tran", "lan@example.com", "secret1");
        // Grants both the older storage permissions and READ_MEDIA_IMAGES, which newer Android
        // versions use for images, before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        File picked = new File(app.getCacheDir(), "beach.png");
        // The source is 300x200, not square, so the 200x200 sizes checked later show the crop made
        // it square, keeping the shorter side.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.edt_name);
        assertEquals("Lan Tran", name.getText().toString());
        // no picture uploaded yet: the stand-in's 8x8 placeholder is shown
        ImageView avatar = screen.findViewById(R.id.imv_user_home);
        // Picasso loads the image off the main thread, so the check polls until the 8-pixel-wide
        // bitmap is set on the view.
        waitFor(() -> avatar.getDrawable() instanceof RoundedDrawable && ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap().getWidth() == 8);
        screen.findViewById(R.id.right_image).performClick();
        name.setText("Lan Nguyen");

        screen.findViewById(R.id.imv_edit).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The first start for a result is the gallery pick; answering it with the file's URI makes
        // the screen start the crop request next.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult cropRequest = shadow.getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        // CropImageActivity crops and finishes by itself. Its result code and intent are then
        // passed to the profile screen as the system would pass them.
        waitFor(crop::isFinishing);
        shadow.receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Bitmap preview = ((RoundedDrawable) avatar.getDrawable()).getSourceBitmap();
        assertEquals(List.of(200, 200), List.of(preview.getWidth(), preview.getHeight()));

        screen.findViewById(R.id.btn_update).performClick();
        // the reply's UI step puts the screen back in view mode, after the profile is stored
        waitFor(() -> !name.isFocusable());
        // After this first upload, the avatar URL in the cached profile must end with "?v=1".
        assertTrue(app.getProfile().getAvatarUrl().endsWith("?v=1"));
        assertEquals("Lan Nguyen", account.fullname);
        // The bytes on the server decode to 200x200, so the cropped image was uploaded, not the
        // 300x200 original.
        Bitmap uploaded = BitmapFactory.decodeByteArray(account.avatar, 0, account.avatar.length);
        assertEquals(List.of(200, 200), List.of(uploaded.getWidth(), uploaded.getHeight()));
        assertEquals("Lan Nguyen", app.getProfile().getFullName());
        assertEquals("Lan Nguyen", name.getText().toString());
        // The upload's content type must be an image type.
        assertTrue(account.avatarType.startsWith("image/"));
    }
}
