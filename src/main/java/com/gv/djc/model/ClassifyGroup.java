package com.gv.djc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类筛选组：a title with its options (text and id) and the selected option.
 */
public class ClassifyGroup {

	/** Colours of the selection, by selected index. */
	private static final String[] COLORS = new String[] { "#FF5A5F", "#3FA9F5",
			"#7AC943", "#FF931E", "#9B59B6" };

	private String title;
	/** The title's type id, sent along with the chosen option id. */
	private int titleId;
	private List<String> names = new ArrayList<String>();
	private List<Integer> ids = new ArrayList<Integer>();
	private int selected = -1;

	public ClassifyGroup() {
	}

	public ClassifyGroup(String title, int type, String[] items, int[] ids) {
		this.title = title;
		this.titleId = type;
		int count = Math.min(items.length, ids.length);
		for (int i = 0; i < count; i++) {
			this.names.add(items[i]);
			this.ids.add(ids[i]);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public int getTypeId() {
		return titleId;
	}

	/** Adds the id of the next option. */
	public void setType(int type) {
		ids.add(type);
	}

	/** Adds the text of the next option. */
	public void setName(String name) {
		names.add(name);
	}

	public int size() {
		return names.size();
	}

	public String getItemText(int position) {
		return names.get(position);
	}

	public int getOptionId(int position) {
		return ids.get(position);
	}

	public void select(int position) {
		selected = position;
	}

	public int getSelectedIndex() {
		return selected;
	}

	public int getSelectedPosition() {
		return selected;
	}

	public boolean isSelected(int position) {
		return selected == position;
	}

	public boolean hasSelection() {
		return selected >= 0 && selected < ids.size();
	}

	/** A "#RRGGBB" colour for the given index. */
	public String getColor(int index) {
		if (index < 0) {
			index = 0;
		}
		return COLORS[index % COLORS.length];
	}
}
