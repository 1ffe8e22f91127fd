package com.priretec.util.profiling;

/**
 * Measures elapsed time for the debug log. It runs from creation (or start()) until stop();
 * toString() gives the time measured so far.
 */
public class Stopwatch
{
  private long begin;
  private long end = -1;

  public Stopwatch()
  {
    start();
  }

  public void start()
  {
    begin = System.currentTimeMillis();
    end = -1;
  }

  public void stop()
  {
    end = System.currentTimeMillis();
  }

  /** elapsed milliseconds */
  private long getTime()
  {
    return (end < 0 ? System.currentTimeMillis() : end) - begin;
  }

  public String toString()
  {
    return getTime() + " ms";
  }
}
