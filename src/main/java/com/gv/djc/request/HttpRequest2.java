/*
 * Sends a POST to a URL through HttpURLConnection, retrying failed attempts, and reads the reply
 * as a string, a stream or bytes. Each execute call takes the same path: openConnection and
 * configureConnection set up the shared connection field and the requestHeaders map, and
 * prepareMultipart switches the content type when files are given. applyRequestHeaders then copies
 * the map onto the connection, and the body is written as URL-encoded text or as multipart parts.
 * checkResponseCode accepts only 200, after which either the ResponseHandler or the chosen
 * ResponseReader consumes the reply. Because connection and requestHeaders are instance fields,
 * calls that share one instance overwrite each other's state.
 */
package com.gv.djc.request;

import android.os.Build;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest2 {
    protected URL url;
    /**
     * Replaced by openConnection on every attempt and used by every later step and by disconnect,
     * getContentLength and getInputStream; it still points at the last connection after
     * disconnect.
     */
    protected HttpURLConnection connection;
    public static final int CONNECT_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 10000;
    public static final int MAX_RETRIES = 3;
    public static final String ENCODING_UTF8 = "UTF-8";

    protected int connectTimeout = CONNECT_TIMEOUT;
    protected int readTimeout = READ_TIMEOUT;
    /**
     * Counts total attempts, not extra retries: with 3, execute tries at most three times before
     * throwing, and a value of 0 or 1 gives a single attempt.
     */
    protected int maxRetries = MAX_RETRIES;
    /**
     * Fallback charset for stringReader when the reply's Content-Type names none; encodeParams
     * always uses UTF-8, not this value.
     */
    protected String encoding = ENCODING_UTF8;
    /**
     * When true, execute disconnects right after reading; when false the connection stays open for
     * the caller to read through getInputStream and then disconnect.
     */
    protected boolean autoDisconnect = true;

    protected static final String CRLF = "\r\n";
    protected static final String MULTIPART_BOUNDARY = "---------------------------7da2137580612";
    protected static final String BOUNDARY_PREFIX = "--";
    protected static final String MULTIPART_TYPE = "multipart/form-data";
    protected static final String OCTET_STREAM_TYPE = "application/octet-stream";
    protected static final String FORM_URLENCODED_TYPE = "application/x-www-form-urlencoded";

    /**
     * Shared by all instances; it is filled on the first buildUserAgent call and reused
     * afterwards, so later contexts do not change it.
     */
    protected static String cachedUserAgent;
    

    
    /**
     * 创建一个新实例
     * @param connectTimeout 连接超时时间
     * @param readTimeout 读超时时间
     * @param maxRetries 最大重试次数（未使用）
     */
    public HttpRequest2(int connectTimeout, int readTimeout, int maxRetries) {
        setConnectTimeout(connectTimeout);
        setReadTimeout(readTimeout);
    }

    /**
     * 创建一个新实例
     */
    public HttpRequest2() {
    }

    /**
     * 设置连接超时时间
     * @param timeout 超时时间
     */
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    /**
     * 获取连接超时时间
     * @return 超时时间
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 设置读超时时间
     * @param timeout 超时时间
     */
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /**
     * 获取读超时时间
     * @return 超时时间
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * 设置最大尝试次数
     * @param max 最大次数
     */
    public void setMaxRetries(int max) {
        maxRetries = max;
    }

    /**
     * 获取最大尝试次数
     * @return 最大次数
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * 设置编码
     * @param encoding 编码
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * 获取编码
     * @return 编码
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * 设置是否在处理完成响应后自动关闭输入流
     * @param autoDisconnect true自动关闭
     */
    public void setAutoDisconnect(boolean autoDisconnect) {
        this.autoDisconnect = autoDisconnect;
    }

    /**
     * 判断是否自动关闭输入流
     * @return true如果自动关闭将会返回true
     */
    public boolean isAutoDisconnect() {
        return autoDisconnect;
    }

    /**
     * Rebuilt by configureConnection on each attempt when no configurer is set; with a configurer
     * it is never cleared, so entries from earlier calls, such as a multipart Content-Type, are
     * applied again.
     */
    protected Map<String, String> requestHeaders = new HashMap<String, String>();

    /**
     * When set, it takes over the reply and execute returns null instead of a reader's result.
     */
    protected ResponseHandler responseHandler;

    /**
     * 设置响应处理器
     * @param handler 处理器
     */
    public void setResponseHandler(ResponseHandler handler) {
        this.responseHandler = handler;
    }

    /**
     * Replaces the whole default setup: the method, output flags, timeouts, headers and User-Agent
     * are then left to it, and because execute always opens the output stream it must enable
     * output.
     */
    protected ConnectionConfigurer connectionConfigurer;

    /**
     * 设置一个配置
     * @param connectionConfigurer 配置
     */
    public void setConnectionConfigurer(ConnectionConfigurer connectionConfigurer) {
        this.connectionConfigurer = connectionConfigurer;
    }

    protected ResponseReader<String> stringReader = new ResponseReader<String>() {
        public String read(HttpURLConnection conn) throws IOException {
            // Decodes the reply with the charset from its Content-Type, falling back to the
            // encoding field.
            String enc = charsetOf(conn.getContentType(), encoding);
            ByteArrayOutputStream bufOs = AppUtils.copyToBuffer(conn.getInputStream());
            byte[] resps = bufOs.toByteArray();
            bufOs.close();
            return new String(resps, enc);
        }
    };

    /**
     * Scans the semicolon-separated parts for charset= without regard to case: for text/html;
     * Charset="GBK" it returns GBK, while a null header or an empty charset value returns
     * fallback.
     */
    private static String charsetOf(String contentType, String fallback) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    String cs = p.substring(8).trim().replace("\"", "");
                    if (!cs.isEmpty()) {
                        return cs;
                    }
                }
            }
        }
        return fallback;
    }

    protected ResponseReader<InputStream> streamReader = new ResponseReader<InputStream>() {
        public InputStream read(HttpURLConnection conn) throws IOException {
            // With autoDisconnect on, execute disconnects right after this returns, before the
            // caller reads the stream.
            return AppUtils.toBufferedStream(conn.getInputStream());
        }
    };

    protected ResponseReader<byte[]> bytesReader = new ResponseReader<byte[]>() {
        public byte[] read(HttpURLConnection conn) throws IOException {
        	ByteArrayOutputStream bufOs = AppUtils.copyToBuffer(conn.getInputStream());
            byte[] ret = bufOs.toByteArray();
            bufOs.close();
            return ret;
        }
    };

    /**
     * Reqeust Api返回结果字符串
     * @param Url 地址
     * @return 结果字符串
     * @throws Exception 异常
     */
    public String fetchString(String Url) throws Exception {
        // Passes no context, map or files, so the body is empty and no User-Agent header is added.
        return execute(Url, stringReader);
    }
    
    /**
     * Reqeust Api返回结果字符串，POST方式
     * @param Url 地址
     * @return 结果字符串
     * @throws Exception 异常
     */
    public String fetchStringWithFiles(String Url, AppContext context,Map<String, Object> map, Map<String, File> files) throws Exception {
        return execute(Url, stringReader,context, map, files);
    }

    /**
     * Reqeust Api返回结果字节流
     * @param Url 地址
     * @return 结果字节流
     * @throws Exception 异常
     */
    public InputStream fetchStream(String Url) throws Exception {
        return execute(Url, streamReader);
        
    }

    /**
     * Reqeust Api返回结果字节流
     * @param Url 地址
     * @param context 应用配置
     * @return 结果字节流
     * @throws Exception 异常
     */
    public InputStream fetchStream(String Url, AppContext context) throws Exception {
        // With a context, the default setup adds the cached User-Agent header.
        return execute(Url, streamReader, context, null,null);
    }

    /**
     * Reqeust Api返回结果字节数组
     * @param Url 地址
     * @param context 应用配置
     * @return 结果字节数组
     * @throws Exception 异常
     */
    public byte[] fetchBytes(String Url, AppContext context) throws Exception {
        return execute(Url, bytesReader, context, null,null);
    }

    /**
     * Reqeust Api返回结果字节数组
     * @param Url 地址
     * @return 结果字节数组
     * @throws Exception 异常
     */
    public byte[] fetchBytes(String Url) throws Exception {
        return execute(Url, bytesReader);
    }

    /**
     * 执行请求
     * @param Url 地址
     * @param reader 读取器
     * @return 响应结果
     * @throws ApiException 异常
     */
    protected <T> T execute(String Url, ResponseReader<T> reader) throws ApiException {
        return execute(Url, reader, null, null,null);
    }


    /**
     * 执行请求
     * @param Url 地址
     * @param reader 读取器
     * @return 响应结果
     * @throws ApiException 异常
     */
    protected <T> T execute(String Url, ResponseReader<T> reader,AppContext context, Map<String, Object> map, Map<String, File> files) throws ApiException {
        // Each attempt opens a new connection and writes the whole body again, so map and files
        // must be readable more than once. A non-200 status counts as a failed attempt. After a
        // failure the loop waits 300 ms. When the failure count n reaches maxRetries (default 3),
        // it disconnects and throws the wrapped exception.
        T result = null;
        int n = 0;
        while (true) {
            try {
                prepareConnection(Url, context);
                boolean multipart = prepareMultipart(files);
                applyRequestHeaders();

                DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
				if (multipart) {
					writeMultipart(map, files, outStream);
				} else {
					String paramstr = encodeParams(map);
					// A null or empty map writes nothing, which leaves a zero-length body.
					if (!paramstr.isEmpty())
						outStream.writeBytes(paramstr);
				}
	            outStream.flush();
                outStream.close();

                // Runs after the body is closed, because getResponseCode is the call that reads
                // the server's reply.
                checkResponseCode();
                if (responseHandler != null) {
                    responseHandler.handle(Url, connection);
                }else {                    
                	result = reader.read(connection);
                }

                if (autoDisconnect) {
                    disconnect();
                }
            } catch (Exception e) {
                n++;
                if (n >= maxRetries) {
                    e.printStackTrace();
                    disconnect();
                    throw ApiException.wrap(e);
                }
                // The failed connection is released before the pause; the next attempt opens a new
                // one.
                disconnect();
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException inte) {
                    // Restores the interrupt flag and gives up at once, throwing the last request
                    // error instead of waiting out the remaining attempts.
                    Thread.currentThread().interrupt();
                    throw ApiException.wrap(e);
                }
                if (n < maxRetries) {
                    continue;
                }
            }
            // Reached only after a successful attempt, since every failure either continues the
            // loop or throws.
            return result;
        }
    }
    
    
	 /**
    * 编码请求参数
    * @param map 参数
    * @return 编码后的字符串
    * @throws UnsupportedEncodingException 异常
    */
	protected String encodeParams(Map<String, Object> map)
	        throws UnsupportedEncodingException {
	    // Joins pairs as key=value with &, URL-encoding only the values in UTF-8, in the map's
	    // iteration order: a=1 and b="x y" give a=1&b=x+y or b=x+y&a=1. A null map gives an empty
	    // string, and a null value throws NullPointerException.
	    String param_str = "";
		if (map != null) {
		    int index = 0;
		    for (String key : map.keySet()) {
		        String v = map.get(key).toString();
		        if (index != 0) {
		            param_str += "&";
		        }
		        param_str += key + "=" + URLEncoder.encode(v, ENCODING_UTF8);
		        index++;
		    }
		}
		return param_str;
	}

	protected boolean prepareMultipart(Map<String, File> files) {
        boolean multipart = false;
        // A null or empty files map keeps the URL-encoded Content-Type set earlier; otherwise that
        // header is overwritten with the multipart type and the fixed boundary.
        if (files != null && !files.isEmpty()) {
            multipart = true;
            this.requestHeaders.put("Content-Type", MULTIPART_TYPE + ";boundary=" + MULTIPART_BOUNDARY);
        }
        return multipart;
    }

    protected void applyRequestHeaders() {
        // Must run after configureConnection and prepareMultipart and before the output stream is
        // opened, because request properties cannot be set once the connection is connected.
        for (String field : this.requestHeaders.keySet()) {
            String val = this.requestHeaders.get(field);
            connection.setRequestProperty(field, val);
        }
    }
    
    /**
     * All text fields come first, then all files, then the closing boundary followed by two
     * dashes.
     */
    protected void writeMultipart(Map<String, Object> params, Map<String, File> files, OutputStream out) throws Exception {
		writeFields(params, out);
		writeFiles(files, out);
		out.write(("--" + MULTIPART_BOUNDARY + "--" + CRLF).getBytes());
	}
	
	/**
     * 建立文件流
     * @param files 欲上传的文件
     * @param out 输出流
     * @throws Exception 异常
     */
    protected void writeFiles(Map<String, File> files, OutputStream out) throws Exception {
        if (null != files && !files.isEmpty()) {
            byte[] data;
            StringBuffer temp = null;
            int i = 0;
            FileInputStream fin = null;
            int bytes = 0;
            for (String key : files.keySet()) {
                File file = files.get(key);
                temp = new StringBuffer("");

                // Every file after the first gets its position appended to its field name, so with
                // keys avatar and cover the second one seen is sent as cover1.
                if(i>0)key=key+i;
                temp.append(BOUNDARY_PREFIX + MULTIPART_BOUNDARY + CRLF);
                temp.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" + CRLF);
                temp.append("Content-Type:" + OCTET_STREAM_TYPE + ";charset=" + ENCODING_UTF8 + CRLF);
                temp.append("Content-Transfer-Encoding: binary" + CRLF);
                temp.append(CRLF);

                data = temp.toString().getBytes();
                out.write(data);
                // The file is reopened on every attempt, so it must still exist when execute
                // retries; finally closes it even if copying fails.
                fin = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                try {
	                // Copies in 4096-byte chunks until read returns -1; the CRLF written
	                // afterwards ends the part before the next boundary.
	                while((bytes = fin.read(buffer)) >= 0){
	                	out.write(buffer, 0, bytes);
	                }
	                data = CRLF.getBytes();
	                out.write(data);
                } finally {
                	fin.close();	                
                }
                i++;
            }
        }
    }
    
    /**
     * 建立字段 
     * @param form 表单
     * @param out 输出流
     * @throws Exception 异常
     */
    protected void writeFields(Map<String, Object> form, OutputStream out)  throws Exception {
        if (null != form && !form.isEmpty()) {
            // All fields are built into one buffer and written at once, with each value appended
            // through its toString.
            StringBuffer sb = new StringBuffer();
            for (Map.Entry entry : form.entrySet()) {
                sb.append(BOUNDARY_PREFIX);
                sb.append(MULTIPART_BOUNDARY);
                sb.append(CRLF);
                sb.append("Content-Disposition: form-data; name= \"").append(entry.getKey()).append("\"").append(CRLF);
                sb.append("Content-Type: text/plain; charset= UTF-8").append(CRLF);
                sb.append("Content-Transfer-Encoding: 8bit").append(CRLF);
                sb.append(CRLF);
                sb.append(entry.getValue());
                sb.append(CRLF);
            }
            out.write(sb.toString().getBytes());
        }
    }

    /**
     * 建立底层连接
     * @param Url 地址
     * @param context 全局变量
     * @throws Exception 异常
     */
    protected void prepareConnection(String Url, AppContext context) throws Exception {
        openConnection(Url);
        configureConnection(context);
    }

    /**
     * 配置连接参数
     * @throws Exception 异常
     */
    protected void configureConnection(AppContext context) throws Exception {
        if (connectionConfigurer != null) {
            connectionConfigurer.configure(this.connection);
        } else {
			  connection.setRequestMethod("POST");			  
			  connection.setDoOutput(true); 
			  connection.setDoInput(true); 
			  connection.setUseCaches(false); 
			  connection.setInstanceFollowRedirects(true);  
            // Clearing here drops headers left by a previous attempt, including a multipart
            // Content-Type, before prepareMultipart decides again.
            requestHeaders.clear();
            requestHeaders.put("encoding", ENCODING_UTF8);
            requestHeaders.put("Content-Type", FORM_URLENCODED_TYPE);
            requestHeaders.put("connection", "Keep-Alive");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            // Without a context no User-Agent is set, so the platform's default is sent.
            if(context != null){
	            // 设置User Agent
	            String ua = buildUserAgent(context);
	            connection.setRequestProperty("User-Agent", ua);
            }
        }
    }
    
    /**
     * 创建UA
     * @param context 全局变量
     */
	public static String buildUserAgent(AppContext context) {
		// Built once from the first context passed, and rebuilt only if the cached value is empty.
		// The parts are joined with slashes: name, version name, version code, Android, OS
		// release, device model, device id and channel.
		if(cachedUserAgent == null || "".equals(cachedUserAgent)){
			String appName = "studio.example";
			String versionName = "/" + context.getVersionName();
			String versionCode = "/" + context.getVersionCode();
			String os = "/Android";
			String system = "/" + Build.VERSION.RELEASE;
			String model = "/" + Build.MODEL;
			String address = "/" + context.getAppDeviceId();
			String appKey = "/" + context.getUmengChannel();

			cachedUserAgent = appName + versionName + versionCode + os + system
					+ model + address + appKey;
		}
		return cachedUserAgent;
	}

    /**
     * 检查响应代码
     * @throws Exception 异常
     */
    protected void checkResponseCode() throws Exception {
        int responseCode = connection.getResponseCode();
        // Any code but 200, including other 2xx codes such as 204, is thrown as an ApiException
        // and so counts as a failed attempt in execute.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw ApiException.fromCode(responseCode);
        }
    }

    /**
     * 释放连接
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * 获取输入流长度
     * @return 长度
     */
    public int getContentLength() {
        // Returns -1 when no connection has been opened yet, the same value HttpURLConnection
        // gives for an unknown length.
        return connection != null ? connection.getContentLength() : -1;
    }

    /**
     * 打开连接
     * @param Url 地址
     * @throws Exception 异常
     */
    protected void openConnection(String Url) throws Exception {
        url = new URL(Url);
        connection = (HttpURLConnection) url.openConnection();
    }

    public InputStream getInputStream() throws Exception {
        return connection != null ? connection.getInputStream() : null;
    }

    /**
     * Turns a successful connection's body into the value execute returns; the string, stream and
     * byte readers above implement it.
     */
    protected static interface ResponseReader<T> {
        T read(HttpURLConnection conn) throws IOException;
    }
    public static interface ResponseHandler {
        void handle(String Url, HttpURLConnection conn) throws Exception;
    }
    public static interface ConnectionConfigurer {
        void configure(HttpURLConnection conn) throws Exception;
    }
}
