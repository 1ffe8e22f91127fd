/*
 * Runs document gathering jobs one at a time on a daemon thread so the requesting thread is not
 * blocked. requestForGathering stops any running order and hands a new GatheringOrder to the
 * Sheduler, which holds at most one pending order and releases it after the pause. The run loop
 * starts each released order and waits for it to end before taking the next one. currentOrder is
 * shared between that loop and outside callers and is guarded by this object's monitor.
 */
package com.priretec.courier.grouping.gatherer;

import com.priretec.courier.grouping.DocIterator;

/**
 * Класс сборщика данных передаёт данные
 * при помощи интерфейса @see IAsyncDocConsumer в отдельном
 * потоке и не блокируя вызвавший requestForGathering() поток
 * 
 */
public class AsyncDocGatherer extends Thread {
  private IAsyncDocConsumer consumer;
  private Sheduler sheduler;
  private GatheringOrder currentOrder;

  /**
   * A newer order replaces a pending one that has not started yet, so rapid requests collapse into
   * the last one.
   */
  static class Sheduler {
    private GatheringOrder sheduledOrder;
    private long timeToStart;
    synchronized void sheduleOrder(GatheringOrder order, int pause) {
      sheduledOrder = order;
      timeToStart = System.currentTimeMillis() + pause;
      notify();
    }
    synchronized GatheringOrder getNextOrder() 
                                   throws InterruptedException {
      while (sheduledOrder == null) wait();
      // Polls in 500 ms slices, so a 300 ms pause starts the order after about 500 ms unless
      // another scheduling call wakes the wait earlier.
      while (System.currentTimeMillis() < timeToStart)
        wait(500);
      GatheringOrder order = sheduledOrder;
      sheduledOrder = null;
      return order;
    }
  }
  public AsyncDocGatherer(IAsyncDocConsumer _consumer) {
    super("AsyncDocGatherer Thread");
    consumer = _consumer;
    sheduler = new Sheduler();
    setDaemon(true);
  }
  private synchronized void setCurrentGathering(GatheringOrder order) {
    currentOrder = order;
  }
  public synchronized void disableGathering() {
    stopCurrentGathering();
    interrupt();
  }
  public synchronized void stopCurrentGathering() {
    if (currentOrder==null) return;
    currentOrder.stopGathering();
    try {
      currentOrder.waitToFinish();
    }
    catch (InterruptedException ignore) {}
    currentOrder = null;
  }
  public void requestForGathering(DocIterator _docIterator, int pause) {
    stopCurrentGathering();
    sheduler.sheduleOrder(
              new GatheringOrder(consumer, _docIterator), 
              pause
            );
  }
  public void run() {
    for (;;) {
      GatheringOrder order = null;
      try { 
        order = sheduler.getNextOrder();
      }
      catch (InterruptedException ex) {
        // Interruption while waiting for an order ends the thread.
        break;
      }
      setCurrentGathering(order);
      order.startGathering();
      try { 
        order.waitToFinish();
      }
      catch (InterruptedException ignore) {}
      setCurrentGathering(null);
    }
  }
}
