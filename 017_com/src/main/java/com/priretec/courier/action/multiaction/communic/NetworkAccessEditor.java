package com.priretec.courier.action.multiaction.communic;

import com.priretec.ui.MsgBox;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class NetworkAccessEditor extends AbstractCellEditor implements TableCellEditor
{
   /**
    * With the mouse, editing starts only on a double click; keyboard and other events start it at
    * once.
    */
   private int clickCountToStart = 2;
   private JComboBox box = new JComboBox();
   private ExchangeStintTableModel tableModel;

   NetworkAccessEditor(ExchangeStintTableModel _tableModel)
   {
      tableModel = _tableModel;
   }
   
   //
   // Implementing the CellEditor Interface
   //
   public boolean isCellEditable(EventObject event)
   {
      if(event instanceof MouseEvent) {
         return ((MouseEvent)event).getClickCount() >= clickCountToStart;
      }
      return true;
   }

   // This method is called when editing is completed.
   // It must return the new value to be stored in the cell.
   public Object getCellEditorValue()
   {
      // The selected item becomes the value the table passes to the model's ACCESS column.
      return box.getSelectedItem();
   }

   //
   // Implementing the TableCellEditor Interface
   //
   // This method is called when a cell value is edited by the user.
   public Component getTableCellEditorComponent(JTable table, Object value,
                                                boolean isSelected,
                                                int row, int column)
   {
      try {
         ExchangeStint bean = tableModel.getExchangeStint(row);
         // The choices are reloaded for the row's organisation each time editing starts, so they
         // follow current data.
         Vector list = bean.getAccessibleNetworks();
         box.setModel(new DefaultComboBoxModel(list));
         box.setSelectedItem(value);
         return box;
         
      } catch(Exception ex) {
         // If loading fails, the error is shown and null is returned instead of an editor.
         MsgBox.showErrorMessage(table, "Ошибка при создании редактора", ex);
         return null;
      }
   }
}
