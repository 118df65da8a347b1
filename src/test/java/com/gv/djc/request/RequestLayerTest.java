package com.gv.djc.request;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.gv.app.ApiException;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiError;
import com.gv.djc.qcbean.JsonBaseBean;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.util.BaseRequest;
import com.netlib.http.client.helper.RequestHelper;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The request layer's rules against the local server, beneath every job: refusals and failures
 * reach their listeners, and paged lists end. (Plain GET, form POST and multipart uploads run in
 * the jobs' own tests: search, feedback, avatar.)
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest extends LocalServerTest {

	@Test
	public void refusalsReachOnOkWithTheServerMessageAndFailuresReachOnError() throws Exception {
		Activity a = launchApp();
		final List<Object> got = new ArrayList<>();
		BaseRequest.RequestListener listener = new BaseRequest.RequestListener() {
			public void onSuccess(ApiError result, Map<String, Object> p, Map<String, File> f) {
				got.add(result.getCode() + " " + result.getMessage());
			}

			public void onFailure(ApiException ex, Map<String, Object> p, Map<String, File> f) {
				got.add(ex);
			}

			public void onResult(Object object, Map<String, Object> p, Map<String, File> f) {
				got.add("done");
			}

			public void onFinished() {
			}
		};
		WorkInfoRequest praise = new WorkInfoRequest(a, -1, 301); // no user: the server refuses
		praise.setListener(listener);
		praise.startTask();
		settle(1);
		assertEquals(Arrays.asList("2 请先登录"), got);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// the server out of reach: the exception goes to onError
		System.setProperty("http.proxyPort", "1");
		try {
			WorkInfoRequest offline = new WorkInfoRequest(a, 1, 301);
			offline.setListener(listener);
			offline.startTask();
			settle(2);
		} finally {
			server.useAsProxy();
		}
		assertEquals(2, got.size());
		assertEquals(ApiException.TYPE_NETWORK, ((ApiException) got.get(1)).getType());
		assertEquals(a.getString(R.string.api_err_network), ShadowToast.getTextOfLatestToast());

		// the novel client: a refusal reaches PageRequest's onError with code and message
		final List<ApiErrorInfo> errors = new ArrayList<>();
		Map<String, Object> params = new HashMap<>();
		params.put("id", 201);
		new PageRequest(new RequestHelper(a), a, ApiConfig.URL_ADD_COLLECT, PageRequest.METHOD_POST, params,
				new TypeToken<JsonBaseBean<Object>>() {
				}.getType(), false, new PageRequest.PageResultListener() {
					public void onError(ApiErrorInfo info) {
						errors.add(info);
					}

					public void onSuccess(Object result, String raw, int start, int end, int type) {
					}

					public void onFinish(ResponseInfo e) {
					}
				});
		settle(1);
		assertEquals(1, errors.size());
		assertEquals(2, errors.get(0).getCode());
		assertEquals("请先登录", errors.get(0).getMessage());
	}

	@Test
	public void pageRequestParsesPagesUntilTheListEnds() throws Exception {
		Activity a = launchApp();
		final List<String> pages = new ArrayList<>();
		for (int start : new int[] { 0, 2 }) {
			Map<String, Object> params = new HashMap<>();
			params.put("type", 4);
			params.put("start", start);
			new PageRequest(new RequestHelper(a), a, ApiConfig.URL_MAIN_RECOMMEND, PageRequest.METHOD_GET, params,
					new TypeToken<JsonBaseBean<ArrayList<NovelDetailInfo>>>() {
					}.getType(), false, new PageRequest.PageResultListener() {
						public void onError(ApiErrorInfo info) {
							pages.add("error " + info.getCode());
						}

						@SuppressWarnings("unchecked")
						public void onSuccess(Object result, String raw, int start, int end, int type) {
							StringBuilder ids = new StringBuilder();
							for (NovelDetailInfo n : (List<NovelDetailInfo>) result) {
								ids.append(n.getBookid()).append(' ');
							}
							pages.add(start + "-" + end + " type " + type + ": " + ids.toString().trim());
						}

						public void onFinish(ResponseInfo e) {
						}
					});
			settle(1);
		}
		assertEquals(Arrays.asList("0-2 type 4: 202 203", "2-0 type 4: "), pages); // end 0: no further page
	}
}
