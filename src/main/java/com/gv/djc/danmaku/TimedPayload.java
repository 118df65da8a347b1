/*
 * Pairs a value with its creation time in milliseconds, stamped at construction.
 */
package com.gv.djc.danmaku;

public class TimedPayload<T>
{
  public long time = System.currentTimeMillis();
  
  public T value;
  
  public TimedPayload(T value)
  {
    this.value = value;
  }
}
