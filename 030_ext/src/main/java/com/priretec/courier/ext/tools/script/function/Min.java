/*
 * Finds the smallest numeric value over all rows of a tag's content, then restores the shared row
 * cursor.
 */
package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.script.Tag;

import java.math.BigDecimal;

class Min extends Function{
  
  public boolean isTagFunction() {
    return true;
  }
  
  public void init(Tag[] tags) throws Exception{
    if( tags.length==1 ){
      init(tags[0]);
    }
  }
  
  private void init(Tag tag) throws Exception{
    ContentFieldInfo content = tag.getContent();
    int oldRow = content.getRow();
    int rows = content.getRowCount();
    BigDecimal min = null;
    try{
      Num funcNum = new Num();
      Object[] values = new Object[1];
      for( int i = 0; i<rows; i++){
        content.setRow(i);
        values[0] = tag.getValue();
        // Null rows are skipped; with no rows, or only null rows, value stays null.
        if( values[0]==null ){
          continue;
        }
        // Num turns text such as "1,5" into 1.5 and unparsable text into 0, so such a row can
        // become the minimum.
        funcNum.init(values);
        BigDecimal val = (BigDecimal)funcNum.getValue();
        min = min!=null ? min.min(val) : val;
      }
      value = min;
    }finally{
      content.setRow(oldRow);
    }
  }

}
