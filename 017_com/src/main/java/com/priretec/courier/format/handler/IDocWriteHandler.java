/*
 * Single-document counterpart of the list callback, receiving one document, sender, recipient and
 * file name.
 */
package com.priretec.courier.format.handler;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

/**
 * Интерфейс обработчика документа на запись
 */
public interface IDocWriteHandler {
  void docWrited(Doc doc,Org from, Org to,String fileName) throws Exception;
}
