/*
 * Holds shared helpers for sorters that work on a document table; the subclass sets table and
 * rows. A group of rows row1..row2 is collapsed into its first row. textToUp and sumToUp keep the
 * largest value there and null out the other rows. endItog also checks that largest sum against
 * the total of another column and records mismatches. Values are parsed as decimals with a comma
 * or a dot, at scale 2, and unparsable values count as zero.
 */
package com.priretec.courier.ext.process.ved.requirements;

import com.priretec.courier.doc.table.IDocTable;

import java.math.BigDecimal;
import java.text.MessageFormat;

abstract class AbstractSorter implements Sorter
{
   /**
    * Arguments: {0} text1, {1} the code in the group's first row, {2} the kept sum, {3} text2, {4}
    * the calculated total, {5} and {6} the 1-based first and last rows.
    */
   private static final String msgItogSum = "Несовпадение сумм {0} {1} ({2}) и {3} ({4}) в строках с {5} по {6}.";

   /**
    * Accumulates across calls and is never cleared here; getMessage returns all of it.
    */
   protected StringBuffer msgText = new StringBuffer();
   protected IDocTable table;
   /**
    * Row count of the table; endItog skips a group that starts at or beyond it.
    */
   protected int rows;

   public String getMessage()
   {
      return msgText.toString();
   }

   private BigDecimal getZero()
   {
      BigDecimal zero = new BigDecimal(0);
      zero = zero.setScale(2, BigDecimal.ROUND_HALF_UP);
      return zero;
   }

   /**
    * "1234,567" becomes 1234.57; null or non-numeric input gives 0.00.
    */
   private BigDecimal getSum(Object obj)
   {
      if (obj == null)
         return getZero();
      BigDecimal value;
      try
      {
         value = new BigDecimal(obj.toString().replace(',', '.'));
         value = value.setScale(2, BigDecimal.ROUND_HALF_UP);
      }
      catch (Exception e)
      {
         value = getZero();
      }
      return value;
   }

   protected boolean equalsValues(String column, int row1, int row2)
   {
      if (row1 == row2)
         return true;
      Object value1 = table.getValue(row1, column);
      Object value2 = table.getValue(row2, column);
      return compareValue(value1, value2) == 0;
   }

   /**
    * null ranks below any value, so a group of nulls stays null. For "B", "A" and "C" in rows
    * 3..5, row 3 gets "C" and rows 4 and 5 become null.
    */
   protected void textToUp(String column, int row1, int row2)
   {
      if (row1 == row2)
         // одна строка, нечего повышать
         return;
      Object result = null;
      for (int i = row1; i <= row2; i++)
      {
         Object value = table.getValue(i, column);
         if (compareValue(result, value) < 0)
            result = value;
         table.setValue(null, i, column);
      }
      table.setValue(result, row1, column);
   }

   /**
    * Keeps the maximum starting from 0.00, so an all-negative group yields 0.00. Values 10, 25 and
    * 5 put 25.00 in row1 and null in the others; the kept value is also returned.
    */
   protected BigDecimal sumToUp(String column, int row1, int row2)
   {
      BigDecimal result = getZero();
      for (int i = row1; i <= row2; i++)
      {
         BigDecimal value = getDecimal(i, column);
         if (result.compareTo(value) < 0)
            result = value;
         table.setValue(null, i, column);
      }
      table.setValue(result, row1, column);
      return result;
   }

   /**
    * Read-only total of the group, with each cell parsed as in getSum.
    */
   protected BigDecimal calcItogSum(String column, int row1, int row2)
   {
      BigDecimal value = getZero();
      for (int i = row1; i <= row2; i++)
         value = value.add(getDecimal(i, column));
      return value;
   }

   /**
    * The calc column is read after sumToUp has cleared the sum column, so the two must be
    * different columns. A kept sum of 100.00 against 40 + 60 = 100.00 adds nothing; against 40 +
    * 50 it adds a message.
    */
   protected void endItog(int row1, int row2, String columnCode, String columnName, String columnSum,
           String columnCalc, String text1, String text2)
   {
      if (row1 >= rows)
         return;
      if (columnName != null)
         this.textToUp(columnName, row1, row2);
      if (columnSum != null)
      {
         BigDecimal sum = this.sumToUp(columnSum, row1, row2);
         if (columnCalc != null)
         {
            BigDecimal itog = calcItogSum(columnCalc, row1, row2);
            if (sum.compareTo(itog) != 0)
               addMessageSum(row1, row2, columnCode, sum, itog, text1, text2);
         }
      }
   }

   /**
    * Reads row - 1, so row needs a row above it. A name is copied only when the row's name is
    * empty and its code equals the code in the row above.
    */
   protected void copyName(int row, String columnName, String columnCode)
   {
      if (columnName == null || columnCode == null)
         return;
      String name = getString(row, columnName);
      String code = getString(row, columnCode);
      String parent = getString(row - 1, columnCode);
      if (name.length() != 0 || !code.equals(parent))
         return;
      /*
       * имя пустое - скопируем его из строки выше
       */
      table.setValue(table.getValue(row - 1, columnName), row, columnName);
   }

   private String getString(int row, String column)
   {
      Object value = table.getValue(row, column);
      return value != null ? value.toString() : "";
   }

   private BigDecimal getDecimal(int row, String column)
   {
      return getSum(table.getValue(row, column));
   }

   /**
    * null sorts before any non-null value. Two Comparable values are compared directly, so mixed
    * types can throw ClassCastException; anything else is compared by its toString.
    */
   private int compareValue(Object obj1, Object obj2)
   {
      int cmp;
      if (obj1 == null && obj2 == null)
         cmp = 0;
      else if (obj1 == null)
         cmp = -1;
      else if (obj2 == null)
         cmp = 1;
      else if (obj1 instanceof Comparable && obj2 instanceof Comparable)
         cmp = ((Comparable<Object>) obj1).compareTo(obj2);
      else
         cmp = obj1.toString().compareTo(obj2.toString());
      return cmp;
   }

   /**
    * Exact, case-sensitive match against the table's column names.
    */
   protected boolean presentColumn(String columnName)
   {
      String[] names = table.columnNames();
      boolean find = false;
      for (int i = 0; i < names.length && !find; i++)
         find = columnName.equals(names[i]);
      return find;
   }

   /**
    * Row numbers are shown 1-based; messages are separated by newlines.
    */
   protected void addMessageSum(int row1, int row2, String columnCode, BigDecimal sum, BigDecimal itog, String text1,
           String text2)
   {
      if (msgText.length() > 0)
         msgText.append('\n');
      msgText.append(MessageFormat.format(msgItogSum, text1, table.getValue(row1, columnCode), sum, text2, itog, new Integer(
              row1 + 1), new Integer(row2 + 1)));
   }

}
