/*
 * Keeps a process-wide queue of SquarePublisher uploads and reads locally stored editor uploads
 * back as square news items. enqueueTask gives each publisher a listener and starts only the head
 * of the queue. When a publisher reports status 2 or 3, it is dropped and the next one starts
 * after a delay, so uploads run one at a time in enqueue order. The listener also passes progress
 * and refresh requests to the attached FragmentNewSquare, if there is one. fetchNews, updateStatus
 * and removeNews work on the DbManager's editor-upload records.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.os.Handler;

import com.gv.app.AppContext;
import com.garmelor.api.DbManager;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.model.SquarePublisher;
import com.gv.djc.model.User;
import com.gv.djc.ui.FragmentNewSquare;
import com.gv.djc.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SquareNewsManager {

    /**
     * Created once by getInstance with double-checked locking. The first caller's Context is kept
     * for the life of the instance.
     */
    private static volatile SquareNewsManager instance;
    /**
     * May be null; the listener skips its fragment calls while it is.
     */
    private FragmentNewSquare fragment;
    /**
     * The head of the list is the publisher that is running; the rest wait.
     */
    private List<SquarePublisher> tasks;
    private Context context;
    private Handler handler = new Handler();

    public List<SquarePublisher> getTasks() {
        return tasks;
    }

    private SquareNewsManager(Context context) {
        this.context = context;
        this.tasks = new ArrayList<SquarePublisher>();
    }

    /**
     * The context argument is ignored after the first call.
     */
    public static SquareNewsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SquareNewsManager.class) {
                if (instance == null) {
                    instance = new SquareNewsManager(context);
                }
            }
        }
        return instance;
    }

    public void setFragment(FragmentNewSquare fragment) {
        this.fragment = fragment;
    }

    public void enqueueTask(final SquarePublisher publisher) {
        if (publisher == null) {
            return;
        }

        final SquarePublisher.ProgressListener listener = new SquarePublisher.ProgressListener() {
            @Override
            public void onProgress(int status, double progress) {
                // Statuses 2 and 3 both end the task. Any other status only passes on progress.
                switch (status) {
                    case 2:
                    case 3: {
                        // The publisher is removed before the next head is read, so tasks.get(0)
                        // below is the one that follows it.
                        tasks.remove(publisher);
                        if (fragment != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.loadUploadFailedCount();
                                }
                            }, 1500);
                        }

                        // The next publisher is picked now but started 1500 ms later on the
                        // handler, on the same delay as the fragment refresh.
                        final SquarePublisher next = tasks.size() > 0 ? tasks.get(0) : null;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (next != null) {
                                    next.startPublish();
                                }
                            }
                        }, 1500);

                        // Once the queue is empty, the fragment reloads its hot list after the
                        // same delay.
                        if (tasks.size() == 0) {
                            if (fragment != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.loadHot(true);
                                    }
                                }, 1500);
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
                // Runs for every status, including the final one.
                if (fragment != null) {
                    fragment.setUploadProgress(progress);
                }
            }
        };

        // The listener is attached and prepare() is called before the task joins the queue.
        publisher.setProgressListener(listener);
        publisher.prepare();

        tasks.add(publisher);
        // Only a publisher that lands in an empty queue starts now. Later ones wait for the
        // listener to start them.
        if (tasks.size() == 1) {
            publisher.startPublish();
        }
    }

    public List<SquareNewstInfo> fetchNews() {
        // Stored upload statuses are reset the first time news is fetched in this process.
        initOnce(context);

        List<SquareNewstInfo> infos = null;

        DbManager client = AppUtils.getAppContext(context).getApiClient();
        AppContext appContext = AppUtils.getAppContext(context);
        // A logged-out user gets null, not an empty list.
        if (!appContext.isLoggedIn()) {
            infos = null;
        } else {
            infos = client.getEditorUploads(appContext.loadUserFromPrefs().getUserId());
            if (infos != null && infos.size() > 0) {
                for (SquareNewstInfo info : infos) {
                    prepareNews(info);
                }
            }
        }

        return infos;
    }

    public void onPublishResult(SquareNewstInfo info, SquarePublisher.ProgressListener listener) {
    }

    /**
     * Fills display fields on a stored upload: author details from the saved user, a time, the
     * local flag, thumbnails from the images under info.getPath(), and a normalized status.
     */
    private void prepareNews(SquareNewstInfo info) {
        AppContext appContext = AppUtils.getAppContext(context);
        if (appContext.isLoggedIn()) {
            User user = appContext.loadUserFromPrefs();
            info.setAuthor(user.getUsername());
            info.setHead(user.getHead());
            info.setUserid(user.getUserId());
        }

        if (info.getTime() == 0) {
            // A time of 0 becomes the current time in seconds.
            info.setTime(System.currentTimeMillis() / 1000);
        }

        info.setIsLocal(true);

        ArrayList<String> picList = EditorFileUtil.getImagePaths(info.getPath());
        if (picList != null && picList.size() > 0) {
            // The first image path is also the item thumbnail, and every path becomes a WorkPic.
            info.setThumb(picList.get(0));
            ArrayList<WorkPic> imgList = new ArrayList<>();
            for (String path : picList) {
                WorkPic pic = new WorkPic();
                pic.setThumb(path);
                imgList.add(pic);
            }
            info.setWork_pic(imgList);
        }
        // Statuses 1 and 3 are kept and anything else becomes 2; for example 0 turns into 2, while
        // 3 stays 3.
        info.setStatus(info.getStatus() == 1 || info.getStatus() == 3 ? info.getStatus() : 2);
    }

    /**
     * Static, so the reset runs once per process, however many callers there are.
     */
    private static boolean initialized;
    public static void initOnce(Context context) {
        if (!initialized) {
            DbManager manager = AppUtils.getAppContext(context).getApiClient();
            manager.resetEditorUploadStatus();

            initialized = true;
        }
    }

    /**
     * Writes status 2 for the stored upload with this id, the same value prepareNews falls back
     * to.
     */
    public void updateStatus(int id) {
        DbManager manager = AppUtils.getAppContext(context).getApiClient();
        manager.updateEditorUploadStatus(id, 2);
    }

    public void removeNews(int id) {
        DbManager dbManager = AppUtils.getAppContext(context).getApiClient();
        dbManager.deleteEditorUpload(id);
    }

}
