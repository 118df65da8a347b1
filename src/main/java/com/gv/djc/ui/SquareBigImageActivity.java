/*
 * Shows a swipeable pager of work images passed in the launching intent, with a danmaku layer for
 * the picture on screen. onCreate reads the picture list, start position, CDN prefix and work info
 * from extras, then builds the pager and the danmaku controls before reload() positions the pager
 * and fetches the comment count. Each page change updates position and currentPicId, which the
 * danmaku URL formatter, sending and count request all read. Changing page also resets the input
 * panel. Photo taps, and the back, menu and volume keys, map onto the same paging and
 * header-toggling methods.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.gv.app.ActivityStack;
import com.gv.app.ApiException;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.PhotoPagerAdapter;
import com.gv.djc.adapter.PhotoPagerAdapter.PhotoPageListener;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.danmaku.DanmakuController;
import com.gv.djc.danmaku.DanmakuController.DanmakuConfig;
import com.gv.djc.danmaku.DanmakuController.TextFormatter;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.imagepages.BrightnessManager;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.request.CommentInfoRequest;
import com.gv.djc.request.ContentPublishRequest.ContentPublishListener;
import com.gv.djc.umeng.UmengStatsHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest.RequestListener;
import com.gv.djc.util.FileUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.LoadingDialog;
import com.gv.djc.widget.LoadingDialog.BackListener;
import com.gv.djc.widget.ShareDialog2;

import common.viewpagerindicator.TouchViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back, save and help views, and editor actions so that the danmaku input
 * field can submit.
 */
public class SquareBigImageActivity extends
		BaseActivity implements OnClickListener,OnEditorActionListener{
	
	/**
	 * Reused buffer, filled on each photo tap to read the current display width for the tap zones.
	 */
	DisplayMetrics displayMetrics;
	
	ArrayList<WorkPic> workPics;
	/**
	 * Index of the page on screen, set from the intent and updated in onPageSelected; switchPage
	 * adds its delta to it.
	 */
	int position;
	TouchViewPager viewPager;
	PhotoPagerAdapter picAdapter;
	
	/**
	 * Prefix joined to a picture's thumb path when that thumb is not stored in the local image
	 * directory.
	 */
	String cdnUrl;
	RelativeLayout headLayout;
	RelativeLayout backLayout;
	TextView titleTxt;
	TextView progressTxt;
	TextView progressNum;
	SquareNewstInfo squareInfo;
	RelativeLayout progressLayout;
	ViewGroup detailLayout;
	/**
	 * Set by showControls and cleared by hideControls; while it is set, taps, long presses, page
	 * changes, resume, back and menu all call hideControls.
	 */
	boolean isFullScreen;
	/**
	 * True while the danmaku toggle row replaces the count badge; openEditor sets it and
	 * hideEditor clears it.
	 */
	boolean isEditing;
	boolean isPopupShown;
	/**
	 * The adapter's reset callback shows this dialog and its load-finished callback dismisses it;
	 * back on the dialog clicks the back view and so finishes the activity.
	 */
	LoadingDialog popup = null;
	
	private Animation showAnimation;//将要显示出
	private Animation hideAnimation;//将要消失
	private AppContext appContext;//全局对象
	private ShareDialog2 dialog;
	
	Button saveButton;
	ImageView coverView;

	/**
	 * Created in initViews on the UI thread; it delivers the delayed send queued by submitDanmu.
	 */
	private Handler handler = null;
	
	/**
	 * Message code whose obj carries the text to send.
	 */
	private static final int MSG_SEND_DANMAKU = 1;

	
	DanmakuController danmuView;
	
	View danmaLayout;
	View danmaOpLayout;
	View danmaNumLayout;
	/**
	 * Mirrors the stored color-clip setting; clipColorButton toggles it and passes it to
	 * setTransparent.
	 */
	private boolean isClipColorEnabled = false;
	View danmaOpNumLayout;
	View danmaCkLayout;
	RelativeLayout danmaEditLayout;
	
	Button editButton;
	EditText danmaEdit;
	RadioButton pauseButton;
	RadioButton displayButton;
	RadioButton clipColorButton;
	Button danmaCountButton;
	TextView danmaNumText;
	TextView danmaOpNumText;
	
	/**
	 * Milliseconds, used both as the controller's configured delay and as the wait before a
	 * deferred send.
	 */
	long sendDelay = 100L;
	/**
	 * Initial line limit in the controller config; the count button later changes it and pushes it
	 * through setSpeed.
	 */
	int danmaCount = 15;
	
	protected LinearLayout colorLayout;
    /**
     * Parallel five-slot arrays (swatch, its selection marker, its color value), filled index by
     * index in initDanmaku.
     */
    protected View[] colorButtons = new View[5];
    protected View[] colorKs = new View[5];
    /**
     * Both start at -1, meaning no swatch is chosen; currentColor treats a negative index as 0.
     */
    protected int defaultColorIndex;
    protected int selectedColorIndex;
    protected int[] colors = new int[5];
	
    int screenWidth;
    int screenHeight;
    int currentPicId;
    int userId;
    
    /**
     * Latest bitmap reported by the adapter's load callback; it is dropped in onDestroy.
     */
    private Bitmap currentBitmap = null;
    
    ImageView helpIcon;
    
    boolean isPageChanging = false;
    
    /**
     * URL of the current page's image as resolved by loadImageUrl; saving uses it as the
     * disk-cache key.
     */
    String currentImageUrl = null;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageName = "SquareBigImageActivity";
		
		displayMetrics = new DisplayMetrics();
		
		
		// userId may be 0 at this point; onResume re-reads it for as long as it stays 0.
		appContext = AppUtils.getAppContext(this);
		userId = appContext.getUserId();
		BrightnessManager.getInstance(appContext);
		Intent intent = getIntent();
		// The list must be non-empty and position must be in range, because get(position) runs
		// before any check.
		this.workPics = (ArrayList<WorkPic>) intent.getSerializableExtra("workpiclist");
		this.position = intent.getIntExtra("position", 0);
		WorkPic pic = this.workPics.get(position);
		currentPicId = pic.getId();
		this.cdnUrl = intent.getStringExtra("cdn");
		this.squareInfo=(SquareNewstInfo) intent.getSerializableExtra("workinfo");
		
		// The layout must be set before initViews and initDanmaku look up their views.
		setContentView(R.layout.ac_square_image_pager);
		
		initViews();
		initDanmaku();
		showAnimation=AnimationUtils.loadAnimation(appContext, R.anim.push_bottom_in);
		showAnimation.setAnimationListener(animationListener);
		hideAnimation=AnimationUtils.loadAnimation(appContext, R.anim.push_bottom_out);
		hideAnimation.setAnimationListener(animationListener);
		
		// reload uses both the pager adapter and the danmaku controller, so it has to run after
		// both init methods.
		reload();
		
		// Overlay view that removes itself from detailLayout when tapped.
		coverView = new ImageView(SquareBigImageActivity.this);
		
		coverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detailLayout.removeView(coverView);
			}
		});
		
		// Resolves the save URL for the starting page directly.
		loadImageUrl(position);
		
	}
	
	private void initViews() {
		
		helpIcon = (ImageView) findViewById(R.id.iv_jc);
		helpIcon.setOnClickListener(this);
		
		detailLayout = (ViewGroup) findViewById(R.id.rl_squaredetial);
		viewPager = (TouchViewPager) findViewById(R.id.touchviewpager);
		headLayout = (RelativeLayout) findViewById(R.id.rl_head);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		// The same title fills both the header and the bottom progress bar.
		String title = getIntent().getStringExtra("title");
		titleTxt.setText(title);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		
		saveButton = (Button) findViewById(R.id.btn_save_image);
		saveButton.setOnClickListener(this);
		progressLayout = (RelativeLayout) findViewById(R.id.Layout_progress);
		progressTxt= (TextView) findViewById(R.id.progress_txt);
		progressTxt.setText(title);
		progressNum= (TextView) findViewById(R.id.progress_num);
		// One-based counter: for example, position 2 of 5 pictures shows 3/5.
		progressNum.setText((position+1) + "/" + workPics.size());
		
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				 switch (msg.what){
				 	case MSG_SEND_DANMAKU:
				 		sendDanmaku((String) msg.obj);
				 		break;
				 	default:
				 		break;
				 }
		    }
		};
		
		popup = new LoadingDialog(this, true, false);
		popup.setBackListener(new  BackListener() {
			
			@Override
			public void onBack() {
				backLayout.performClick();
				if(popup.isShowing()){
					popup.dismiss();
				}
				
			}
		});
		
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Keeps position and currentPicId in step with the pager. It then reloads the
				// danmaku for the new picture, closes and clears the input panel, closes the
				// toggle row, refetches the count and leaves header mode.
				isPageChanging = false;
				position = index;
				progressNum.setText((index+1) + "/" + workPics.size());
				WorkPic pic = workPics.get(position);
				currentPicId = pic.getId();
				loadImageUrl(index);
				if(danmuView!=null){
					danmuView.loadDefaultRestart();
				}
				closeEditPanel(true,true);
				hideEditor();
				refreshDanmuCount();
				if(isFullScreen){
					hideControls();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Keeps two pages on each side alive, so neighbours are already built when swiping or
		// tap-paging.
		viewPager.setOffscreenPageLimit(2);
		this.picAdapter = new PhotoPagerAdapter(workPics,cdnUrl,this,new PhotoPageListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// In header mode any tap leaves it. With the input panel open, a tap closes the
				// panel but keeps the draft.
				if(isFullScreen){
					hideControls();
				}else{
					if(isEditShown){
						closeEditPanel(true,false);
					}else {
						// Tap zones by x: below 25% of the width pages back, between 25% and 75%
						// shows the header, and the rest pages forward. On a 1080 px screen, x=200
						// goes back, x=540 shows the header and x=900 goes forward. Exactly 0 or
						// exactly 270 fails both strict tests and pages forward.
						getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						int height=displayMetrics.heightPixels;
						int width=displayMetrics.widthPixels;
						if (x>0 &&x<width*0.25) {
							switchPage(-1);			
						} else if (x>width*0.25 && x<width*0.75) {
							showControls();
						}else {
							switchPage(1);
						}
					}
				}
			}
			
			@Override
			public boolean onPhotoLongPress(View v) {
				if(isFullScreen){
					hideControls();
				}
				// Returns false, so the long press is not reported as handled.
				return false;
			}

			@Override
			public void onLoadComplete(String url, View imageView, Bitmap bitmap) {
				// Keeps the latest decoded bitmap for sendDanmaku.
				currentBitmap  = bitmap;
			}

			@Override
			public void onLoadFinished() {
				hidePopup();
			}

			@Override
			public void onPhotoReset() {
				showPopup();
			}
		});
		
	   viewPager.setAdapter(picAdapter);
	}
	

	/**
	 * Prefers the local copy: if the thumb exists under the image directory, the URL is the file
	 * base URL plus that directory and thumb; otherwise it is the CDN prefix plus the thumb. Only
	 * currentImageUrl changes, because the adapter loads the pictures itself.
	 */
	private void loadImageUrl(int index) {
		WorkPic pic = workPics.get(index);
		String thumb = pic .getThumb();
		if (FileUtils.fileExists(AppConstants.IMAGE_DIR, thumb)) {
			currentImageUrl = AppUrls.FILE_BASE_URL + AppConstants.IMAGE_DIR + thumb;
		} else {
			currentImageUrl = cdnUrl + thumb;
		}
	}

	/***
	* 更具用户选择设置语言
	*/
	private void setLanguage(int languageType){
	Resources resources = getResources();
	Configuration config = resources.getConfiguration();
	DisplayMetrics dm = resources.getDisplayMetrics();
	// Code 1 selects simplified Chinese; 2 and every other value select the UK locale.
	if(languageType==1)
	config.locale = Locale.SIMPLIFIED_CHINESE;
	else if(languageType==2)
	config.locale = Locale.UK;
	else
	config.locale = Locale.UK;
	// Applies the locale to these Resources, then stores the code back on the app context.
	resources.updateConfiguration(config, dm);
	AppContext app = AppUtils.getAppContext(this);
	if(app!=null)app.setLanguageType(languageType);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		AppContext appContext = AppUtils.getAppContext(this);
		// Reapplies the stored language on every resume.
		setLanguage(appContext.getLanguageType());
		if(isFullScreen){
			hideControls();
		}
		UmengStatsHelper.onPageStartAndResume(activity, pageName);
		// Picks up a login made elsewhere while this screen was paused; a non-zero id is never
		// replaced.
		if (userId == 0) {
			userId = appContext.getUserId();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the danmaku controller before the bitmap and handler references are dropped.
		stopDanmu();
		currentBitmap = null;
		ActivityStack.getInstance().finishActivity(this);
		if(handler!=null){
			handler=null;
		}
	}
	

	private void showPopup() {
		if(popup!=null){
			popup.show();
		}
		isPopupShown = true;
	}

	private void hidePopup() {
		if(popup!=null){
			if(popup.isShowing()){
				popup.dismiss();
			}
			isPopupShown = false;
		}
	}
	
	
	/**
	 * 设置显示的页面
	 */
	private boolean switchPage(int delta) {
		// A negative delta checks the first page and any other delta checks the last page. At that
		// boundary a toast is shown; otherwise the pager scrolls smoothly to position plus delta.
		// Always returns true.
		if(delta < 0){
			if(viewPager.getCurrentItem()==0){
				Toast.makeText(this, "已经是第一页", Toast.LENGTH_SHORT).show();
			}else{
				int current = position + delta;
				viewPager.setCurrentItem(current, true);
			}
		}else{
			if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount()-1){
				Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			}else{
				int current = position + delta;
				viewPager.setCurrentItem(current, true);
			}
		}
		
		return true;
	}

	
	/**
	 * 显示顶部标题, 隐藏底部进度
	 */
	private void showControls() {
		// Enters header mode. It hides the progress bar and slides the header in, and the
		// animation listener makes the header visible at start. It also closes the toggle row and
		// input panel, shows the danmaku op layout and shows the danmaku view.
		progressLayout.setVisibility(View.INVISIBLE);
		isFullScreen = true;

		headLayout.startAnimation(showAnimation);
		hideEditor();
		setDanmaOpVisible(false);
		hideEditPanel();
		resumePlayback();
		
	}
	
	/**
	 * 隐藏顶部标题, 显示底部进度
	 */
	private void hideControls() {
		// Leaves header mode. It hides the help icon, shows the progress bar and slides the header
		// out (GONE once the animation ends). It also hides the op layout and hides the danmaku
		// view through pausePlayback.
		helpIcon.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		isFullScreen = false;
		headLayout.startAnimation(hideAnimation);
		setDanmaOpVisible(true);
		pausePlayback();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean evenHandle = false;
		// Back order: an open loading dialog finishes the activity. Header mode is then exited, or
		// else an open input panel is closed; both return false without calling super, so the
		// screen stays. Otherwise the danmaku is released and super handles back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(popup.isShowing()){
				finish();
			}
			if(isFullScreen){
				hideControls();
				return evenHandle;
			}
			if(isEditShown){
				closeEditPanel(true,false);
				return evenHandle;
			}
			stopDanmu();
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			// Volume keys page only when that setting is on, and are then consumed so the volume
			// does not change; up goes back and down goes forward.
			if(appContext.isValuePageEnabled()){
				if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
					switchPage(-1);
					Log.d("image", "onKeyDown:up");
				}else{
					switchPage(1);
					Log.d("image", "onKeyDown:down");
				}
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			// Menu toggles header mode and is always consumed.
			if(isFullScreen){
				hideControls();
			}else{
				showControls();
			}
			evenHandle = true;
		}
		// Keys not consumed above fall through to super.
		return evenHandle?evenHandle:super.onKeyDown(keyCode, event);
	}
	
	private void stopDanmu(){
		if(danmuView!=null){
			danmuView.release();
		}
	}

	/*** 发送一条弹幕 **/
	protected void sendDanmaku(String txt) {
		// Blank text sends nothing, and a null item from the controller also stops the send.
		if (workPics == null || StringUtils.isBlank(txt)) return;
		
		b.a.a.b.b.c_2 item = danmuView.createTextItem(txt);
		if(item==null){
			return;
		}
		
		int color = item.m = currentColor();
		int bx = (item.k.length() + 2) * 12;
		if(currentBitmap!=null){
			int bitmapWidth = currentBitmap.getWidth();
			int bitmapHeight = currentBitmap.getHeight();
			long timeMillis = System.currentTimeMillis();
			Random random = new Random(timeMillis);
			int posWidth = random.nextInt(Math.max(1, bitmapWidth-100));
			int posX = posWidth + 50;
			int posHeight = random.nextInt(Math.max(1, bitmapHeight-50));
			int posY = posHeight + 50;
		}
		
		// The post carries the user, the current picture id and the chosen color. Only on success
		// is the item added to the screen and the count refetched.
		danmuView.postDanmaku(item, userId, currentPicId,color,new  ContentPublishListener() {
			@Override
			public void onSuccess(b.a.a.b.b.c_2 danmakuItem, String response) {
				danmuView.addItem(danmakuItem);
				refreshDanmuCount();
			}
		});
	}

	protected int currentColor(){
		// -1 (no swatch picked yet) maps to index 0, the first palette color.
		int index = selectedColorIndex;
		if(index < 0){
			index = 0;
		}
		return colors[index];
	}
	
	protected void hideDanmaku(){
		// Pauses the controller, unticks display and disables the pause toggle. If the controller
		// is then ready but not active, resumePlayback shows its view.
		if(danmuView!=null){
			danmuView.pause();
			displayButton.setChecked(false);
			pauseButton.setEnabled(false);
			if(danmuView.isReady() && !danmuView.isActive()){
				resumePlayback();
			}
		}
	}
	
	protected void setDanmaOpVisible(boolean showNumber){
		// true sets danmaOpLayout to GONE and false sets it to VISIBLE.
		int visibility = showNumber?View.GONE:View.VISIBLE;
		danmaOpLayout.setVisibility(visibility);
	}
	
	protected void showDanmaku(){
		if(danmuView!=null){
			danmuView.resume();
			displayButton.setChecked(true);
			pauseButton.setEnabled(true);
			// If the controller is ready and active, pausePlayback then hides its view and unticks
			// pause.
			if(danmuView.isReady() && danmuView.isActive()){
				pausePlayback();
			}
		}
	}
	
	protected void pausePlayback(){
		// Does nothing until the controller reports ready.
		if(danmuView!=null  &&  danmuView.isReady()){
			danmuView.hide();
			pauseButton.setChecked(false);
		}
	}
	
	protected void resumePlayback(){
		if(danmuView!=null  &&  danmuView.isReady()){
			danmuView.show();
			pauseButton.setChecked(true);
		}
	}
	
	protected void showEditPanel(){
		isEditShown = true;
		danmaEditLayout.setVisibility(View.VISIBLE);
		// Each opening picks the first color; selectColor skips marker updates if index 0 is
		// already selected.
		selectColor(0);
	}
	
	protected boolean openEditor(){
		boolean hided = false;
		// Syncs the toggles and copies the count text into the row before showing it in place of
		// the badge. Returns true only if the row was closed before.
		if(!isEditing){
			refreshToggles();
			isEditing = true;
			danmaNumLayout.setVisibility(View.GONE );
			danmaLayout.setVisibility(View.VISIBLE);
			danmaOpNumText.setText(danmaNumText.getText());
			hided = true;
		}
		return hided;
	}
	
	protected void refreshToggles(){
		if(danmuView!=null){
			// display mirrors isRunning, and pause is enabled only while running; pause's check
			// mirrors isActive.
			if(danmuView.isRunning()){
				displayButton.setChecked(true);
				pauseButton.setEnabled(true);
			}else{
				displayButton.setChecked(false);
				pauseButton.setEnabled(false);
			}
			
			if(danmuView.isActive()){
				pauseButton.setChecked(true);
			}else{
				pauseButton.setChecked(false);
			}
		}
	}
	
	/**
	 * True while the text input panel is open; showEditPanel sets it and closeEditPanel clears it.
	 */
	boolean isEditShown = false;
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
			
		case R.id.btn_save_image:
			
			System.gc();
			if (TextUtils.isEmpty(currentImageUrl)) {
				Toast.makeText(activity, "获取图片失败,无法保存", Toast.LENGTH_SHORT).show();
				break;
			}

			// Reads the image back from the loader's disk cache, keyed by currentImageUrl, and
			// decodes it in full. A null bitmap shows the failure toast.
			File file = appContext.getImageLoader().getDiskCache().get(currentImageUrl);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				// The file name is the last URL segment: for example, .../img/abc.jpg gives
				// abc.jpg.
				String[] split = currentImageUrl.split("/");
				String title = "广场作品";
				String fileName = split[split.length - 1];
				EditorFileUtil.saveBitmap(this, bitmap,title, fileName);
			} else {
				Toast.makeText(activity, "获取图片失败,无法保存", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.iv_jc:
			// Marks the help hint as seen in the isFirstin preferences and hides the icon, on the
			// first tap only; later taps change nothing.
			SharedPreferences shared = getSharedPreferences("isFirstin",MODE_PRIVATE);
			boolean isFirstShow = shared.getBoolean("isFirstShow", true);
			if (isFirstShow) {
				SharedPreferences.Editor editor = shared.edit();
				editor.putBoolean("isFirstShow", false);
				editor.commit();
				helpIcon.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	private AnimationListener animationListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			// The header becomes visible when the show animation starts and goes away only when
			// the hide animation ends, so both slides stay visible.
			if(animation==showAnimation){
				headLayout.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(animation==hideAnimation){
				headLayout.setVisibility(View.GONE);
			}
		}
	};
	
	
	protected void initDanmaku() {
		// Config: danmaku endpoint, line height 20, sendDelay and the current line limit.
		DanmakuConfig danmuConf = new DanmakuConfig(false);
		danmuConf.text = AppUrls.PLAZA_WORK_DANMU_URL;
		danmuConf.lineHeight = 20;
		danmuConf.delay = sendDelay;
		danmuConf.lineLimit = danmaCount;
		// Appends the user id, current picture id, start=0 and the page name to the base text, or
		// returns an empty string when there is no list. With userId 7 and picture 42 it ends in
		// &userid=7&cid=42&start=0&ui=SquareBigImageActivity&ui_id=0. currentPicId is read at
		// format time, so page changes are followed.
		danmuConf.formatter =new TextFormatter() {
			@Override
			public String formatText(String text, int cid, DanmakuController controller) {
				String intentUrl = "";
				if(workPics!=null){
					System.out.println("========="+text+"&userid="+userId+"&cid="+currentPicId+"&start=0"+"&ui="+pageName+"&ui_id=0");
					intentUrl = text+"&userid="+userId+"&cid="+currentPicId+"&start=0"+"&ui="+pageName+"&ui_id=0";
				}
				return intentUrl;
			}
		};
		
		danmuView = new DanmakuController(this, false, danmuConf);
		// Forwards touches on the danmaku layer to the pager, so swipes and taps still reach the
		// photos underneath.
		danmuView.getView().getSelfView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		danmaLayout = findViewById(R.id.danma_layout);
		danmaOpLayout = findViewById(R.id.danma_op_layout);
		danmaNumLayout = findViewById(R.id.danma_num_layout);
		danmaOpNumLayout = findViewById(R.id.danma_op_num_layout);
		danmaCkLayout = findViewById(R.id.danma_ck_layout);
		
		danmaNumText = (TextView) findViewById(R.id.danma_num_text);
		danmaOpNumText=(TextView) findViewById(R.id.danma_op_num_text);
		danmaEditLayout = (RelativeLayout) findViewById(R.id.danma_edit_layout);
		danmaEdit = (EditText) findViewById(R.id.danma_edit);
        
        // Starts with the input panel hidden and cleared, without touching the op layout.
        hideEditPanel();
        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeEditPanel(true,true);
			}
		});
        danmaEdit.setOnEditorActionListener(this);
        
	    findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitDanmu();
			}
		});
		
		editButton = (Button) findViewById(R.id.edit_btn);
		pauseButton = (RadioButton) findViewById(R.id.pause_btn);
		displayButton = (RadioButton) findViewById(R.id.display_btn);
		danmaCountButton = (Button) findViewById(R.id.danma_count_btn);
		clipColorButton = (RadioButton) findViewById(R.id.clipColor_btn);
		
		// setupDanmaUi passes finish=true, so setDanmaState does nothing at this point.
		setupDanmaUi();
		
		danmaNumLayout.setOnClickListener(new DanmuToggleListener());
		danmaOpNumLayout.setOnClickListener(new DanmuToggleListener());
		
		// Restores the stored display preference, then the color-clip preference.
		if(appContext.isDanmaShowEnabled()){
			showDanmaku();
		}else{
			hideDanmaku();
		}
		isClipColorEnabled = appContext.isDanmaColorClip();
		
		if(danmuView!=null){
			danmuView.setTransparent(isClipColorEnabled);
		}
		clipColorButton.setChecked(isClipColorEnabled);
		
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEditor();
				setDanmaOpVisible(false);
				showEditPanel();
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEditor();
				// Acts only while the danmaku view is shown, flipping between hiding and showing
				// it according to isActive.
				if(danmuView.isViewShown()){
					if(danmuView.isActive()){
						pausePlayback();
					}else{
						resumePlayback();
					}
				}
			}
		});
		
		displayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideEditor();
				// Flips visibility from the view's current state and stores the new choice in the
				// app context.
				if(danmuView.isViewShown()){
					hideDanmaku();
					appContext.setDanmaShowEnabled(false);
				}else{
					showDanmaku();
					appContext.setDanmaShowEnabled(true);
				}
			}
		});
		
		clipColorButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideEditor();
				if(danmuView!=null){
					// Toggles and persists clipping, then restarts the default load so that the
					// change is applied to the danmaku.
					isClipColorEnabled = !isClipColorEnabled;
					danmuView.setTransparent(isClipColorEnabled);
					appContext.setDanmaColorClip(isClipColorEnabled);
				}
				if(danmuView!=null){
					danmuView.loadDefaultRestart();
				}
				
				clipColorButton.setChecked(isClipColorEnabled);
			}
		});
		
		danmaCountButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideEditor();
				// Cycles the limit 15, 10, 5, then back to 15 once the subtraction reaches 0.
				danmaCount -= 5;
				if (danmaCount <= 0) {
					danmaCount = 15;
				}
				if (danmuView != null) {
					danmuView.setSpeed(danmaCount);
				}
				AppUtils.showToast(SquareBigImageActivity.this, "当前弹幕数量变更为:" + danmaCount);
			}
		});
		
		ColorClickListener listener = new ColorClickListener();
		Resources r = getResources();
		colorButtons[0] = findViewById(R.id.color_btn1);
		colorKs[0] = findViewById(R.id.color_k1);
		colors[0] = r.getColor(R.color.white);
		colorButtons[0].setOnClickListener(listener);
		colorButtons[1] = findViewById(R.id.color_btn2);
		colorKs[1] = findViewById(R.id.color_k2);
		colors[1] = r.getColor(R.color.blue_danmu);
		colorButtons[1].setOnClickListener(listener);
		colorButtons[2] = findViewById(R.id.color_btn3);
		colorKs[2] = findViewById(R.id.color_k3);
		colors[2] = r.getColor(R.color.gree_danmu);
		colorButtons[2].setOnClickListener(listener);
		colorButtons[3] = findViewById(R.id.color_btn4);
		colorKs[3] = findViewById(R.id.color_k4);
		colors[3] = r.getColor(R.color.yellow_danmu);
		colorButtons[3].setOnClickListener(listener);
		colorButtons[4] = findViewById(R.id.color_btn5);
		colorKs[4] = findViewById(R.id.color_k5);
		colors[4] = r.getColor(R.color.red_danmu);
		colorButtons[4].setOnClickListener(listener);
		// -1 means no swatch is selected until showEditPanel picks index 0.
		defaultColorIndex = -1;
		selectedColorIndex = -1;
		colorLayout = (LinearLayout) findViewById(R.id.color_layout);
	}
	
	/**
	 * Loads the default danmaku set, jumps to position without animation, refreshes the adapter
	 * and requests the count.
	 */
	public void reload(){
		if(danmuView!=null){
			danmuView.loadDefault();
		}
		viewPager.setCurrentItem(position, false);
		picAdapter.notifyDataSetChanged();
		refreshDanmuCount();
	}
	
	protected void setupDanmaUi(){
		setDanmaState(true, true);
	}
	
	protected void updateDanmaPanel(boolean playing){
		setDanmaState(playing,false);
	}
	
	protected void setDanmaState(boolean pause, boolean finish){
		// Only finish=false does work: it closes the toggle row and restarts the default danmaku
		// load. The pause argument is not read.
		if(!finish){
			hideEditor();
			if(danmuView!=null){
				danmuView.loadDefaultRestart();
			}
		}		
	}
	
	protected void submitDanmu(){
		// The text is read before closeEditPanel clears the field.
		String msg = danmaEdit.getText().toString();
		// When the view is hidden it is shown first and the send is posted sendDelay ms later
		// through the handler; otherwise the send happens at once. Either way the panel is then
		// closed and cleared.
		if(!danmuView.isViewShown()){
			showDanmaku();
			//延迟发送弹幕
			String content = new String(msg);
			Message msgTask = handler.obtainMessage(MSG_SEND_DANMAKU, content);
			handler.sendMessageDelayed(msgTask, sendDelay);
			
		}else{
			sendDanmaku(msg);
		}
		closeEditPanel(true,true);
	}
	
	protected void hideEditPanel(){
		closeEditPanel(false,true);
	}
	
	protected void closeEditPanel(boolean updateUi, boolean clearInput){
		// Always hides the keyboard and the panel. clearInput discards the draft, and updateUi
		// sets the op layout to GONE through setDanmaOpVisible(true).
		AppUtils.hideKeyboard(this);
		danmaEditLayout.setVisibility(View.GONE);
		if(clearInput){
			danmaEdit.setText("");
		}
		if(updateUi){
			setDanmaOpVisible(true);
		}
		isEditShown = false;
	}

	
	protected boolean hideEditor(){
		boolean hided = false;
		// Swaps the toggle row back to the count badge; returns true only if the row was open.
		if(isEditing){
			isEditing = false;
			danmaNumLayout.setVisibility(View.VISIBLE);
			danmaLayout.setVisibility(View.GONE);
			hided = true;
		}
		return hided;
	}
	
	protected void refreshDanmuCount(){
		if(workPics != null){
			// Requests the comment count for the current user and picture. The empty success,
			// finish and failure callbacks leave the shown number unchanged.
			final CommentInfoRequest request = new CommentInfoRequest(this, userId, currentPicId);
			request.setListener(new RequestListener() {
				@Override
				public void onSuccess(ApiError error, Map<String, Object> inputParams, Map<String, File> fileParams) {
				}
				
				@Override
				public void onFinished() {
				}
				
				@Override
				public void onFailure(ApiException e, Map<String, Object> inputParams, Map<String, File> fileParams) {
				}
				
				@Override
				public void onResult(Object obj, Map<String, Object> inputParams, Map<String, File> fileParams) {
					JSONObject jsonObj = (JSONObject) obj;
					int count = 0;
					try {
						// A missing or unparsable danmu_count shows 0.
						if (!jsonObj.isNull("danmu_count")) {
							count = jsonObj.getInt("danmu_count");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String text = "" + count;
					// Counts above 99 get a plus: 150 shows 150+, while 99 shows 99.
					if (count > 99) {
						text = text + "+";
					}
					danmaNumText.setText(text);
					danmaOpNumText.setText(text);
				}
			});
			request.startTask();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter submits on key up only, and an IME action (null event) submits
		// directly; true is returned in every case, so the event is consumed.
		if(event!=null){
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
				if(event.getAction() == KeyEvent.ACTION_UP){
					submitDanmu();
				}
			}
		}else{
			submitDanmu();
		}
		return true;
	}
	
	protected void selectColor(int position){
		// Shows the marker only at the chosen index and hides the other four; re-selecting the
		// current index is a no-op.
		if(selectedColorIndex != position){
			selectedColorIndex = position;
			int count = colorKs.length;
			for(int i=0;i<count;i++){
				int visible = View.INVISIBLE;
				if(i == position) visible = View.VISIBLE;
				colorKs[i].setVisibility(visible);
			}
		}
	}
	
	/**
	 * Maps each of the five swatch ids to its palette index.
	 */
	protected class ColorClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.color_btn1:
				selectColor(0);
				break;
			case R.id.color_btn2:
				selectColor(1);
				break;
			case R.id.color_btn3:
				selectColor(2);
				break;
			case R.id.color_btn4:
				selectColor(3);
				break;
			case R.id.color_btn5:
				selectColor(4);
				break;
			default:
				break;
			}
		}
	}
	
	private class DanmuToggleListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap on either count badge closes an open toggle row. Otherwise it opens the row
			// when logged in, or starts TestActivity when not.
			if (isEditing) {
				hideEditor();
			} else {
				if(!appContext.isLoggedIn()){
					AppUtils.startActivity(SquareBigImageActivity.this, TestActivity.class);
				}else{
					openEditor();
				}
			}
		}
	}
	
}
