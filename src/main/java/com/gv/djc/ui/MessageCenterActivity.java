package com.gv.djc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.request.MessageCountTask;
import com.gv.djc.request.UnreadCountTask;
import com.gv.djc.util.AppUtils;

/**
 * 消息中心：漫画评论消息、小说评论、广场评论和系统通知，各带一个新消息红点。由“我的”页的消息入口和
 * 一对一推送（PushHelper.openMessageCenter）打开。
 */
public class MessageCenterActivity extends BaseActivity {

	/** The entries in MessageCountTask's type order (0 comic, 1 novel, 2 square), then the notices. */
	private static final int[] ENTRY_IDS = { R.id.comic_comment_layout, R.id.novel_comment_layout,
			R.id.square_comment_layout, R.id.notice_layout };
	private static final int[] RED_POINT_IDS = { R.id.comic_comment_redpoint, R.id.novel_comment_redpoint,
			R.id.square_comment_redpoint, R.id.notice_redpoint };
	private static final Class<?>[] SCREENS = { CommentMessageActivity.class, NovelMyCommentActivity.class,
			MySquareCommentActivity.class, NoticeActivity.class };

	private ImageView[] redPoints = new ImageView[ENTRY_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("MessageCenterActivity");
		setContentView(R.layout.activity_message_center);
		((TextView) findViewById(R.id.title_txt)).setText(R.string.message_center);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		for (int i = 0; i < ENTRY_IDS.length; i++) {
			final Class<?> screen = SCREENS[i];
			findViewById(ENTRY_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openActivity(MessageCenterActivity.this, screen);
				}
			});
			redPoints[i] = (ImageView) findViewById(RED_POINT_IDS[i]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		countNewMessages(this, AppUtils.getAppContext(this).getUserId(), new RedPointListener(redPoints[0]),
				new RedPointListener(redPoints[1]), new RedPointListener(redPoints[2]), new RedPointListener(redPoints[3]));
	}

	/** Hears one of the new-message counts. */
	interface CountListener extends MessageCountTask.MessageCountListener, UnreadCountTask.UnreadCountListener {
	}

	/**
	 * Starts the four new-message counts for the user: comic, novel and square comments
	 * (MessageCountTask types 0, 1, 2) and the notices (UnreadCountTask), each reporting to the
	 * listener at its place.
	 */
	static void countNewMessages(Context context, int userId, CountListener... listeners) {
		for (int type = 0; type <= 2; type++) {
			MessageCountTask task = new MessageCountTask(context, userId, listeners[type]);
			task.setType(type);
			task.execute();
		}
		new UnreadCountTask(context, userId, listeners[3]).execute();
	}

	/** Shows an entry's red point while its count reports new messages. */
	private static class RedPointListener implements CountListener {
		private final ImageView redPoint;

		RedPointListener(ImageView redPoint) {
			this.redPoint = redPoint;
		}

		@Override
		public void onCount(int count) {
			redPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onFailure() {
		}
	}
}
