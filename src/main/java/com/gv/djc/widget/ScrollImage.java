/*
 * A banner that inflates a GuideGallery and a page indicator and advances the gallery on a timer.
 * setItems installs the adapter and sizes the indicator, and gallery positions are reduced modulo
 * the item count to map onto items. startAutoScroll schedules an AutoScrollTask on a Timer and
 * starts a watcher thread. The task posts the next position to the handler, which sends a DPAD key
 * to the gallery. pauseAutoScroll and markUserInteracting hold the task back for about five
 * seconds; stopAutoScroll and detaching cancel it and wake any waiting run.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollImage extends RelativeLayout { 
	 
	/**
	 * Looked up by id after inflation; every use checks it for null.
	 */
	public GuideGallery gallery;
    /**
     * Set by setItems; the selection and click listeners divide by its size, so setItems must run
     * before the gallery reports either.
     */
    private List<Object> items;
    private OnScrollImageClickListener scrollImageClickListener;
    private PageControlView pageControlView = null;
    private TextView titleView = null;
    private float downX = 0, downY = 0;
    private GestureDetector gestureDetector;
    private Thread autoScrollThread = null;
    /**
     * Cleared by markUserInteracting and set back to true by the watcher thread after each loop
     * pass.
     */
    public boolean userIdle = true;
    /**
     * Ends the watcher loop. No code in this class sets it back to false, and once it is true
     * onAttachedToWindow no longer reschedules.
     */
    private boolean stopped = false;
    public AutoScrollTask autoScrollTask = null;
     int selectedPosition = 0;
    /**
     * Created here. Detaching cancels and nulls it, and scheduleAutoScroll builds a new one when
     * it is null.
     */
    Timer timer = new Timer();
    private int autoScrollMs = 0;
    private boolean started = false;
    Intent intent;
    Uri imageUri;
	
	public ScrollImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor returns before inflating, so gallery,
		// pageControlView and gestureDetector stay null.
		if (isInEditMode()) {
			return;
		}
		
		LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.scroll_image, this);
		
		gallery = (GuideGallery) findViewById(R.id.myImageScrollView);
		if (gallery != null) {

			gallery.setParentScrollImage(this);
			gallery.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// Example: with 3 items, gallery position 7 maps to page 1.
					int p = position % items.size() ;
					if( p >=0 && p < items.size() ){
						pageControlView.setCurrentPage(p);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { 
				}
			}); 
			
			
			gallery.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int p = position % items.size();
					if( p >=0 && p < items.size() ){
						Object item = items.get(p);
						if (item != null) {
							if (scrollImageClickListener != null) {
								// The listener gets the raw gallery position, while the item comes
								// from the position modulo the item count.
								scrollImageClickListener.onBannerClick(parent, view, position, id, item);
							}
						}
					}
				}
			});
		}

		
		if (!isInEditMode()) {
			pageControlView = (PageControlView) findViewById(R.id.myPageControlView);
		}

			gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener());
	}

	public boolean isStarted() {
		return this.started;
	}

	public interface OnScrollImageClickListener {
		public void onBannerClick(AdapterView<?> parent, View view, int position, long id, Object item);
	}

	public void setOnScrollImageClickListener(OnScrollImageClickListener onScrollImageClickListener) {
		scrollImageClickListener = onScrollImageClickListener;
	}

	public int getItemCount() {
		return (items != null) ? items.size() : 0;
	}

	/**
	 * items must be non-null, and its size sets the page count; the indicator starts on page 0.
	 */
	public void setItems(List<Object> items, Context context, BaseAdapter adapter) {
		this.items = items;
		int count = items.size();
		
		if (gallery != null) {
			
			gallery.setAdapter(adapter);
			
			
		}
		pageControlView.setCount(count);
		pageControlView.setCurrentPage(0);
	}

	/** 启动自动滚动 */
	public void startAutoScroll(int ms) {
		
		// Stored first because scheduleAutoScroll reads it for both the delay and the period.
		autoScrollMs = ms;
		scheduleAutoScroll();
				// 线程
		autoScrollThread = new Thread() {

			@Override
			public void run() {

				// Polls every 100 ms until stopAutoScroll sets stopped.
				while (!stopped) {

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// After user interaction the watcher waits 5 s more before it lets the task
					// resume.
					if (!userIdle) {
						// 等待
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Locks the current task, the same monitor its run waits on, so setting
					// resumed and notifying wakes a blocked run.
					synchronized (autoScrollTask) {
						if (!userIdle) {
							autoScrollTask.resumed = true;
							autoScrollTask.notifyAll();
						}
					}

					// Resetting each pass means one markUserInteracting call causes one pause.
					userIdle = true;

				}// end while

			}// end run
		};

		autoScrollThread.start();

		// Lets onAttachedToWindow know it may reschedule after a detach.
		this.started = true;
	}

	/** 停止自动滚动 */
	public void stopAutoScroll() {
		// Ends the watcher loop and cancels the timer task.
		stopped = true;
		// Cancels only the task; the timer stays until the view detaches.
		releaseAutoScrollTask();
	}

	/**
	 * Setting resumed and notifying frees a run blocked in wait(), and cancel stops later runs.
	 */
	private void releaseAutoScrollTask() {
		if (autoScrollTask != null) {
			synchronized (autoScrollTask) {
				autoScrollTask.cancel();
				autoScrollTask.resumed = true;
				autoScrollTask.notifyAll();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// At the first attach the field-initialized timer is non-null, so scheduling happens only
		// on a re-attach after onDetachedFromWindow cleared it.
		if (started && !stopped && timer == null) {
			scheduleAutoScroll();
		}
	}

	private void scheduleAutoScroll() {
		if (timer == null) {
			timer = new Timer();
		}
		// A fresh task each time, because a TimerTask can be scheduled only once. With ms 3000 the
		// first run comes at 6000 ms, then every 3000 ms.
		autoScrollTask = new AutoScrollTask();
		// 延迟两个周期后开始滚动，之后每 ms 滚动一次
		timer.schedule(autoScrollTask, autoScrollMs + autoScrollMs, autoScrollMs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling the timer lets a later attach build a new one.
		releaseAutoScrollTask();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * The next run then blocks in wait() until the watcher or releaseAutoScrollTask sets resumed
	 * again.
	 */
	public void pauseAutoScroll() {
		if( this.autoScrollTask != null )
			this.autoScrollTask.resumed = false;
	}

	/** 标记用户正在操作 */
	public void markUserInteracting() {
		userIdle = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Horizontal-dominant moves are never intercepted, so the gallery keeps swipes. Otherwise
		// the view intercepts only if super would and the gesture detector sees a
		// vertical-dominant scroll.
		float x = ev.getX();
		float y = ev.getY();
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float absx = Math.abs(x - downX);
				float absy = Math.abs(y - downY);
				// Example: 40 px across and 10 px down returns false.
				if (absx > absy) {
					return false;
				}
				break;
		}

		if( super.onInterceptTouchEvent(ev) ){
			return this.gestureDetector.onTouchEvent(ev);
		}	
		return false;
	}

	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// True when the vertical distance is at least the horizontal one.
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}
	}

	class AutoScrollTask extends TimerTask {

		/**
		 * Written by pauseAutoScroll without the lock, hence volatile.
		 */
		public volatile boolean resumed = true;

		@Override
		public void run() {
			
			synchronized (this) {
				// Waits in a loop so a wake-up only ends the wait once resumed is true; an
				// interrupt is cleared and the wait continues.
				while (!resumed) {
					try {
						wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}

			try {

				// The next position is the selection plus one, or 0 when there is no gallery.
				selectedPosition = 0;
				if (gallery != null) {
					selectedPosition = gallery.getSelectedItemPosition() + 1;
				}
				
				// Timer threads must not touch views, so the position goes through a Handler,
				// which binds to the looper of the thread that built this view.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("pos", selectedPosition);
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case 1:

				if (gallery != null) {
					// Nothing happens while the gallery reports a pause.
					if( !gallery.isAutoScrollPaused() ){
						int p = msg.getData().getInt("pos");
						// Example: with 5 items and selection 4, position 5 sends DPAD_LEFT;
						// otherwise DPAD_RIGHT.
						if( p >= gallery.getCount() ){
							gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
						}else{
							gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
						}
					}
				}
				break;
			}
		}
	};

}
