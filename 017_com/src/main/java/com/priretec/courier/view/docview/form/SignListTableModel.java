/*
 * Table model listing signature info objects, one row per signature, in five fixed columns: key,
 * algorithm, format, check status and creation time. Column classes, header names and tooltips
 * come from parallel arrays indexed by the column constants, and rows are read directly from the
 * list passed to setData.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.ui.table.IToolTipedTableModel;

import java.sql.Timestamp;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SignListTableModel
    extends AbstractTableModel implements IToolTipedTableModel{

  static final int SIGN_KEY           = 0;
  static final int SIGN_ALG       = 1;
  static final int SIGN_FORMAT       = 2;
  static final int SIGN_STATE    = 3;
  static final int SIGN_DATE    = 4;
  static final int FIELD_COUNT    = 5;

  /**
   * Timestamp is a subclass of Date, so JTable picks its date renderer for the last column.
   */
  private static Class[] colClasses = new Class[] {
      String.class,
      String.class,
      String.class,
      String.class,
      Timestamp.class};

  private static String[] colNames = new String[] {
      "Наименование","Система","Формат","Статус","Создана"};

  private static String[] colTips = new String[] {
      "Наименование","Система криптографии","Формат подписи","Статус проверки подписи", "Дата и время создания подписи"};

  private List list;

  public SignListTableModel(){}

  /**
   * Returns null for a row outside the list; list must already be set, since its size is read.
   */
  public ISignInfo getSign(int row){
    ISignInfo result = null;
    if( row>=0 && row<list.size() ){
      result = (ISignInfo)list.get(row);
    }
    return result;
  }
  
  public List getData(){
    return list;
  }

  /**
   * The list is kept by reference, not copied; the change event makes attached tables re-read
   * every row.
   */
  public void setData(List list){
    this.list = list;
    fireTableDataChanged();
  }

  public int getRowCount(){
    return list != null ? list.size() : 0;
  }

  public int getColumnCount(){
    return FIELD_COUNT;
  }

  public Class getColumnClass(int column){
    return colClasses[column];
  }

  public String getColumnName(int column){
    return colNames[column];
  }
  
  public String getColumnToolTip(int column){
	  return colTips[column];
  }

  public Object getValueAt(int rowIndex, int columnIndex){
    Object result = null;
    // With no list every cell is null, and getRowCount reports 0 rows.
    if(list!=null)
        switch(columnIndex){
        	case SIGN_KEY:
	        	ISignInfo sign = this.getSign(rowIndex);
	         	// A signature without a key shows fixed placeholder text instead.
	         	result = sign.getSignKey()==null ? "Неизвестный ключ": sign.getSignKey().toString();
	        	break;
	        case SIGN_ALG: result =  getSign(rowIndex).getSignAlgorithm().toString(); break;
	        case SIGN_FORMAT: result = getSign(rowIndex).getSignFormat().toString(); break;
	    	case SIGN_STATE:
        	   	sign = this.getSign(rowIndex);
	          	 // An unchecked signature shows a question mark; the stored check result is shown
	          	 // only after checking.
	          	 if(!sign.isChecked()){
	          		 result = "?";
	          	 }
	          	 else{
	          		 result = sign.getCheckResult();
	          	 }
	        	break;
	        case SIGN_DATE: result = getSign(rowIndex).getDate(); break;
        }

    return result;
  }
}
