package com.priretec.courier.ext.okdp.expense;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.fill.dict.FillVisitor;

/**
 * Заполнитель, читающий и записывающий поля объекта данных
 * <code>ExpenseData</code> по их именам.
 */
public class FillExpenseData implements FillVisitor{

  private ExpenseData    data;

  public FillExpenseData( ExpenseData data){
    this.data=data;
  }

  public void setDocContent(DocContent dc){}

  public void setRow(int row) {
  }

  /**
   * Write errors are ignored, so a bad value leaves the field unchanged.
   */
  public void putValue(String fieldName, String value){
    try{
      data.setProperty(fieldName, value);
    }catch (Exception exc){/* ошибки записи поля игнорируются */}
  }

  public String getValue(String fieldName){
    // Null and unknown fields are returned as an empty string.
    Object v = data.getProperty(fieldName);
    return v!=null ? v.toString() : "";
  }

}
