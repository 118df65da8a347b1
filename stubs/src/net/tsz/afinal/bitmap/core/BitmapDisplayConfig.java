// Stand-in for afinal's BitmapDisplayConfig (afinal is not served by any registry): only the members the app calls.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {

    /** Animation types: 1 fades the image in; any other value shows it at once. */
    public static final int ANIMATION_FADE_IN = 1;

    private int animationType;
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap loadingBitmap;
    private Bitmap loadfailBitmap;

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadfailBitmap() {
        return loadfailBitmap;
    }

    public void setLoadfailBitmap(Bitmap loadfailBitmap) {
        this.loadfailBitmap = loadfailBitmap;
    }

    BitmapDisplayConfig copy() {
        BitmapDisplayConfig c = new BitmapDisplayConfig();
        c.animationType = animationType;
        c.bitmapWidth = bitmapWidth;
        c.bitmapHeight = bitmapHeight;
        c.loadingBitmap = loadingBitmap;
        c.loadfailBitmap = loadfailBitmap;
        return c;
    }
}
