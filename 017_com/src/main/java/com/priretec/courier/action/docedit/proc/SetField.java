/*
 * Stores the configured value text, unconverted, into the document field named by source each time
 * it is invoked. Unlike the other procedures here, it catches no exceptions, so a failure from
 * getField or setValue reaches the caller.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

public class SetField extends AbstractEditProc
{
  public SetField()
  {
    super("Установка поля"); }

  private String source = ""; private String value = "";

  public void init(Element xnode) {
    super.init(xnode);
    this.source = xnode.getAttribute("source");
    this.value = xnode.getAttribute("value");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
  {
    dc.getField(this.source).setValue(this.value);
  }

  public String getSource() {
    return this.source; } 
  public void setSource(String source) { this.source = source; }

  public String getValue() {
    return this.value; } 
  public void setValue(String val) { this.value = val;
  }
}
