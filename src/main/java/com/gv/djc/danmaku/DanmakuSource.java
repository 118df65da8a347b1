/*
 * Supplies danmaku data to DanmakuLoader as either a JSON string fetched over HTTP or an
 * InputStream, along with a time value that the loader reads and pushes forward. load records a
 * host from the first URL it sees. It then fetches either on the calling thread or on a
 * FetchThread whose result returns through a Handler. Storing new data calls the inherited h().
 * d() releases the stream, pending messages and worker, and f() does the same and then resets the
 * time and lastUpdate.
 */
package com.gv.djc.danmaku;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gv.app.AppContext;
import com.gv.djc.request.HttpRequest;

import java.io.InputStream;

public class DanmakuSource extends b.a.a.b.c.c_2 {

    public static final String TAG = "ksGetNetSource";
    /**
     * Static and set only while empty, so the host from the first accepted URL is kept for every
     * later load and instance.
     */
    public static String host = null;
    public static final String KEY_END_ID = "endid";

    protected AppContext context;

    @Override
    public Object g() {
        return getJson();
    }

    public DanmakuSource(AppContext ctx) {
        this.context = ctx;
    }

    public void load(String url, boolean async) {
        if (host == null || host.isEmpty()) {
            int index = url.indexOf("http://");
            if (index < 0)
                index = url.indexOf("https://");

            if (index < 0) {
                Log.e(TAG, "getNetSource error url:" + url);
                return;
            }

            String rest = url.substring(url.indexOf("://", index) + 3);
            index = rest.indexOf("/");
            if (index > 0) {
                host = rest.substring(0, index);
            } else {
                host = rest;
            }
        }

        if (async) {

            // The no-argument Handler binds to the calling thread's Looper, so an async load must
            // run on a thread that has one; the handler is created once and reused.
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        TimedPayload<String> res = (TimedPayload<String>) msg.obj;
                        // A payload whose time is earlier than lastUpdate, which f() stamps, is
                        // dropped instead of stored.
                        if (res.time >= lastUpdate)
                            setJson(res.value);
                    }
                };
            }
            // Each async call starts a new thread and replaces this reference, so d() cancels only
            // the latest one.
            worker = new FetchThread(url);
            worker.start();
        } else {
            String str = fetch(url, context);
            setJson(str);
        }
    }

    static private int connectTimeout = 5000;
    static private int readTimeout = 10000;
    static private int maxRetries = 3;

    public class FetchThread extends Thread {

        /**
         * Refers to the thread itself until cancel clears it; volatile so run sees the change from
         * another thread.
         */
        private volatile FetchThread current = null;
        final String url;

        public FetchThread(String url) {
            this.url = url;
            this.current = this;
        }

        public void cancel() {
            Thread t = current;
            current = null;
            if (t != null)
                t.interrupt();
        }

        @Override
        public void run() {
            // Runs at most once because of the break; any Throwable, including the thrown
            // InterruptedException, is swallowed so the thread just ends.
            while (current != null) {
                try {
                    super.run();

                    String str = fetch(url, context);

                    TimedPayload<String> res = new TimedPayload<String>(str);

                    // handler is the outer source's field, so once d() has nulled it the fetched
                    // result is discarded.
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(1,
                                res));

                    Thread.yield();

                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedException("Stopped by ifInterruptedStop()");
                } catch (Throwable t) {
                }
                break;
            }
        }
    }

    /**
     * Fixed sample in the shape parseJson expects: code, msg, and a data object with end and a
     * data array whose content fields are URL-encoded.
     */
    public String mockResponse() {
        String json = "{" + "\"code\":0," + "\"msg\":\"\u6210\u529f\"," + "\"data\":{"
                + "\"end\":1," + "\"data\":[" + "{\"id\":\"24\",\"imgid\":\"794\","
                + "\"user_id\":\"4\",\"nickname\":\"sampleuser0004\","
                + "\"x\":\"443\",\"y\":\"823\",\"w\":\"84\",\"h\":\"30\","
                + "\"content\":\"%E4%BD%A0%E5%A5%BD%E7%9A%84%E4%B8%9C%E8%A5%BF\","
                + "\"color\":\"0\",\"comic_id\":\"25\",\"back\":\"0\",\"image_id\":\"794\","
                + "\"time\":\"1428633322\",\"rgb\":\"16777215\"},"
                + "{\"id\":\"23\",\"imgid\":\"794\","
                + "\"user_id\":\"4\",\"nickname\":\"sampleuser0004\","
                + "\"x\":\"264\",\"y\":\"89\",\"w\":\"48\",\"h\":\"30\","
                + "\"content\":\"%E4%BD%A0%E5%A5%BD\",\"color\":\"0\","
                + "\"comic_id\":\"25\",\"back\":\"0\",\"image_id\":\"794\","
                + "\"time\":\"1428633312\",\"rgb\":\"16777215\"},"
                + "{\"id\":\"9\",\"imgid\":\"794\"," + "\"user_id\":\"3\","
                + "\"nickname\":\"sampleuser0003\","
                + "\"x\":\"122\",\"y\":\"199\",\"w\":\"36\",\"h\":\"30\","
                + "\"content\":\"%E4%BD%A0\",\"color\":\"0\","
                + "\"comic_id\":\"25\",\"back\":\"0\",\"image_id\":\"794\","
                + "\"time\":\"1427425419\",\"rgb\":\"16777215\"}" + "]" + "}" + "}";
        return json;
    }

    @Override
    public void d() {
        // Order: drop the data, pass the stream to d_2.c, remove queued messages so a result
        // already posted cannot reach setJson, then interrupt the worker.
        json = null;
        if (stream != null) {
            b.a.a.b.e.d_2.c(stream);
            stream = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }

    private FetchThread worker;
    private Handler handler;

    private InputStream stream;
    private String json;

    public void setStream(InputStream stream) {
        this.stream = stream;
        h();
    }

    private void setJson(String json) {
        this.json = json;
        h();
    }

    public String getJson() {
        return json;
    }

    public InputStream getStream() {
        return stream;
    }

    public static final String ENCODING = "UTF-8";

    protected long currentTime;
    protected long lastUpdate;

    public long getTime() {
        return currentTime;
    }

    public void setTime(long time) {
        currentTime = time;
    }

    /**
     * Returns null if the request throws; a null JSON string makes DanmakuLoader.parseJson return
     * an empty collection.
     */
    public static String fetch(String url, AppContext ctx) {
        HttpRequest req = new HttpRequest();

        String str = null;
        try {
            str = req.getString(url, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void f() {
        d();

        setTime(0);
        // Stamped after the cleanup; the handler compares each payload's time against this value.
        lastUpdate = System.currentTimeMillis();
    }

}
