/*
 * Read-only view of document content: element count, names and iteration.
 */
package com.priretec.courier.doc.contents;

import java.util.Iterator;

/**
 * Содержимое документа
 */
public interface IContent<T> extends Iterable<T> {

  int size();

  Iterator<String> elementNames();

  @Override
  Iterator<T> iterator();
}
