/*
 * Lets the user pick an avatar from the album or camera, crops it to a square, uploads it and
 * stores the returned head name on the saved user. The dialog starts the camera (request 1) or the
 * album picker (request 2). The host activity must forward its results to onActivityResult, which
 * sends both to cropImage. The crop returns as request 0, which runs HeadUploadTask. imagePath and
 * imageFile are overwritten at each step, so the upload reads the crop output; cameraUri keeps the
 * camera file for request 1.
 */
package com.gv.djc.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.gv.app.ApiException;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.User;
import com.gv.djc.ui.HeaderSelectDialog;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.BitmapUtils2;
import com.gv.djc.util.FileUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TextLoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarPicker {
    /**
     * Used both as the crop output size and as the decode target before upload.
     */
    private static final int AVATAR_SIZE = 200;
    private Activity activity;
    private ImageView avatarView;
    /**
     * Written only by createCameraOutputUri and read for request 1. It is kept apart from
     * outputUri because createCropOutputUri later replaces that field.
     */
    private Uri cameraUri;
    private Uri outputUri;
    /**
     * Always the most recently created file path; after cropping, HeadUploadTask decodes and sends
     * this file.
     */
    private String imagePath;
    private File imageFile;
    /**
     * Decoded in getRequestUrl, then rounded and shown in onDone.
     */
    private Bitmap avatarBitmap;
    private TextLoadingDialog loadingDialog;
    /**
     * Must be set before an upload completes, since onDone calls toRoundBitmap on it.
     */
    protected net.tsz.afinal.FinalBitmap mBitmapHelper;

    public AvatarPicker(Activity activity, ImageView imageView, net.tsz.afinal.FinalBitmap bitmapHelper) {
        this.activity = activity;
        this.avatarView = imageView;
        this.mBitmapHelper = bitmapHelper;
        this.loadingDialog = new TextLoadingDialog(activity);
    }

    public void setBitmapHelper(net.tsz.afinal.FinalBitmap bitmapHelper) {
        this.mBitmapHelper = bitmapHelper;
    }

    public void showPhotoOptions() {
        showPhotoDialog(new CharSequence[]{this.activity.getString(R.string.img_from_album), this.activity.getString(R.string.img_from_camera)});
    }

    public void showAvatarOptions() {
        showAvatarDialog(new CharSequence[]{this.activity.getString(R.string.img_from_album), this.activity.getString(R.string.img_from_camera)});
    }

    public void showPhotoDialog(CharSequence[] items) {
        new HeaderSelectDialog(this.activity, R.style.AutoChangeDialog, new HeaderSelectDialog.SelectListener() {
            @Override
            public void onSourceSelected(int source) {
                // Source 0 opens the camera and 1 the album; any other value does nothing.
                switch (source) {
                    case 0:
                        AvatarPicker.this.openCamera();
                        break;
                    case 1:
                        AvatarPicker.this.openAlbum();
                        break;
                }
            }
        }).show();
    }

    public void showAvatarDialog(CharSequence[] items) {
        new HeaderSelectDialog(this.activity, R.style.AutoChangeDialog, new HeaderSelectDialog.SelectListener() {
            @Override
            public void onSourceSelected(int source) {
                // Same mapping as showPhotoDialog, through the camera and gallery methods.
                switch (source) {
                    case 0:
                        AvatarPicker.this.openCameraIntent();
                        break;
                    case 1:
                        AvatarPicker.this.openGallery();
                        break;
                }
            }
        }).show();
    }

    protected void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 makes onActivityResult crop the picked image.
        this.activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
    }

    protected void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
    }

    /**
     * Does nothing when no output file can be made. The camera writes to that file, so request 1
     * later reads cameraUri rather than the result intent.
     */
    protected void openCamera() {
        Uri uri = createCameraOutputUri();
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        this.activity.startActivityForResult(intent, 1);
    }

    protected void openCameraIntent() {
        Uri uri = createCameraOutputUri();
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        this.activity.startActivityForResult(intent, 1);
    }

    /**
     * Returns null when external storage is not mounted; the camera is then not opened.
     */
    protected Uri createCameraOutputUri() {
        Uri uri = null;
        String externalStorageState = Environment.getExternalStorageState();
        String dir = AppConstants.IMAGE_SAVE_DIR;
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(dir);
            if (!file.exists()) {
                // Creates the folder on first use.
                file.mkdirs();
            }
            // The name is appended to AppConstants.IMAGE_SAVE_DIR with no separator added, so that
            // constant has to end with one. The timestamp has one-second resolution.
            this.imagePath = dir + ("garmeLor_camera_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
            this.imageFile = new File(this.imagePath);
            this.outputUri = Uri.fromFile(this.imageFile);
            this.cameraUri = this.outputUri;
            uri = this.outputUri;
        } else {
            AppUtils.showMessageText(this.activity, "无法保存上传的头像，请检查SD卡是否挂载");
        }
        return uri;
    }

    /**
     * Builds the file the crop writes to and points imagePath, imageFile and outputUri at it. The
     * source path is resolved only to reuse its extension: BitmapUtils2.getUriPath is tried first
     * and queryUriPath is the fallback. Returns null when storage is not mounted.
     */
    protected Uri createCropOutputUri(Uri uri) {
        Uri cropUri = null;
        String externalStorageState = Environment.getExternalStorageState();
        String dir = AppConstants.IMAGE_SAVE_DIR;
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            String format = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String path = BitmapUtils2.getUriPath(uri);
            if (StringUtils.isEmpty(path)) {
                path = BitmapUtils2.queryUriPath(this.activity, uri);
            }
            String extension = FileUtils.getFileExtension(path);
            // The extension FileUtils.getFileExtension returns is placed after a dot. When it is
            // empty, for example for a path with no extension, the name ends in .jpg.
            String fileName = "garmeLor_camera_" + format + "." + (StringUtils.isEmpty(extension) ? "jpg" : extension);
            this.imagePath = dir + fileName;
            this.imageFile = new File(this.imagePath);
            this.outputUri = Uri.fromFile(this.imageFile);
            cropUri = this.outputUri;
        } else {
            AppUtils.showMessageText(this.activity, "无法保存上传的头像，请检查SD卡是否挂载");
        }
        return cropUri;
    }

    /**
     * Has to be called from the host activity's own onActivityResult with unchanged arguments, or
     * the chain stops.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    uploadAvatar();
                    break;
                case 1:
                    cropImage(this.cameraUri);
                    break;
                case 2:
                    // The album result carries the chosen image in the intent's data.
                    cropImage(data.getData());
                    break;
            }
        }
    }

    private void cropImage(Uri uri) {
        // Crops to a 1:1 square with 200 x 200 output, scaling smaller images up. Request code 0
        // starts the upload.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // This runs before the crop activity starts, so imagePath and imageFile already name the
        // crop output when request 0 triggers the upload.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri(uri));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        this.activity.startActivityForResult(intent, 0);
    }

    private void uploadAvatar() {
        if (this.loadingDialog != null) {
            this.loadingDialog.setMessage("正在上传头像···");
            this.loadingDialog.show();
        }
        // The upload runs as a BaseRequest; its callbacks below update the dialog and the stored
        // user.
        new HeadUploadTask(this.activity).startTask();
    }

    class HeadUploadTask extends BaseRequest {
        public HeadUploadTask(Context context) {
            super(context);
        }

        @Override
        protected void onOk(Message message) {
            super.onOk(message);
            AvatarPicker.this.loadingDialog.setMessage("上传出错·");
            AvatarPicker.this.loadingDialog.hide();
        }

        @Override
        protected void onError(Message message) {
            super.onError(message);
            AvatarPicker.this.loadingDialog.setMessage("上传出错·");
            AvatarPicker.this.loadingDialog.hide();
        }

        @Override
        protected void onDone(Message message) {
            super.onDone(message);
            // message.obj is expected to be an ApiResponse.ResponseHolder; any other type fails
            // this cast.
            ApiResponse.ResponseHolder responseHolder = (ApiResponse.ResponseHolder) message.obj;
            // Stays empty when the response lacks data or data.name, and that empty value is then
            // saved as the user's head.
            String headName = "";
            try {
                JSONObject jsonObject = responseHolder.getJsonObject();
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("name")) {
                        headName = data.getString("name");
                    }
                }
            } catch (JSONException e) {
                // A parse error is only printed; the avatar view and the user are still updated,
                // with an empty head name.
                e.printStackTrace();
            }
            // The bitmap decoded in getRequestUrl passes through toRoundBitmap with 2.0f and is
            // shown right away.
            AvatarPicker.this.avatarBitmap = AvatarPicker.this.mBitmapHelper.toRoundBitmap(AvatarPicker.this.avatarBitmap, 2.0f);
            AvatarPicker.this.avatarView.setImageBitmap(AvatarPicker.this.avatarBitmap);
            AppContext appContext = AppUtils.getAppContext(this.context);
            User user = appContext.loadUserFromPrefs();
            String head = user.getHead();
            // The old head is read before setHead replaces it, so its cache entries are evicted
            // before the new name is stored. When it is null, nothing is evicted.
            if (head != null) {
                // drop the old avatar from Fresco's caches so the new one is shown
                Uri headUri = Uri.parse(head);
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.evictFromMemoryCache(headUri);
                imagePipeline.evictFromDiskCache(headUri);
            }
            user.setHead(headName);
            appContext.saveUser(user);
            AvatarPicker.this.loadingDialog.dismiss();
            // The holder is cleared only after its JSON has been read.
            responseHolder.clear();
        }

        @Override
        protected String getRequestUrl() throws ApiException {
            String result = null;
            String url = AppUrls.SAVE_HEAD_URL;
            // The file is decoded only when a path is set and the file exists. Otherwise
            // avatarBitmap keeps its previous value, and when that is null no multipart request is
            // sent and null is returned.
            if (!StringUtils.isEmpty(AvatarPicker.this.imagePath) && AvatarPicker.this.imageFile.exists()) {
                AvatarPicker.this.avatarBitmap = BitmapUtils2.decodeScaledBitmap(AvatarPicker.this.imagePath, AVATAR_SIZE, AVATAR_SIZE);
            }
            if (AvatarPicker.this.avatarBitmap != null) {
                try {
                    AppContext appContext = getAppContext();
                    HashMap params = new HashMap();
                    params.put("userid", appContext.getUserId());
                    HashMap files = new HashMap();
                    // The file sent is imageFile under the userhead field, alongside userid.
                    files.put("userhead", AvatarPicker.this.imageFile);
                    result = sendMultipart(url, params, files);
                } catch (Exception e) {
                    // ApiException passes through unchanged; any other exception is wrapped with
                    // ApiException.wrap.
                    if (e instanceof ApiException) {
                        throw ((ApiException) e);
                    }
                    throw ApiException.wrap(e);
                }
            }
            return result;
        }

        @Override
        protected String parseResponse(String str, Message message) throws ApiException {
            return parseJsonResponse(str, message);
        }
    }
}
