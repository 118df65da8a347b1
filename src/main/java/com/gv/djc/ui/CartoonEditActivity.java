/*
 * Hub screen for cartoon editing with four tappable areas and a back area. The draft box,
 * colleagues and template areas open their own activities, while the "myself" area hands control
 * to a PhotoPicker. That picker is created in initViews before the listeners are set, and every
 * activity result is forwarded to it.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.dispatch.PhotoPicker;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.ScreenUtils2;

public class CartoonEditActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout colleaguesLayout;
	private RelativeLayout myselfLayout;
	private RelativeLayout templateLayout;
	private RelativeLayout draftBoxLayout;
	private ImageView colleaguesIcon;
	private ImageView myselfIcon;
	private ImageView templateIcon;
	private View backLayout;
	/**
	 * Created once in initViews; it both shows the photo options and handles the results they
	 * return, so it must exist before any click or result arrives.
	 */
	private PhotoPicker editHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_edit);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initViews() {
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		backLayout = findViewById(R.id.back_layout);
		titleTxt.setText(R.string.cartoon_edit);

		colleaguesLayout = (RelativeLayout) findViewById(R.id.cartoon_edit_colleagues_relative);
		myselfLayout = (RelativeLayout) findViewById(R.id.cartoon_edit_myself_relative);
		templateLayout = (RelativeLayout) findViewById(R.id.cartoon_edit_template_relative);
		draftBoxLayout = (RelativeLayout) findViewById(R.id.draft_box);
		colleaguesIcon = (ImageView) findViewById(R.id.cartoon_edit_colleagues);
		myselfIcon = (ImageView) findViewById(R.id.cartoon_edit_myself);
		templateIcon = (ImageView) findViewById(R.id.cartoon_edit_template);
		editHelper = new PhotoPicker(this);
		setListeners();
	}

	/**
	 * One click handler serves every area, so onClick tells them apart by view id.
	 */
	private void setListeners() {
		backLayout.setOnClickListener(this);
		colleaguesLayout.setOnClickListener(this);
		myselfLayout.setOnClickListener(this);
		templateLayout.setOnClickListener(this);
		draftBoxLayout.setOnClickListener(this);
	}

	private void loadIcons(ImageView colleaguesIcon, ImageView myselfIcon, ImageView templateIcon) {
		float screenWidth = ScreenUtils2.getScreenWidth(this);
		Bitmap colleagues = BitmapFactory.decodeResource(getResources(), R.drawable.icon_colleagues);
		Bitmap myself = BitmapFactory.decodeResource(getResources(), R.drawable.icon_myself);
		Bitmap template = BitmapFactory.decodeResource(getResources(), R.drawable.icon_template);

		colleaguesIcon.setImageBitmap(scaleBitmap(screenWidth, colleagues));
		myselfIcon.setImageBitmap(scaleBitmap(screenWidth, myself));
		templateIcon.setImageBitmap(scaleBitmap(screenWidth, template));
	}

	private Bitmap scaleBitmap(float newWidth, Bitmap bitmap) {
		float scaleWidth = newWidth / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return bitmap;
	}

	/**
	 * Each area id maps to one action, and a view with any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draft_box:
			AppUtils.openActivity(CartoonEditActivity.this, DraftBoxActivity.class);
			break;
		case R.id.cartoon_edit_colleagues_relative:
			AppUtils.openActivity(CartoonEditActivity.this, ColleaguesMaterialActivity.class);
			break;
		case R.id.cartoon_edit_myself_relative:
			// Starts the photo choice flow; its result comes back through onActivityResult below.
			editHelper.showPhotoOptions();
			break;
		case R.id.cartoon_edit_template_relative:
			AppUtils.openActivity(CartoonEditActivity.this, TemplateListActivity.class);
			break;
		case R.id.back_layout:
			finish();
			break;
		}

	}

	/**
	 * Every result is handed to the PhotoPicker without checking the request code, so the picker
	 * has to ignore codes that are not its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		editHelper.onActivityResult(requestCode, resultCode, intent);
	}
}
