/*
 * Shows an error dialog that lists the table columns which must not be empty, choosing singular or
 * plural Russian word endings from the number of indexes.
 */
package com.priretec.courier.admin.qref;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class MessageUtil
{
   /**
    * keyIndexes holds Integer indexes into colNames. For [0, 2] with names A, B, C it shows "Поля:
    * A, C не должны быть пустыми!"; for [1] it shows "Поле: B не должно быть пустым!"; an empty
    * list takes the singular form and names no column.
    */
   public static void showErrorMessage(Component parent, List keyIndexes, String[] colNames)
   {
      StringBuffer msg =
         new StringBuffer("Пол").append(keyIndexes.size() > 1 ? "я: " : "е: ");
      
      for(Iterator it = keyIndexes.iterator(); it.hasNext(); )
      {
         msg.append(colNames[((Integer)it.next()).intValue()]);
         if(it.hasNext()) msg.append(", ");
      }
      
      msg.append(" не должн").append(keyIndexes.size() > 1 ? 'ы' : 'о');
      msg.append(" быть пустым").append(keyIndexes.size() > 1 ? "и!" : "!");
      
      JOptionPane.showMessageDialog(parent, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
   }
}
