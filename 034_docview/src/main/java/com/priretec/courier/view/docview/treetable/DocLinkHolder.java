package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;

/**
 * Класс узла - документ, с которым связан другой документ данного холдера.
 * 
 */
public class DocLinkHolder extends DocHolder {

  /**
   * @param doc - документ
   */
  public DocLinkHolder(Doc doc) {
    // A link row has no linked documents and no icon, and its label comes from getName rather than
    // toString.
    super(doc.getType().getName(), doc, null, null);
  }

}
