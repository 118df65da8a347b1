/*
 * Runs the app's self-update flow: startCheck sends a VersionCheckRequest with the installed
 * version, and its callbacks pass to handlers that notify the optional UpdateListener. When a
 * newer version is reported while checking is still set, a dialog offers the update. Confirming it
 * starts a DownloadTask that saves the APK under AppConstants.APK_DIR and feeds progress into a
 * progress dialog. On success an install dialog follows; otherwise the failure is reported. The
 * fields checking, downloading and state are shared by the dialogs, resetState and the background
 * task, which reads downloading off the UI thread; every listener call is guarded, so running
 * without a listener is allowed.
 */
package com.garmelor.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.BaseItem;
import com.gv.djc.request.VersionCheckRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileDownloader;
import com.gv.djc.util.FileUtils;
import com.gv.djc.widget.PromptDialog;

import java.io.File;
import java.io.IOException;

/**
 * Checks for a newer app version, downloads the APK and prompts to install it.
 */
public class UpdateManager {

    /**
     * The state field holds one of these three values; resetState moves it back to idle only when
     * it is not downloading.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_DOWNLOADING = 2;

    /**
     * Callbacks for each stage of check, prompt, download and install; each is invoked only when a
     * listener has been set.
     */
    public interface UpdateListener {

        /**
         * Directly send update check response to outside of this class,
         * so that checking error can be checked.
         */
        void onCheckResponse(Message message, BaseItem info);

        void onCheckFailed(BaseItem cur);

        /**
         * Returning true stops handleVersionCompared from showing the built-in update dialog.
         */
        boolean onVersionCompared(BaseItem cur, BaseItem info);

        void onUpdateDeclined(BaseItem cur, BaseItem info);

        void onUpdateAccepted(BaseItem cur, BaseItem info);

        void onUpdateConfirmed(BaseItem cur, BaseItem info);

        void onDownloadSucceeded(BaseItem info);

        void onDownloadFailed(BaseItem info);

        /**
         * progress is the running byte total published by the download task.
         */
        void onDownloadProgress(long progress);

        void onInstallStarted(BaseItem info);

        void onInstallDeclined(BaseItem info);
    }

    // the attached activity
    protected Activity activity;
    // the newest update information
    protected BaseItem updateInfo;

    // dialogs managed by this processor
    protected PromptDialog downloadDialog;
    protected PromptDialog installDialog;

    // downloading state
    protected volatile boolean downloading;

    // checking state
    protected boolean checking;

    // external context
    protected AppContext appContext;



    /**
     * Read by resetState to decide whether an in-progress download keeps its state; startDownload
     * sets it to downloading and onDownloadFinished sets it back to idle.
     */
    protected int state = STATUS_IDLE;

    protected UpdateListener listener;

    public UpdateManager(Activity activity) {
        bindActivity(activity);
    }

    protected void bindActivity(Activity activity) {
        this.activity = activity;
        // startCheck and every dialog read version values and resources from appContext, so the
        // activity must be bound before they run.
        this.appContext = AppUtils.getAppContext((Context) activity);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }


    public boolean isDownloading() {
        return downloading;
    }

    public boolean isChecking() {
        return checking;
    }

    /**
     * checking is set before the request so that handleVersionCompared will show the dialog; it
     * stays set until resetState clears it.
     */
    public void startCheck() {
        this.checking = true;
        state = STATUS_CHECKING;
        requestUpdateInfo(appContext.getVersionCode(), appContext.getVersionName());
    }

    /**
     * Execute the update check request.
     *
     * @param versionCode version code
     * @param versionName version name
     */
    protected void requestUpdateInfo(int versionCode, String versionName) {
        new VersionCheckRequest(activity, versionCode, versionName, new VersionCheckRequest.VersionCallback() {

            @Override
            public void onUpdateAvailable(BaseItem cur, BaseItem info) {
                handleVersionCompared(cur, info);
            }

            @Override
            public void onNoUpdate(BaseItem cur) {
                handleCheckFailed(cur);
            }

            @Override
            public void onStatus(Message message, BaseItem info) {
                handleCheckResponse(message, info);
            }
        }).start();
    }

    /**
     * Because resetState clears checking, a version-compared callback that arrives later for the
     * same check will not show the dialog.
     */
    protected void handleCheckResponse(Message message, BaseItem info) {
        if (listener != null) {
            listener.onCheckResponse(message, info);
        }

        resetState();
    }

    protected void handleVersionCompared(BaseItem cur, BaseItem info) {
        // The listener can claim the result; the dialog appears only when it was not intercepted
        // and the check has not been reset.
        boolean intercepted = false;

        if (listener != null) {
            intercepted = listener.onVersionCompared(cur, info);
        }
        if (!intercepted && checking) {
            showUpdateDialog(cur, info);
        }
    }


    /**
     * Reached when no newer version exists; the listener is told and the manager returns to idle.
     */
    protected void handleCheckFailed(BaseItem cur) {
        if (listener != null) {
            listener.onCheckFailed(cur);
        }
        resetState();
    }

    public void showUpdateDialog(final BaseItem cur, final BaseItem info) {
        // Remembers the offered version as the newest update information.
        updateInfo = info;

        PromptDialog promptDialog = new PromptDialog(activity, true);
        Resources resources = appContext.getResources();

        // The message lists the current name, then the new version name, and adds info.getIcon()
        // on its own line only when it is non-null and non-empty.
        String message = resources.getString(R.string.cur_version) + " " + cur.getName()
                + "\n";
        message = message + resources.getString(R.string.find_new_version);
        message = message + " " + info.getName();
        if (info.getIcon() != null && !info.getIcon().isEmpty()) {
            message = message + "\n";
            message = message + info.getIcon();
        }

        promptDialog.setMessage(message);
        promptDialog.setConfirmText(resources.getString(R.string.update_now));
        promptDialog.setCancelText(resources.getString(R.string.ignore));
        promptDialog.setPromptListener(new PromptDialog.PromptDialogListener() {

            @Override
            public void onShow(PromptDialog dialog) {
                // do nothing
            }

            @Override
            public void onConfirm(PromptDialog dialog) {
                // On confirm, onUpdateConfirmed runs first, then onUpdateAccepted, and only then
                // does the download begin.
                if (listener != null) {
                    listener.onUpdateConfirmed(cur, info);
                }

                notifyUpdateAccepted(cur, info);

                startDownload(cur, info);
            }

            @Override
            public void onCancel(PromptDialog dialog) {
                if (listener != null) {
                    listener.onUpdateDeclined(cur, info);
                }

                // Declining clears checking and, since nothing is downloading, returns the state
                // to idle.
                resetState();
            }

            @Override
            public void onDismiss(PromptDialog dialog) {
                // do nothing
            }
        });
        promptDialog.show();
    }

    /**
     * checking is always cleared. For example, a call from handleCheckFailed while the state is
     * checking leaves the state idle and downloading false. A call while the state is downloading
     * keeps that state and sets downloading to true.
     */
    public void resetState() {
        checking = false;
        if (state != STATUS_DOWNLOADING) {
            downloading = false;
            state = STATUS_IDLE;
        } else {
            downloading = true;

        }
    }

    protected void notifyUpdateAccepted(BaseItem cur, BaseItem info) {
        if (listener != null) {
            listener.onUpdateAccepted(cur, info);
        }
    }

    protected void startDownload(BaseItem cur, BaseItem info) {
        // Set before the task starts so that any resetState during the download keeps the
        // downloading state.
        state = STATUS_DOWNLOADING;
        downloadDialog = new PromptDialog(activity, true);
        Resources resources = appContext.getResources();
        String message = resources.getString(R.string.down_loading);
        String msgOfDown = resources.getString(R.string.please_wait);
        message = message + ",";
        message = message + msgOfDown;
        downloadDialog.setMessage(message);
        // The bar starts at 0 with info.getCount() as its maximum; updateDownloadProgress later
        // sets it to the downloaded byte total.
        downloadDialog.updateProgress(0, info.getCount());
        // Only the cancel button remains on the progress dialog.
        downloadDialog.hideConfirm();
        downloadDialog.setPromptListener(new PromptDialog.PromptDialogListener() {

            @Override
            public void onShow(PromptDialog dialog) {
                // do nothing
            }

            @Override
            public void onConfirm(PromptDialog dialog) {
                // do nothing
            }

            @Override
            public void onCancel(PromptDialog dialog) {
                // Cancelling sets the downloading flag, which the task's progress callback returns
                // to FileDownloader for each chunk.
                downloading = true;
            }

            @Override
            public void onDismiss(PromptDialog dialog) {
                // do nothing
            }
        });

        // The task runs downloadApk in the background, while its progress and result callbacks run
        // on the UI thread and write into downloadDialog.
        new DownloadTask().execute(info);

        downloadDialog.show();
    }

    protected void updateDownloadProgress(long progress) {
        // The cast narrows the byte total to int, so totals above Integer.MAX_VALUE would wrap.
        downloadDialog.setProgress((int) progress);
        if (listener != null) {
            listener.onDownloadProgress(progress);
        }
    }

    protected void onDownloadFinished(DownloadResult result) {
        // Only code 1 is success; 0 (failed download or a name outside the APK directory) and -1
        // both go to the failure path.
        if (result.result == 1) {
            onDownloadSucceeded(result);
        } else {
            //下载失败
            onDownloadFailed(result);
        }
        // The state is set to idle before resetState, so resetState takes its idle branch and also
        // clears downloading.
        state = STATUS_IDLE;
        downloadDialog.cancel();
        resetState();
    }

    /**
     * Called when downloading has finished unsuccessfully
     */
    protected void onDownloadFailed(DownloadResult result) {
        if (listener != null) {
            listener.onDownloadFailed(result.updateInfo);
        }
    }

    /**
     * Called when download apk successfully
     */
    protected void onDownloadSucceeded(DownloadResult result) {
        if (listener != null) {
            listener.onDownloadSucceeded(result.updateInfo);
        }
        // The install prompt is shown after the listener has been told of the success.
        showInstallDialog(result.updateInfo);
    }

    protected void showInstallDialog(final BaseItem info) {
        installDialog = new PromptDialog(activity, true);
        Resources resources = appContext.getResources();
        String message = resources.getString(R.string.down_load_end);
        String msgOfDown = resources.getString(R.string.is_need_install);
        message = message + ",";
        message = message + msgOfDown;
        installDialog.setMessage(message);
        installDialog.setConfirmText(resources.getString(R.string.install));
        installDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
            @Override
            public void onShow(PromptDialog dialog) {

            }

            @Override
            public void onConfirm(PromptDialog dialog) {
                installApk(info);
            }

            @Override
            public void onCancel(PromptDialog dialog) {
                notifyInstallDeclined(info);
            }

            @Override
            public void onDismiss(PromptDialog dialog) {

            }
        });

        installDialog.show();
    }

    protected void installApk(BaseItem info) {
        // The file name must resolve inside the APK directory; otherwise nothing happens, not even
        // onInstallStarted.
        if (!isInApkDir(info.getUrl())) {
            return;
        }
        if (listener != null) {
            listener.onInstallStarted(info);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String path = AppConstants.APK_DIR;
        File apkfile = new File(path, info.getUrl());
        intent.setDataAndType(Uri.fromFile(apkfile),
                "application/vnd.android.package-archive");
        // Starts the installer in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    protected void notifyInstallDeclined(BaseItem info) {
        if (listener != null) {
            listener.onInstallDeclined(info);
        }
    }

    /**
     * Both paths are made canonical so that ".." segments and links are resolved before comparing.
     * A separator is added to the base so that a sibling such as /x/apk2 does not match /x/apk.
     * For example, "../y.apk" under /x/apk resolves to /x/y.apk, which fails the prefix test. A
     * null name or an IOException also gives false.
     */
    private static boolean isInApkDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File base = new File(AppConstants.APK_DIR).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only for a package-added broadcast naming this app, and in that case it also
     * deletes any file in APK_DIR named after the package.
     */
    public static boolean handlePackageAdded(Context context, Intent intent) {
        boolean installed = false;

        if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            return installed;
        }

        // substring(8) drops the "package:" scheme prefix from the data string to leave the
        // package name.
        String packageName = intent.getDataString().substring(8);
        if (packageName.equals(context.getPackageName())) {
            installed = true;
            File file = new File(AppConstants.APK_DIR, context.getPackageName());
            if (file.exists()) {
                file.delete();
            }
        }
        return installed;
    }

    /**
     * Always returns true, because the result of deleteDir is not consulted.
     */
    public static boolean clearDownloadDir(Context context) {
        boolean cleaned = false;

        String path = AppConstants.APK_DIR;
        FileUtils.deleteDir(path);
        cleaned = true;
        return cleaned;
    }

    /**
     * Downloads on a background thread, publishes cumulative byte counts to the UI thread and
     * hands the result to onDownloadFinished. A cancelled task calls only the superclass, so
     * onDownloadFinished is not reached.
     */
    protected class DownloadTask extends AsyncTask<BaseItem, Long, DownloadResult> {

        protected float totalSize;
        protected float downloadedBytes;

        @Override
        protected DownloadResult doInBackground(BaseItem... params) {
            return downloadApk(params);
        }


        @Override
        protected void onCancelled(DownloadResult result) {
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(DownloadResult result) {
            handleResult(result);
        }


        @Override
        protected void onProgressUpdate(Long... values) {
            updateProgress(values);
        }

        protected DownloadResult downloadApk(BaseItem... params) {
            BaseItem info = params[0];
            DownloadResult result = new DownloadResult();
            result.updateInfo = info;
            // Starts at -1, then becomes 0 for a rejected name or a failed download and 1 for a
            // success.
            result.result = -1;
            // The target name is checked before any network use, so a name escaping APK_DIR is
            // never written.
            if (!isInApkDir(info.getUrl())) {
                result.result = 0;
                return result;
            }
            FileDownloader loader = new FileDownloader();
            // The source address comes from getDesc, and the file is saved in APK_DIR under the
            // name from getUrl.
            String uri = info.getDesc();
            boolean success = loader.download(uri, AppConstants.APK_DIR, info.getUrl(), 0,
                    new FileDownloader.ProgressListener() {

                        @Override
                        public boolean onProgress(byte[] buffer, int offset, int len, int total) {
                            // Adds the chunk length to the running total and publishes it; the
                            // callback then returns the current downloading flag.
                            downloadedBytes += len;
                            publishProgress((long) downloadedBytes);
                            return downloading;
                        }
                    }
            );
            if (success) {
                result.result = 1;
            } else {
                result.result = 0;
            }
            return result;
        }


        protected void updateProgress(Long... values) {
            super.onProgressUpdate(values);

            // values[0] is the latest cumulative byte count published by downloadApk.
            long progress = values[0];
            updateDownloadProgress(progress);
        }

        protected void handleCancelled(DownloadResult result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected void handleResult(DownloadResult result) {
            super.onPostExecute(result);

            // Runs on the UI thread after both success and failure.
            onDownloadFinished(result);
        }
    }

    /**
     * Pairs the downloaded item with its outcome code: 1 for success, 0 for failure and -1 for the
     * initial value.
     */
    protected class DownloadResult {
        public BaseItem updateInfo;
        public int result;
    }


}
