/*
 * Comparator that accepts any object, because compareWith always returns true. clone builds a new
 * instance and returns null if that constructor throws EBadCondition.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.EBadCondition;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.ValueComparator;

public class TrueComparator extends ValueComparator
{
  public TrueComparator()
    throws EBadCondition
  {
    super("", 4, "");
  }

  public boolean compareWith(Object doc) {
    return true;
  }

  public IComparator clone()
  {
    TrueComparator comparator = null;
    try {
      comparator = new TrueComparator();
    } catch (EBadCondition ignore) {
    }
    return comparator;
  }
}
