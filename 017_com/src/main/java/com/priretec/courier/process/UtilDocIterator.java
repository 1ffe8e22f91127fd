/*
 * Adapts a plain Iterator to DocIterator, casting each element to Doc in next.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DocIterator;

import java.util.Iterator;

/**
 * Переходник со стандартного итератора на DocIterator.
 *
 */
public class UtilDocIterator implements DocIterator {

  private Iterator iterator;
  /**
   * Supplied by the caller and never checked against the iterator's actual element count.
   */
  private int size;

  public UtilDocIterator(Iterator iterator, int size) {
    this.iterator = iterator;
    this.size = size;
  }

  public int size() {
    return size;
  }

  public Doc next() throws Exception {
    return (Doc)iterator.next();
  }

  public boolean hasNext() {
    return iterator.hasNext();
  }

  /**
   * Nothing to release; the wrapped Iterator has no close.
   */
  public void close() {
  }
}
