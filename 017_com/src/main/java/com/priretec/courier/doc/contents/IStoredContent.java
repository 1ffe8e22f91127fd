/*
 * Document content that can also be looked up and filled by name, and loaded from or saved to a
 * database object.
 */
package com.priretec.courier.doc.contents;

import com.priretec.util.DBObject;

import java.sql.SQLException;
import java.util.Enumeration;

/**
 * Сохраняемое содержимое документа
 */
public interface IStoredContent<T> extends IContent<T>, Cloneable {

  String getName();

  boolean have(String name);

  T get(String name);

  T put(String name, T element);

  void setElements(Enumeration<T> e);

  void load(DBObject dbms) throws SQLException;

  void save(DBObject dbms) throws SQLException;
}
