/*
 * Shows the user's profile in view mode and lets the user switch to edit mode. loadData(false)
 * fills the fields from mApp's profile, locks them and fades out the edit controls. The toolbar's
 * right icon calls loadData(true), which unlocks name and email. The update button shows a
 * progress dialog and sends name, email and mAvatarFile with request code 101; on success the
 * screen returns to view mode. The avatar goes through these steps: storage permission, a gallery
 * pick (201), a square crop (203), then a resized file for upload and a preview in imvUser.
 */
package com.torradex.activities.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.Constants;
import com.torradex.utils.FileUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.Toolbar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ProfileActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener {

    // Views
    private Toolbar toolbar;
    private Button btnUpdate;
    private ImageView imvEdit;
    private TextView txtPhone;
    private EditText edtName, edtEmail;

    private RoundedImageView imvUser;

    private ProfileActivity mThis;
    private ProgressDialog dialog;
    /**
     * The listener is this activity, so saveProfile results arrive in onGetApiData.
     */
    private OnGetApiDataListener listener;

    // File avt để gửi
    private File mAvatarFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mThis = this;
        listener = this;
        initComponents();

    }

    private void initComponents() {

        btnUpdate = (Button) findViewById(R.id.btn_update);
        imvEdit = (ImageView) findViewById(R.id.imv_edit);
        txtPhone = (TextView) findViewById(R.id.txt_phone);
        edtName = (EditText) findViewById(R.id.edt_name);
        edtEmail = (EditText) findViewById(R.id.edt_email);
        imvUser = (RoundedImageView) findViewById(R.id.imv_user_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnUpdate);
        customClick.setView(imvEdit);

        // The screen always opens in view mode, and edit mode is only entered through the toolbar
        // icon.
        loadData(false);

        toolbar.setRightDrawableOnClickListener(() -> loadData(true));


    }


    public void loadData(boolean isEdit) {
        if (isEdit) {
            toolbar.setTitle(getResources().getString(R.string.profile_toolbar2));
            // The right icon is hidden in edit mode, so edit mode cannot be entered twice. View
            // mode shows it again.
            toolbar.setVisiableRightImage(View.INVISIBLE);
            AnimUtils.fadeIn(imvEdit, 400);
            AnimUtils.fadeIn(btnUpdate, 400);

            // Editing is allowed by making the fields focusable in touch mode; view mode blocks it
            // with setFocusable(false).
            edtName.setFocusableInTouchMode(true);
            edtEmail.setFocusableInTouchMode(true);
            // The cursor is moved to the end of the existing name, if there is one.
            if (edtName.getText().length() > 0)
                edtName.setSelection(edtName.getText().length());
        } else {
            toolbar.setTitle(getResources().getString(R.string.profile_toolbar3));
            toolbar.setVisiableRightImage(View.VISIBLE);
            AnimUtils.fadeOut(imvEdit, 400);
            AnimUtils.fadeOut(btnUpdate, 400);

            edtName.setFocusable(false);
            edtEmail.setFocusable(false);

            // Without a profile the fields keep their current text, and only the locking and the
            // fading are applied.
            if (mApp.getProfile() != null) {
                txtPhone.setText(mApp.getProfile().getPhone());
                edtName.setText(mApp.getProfile().getFullName());
                edtEmail.setText(mApp.getProfile().getEmail());
                CommonUtils.loadImagePicasso(mThis, imvUser, mApp.getProfile().getAvatarUrl());
            }
        }
    }

    @Override
    public void onGetApiData(Object data, int requestCode) {
        if (requestCode == 101) {
            Boolean isSuccess = (Boolean) data;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // dialog is created in onClick just before the request, so it exists by the
                    // time this result arrives.
                    dialog.dismiss();

                    // A failed save keeps edit mode and the text already typed.
                    if (isSuccess) {
                        loadData(false);
                    }
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpdate) {
            String name = edtName.getText().toString();
            String email = edtEmail.getText().toString();

            // A new dialog is built for each update tap.
            dialog = new ProgressDialog(mThis);
            dialog.setMessage(getResources().getString(R.string.dialog_progress_content));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            try {
                new ApiProcessUtils().saveProfile(mThis, listener, 101, name, email, mAvatarFile);
            } catch (Exception io) {
                io.printStackTrace();
                dialog.dismiss();
            }
        }

        if (v == imvEdit) {
            // The gallery opens only when the permission check returns true.
            if (PermissionUtils.checkAndRequestStoragePermissions(mThis, getResources().getString(R.string.cm_permission_storage)))
                callGallery(mThis);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied permission under request code 1 shows a toast. When all are granted nothing
        // else happens, so the user has to tap the edit icon again.
        if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
            if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
                for (int results : grantResults)
                    if (results != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.toastLong(mThis, getResources().getString(R.string.toast1));
                        return;
                    }

                return;
            }
        }


    }

    // Call Gallery
    public void callGallery(Context context) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constants.SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored at both steps.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.SELECT_PICTURE) {
                // The picked image goes to the CropImage activity with a 1:1 aspect ratio, and its
                // result arrives as request code 203.
                CropImage.activity(data.getData()).setAspectRatio(1, 1).start(this);
            } else if (requestCode == 203) {
                if (data != null) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The upload file is made by FileUtils.resizeImage from the cropped file's
                    // path. The preview below is decoded separately from the same path.
                    mAvatarFile = FileUtils.resizeImage(result.getUri().getPath());

                    Bitmap bitmap = BitmapFactory.decodeFile(result.getUri().getPath());
                    // The preview is reduced only when wider than 600 px: a 1200×1200 crop becomes
                    // 600×600. Because the crop is square, this forced square size keeps the
                    // proportions.
                    if (bitmap != null) {
                        if (bitmap.getWidth() > 600)
                            bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false);
                        imvUser.setImageBitmap(bitmap);
                    }
                }
            }
        }

    }

}
