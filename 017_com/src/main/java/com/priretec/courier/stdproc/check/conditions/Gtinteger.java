/*
 * Passes when the document field, read as an int, is strictly greater than the given value.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

public class Gtinteger extends IntegerCondition
{

  public Gtinteger()
  {
  }

  public boolean check( DocField field, DocFieldInfo fi, Object value, boolean stringType )
  {
    try
    {
      int docVal = this.getIntegerValue( field.getValue() );
      // Equal values such as "5" and "5" fail, and text that parseInt rejects returns false.
      int val = this.getIntegerValue( value );
      return docVal > val;
    }
    catch( Exception e )
    {
      return false;
    }
  }

}
