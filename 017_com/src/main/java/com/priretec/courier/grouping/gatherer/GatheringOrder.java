/*
 * Runs one pass over a DocIterator on its own low-priority daemon thread, feeding the consumer
 * batch by batch. The consumer sees resetDocNumber, then startDocStream with the total size, then
 * repeated nextDocBatch calls, then finishDocStream even when an error occurs. The thread can be
 * started only once, so each request needs a new order.
 */
package com.priretec.courier.grouping.gatherer;

import com.priretec.courier.grouping.DocIterator;
import com.priretec.util.Msg;

class GatheringOrder implements Runnable {
  private Thread thread;
  private DocIterator docIterator;
  private IAsyncDocConsumer consumer;
  private volatile boolean stopFlag;
  
  GatheringOrder(IAsyncDocConsumer consumer,
                 DocIterator docIterator) {
    this.consumer = consumer;
    this.docIterator = docIterator;
    thread = new Thread(this, "GatheringOrder");
    thread.setDaemon(true);
    thread.setPriority(Thread.MIN_PRIORITY);
  }
  void startGathering() {
    thread.start();
  }
  public void run() {
    consumer.resetDocNumber();
    consumer.startDocStream(docIterator.size());
    try {
      // The volatile stop flag is checked between batches, so stopping takes effect only after the
      // current batch returns.
      while (!stopFlag==true && docIterator.hasNext()) {
        consumer.nextDocBatch(docIterator);
        Thread.yield();
      }  
    } catch (Exception ex) {
    	Msg.logStackTrace(ex);
    	String msg = new StringBuffer().
    			append("Ошибка чтения списка документов: ").
    			append(ex).toString();
    	Msg.message(Msg.ALERT, msg);
    } finally {
    	consumer.finishDocStream();
    }
  }  
  boolean isGathering() {
    return thread.isAlive();
  }
  void stopGathering() {
    stopFlag = true;
  }
  void waitToFinish() throws InterruptedException {
    thread.join();
  }
}
