package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * Row of the document tree: a document with the linked documents shown under it, its label and
 * its icon.
 */
public class DocHolder {

  private final String name;
  private final Doc doc;
  private final List<Doc> linkedDocs;
  private final Icon icon;

  /**
   * @param name - подпись строки
   * @param doc - документ
   * @param linkedDocs - связанные документы, null - нет связанных
   * @param icon - иконка
   */
  public DocHolder(String name, Doc doc, List<Doc> linkedDocs, Icon icon) {
    this.name = name;
    this.doc = doc;
    this.linkedDocs = linkedDocs != null ? linkedDocs : Collections.<Doc>emptyList();
    this.icon = icon;
  }

  public Doc getDoc() {
    return doc;
  }

  public List<Doc> getLinkedDocs() {
    return linkedDocs;
  }

  public Icon getIcon() {
    return icon;
  }

  @Override
  public String toString() {
    return name;
  }
}
