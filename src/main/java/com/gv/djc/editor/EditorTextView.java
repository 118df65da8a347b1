package com.gv.djc.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gv.app.R;
import com.gv.djc.editor.entry.BubbleInfo;
import com.gv.djc.editor.entry.EditorDraftText;

/**
 * 编辑器文本框
 * A text box laid over an editor page, optionally inside a speech bubble. It is moved by
 * dragging, resized with the handle at its bottom-right corner and deleted with the handle at its
 * top-right corner (handles show while it has focus and layout changes are allowed). A tap on the
 * focused box asks for the text to be edited.
 */
public class EditorTextView extends View {

	public interface OnDeleteListener {
		void onDelete();
	}

	public interface OnEditClickListener {
		void onEditClick(String text, int colorIndex);
	}

	/**
	 * Text colours by palette index, in the order of the editor's colour buttons (0: black, the
	 * others colour resources).
	 */
	public static final int[] PALETTE = { 0, R.color.blue_danmu, R.color.gree_danmu,
			R.color.yellow_danmu, R.color.red_danmu };
	/** Text size steps in sp. */
	private static final int[] TEXT_SIZES = { 12, 14, 16, 18, 20, 24, 28, 32, 36 };
	private static final int DEFAULT_SIZE_STEP = 3;

	private String text = "";
	private int colorIndex = 0;
	private int sizeStep = DEFAULT_SIZE_STEP;
	private BubbleInfo bubble;
	private Bitmap bubbleBitmap;
	private boolean lockFocus;
	private boolean canAdjustLayout = true;
	private OnDeleteListener deleteListener;
	private OnEditClickListener editClickListener;

	private final float density;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;
	private int touchMode = MODE_NONE;
	private float downRawX, downRawY;
	private float startX, startY;
	private int startWidth, startHeight;
	private boolean moved;
	private boolean focusedAtDown;

	public EditorTextView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(1.5f * density);
		framePaint.setColor(Color.rgb(255, 138, 0));
		framePaint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
		handlePaint.setColor(Color.rgb(255, 138, 0));
		handlePaint.setTextAlign(Paint.Align.CENTER);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLayoutParams(new ViewGroup.LayoutParams((int) (200 * density), (int) (100 * density)));
		setX(40 * density);
		setY(80 * density);
		applyTextStyle();
	}

	// ------------------------------------------------------------ content

	/**
	 * Sets the text and its colour by palette index, and ends an edit (the focus lock).
	 */
	public void setTextWithColor(String text, int colorIndex) {
		this.text = text == null ? "" : text;
		if (colorIndex >= 0 && colorIndex < PALETTE.length) {
			this.colorIndex = colorIndex;
		}
		lockFocus = false;
		applyTextStyle();
		invalidate();
	}

	public String getText() {
		return text;
	}

	public int getColorIndex() {
		return colorIndex;
	}

	/**
	 * One size step bigger or smaller.
	 */
	public void setTextSize(boolean bigger) {
		int step = sizeStep + (bigger ? 1 : -1);
		if (step >= 0 && step < TEXT_SIZES.length) {
			sizeStep = step;
			applyTextStyle();
			invalidate();
		}
	}

	private void applyTextStyle() {
		textPaint.setTextSize(TEXT_SIZES[sizeStep] * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setColor(PALETTE[colorIndex] == 0 ? Color.BLACK
				: getResources().getColor(PALETTE[colorIndex]));
	}

	/**
	 * Puts the text in the bubble. The box takes the bubble's proportions and the share of the
	 * page width that the bubble asks for.
	 */
	public void setBubble(BubbleInfo bubble) {
		this.bubble = bubble;
		bubbleBitmap = null;
		if (bubble != null && !bubble.isDefault() && bubble.getImageRes() != 0) {
			bubbleBitmap = BitmapFactory.decodeResource(getResources(), bubble.getImageRes());
		}
		if (bubbleBitmap != null) {
			int pageWidth = getParent() instanceof View ? ((View) getParent()).getWidth() : 0;
			int width = pageWidth > 0 ? (int) (pageWidth * Math.max(bubble.getScale(), 0.3f))
					: getBoxWidth();
			int height = width * bubbleBitmap.getHeight() / Math.max(1, bubbleBitmap.getWidth());
			setBoxSize(width, height);
		}
		invalidate();
	}

	public void setLockFocus(boolean lockFocus) {
		this.lockFocus = lockFocus;
		invalidate();
	}

	public boolean isLockFocus() {
		return lockFocus;
	}

	/**
	 * With false the handles and frame are hidden and the box cannot be moved (while the page is
	 * rendered).
	 */
	public void setCanAdjustLayout(boolean canAdjustLayout) {
		this.canAdjustLayout = canAdjustLayout;
		invalidate();
	}

	public void setOnDeleteListener(OnDeleteListener listener) {
		this.deleteListener = listener;
	}

	public void setOnEditClickListener(OnEditClickListener listener) {
		this.editClickListener = listener;
	}

	// ------------------------------------------------------------ drafts

	/**
	 * Restores a saved text box: text, colour, size, bubble and its place on the page.
	 */
	public void setDraft(EditorDraftText draft) {
		if (draft == null) {
			return;
		}
		text = draft.getText() == null ? "" : draft.getText();
		if (draft.getIndex() >= 0 && draft.getIndex() < PALETTE.length) {
			colorIndex = draft.getIndex();
		}
		if (draft.getStatus() >= 0 && draft.getStatus() < TEXT_SIZES.length) {
			sizeStep = draft.getStatus();
		}
		applyTextStyle();
		BubbleInfo restored = null;
		if (!TextUtils.isEmpty(draft.getTitle())) {
			int res = getResources().getIdentifier(draft.getTitle(), "mipmap",
					getContext().getPackageName());
			if (res != 0) {
				restored = new BubbleInfo();
				restored.setImageRes(res);
				float[] c = parseFloats(draft.getExtra(), 8);
				if (c != null) {
					restored.setTopLeft(new PointF(c[0], c[1]));
					restored.setTopRight(new PointF(c[2], c[3]));
					restored.setBottomRight(new PointF(c[4], c[5]));
					restored.setBottomLeft(new PointF(c[6], c[7]));
				}
			}
		}
		bubble = restored;
		bubbleBitmap = restored == null ? null
				: BitmapFactory.decodeResource(getResources(), restored.getImageRes());
		setX(draft.getX());
		setY(draft.getY());
		if (draft.getWidth() > 0 && draft.getHeight() > 0) {
			setBoxSize((int) draft.getWidth(), (int) draft.getHeight());
		}
		invalidate();
	}

	public EditorDraftText getEditorDraftsText() {
		EditorDraftText draft = new EditorDraftText();
		draft.setType(bubbleBitmap != null ? 1 : 0);
		draft.setStatus(sizeStep);
		draft.setText(text);
		draft.setIndex(colorIndex);
		draft.setX(getX());
		draft.setY(getY());
		draft.setWidth(getBoxWidth());
		draft.setHeight(getBoxHeight());
		if (bubbleBitmap != null) {
			draft.setTitle(getResources().getResourceEntryName(bubble.getImageRes()));
			draft.setExtra(bubble.getTopLeft().x + "," + bubble.getTopLeft().y + ","
					+ bubble.getTopRight().x + "," + bubble.getTopRight().y + ","
					+ bubble.getBottomRight().x + "," + bubble.getBottomRight().y + ","
					+ bubble.getBottomLeft().x + "," + bubble.getBottomLeft().y);
		}
		return draft;
	}

	private static float[] parseFloats(String s, int count) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		String[] parts = s.split(",");
		if (parts.length != count) {
			return null;
		}
		float[] values = new float[count];
		try {
			for (int i = 0; i < count; i++) {
				values[i] = Float.parseFloat(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return values;
	}

	// ------------------------------------------------------------ size

	private int getBoxWidth() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		return getWidth() > 0 ? getWidth() : (lp != null ? lp.width : 0);
	}

	private int getBoxHeight() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		return getHeight() > 0 ? getHeight() : (lp != null ? lp.height : 0);
	}

	private void setBoxSize(int width, int height) {
		int min = (int) (48 * density);
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		}
		lp.width = Math.max(min, width);
		lp.height = Math.max(min, height);
		setLayoutParams(lp);
	}

	private float handleRadius() {
		return 12 * density;
	}

	// ------------------------------------------------------------ drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float inset = handleRadius();
		RectF box = new RectF(inset, inset, width - inset, height - inset);

		RectF textArea = new RectF(box);
		if (bubbleBitmap != null) {
			canvas.drawBitmap(bubbleBitmap, null, box, bitmapPaint);
			float left = box.left + box.width() * Math.min(bubble.getTopLeft().x, bubble.getBottomLeft().x);
			float right = box.left + box.width() * Math.max(bubble.getTopRight().x, bubble.getBottomRight().x);
			float top = box.top + box.height() * Math.min(bubble.getTopLeft().y, bubble.getTopRight().y);
			float bottom = box.top + box.height() * Math.max(bubble.getBottomLeft().y, bubble.getBottomRight().y);
			textArea.set(left, top, right, bottom);
		}
		textArea.inset(4 * density, 4 * density);

		if (textArea.width() > 0 && !TextUtils.isEmpty(text)) {
			StaticLayout layout = new StaticLayout(text, textPaint, (int) textArea.width(),
					Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
			canvas.save();
			canvas.clipRect(textArea);
			float dy = Math.max(0, (textArea.height() - layout.getHeight()) / 2);
			canvas.translate(textArea.left, textArea.top + dy);
			layout.draw(canvas);
			canvas.restore();
		}

		if (canAdjustLayout && (isFocused() || lockFocus)) {
			canvas.drawRect(box, framePaint);
			// delete handle, top right
			canvas.drawCircle(box.right, box.top, inset, handlePaint);
			drawCross(canvas, box.right, box.top, inset / 2);
			// resize handle, bottom right
			canvas.drawCircle(box.right, box.bottom, inset, handlePaint);
			drawArrow(canvas, box.right, box.bottom, inset / 2);
		}
	}

	private void drawCross(Canvas canvas, float cx, float cy, float r) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(2 * density);
		canvas.drawLine(cx - r, cy - r, cx + r, cy + r, p);
		canvas.drawLine(cx - r, cy + r, cx + r, cy - r, p);
	}

	private void drawArrow(Canvas canvas, float cx, float cy, float r) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setStrokeWidth(2 * density);
		canvas.drawLine(cx - r, cy - r, cx + r, cy + r, p);
		canvas.drawLine(cx + r, cy + r, cx, cy + r, p);
		canvas.drawLine(cx + r, cy + r, cx + r, cy, p);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		invalidate();
	}

	// ------------------------------------------------------------ touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canAdjustLayout || lockFocus) {
			return false;
		}
		float r = handleRadius();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			focusedAtDown = isFocused();
			moved = false;
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			startX = getX();
			startY = getY();
			startWidth = getWidth();
			startHeight = getHeight();
			touchMode = MODE_MOVE;
			if (focusedAtDown) {
				float ex = getWidth() - r;
				if (distance(event.getX(), event.getY(), ex, r) <= 1.5f * r) {
					if (deleteListener != null) {
						deleteListener.onDelete();
					}
					touchMode = MODE_NONE;
					return true;
				}
				if (distance(event.getX(), event.getY(), ex, getHeight() - r) <= 1.5f * r) {
					touchMode = MODE_RESIZE;
				}
			}
			requestFocus();
			requestFocusFromTouch();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			if (Math.abs(dx) > 4 * density || Math.abs(dy) > 4 * density) {
				moved = true;
			}
			if (touchMode == MODE_MOVE) {
				setX(startX + dx);
				setY(startY + dy);
			} else if (touchMode == MODE_RESIZE) {
				if (bubbleBitmap != null && startWidth > 0) {
					int width = (int) (startWidth + dx);
					setBoxSize(width, width * startHeight / startWidth);
				} else {
					setBoxSize((int) (startWidth + dx), (int) (startHeight + dy));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (touchMode != MODE_NONE && !moved && focusedAtDown && editClickListener != null) {
				lockFocus = true;
				editClickListener.onEditClick(text, colorIndex);
			}
			touchMode = MODE_NONE;
			getParent().requestDisallowInterceptTouchEvent(false);
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchMode = MODE_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
