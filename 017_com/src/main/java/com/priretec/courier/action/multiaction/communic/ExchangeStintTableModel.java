/*
 * Adapts a list of ExchangeStint objects to a five-column Swing table: organization, send flag,
 * receive flag, password and network access. Each row is a list position. getValueAt reads the
 * stint's getters and setValueAt writes into the stint, so edits change the list shared with
 * whoever supplied it. Column class, name and tool tip come from parallel static arrays indexed by
 * the column constants. Save and restore are handed to every stint with the same part string.
 */
package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.ui.IStateable;
import com.priretec.ui.table.IToolTipedTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public class ExchangeStintTableModel
             extends AbstractTableModel
             implements IToolTipedTableModel, IStateable
{
   /**
    * These indices address all three static arrays, so the arrays must keep this order and
    * FIELD_COUNT must equal their length.
    */
   static final int ORG = 0;
   static final int DO_SEND = 1;
   static final int DO_RECEIVE = 2;
   static final int PASSWORD = 3;
   static final int ACCESS = 4;
   static final int FIELD_COUNT = 5;
   
   /**
    * booleanClass is resolved by the second entry and reused by the third. Reporting Boolean for
    * both flag columns gives them JTable's default check box rendering and editing.
    */
   private static Class[] colClasses = 
         new Class[]
               {
                  ExchangeStintTableModel.localOrgClass == null ? (ExchangeStintTableModel.localOrgClass = classForName("com.priretec.courier.doc.LocalOrg")) : ExchangeStintTableModel.localOrgClass,
                  ExchangeStintTableModel.booleanClass == null ? (ExchangeStintTableModel.booleanClass = classForName("java.lang.Boolean")) : ExchangeStintTableModel.booleanClass,
                  ExchangeStintTableModel.booleanClass == null ? (ExchangeStintTableModel.booleanClass = classForName("java.lang.Boolean")) : ExchangeStintTableModel.booleanClass,
                  ExchangeStintTableModel.stringClass == null ? (ExchangeStintTableModel.stringClass = classForName("java.lang.String")) : ExchangeStintTableModel.stringClass,
                  ExchangeStintTableModel.networkAccessClass == null ? (ExchangeStintTableModel.networkAccessClass = classForName("com.priretec.courier.pd.transport.NetworkAccess")) : ExchangeStintTableModel.networkAccessClass
               };
   private static String[] colNames = 
         new String[]
               {
                  "Организация",
                  "Передача",
                  "Приём",
                  "Пароль",
                  "Способ связи"
               };
   private static String[] colTips = 
         new String[]
               {
                  "Организация",
                  "Передача документов",
                  "Приём документов",
                  "Пароль",
                  "Способ связи при передаче документов"
               };
   private List list;

   public ExchangeStintTableModel()
   {
      this(new ArrayList());
   }
   
   /**
    * The list is kept by reference, not copied. getRowCount, getValueAt and the state methods
    * treat a null list as empty.
    */
   public ExchangeStintTableModel(List v)
   {
      list = v;
   }
   
   /**
    * Rows outside 0..size-1 give null; with three stints, row 3 returns null.
    */
   public ExchangeStint getExchangeStint(int row)
   {
      ExchangeStint result = null;
      if(row >= 0 && row < list.size()) {
         result = (ExchangeStint)list.get(row);
      }
      return result;
   }
   
   public List getData()
   {
      return list;
   }
   
   public void setData(List v)
   {
      list = v;
      fireTableDataChanged();
   }
   
   public int getRowCount()
   {
      return list != null ? list.size() : 0;
   }

   public int getColumnCount()
   {
      return FIELD_COUNT;
   }

   /**
    * A column outside 0..4 throws ArrayIndexOutOfBoundsException from the array.
    */
   public Class getColumnClass(int column)
   {  
      return colClasses[column];
   }
   
   public String getColumnName(int column)
   {
      return colNames[column];
   }
  
   public String getColumnToolTip(int column)
   {
      return colTips[column];
   }
   
   public Object getValueAt(int row, int column)
   {
      if(list == null) return null;
      ExchangeStint stint = getExchangeStint(row);
      switch(column) {
         case ORG: return stint.getOrg();
         // Flags are boxed to match the Boolean column class.
         case DO_SEND: return new Boolean(stint.isDoSend());
         case DO_RECEIVE: return new Boolean(stint.isDoReceive());
         case PASSWORD: return stint.getPassword();
         case ACCESS: return stint.getNetworkAccess();
      }
      return null;
   }

   /**
    * Organization is never editable; send, receive and access always are. Password is editable
    * while non-null, which the "" default and setNetworkAccess normally keep true.
    */
   public boolean isCellEditable(int row, int column)
   {
      switch(column) {
         case DO_SEND:
         case DO_RECEIVE:
         case ACCESS:
            return true;
         case PASSWORD: {
            ExchangeStint stint = getExchangeStint(row);
            return stint.getPassword() != null;
         }
      }
      return false;
   }

   /**
    * value must have the column's class: Boolean for flags, String for password, NetworkAccess for
    * access. The organization column and unknown columns are ignored. A password set here is also
    * remembered by ExchangeStint in its shared map.
    */
   public void setValueAt(Object value, int row, int column)
   {
      ExchangeStint stint = getExchangeStint(row);
      switch(column) {
         case DO_SEND:
            stint.setDoSend(((Boolean)value).booleanValue());
            break;
         case DO_RECEIVE:
            stint.setDoReceive(((Boolean)value).booleanValue());
            break;
         case PASSWORD:
            stint.setPassword((String)value);
            break;
         case ACCESS:
            // Switching access may replace the password with the one remembered for the new
            // access.
            stint.setNetworkAccess((NetworkAccess)value);
   }
   }

   /**
    * Each stint reads the key built from part and its organization, so list order does not matter.
    */
   public void restoreState(Properties prop, String part)
   {
      if(list != null) {
         ExchangeStint stint;
         for(Iterator it = list.iterator(); it.hasNext();) {
            stint = (ExchangeStint)it.next();
            stint.restoreState(prop, part);
         }
      }
   }

   public void saveState(Properties prop, String part)
   {
      if(list != null) {
         ExchangeStint stint;
         for(Iterator it = list.iterator(); it.hasNext();) {
            stint = (ExchangeStint)it.next();
            stint.saveState(prop, part);
         }
      }
   }

  static Class localOrgClass;
   
   static Class booleanClass;
   
   static Class stringClass;
   
   static Class networkAccessClass;
   
   /**
    * Same lookup as in ExchangeStintBeanInfo: a missing class becomes NoClassDefFoundError, thrown
    * unchecked.
    */
   static Class classForName(String className)
   {
      try {
      try {
      return Class.forName(className);
      } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
      } catch (Throwable t) {
      throw ExchangeStintTableModel.<RuntimeException>rethrowUnchecked(t);
      }
   }
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t)
      throws T
   {
      throw (T) t;
   }
}
