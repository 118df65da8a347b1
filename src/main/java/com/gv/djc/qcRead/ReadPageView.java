/*
 * Draws one page of reading text onto a canvas, using colors, sizes and margins from the
 * ReadSettings singleton. The constructor builds the paints once. setPageBean supplies the page
 * and its lines and must be called before the view draws, since onDraw reads page without a null
 * check. Only pages of type 0 get text; first pages also get their title lines above the body.
 */
package com.gv.djc.qcRead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import com.gv.djc.qcbean.PageBean;

import java.util.ArrayList;

public class ReadPageView extends View {
	PageBean page;
	ArrayList<String> lines;
	int drawY;
	ReadSettings readSettings;
	Context context;
	int viewWidth, viewHeight;
	private int batteryLevel = 100;
	TextPaint contentPaint;
	Paint titlePaint;
	Paint statusPaint;

	/**
	 * Paint sizes and colors are read from settings only here, so a settings change reaches the
	 * paints only through a new view.
	 */
	public ReadPageView(Context context, int displayWidth, int displayHeight) {
		super(context);
		this.viewWidth = displayWidth;
		this.viewHeight = displayHeight;
		this.context = context;
		readSettings = ReadSettings.getInstance(context);
		// 绘制正文
		contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		contentPaint.setTextAlign(Align.LEFT);
		contentPaint.setTextSize(readSettings.getTextSize());
		contentPaint.setColor(readSettings.getTextColor());
		contentPaint.setAntiAlias(true);
		contentPaint.setTextAlign(Align.LEFT);
		// 绘制标题
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTextAlign(Align.LEFT);
		titlePaint.setTextSize(readSettings.getTitleSize());
		titlePaint.setColor(readSettings.getTextColor());
		titlePaint.setAntiAlias(true);

		statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statusPaint.setTextAlign(Align.LEFT);
		// The status paint uses a fixed 32 px size rather than a setting.
		statusPaint.setTextSize(32);
		statusPaint.setColor(readSettings.getTextColor());
		statusPaint.setAntiAlias(true);
	}

	public void setPageBean(PageBean page) {
		this.page = page;
		lines = page.getContent();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The background is filled for every page type, text or not.
		canvas.drawColor(readSettings.getBackgroundColor());

		if (page.getType() == 0) {
			// 绘制的是文本
			drawY = readSettings.getMarginTop();
			// Each title line adds half a title line space plus the title size to reach its
			// baseline, then another half after it. Example: marginTop 40, titleLineSpace 20 and
			// titleSize 30 put the first baseline at 40 + 10 + 30 = 80 and move drawY to 90, so a
			// second line sits at 130; titleSpace is added once after all title lines.
			if (page.isFirstPage()) {
				// 如果是第一页，则绘制标题
				ArrayList<String> title = page.getTitle();
				if (title.size() > 0) {
					for (String line : title) {
						// 绘制文字
						drawY += readSettings.getTitleLineSpace() / 2;
						drawY += readSettings.getTitleSize();
						canvas.drawText(line, readSettings.getMarginLeft(), drawY, titlePaint);
						drawY += readSettings.getTitleLineSpace() / 2; // 下移
					}
					// 在下移一段空行
					drawY += (readSettings.getTitleSpace());
				}
			}
			if (lines.size() > 0) {
				// Body lines advance tempY the same way, so each line takes lineSpace + textSize.
				// Example: lineSpace 16 and textSize 24 starting from 100 give baselines 132 and
				// 172.
				int tempY = drawY;
				for (int i = 0; i < lines.size(); i++) {
					String text = lines.get(i);
					tempY = tempY + readSettings.getLineSpace() / 2;
					tempY = tempY + readSettings.getTextSize();

					canvas.drawText(text, readSettings.getMarginLeft(), tempY, contentPaint);

					tempY = tempY + readSettings.getLineSpace() / 2;
				}
			} else {
				System.out.println("-----------aaaaaa-------");
			}
		}
	}

	private void drawStatusBar(Canvas canvas) {
		String time = "20:00";
		String power = "WIFI";// 网络状态
		int offset = readSettings.screenWidth - 20 - 45;
		int top = 10;
		int bottom = 32;
		Paint paint1 = new Paint();
		paint1.setColor(Color.BLACK);
		paint1.setAntiAlias(true);
		paint1.setStyle(Paint.Style.STROKE);
		Rect rect1 = new Rect(offset, top, offset + 45, bottom);
		canvas.drawRect(rect1, paint1);

		Paint paint2 = new Paint(paint1);
		paint2.setStyle(Paint.Style.FILL);
		canvas.drawText(batteryLevel + "", offset, 30, statusPaint);
		Rect rect2 = new Rect(offset + 45, 18, offset + 45 + 6, 24);
		canvas.drawRect(rect2, paint2);
		canvas.drawText(time, offset - 60, 30, statusPaint);
		canvas.drawText(power, offset - 60 - 60, 30, statusPaint);
	}

}
