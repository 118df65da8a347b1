package com.gv.djc.adapter;

import android.app.Activity;

import com.gv.djc.qcbean.NovelDetailInfo;

import java.util.ArrayList;

/**
 * The label grid of the novel detail page: LabelAdapter2's three-column cells over novel labels.
 */
public class LabelAdapter extends LabelAdapter2 {

	private ArrayList<NovelDetailInfo.NovelDetailLabel> labels;

	public LabelAdapter(Activity activity, int position, ArrayList<NovelDetailInfo.NovelDetailLabel> labels) {
		super(activity, position, labels);
		this.labels = labels;
	}

	@Override
	protected String getLabelName(int position) {
		return labels.get(position).getLabelname();
	}
}
