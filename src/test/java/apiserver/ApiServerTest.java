package apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.b.a.a.a.HttpCallback;
import com.b.a.a.a.HttpRequest2;
import com.garmelor.api.ApiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.LocalServerTest;
import com.gv.djc.model.ApiConfig;
import com.gv.djc.model.Book2;
import com.gv.djc.model.DownloadConfig;
import com.gv.djc.qcRead.ReadSettings;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.ChapterInfo;
import com.gv.djc.qcbean.ParagraphBean;
import com.gv.djc.qcdownload.DownloadManager;
import com.gv.djc.qcdownload.DownloadTask;
import com.gv.djc.request.BookPositionRequest;
import com.gv.djc.request.BuyChapterRequest;
import com.gv.djc.request.ChapterBeginRequest;
import com.gv.djc.bean.SquareDSWork;
import com.gv.djc.bean.SquareThemeWork;
import com.gv.djc.request.SquareDSWorkRequest;
import com.gv.djc.request.ThemeWorksRequest;
import com.gv.djc.request.WorksBatchRequest;
import com.gv.djc.util.BaseRequest;
import com.gv.app.ApiException;
import com.gv.djc.model.ApiError;
import java.io.File;
import com.gv.djc.request.CommentLikeTask;
import com.gv.djc.request.CommentPageRequest2;
import com.gv.djc.request.ThreadPublishRequest;
import com.gv.djc.request.WorkInfoRequest;
import com.gv.djc.model.TaskInfo;
import com.gv.djc.util.AppUtils;
import com.netlib.http.client.helper.RequestHelper;
import com.netlib.http.client.result.ApiErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The API server replacement doing the real work, one test per endpoint group, through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest extends LocalServerTest {

	private static AppContext app() {
		return AppUtils.getAppContext(RuntimeEnvironment.getApplication());
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static int code(String body) throws Exception {
		return new JSONObject(body).getInt("code");
	}

	private JsonObject row(String table, String field, Object value) {
		return server.store.find(table, field, value);
	}

	@Test
	public void accountPhoneRegistrationNeedsTheIssuedCodeAndLoginTheMd5Hash() throws Exception {
		AppContext ac = app();
		String area = "86", num = "13900000001", hash = FileNameGenerator.generator("secret1");
		assertEquals(0, code(ApiUtils.requestPhoneCode(ac, area, num)));
		String issued = server.store.smsCodes.get(area + " " + num);
		assertNotNull(issued);
		String wrong = issued.equals("000000") ? "111111" : "000000";
		assertEquals(5, code(ApiUtils.verifyPhoneCode(ac, area, num, wrong, 1)));
		assertEquals(5, code(ApiUtils.registerByPhone(ac, area, num, hash, 1))); // not verified yet
		assertNull(row("users", "username", num));

		assertEquals(0, code(ApiUtils.verifyPhoneCode(ac, area, num, issued, 1)));
		assertEquals(0, code(ApiUtils.registerByPhone(ac, area, num, hash, 1)));
		JSONObject login = new JSONObject(ApiUtils.login(ac, num, hash));
		assertEquals(0, login.getInt("code"));
		assertEquals(num, login.getJSONObject("data").getString("username"));
		assertFalse(login.getJSONObject("data").has("pwd"));
		assertEquals(4, code(ApiUtils.login(ac, num, "secret1"))); // the plain password is no hash
		assertEquals(0, code(ApiUtils.login(ac, "reader", FileNameGenerator.generator("123456"))));
	}

	@Test
	public void comicsChapterListAndPagesComeFromTheBook() throws Exception {
		final List<Book2> got = new ArrayList<>();
		new ChapterBeginRequest(RuntimeEnvironment.getApplication(), 101, 0, new Book2(),
				new ChapterBeginRequest.ChapterBeginListener() {
					public void onFinish() {
					}

					public void onChapter(int id, int offset, DownloadConfig chapter) {
					}

					public void onChapters(int id, int offset, Book2 book) {
						got.add(book);
					}
				}).startTask();
		settle(1);
		assertEquals(1, got.size());
		List<Integer> cids = new ArrayList<>();
		int paid = 0;
		for (DownloadConfig c : got.get(0).getChapters()) {
			cids.add(c.getQuality());
			paid += c.getTimeout();
		}
		assertEquals(3, cids.size());
		assertTrue(cids.containsAll(Arrays.asList(1001, 1002, 1003)));
		assertEquals(5, paid);

		JSONObject pages = new JSONObject(ApiUtils.fetchCatalog(app(), 1002));
		assertEquals(4, pages.getJSONArray("data").length());
		assertTrue(pages.getJSONArray("data").getJSONObject(0).getString("image").contains("/101/1002/1"));
	}

	/** Records what a purchase check or a purchase answered. */
	private static class Outcome implements BookPositionRequest.BookPositionCallback, BuyChapterRequest.BuyChapterListener {
		final List<String> events = new ArrayList<>();

		public void onSuccess(int bookId, int cid, int position, int userId, String name, String note) {
			events.add("open " + cid);
		}

		public void onFailure(int bookId, int cid, int position, int userId, String name, String note) {
			events.add("locked " + cid);
		}

		public void onBought(int userId, int chapterId) {
			events.add("bought " + chapterId);
		}

		public void onBuyFailed(int userId, int chapterId, int code) {
			events.add("refused " + chapterId + " " + code);
		}
	}

	@Test
	public void purchasesDebitCoinsAndTheCheckAnswersFromStoredPurchases() throws Exception {
		Activity a = activity();
		Outcome o = new Outcome();
		new BookPositionRequest(a, 102, 1006, 0, 1, o, "", "").startTask();
		settle(1);
		new BuyChapterRequest(a, 1006, 1, o).startTask();
		settle(1);
		new BookPositionRequest(a, 102, 1006, 0, 1, o, "", "").startTask();
		settle(1);
		new BookPositionRequest(a, 102, 1006, 0, 3, o, "", "").startTask(); // another user has not bought it
		settle(1);
		new BuyChapterRequest(a, 1006, 2, o).startTask(); // painter has no coins
		settle(1);
		assertEquals(Arrays.asList("locked 1006", "bought 1006", "open 1006", "locked 1006", "refused 1006 22"), o.events);
		assertEquals(45, row("users", "userid", 1).get("coins").getAsInt());
		assertEquals(0, row("users", "userid", 2).get("coins").getAsInt());
		assertNull(row("purchases", "key", "2:1006"));
	}

	@Test
	public void novelsChapterListAndChapterZipReachTheReader() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<ChapterInfo> chapters = new ArrayList<>();
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("id", 202);
		HttpRequest2 request = new HttpRequest2(context);
		request.setUrl(ApiConfig.URL_CHAPTER_LIST);
		request.setParams(params);
		new RequestHelper(context).execute(request, new HttpCallback() {
			@Override
			protected ApiErrorInfo onParse(String body, ApiErrorInfo info) throws Exception {
				String data = new JSONObject(body).getString("data"); // as CatalogueFragment reads it
				BaseBean<ArrayList<ChapterInfo>> bean = new Gson().fromJson(data,
						new TypeToken<BaseBean<ArrayList<ChapterInfo>>>() {
						}.getType());
				chapters.addAll(bean.getData());
				ApiConfig.cdnUrl = new JSONObject(data).getString("cdn");
				return null;
			}
		});
		settle(1);
		assertEquals(4, chapters.size());
		ChapterInfo first = chapters.get(0);
		assertEquals(2005, first.getCid());
		assertEquals(202, first.getBookid());
		assertNotNull(first.getUrlzip());

		DownloadTask task = new DownloadTask(); // as ReadActivity.startDownloadTask builds it
		task.setBookId(first.getBookid());
		task.setSid(first.getSid());
		task.setCid(first.getCid());
		task.setUrlzip(first.getUrlzip());
		task.setLocal(true);
		DownloadManager.getInstance().getQueue(202, context).getDownloadList().addTask(task);
		DownloadManager.getInstance().download(context, task, new Integer[] { task.getCid() });
		settle(2);
		ArrayList<ParagraphBean> text = ReadSettings.getInstance(context)
				.readParagraphs(AppConstants.CACHE_BOOK_PATH + "202/2005");
		assertNotNull(text);
		assertEquals(2, text.get(0).getType()); // the title line
		String stored = row("novel_chapters", "cid", 2005).get("text").getAsString();
		assertEquals(stored.split("\n").length, text.size());
		assertEquals(stored.split("\n")[1], text.get(1).getValue());
	}

	@Test
	public void commentsAreWrittenRepliedAndDeletedOnlyByTheirAuthor() throws Exception {
		Activity a = activity();
		final List<TaskInfo> written = new ArrayList<>();
		ThreadPublishRequest.ThreadPublishListener publish = new ThreadPublishRequest.ThreadPublishListener() {
			public void onSuccess(TaskInfo info, String city, int postCount) {
				written.add(info);
			}

			public void onFailure() {
				written.add(null);
			}
		};
		new ThreadPublishRequest(a, 3, 104, "第一条评论", "", 0, 0, publish).startTask();
		settle(1);
		int id = written.get(0).getId();
		new ThreadPublishRequest(a, 1, 104, "回复一下", "", 104, id, publish).startTask();
		settle(1);
		JsonObject reply = row("comments", "id", written.get(1).getId());
		assertEquals(id, reply.get("parent").getAsInt());
		assertEquals(3, reply.get("target_userid").getAsInt());

		final List<String> deleted = new ArrayList<>();
		CommentLikeTask.LikeCallback done = new CommentLikeTask.LikeCallback() {
			public void onLiked(int userId, int commentId, boolean like) {
				deleted.add(userId + ":" + commentId);
			}
		};
		new CommentLikeTask(a, 1, id, done).startTask(); // the replier is not the author
		settle(1);
		assertTrue(deleted.isEmpty());
		assertNotNull(row("comments", "id", id));
		new CommentLikeTask(a, 3, id, done).startTask();
		settle(1);
		assertEquals(Arrays.asList("3:" + id), deleted);
		assertNull(row("comments", "id", id));
		assertNull(row("comments", "parent", id)); // its replies go with it
	}

	@Test
	public void squareWorkIsPraisedOncePerUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int before = row("works", "id", 303).get("praise").getAsInt();
		new WorkInfoRequest(context, 1, 303).startTask();
		settle(1);
		new WorkInfoRequest(context, 1, 303).startTask();
		settle(1);
		assertEquals(before + 1, row("works", "id", 303).get("praise").getAsInt());
		new WorkInfoRequest(context, 2, 303).startTask();
		settle(1);
		assertEquals(before + 2, row("works", "id", 303).get("praise").getAsInt());
	}

	/**
	 * A comment's replies page by reply id, newest first, as the comment details ask for them: the
	 * first page from the newest, load-more (type 1) the older ones from its oldest id (its end),
	 * pull-down (type 0) the newer ones from its newest id (its start).
	 */
	@Test
	public void commentRepliesPageByIdFromEitherEndOfTheShownOnes() throws Exception {
		for (int i = 0; i <= 20; i++) {
			reply("r" + i);
		}
		List<Object> first = replies(0, 2), older = replies((Integer) first.get(1), 1);
		assertEquals(22, first.size());
		assertEquals(Arrays.asList("r20", "r1"), Arrays.asList(first.get(2), first.get(21)));
		assertEquals(Arrays.asList("r0"), older.subList(2, older.size()));
		assertEquals(2, replies((Integer) first.get(0), 0).size()); // nothing newer yet
		reply("r21");
		assertEquals(Arrays.asList("r21"), replies((Integer) first.get(0), 0).subList(2, 3));
	}

	/** painter answers comment 1, as painter's phone sends it. */
	private static void reply(String text) throws Exception {
		new java.net.URL("http://main.service.example/dacu_app/app/?c=Comment&a=write_reply&userid=2&mid=1&bid=101&content=" + text)
				.openStream().close();
	}

	/** The start and end CommentPageRequest2 reads from a page of comment 1's replies, then the replies' texts. */
	private static List<Object> replies(int start, int type) throws Exception {
		final List<Object> got = new ArrayList<>();
		new CommentPageRequest2(RuntimeEnvironment.getApplication(), 1, start, type, false, new CommentPageRequest2.CommentPageListener() {
			public void onComments(int id, int offset, int end, List<TaskInfo> tasks, boolean loadMore) {
				got.addAll(Arrays.asList(offset, end));
				for (TaskInfo t : tasks) {
					got.add(t.getContent());
				}
			}

			public void onFinish() {
			}

			public void onSuccess(boolean loadMore) {
			}

			public void onFailure(boolean loadMore) {
			}
		}, 1).startTask();
		settle(1);
		return got;
	}

	/** Keeps what a request hands its listener. */
	private static class Results implements BaseRequest.RequestListener {
		final List<Object> got = new ArrayList<>();

		public void onResult(Object result, Map<String, Object> params, Map<String, File> files) {
			got.add(result);
		}

		public void onSuccess(ApiError result, Map<String, Object> params, Map<String, File> files) {
		}

		public void onFailure(ApiException ex, Map<String, Object> params, Map<String, File> files) {
		}

		public void onFinished() {
		}
	}

	private Results send(BaseRequest request) throws Exception {
		Results results = new Results();
		request.setListener(results);
		request.startTask();
		settle(1);
		return results;
	}

	@Test
	public void squareUncollectMatchesTheCollectIdOfItsOwnUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		JSONObject added = (JSONObject) send(new WorksBatchRequest(context, true, 1, 302)).got.get(0);
		int id = added.getInt("cid");
		assertEquals(id, added.getInt("bookId")); // the name SquareDetailNewActivity reads
		assertEquals(id, row("work_collects", "key", "1:302").get("id").getAsInt());
		send(new WorksBatchRequest(context, false, 2, id)); // another user's uncollect
		assertNotNull(row("work_collects", "key", "1:302"));
		send(new WorksBatchRequest(context, false, 1, 302)); // the work's id is not the collect's
		assertNotNull(row("work_collects", "key", "1:302"));
		send(new WorksBatchRequest(context, false, 1, id));
		assertNull(row("work_collects", "key", "1:302"));
	}

	/** A notice that one user listed is read for that user only; the list still answered it as new. */
	@Test
	public void noticesAreReadPerUserOnceListed() throws Exception {
		String notices = "http://main.service.example/dacu_app/app/?c=SystemNotice&a=get_system_notice&userid=";
		String count = "http://main.service.example/dacu_app/app/?c=SystemNotice&a=get_system_notice_new_state&userid=";
		assertEquals(0, data(notices + 1).getJSONArray("data").getJSONObject(0).getInt("read_state"));
		assertEquals(0, data(count + 1).getInt("new_num"));
		assertEquals(1, data(count + 2).getInt("new_num"));
		assertEquals(1, data(notices + 1).getJSONArray("data").getJSONObject(0).getInt("read_state"));
	}

	private static JSONObject data(String url) throws Exception {
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void searchInsideAGodOrAThemeKeepsTheMatchingWorks() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<Integer> ids = new ArrayList<>();
		Map<String, Object> god = (Map<String, Object>) send(new SquareDSWorkRequest(context, 0, 2, 0, "t", "猫")).got.get(0);
		for (SquareDSWork w : (List<SquareDSWork>) god.get("list")) {
			ids.add(w.getId());
		}
		Map<String, Object> theme = (Map<String, Object>) send(new ThemeWorksRequest(context, 0, 1, 0, "食堂")).got.get(0);
		for (SquareThemeWork w : (List<SquareThemeWork>) theme.get("list")) {
			ids.add(w.getId());
		}
		assertEquals(Arrays.asList(301, 303), ids);
		Map<String, Object> all = (Map<String, Object>) send(new ThemeWorksRequest(context, 0, 1, 0)).got.get(0);
		assertEquals(3, ((List<?>) all.get("list")).size()); // 301, 303 and 305 without a search
	}
}
