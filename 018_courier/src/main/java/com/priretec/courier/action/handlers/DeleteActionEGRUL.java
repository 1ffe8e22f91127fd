/*
 * Delete action that accepts every document: each one counts as a main document and passes the
 * type check.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;

public class DeleteActionEGRUL extends DeleteActionBase
{
  /* Разрешен пакет */
  @Override
  public boolean isMainDoc(Doc doc)
  {
    return true;
  }

  /* Разрешен пакет */
  @Override
  public boolean checkDocType(Doc doc)
  {
    return true;
  }
}
