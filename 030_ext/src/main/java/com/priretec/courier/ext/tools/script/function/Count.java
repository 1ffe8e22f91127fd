/*
 * Counts the rows of a tag's content whose value is non-blank. It moves the shared row cursor over
 * every row and puts it back afterwards.
 */
package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.script.Tag;

import java.math.BigDecimal;

class Count extends Function{
  
  public boolean isTagFunction() {
    return true;
  }
  
  public void init(Tag[] tags) throws Exception{
    // Any other number of tags leaves value null.
    if( tags.length==1 ){
      init(tags[0]);
    }
  }
  
  private void init(Tag tag) throws Exception{
    ContentFieldInfo content = tag.getContent();
    int oldRow = content.getRow();
    int rows = content.getRowCount();
    BigDecimal sum = new BigDecimal(0);
    BigDecimal add = new BigDecimal(1);
    try{
      for( int i = 0; i<rows; i++){
        content.setRow(i);
        Object val = tag.getValue();
        // A value that is null or only whitespace is not counted, so the rows "a", "  " and null
        // give 1.
        if( val!=null && val.toString().trim().length()>0 ){
          sum = sum.add(add);
        }
      }
      value = sum;
    }finally{
      content.setRow(oldRow);
    }
  }
  
}
