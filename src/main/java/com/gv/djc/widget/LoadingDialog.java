/*
 * Shows a full-screen loading dialog with a looping frame animation, a progress bar and a tip
 * line, and passes back taps and key presses to a listener set by the caller. show() resets the
 * bar and posts messages 1 and 3 to the handler. Message 1 steps the bar up to 84 while the
 * network is up or offline use is allowed. Message 3 sets either a random tip or a network error.
 * advanceProgressDelayed() then posts message 2, which tops the bar up and posts message 4, and
 * message 4 dismisses the dialog once the bar reads 100.
 */
package com.gv.djc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.util.AppUtils;

public class LoadingDialog extends Dialog {
	private Context context;
	private LayoutInflater inflater;
	private AppContext appContext;
	private View loadingLayout;
	private RelativeLayout backLayout;
	private TextView messageText;
	private AnimationDrawable animation;
	private WindowManager.LayoutParams windowParams;
	private BackListener backListener;
	private ProgressBar progressBar;
	// When set, progress and tips are shown even without a network connection
	private boolean offlineAllowed = false;
	/**
	 * Tips chosen at random by message 3, which only draws indices 0 to 75.
	 */
	private String[] messages = new String[] { "贫乳是稀有资源。(｡•ˇ‸ˇ•｡)",
			"错的不是我，是世界。٩(✘д✘๑;)۶", "如果程序有BUG，都是时臣的错。", "呀啦那一卡。(〃ﾉωﾉ)",
			"可爱即正义。(๑•ㅂ•)و✧", "小学生真的是太棒了！(｡･｀ω´･｡)", "我以前和你一樣也是個冒險家，直到我的膝蓋中了一箭。",
			"我已经看到结局了。(๑•ㅂ•)و✧", "这么可爱一定是男孩子。", "女友是什么？能吃吗？(　˙-˙　)",
			"战斗力只有5的渣渣。", "前方侦测到不明类别的高能反应！请非战斗人员迅速撤离！:;((•﹏•๑)));",
			"胸部只是装饰，你们男人怎么会懂！(｡•ˇ‸ˇ•｡)", "胸部什么的，明明只是装饰。(　˙-˙　)",
			"这时只要微笑就可以了。", "和我签订契约，成为魔法少女吧！(｡･｀ω´･｡)",
			"正面上我啊！(〃ﾉωﾉ)", "在妹妹的房间用妹妹的电脑玩对妹妹耍流氓的游戏。嘿嘿嘿~",
			"我不是loli控，只是喜欢的女生碰巧是个loli。(｡•ˇ‸ˇ•｡)",
			"你已经死了。咻♪~ヽ(•̀ω•́ )ゝ✧", "不要说你什么都没有，你不是还有生命吗？(｡•ˇ‸ˇ•｡)",
			"绝望了，我对这个充满基佬的世界绝望了！(　˙-˙　)", "你什么时候产生了大角虫里有妹子的错觉？(　˙-˙　)",
			"写作绅士读作变态。", "就算是妹妹，只要有爱就没问题了吧！", "大葱插菊花治疗感冒~",
			"诶，我几岁了？女孩子的年龄是禁止事项。", "不作死就不会死，为什么不明白!", "人被杀就会死，简称杀必死。",
			"这里是只有绅士知道的世界。", "前略，天国的节操君。", "不要做白日梦了，头脑稍微冷静一下吧",
			"在虚构的故事当中寻求真实感的人脑袋一定有问题！", "诸君，我喜欢战争！", "死宅也要谈恋爱！",
			"教练，我想打篮球！", "我说，那边的人全都是绅士吗？", "诶，问我为什么会这些？这是我爸爸在夏威夷教我的！",
			"重要的事情要说三遍", "警察叔叔，就是这个人！", "勇士喜欢巨乳有什么错，不如说正因为是勇士才喜欢巨乳。",
			"男人变态有什么错！", "冒险家翻抽屉有什么不对！", "啊，界面不好看？请不要在意这些细节。",
			"就算不结婚有妹妹不就好了吗？",
			"每次看到大BOSS，有一种杀了他就能升级的感觉！说不定还会爆好多金币？", "快看他画风和我们不一样！", "请叫我计划通。",
			"我要成为新世界的卡密！", "偷偷的吃掉了别人的零食，嘿嘿。什么？说我犯罪？不被发现就不算犯罪哦~",
			"我…我才不是胖。我只是是输给了地球的重力。", "这虽然是游戏，但可不是闹着玩的",
			"Niconiconi～", "我的车里有空调，我们去那里聊吧。", "哼，现在的漫画啊，画个软妹子硬说是男的！",
			"一对百合一对基，剩下一个是苦逼。", "基，本国情！", "性别不同怎么谈恋爱！", "大角虫很萌的，你们不要黑她。",
			"总有一天你们会看着我画的东西撸！", "打土豪，分手办！", "胸不平何以平天下，乳不巨何以聚人心！",
			"祝天下有情人终成兄妹", "小鸟游家要小心一个叫X太的男人！", "生不如加速猪,死不如剪刀狗！",
			"道歉时露出胸部是常识！", "太太我喜欢你啊！", "我平胸我骄傲，我为国家省布料！",
			"我们的同志遍布五湖四海，甚至打入了某些组织的内部！", "玄不救非，氪不改命", "滴，学生卡！",
			"老司机，快开车带带我~", "点击屏幕中央会显示菜单栏哦~", "El psy congroo",
			"有没有wifi！有没有wifi！有而且耐用五毛的", "人类为什么要互相伤害！" };
	/**
	 * Set only by the three-argument constructor. Message 4 needs it to be non-null before it
	 * dismisses, so the handler never closes a dialog built with the one-argument constructor.
	 */
	private Activity activity;

	public boolean isOfflineAllowed() {
		return offlineAllowed;
	}

	public void setOfflineAllowed(boolean offlineAllowed) {
		this.offlineAllowed = offlineAllowed;
	}

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		init(context, false);
	}

	/**
	 * context must be an Activity because it is cast here, and the cast throws ClassCastException
	 * otherwise.
	 */
	public LoadingDialog(Context context, boolean isModal, boolean offlineAllowed) {
		super(context, R.style.Dialog);
		this.offlineAllowed = offlineAllowed;
		this.activity = (Activity) context;
		init(context, isModal);
	}

	private void init(Context context, boolean isModal) {
		this.context = context;
		appContext = AppUtils.getAppContext(this.context);

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.loadingdialog_anim_circle, null);

		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		setContentView(v);
		windowParams = getWindow().getAttributes();
		// MATCH_PARENT on both axes makes the dialog window fill the screen.
		windowParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		windowParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(windowParams);

		// Only the modal form turns off cancel on outside touch; the other form keeps the platform
		// default.
		if (isModal)
			setCanceledOnTouchOutside(false);

		loadingLayout = v.findViewById(R.id.loading_layout);
		// The layout background must be an AnimationDrawable, or this cast fails.
		animation = (AnimationDrawable) loadingLayout.getBackground();
		animation.start();

		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// backListener is called without a null check, so setBackListener must run before
				// the back layout can be tapped.
				backListener.onBack();
			}
		});

		messageText = (TextView) findViewById(R.id.dialog_txt);
	}

	@Override
	public void show() {
		super.show();
		progressBar.setProgress(0);
		// Both messages are posted with no delay: 1 starts the progress steps and 3 picks the tip
		// text.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(3);
	}

	public void advanceProgressDelayed() {
		// After 1000 ms, message 2 adds the last 16 points and asks message 4 to dismiss.
		handler.sendEmptyMessageDelayed(2, 1000);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	// 1: step progress, 2: final step, 3: show a tip, 4: dismiss when complete
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Without a network connection and without offline permission, the step loop ends
				// here without rescheduling, so the bar stays where it is.
				if (!appContext.isNetworkConnected() && !isOfflineAllowed())
					break;

				// Starting from 0, steps of 14 every 30 ms give 14, 28, 42, 56, 70 and 84. At 84
				// the loop stops and removes any pending step.
				if (progressBar.getProgress() < 84) {
					progressBar.incrementProgressBy(14);
					handler.sendEmptyMessageDelayed(1, 30);
				} else
					handler.removeMessages(1);
				break;
			case 2:
				// 84 + 16 = 100, the exact value message 4 checks for. If stepping stopped
				// earlier, the bar ends below 100.
				progressBar.incrementProgressBy(16);
				handler.sendEmptyMessage(4);
				break;
			case 3:
				// Math.random() is below 1, so m always falls in 0..75.
				int m = (int) (0 + Math.random() * 76);

				if (appContext.isNetworkConnected() || isOfflineAllowed()) {
					// A tip is shown only when the loading-tips mode is 1; in any other mode the
					// text is left as it was.
					if (appContext.getLoadingTipsMode() == 1) {
						messageText.setText(messages[m]);
					}

				} else {
					messageText.setText(R.string.net_error);
				}
				break;

			case 4:
				// The check is exact equality with 100, so any other value leaves the dialog
				// shown.
				if (progressBar.getProgress() == 100) {
					if (activity != null && !activity.isFinishing()) {
						dismiss();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Returns true for the first back press (repeat count 0), which consumes it, and false
			// for every other key or repeat.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, goes to backListener and is consumed, so the listener must
		// already be set.
		backListener.onBack();
		return true;
	}

	public void setBackListener(BackListener backListener) {
		this.backListener = backListener;
	}

	public interface BackListener {
		void onBack();
	}
}
