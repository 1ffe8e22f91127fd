/*
 * Combines a list of child conditions with logical AND, for each of the three check forms
 * inherited from Condition. A null group makes every form return false, while an empty group
 * returns true because the loop never runs. The field cond keeps the last child evaluated, and
 * getFieldName reports it.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

import java.util.Iterator;
import java.util.Map;

public class And
    extends GroupCondition
{
  private Condition cond;

  public boolean check( DocContent doc )
  {
    if( group == null )
    {
      return false;
    }
    Iterator iter;
    boolean retValue = true;
    for( iter = group.iterator(); iter.hasNext(); )
    {
      cond = ( Condition ) iter.next();
      // The non-short-circuit & still calls check on every child after one returns false.
      retValue = retValue & cond.check( doc );
    }
    return retValue;
  }

  public boolean check( DocContent doc, Map rsmap )
  {
    if( group == null )
    {
      return false;
    }
    Iterator iter;
    boolean retValue = true;
    for( iter = group.iterator(); iter.hasNext(); )
    {
      cond = ( Condition ) iter.next();
      retValue = retValue & cond.check( doc, rsmap );
    }
    return retValue;
  }

  public boolean check( DocField field, DocFieldInfo fi, Object value,
			boolean stringType )
  {
    if( group == null )
    {
      return false;
    }
    Iterator iter;
    boolean retValue = true;
    for( iter = group.iterator(); iter.hasNext(); )
    {
      cond = ( Condition ) iter.next();
      retValue = retValue & cond.check( field, fi, value, stringType );
    }
    return retValue;
  }

  public String getFieldName()
  {
    // Gives the field of the last child evaluated by any check call, or "" before the first call.
    return ( cond == null ? "" : cond.getFieldName() );
  }
}
