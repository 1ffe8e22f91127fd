/*
 * Static helpers that copy whole rows between Object arrays and a DocTableModel. Array positions
 * are matched to the document table's column names in order. getRow and setRow both look up
 * columns through getCollumnsName, so array index i always pairs with column name i. removeAll and
 * addRow change the row count through the model itself.
 */
package com.priretec.courier.util;

import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;

public class TableUtils
{
  public static boolean isEmpty(DocTableModel docTableModel) 
  { 
    if (0 >= docTableModel.getRowCount())
      return true;
    return false;
  }
  
  /**
   * Returns an array sized by the model's column count; on an empty model every slot stays null.
   */
  public static Object[] getRow(DocTableModel docTableModel, int rowIndex)
  {
    Object[] att = new Object[docTableModel.getColumnCount()];
    ITableRow itr = docTableModel.getRow(rowIndex);
    
    String []collumnsName = getCollumnsName(docTableModel);
    if (!isEmpty(docTableModel))
    {
      for(int currentCollumn = 0; currentCollumn < collumnsName.length; 
          currentCollumn++)
        att[currentCollumn] = itr.getValue(collumnsName[currentCollumn]);
    }
    return att;
  }
  
  private static String [] getCollumnsName(DocTableModel docTableModel)
  {
    return docTableModel.getDocTable().columnNames();
  }
  /**
   * Rows are removed from the last index down, so the indices still to be removed stay valid as
   * rows shift.
   */
  public static void removeAll(DocTableModel docTableModel)
  { 
    if (isEmpty(docTableModel))
      return;
    int rowCount = docTableModel.getRowCount();
    for(int currentRow = rowCount - 1; currentRow >=0; currentRow--)
    {
      docTableModel.removeRow(currentRow); 
    }
  }
  public static void addRow(DocTableModel docTableModel, Object []att)
  { 
    docTableModel.addRow();
    setRow(docTableModel, docTableModel.getRowCount(), att);
  }
  /**
   * att must hold at least as many elements as there are column names, or the loop throws
   * ArrayIndexOutOfBoundsException.
   */
  public static void setRow(DocTableModel docTableModel, int rowIndex, Object []att)
  { 
    String [] collumnsName = getCollumnsName(docTableModel);
    // always fills the last row of the model
    ITableRow itr = 
      docTableModel.getRow(docTableModel.getRowCount() - 1);
    

    for(int currentCollumn = 0; currentCollumn < collumnsName.length; 
        currentCollumn++)
      itr.setValue(att[currentCollumn], collumnsName[currentCollumn]);
  }
}
