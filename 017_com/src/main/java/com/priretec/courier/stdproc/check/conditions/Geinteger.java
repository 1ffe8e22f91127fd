/*
 * Passes when the document field, read as an int, is at least the given value.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

public class Geinteger extends IntegerCondition
{
  public Geinteger()
  {
  }

  public boolean check( DocField field, DocFieldInfo fi, Object value, boolean stringType )
  {
    try {
      int docVal = this.getIntegerValue( field.getValue() );
      // Text that parseInt rejects, such as " 5", "5.0" or a number outside int range, returns
      // false.
      int val = this.getIntegerValue( value );
      return docVal >= val;
    } catch( Exception e ) {
      return false;
    }
    
  }

}
