/*
 * Lazily created, single-instance loader manager that keeps one DanmakuSource. Both loading
 * overloads create that source on first use, pass it the inherited b value, then load text or set
 * a stream. b() resets the manager, releases the source and re-enables loading; c() also ends in
 * b().
 */
package com.gv.djc.danmaku;

import android.content.Context;

import com.gv.app.AppContext;
import com.gv.djc.util.AppUtils;

import java.io.InputStream;

public class DanmakuManager
  extends b.a.a.b.a.a_2
{
  protected AppContext appContext;
  private static DanmakuManager instance;
  private boolean enabled = true;
  private DanmakuSource loader;

  @Override
  public b.a.a.b.c.c_2 d()
  {
    return getLoader();
  }

  private DanmakuManager(Context context)
  {
    this.appContext = AppUtils.getAppContext(context);
  }

  /**
   * Only the first call's context is used; later contexts are ignored.
   */
  public static DanmakuManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new DanmakuManager(context);
    }
    return instance;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public DanmakuSource getLoader()
  {
    return this.loader;
  }
  
  @Override
  public void a(String extra)
	      throws b.a.a.b.a.b_2
	  {
	    if (this.loader == null) {
	      this.loader = new DanmakuSource(this.appContext);
	    }
	    this.loader.setTime(this.b);
	    this.loader.load(extra, this.enabled);
	  }

  
  @Override
  public void a(InputStream extra)
	      throws b.a.a.b.a.b_2
	  {
	    try
	    {
	      if (this.loader == null) {
	        this.loader = new DanmakuSource(this.appContext);
	      }
	      this.loader.setTime(this.b);
	      this.loader.setStream(extra);
	      return;
	    }
	    catch (Exception ex)
	    {
	      throw new b.a.a.b.a.b_2(ex);
	    }
	  }
  
  @Override
  public boolean b(String stag)
      throws b.a.a.b.a.b_2
  {
    // Loads stag as text only when the superclass accepts it.
    if (!super.b(stag)) {
      return false;
    }
    a(stag);
    return true;
  }

  @Override
  public void b()
  {
    super.b();
    if (this.loader != null) {
      this.loader.release();
    }
    // Re-enabled after reset, so the next text load passes enabled as true.
    setEnabled(true);
  }
  @Override
  public void c()
  {
    super.c();
    b();
  }
}
