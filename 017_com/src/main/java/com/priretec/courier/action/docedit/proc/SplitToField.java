/*
 * Combines the states of several document fields into one summary string in the destination field.
 * init collects the field names from the source elements in document order. invoke reports, for
 * each field, whether its value starts with "0".
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplitToField extends AbstractEditProc
{
  public SplitToField()
  {
    super("Склеивание полей"); }

  private Vector source = new Vector();
  private String destination = "";

  public void init(Element xnode) {
    super.init(xnode);
    this.destination = xnode.getAttribute("dest");

    // getElementsByTagName searches all descendants, not only direct children.
    NodeList xlist = xnode.getElementsByTagName("source");
    int n = xlist.getLength();
    for (int i = 0; i < n; i++) {
      String s = ((Element)xlist.item(i)).getAttribute("field");
      this.source.addElement(s);
    }
  }

  // Writes "<count> 1:<state> 2:<state> ..." into the destination field
  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    int n = this.source.size();
    StringBuffer sb = new StringBuffer(new StringBuffer().append(n).append(" ").toString());
    for (int i = 0; i < n; i++) {
      if (i > 0) sb.append(" ");
      // A field that cannot be read is skipped without stopping the loop, though its separating
      // space has already been appended.
      try {
        DocField f = dc.getField((String)this.source.elementAt(i));
        sb.append(i + 1);
        sb.append(":");
        // Example: with two sources valued "0" and "5", the result is "2 1:" plus the first label,
        // then " 2:" plus the second label. A value starting with "0" gets the first label, and
        // any other value gets the second.
        sb.append(f.getValue().startsWith("0") ? "Пусто" : "Выбрано");
      }
      catch (Exception ignore) {
      }
    }
    dc.getField(this.destination).setValue(sb.toString());
  }

  public Vector getSource() {
    return this.source; } 
  public void setSource(Vector source) { this.source = source; }

  public String getDestination() {
    return this.destination; } 
  public void setDestination(String destination) { this.destination = destination;
  }
}
