/*
 * First guide page: picking the man or woman button, or tapping skip, records a sex code of 1, 2
 * or 0 and opens the second guide page with that code in the EXTRA_SEX extra.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gv.app.R;
import com.gv.djc.util.AppUtils;

public class StartGuideFirstActivity extends BaseActivity {

	public static final String TAG = "StartGuideFirstActivity";
	/**
	 * Extra key that StartGuideSecondActivity reads back.
	 */
	public static final String EXTRA_SEX = "sex";

	protected RadioGroup sexGroup;
	protected RadioButton manButton;
	protected RadioButton womanButton;
	protected ImageView skipButton;
	/**
	 * 1 for man, 2 for woman, 0 when skipped; set just before each navigation.
	 */
	protected int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("StartGuideFirstActivity");
		setContentView(R.layout.start_guide_item1);

		sexGroup = (RadioGroup) findViewById(R.id.sex_group);
		manButton = (RadioButton) findViewById(R.id.man_btn);
		manButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the checking event navigates; the unchecked event a radio group sends to
				// the other button is ignored.
				if (isChecked) {
					sex = 1;
					goToSecondPage();
				}
			}
		});
		womanButton = (RadioButton) findViewById(R.id.woman_btn);
		womanButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sex = 2;
					goToSecondPage();
				}
			}
		});
		skipButton = (ImageView) findViewById(R.id.skip_btn);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = 0;
				// Clearing the check after setting 0 produces only unchecked events, which the
				// listeners above ignore, so skip opens the next page once with 0.
				sexGroup.clearCheck();
				goToSecondPage();
			}
		});
	}

	protected void goToSecondPage() {
		Intent nextIntent = new Intent(this, StartGuideSecondActivity.class);
		nextIntent.putExtra(EXTRA_SEX, sex);
		AppUtils.startActivity(this, StartGuideSecondActivity.class, nextIntent);
	}
}
