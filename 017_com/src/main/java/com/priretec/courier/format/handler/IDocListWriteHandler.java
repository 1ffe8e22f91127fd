/*
 * Callback contract that receives a document list, its sender and recipient organisations, and a
 * file name.
 */
package com.priretec.courier.format.handler;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;

import java.util.List;

/**
 * Интерфейс обработчика списка документов на запись
 */
public interface IDocListWriteHandler {
  void docListWrited(List<Doc> docs, Org from, Org to,String fileName) throws Exception;
}
