/*
 * Hosts a danmaku view inside an activity's layout and feeds it comments through a loader manager
 * and parser that setupLoader creates. Comments come from a raw resource or from config text
 * formatted per page. When config.delay is positive, the text or stream is wrapped in a
 * TimedPayload and applied later by a Handler. While paused, only the newest text or stream is
 * held, and resume applies it. restart stamps startTime so that older delayed payloads are
 * dropped. Comment items are built here and added to the view, and SendTask or
 * ContentPublishRequest sends them to the server.
 */
package com.gv.djc.danmaku;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.a.f;

import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.request.ContentPublishRequest;
import com.gv.djc.request.StorageRequest;
import com.gv.djc.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuController
{
	/**
	 * Called by SendTask.onDone with the sent item, and with a null record when the response has
	 * no data.get_score object or its JSON fails to parse.
	 */
	public interface ScoreListener
	{
		public void onScoreResult(b.a.a.b.b.c_2 item, ScoreRecord record);
	};
	/**
	 * buildItem copies text, content, priority, time, textSize, borderColor, textColor and
	 * duration from this holder.
	 */
	public class DanmakuItem {
		public float alpha;
		public int height;
		public int width;
		public String[] lines;
		public long time; // 时间
		public int type;
		public boolean isLive;
		public String text;
		public int borderColor = Color.RED; // 边框颜色
		public int textColor = Color.WHITE; // 文本颜色
		public int mode = 0;
		/**
		 * buildItem multiplies this by (parser.d().d() - 0.6); at 1.0 the default 25 becomes 0.4 *
		 * 25 = 10.
		 */
		public float textSize = 25;
		public int duration = 0;
		public int content = 5;
		public byte priority = 1; // 优先级
		public float shadowColor = -1; // 阴影颜色
		public float lineSpacing = -1; // 行间距
		public int padding = 0; // 边距
		public int layer = b.a.a.b.b.b_2.a; // 图层
		public float scrollSpeed;
	}
	/**
	 * When config.formatter is set, it replaces the default formatting, which appends the page
	 * number to the raw text.
	 */
	public interface TextFormatter
	{
		public String formatText(String rawText, int page, DanmakuController controller);
	};
	/**
	 * initialize and the loading methods read these settings; a width or height of -1 goes into
	 * ViewGroup.LayoutParams, where -1 is MATCH_PARENT.
	 */
	public static class DanmakuConfig
	{
		/**
		 * When positive, comments load from this raw resource at setup and on every page request,
		 * and config text is ignored.
		 */
		public int rawResId = 0;
		public boolean enabled = true;
		/**
		 * The loader listener claims tags equal to this, ignoring case, and setupLoader looks up
		 * the loader manager by it.
		 */
		public String sourceTag = "ks";
		public int layoutId = R.id.danmaku_layout;
		public String text;
		
		public int maxLines = 2;
		public int columns = 3;
		/**
		 * Forwarded to b_2.a.a during initialize and overwritten by setSpeed.
		 */
		public int lineLimit = -1;
		public int lineHeight = -1;
		public boolean loop = false;
		public boolean autoStart = true;
		public TextFormatter formatter;
		/**
		 * When positive, text and streams go through the Handler and are applied this many
		 * milliseconds later.
		 */
		public long delay;
		public int width = -1, height = -1;
		public DanmakuConfig()
		{
			
		}
		/**
		 * Passing true selects the bundled comments resource through useRawResource.
		 */
		public DanmakuConfig(boolean format)
		{
			if(format)
			{
				this.useRawResource();
			}
		}
		
		public void setWidth(int width)
		{
			this.width = width;
		}
		public void setHeight(int height)
		{
			this.height = height;
		}
		/**
		 * Setting rawResId makes loading prefer this resource over text.
		 */
		public int useRawResource()
		{
			return rawResId = R.raw.comments;
		}
	}
	protected static final String TAG = "KsDanmakuMethod";
	/**
	 * The message what codes: MSG_TEXT carries a TimedPayload<String> and MSG_STREAM a
	 * TimedPayload<InputStream>.
	 */
	protected static final int MSG_TEXT = 1;
	protected static final int MSG_STREAM = 2;
	
	protected Context context;
	protected f danmakuView;
	protected b.a.a.b.a.a.c_2.a_2 loaderListener;
	protected b.a.a.b.c.a_2 parser;
	protected b.a.a.b.a.a_2 loaderManager;
	protected DanmakuConfig config;
	/**
	 * Smallest item.F seen since the last restart, with 0 meaning none seen yet.
	 */
	protected int minTime;
	/**
	 * Starts as !autoStart; while true, applyText and applyStream store content in the pending
	 * fields instead of loading it.
	 */
	protected boolean paused;
	/**
	 * Held until resume loads or closes it, and preferred over pendingText there.
	 */
	protected InputStream pendingStream;
	protected String pendingText;
	/**
	 * Stays 0 until the first restart, so no payload is dropped before then.
	 */
	protected long startTime;
	protected Handler handler;
	
	public f getView()
	{
		return this.danmakuView;
	}
	/**
	 * paused must be cleared before the apply calls, or they would just store the content again.
	 * Pending content is applied only when the view's a() returns false; otherwise the stream is
	 * closed and the text discarded.
	 */
	public void resume()
	{
		this.paused = false;
		this.getView().o();
		if (this.getView().a() == false)
		{
			if(this.pendingStream != null)
				this.applyStream(this.pendingStream);
			else if(this.pendingText != null)
				this.applyText(this.pendingText);
		}
		else
			this.closeStream(this.pendingStream);
		// Clearing both here means a later pause and resume cannot load the same content twice.
		this.pendingStream = null;
		this.pendingText = null;
	}
	public void pause()
	{
		this.paused = true;
		if(this.getView().a() == true)
			this.getView().p();
	}
	public void show()
	{
		this.getView().k();
	}
	public void hide()
	{
		if(this.getView().a() == true)
			this.getView().l();
	}
	public boolean isActive()
	{
		if(this.getView().a() == false)
			return false;
		return this.getView().s();
	}
	/**
	 * Returns false while paused, whatever the Android visibility is.
	 */
	public boolean isViewShown()
	{
		if(this.paused == true)
			return false;
		return this.getView().isShown();
	}
	public boolean isRunning()
	{
		return !this.paused;
	}
	public boolean isReady()
	{
		return this.getView().a();
	}
	public DanmakuConfig getConfig()
	{
		return this.config;
	}
	/**
	 * Also stores the value in config.lineLimit.
	 */
	public void setSpeed(int speed)
	{
		this.config.lineLimit = speed;
		b.a.a.b.b.a.b_2.a.a(speed);
	}
	public void setTransparent(boolean transparent)
	{
		b.a.a.b.b.a.b_2.a.g(transparent);
	}
	public int getMinTime()
	{
		return this.minTime;
	}
	/**
	 * Does nothing unless config.text is non-empty, and loads its page-0 form, deferred if a delay
	 * is set.
	 */
	public void loadDefault()
	{
		if(this.config.text != null && this.config.text.isEmpty() == false)
			this.loadText(this.formatText(this.config.text, 0));
	}
	/**
	 * Restarts first, so delayed payloads queued before this call are discarded.
	 */
	public void loadDefaultRestart()
	{
		if(this.config.text != null && this.config.text.isEmpty() == false)
			this.restartWithText(this.formatText(this.config.text, 0));
	}
	public DanmakuController(Activity activity, boolean autoStart)
	{
		this.initialize(activity, autoStart, new DanmakuConfig());
	}
	public DanmakuController(Activity activity, boolean autoStart, DanmakuConfig config)
	{
		this.initialize(activity, autoStart, config);
	}
	/**
	 * paused is set before the view is attached, and the loader is built only after the view
	 * exists, because its completion callback calls danmakuView.
	 */
	protected void initialize(Activity activity, boolean autoStart, DanmakuConfig config)
	{
		this.context = AppUtils.getAppContext(activity);
		this.config = config;
		
		// With autoStart false, a raw resource loaded further down in loadRawConfig is held as
		// pendingStream until resume.
		this.paused = !autoStart;
		b.a.a.b.c.b_2.a(activity, config.enabled);
		this.attachView(activity, this.context, config);
		this.applyDisplay(config);
		
		b.a.a.b.b.a.b_2.a.a(config.lineLimit);
		
		// Without a view, loader setup is skipped, so loaderManager and parser stay null.
		if(this.danmakuView == null)
			return;
		this.danmakuView.setOnePageCount(config.lineHeight);
		this.danmakuView.setIDrawTask(new f.b_2()
		{
			// Each page request from the view reloads comments for that page.
			public void a(int page){
				DanmakuController.this.loadComments(page);
			}
			@Override
			public void a(Message msg, b.a.a.a.a_2.a_3.a_4 item, b.a.a.a.a_2 itemList)
			{
				
			}
		});
		// Runs setupLoader after the view exists.
		this.loadRawConfig(activity, config);
		this.danmakuView.setCallback(new b.a.a.a.c_2.a_2()
		{
			@Override
			public void a(b.a.a.b.b.e_2 item)
			{
					
			}

			@Override
			public void a()
			{
				DanmakuController.this.danmakuView.i();
			}

			@Override
			public void b()
			{
			}
		});
		this.danmakuView.b(config.loop);
		this.danmakuView.a(config.autoStart);
	}
	
	/**
	 * The raw stream goes through loadStream, so the delay and paused rules apply to it.
	 */
	protected void loadRawConfig(Context context, DanmakuConfig config)
	{
		this.setupLoader();
		if(config.rawResId > 0)
			this.loadStream(context.getResources().openRawResource(config.rawResId));
	}
	
	/**
	 * The activity must contain a ViewGroup with config.layoutId, or addView is called on null.
	 */
	protected void attachView(Activity activity, Context context, DanmakuConfig config)
	{
		ViewGroup layout = (ViewGroup)activity.findViewById(config.layoutId);
		this.danmakuView = this.createView(context);
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(config.width, config.height);
		layout.addView(
			(View)this.danmakuView,
			params 
		);
	}
	protected f createView(Context context)
	{
		return new b.a.a.c.a.a_2(context);
	}
	protected void applyDisplay(DanmakuConfig config)
	{
		b.a.a.b.b.a.b_2.a.b(config.maxLines, config.columns);
	}
	/**
	 * This path calls the loader manager directly, bypassing paused and delay. The raw resource is
	 * reopened for every page, and loader exceptions are only logged.
	 */
	protected void loadComments(int page)
	{
		try
		{
			if (this.config.rawResId > 0)
				this.loaderManager.a(this.context.getResources().openRawResource(this.config.rawResId));
			else
			{
				if(this.config.text != null && this.config.text.isEmpty() == false)
					this.loaderManager.b(this.formatText(this.config.text, page));
			}
		}
		catch (b.a.a.b.a.b_2 ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * With no formatter, text "list?p=" and page 3 give "list?p=3".
	 */
	protected String formatText(String rawText, int page)
	{
		if(this.config.formatter != null)
			return this.config.formatter.formatText(rawText, page, this);
		return rawText + page;
	}
	/**
	 * The listener returns the DanmakuManager singleton for the matching tag. The parser is
	 * created even when no manager is found. When loading completes, the loader is fed to the
	 * parser, and the view either gets f() or receives the parser, depending on h().
	 */
	protected void setupLoader()
	{
		this.loaderListener = new b.a.a.b.a.a.c_2.a_2()
		{
			@Override
			public boolean a(String tag)
			{
				return DanmakuController.this.config.sourceTag.equalsIgnoreCase(tag);
			}

			@Override
			public b.a.a.b.a.a_2 b(String tag)
			{
				return DanmakuController.this.getLoaderManager(tag);
			}
		};
		b.a.a.b.a.a.c_2.a(this.loaderListener);
		this.loaderManager = b.a.a.b.a.a.c_2.a(this.config.sourceTag);
		this.parser = this.createParser();
		if(this.loaderManager == null)
			return;
		this.loaderManager.a(new b.a.a.b.c.c_2.a_2()
		{
			@Override
			public void a()
			{
				b.a.a.b.c.c_2 loader = DanmakuController.this.loaderManager.d();
				DanmakuController.this.parser.a(loader);
				if (DanmakuController.this.danmakuView.h() == true)
					DanmakuController.this.danmakuView.f();
				else
					DanmakuController.this.danmakuView.a(DanmakuController.this.parser);
			}

			@Override
			public void a(b.a.a.b.b.c_2 item)
			{
				// For F values 500, 300 and 800, minTime ends at 300; an item with F 0 leaves it
				// at 0, so the next item's F replaces it.
				if (DanmakuController.this.minTime == 0)
					DanmakuController.this.minTime = item.F;
				else if (DanmakuController.this.minTime > item.F)
					DanmakuController.this.minTime = item.F;
			}
		});
	}
	protected void loadStream(final InputStream stream)
	{
		this.dispatchStream(stream, this.config);
	}
	protected void loadText(String content)
	{
		this.dispatchText(content, this.config);
	}
	/**
	 * The TimedPayload is stamped now, not when the Handler fires, so a restart during the delay
	 * drops it.
	 */
	protected void dispatchText(String content, DanmakuConfig config)
	{
		if(config.delay > 0)
			this.sendMessage(DanmakuController.MSG_TEXT, new TimedPayload<String>(content));
		else
			this.applyText(content);
	}
	/**
	 * While paused, each new text overwrites the previously held one.
	 */
	protected void applyText(String content)
	{
		if (this.paused)
		{
			this.pendingText = content;
		}
		else
		{
			try
			{
				this.loaderManager.a(content);
			}
			catch (b.a.a.b.a.b_2 ex)
			{
				ex.printStackTrace();
			}
		}
	}
	protected void dispatchStream(final InputStream stream, DanmakuConfig config)
	{
		if(config.delay > 0)
			this.sendMessage(DanmakuController.MSG_STREAM, new TimedPayload<InputStream>(stream));
		else
			this.applyStream(stream);
	}
	protected void applyStream(final InputStream stream)
	{
			if (this.paused)
			{
				// While paused only the latest stream is kept, closing and replacing any earlier held stream.
				if(this.pendingStream != null && this.pendingStream != stream)
					this.closeStream(this.pendingStream);
				this.pendingStream = stream;
			}
			else
			{
				try
				{
					this.loaderManager.a(stream);
				}
				catch (b.a.a.b.a.b_2 ex)
				{
					ex.printStackTrace();
				}
			}
	}
	/**
	 * Ignores null and only logs a failed close.
	 */
	private void closeStream(InputStream stream)
	{
		if(stream == null)
			return;
		try
		{
			stream.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * The Handler is created once; the no-argument Handler binds to the calling thread's Looper,
	 * so delayed payloads run on the thread that first sent one.
	 */
	protected void ensureHandler()
	{
		if(this.handler != null)
			return;
		this.handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// drop payloads queued before the last restart
				if(((TimedPayload<?>)msg.obj).time < DanmakuController.this.startTime)
					return;
				switch(msg.what)
				{
					case MSG_TEXT:
					{
						String content = ((TimedPayload<String>)msg.obj).value;
						DanmakuController.this.applyText(content);
						break;
					}
					case MSG_STREAM:
					{
						InputStream stream = ((TimedPayload<InputStream>)msg.obj).value;
						DanmakuController.this.applyStream(stream);
						break;
					}
				};
			}
		};
	}
	protected void sendMessage(int msgType, Object value)
	{
		this.ensureHandler();
		// config.delay is read at send time, so changing it affects only later messages.
		this.handler.sendMessageDelayed(this.handler.obtainMessage(msgType, value), this.config.delay);
	}
	protected void clearMessages()
	{
		// Passing null removes every queued message and callback of this handler.
		if(this.handler != null)
			this.handler.removeCallbacksAndMessages(null);
	}
	protected b.a.a.b.a.a_2 getLoaderManager(String tag)
	{
		return  DanmakuManager.getInstance(this.context);
	}
	/**
	 * Pending text and stream are kept. startTime is stamped last, so payloads created from here
	 * on pass the Handler's age check.
	 */
	public void restart()
	{
		this.danmakuView.u();
		this.loaderManager.b();
		this.clearMessages();
		this.minTime = 0;
		this.startTime = System.currentTimeMillis();
	}
	public void restartWithText(String content)
	{
		this.restart();
		this.dispatchText(content, this.config);
	}
	public void restartWithStream(InputStream stream)
	{
		this.restart();
		this.dispatchStream(stream, this.config);
	}
	protected b.a.a.b.c.a_2 createParser()
	{
		return new DanmakuLoader();
	}
	/**
	 * The completion listener is detached before the reset, and queued messages are cleared, so no
	 * delayed payload reaches the released loader.
	 */
	public void release()
	{
		if(this.danmakuView != null)
			this.danmakuView.m();
		if(this.loaderManager != null)
		{
			this.loaderManager.a((b.a.a.b.c.c_2.a_2) null);
			this.loaderManager.b();
		}
		b.a.a.b.a.a.c_2.b(this.loaderListener);
		this.clearMessages();
	}
	
	/**
	 * Sends one comment with its position, size and color to the write URL. When the reply
	 * arrives, it parses data.get_score into a ScoreRecord, notifies the listener, then clears the
	 * response holder.
	 */
	class SendTask extends StorageRequest
	{
		int cid, bid, senderId, rgb, posX, posY, width, height;
		b.a.a.b.b.c_2 item;
		ScoreListener scoreListener;
		
		public SendTask(Context context, int cid, int bid, int userId, int rgb, int posX, int posY, int width, int height, b.a.a.b.b.c_2 item, ScoreListener listener)
		{
			super(context);
			this.cid = cid;
			this.bid = bid;
			this.senderId = userId;
			this.rgb = rgb;
			this.posX = posX;
			this.posY = posY;
			this.width = width;
			this.height = height;
			this.scoreListener = listener;
			this.item = item;
			// Trims item.k in place, so the caller's item sees the trimmed text.
			this.item.k = this.item.k.trim();
		}
		
		@Override
		protected void onDone(Message msg)
		{
			super.onDone(msg);
			ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder)msg.obj;
			JSONObject jo;
			ScoreRecord record = null;
			try
			{
				jo = holder.getJsonObject();
				// Without data or get_score, record stays null, and the listener is still called.
				if(jo.has("data"))
				{
					JSONObject data = jo.getJSONObject("data");
					if(data.has("get_score"))
					{
						jo = data.getJSONObject("get_score");
						record  = new ScoreRecord();
						record.parseFrom(jo);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			if(this.scoreListener != null)
				this.scoreListener.onScoreResult(item, record);
			holder.clear();
		}
		
		
		@Override
		protected String getRequestUrl() throws ApiException
		{
			String url = AppUrls.WRITE_DANMU_URL;
			try
			{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cid", cid);
				map.put("userid", senderId);
				map.put("bid", bid);
				map.put("rgb", rgb);
				map.put("x", posX);
				map.put("y", posY);
				map.put("w", width);
				map.put("h", height);

				map.put("device", AppUtils.getDevice(context));
				// item.k is overwritten with the getValue result before being sent.
				item.k = this.getValue(item.k);
				map.put("content", item.k);
				return this.sendMultipart(url, map, null);
			}
			catch(Exception e)
			{
				// An ApiException is rethrown as it is; any other exception is wrapped.
				if(e instanceof ApiException)
					throw (ApiException)e;
				throw ApiException.wrap(e);
			}
		}
		@Override
		protected String parseResponse(String response, Message msg) throws ApiException
		{
			return this.parseJsonResponse(response, msg);
		}
		
		@Override
		protected void onOk(Message msg)
		{
			super.onOk(msg);
		}
		@Override
		protected void onError(Message msg)
		{
			super.onError(msg);
		}
	}
	/**
	 * Creates the item through b_2.a(1, view width) and copies text into a new String; with
	 * textSize 25 and a d() of 1.0, danmu.r is 10.
	 */
	public b.a.a.b.b.c_2 buildItem(int type, float x, DanmakuItem item)
	{
		b.a.a.b.b.c_2 danmu = b.a.a.b.c.b_2.a(1, this.danmakuView.getWidth());
        danmu.k = new String(item.text);
        danmu.t = item.content;
        danmu.u = item.priority;
        danmu.j = item.time;
        danmu.r = (this.parser.d().d() - 0.6f) * item.textSize;
        danmu.m = item.borderColor;
        danmu.p = item.textColor;
        danmu.s = item.duration;
        return danmu;
	}
	/**
	 * Returns null when there is no view, the view's a() is false, or the text is null or empty.
	 */
	public b.a.a.b.b.c_2 postText(final String text)
	{
		b.a.a.b.b.c_2 item = null;
		if(this.danmakuView == null || this.danmakuView.a() == false)
			return null;
		if(text == null || text.isEmpty())
			return null;
		item = this.createTextItem(text);
		this.addItem(item);
		return item;
	}
	/**
	 * The time is parser.e().a, or the current clock when the parser or e() is null, plus 100. At
	 * a scale of 1.0, r is (1.0 - 0.6) * 35 = 14. Colors and t and u are fixed.
	 */
	public b.a.a.b.b.c_2 createTextItem(final String text)
	{
		b.a.a.b.b.c_2 danmu = b.a.a.b.c.b_2.a(1, this.danmakuView.getWidth());
		if(danmu == null)
			return null;
		
		long time = System.currentTimeMillis();
		float scale = 1;
		if(this.parser != null)
		{
			if(this.parser.e() != null)
				time = this.parser.e().a;
			if(this.parser.d() != null)
				scale = this.parser.d().d();
		}
		danmu.k = new StringBuffer().append(text).toString();
		danmu.t = 5;
		danmu.u = 1;
		danmu.j = time + 100;
		danmu.r = (float) (((double) (scale - 0.6f))) * 35;
		danmu.m = Color.RED;
		danmu.p = Color.WHITE;
		return danmu;
	}
	
	/**
	 * Silently drops the item when there is no view or a() is false.
	 */
	public void addItem(b.a.a.b.b.c_2 item)
	{
		if(this.danmakuView == null)
			return;
		if(this.danmakuView.a() == false)
			return;
		this.danmakuView.a(item);
	}
	
	/**
	 * Runs asynchronously through startTask; the result arrives at the listener.
	 */
	public void sendComment(b.a.a.b.b.c_2 view, int cid, int bid, int userId, int rgb, int posX, int posY, int width, int height, ScoreListener listener)
	{
		new SendTask(context, cid, bid, userId, rgb, posX, posY, width, height, view, listener).startTask();
	}
	public void postDanmaku(b.a.a.b.b.c_2 item, int cid, int bid, int userId, ContentPublishRequest.ContentPublishListener listener)
	{
		
		ContentPublishRequest request = new  ContentPublishRequest(this.context, cid, bid, userId, item, listener);
		request.startTask();
	}
	/**
	 * Returns the built item even when addItem dropped it.
	 */
	public b.a.a.b.b.c_2 createAndAdd(int type, float x, DanmakuItem item)
	{
		b.a.a.b.b.c_2 danmu = this.buildItem(type, x, item);
		this.addItem(danmu);
		return danmu;
	}
}
