package com.b.a.a.a;

import android.content.Context;

import com.b.a.ApiException;
import com.b.a.AppUtils;
import com.b.a.a.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求封装。注意，这是针对单次请求的封装类。
 * 对于同一个请求的多次尝试，HttpRequest会自动重试
 */
public class HttpRequest {

	/**
	 * When set, this replaces every default in configure, including method, timeouts and
	 * User-Agent, so the configurer must set all it needs.
	 */
	public interface ConnectionConfigurer{
		/**
		 * 由{@link HttpRequest}在打开连接后调用，替代默认配置，用于对connection进行个性化设置。
		 * NOTE: 此处不要调用connection#connect()。
         * @param connection 持有的connection对象
		 */
		public void configure(HttpURLConnection connection) throws Exception;
	}
	
	/**
	 * When set, the response parser is skipped and execute returns null. The callback must read
	 * from the connection inside onRequest unless auto disconnect is turned off.
	 */
	public interface RequestCallback {
		/**
		 * 用于在请求（connection#connect()）之后进行额外读取或处理的回调。
		 * @see HttpRequest#setAutoDisconnect(boolean)
		 * @param relativeUrl 请求地址
		 * @param connection 请求成功时用于进行数据读取
		 */
		public void onRequest(String relativeUrl, HttpURLConnection connection) throws Exception;
	}

	protected URL url;

	/**
	 * Replaced on every attempt by openConnection; disconnect, getContentLength and
	 * getResponseStream act on the latest one.
	 */
	protected HttpURLConnection connection;

	/** the User-Agent header value */
	protected static String userAgent;

	/** Connection timeout (in milliseconds)*/
	protected int connectTimeout;

	/** Read timeout (in milliseconds)*/
	protected int readTimeout;
	
	/** retry count*/
	protected int retryCount;

	/**
	 * Default charset
	 */
	protected String charset;

	/** Whether disconnect after read the stream*/
	protected boolean autoDisconnect = true;
	
	protected RequestCallback requestCallback;
	
	protected ConnectionConfigurer connectionConfigurer;
	
	/**
	 * Parse the response body to a string
	 */
	protected ResponseParser<String> stringParser = new ResponseParser<String>() {
		// Reads the whole body into memory. The configured charset, when set, decodes the body;
		// otherwise the platform default charset decodes.
		public String parse(HttpURLConnection conn) throws IOException {
			String encoding = charset;
			ByteArrayOutputStream out = AppUtils.readFully(conn.getInputStream());
			
			byte[] bytes = out.toByteArray();
            out.close();
            
			return encoding != null ? new String(bytes, encoding) : new String(bytes);
		}
	};
	
	/**
	 * Parse the response body to a input stream
	 */
	protected ResponseParser<InputStream> streamParser = new ResponseParser<InputStream>() {
		// Buffered in memory so the stream stays usable after execute disconnects.
		public InputStream parse(HttpURLConnection conn) throws IOException {
            return AppUtils.bufferStream(conn.getInputStream());
		}
	};
	
	/**
	 * Parse the response body to a byte array
	 */
	protected ResponseParser<byte[]> bytesParser = new ResponseParser<byte[]>() {

		public byte[] parse(HttpURLConnection conn) throws IOException {
			ByteArrayOutputStream out = AppUtils.readFully(conn.getInputStream());
			byte[] bytes = out.toByteArray();
			out.close();
			
			return bytes;
		}
	};
	

	/**
	 * Copies the ApiConfig values at construction, so later changes to ApiConfig do not affect
	 * this instance.
	 */
	public HttpRequest() {
		this.connectTimeout = ApiConfig.connectTimeout;
		this.readTimeout = ApiConfig.readTimeout;
		this.retryCount = ApiConfig.retryCount;
		this.charset = ApiConfig.charset;
	}
	
	/**
	 * Create an HTTP request with the given connect and read timeouts
	 */
	public HttpRequest(int connectTimeout, int readTimeout, int retryCount){
		setConnectTimeout(connectTimeout);
		setReadTimeout(readTimeout);
		setRetryCount(retryCount);
		this.charset = ApiConfig.charset;
	}

	/**
	 * Set the connect timeout value for this request
	 * 
	 * @param connectTimeout
	 *            connect timeout in milliseconds
	 */
	public void setConnectTimeout(final int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Get connection timeout
	 * 
	 * @return connection timeout
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * Set the read timeout value for this request
	 * 
	 * @param readTimeout
	 *            read timeout in milliseconds
	 */
	public void setReadTimeout(final int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Get the read timeout value
	 * 
	 * @return read timeout
	 */
	public int getReadTimeout() {
		return readTimeout;
	}
	
	/**
	 * Set auto retry count for this request
	 * 
	 * @param retryCount
	 *            Auto retry count to set
	 */
	public void setRetryCount(final int retryCount){
		this.retryCount = retryCount;
	}
	
	/**
	 * Get auto retry count for this request
	 * 
	 * @return the auto retry count
	 */
	public int getRetryCount(){
		return retryCount;
	}
	
	/**
	 * Set the charset for this request
	 * 
	 * @param charset
	 *            charset to set
	 */
	public void setCharset(final String charset) {
		this.charset = charset;
	}

	/**
	 * Get the charset for this request
	 * 
	 * @return charset
	 */
	public String getCharset() {
		return charset;
	}
	
	/**
	 * When false, execute leaves the connection open after parsing or the callback, so
	 * getResponseStream and getContentLength still work; the caller must then call disconnect.
	 */
	public void setAutoDisconnect(boolean autoDisconnect) {
        this.autoDisconnect = autoDisconnect;
    }
	
	public boolean isAutoDisconnect() {
	    return autoDisconnect;
	}
	
	public void setRequestCallback(RequestCallback requestCallback) {
	    this.requestCallback = requestCallback;
	}
	
	/**
	 * hook for sub class configurer connection
	 * @param connectionConfigurer
	 */
	public void setConnectionConfigurer(ConnectionConfigurer connectionConfigurer){
		this.connectionConfigurer = connectionConfigurer;
	}
	
	public String fetchString(String url) throws Exception{
		return execute(url, stringParser);
	}

	public String fetchString(String url,Context context) throws Exception{
		return execute(url, stringParser,context);
	}

	public InputStream fetchStream(String url) throws Exception{
		return execute(url, streamParser);
	}

	public InputStream fetchStream(String url,Context context) throws Exception{
		return execute(url, streamParser,context);
	}

    public byte[] fetchBytes(String url,Context context) throws Exception{

        return execute(url, bytesParser,context);
    }

	public byte[] fetchBytes(String url) throws Exception{

        return execute(url, bytesParser);
    }

	protected <T> T execute(String relativeUrl, ResponseParser<T> responseParser) throws ApiException{
		return execute(relativeUrl, responseParser, null);
	}

    /**
     * Each attempt opens a new connection, and any non-200 status counts as a failed attempt. The
     * throw limit is retryCount (ApiConfig.retryCount by default): with 3, the third failure disconnects and throws after
     * two 300 ms waits.
     */
    protected <T> T execute(String relativeUrl, ResponseParser<T> responseParser,Context context) throws ApiException{
        T result = null;
        int count = 0;
        do {
            try {
                prepare(relativeUrl, context);
                checkResponse(context);
                if(requestCallback != null){
                	requestCallback.onRequest(relativeUrl, connection);
                }else{
                result = responseParser.parse(connection);
                }
                if (autoDisconnect) {
                    disconnect();
                }

                return result;
            }catch(Exception e){
                count++;
                if(count >= retryCount){
                    e.printStackTrace();
                    disconnect();
                    throw ApiException.fromIo(context,e);
                }
                disconnect();

                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                }
            }
        }while (count < retryCount);

        return result;
    }
    
    /**
     * 准备进行Http请求
     * @param relativeUrl 请求地址
     * @param context application context
     */
    protected void prepare(String relativeUrl, Context context) throws Exception{
		// The connection must exist before configure sets its properties, and configuring must
		// happen before anything connects it.
		openConnection(relativeUrl);
		configure(context);
	}

	/**
	 * HttpURLConnection配置。
	 * Hook
     * @param context application context
	 */
	protected void configure(Context context) throws Exception{
		if(connectionConfigurer != null){
			connectionConfigurer.configure(connection);
		}else{
			connection.setRequestMethod("GET");
			connection.setRequestProperty("encoding","UTF-8");
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(false);
			if(context != null){
				String userAgent = buildUserAgent(context);
			    connection.setRequestProperty("User-Agent", userAgent);
			}
		}
	}
	
	/**
	 * Built once and cached in a static field shared by every request, so later changes to
	 * version, device id or channel are not reflected. Format:
	 * name/versionName/versionCode/Android/release/model/deviceId/channel.
	 */
	public static String buildUserAgent(Context context){
		if (userAgent == null || userAgent == "")
		{
			StringBuilder ua = new StringBuilder();
			ua.append("examplevendor.example");
			ua.append("/");
			ua.append(AppUtils.getVersionName(context));
			ua.append("/");
			ua.append(AppUtils.getVersionCode(context));
			ua.append("/");
			ua.append("Android");
			ua.append("/");
			ua.append(android.os.Build.VERSION.RELEASE);
			ua.append("/");
			ua.append(android.os.Build.MODEL);
			ua.append("/");
			ua.append(AppUtils.getDeviceId(context));
			ua.append("/");
			// Null until AppUtils.init has run; StringBuilder then appends the text "null".
			ua.append(AppUtils.getChannel(context));
			userAgent = ua.toString();
		}
		return userAgent;
	}

	protected void checkResponse(Context context) throws Exception{
		// getResponseCode sends the request if it is not yet connected. Any status other than 200,
		// including other 2xx codes, is thrown and retried by execute.
		int statusCode = connection.getResponseCode();
		if (statusCode != HttpURLConnection.HTTP_OK) {
			throw ApiException.fromStatus(context, statusCode);
		}
	}

	public void disconnect(){
		if(connection != null){
			connection.disconnect();
		}
	}
	
	/**
	 * -1 when no connection has been opened or the length is unknown.
	 */
	public int getContentLength(){
		return connection != null ? connection.getContentLength() : -1;
	}
	
	protected void openConnection(String relativeUrl) throws Exception{
		url = new URL(relativeUrl);
		connection = (HttpURLConnection) url.openConnection();
	}

	protected interface ResponseParser<T> {
		public T parse(HttpURLConnection conn) throws IOException;
	}

	/**
	 * Useful only with auto disconnect off; null before any request.
	 */
	public InputStream getResponseStream() throws Exception{
	    return connection != null ? connection.getInputStream() : null;
	}

}
