/*
 * Shows one image full screen with drag and pinch-zoom, plus save and close buttons. onCreate lays
 * out the views, then loadImage decodes on a worker thread, trying a bundled drawable, then a
 * cached file under the app's files directory, then a network fetch that is cached for next time,
 * and posts the result to a Handler on the main thread. That handler installs the bitmap, fits it
 * to the screen width and flips the ViewSwitcher to reveal it. Touches rebuild matrix from
 * savedMatrix, the state captured when the gesture began, and limitScale then clamps the zoom and
 * recenters through translateToCenter.
 */
package com.gv.djc.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.request.ApiHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BitmapUtils2;
import com.gv.djc.util.FileUtils;
import com.gv.djc.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class ImageZoomActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageView imageView;
	private ViewSwitcher viewSwitcher;
	private Button zoomInButton;
	private Button zoomOutButton;
	private Button saveButton;
	private Button closeButton;
	/**
	 * Original decoded image; saving, centering and the zoom buttons all read it, and it stays
	 * null until the load handler runs.
	 */
	private Bitmap bitmap;
	private Bitmap scaledBitmap;
	private static final double ZOOM_OUT_FACTOR = 0.8;
	private static final double ZOOM_IN_FACTOR = 1.25;
	/**
	 * Cumulative factors for button zoom, multiplied on each press and applied to the original
	 * bitmap.
	 */
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	// These matrices will be used to scale points of the image
	Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix at the start of a drag or pinch; moves are rebuilt from it, and
	 * limitScale falls back to it when the zoom passes MAX_SCALE.
	 */
	Matrix savedMatrix = new Matrix();
	// The 3 states (events) which the user is trying to perform
	static final int MODE_NONE = 0;
	static final int MODE_DRAG = 1;
	static final int MODE_ZOOM = 2;
	int mode = MODE_NONE;

	static final float MAX_SCALE = 4F;

	// these PointF objects are used to record the point(s) the user is touching
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;
	DisplayMetrics displayMetrics;
	/**
	 * Smallest scale a pinch may reach, set by fitToScreen from the screen and bitmap widths.
	 */
	float minScale;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		initViews();
		loadImage();
	}

	private void initViews() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		imageView.setOnTouchListener(this);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
		
		saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi") 
			@Override
			public void onClick(View v) {
				try {
					AppContext appContext = (AppContext) getApplication();
					String userSavedPath = appContext.getSavePath();
					String dir = userSavedPath;
					// Writes the full-size original as a JPEG at quality 100 under the user's save
					// directory with a generated name; only an IOException reports failure.
					BitmapUtils2.saveBitmap(ImageZoomActivity.this,dir + BitmapUtils2.generateFileName() + ".jpg", bitmap, 100);
					AppUtils.showToast(ImageZoomActivity.this, R.string.save_success);
				} catch (IOException e) {
					e.printStackTrace();
					AppUtils.showToast(ImageZoomActivity.this, R.string.save_fail);
				}
			}
		});
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	private void loadImage() {
		final String url = getIntent().getStringExtra("img_url");
		final String errorMsg = getString(R.string.msg_load_image_fail);
		// Created on the main thread during onCreate, so its messages are handled there and may
		// touch views; what 1 with a non-null bitmap means success, anything else shows the error
		// and closes the screen.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					bitmap = (Bitmap) msg.obj;
					imageView.setImageBitmap(bitmap);
					fitToScreen();
					limitScale();
					imageView.setImageMatrix(matrix);
					viewSwitcher.showNext();
					saveButton.setVisibility(View.VISIBLE);
				} else {
					AppUtils.showToastMessage(ImageZoomActivity.this, errorMsg);
					finish();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Bitmap loadedBitmap = null;
				String fname = FileUtils.toCacheName(url);
				try {
					// Blank URLs and ones ending in portrait.gif get the bundled widget_dface
					// drawable instead of a download.
					if(url.endsWith("portrait.gif") || StringUtils.isBlank(url)) {
						loadedBitmap = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.widget_dface);
					}
					if(loadedBitmap==null){
						// The cache lookup uses the name toCacheName derives from the URL, the
						// same name the network branch saves under, so opening one URL a second
						// time reads from disk.
						String path = getFilesDir() + File.separator + fname;
						File f = new File(path);
						if(f.exists()) {
							loadedBitmap = BitmapUtils2.loadBitmap(imageView.getContext(), fname);
						}
					}
					if(loadedBitmap==null){
						loadedBitmap = ApiHelper.fetchBitmap(url);
						if(loadedBitmap != null) {
							try {
								BitmapUtils2.saveBitmapDefault(imageView.getContext(), fname, loadedBitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The copy cached on disk is the fetched bitmap before processBitmap,
							// while the displayed one is the processed result.
							loadedBitmap = BitmapUtils2.processBitmap(ImageZoomActivity.this, loadedBitmap);
						}
					}
					// Reached even when every source returned null; the handler treats that null
					// as a failure.
					msg.what = 1;
					msg.obj = loadedBitmap;
				} catch (ApiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: 
            	// First finger: remember the current transform and the touch point, and start a
            	// drag.
            	savedMatrix.set(matrix);
            	startPoint.set(event.getX(), event.getY());
            	mode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: 
            	// Second finger: zoom starts only when the fingers are more than 10 px apart,
            	// which keeps the later newDist / oldDist ratio from jumping off a near-zero base.
            	oldDist = spacing(event);
            	if(oldDist > 10f){
            		savedMatrix.set(matrix);
            		midPoint(midPoint, event);
            		mode = MODE_ZOOM;
            	}
                break;
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_POINTER_UP:
            	mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
            	if(mode == MODE_DRAG){
	                matrix.set(savedMatrix);
	                // The offset is the total distance from the starting point applied to the
	                // saved matrix, not a per-event delta, so repeated move events never compound.
	                matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
	            }else if(mode == MODE_ZOOM){
	            	float newDist = spacing(event);
	            	if(newDist > 10f){
	            		matrix.set(savedMatrix);
	            		// Scale is relative to the pinch start: fingers going from 200 px to 300
	            		// px apart give 1.5, applied about the midpoint of the starting touch.
	            		float scale = newDist / oldDist;
	            		matrix.postScale(scale, scale, midPoint.x, midPoint.y);
	            	}
	            }
                break;
        }
        view.setImageMatrix(matrix);
        limitScale();
        return true;
    }	
    
    private void limitScale(){
    	float [] values = new float[9];
    	matrix.getValues(values);
    	// Clamping happens only mid-pinch, and values[0] is the matrix's horizontal scale. Below
    	// minScale the matrix becomes a pure scale, dropping any translation until centerImage
    	// runs; above MAX_SCALE it reverts to the pinch-start matrix.
    	if(mode==MODE_ZOOM){
			if(values[0] < minScale){
				matrix.setScale(minScale, minScale);
			}
			if(values[0] > MAX_SCALE){
				matrix.set(savedMatrix);
			}
		}
    	// Recentering runs on every call, drags included.
    	centerImage();
    }
    
    private void fitToScreen() {
		float scale;
		// The image is shrunk to the screen width only when it is at least as wide: a 2160 px
		// bitmap on a 1080 px screen gives 0.5, while a 720 px bitmap keeps scale 1 and is never
		// enlarged.
		if(bitmap.getWidth()>=displayMetrics.widthPixels) minScale = (float) displayMetrics.widthPixels / (float) bitmap.getWidth();
		else minScale = 1;
		scale = minScale;
		if (scale < 1.0) {
			matrix.postScale(scale, scale);
		}
	}
    
	private void centerImage() {
		translateToCenter(true, true);
	}
	protected void translateToCenter(boolean horizontal, boolean virtical) {
		Matrix m = new Matrix();
		m.set(matrix);
		// Maps the bitmap bounds through a copy of the current matrix to find where the image sits
		// on screen, leaving matrix unchanged until the final translate.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);
		
		float height = rect.height();
		float width = rect.width();
		
		float deltaX = 0f, deltaY = 0f;
		if(virtical) {
			int screenHeight = displayMetrics.heightPixels;
			// An image shorter than the screen is centered; a taller one is shifted only to close
			// a gap at the top or, failing that, to move its bottom edge down to the view's
			// height.
			if(height < screenHeight){
				deltaY = (screenHeight - height)/2 - rect.top;
			}else if(rect.top >0){
				deltaY = -rect.top;
			}else if(rect.bottom < screenHeight){
				deltaY = imageView.getHeight() - rect.bottom;
			}
		}
		
		if(horizontal){
			int screenWidth = displayMetrics.widthPixels;
			if(width < screenWidth){
				// The same rule applies across: a 540 px wide image with its left at 100 on a 1080
				// px screen gets deltaX = 270 - 100 = 170, landing at left 270.
				deltaX = (screenWidth - width)/2 - rect.left;
			}else if(rect.left > 0){
				deltaX = -rect.left;
			}else if(rect.right < screenWidth){
				deltaX = screenWidth - rect.right;
			}
		}
		
		matrix.postTranslate(deltaX, deltaY);
	}
	//Determine the space between the first two fingers
	@SuppressLint("NewApi")
	private float spacing(MotionEvent event){
		// Needs at least two pointers; it is called only on a second-finger down and during a
		// pinch.
		float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
	}
	
	//Calculate the mid point of the first two fingers
	@SuppressLint("NewApi")
	private void midPoint(PointF point, MotionEvent event){
		float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x/2, y/2);
	}

	@Override
	public void onClick(View v) {
		if(v == zoomInButton){
			zoomIn();
		}else if(v == zoomOutButton){
			zoomOut();
		}
	}

	private void zoomOut() {
		// Each press multiplies the running factor by 0.8 and rebuilds a scaled copy from the
		// original bitmap, so two presses give 0.64 of the original size without rescaling an
		// already scaled copy. The view then shows scaledBitmap while bitmap, used for saving,
		// stays untouched.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		scaleX *= ZOOM_OUT_FACTOR;
		scaleY *= ZOOM_OUT_FACTOR;
		Matrix scale = new Matrix();
		scale.postScale(scaleX, scaleY);
		scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, scale, true);
		imageView.setImageBitmap(scaledBitmap);
	}

	private void zoomIn() {
		try {
			// Mirror of zoomOut at 1.25 per press; two presses reach 1.5625.
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			scaleX *= ZOOM_IN_FACTOR;
			scaleY *= ZOOM_IN_FACTOR;
			Matrix scale = new Matrix();
			scale.postScale(scaleX, scaleY);
			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, scale, true);
			imageView.setImageBitmap(scaledBitmap);
		} catch (Exception e) {
		}

	}
}
