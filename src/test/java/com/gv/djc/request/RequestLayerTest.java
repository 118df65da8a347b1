package com.gv.djc.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.LocalServerTest;
import com.gv.app.R;
import com.gv.app.StartApp;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.dispatch.AvatarPicker;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.Book2;
import com.gv.djc.model.ChoiceItem;
import com.gv.djc.qcbean.JsonBaseBean;
import com.gv.djc.qcbean.NovelDetailInfo;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.netlib.http.client.helper.RequestHelper;
import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The request layer against the local server: GET, form POST, multipart, refusals and failures, paged lists. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest extends LocalServerTest {

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Logs in through the app's own login task, as the login screen does. */
	private static AppContext login(Activity a, String account) throws Exception {
		StartApp.launchLoginTask(a, account, "123456", true, 0);
		settle(1.5);
		AppContext app = AppUtils.getAppContext(a);
		assertTrue(app.isLoggedIn());
		return app;
	}

	@Test
	public void getSendsTheEncodedKeywordAndParsesThePage() throws Exception {
		final List<String> titles = new ArrayList<>();
		final int[] end = { -1 };
		new SearchTask(activity(), 0, 0, "猫咪侦探", new SearchTask.SearchCallback() {
			public void onPageStart(int start) {
			}

			public void onResults(int start, List<Book2> books, int maxPage) {
				for (Book2 b : books) {
					titles.add(b.getTitle());
				}
				end[0] = maxPage;
			}

			public void onFinish() {
			}

			public void onError() {
				titles.add("error");
			}
		}, false).startTask();
		settle(1);
		assertEquals(Arrays.asList("猫咪侦探社"), titles);
		assertEquals(1, end[0]);
	}

	@Test
	public void formPostCarriesFreeTextIntact() throws Exception {
		Activity a = activity();
		final List<ChoiceItem> saved = new ArrayList<>();
		String text = "页面卡住了 & 闪退 a=b+c 100%";
		new ConnectRequest(a, 2, text, "qq", "12345", new ConnectRequest.ConnectListener() {
			public void onSuccess(ChoiceItem item) {
				saved.add(item);
			}

			public void onFailure() {
			}
		}).startTask();
		settle(1);
		assertEquals(1, saved.size());
		JsonObject row = server.store.find("advices", "id", saved.get(0).getItemId());
		assertEquals(text, row.get("content").getAsString());
		assertEquals("12345", row.get("connect").getAsString());
		assertEquals(2, row.get("userid").getAsInt());
	}

	@Test
	public void avatarUploadIsSentAsMultipartAndServedBack() throws Exception {
		Activity a = activity();
		AppContext app = login(a, "writer");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the avatar is kept on the SD card
		AvatarPicker picker = new AvatarPicker(a, new ImageView(a), FinalBitmap.create(a, a.getCacheDir().getPath()));
		File picked = new File(a.getCacheDir(), "picked.png");
		byte[] png = Base64.getDecoder().decode(PNG_1X1);
		write(picked, png);
		picker.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		write(new File(((Uri) crop.getParcelableExtra("output")).getPath()), png); // what the crop screen saves
		picker.onActivityResult(0, Activity.RESULT_OK, null);
		settle(2);

		String head = app.loadUserFromPrefs().getHead();
		assertTrue(head, head.startsWith("http://avatar."));
		assertEquals(head, server.store.find("users", "userid", 3).get("head").getAsString());
		assertArrayEquals(png, new HttpRequest().getBytes(head, app));
	}

	private static final String PNG_1X1 =
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	private static void write(File f, byte[] bytes) throws Exception {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
	}

	@Test
	public void refusalsReachOnOkWithTheServerMessageAndFailuresReachOnError() throws Exception {
		Activity a = activity();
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
		Activity a = activity();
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
		assertEquals(Arrays.asList("0-2 type 4: 202 203", "2-2 type 4: "), pages);
	}
}
