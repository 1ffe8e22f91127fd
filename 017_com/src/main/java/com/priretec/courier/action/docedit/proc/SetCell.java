/*
 * Writes one configured value into a fixed cell of the document content, set by table source,
 * column and row. All four settings come from the XML element in init.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import org.w3c.dom.Element;

public class SetCell extends AbstractEditProc
{
  public SetCell()
  {
    super("Установка ячейки"); }

  private String source = ""; private String column = "";
  private int row = 0;
  private String value = "";

  public void init(Element xnode) {
    super.init(xnode);
    this.source = xnode.getAttribute("source");
    this.column = xnode.getAttribute("column");
    // getAttribute returns an empty string for a missing attribute, and parseInt rejects it, so a
    // missing or non-numeric row falls back to 0.
    String i = xnode.getAttribute("row");
    if (i != null) {
      try {
        this.row = Integer.parseInt(i);
      } catch (Exception ex) {
        this.row = 0;
      }
    }
    this.value = xnode.getAttribute("value");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
  {
    try
    {
      // The text is converted by the column type's string2Object so the stored object fits the
      // column. Any failure here or in setValue is swallowed silently by the catch below.
      Object val = dc.getTable(this.source).getColumnType(this.column).string2Object(this.value);
      dc.getTable(this.source).setValue(val, this.row, this.column);
    }
    catch (Exception ignore)
    {
    }
  }

  public String getSource() {
    return this.source; } 
  public void setSource(String source) { this.source = source; }

  public String getValue() {
    return this.value; } 
  public void setValue(String val) { this.value = val;
  }
}
