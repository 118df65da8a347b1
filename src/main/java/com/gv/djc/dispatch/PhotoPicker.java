/*
 * Lets the user choose a photo from the camera or album and opens it in EditorMainActivity. The
 * selection dialog starts the camera (request 1) or the album picker (request 2). The host
 * activity must pass its results to onActivityResult. There, each result is turned into a file
 * path by getPathFromUri and sent as a one-element "paths" list. cameraUri, set when the camera
 * file is created, is what request 1 reads.
 */
package com.gv.djc.dispatch;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.gv.app.AppConstants;
import com.gv.app.R;
import com.gv.djc.ui.EditorMainActivity;
import com.gv.djc.ui.HeaderSelectDialog;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoPicker {
    private Activity activity;
    /**
     * Written by createCameraOutputUri and read when the camera result arrives.
     */
    private Uri cameraUri;
    private Uri outputUri;
    private String imagePath;
    private File imageFile;
    private TextLoadingDialog loadingDialog;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
        this.loadingDialog = new TextLoadingDialog(activity);
    }

    public void showPhotoOptions() {
        showPhotoDialog(new CharSequence[]{this.activity.getString(R.string.img_from_album), this.activity.getString(R.string.img_from_camera)});
    }

    public void showPhotoDialog(CharSequence[] items) {
        new HeaderSelectDialog(this.activity, R.style.AutoChangeDialog, new HeaderSelectDialog.SelectListener() {
            @Override
            public void onSourceSelected(int source) {
                // Source 0 opens the camera and 1 the album; other values are ignored.
                switch (source) {
                    case 0:
                        PhotoPicker.this.openCamera();
                        break;
                    case 1:
                        PhotoPicker.this.openAlbum();
                        break;
                }
            }
        }).show();
    }

    protected void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 routes the picked image to the editor in onActivityResult.
        this.activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
    }

    protected void openCamera() {
        Uri uri = createCameraOutputUri();
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes to the given file, so the result is read from cameraUri rather than
        // the returned intent.
        this.activity.startActivityForResult(intent, 1);
    }

    /**
     * Makes a timestamped .jpg under AppConstants.IMAGE_SAVE_DIR, creating the folder if needed,
     * and records it in cameraUri. When storage is not mounted, it shows the cannot_save_image
     * toast and returns null, so openCamera starts nothing.
     */
    protected Uri createCameraOutputUri() {
        Uri uri;
        String externalStorageState = Environment.getExternalStorageState();
        String dir = AppConstants.IMAGE_SAVE_DIR;
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            this.imagePath = dir + ("garmeLor_camera_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
            this.imageFile = new File(this.imagePath);
            this.outputUri = Uri.fromFile(this.imageFile);
            this.cameraUri = this.outputUri;
            uri = this.outputUri;
        } else {
            AppUtils.showToast(this.activity, R.string.cannot_save_image);
            uri = null;
        }
        return uri;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera and 2 the album. Unlike AvatarPicker, no crop step
        // happens.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> paths = new ArrayList<>();
            switch (requestCode) {
                case 1:
                    Intent cameraEditorIntent = new Intent(this.activity, EditorMainActivity.class);
                    if (this.cameraUri != null) {
                        // cameraUri comes from Uri.fromFile, so getPathFromUri takes the
                        // file-scheme branch and returns the plain path.
                        paths.add(getPathFromUri(this.activity, this.cameraUri));
                        cameraEditorIntent.putStringArrayListExtra("paths", paths);
                        this.activity.startActivity(cameraEditorIntent);
                        break;
                    } else {
                        // With no camera file recorded, the user sees take_phone_null and the
                        // editor is not opened.
                        AppUtils.showToast(this.activity, R.string.take_phone_null);
                        break;
                    }
                case 2:
                    Intent albumEditorIntent = new Intent(this.activity, EditorMainActivity.class);
                    // The picked URI usually has the content scheme, so its path comes from the
                    // media DATA column and may be null if that lookup finds nothing.
                    paths.add(getPathFromUri(this.activity, data.getData()));
                    albumEditorIntent.putStringArrayListExtra("paths", paths);
                    this.activity.startActivity(albumEditorIntent);
                    break;
            }
        }
    }

    /**
     * Resolves a URI to a file path. A null or file scheme yields uri.getPath(), and a content URI
     * is looked up in its DATA column. A null URI, another scheme, a null cursor, an empty cursor
     * or a missing column all give null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor;
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme) && (cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (columnIndex > -1) {
                        path = cursor.getString(columnIndex);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }
}
