package com.garmelor.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gv.app.R;
import com.gv.djc.util.FileUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the last Notification per id so that progress updates change the same RemoteViews and
 * repost it. init must run before any cancel or post.
 */
public class NotificationHelper {
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    protected static NotificationManager notificationManager = null;
    private static HashMap<Integer, Notification> notificationCache = new HashMap<Integer, Notification>();

    /**
     * Clearing the cache forgets earlier ids, but notifications already posted stay on screen.
     */
    public static void init(Context context) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationCache.clear();
    }

    public static NotificationCompat.Builder buildNotification(Context context, String title, String content, String ticker) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
                context);
        // setDefaults(-1) equals DEFAULT_ALL, which turns on sound, vibration and lights.
        notification.setWhen(System.currentTimeMillis())
                .setOngoing(false).setDefaults(-1).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(content).setTicker(ticker);
        return notification;
    }

    /**
     * The icon value is handed on as the PendingIntent flags for an empty Intent.
     */
    public static NotificationCompat.Builder setNotificationIcon(NotificationCompat.Builder notification, Context context, int icon) {
        PendingIntent pendingIntent = createPendingIntentDefault(context, icon);
        notification.setContentIntent(pendingIntent);
        return notification;
    }

    public static NotificationCompat.Builder setBigText(NotificationCompat.Builder notification, String[] largeTexts, String bigTitle) {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(bigTitle);
        for (String text : largeTexts) {
            style.addLine(text);
        }
        notification.setStyle(style);
        return notification;
    }

    public static class ProgressNotification {
        public Notification notification;
        public NotificationCompat.Builder builder;
    }

    public static ProgressNotification showProgressNotification(Context context, int id, String title, String message, int progress, int total, boolean hasProgress, Intent intentContent) {
        // Any existing notification with this id is removed first when hasProgress is true.
        if (hasProgress)
            cancelNotification(id);

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.down_progress_notify);
        // message becomes the content title and title becomes the ticker.
        NotificationCompat.Builder builder = buildNotification(context, message, "", title);
        ProgressNotification result = new ProgressNotification();
        result.builder = builder;
        if (null != intentContent)
            setContentIntent(context, intentContent, builder);
        else {
            PendingIntent pendingIntent = createPendingIntentDefault(context, 0);
            builder.setContentIntent(pendingIntent);
        }
        Notification notification = builder.setContent(views).build();
        // This assignment replaces every flag the builder set, leaving only FLAG_NO_CLEAR so the
        // user cannot swipe it away.
        notification.flags = Notification.FLAG_NO_CLEAR;

        result.notification = notification;
        // Kept on the notification so updateProgress can read the views back.
        notification.contentView = views;

        if (notificationCache.containsKey(id))
            notificationCache.remove(id);
        notificationCache.put(id, notification);

        updateProgress(id, message, progress, total, STATE_0);
        return result;
    }

    public static ProgressNotification showProgressNotificationDefault(Context context, int id, String title, String message, int progress, int total, boolean hasProgress) {
        return showProgressNotification(context, id, title, message, progress, total, hasProgress, null);
    }

    public static void setContentIntent(Context context, Intent intentContent, NotificationCompat.Builder builder) {
        // Request code 0 together with CANCEL_CURRENT replaces any earlier matching pending
        // intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intentContent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);
    }

    public static Notification getNotification(int id) {
        return notificationCache.get(id);
    }

    public static Notification removeNotification(int id) {
        return notificationCache.remove(id);
    }

    /**
     * Does nothing for an id that is not cached. STATE_1 and STATE_3 use lights, other states use
     * sound, and STATE_2 also sets AUTO_CANCEL in place of NO_CLEAR.
     */
    public static void updateProgress(int id, String message, long total, long finished, int state) {
        Notification notification = getNotification(id);
        if (null != notification) {
            switch (state) {
                case STATE_1:
                case STATE_3:
                    notification.defaults = Notification.DEFAULT_LIGHTS;
                    break;
                default:
                    notification.defaults = Notification.DEFAULT_SOUND;
                    if (state == STATE_2)
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                    break;
            }

            RemoteViews contentView = notification.contentView;
            if (null != message)
                contentView.setTextViewText(R.id.title_txt, message);

            // update progress which not completed status not equals to STATE_3
            if (state != STATE_3) {
                String totalText = FileUtils.formatFileSize(total);
                String finixhedText = FileUtils.formatFileSize(finished);
                contentView.setTextViewText(R.id.down_txt, finixhedText + "/"
                        + totalText);
                long progress = 0;
                if (total > 0)
                    progress = (finished * 100) / total;
                progress = progress > 100 ? 100 : progress;
                contentView.setProgressBar(R.id.progress, 100, (int) progress,
                        false);
                contentView.setTextViewText(R.id.down_ratio_txt, progress + "%");
            }
            postNotification(id, notification);
        }
    }

    public static void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    public static void cancelAllNotifications() {
        // Cancels only ids still in the cache and leaves the cache itself untouched.
        Iterator iter = notificationCache.keySet().iterator();
        while (iter.hasNext()) {
            cancelNotification((Integer) iter.next());
        }
    }

    public static void postNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    public static PendingIntent createPendingIntent(Context context, int flag, Intent intent) {
        PendingIntent result = null;

        Intent intentContent = intent;
        // The fixed request code 1 makes equal intents from here share one pending intent.
        result = PendingIntent.getActivity(context, 1,
                intentContent, flag);

        return result;
    }

    public static PendingIntent createPendingIntentDefault(Context context, int flag) {
        return createPendingIntent(context, flag, new Intent());
    }
}
