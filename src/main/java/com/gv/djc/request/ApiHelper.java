/*
 * Static helpers for one-shot network calls made outside the BaseRequest tasks: plain text, raw
 * streams, bitmaps, parsed ApiResponse results and two XML-backed lookups. Each call creates a new
 * HttpRequest or FileDownloader, so no connection object is shared between calls; the only shared
 * state is the static cookie and token fields. The methods that return model objects open a
 * stream, parse it, and close it in a finally block. They turn any failure into an ApiException
 * and rethrow existing ApiExceptions unchanged.
 */
package com.gv.djc.request;

import android.graphics.Bitmap;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.AppVersionInfo;
import com.gv.djc.model.RequestSpec;
import com.gv.djc.model.TimedBitmap;
import com.gv.djc.model.WelcomeInfo;
import com.gv.djc.util.BitmapUtils2;
import com.gv.djc.util.FileDownloader;
import com.gv.djc.util.FileUtils;
import com.gv.djc.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ApiHelper {

    public static final String SORT_ASCEND 					= "ascend";				// 升序
    public static final String SORT_DESCEND 				= "descend"; 			// 降序

    private static final int CONNECT_TIMEOUT 	= 5 * 1000;
    private static final int READ_TIMEOUT 		= 10 * 1000;
    private static final int RETRY_COUNT 		= 3;
    public static final String ENCODING = "UTF-8";

	/**
	 * Cached cookie value. Null or empty means not loaded, so getCookie reloads it from the
	 * AppContext property "cookie" on its next call.
	 */
	private static String cookie;
    private static String cachedToken;

    /**
     * Sets the cookie to empty rather than null; getCookie treats both the same way and reloads
     * it.
     */
    public static void clearCookie() {
    	cookie = "";
    }

    private static String getCookie(final AppContext appContext) {
        if (cookie == null || "".equals(cookie)) {
            cookie = appContext.getProperty("cookie");
        }
        return cookie;
    }

    private static String getHeaders(final AppContext context) {
    	return HttpRequest.buildUserAgent(context);
    }

    /**
     * Adds each map entry as &key=value in the map's iteration order, using String.valueOf, so a
     * null value becomes the text null and nothing is URL-encoded. A ? is added when the URL has
     * none, and the resulting ?& is collapsed to ?. Example: a/b with {x=1, y=2} gives
     * a/b?x=1&y=2, while a/b?z=0 gives a/b?z=0&x=1&y=2.
     */
    private static String buildUrl(String url, Map<String, Object> params) {

        StringBuilder sb = new StringBuilder(url);
        if (sb.indexOf("?") < 0) {
            sb.append('?');
        }
        for (String _k : params.keySet()) {
            sb.append('&').append(_k).append('=').append(String.valueOf(params.get(_k)));
        }

        return sb.toString().replace("?&", "?");
    }

    public static String fetchText(final String url) throws Exception {

        HttpRequest req = new HttpRequest();
        return req.getString(url);
    }

    public static InputStream openStream(final String url, AppContext context) throws Exception {

        HttpRequest req = new HttpRequest();
        return req.getStream(url);
    }
    public static InputStream openStream(final String url) throws Exception {

        return openStream(url, null);
    }

    public static ApiResponse.ResponseHolder fetchResult(final String url, AppContext context) throws Exception {

        String str = fetchText(url);
        return ApiResponse.parse(str);
    }

    public static ApiResponse.ResponseHolder fetchResult(final String url) throws Exception {

        return fetchResult(url, null);
    }

    /**
     * The timestamp comes from getLastTimestamp on the same downloader, read right after the
     * download, so it belongs to this call.
     */
    public static TimedBitmap fetchBitmapWithSize (final String url) throws ApiException {

        FileDownloader downloader = new FileDownloader();
        Bitmap bitmap = downloader.downloadBitmap(url);
        long ts = downloader.getLastTimestamp();
        return new TimedBitmap(bitmap, ts);
    }

    public static Bitmap fetchBitmap (final String url) throws ApiException {

        FileDownloader downloader = new FileDownloader();
        return downloader.downloadBitmap(url);
    }

	/**
	 * Reads APP_VERSION_XML_URL and parses it as AppVersionInfo. The stream is closed even when
	 * parsing throws.
	 */
	public static AppVersionInfo fetchUserInfo(final AppContext appContext) throws ApiException {

        try {
        	InputStream input = openStream(AppUrls.APP_VERSION_XML_URL, appContext);
        	try {
        		return AppVersionInfo.parse(input);
        	} finally {
        		if (input != null) {
        			input.close();
        		}
        	}

        } catch (Exception e) {
        	if (e instanceof ApiException) {
				throw (ApiException) e;
			}
			throw ApiException.wrap(e);
        }
	}

    /**
     * Parses the same XML as WelcomeInfo, then syncs the cache directory. With a blank image URL
     * nothing changes. When the entry is disabled, the directory is cleared. When it is enabled,
     * the image is downloaded and saved as a PNG at quality 100, unless the first listed file
     * already has the expected name.
     */
    public static void cacheWelcomeImage(final AppContext appContext) throws ApiException {

        try {
            InputStream input = openStream(AppUrls.APP_VERSION_XML_URL, appContext);
            WelcomeInfo info;
            try {
                info = WelcomeInfo.parse(input);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
            String destDir = FileUtils.getDirPath(appContext, "wellcomeback");
            if (!StringUtils.isBlank(info.getImageUrl())) {
                if (info.isEnabled()) {
                    String url = info.getImageUrl();
                    // The name joins the start and end dates with their dashes removed; for
                    // example, start a-b and end c-d give ab-cd.
                    String fileName = info.getStartDate().replace("-", "") + "-" + info.getEndDate().replace("-", "");
                    List<File> files = FileUtils.listFiles(destDir);
                    // Only the first entry returned by listFiles is compared, so the result
                    // depends on the order of that list.
                    if (files.isEmpty() || !files.get(0).getName().equalsIgnoreCase(fileName)) {
                        Bitmap bmp = fetchBitmap(url);
                        BitmapUtils2.saveBitmap(appContext, destDir + fileName + ".png", bmp, 100);
                    }

                } else {
                    FileUtils.clearDir(destDir);
                }
            }

        } catch (Exception e) {
            if (e instanceof ApiException) {
                throw (ApiException) e;
            }
            throw ApiException.wrap(e);
        }
    }


    /**
     * Only the URL of reqSpec is used; StringUtils.readStream reads the whole response body into a
     * string.
     */
    public static String requestText(final AppContext appContext, final RequestSpec reqSpec) throws ApiException {

        try {
            InputStream input = openStream(reqSpec.getUrl(), appContext);
            return StringUtils.readStream(input);

        } catch (Exception e) {
            if (e instanceof ApiException) {
                throw (ApiException) e;
            }
            throw ApiException.wrap(e);
        }
    }
}
