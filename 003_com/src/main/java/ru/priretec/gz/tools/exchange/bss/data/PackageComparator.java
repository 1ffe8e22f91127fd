/*
 * Orders packages by date, earliest first, through Date.compareTo; a package whose date is null
 * makes compare throw NullPointerException.
 */
package ru.priretec.gz.tools.exchange.bss.data;

import java.util.Comparator;
import java.util.Date;

public class PackageComparator implements Comparator<Package> 
{
  private static PackageComparator instanse;
  
  public static PackageComparator getInstanse()
  {
    if (instanse == null) instanse = new PackageComparator();
    
    return instanse;
  }
  
  private PackageComparator()
  {
  }
  
  public int compare(Package p1, Package p2)
  {
    Date d1 = p1.getDate();
    Date d2 = p2.getDate();
    
    return d1.compareTo(d2);
  }
}
