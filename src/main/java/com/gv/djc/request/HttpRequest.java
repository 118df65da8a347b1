/*
 * Wraps HttpURLConnection GET requests in a retry loop with three ways to read the body: as a
 * String in the charset field, as an InputStream, or as a byte array. Every getString, getStream
 * and getBytes call goes through execute. execute opens a connection with connect, sets it up with
 * configure or hands it to the interceptor, requires HTTP 200 in checkResponse, and then either
 * passes the connection to the response listener or parses it. connect replaces the connection
 * field on every attempt, and getInputStream, getContentLength and disconnect act on whichever
 * connection was opened last. The User-Agent string is cached in a static field shared by all
 * instances.
 */
package com.gv.djc.request;

import android.os.Build;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求封装类
 *
 */
public class HttpRequest
{
    /**
     * Timeouts are in milliseconds and reach the connection through configure only when no
     * interceptor is set.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 5000;

    public static final int DEFAULT_READ_TIMEOUT = 10000;

    /**
     * Counts total attempts, not extra retries: with 3, execute tries at most three times before
     * throwing.
     */
    public static final int DEFAULT_RETRY_COUNT = 3;

    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Shared by every instance; buildUserAgent builds it from the first AppContext it receives and
     * reuses it afterwards.
     */
    static protected String cachedUserAgent;

    protected HttpURLConnection connection;

    protected URL url;

    protected int connectTimeout = DEFAULT_CONNECT_TIMEOUT, readTimeout = DEFAULT_READ_TIMEOUT,
            retryCount = DEFAULT_RETRY_COUNT;

    protected String charset = DEFAULT_CHARSET;

    /**
     * When false, execute leaves the connection open after a success so the caller can keep
     * reading it, for example through getInputStream, and the caller must then call disconnect.
     */
    protected boolean autoDisconnect = true;

    protected ConnectionInterceptor interceptor;

    /**
     * When set, execute hands the open connection to this listener instead of any parser, so
     * execute returns null.
     */
    protected ResponseListener responseListener;

    /**
     * The whole body is buffered in memory before decoding, and charset is read when parse runs,
     * not when the request is created.
     */
    protected ResponseParser<String> stringParser = new ResponseParser<String>()
    {
        @Override
        public String parse(HttpURLConnection connection) throws IOException
        {
            // The body is decoded with the charset field.
            ByteArrayOutputStream baos = AppUtils.readToBuffer(connection.getInputStream());
            byte[] data = baos.toByteArray();
            baos.close();
            return new String(data, charset);
        }
    };

    protected ResponseParser<InputStream> streamParser = new ResponseParser<InputStream>()
    {
        @Override
        public InputStream parse(HttpURLConnection connection) throws IOException
        {
            return AppUtils.bufferStream(connection.getInputStream());
        }
    };

    protected ResponseParser<byte[]> bytesParser = new ResponseParser<byte[]>()
    {
        public byte[] parse(HttpURLConnection connection) throws IOException
        {
            ByteArrayOutputStream baos = AppUtils.readToBuffer(connection.getInputStream());
            byte[] data = baos.toByteArray();
            baos.close();
            return data;
        }
    };

    public HttpRequest()
    {
    }

    /**
     * Each value goes through its setter. A retryCount of 0 or less still allows one attempt,
     * because the limit is checked only after the first failure.
     */
    public HttpRequest(int connectTimeout, int readTimeout, int retryCount)
    {
        setConnectTimeout(connectTimeout);
        setReadTimeout(readTimeout);
        setRetryCount(retryCount);
    }

    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setAutoDisconnect(boolean autoDisconnect)
    {
        this.autoDisconnect = autoDisconnect;
    }

    public boolean isAutoDisconnect()
    {
        return autoDisconnect;
    }

    public void setResponseListener(ResponseListener listener)
    {
        this.responseListener = listener;
    }

    public void setInterceptor(ConnectionInterceptor interceptor)
    {
        this.interceptor = interceptor;
    }

    public String getString(String url) throws Exception
    {
        return execute(url, stringParser);
    }

    public String getString(String url, AppContext app) throws Exception
    {
        return execute(url, stringParser, app);
    }

    public InputStream getStream(String url) throws Exception
    {
        return execute(url, streamParser);
    }

    public InputStream getStream(String url, AppContext app) throws Exception
    {
        return execute(url, streamParser, app);
    }

    public byte[] getBytes(String url, AppContext app) throws Exception
    {
        return execute(url, bytesParser, app);
    }

    public byte[] getBytes(String url) throws Exception
    {
        return execute(url, bytesParser);
    }

    /**
     * 进行HTTP操作，并返回响应结果
     *
     */
    protected <T> T execute(String url, ResponseParser<T> parser) throws ApiException
    {
        // Passes a null AppContext, so configure sets no User-Agent header.
        return execute(url, parser, null);
    }

    /**
     * 进行HTTP操作，并返回响应结果
     */
    protected <T> T execute(String url, ResponseParser<T> parser, AppContext app) throws ApiException
    {
        T result = null;
        // tries counts failed attempts only; a success breaks out of the loop on the first pass.
        int tries = 0;
        while (true)
        {
            try
            {
                // A fresh connection is opened on every attempt and replaces the previous one in
                // the connection field.
                prepare(url, app);
                // A non-200 status throws here and is retried in the same way as an I/O failure.
                checkResponse();
                // An exception from the listener or the parser also lands in the catch and starts
                // a new attempt, so onResponse can run more than once for one execute call.
                if (responseListener != null)
                {
                    responseListener.onResponse(url, connection);
                } else
                {
                    result = parser.parse(connection);
                }
                if (autoDisconnect)
                    disconnect();
            } catch (Exception e)
            {
                // A failure throws once tries reaches retryCount. Otherwise the failed connection
                // is closed, the code sleeps 300 ms and retries.
                ++tries;
                // With retryCount 3, failures 1 and 2 each sleep and retry and failure 3 throws,
                // so the request is sent at most three times with about 600 ms of pauses in total.
                if (tries >= retryCount)
                {
                    e.printStackTrace();
                    disconnect();
                    throw ApiException.wrap(e);
                } else
                {
                    disconnect();
                    try
                    {
                        // An interrupt ends the pause early and the retry still follows; sleep
                        // clears the thread's interrupted status when it throws.
                        Thread.sleep(300);
                    } catch (InterruptedException e1)
                    {
                    }
                    if (tries < retryCount)
                    {
                        continue;
                    }
                }
            }
            // Reached only after a successful attempt.
            break;
        }
        return result;
    }

    /**
     * 连接服务器并初始化连接
     *
     */
    protected void prepare(String url, AppContext app) throws Exception
    {
        // configure has to run before checkResponse, because getResponseCode sends the request and
        // setting request properties after that throws IllegalStateException.
        connect(url);
        configure(app);
    }

    /**
     * 配置连接参数
     */
    protected void configure(AppContext app) throws Exception
    {
        // An interceptor replaces the whole default setup, including method, timeouts and
        // User-Agent, so it has to set any of these it needs itself.
        if (interceptor != null)
        {
            interceptor.intercept(connection);
        } else
        {
            connection.setRequestMethod("GET");
            // encoding is a custom header carrying DEFAULT_CHARSET; it is independent of the
            // charset field used to decode responses.
            connection.setRequestProperty("encoding", DEFAULT_CHARSET);
            connection.setConnectTimeout(this.connectTimeout);
            connection.setReadTimeout(this.readTimeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setRequestProperty("connection", "Keep-Alive");
            if (app != null)
            {
                String ua = buildUserAgent(app);
                connection.setRequestProperty("User-Agent", ua);
            }
        }
    }

    /**
     * 建立UA
     */
    public static String buildUserAgent(AppContext app)
    {
        // A null or empty cache triggers a build, and later calls ignore their AppContext. For
        // version 1.2, code 12, Android 10 and model X, the string starts
        // readerapp.example/1.2/12/Android/10/X/ and then adds device id and channel.
        if (cachedUserAgent == null || "".equals(cachedUserAgent))
        {
            String version = "/" + app.getVersionName();
            String code = "/" + app.getVersionCode();
            String androidVersion = "/" + Build.VERSION.RELEASE;
            String model = "/" + Build.MODEL;
            String deviceId = "/" + app.getAppDeviceId();
            String umengChannel = "/" + app.getUmengChannel();
            cachedUserAgent = "readerapp.example" + version + code + "/Android" + androidVersion + model + deviceId
                    + umengChannel;
        }
        return cachedUserAgent;
    }

    /**
     * 验证HTTP服务器响应
     */
    protected void checkResponse() throws Exception
    {
        // Only 200 counts as success; any other code that reaches this point, including other 2xx
        // codes, becomes an ApiException through fromResponseCode.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK)
            throw ApiException.fromResponseCode(code);
    }

    /**
     * 断开HTTP连接
     */
    public void disconnect()
    {
        if (connection != null)
            connection.disconnect();
    }

    /**
     * 获得内容长度
     */
    public int getContentLength()
    {
        // Returns -1 when no connection has been opened, the same value HttpURLConnection uses for
        // an unknown length.
        if (connection != null)
            return connection.getContentLength();
        return -1;
    }

    /**
     * 建立服务器连接
     */
    protected void connect(String url) throws Exception
    {
        this.url = new URL(url);
        // openConnection does not contact the server; the request goes out when checkResponse
        // reads the status. A URL whose scheme is not HTTP fails the cast, and execute treats that
        // as a failed attempt.
        connection = (HttpURLConnection)this.url.openConnection();
    }

    /**
     * 获得输入流
     */
    public InputStream getInputStream() throws Exception
    {
        // Returns null before any connect.
        if (connection != null)
            return connection.getInputStream();
        return null;
    }

    /**
     * 默认的HTTP响应解析类
     *
     */
    protected interface ResponseParser<T>
    {
        public T parse(HttpURLConnection connection) throws IOException;
    }

    /**
     * HTTP响应监听回调
     *
     */
    public interface ResponseListener
    {
        /**
         * Called with an open connection whose status was 200; when autoDisconnect is true, the
         * connection is closed right after this returns.
         */
        public void onResponse(String url, HttpURLConnection conn) throws Exception;
    }

    /**
     * HTTP连接监听回调
     */
    public interface ConnectionInterceptor
    {
        /**
         * Called on a connection that has not yet sent its request, so request properties can
         * still be set here.
         */
        public void intercept(HttpURLConnection conn) throws Exception;
    }
}
