/*
 * Second guide page: one checkbox per entry of the start_guide_select name and type arrays is
 * stacked at the centre of selectLayout, then slid toward fixed spots once the window has focus
 * and the layout has a size. The spots are given on a 600 by 600 design grid and scaled to the
 * real size. Checking or unchecking a box adds or removes its type id in selectedTypes. The skip
 * or enter button saves the sex code from the first page together with those types and closes the
 * page.
 */
package com.gv.djc.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class StartGuideSecondActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "StartGuideSecondActivity";

	/**
	 * Side length of the design grid that TARGET_POSITIONS uses.
	 */
	protected static final int DESIGN_SIZE = 600;
	/**
	 * One spot per item, paired by index with selectLayout's children; animateItems reads moves[i]
	 * for each child, so the arrays may hold at most eight entries.
	 */
	private static final Point[] TARGET_POSITIONS = {
			new Point(86, 20),
			new Point(330, 24),
			new Point(218, 128),
			new Point(474, 158),
			new Point(50, 218),
			new Point(350, 290),
			new Point(134, 384),
			new Point(380, 470),
	};

	protected int sex;
	protected ImageView skipButton;
	protected RelativeLayout selectLayout;
	protected Button enterButton;
	protected int viewWidth;
	protected int viewHeight;
	/**
	 * From/to pairs built by computePositions and rebuilt on each size change.
	 */
	private PointPair[] moves;
	/**
	 * Type ids of the checked boxes, each mapped to 1; unchecking removes the key, so the key set
	 * is the current selection.
	 */
	private Map<Integer, Integer> selectedTypes = new HashMap<Integer, Integer>();

	/**
	 * Stored as each checkbox's tag so the one shared listener can find the type id.
	 */
	private class SelectItem {
		int typeId;
		public CheckBox checkBox;
	}

	private class PointPair {
		Point from;
		Point to;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("StartGuideSecondActivity");
		setContentView(R.layout.start_guide_item2);

		// 0, the skip code, when the extra is absent.
		sex = getIntent().getIntExtra(StartGuideFirstActivity.EXTRA_SEX, 0);

		skipButton = (ImageView) findViewById(R.id.skip_btn);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the tapped button keeps a second tap on it from saving and finishing
				// again.
				skipButton.setEnabled(false);
				finishGuide();
			}
		});

		selectLayout = (RelativeLayout) findViewById(R.id.select_layout);
		enterButton = (Button) findViewById(R.id.enter_btn);
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterButton.setEnabled(false);
				finishGuide();
			}
		});

		populateItems();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The container's width and height are read once the window has focus; items animate only
		// when the size differs from the last one, so regaining focus without a resize does not
		// replay the slide.
		if (hasFocus) {
			// 计算各结点要目标位置
			boolean sizeChanged = computePositions();

			if (sizeChanged) {
				animateItems();
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * 增加结点
	 */
	protected void populateItems() {
		// 根据类型填充数据
		String[] names = getResources().getStringArray(R.array.start_guide_select_name);
		int[] ids = getResources().getIntArray(R.array.start_guide_select_type);
		int count = names.length;
		LayoutInflater inflater = AppUtils.getLayoutInflater(this);
		int p = (int) getResources().getDimension(R.dimen.space_5);
		// The name array sets the count, so the type array must have at least as many entries.
		for (int i = 0; i < count; i++) {
			View itemView = inflater.inflate(R.layout.start_guide_select_item, null);
			SelectItem item = new SelectItem();
			item.checkBox = (CheckBox) itemView.findViewById(R.id.select_btn);
			item.typeId = ids[i];
			item.checkBox.setText(names[i]);
			RelativeLayout.LayoutParams params;
			if (itemView.getLayoutParams() != null) {
				params = new RelativeLayout.LayoutParams(itemView.getLayoutParams());
			} else {
				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			// Every item starts centred, all on top of one another, before the slide moves it out.
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.setMargins(0, 0, 0, 0);
			item.checkBox.setTag(item);
			item.checkBox.setOnCheckedChangeListener(this);
			itemView.setPadding(p, p, p, p);
			itemView.setLayoutParams(params);
			// Inserting at index i keeps child order equal to array order, which pairs child i
			// with TARGET_POSITIONS[i].
			selectLayout.addView(itemView, i);
		}
	}

	/**
	 * 根据容器大小，计算各结点目标位置
	 *
	 * @return 是否和上次不同
	 */
	protected boolean computePositions() {
		int nw = selectLayout.getWidth();
		int nh = selectLayout.getHeight();
		boolean result = false;

		// Both sizes start at 0, so the first call on a laid-out container reports a change; a 0
		// by 0 container never does.
		if (viewWidth != nw || viewHeight != nh) {
			result = true;
			viewWidth = nw;
			viewHeight = nh;

			int centerX = viewWidth / 2;
			int centerY = viewHeight / 2;
			// The first child's size stands for every item when finding the centred corner, so
			// items of other sizes share its offset.
			View itemView = selectLayout.getChildAt(0);

			int offsetX = centerX - itemView.getWidth() / 2;
			int offsetY = centerY - itemView.getHeight() / 2;
			int count = TARGET_POSITIONS.length;
			moves = new PointPair[count];
			for (int i = 0; i < count; i++) {
				PointPair ppair = new PointPair();
				Point p1 = new Point();
				Point p2 = new Point();
				Point target = TARGET_POSITIONS[i];
				// Example: a 1200 by 900 container with a 100 by 60 first item gives offsets 550
				// and 420; target (86, 20) scales to (172, 30), and its from point is (-378,
				// -390). Multiplying before dividing keeps integer precision.
				p2.x = target.x * viewWidth / DESIGN_SIZE;
				p1.x = p2.x - offsetX;
				p2.y = target.y * viewHeight / DESIGN_SIZE;
				p1.y = p2.y - offsetY;
				ppair.from = p1;
				ppair.to = p2;
				moves[i] = ppair;
			}
		}
		return result;
	}

	/**
	 * 结点弹入动画
	 */
	protected void animateItems() {
		int count = selectLayout.getChildCount();

		for (int i = 0; i < count; i++) {
			final View itemView = selectLayout.getChildAt(i);
			PointPair pair = moves[i];

			// One-second slide per child from its from point to its to point; the callbacks do
			// nothing.
			Animation armotion = ApiUtils.createSlideAnimation(
					pair.from.x, pair.from.y, pair.to.x, pair.to.y, 1000L,
					itemView,
					new ApiUtils.AnimationCallback() {
						@Override
						public void onAnimationStart(Animation anim, View v) {
						}

						@Override
						public void onAnimationRepeat(Animation anim, View v) {
						}

						@Override
						public void onAnimationEnd(Animation anim, View v) {
						}
					});
			itemView.startAnimation(armotion);
		}
	}

	/**
	 * 引导结束
	 */
	protected void finishGuide() {
		// Saves the sex code and the selection map, whose values are all 1, through the API
		// client, then finishes the page.
		AppUtils.getAppContext(this).getApiClient().saveGuideSettings(sex, selectedTypes);
		AppUtils.finishActivity(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SelectItem item = (SelectItem) buttonView.getTag();

		if (isChecked) {
			// 被选中
			selectedTypes.put(item.typeId, 1);
			// Text colour marks the state: circle_text_select when checked, black when not.
			buttonView.setTextColor(getResources().getColor(R.color.circle_text_select));
		} else {
			// 未选中
			selectedTypes.remove(Integer.valueOf(item.typeId));
			buttonView.setTextColor(getResources().getColor(R.color.black));
		}
	}
}
