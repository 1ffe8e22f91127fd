/*
 * Static helpers that write component geometry, JTable column layout and selection, and JTree
 * expansion and selection as string entries of a Properties under a caller-given prefix, and parse
 * them back. Table restoring hides the columns listed under ".Hide", then reorders, then sets
 * widths, then reselects rows, so each later step works on the trimmed and reordered column model.
 * Missing keys leave the related setting unchanged, while malformed numbers can throw
 * NumberFormatException.
 */
package com.priretec.ui;

import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Class that contains utility methods for stateable component.
 * Columns order, width and selected rows can be saved to and restored 
 * from <code>Properties</code> instance.
 */
public class StateableUtils{

  private static final String SELECTED_ROWS_PART = ".SelectedRows";
  private static final String ORDER_PART = ".Order";
  private static final String ORDER_NUMBER_PART = ".OrderNumber";

  private static final String DELIM_STRING = ",";

  public static void saveComponentState(Component comp, Properties prop, String part){
    Point p = comp.getLocation();
    // Negative coordinates are not saved, so a window partly off the top or left edge keeps any
    // older stored location.
    if(p.x >= 0 && p.y >= 0){
      prop.put(part + ".Location", "" + p.x + " " + p.y);
    }

    Dimension d = comp.getSize();
    prop.put(part + ".Size", ""+ d.width + " " + d.height);
  }
  
  public static void restoreComponentState(Component comp, Properties prop, String part){
    // Values are two space-separated integers: "120 80" gives x=120, y=80. A value with only one
    // token makes the second nextToken throw NoSuchElementException.
    String s = prop.getProperty(part + ".Location");
    if(s != null){
      StringTokenizer st = new StringTokenizer(s);
      int x = Integer.parseInt(st.nextToken());
      int y = Integer.parseInt(st.nextToken());
      comp.setLocation(x, y);
    }

    s = prop.getProperty(part + ".Size");
    if(s != null){
      StringTokenizer st = new StringTokenizer(s);
      int w = Integer.parseInt(st.nextToken());
      int h = Integer.parseInt(st.nextToken());
      comp.setSize(w, h);
    }

  }  

  
  public static void saveTableState(Properties prop, String part, JTable table){

     // A null Properties makes table saving do nothing.
     if(prop != null){
      // Сохранить ширину столбцов
      saveColumnsWidth(prop, part, table);

       // Сохранить порядок столбцов
      saveColumnsOrder(prop, part, table);

      // Сохранить номера выделенных строк для нового формата строк - через запятую
      saveSelectedRows(prop, part, table);
    }

  }

  /**
   * Сохранить ширину столбцов
   */
  private static void saveColumnsWidth(Properties prop, String part, JTable table){
    TableColumnModel cm = table.getColumnModel();

    Enumeration en = cm.getColumns();
    while(en.hasMoreElements()){
      TableColumn tc = (TableColumn)en.nextElement();
      // The key is the prefix, a dot and the column identifier: part "grid" and identifier "Name"
      // give the entry "grid.Name" = "75".
      prop.put(getKey(part, tc), String.valueOf(tc.getWidth()));
    }    
  }

  /**
   * Получить имя ключа свойства для котлонки.
   */
  private static String getKey(String part, TableColumn tc) {
    return new StringBuilder(part).append('.').append(tc.getIdentifier()).toString();
  }

  /**
   * Сохранить порядок столбцов
   */
  private static void saveColumnsOrder(Properties prop, String part,
                                       JTable table) {
    // Earlier entries are read so that columns missing from the current model keep their saved
    // positions. The format is "identifier,index" pairs joined by ';'.
    String prevOrderNumberStr = prop.getProperty(part + ORDER_NUMBER_PART, "");
    StringTokenizer st = new StringTokenizer(prevOrderNumberStr, ";");
    List<String> prevOrderNumberList = new ArrayList<String>();
    while(st.hasMoreElements()){
      prevOrderNumberList.add(st.nextToken());
    }

    TableColumnModel cm = table.getColumnModel();
    StringBuffer orderNumber = new StringBuffer(100);
    int columnCount = cm.getColumnCount();
    for(int columnIndex = 0;columnIndex < columnCount;columnIndex++){
      TableColumn tc = cm.getColumn(columnIndex);
      String identifier = tc.getIdentifier().toString();
      // Each entry is the identifier, a comma and the view index; a table showing Name then Age
      // writes "Name,0;Age,1".
      orderNumber.append(identifier);
      orderNumber.append(',');
      orderNumber.append(columnIndex);

      for (Iterator<String> it = prevOrderNumberList.iterator();
           it.hasNext(); ) {
        String string = it.next();
        // Drops older entries for the same identifier, so each present column is written once.
        // Testing with the trailing comma keeps "Age" from matching "AgeGroup,3".
        if(string.startsWith(identifier + ',')){
          it.remove();
        }
      }

      if(columnIndex!=columnCount-1){
        orderNumber.append(';');
      } 
    }
    // Remaining entries belong to columns not in the current model and are appended after the
    // current ones. Previous "Name,1;Id,0;Age,2" with current columns Name and Age gives
    // "Name,0;Age,1;Id,0".
    if(!prevOrderNumberList.isEmpty()){
      orderNumber.append(';');
      for (Iterator<String> it = prevOrderNumberList.iterator();
           it.hasNext(); ) {
        orderNumber.append(it.next());
        if(it.hasNext()){
          orderNumber.append(';');
        }
      }
    }

    prop.put(part + ORDER_NUMBER_PART, orderNumber.toString());
  }

  /**
   * Сохранить номера выделенных строк для нового формата строк - через запятую
   */
  private static void saveSelectedRows(Properties prop, String part,
                                               JTable table) {
    int[] selectedRows = table.getSelectedRows();

    StringBuffer selected = new StringBuffer(100);
    int count = 0;
    // Row indices are joined by commas without spaces: rows 1, 3 and 4 give "1,3,4". No selection
    // stores an empty string.
    for(int i:selectedRows){
      selected.append(Integer.toString(i));
      count++;
      if(count < selectedRows.length){
        selected.append(',');
      }
    }

    prop.put(part + SELECTED_ROWS_PART, selected.toString());
  }

  public static void restoreTableState(Properties prop, String part, JTable table){
    // A null Properties makes table restoring do nothing.
    if(prop != null){

      // Скрыть ненужные столбцы
      hideUnwantedColumns(prop, part, table);

      // Восстановить порядок столбцов
      restoreColumnsOrder(prop, part, table);

      // Восстановить ширину столбцов
      restoreColumnsWidth(prop, part, table);

      // Восстановление номеров выделенных строк для нового формата строк - через запятую
      restoreSelected(prop, part, table);
    }
  }

  /**
   * Восстановить ширину столбцов
   */
  private static void restoreColumnsWidth(Properties prop, String part, JTable table) {
    TableColumnModel cm = table.getColumnModel();
    Enumeration en = cm.getColumns();
    while(en.hasMoreElements()){
      TableColumn tc = (TableColumn)en.nextElement();
      String key = getKey(part, tc);
      // A missing width key falls back to the current width, so only stored columns change. Both
      // the width and the preferred width are set to the stored value.
      int width = Integer.parseInt(prop.getProperty(key, String.valueOf(tc.getWidth())));
      tc.setWidth(width);                                               
      tc.setPreferredWidth(width);
    }
  }

  /**
   * Восстановить порядок столбцов
   */
  private static void restoreColumnsOrder(Properties prop, String part,
                                   JTable table) {
    TableColumnModel cm = table.getColumnModel();

    String orderNumberStr = prop.getProperty(part + ORDER_NUMBER_PART, "");

    // An empty .OrderNumber falls back to the older .Order format: a comma-separated identifier
    // list in which a name's position is its target index.
    if(orderNumberStr.length() == 0){

      // Совместимость с форматом порядка столбцов
      int i = 0;
      StringTokenizer st = new StringTokenizer(prop.getProperty(part + ORDER_PART, ""),
                                               DELIM_STRING);
      while(st.hasMoreElements()){
        String identifier = st.nextToken();
        try{
          // getColumnIndex throws IllegalArgumentException for an unknown identifier, and the
          // catch skips that name without using up a target index. "Id,Name" on a table with no Id
          // column moves Name to index 0.
          int columnIndex = cm.getColumnIndex(identifier);
          final int newIndex = i++;
          if(columnIndex != newIndex){
            cm.moveColumn(columnIndex, newIndex);
          }
        }catch(IllegalArgumentException ignore){
        }
      }
    } else{
      // Entries are applied in stored order, each moving its column to the saved index. For
      // entries in ascending index order, as saveColumnsOrder writes present columns, each move
      // leaves the columns already placed where they are.
      StringTokenizer st = new StringTokenizer(orderNumberStr, ";");
      while(st.hasMoreElements()){
        String nextToken = st.nextToken();
        int commaIndex = nextToken.indexOf(',');
        String identifier = nextToken.substring(0, commaIndex);
        String indexStr = nextToken.substring(commaIndex + 1);
        try{
          int columnIndex = cm.getColumnIndex(identifier);
          // A non-numeric index throws NumberFormatException, a subclass of
          // IllegalArgumentException. The catch therefore skips that entry, just as it skips
          // unknown identifiers and out-of-range targets rejected by moveColumn.
          final int newIndex = Integer.valueOf(indexStr);
          if(columnIndex != newIndex){
            cm.moveColumn(columnIndex, newIndex);
          }
        } catch(IllegalArgumentException ignore){
        }
      }
    }

  }

  private static void hideUnwantedColumns(Properties prop, String part, JTable table) {
     TableColumnModel cm = table.getColumnModel();
     // ".Hide" holds comma-separated view indices, read against the column model before any
     // reordering; "0,2" hides the first and third columns.
     StringTokenizer st = new StringTokenizer(prop.getProperty(part + ".Hide","" ), DELIM_STRING);
     // Columns are collected first and removed afterwards, so removing one does not shift the
     // indices of the others.
     List<TableColumn> hidden = new ArrayList<TableColumn>();
     while(st.hasMoreElements()){
       hidden.add(cm.getColumn(Integer.parseInt(st.nextToken())));
     }
     for(TableColumn tc : hidden){
       cm.removeColumn(tc);
     }
  }

  /**
   * Восстановление номеров выделенных строк для нового формата строк - через запятую
   */
  private static void restoreSelected(Properties prop, String part, JTable table) {
    // The selection is cleared first, so with no stored rows the table ends up with nothing
    // selected.
    table.clearSelection();
    Object selectedRowsObj = prop.get(part + SELECTED_ROWS_PART);

    if(selectedRowsObj != null && selectedRowsObj.toString().length() > 0){
      String[] selectedRows = selectedRowsObj.toString().split(",");

      int index = 0;
      // Marks the following changes as one adjusting sequence for selection listeners; the call
      // with false below ends it.
      table.getSelectionModel().setValueIsAdjusting(true);
        int rowCount = table.getRowCount();
        // When the number of stored indices equals the current row count, every row is selected in
        // one interval without looking at the indices; 3 rows and "0,2,5" select rows 0 to 2.
        if(rowCount != 0 && rowCount == selectedRows.length){
          table.setRowSelectionInterval(0, rowCount - 1);
        } else{
          for(String rowStr:selectedRows){
            index = Integer.valueOf(rowStr);
            // Indices outside the current row range are skipped; each valid one is added to the
            // selection.
            if(index >= 0 && index < table.getRowCount()){
              table.addRowSelectionInterval(index, index);
            }
          }
      }
      table.getSelectionModel().setValueIsAdjusting(false);
    }
  }



    
  public static void saveTreeState(Properties prop, String part, JTree tree){
    if(prop != null){
      int rows = tree.getRowCount();
      // One character per visible row, '+' for expanded and '-' for not; three visible rows with
      // the first two expanded give "++-".
      char s[] =  new char[rows]; 

      // saving openned nodes
      for(int i = 0; i < rows; i++){
        s[i] = tree.isExpanded(i) ? '+' : '-';
      }

      // Indices refer to the rows visible at save time. The selection saved next is the lowest
      // selected row, or -1 when nothing is selected.
      prop.put(part + ".RowsExpanded", new String(s));

      // saving selected 
      prop.put(part + ".RowSelected",""+tree.getMinSelectionRow());
    }
  }
  
  public static void restoreTreeState(Properties prop, String part, JTree tree){
    if(prop != null){

      // restoring openned nodes
      String s= prop.getProperty(part + ".RowsExpanded", "");
      int rows = s.length();
      // The string is walked top-down. Each expansion inserts child rows below row i, so once rows
      // before i are in their saved state, index i names the same row it did at save time, as long
      // as the tree's structure is unchanged.
      for(int i = 0; i < rows; i++){
        if(s.charAt(i) == '+')
        {
          tree.expandRow(i);
        }
      }
      
      // Row 0 is given as the fallback value for when no selection is stored.
      int sel = ConfigProp.getProperty(prop, part + ".RowSelected", 0);
      // A negative value, including the -1 saved for no selection, becomes row 0, so restoring
      // selects the first row.
      if(sel < 0 ||sel > tree.getRowCount()){ 
        sel = 0;
      }
      tree.setSelectionRow(sel);
    }
  }

  
}
