/*
 * Feeds the full document type list into a select editor that also allows null.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.SelectWithNullEditor;

import java.util.Vector;

/**
 * Редактор выбора типа документа
 */
public class DocTypeEditor extends SelectWithNullEditor {

  protected Vector getListValues()  {
    return (Vector)DocType.getFullTypeList();
  }
}
