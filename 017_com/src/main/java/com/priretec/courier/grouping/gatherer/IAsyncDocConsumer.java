/*
 * Receives a document stream in stages: reset, start with the count, batches, then finish.
 */
package com.priretec.courier.grouping.gatherer;

import com.priretec.courier.grouping.DocIterator;

public interface IAsyncDocConsumer {
  public void startDocStream(int docCount);
  public void nextDocBatch(DocIterator docs) throws Exception;
  public void finishDocStream();
  public void resetDocNumber();
}
