package com.priretec.courier.doc.contents;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;

/**
 * Attach content of a document.
 */
public class DocAttachContent {
  protected Doc ownedDoc;

  public DocAttachContent(Doc ownedDoc) {
    this.ownedDoc = ownedDoc;
  }
}
