/*
 * Draggable view placed directly in a window through WindowManager. initView inflates a named
 * layout into the view, and setParams hands in the window's LayoutParams, which onTouchEvent then
 * edits. ACTION_DOWN records where the finger grabbed the view, and each ACTION_MOVE moves the
 * window so that point stays under the finger. ACTION_UP snaps the window to the left or right
 * screen edge at the last height. setParams must be called before the first touch, since every
 * move and release dereferences layoutParams.
 */
package com.gv.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gv.utils.GameResUtils;
import com.gv.utils.ScreenUtils;

/**
 * FloatButtonViews，View的代码编写
 */

public class FloatButtonView extends LinearLayout {
    private WindowManager windowManager;

    protected View rootView;
    /**
     * Static, so each new FloatButtonView overwrites it, and other classes read the one from the
     * most recently built view.
     */
    public static LinearLayout contentLayout;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    private ImageView leftIcon;
    private ImageView leftCloseButton;
    private ImageView rightIcon;
    private ImageView rightCloseButton;
    private ImageView floatIcon;

    private WindowManager.LayoutParams layoutParams;

    /**
     * touchX and touchY are the grab point within the view, set on ACTION_DOWN and again on
     * ACTION_UP. The raw values are screen positions minus the status bar height.
     */
    private float touchX;
    private float touchY;
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;

    public FloatButtonView(Context context) {
        super(context);
        initView(context);
    }

    public FloatButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public View initView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflates with this view as parent, so the layout's children become children of this
        // view. Resource ids are looked up by name.
        rootView = LayoutInflater.from(context).inflate(GameResUtils.getResId(context, "gameview_float_button", "layout"), this);

        //设置左边气泡
        leftLayout = (LinearLayout) rootView.findViewById(GameResUtils.getResId(context, "left", "id"));
        rightLayout = (LinearLayout) rootView.findViewById(GameResUtils.getResId(context, "right", "id"));

        contentLayout = (LinearLayout) rootView.findViewById(GameResUtils.getResId(context, "float_lin", "id"));
        leftIcon = (ImageView) rootView.findViewById(GameResUtils.getResId(context, "left_float_weafer", "id"));
        leftCloseButton = (ImageView) rootView.findViewById(GameResUtils.getResId(context, "left_float_close", "id"));

        rightIcon = (ImageView) rootView.findViewById(GameResUtils.getResId(context, "right_float_weafer", "id"));
        rightCloseButton = (ImageView) rootView.findViewById(GameResUtils.getResId(context, "right_float_close", "id"));


        return rootView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                touchY = event.getY();
                rawX = event.getRawX();
                rawY = event.getRawY() - ScreenUtils.getStatusBarHeight();

                // Snap example on a 1080-px-wide screen: a release at rawX 400 sets x to 0, and
                // one at 700 sets x to 1080. A release at exactly 540 matches neither branch and
                // leaves the last dragged position.
                if (rawX < ScreenUtils.getScreenW() / 2) {
                    layoutParams.x = 0;
                    // Subtracting the grab offset keeps the view's top where it was under the
                    // finger, instead of jumping to the touch point.
                    layoutParams.y = (int) (rawY - touchY);
                    if(touchX!=0 && touchY!=0 && layoutParams.x == 0 && ((touchY - touchX)>15)){
                    }
                    windowManager.updateViewLayout(this, layoutParams);
                    if(downRawX== rawX&&downRawY==rawY){
                    }

                } else if(rawX > ScreenUtils.getScreenW() / 2){
                    if(touchX!=0 && touchY!=0 && (touchX - touchY)>8) {
                    }
                    layoutParams.x = ScreenUtils.getScreenW();
                    layoutParams.y = (int) (rawY - touchY);
                    windowManager.updateViewLayout(this, layoutParams);
                    if(downRawX== rawX&&downRawY==rawY){
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - ScreenUtils.getStatusBarHeight();
                rawX = event.getRawX();
                rawY = event.getRawY() - ScreenUtils.getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() - ScreenUtils.getStatusBarHeight();
                updatePosition();
                break;
        }
        return true;

    }

    private void updatePosition() {
        // Example: a grab 20 px from the left edge with the finger at raw x 500 gives window x
        // 480, so the grab point stays under the finger.
        layoutParams.x = (int) (rawX - touchX);
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
