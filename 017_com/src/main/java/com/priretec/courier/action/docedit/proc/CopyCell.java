/*
 * Copies one cell of a document table into any number of cells: init reads the source table name,
 * column and row plus one DST entry per dest child element, and invoke reads the source cell once
 * and hands the value to each DST, which writes it into its own table.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* Процедура копирования значения ячейки таблицы документа
* в любую другую ячейку таблицы того же документа.
 */
public class CopyCell extends AbstractEditProc
{
  private String source;
  private String column;
  private int row;
  private List dst;

  public CopyCell()
  {
    super( "Копирпование ячейки" );
    source = "";
    column = "";
    row = 0;
    dst = new ArrayList();
  }

  public void init(Element xnode)
  {
    super.init(xnode);
    source = xnode.getAttribute("source");
    column = xnode.getAttribute("column");
    try
    {
      // A missing or non-numeric row attribute falls back to 0, e.g. row="" gives row 0.
      row = Integer.parseInt(xnode.getAttribute("row"));
    }
    catch(Exception e)
    {
      row = 0;
    }
    NodeList xlist = xnode.getElementsByTagName("dest");
    int n = xlist.getLength();
    for(int l=0;l<n;l++)
	{
      dst.add(new DST((Element)xlist.item(l)));
	}
  }

  public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
  {
    // Any failure reading the source cell abandons the whole copy silently.
    try
    {
      Object val = dc.getTable(source).getValue(row,column);
      Iterator it = this.dst.iterator();
      while(it.hasNext())
        ((DST)it.next()).setValue(val,dc);
    }
    catch(Exception ignore)
    {
    }
  }

  class DST
  {
    String table;
    int row;
    String column;
    public DST(Element xnode)
    {
      // The dest element's field attribute names the target table.
      table = xnode.getAttribute("field");
      column = xnode.getAttribute("column");
      try
      {
        row = Integer.parseInt(xnode.getAttribute("row"));
      }
      catch(Exception e)
      {
        row = 0;
      }
    }
    public void setValue(Object value, DocContent dc)
    {
      // Failures are caught per destination, so one bad dest table does not stop the remaining
      // copies.
      try
      {
        IDocTable tab = dc.getTable(table);
        tab.setValue(value,row,column);
      }
      catch(Exception ignore)
      {
      }
    }
  }

  public String getSource()
  {
    return this.source;
  }

  public void setSource(String source)
  {
    this.source = source;
  }
}
