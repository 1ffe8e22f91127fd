/*
 * Character filter that accepts only a point; checkChar tests against the fixed "." even when
 * another string is given to the constructor.
 */
package com.priretec.courier.view.docview.comp.table;

public class PointFilter extends MapFilter {
   private static final String pt = ".";

   public PointFilter(final String c) {
      super(c, 1);
   }
   
   public PointFilter() {
      this(pt);
   }

   public boolean checkChar(char c) {
      final int i = pt.indexOf(c);
      return i >= 0;

   }
   
   public char getDefPoint(){
      return pt.charAt(0);
   }
}
