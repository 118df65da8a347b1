package com.gv.djc.ui;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.adapter.TemplateAdapter;
import com.gv.djc.util.AppUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 模板列表：选择一个漫画模板。
 * With "isNeedRequest" the chosen template's panels go back to the caller as the result extra
 * "points"; otherwise the editor is opened with type 2 (chosen template), the points and the
 * theme extras this screen was given ("themeId", "themeName", "themeImage").
 */
public class TemplateListActivity extends BaseActivity {

	/**
	 * Panels of each template as polygons in 0..1 fractions of the page, clockwise from the top
	 * left. Index 0 is the blank page (one panel), as TemplateAdapter labels it.
	 */
	private static final float[][][] TEMPLATES = {
		{ { 0.072222225f, 0.048148148f, 0.92777777f, 0.048148148f, 0.92777777f, 0.95185184f, 0.072222225f, 0.95185184f } },
		{ { 0.05f, 0.04f, 0.95f, 0.04f, 0.95f, 0.48f, 0.05f, 0.48f },
		  { 0.05f, 0.52f, 0.95f, 0.52f, 0.95f, 0.96f, 0.05f, 0.96f } },
		{ { 0.05f, 0.04f, 0.95f, 0.04f, 0.95f, 0.48f, 0.05f, 0.48f },
		  { 0.05f, 0.52f, 0.48f, 0.52f, 0.48f, 0.96f, 0.05f, 0.96f },
		  { 0.52f, 0.52f, 0.95f, 0.52f, 0.95f, 0.96f, 0.52f, 0.96f } },
		{ { 0.05f, 0.04f, 0.48f, 0.04f, 0.48f, 0.48f, 0.05f, 0.48f },
		  { 0.52f, 0.04f, 0.95f, 0.04f, 0.95f, 0.48f, 0.52f, 0.48f },
		  { 0.05f, 0.52f, 0.48f, 0.52f, 0.48f, 0.96f, 0.05f, 0.96f },
		  { 0.52f, 0.52f, 0.95f, 0.52f, 0.95f, 0.96f, 0.52f, 0.96f } },
		{ { 0.05f, 0.04f, 0.95f, 0.04f, 0.95f, 0.40f, 0.05f, 0.56f },
		  { 0.05f, 0.60f, 0.95f, 0.44f, 0.95f, 0.96f, 0.05f, 0.96f } },
	};

	/** Preview of each entry of TEMPLATES, in the same order. */
	private static final int[] TEMPLATE_IMAGES = {
		R.drawable.template_0, R.drawable.template_1, R.drawable.template_2,
		R.drawable.template_3, R.drawable.template_4
	};

	private boolean needRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("TemplateListActivity");
		setContentView(R.layout.activity_template_list);
		needRequest = getIntent().getBooleanExtra("isNeedRequest", false);

		((TextView) findViewById(R.id.title_txt)).setText(R.string.template_list_title);
		findViewById(R.id.back_layout).setOnClickListener(AppUtils.getBackListener(this));

		GridView grid = (GridView) findViewById(R.id.template_grid);
		grid.setAdapter(new TemplateAdapter(this, TEMPLATE_IMAGES));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onTemplateChosen(position);
			}
		});
	}

	private void onTemplateChosen(int index) {
		ArrayList<ArrayList<PointF>> shapes = buildShapes(TEMPLATES[index]);
		if (needRequest) {
			Intent data = new Intent();
			data.putExtra("points", shapes);
			setResult(RESULT_OK, data);
		} else {
			Intent source = getIntent();
			Intent intent = new Intent(this, EditorMainActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("points", shapes);
			intent.putExtra("themeId", source.getStringExtra("themeId"));
			intent.putExtra("themeName", source.getStringExtra("themeName"));
			intent.putExtra("themeImage", source.getStringExtra("themeImage"));
			startActivity(intent);
		}
		finish();
	}

	private static ArrayList<ArrayList<PointF>> buildShapes(float[][] template) {
		ArrayList<ArrayList<PointF>> shapes = new ArrayList<ArrayList<PointF>>();
		for (float[] panel : template) {
			ArrayList<PointF> points = new ArrayList<PointF>();
			for (int i = 0; i + 1 < panel.length; i += 2) {
				points.add(new TemplatePoint(panel[i], panel[i + 1]));
			}
			shapes.add(points);
		}
		return shapes;
	}

	/**
	 * A PointF that survives the Serializable "points" extra (PointF itself is not
	 * Serializable, so its x and y are written here).
	 */
	static class TemplatePoint extends PointF implements Serializable {
		private static final long serialVersionUID = 1L;

		TemplatePoint(float x, float y) {
			super(x, y);
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeFloat(x);
			out.writeFloat(y);
		}

		private void readObject(ObjectInputStream in) throws IOException {
			x = in.readFloat();
			y = in.readFloat();
		}
	}
}
