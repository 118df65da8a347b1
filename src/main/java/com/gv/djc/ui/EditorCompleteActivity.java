/*
 * Final step of the editor: shows the finished images and takes a caption, with a live count
 * against 120, plus a theme. From there the user can publish, save to the gallery, save a draft or
 * discard the work. The publish directory path and the edit records arrive as Intent extras in
 * onCreate, and the list of files to upload is derived from that directory before any view is set
 * up. Theme selection returns through onActivityResult under REQUEST_THEME. Leaving the screen
 * runs through the leave and discard dialogs, and exits that do not keep the work delete the
 * publish directory in the background.
 */
package com.gv.djc.ui;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.DbManager;
import com.gv.djc.dispatch.SquareNewsManager;
import com.gv.djc.editor.EditorFileUtil;
import com.gv.djc.editor.entry.DraftInfo;
import com.gv.djc.editor.entry.EditorDraftText;
import com.gv.djc.model.SquarePublisher;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.PromptDialog.PromptDialogListener;

import java.io.File;
import java.util.ArrayList;

public class EditorCompleteActivity extends BaseActivity {

	private static final int TYPE_DRAFT = 1;
	private static final int REQUEST_THEME = 2;
	
	/**
	 * Used for the counter text and for the red shake warning when the text length reaches exactly
	 * this value.
	 */
	private static final int MAX_TEXT_LENGTH = 120;

	private View backLayout;
	private TextView titleView;
	private TextView countView;
	private View publishButton;
	private View finishButton;
	private TextView textCountView;
	private EditText contentEdit;
	private View saveButton;
	private ImageView coverImage;
	/**
	 * Both dialogs are built on first use and reused.
	 */
	private PromptDialog leaveDialog;
	private PromptDialog discardDialog;
	private boolean isSaveDrafts;
	/**
	 * Set when a publish task is queued and not reset in this class, so later taps on publish do
	 * nothing.
	 */
	private boolean isPublishing;

	private String themeName;
	private String themeImage;

	private RelativeLayout themeLayout;
	private FrameLayout themeImageLayout;
	private ImageView themeImageView;
	private TextView themeNameView;

	// 传入的本地存储路径
	private String publishPath;

	// 需要上传的本地文件路径
	private ArrayList<String> publishPaths;
	// 帖子主题id
	private String themeId;
	/**
	 * Passed unchanged to persistDrafts and to the publish task.
	 */
	private String saveKey;
	/**
	 * Text and image edit records from the editor; saveDrafts rewrites their paths to the drafts
	 * location before storing them.
	 */
	private ArrayList<EditorDraftText> textEdits;
	private ArrayList<DraftInfo> imageEdits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setPageName("EditorCompleteActivity");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editor_complete);

		readIntentExtras();
		initViews();
	}

	/**
	 * Must run before initViews, which reads publishPaths for the count and the cover image.
	 */
	private void readIntentExtras() {
		
		publishPath = getIntent().getStringExtra("publishPath");
		isSaveDrafts = getIntent().getBooleanExtra("isSaveDrafts", false);
		textEdits = (ArrayList<EditorDraftText>) getIntent().getSerializableExtra("edts");
		imageEdits = (ArrayList<DraftInfo>) getIntent().getSerializableExtra("edbs");
		saveKey = getIntent().getStringExtra("saveKey");
		themeId = getIntent().getStringExtra("themeId");
		themeName = getIntent().getStringExtra("themeName");
		themeImage = getIntent().getStringExtra("themeImage");

		publishPaths = EditorFileUtil.loadPublishPaths(publishPath);
	}

	private void initViews() {
		
		titleView = (TextView) findViewById(R.id.title_txt);
		titleView.setText(R.string.editor_complete_title);
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				onBackKeyPressed();	
			}
		});

		countView = (TextView) findViewById(R.id.tv_editor_complete_count);

		publishButton = findViewById(R.id.tv_editor_complete_publish);
		publishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				publish();
			}
		});

		finishButton = findViewById(R.id.btn_editor_complete_finish);
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showLeaveDialog();
			}
		});

		textCountView = (TextView) findViewById(R.id.tv_editor_complete_text_count);
		contentEdit = (EditText) findViewById(R.id.et_editor_complete);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// Example: 37 characters show 37/120 in the hint color, while exactly 120 turns it
				// red and shakes it on each change that lands on 120.
				textCountView.setText(s.length() + "/" + MAX_TEXT_LENGTH);
				if (s.length() == MAX_TEXT_LENGTH) {
					textCountView.setTextColor(getResources().getColor(R.color.red));
					createShakeAnimator(textCountView).start();
				} else {
					textCountView.setTextColor(
							getResources().getColor(R.color.editor_complete_text_hint));
				}
			}
		});

		saveButton = findViewById(R.id.btn_editor_complete_save);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveToGallery();
			}
		});
		coverImage = (ImageView) findViewById(R.id.iv_editor_complete);
		coverImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(EditorCompleteActivity.this,
						EditorCompleteImagesActivity.class);
				intent.putStringArrayListExtra("publishPath", publishPaths);
				startActivity(intent);
			}
		});

		// The count and the cover change only when there is at least one file; the cover is the
		// first path, loaded as a file URI.
		if (publishPaths != null && publishPaths.size() > 0) {
			countView.setText(publishPaths.size() + getString(R.string.piece));
			String filePath = "file://" + publishPaths.get(0);
			coverImage.setImageURI(Uri.parse(filePath));
		}
		
		themeImageLayout = (FrameLayout)findViewById(R.id.fl_publish_theme_image);
		themeNameView = (TextView)findViewById(R.id.tv_editor_publish_theme_name);
		
		themeImageView = (ImageView)findViewById(R.id.iv_publish_theme);
		themeLayout = (RelativeLayout)findViewById(R.id.rl_publish_theme_choose);
		themeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 3 is passed to the theme list, and the choice comes back in
				// onActivityResult under REQUEST_THEME.
				Intent intent = new Intent(activity,SquareAllThemeActivity.class);
				intent.putExtra("type", 3);
				startActivityForResult(intent, REQUEST_THEME);
				
			}
		});
		
		refreshThemeView();

	}
	private void refreshThemeView(){
		// An empty name shows the prompt text instead; with no image the frame is made INVISIBLE,
		// so it keeps its place in the layout.
		if(TextUtils.isEmpty(themeName)){
			themeNameView.setText(getResources().getString(R.string.editor_publish_theme_tip));
		}else{
			themeNameView.setText(themeName);
		}
		
		if(!TextUtils.isEmpty(themeImage)){
			themeImageLayout.setVisibility(View.VISIBLE);
			themeImageView.setImageURI(Uri.parse(themeImage));
		}else{
			themeImageLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with data replaces the theme; an extra missing from the result
		// becomes null, which refreshThemeView treats as empty.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_THEME:
				if(data != null){
					themeId = data.getStringExtra("themeId");
					themeName = data.getStringExtra("themeName");
					themeImage = data.getStringExtra("themeImage");
					
					refreshThemeView();
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	/**
	 * Copies every publish file into a fixed folder under AppConstants.SAVE_DIR, creating it if
	 * needed and keeping each file's name. A media scan broadcast is sent only for files that
	 * copied, so they appear in the gallery. The success toast shows whenever storage is mounted,
	 * even if some copies failed; with no files nothing happens.
	 */
	private void saveToGallery() {
		if(publishPaths == null || publishPaths.size() == 0) {
			return;
		}
		String status = Environment.getExternalStorageState(); 
		String path = AppConstants.SAVE_DIR;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            //获取大角虫作品目录
            String workspace = path + "大角虫作品";
            File workdir = new File(workspace);
            if (!workdir.exists()) {
                workdir.mkdirs();
            }

            for (int i = 0; i < publishPaths.size(); i ++) {
				File originFile = new File(publishPaths.get(i));
				File dstFile = new File(workspace + File.separator + originFile.getName());
				if (FileUtils.copyFile(originFile.getPath(), dstFile.getPath())) {
				    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);   
				    Uri contentUri = Uri.fromFile(dstFile);    
				    mediaScanIntent.setData(contentUri);    
				    sendBroadcast(mediaScanIntent); 
				}
			}
            
            AppUtils.showToast(this, R.string.save_to_pic);
        }else {
        	AppUtils.showToast(this, R.string.cannot_save_image);
        }
	}

	private void saveDrafts() {
		
		// Needs room in the draft box and mounted external storage; either failure shows a toast
		// and stores nothing.
		if (EditorFileUtil.isDraftFull()) {
			AppUtils.showToast(this, R.string.draft_full);
			return;
		}

		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			AppUtils.showToast(this, R.string.cannot_save_image);
			return;
		}

		EditorFileUtil.persistDrafts(saveKey, publishPath);
		
		AppContext appContext = AppUtils.getAppContext(this);
		DbManager db = appContext.getApiClient();
		// Database paths come from text replacement, which replaces every occurrence: /x/publish/a
		// becomes /x/drafts/a for the draft record.
		db.saveEditorDraftName(publishPath.replace("publish", "drafts"), null, themeId);

		for (DraftInfo bitmapData : imageEdits) {
			// Image paths also swap .jpg for .d, so /x/publish/a/1.jpg becomes /x/drafts/a/1.d
			// before the record is stored.
			bitmapData.setPath(bitmapData.getPath().replace("publish", "drafts").replace(".jpg",".d"));
			bitmapData.setThumbPath(bitmapData.getThumbPath().replace("publish", "drafts").replace(".jpg",".d"));
			db.saveEditorDraftBitmap(bitmapData);
		}

		for (EditorDraftText textData : textEdits) {
			textData.setFilePath(textData.getFilePath().replace("publish", "drafts").replace(".jpg",".d"));
			db.saveEditorDraftText(textData);
		}

		Toast.makeText(this, R.string.save_success, Toast.LENGTH_LONG).show();
	}

	private void showLeaveDialog() {
		
		if (leaveDialog == null) {
			leaveDialog = new PromptDialog(this, true);
			String message = getString(R.string.editor_complete_dialog_leave);
			leaveDialog.setMessage(message);
			String confirm = getString(R.string.editor_complete_dialog_leave_yes);
			leaveDialog.setConfirmText(confirm);
			String cancel = getString(R.string.editor_complete_dialog_leave_no);
			leaveDialog.setCancelText(cancel);
			leaveDialog.setPromptListener(new PromptDialogListener() {
				// Reset on show and set on dismiss; onCancel acts only when no dismiss has been
				// reported since the dialog was shown, then resets it.
				Boolean handled = false;

				@Override
				public void onCancel(PromptDialog promptDialog) {
					if(!handled){
						// Cancel here means leave without keeping: the publish files are deleted
						// and the screen closes.
						clearEditorFiles();
						finish();
					}
					handled = false;
				}
				
				@Override
				public void onShow(PromptDialog promptDialog) {
					handled = false;
				}

				@Override
				public void onConfirm(PromptDialog promptDialog) {

					// When the draft box is full or storage is not mounted, saveDrafts only shows
					// its toast and the screen stays open.
					if (EditorFileUtil.isDraftFull() || !Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {
						saveDrafts();
						return;
					}
					// Otherwise the result is set and the draft stored, and only then is the
					// publish directory cleared and the screen closed.
					setResult(Activity.RESULT_OK);
					saveDrafts();
					clearEditorFiles();
					finish();
				}

				@Override
				public void onDismiss(PromptDialog promptDialog) {
					handled = true;
				}
			});
		}
		leaveDialog.show();
	}

	/**
	 * Shakes sideways: the X offset alternates between -20 and 20 pixels at evenly spaced
	 * keyframes and returns to 0 at the end, over 1000 ms, so the view ends where it started.
	 */
	private ObjectAnimator createShakeAnimator(View view) {
		
		Keyframe k0 = Keyframe.ofFloat(0f, 0f);
		Keyframe k1 = Keyframe.ofFloat(0.1f, -20);
		Keyframe k2 = Keyframe.ofFloat(0.26f, 20);
		Keyframe k3 = Keyframe.ofFloat(0.42f, -20);
		Keyframe k4 = Keyframe.ofFloat(0.58f, 20);
		Keyframe k5 = Keyframe.ofFloat(0.74f, -20);
		Keyframe k6 = Keyframe.ofFloat(0.9f, 20);
		Keyframe k7 = Keyframe.ofFloat(1f, 0f);
		PropertyValuesHolder translationX = PropertyValuesHolder.ofKeyframe(
				View.TRANSLATION_X, k0, k1, k2, k3, k4, k5, k6, k7);

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
				translationX);
		animator.setDuration(1000l);
		return animator;
	}

	@Override
	protected void onBackKeyPressed() {
		
		super.onBackKeyPressed();
		// Priority: close an open leave dialog, else close an open discard dialog, else ask before
		// throwing away typed text, else delete the files and close at once.
		if (leaveDialog != null && leaveDialog.isShowing()) {
			leaveDialog.dismiss();
		} else if (discardDialog != null && discardDialog.isShowing()) {
			discardDialog.dismiss();
		} else if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
			showDiscardDialog();
		} else {
			clearEditorFiles();
			finish();
		}
	}

	private void clearEditorFiles() {
		
		// Deletion runs on a background thread so the UI is not blocked; callers finish right
		// after starting it and do not wait for it.
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... voids) {
				
				EditorFileUtil.deleteDirectory(new File(publishPath));
				return true;
			}
		}.execute(); //异步执行  
		
	}

	private void showDiscardDialog() {
		
		if (discardDialog == null) {
			discardDialog = new PromptDialog(this, true);
			Resources resources = getResources();
			String message = getString(R.string.editor_complete_dialog);
			discardDialog.setMessage(message);
			String yes = resources.getString(R.string.yes);
			discardDialog.setConfirmText(yes);
			String no = resources.getString(R.string.no);
			discardDialog.setCancelText(no);
			discardDialog.setPromptListener(new PromptDialogListener() {

				@Override
				public void onCancel(PromptDialog promptDialog) {
					
				}

				@Override
				public void onConfirm(PromptDialog promptDialog) {
					
					clearEditorFiles();
					finish();
				}

				@Override
				public void onDismiss(PromptDialog promptDialog) {
				}

				@Override
				public void onShow(PromptDialog promptDialog) {
				}
			});
		}
		discardDialog.show();

	}

	@Override
	protected void onResume() {		
		super.onResume();		
	}

	/**
	 * Guards run in order: files to upload, a chosen theme, no publish already queued. A logged-in
	 * user gets a task built from the caption, theme, files and edit records, queued on the
	 * SquareNewsManager instance, and is sent to MainUI with square set. Otherwise a toast shows
	 * and TestActivity opens.
	 */
	private void publish() {
		
		if (publishPaths == null || publishPaths.size() == 0) {
			AppUtils.showToast(this, getString(R.string.upload_nothing));
			return;
		}
		if(TextUtils.isEmpty(themeId)){
			Toast.makeText(this, getResources().getString(R.string.editor_publish_theme_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (isPublishing) {
			return;
		}
		//初始化投稿管理器
        SquareNewsManager.initOnce(activity);
        AppContext appContext = AppUtils.getAppContext(this);
        if(appContext.isLoggedIn()){
			isPublishing = true;
			
			SquarePublisher publishTask = new SquarePublisher(getApplicationContext());
			//编辑完成Activity进行上传工具包的组装
			publishTask.setPostInfo(appContext.getUserId(),//用户ID
					contentEdit.getText().toString(), //文章内容
					themeId);//文章对应的主题ID
			publishTask.setPictures(publishPaths, //所有图片本地保存路径
					publishPath, //本地发布目录
					saveKey);
			publishTask.setEditorData(textEdits, imageEdits);//文本和涂鸦的数据信息
			SquareNewsManager.getInstance(activity).enqueueTask(publishTask);
			
	        Intent intent = new Intent(activity, MainUI.class);
	        intent.putExtra("square", true);
	   	 	AppUtils.launchActivity(activity, MainUI.class, intent);
			
        }else{//未登陆
        	AppUtils.showToast(this,R.string.nologintxt);
        	AppUtils.launchActivity(this, TestActivity.class);
        }
	}
	
	@SuppressWarnings("unused")
	private boolean checkBindMobile(){
		AppContext appContext = AppUtils.getAppContext(this);
		//若用户点击投稿按钮，则判断是否绑定手机号，没有绑定则提示跳转到绑定界面
		if(!appContext.hasMobile()){
			AppUtils.showToast(this, getResources().getString(R.string.editor_complete_bind_mobile_toast));
			Intent registPhone = new Intent(this, RegistPhoneUI.class);
			registPhone.putExtra("regist_from", 1);
			AppUtils.launchActivity(this, RegistPhoneUI.class, registPhone);
			return false;
		}else{
			return true;
		}
	}

}
