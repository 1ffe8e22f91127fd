package com.priretec.courier.doc;

import com.priretec.util.Msg;

/**
 * Поток, который периодически "трогает" объект ({@link Pingable#ping()}).
 * Поток - демон, поэтому не мешает завершению программы.
 */
public class Ping extends Thread
{
  private final Pingable target;

  /** Период в миллисекундах */
  private final long period;

  public Ping(Pingable target, long period)
  {
    super("Ping");
    this.target = target;
    this.period = period;
    setDaemon(true);
  }

  public void run()
  {
    while (true)
    {
      try
      {
        Thread.sleep(period);
      }
      catch (InterruptedException ex)
      {
        return;
      }
      // A failed ping is logged; the next one runs on schedule.
      try
      {
        target.ping();
      }
      catch (Exception ex)
      {
        Msg.logStackTrace(ex);
      }
    }
  }
}
