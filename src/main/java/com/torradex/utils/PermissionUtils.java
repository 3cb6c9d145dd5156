/*
 * Checks runtime permissions and requests those that are missing. Each checkAndRequest method
 * gathers its ungranted permissions and hands them to requestPermission, which returns true at
 * once when none are missing and otherwise starts a request and returns false. The user's answer
 * arrives later in the Activity's permission-result callback under REQUEST_PERMISSIONS, or
 * REQUEST_PERMISSION_CALL for the call check. When notice text is given, a non-cancelable dialog
 * comes first, and the request starts only when its button is pressed.
 */
package com.torradex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torradex.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Some codes share a value: REQUEST_PERMISSIONS and REQUEST_PERMISSION_CALL are both 1, and
     * CAMERA and OVERLAY_PERMISSION are both 2, so a result handler cannot tell those requests
     * apart by code alone.
     */
    public static final int REQUEST_PERMISSIONS = 1;
    public static final int REQUEST_PERMISSION_CALL = 1;
    public static final int REQUEST_PERMISSION_CAMERA = 2;
    public static final int REQUEST_PERMISSION_OVERLAY_PERMISSION = 2;
    public static final int REQUEST_PERMISSION_CAMERA_WHEN_ANSWER = 3;


    public static boolean checkAndRequestAudioPermissions(Activity activity, String noticeText) {
        int permissionAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        List<String> accessPermissions = new ArrayList<>();
        if (permissionAudio != PackageManager.PERMISSION_GRANTED) {
            accessPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        return requestPermission(activity, accessPermissions, noticeText);
    }

    /**
     * Both permissions are checked separately, so only the missing ones are requested, in the
     * order audio then camera.
     */
    public static boolean checkAndRequestAudioAndCameraPermissions(Activity activity, String noticeText) {
        int permissionAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        int permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        List<String> accessPermissions = new ArrayList<>();
        if (permissionAudio != PackageManager.PERMISSION_GRANTED) {
            accessPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            accessPermissions.add(Manifest.permission.CAMERA);
        }
        return requestPermission(activity, accessPermissions, noticeText);
    }

    /**
     * Only checks and never requests; returns true only when both read and write storage are
     * granted.
     */
    public static boolean checkStoragePermissions(Context context) {
        int permissionReadStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (permissionReadStorage == PackageManager.PERMISSION_GRANTED && permissionWriteStorage == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkAndRequestStoragePermissions(Activity activity, String noticeText) {
        int permissionReadStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> accessPermissions = new ArrayList<>();
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            accessPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            accessPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return requestPermission(activity, accessPermissions, noticeText);
    }

    /**
     * A false return means a request is pending, not that it was denied; the outcome must be read
     * in the result callback.
     */
    public static boolean requestPermission(Activity activity, List<String> accessPermissions, String noticeText) {
        if (!accessPermissions.isEmpty()) {
            if (noticeText != null) {
                showNoticePermissionDialog(activity, accessPermissions, noticeText);
            } else {
                ActivityCompat.requestPermissions(activity, accessPermissions.toArray(new String[accessPermissions.size()]), REQUEST_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    /**
     * Below API 23 drawing overlays needs no runtime grant, so it counts as held there.
     */
    public static boolean hasDrawOverlayPermission(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so pressing its single button, which
     * starts the request, is the only way out.
     */
    public static void showNoticePermissionDialog(Activity activity, List<String> accessPermissions, String noticeText) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getResources().getString(R.string.dialog_title_notice));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(noticeText);
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.dialog_hint_translate_btn1),
                (dialog, which) -> {
                    ActivityCompat.requestPermissions(activity, accessPermissions.toArray(new String[accessPermissions.size()]),
                            REQUEST_PERMISSIONS);

                });
        alertDialog.show();
    }

    /**
     * On API 23 and above, requests whichever of audio and camera are missing, with no notice
     * dialog, under REQUEST_PERMISSION_CALL. Older versions grant permissions at install, so true
     * is returned there.
     */
    public static boolean checkAndRequestCallPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermission = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.CAMERA);
            }
            if (listPermission.size() > 0) {
                String[] permissions = new String[listPermission.size()];
                for (int i = 0; i < listPermission.size(); i++) {
                    permissions[i] = listPermission.get(i);
                }
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION_CALL);
                return false;
            }
            return true;
        }
        return true;
    }

    public static boolean hasCameraPermissions(Context context) {
        return hasPermission(context,Manifest.permission.CAMERA);
    }

    /**
     * Compares the current grant state only; it never shows a prompt.
     */
    public static boolean hasPermission(Context context,String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
