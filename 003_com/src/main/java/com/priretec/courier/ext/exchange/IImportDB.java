package com.priretec.courier.ext.exchange;

import java.util.List;

import org.w3c.dom.Element;

/** Расширение для вычисления значений полей при импорте из базы данных
 */
public interface IImportDB {
  /**
   * Receives the whole "class" element, so an extension can read its own attributes.
   */
  void init(Element xnode);
  /**
   * col holds the source values in the order of the child elements.
   */
  Object execute(ImportField fld, List col);
}
