/*
 * Contract for a view wrapping a Swing table and its model. It sets up columns, grid, size and
 * indents, loads a document table as content, and stops editing.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.form.template.ViewTemplate;

import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public interface ITableView
{
  void setupView(Vector tcols, int rowSize, boolean drawGrid,
                 int columnIndent, int rowIndent);

  public void enableGrid(boolean value);
  
  void setViewSize(Dimension viewSize);

  String getName();

  JTable getTable();
  TableModel getModel();

  public void setTableContent(IDocTable docTable);

  public void stopEdit();
}
