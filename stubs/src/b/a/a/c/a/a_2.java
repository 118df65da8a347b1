// Stand-in for the danmaku (bullet comment) renderer library behind b.a.a.* (not served by any registry under
// these names): a plain stand-in with only the members com.gv.djc.danmaku calls.
package b.a.a.c.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain danmaku view: holds the parsed items and, while playing and shown, draws each item's text
 * moving from the right edge to the left over its display time.
 */
public class a_2 extends View implements b.a.a.a.f {

    private final List<b.a.a.b.b.c_2> items = new ArrayList<b.a.a.b.b.c_2>();
    private final b.a.a.b.b.e_2 timer = new b.a.a.b.b.e_2();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private b.a.a.b.c.a_2 parser;
    private b.a.a.a.c_2.a_2 callback;
    private b_2 drawTask;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean shown = true;
    private boolean loop;
    private boolean autoStart = true;
    private int onePageCount = -1;
    private long baseTime;

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean a() {
        return prepared;
    }

    @Override
    public void a(b.a.a.b.c.a_2 parser) {
        this.parser = parser;
        parseInto();
        prepared = true;
        if (callback != null)
            callback.a();
        else if (autoStart)
            i();
    }

    private void parseInto() {
        if (parser == null)
            return;
        parser.a(getWidth(), getHeight(), getResources().getDisplayMetrics().density, timer);
        b.a.a.b.b.a.c_2 list = parser.b();
        if (list != null) {
            synchronized (items) {
                items.addAll(list.items);
            }
        }
        invalidate();
    }

    @Override
    public void a(b.a.a.b.b.c_2 item) {
        if (item == null)
            return;
        item.a(timer);
        synchronized (items) {
            items.add(item);
        }
        invalidate();
    }

    @Override
    public void a(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void b(boolean loop) {
        this.loop = loop;
    }

    @Override
    public void f() {
        parseInto();
    }

    @Override
    public boolean h() {
        return parser != null && prepared;
    }

    @Override
    public void i() {
        started = true;
        paused = false;
        baseTime = SystemClock.uptimeMillis() - timer.a;
        invalidate();
    }

    @Override
    public void k() {
        shown = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void l() {
        shown = false;
        invalidate();
    }

    @Override
    public void m() {
        started = false;
        prepared = false;
        synchronized (items) {
            items.clear();
        }
        parser = null;
    }

    @Override
    public void o() {
        if (started && paused) {
            paused = false;
            baseTime = SystemClock.uptimeMillis() - timer.a;
            invalidate();
        }
    }

    @Override
    public void p() {
        paused = true;
    }

    @Override
    public boolean s() {
        return shown;
    }

    @Override
    public void u() {
        synchronized (items) {
            items.clear();
        }
        timer.a = 0;
        baseTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void setOnePageCount(int count) {
        this.onePageCount = count;
    }

    @Override
    public void setIDrawTask(b_2 task) {
        this.drawTask = task;
    }

    @Override
    public void setCallback(b.a.a.a.c_2.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public View getSelfView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || !shown)
            return;
        if (!paused) {
            timer.a(SystemClock.uptimeMillis() - baseTime);
            if (callback != null)
                callback.a(timer);
        }
        long now = timer.a;
        int width = getWidth();
        boolean pending = false;
        long lastEnd = 0;
        float lineY = 0;
        synchronized (items) {
            for (b.a.a.b.b.c_2 item : items) {
                long duration = item.x != null ? item.x.a : 0;
                lastEnd = Math.max(lastEnd, item.j + duration);
                if (now < item.j) {
                    pending = true;
                    continue;
                }
                if (!item.a(now) || item.k == null)
                    continue;
                pending = true;
                paint.setTextSize(item.r > 0 ? item.r : 24);
                paint.setColor(0xFF000000 | item.m);
                float textWidth = paint.measureText(item.k);
                float progress = duration > 0 ? (now - item.j) / (float) duration : 1f;
                float x = width - progress * (width + textWidth);
                lineY += paint.getTextSize() * 1.2f;
                if (lineY > getHeight())
                    lineY = paint.getTextSize() * 1.2f;
                canvas.drawText(item.k, x, lineY, paint);
            }
        }
        if (!pending && loop && lastEnd > 0) {
            timer.a = 0;
            baseTime = SystemClock.uptimeMillis();
            pending = true;
        }
        if (pending && !paused)
            postInvalidateOnAnimation();
        else if (callback != null && !pending)
            callback.b();
    }
}
