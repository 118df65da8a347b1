/*
 * Sends multipart POST requests through Apache Commons HttpClient and passes each finished
 * response to a parser that the caller supplies. execute turns form fields and files into parts,
 * then makes attempts with a fresh client each time. Each attempt sends the shared static cookie
 * string and a User-Agent built by HttpRequest, and stores any cookies the response sets back into
 * that string. postForString and postForStream only choose a parser. Their overloads without a
 * Context send empty Cookie and User-Agent headers and never update the stored cookies.
 */
package com.b.a.a.a;

import android.content.Context;
import android.util.Log;

import com.b.a.ApiException;
import com.b.a.AppUtils;
import com.b.a.a.ApiConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 网络请求客户端
 */
public class ApiClient {

	public static final String ORDER_DESC = "descend";
	public static final String ORDER_ASC = "ascend";

	/**
	 * One cookie string is shared by every call in the process. It starts empty, and each
	 * successful response that carries cookies replaces it wholesale rather than merging.
	 */
	private static String cookies = "";

	private static PostMethod createPostMethod(String url,String cookie,String userAgent)
	{
		PostMethod post=new PostMethod(url);
		post.getParams().setSoTimeout(ApiConfig.connectTimeout);
		post.setRequestHeader("Connection", "Keep-Alive");
		post.setRequestHeader("Cookie", cookie);
		post.setRequestHeader("User-Agent", userAgent);
		return post;
	}



	/**
	 * 获取Cookie
	 *
	 * @return cookie
	 */
	private static String  getCookies(Context appContext) {
		return cookies;
	}

	/** 获取User-Agent */
	private static String getUserAgent(Context context) {
		return HttpRequest.buildUserAgent(context);
	}

	private static HttpClient createHttpClient() {
		HttpClient httpClient = new HttpClient();
		// A new client per attempt has no cookie state of its own, so the cookies sent come only
		// from the Cookie header. The default retry handler also adds the library's own retries
		// inside each executeMethod call.
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(ApiConfig.connectTimeout);
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(ApiConfig.readTimeout);
		httpClient.getParams().setContentCharset(ApiConfig.charset);
		return httpClient;
	}

	// post请求
	public static <T> T execute(String relativeUrl, Map<String, Object> postParams, Map<String,File> fileParams,
								   PostResponseParser<T> responseParser,Context context)
			throws ApiException {
		T result = null;
		
		Log.d("KsdApiClient", "post: " + relativeUrl);

		String userAgent = "";
		String cookie = "";
		if(context != null){
			 cookie = getCookies(context);
			 userAgent = getUserAgent(context);

		}

		// The array is sized for every field and file up front. String.valueOf turns a null field
		// value into the text null.
		int paramSize = postParams == null ? 0 : postParams.size();
		int fileParamsize = fileParams == null ? 0 : fileParams.size();
		Part[] parts = new Part[paramSize +fileParamsize];
		int i = 0;
		if(postParams != null){
			for (String name : postParams.keySet()) {
				parts[i++] = new StringPart(name, String.valueOf(postParams
						.get(name)), ApiConfig.charset);
				Log.d("post", "post_key==> "+ name + "    value==>"+postParams
						.get(name));
			}
		}

		if(fileParams != null) {
			for (String name : fileParams.keySet()) {
				try {
					FilePart part = new FilePart(name, fileParams.get(name));
					parts[i++] = part;
					Log.d("post", "name:" + part.getName() + ",type:" + part.getContentType() + ",size:" + part.length() + ",file:" + part.toString());
				} catch (IOException e) {
					e.printStackTrace();
					throw ApiException.fromIo(context, e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// With retryCount 3, an HttpException or IOException on the first and second attempts is
		// followed by a one-second wait, and the third failure throws, so at most three attempts
		// run. With retryCount 0 or 1, the first failure throws.
		int count = 0;
		do {
			PostMethod post = null;
			try {
				HttpClient httpClient = createHttpClient();
				post = createPostMethod(relativeUrl,cookie,userAgent);
				post.setRequestEntity(new MultipartRequestEntity(parts, post
						.getParams()));

				int statusCode = httpClient.executeMethod(post);

				if (statusCode != HttpURLConnection.HTTP_OK) {
					throw ApiException.fromStatus(context, statusCode);
				}

				//save cookie
				if(statusCode == HttpStatus.SC_OK){
					Cookie[] responseCookies;
					// Each cookie's toString form is joined with a trailing semicolon. The string
					// is stored only when a context was passed and at least one cookie came back.
					responseCookies = httpClient.getState().getCookies();
					String newCookie = "";
					for(Cookie tmp : responseCookies){
						newCookie += (tmp.toString() + ";");
					}
					Log.d("post","get cookie");
					if(context != null && newCookie != "") {
						ApiClient.cookies = newCookie;
					}
				}

				// The parser runs before the finally block releases the connection, so it must
				// consume the body here. A stream parser therefore has to copy the data, as
				// postForStream does through bufferStream.
				result = responseParser.parse(post);
                break;
			} catch (final HttpException e) {
                count++;
                if(count >= ApiConfig.retryCount){
                    e.printStackTrace();
                    throw ApiException.fromHttp(context,e);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
			} catch (IOException e) {
                count++;
                if(count >= ApiConfig.retryCount){
                    e.printStackTrace();
                    throw ApiException.fromIo(context,e);
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
			} finally {
				// The connection is released on every path, whether the attempt succeeded, failed
				// or threw.
				if (post != null) {
					post.releaseConnection();
				}
			}
		} while (count < ApiConfig.retryCount);
		
		return result;
	}
	
	/**
	 * post请求，将返回数据作为字符串输出
	 * 
	 * @return 响应内容字符串
	 */
	public static String postForString(String relativeUrl,
                                       Map<String, Object> postParams, Map<String,File> fileParams,Context context) throws ApiException {
		String response = 
            execute(
                relativeUrl, 
                postParams,
                fileParams,
                new PostResponseParser<String>() {
                    
            		public String parse(PostMethod post) throws IOException {
                        String responseBody = post.getResponseBodyAsString();
                        return new String(responseBody);
            		}
            	},
                context);
		Log.d("post","responseBody:"+response);
		return response;
	}


	public static String postForString(String relativeUrl,
									   Map<String, Object> postParams, Map<String,File> fileParams) throws ApiException {
		return postForString(relativeUrl,postParams,fileParams,null);
	}

    public static InputStream postForStream(String relativeUrl,
                                          Map<String, Object> postParams, Map<String,File> fileParams,Context context) throws ApiException {
        InputStream result =  
            execute(
                relativeUrl, 
                postParams,
                fileParams,
                new PostResponseParser<InputStream>() {

					public InputStream parse(PostMethod post)
							throws IOException {
						return AppUtils.bufferStream(post.getResponseBodyAsStream());
					}},
                context
            );
        return result;
    }

	public static InputStream postForStream(String relativeUrl,
											Map<String, Object> postParams, Map<String,File> fileParams) throws ApiException {
		return postForStream(relativeUrl,postParams,fileParams,null);
	}


	/**
	 * Called once per successful attempt with the executed method. An IOException it throws counts
	 * as a failed attempt and is retried like a network error.
	 */
	public interface PostResponseParser<T> {
		public T parse(PostMethod post) throws IOException;;
	}
}
