/*
 * Adds up the numeric values of all rows of a tag's content, then restores the shared row cursor.
 */
package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.script.Tag;

import java.math.BigDecimal;

class Sum extends Function{
  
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
    // Starting from zero means no rows give 0 rather than null.
    BigDecimal sum = new BigDecimal(0);
    try{
      Num funcNum = new Num();
      Object[] values = new Object[1];
      for( int i = 0; i<rows; i++){
        content.setRow(i);
        values[0] = tag.getValue();
        if( values[0]==null ){
          continue;
        }
        // Num converts each non-null row, so "1,5" adds 1.5 and blank or unparsable text adds 0.
        funcNum.init(values);
        BigDecimal rowVal = (BigDecimal)funcNum.getValue();
        sum = sum.add(rowVal);
      }
      value = sum;
    }finally{
      content.setRow(oldRow);
    }
  }
  
}
