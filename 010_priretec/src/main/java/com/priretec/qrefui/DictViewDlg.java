/*
 * An abstract dialog that shows a dictionary's records in a table and lets the user search them,
 * open a record's properties, and copy, add or delete records when the dictionary is writable. The
 * constructor creates the actions before calling init(), so an overriding init() can place them in
 * toolbars while it builds the table and model. Selection changes go through updateState, which
 * stores the row and switches the OK button and the row-dependent actions together. Every edit
 * opens a child dialog through viewPropDialod and checks editable key fields for duplicates before
 * writing through the table model.
 */
package com.priretec.qrefui;

import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.FieldDesc;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.AdvancedTable;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Диалог просмотра (и редактирования) справочника
 */
public abstract class DictViewDlg extends OKCancelDlg
{

    public static final String DEFAULT_HELP_ID = DictViewDlg.class.getName()
        + ".helpID";

    private static final long serialVersionUID = 8029511690987496888L;

    protected Dictionary dict;

    protected AdvancedTable<Dictionary> atable;

    protected DictTableModel tableModel;

    /**
     * Index of the selected table row, or -1 when none is selected; the row actions return early
     * and getData returns null while it is negative.
     */
    protected int selectedRow = -1;

    protected Action propAction;

    protected Action copyAction;

    protected Action addAction;

    protected Action deleteAction;

    protected Action searchAction;

    protected ActionList alist = new ActionList();

    /**
     * Holds only the actions that need a selected row. updateState enables and disables them as a
     * group, while search and add are left out so they work with no selection.
     */
    protected ActionList enableableActionlist = new ActionList();

    protected JButton okButton;

    /**
     * When true, a double-click on a row presses OK instead of opening the record's properties.
     */
    protected boolean selectOk;

    /**
     * Prefix of the key under which child dialog layouts are saved and restored; viewPropDialod
     * joins it with the dictionary's system name.
     */
    protected String stateName;

    protected DictViewDlg(Window parent, Dictionary dict, boolean selectOk,
        String helpID, HelpBroker helpBroker) throws Exception
    {
        // The title comes from dict.getName(), so dict must not be null.
        super(parent, dict.getName(), helpID, helpBroker);
        this.selectOk = selectOk;
        this.dict = dict;
        // Actions must exist before init runs, because createRightButtonPanel copies whatever
        // alist holds at that moment into the toolbar.
        initActions();
        init();
    }

    /**
     * Hook that subclasses override to create tableModel and atable and lay out the panels.
     */
    protected void init() throws Exception
    {
    }

    protected void initActions()
    {
        propAction = new PropertyAction();
        searchAction = new SearchAction();
        alist.addAction(searchAction);
        alist.addAction(propAction);
        // Property starts disabled and is enabled only through this list once a row is selected.
        enableableActionlist.addAction(propAction);
        // копирование, удаление и добавление доступно, только
        // если данные не закрыты для изменения.
        if (!dict.isReadOnly())
        {
            copyAction = new CopyAction();
            addAction = new AddAction();
            deleteAction = new DeleteAction();
            alist.addAction(copyAction);
            alist.addAction(addAction);
            alist.addAction(deleteAction);
            // Add is not registered here, because adding a record does not depend on a selection.
            enableableActionlist.addAction(copyAction);
            enableableActionlist.addAction(deleteAction);
        }
    }

    protected JComponent createRightButtonPanel()
    {
        IconToolBar bar = new AdvancedToolBar(SwingConstants.VERTICAL);
        bar.setFloatable(false);
        // Toolbar order follows alist: search and property, then copy, add and delete when the
        // dictionary is writable.
        alist.addToToolBar(bar);
        return bar; 
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.priretec.ui.OKCancelDlg#createButtonPanel()
     */
    protected JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        okButton = createOKButton();
        buttonPanel.add(okButton);
        // OK stays disabled until updateState sees a selected row, so confirming always leaves a
        // row for getData.
        okButton.setEnabled(false);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.add(createCancelButton());
        return buttonPanel;
    }

    /**
     * Shows a child dialog between restoring and saving its layout, then returns its status for
     * callers to compare with RET_OK. For example, stateName "main" and system name "CITY" give
     * the key "main.CITY.DictPropertyDlg", which the search and property dialogs share.
     */
    protected int viewPropDialod(OKCancelDlg dlg)
    {
        String sname = stateName + "." + dict.getSystemName()
            + ".DictPropertyDlg";
        // Without a state holder the dialog is still shown, only nothing is restored or saved.
        if (stateHolder != null)
        {
            dlg.restoreState(stateHolder, sname);
        }
        dlg.setVisible(true);
        if (stateHolder != null)
        {
            dlg.saveState(stateHolder,sname);
        }
        return dlg.getReturnStatus();
    }

    private class SearchAction extends IconAction
    {

        private static final long serialVersionUID = -6982272645081017217L;

        SearchAction()
        {
            super(Messages.getString("DictViewDlg.search"), //$NON-NLS-1$
                Messages.getString("DictViewDlg.search"), "com/priretec/ui/image/", "search.gif"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // The search dialog starts from the model's current filter row, and on OK its
                // values replace the filter.
                DictSearchDlg d = new DictSearchDlg(DictViewDlg.this,
                    Messages.getString("DictViewDlg.recordsSelection"), tableModel.getFilterRow(), //$NON-NLS-1$
                    "com.priretec.qrefui.DictSearchDlg.1", null); //$NON-NLS-1$
                int ret = viewPropDialod(d);
                if (ret == RET_OK)
                {
                    tableModel.setFilter(d.getData());
                }
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage(DictViewDlg.this,
                    Messages.getString("DictViewDlg.databaseChangeError"), ex); //$NON-NLS-1$
            }
        }
    }

    private class PropertyAction extends IconAction
    {

        private static final long serialVersionUID = 424761587409002674L;

        PropertyAction()
        {
            super(Messages.getString("DictViewDlg.property"), Messages //$NON-NLS-1$
                .getString("DictViewDlg.propertySelectedRecord"), "com/priretec/ui/image/", //$NON-NLS-1$ //$NON-NLS-2$
                "property.gif"); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // With no selection the action does nothing.
                if (selectedRow < 0)
                    return;
                DictPropertyDlg dlg = new DictPropertyDlg(DictViewDlg.this,
                    Messages.getString("DictViewDlg.recordEditing"), //$NON-NLS-1$
                    tableModel.getRow(selectedRow), dict.isReadOnly(),
                    "com.priretec.qrefui.DictPropertyDlg.1", null); //$NON-NLS-1$
                int ret = viewPropDialod(dlg);
                // The read-only check is repeated here, so a read-only dictionary is never written
                // even if the dialog returns OK.
                if ((ret == RET_OK) && !dict.isReadOnly())
                {
                    String[] data = dlg.getData();
                    // The edited row is excluded so its own unchanged key does not count as a
                    // duplicate; for example, editing row 3 while keeping its key "A" skips row 3
                    // and passes.
                    if(keyValueIsUnique(data, selectedRow))
                    {
                        tableModel.updateRow(selectedRow, dlg.getData());
                    }
                }
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage(DictViewDlg.this,
                    Messages.getString("DictViewDlg.databaseChangeError"), ex); //$NON-NLS-1$
            }
        }
    }

    private class CopyAction extends IconAction
    {

        private static final long serialVersionUID = -2332714633760846806L;

        CopyAction()
        {
            super(Messages.getString("DictViewDlg.copy"), Messages //$NON-NLS-1$
                .getString("DictViewDlg.copySelectedRecord"), "com/priretec/ui/image/", //$NON-NLS-1$ //$NON-NLS-2$
                "copy.gif"); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                if (selectedRow < 0)
                    return;
                // The new record starts as a copy of the selected row and is checked against every
                // row. If an editable key field is left unchanged it matches the source row, so
                // the copy is rejected until that key changes.
                DictPropertyDlg d = new DictPropertyDlg(DictViewDlg.this,
                    Messages.getString("DictViewDlg.recordAdding"), //$NON-NLS-1$
                    tableModel.getRow(selectedRow),
                    "com.priretec.qrefui.DictPropertyDlg.2", null); //$NON-NLS-1$
                int ret = viewPropDialod(d);
                if (ret == RET_OK)
                {
                    String data[] = d.getData();
                    if(keyValueIsUnique(data))
                    {
                        tableModel.addRow(data);
                    }
                }
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage(DictViewDlg.this,
                    Messages.getString("DictViewDlg.errorAddingToDatabase"), ex); //$NON-NLS-1$
            }
        }
    }

    private class AddAction extends IconAction
    {

        private static final long serialVersionUID = -5066655097888556928L;

        AddAction()
        {
            super(Messages.getString("DictViewDlg.add"), Messages //$NON-NLS-1$
                .getString("DictViewDlg.addNewRecord"), "com/priretec/ui/image/", //$NON-NLS-1$ //$NON-NLS-2$
                "add.gif"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // getInsertRow supplies the starting values for a new record.
                DictPropertyDlg d = new DictPropertyDlg(DictViewDlg.this,
                    Messages.getString("DictViewDlg.recordAdding"), //$NON-NLS-1$
                    tableModel.getInsertRow(), "com.priretec.qrefui.DictPropertyDlg.3", //$NON-NLS-1$
                    null);
                int ret = viewPropDialod(d);
                if (ret == RET_OK)
                {
                    String data[] = d.getData();
                    if (keyValueIsUnique(data))
                    {
                        tableModel.addRow(d.getData());
                    }
                }
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage(DictViewDlg.this,
                    Messages.getString("DictViewDlg.errorAddingToDatabase"), ex); //$NON-NLS-1$
            }
        }
    }

    private class DeleteAction extends IconAction
    {

        private static final long serialVersionUID = 454028363245246792L;

        DeleteAction()
        {
            super(Messages.getString("DictViewDlg.delete"), Messages //$NON-NLS-1$
                .getString("DictViewDlg.deleteSelectedRecord"), "com/priretec/ui/image/", //$NON-NLS-1$ //$NON-NLS-2$
                "delete.gif"); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                if (selectedRow < 0)
                    return;
                // Any answer other than Yes, including closing the dialog, cancels the deletion.
                int res = JOptionPane.showConfirmDialog(DictViewDlg.this, 
                    Messages.getString("DictViewDlg.recordDeletionConfirmation"), //$NON-NLS-1$
                    Messages.getString("DictViewDlg.confirmation"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
                if (res != JOptionPane.YES_OPTION)
                    return;
                tableModel.deleteRow(selectedRow);
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage(DictViewDlg.this,
                    Messages.getString("DictViewDlg.errorDeletingFromDatabase"), ex); //$NON-NLS-1$
            }
        }
    }

    /**
     * Subclasses attach this to the table to show the action menu and handle double-clicks.
     */
    protected class TableMouseListener extends MousePopupAdapter
    {

        public void mousePopup(MouseEvent evt)
        {
            int row = atable.rowAtPoint(evt.getPoint());
            // rowAtPoint gives -1 below the last row; the current selection is then kept, and the
            // menu acts on it.
            if (row >= 0)
                atable.setRowSelectionInterval(row, row);
            JPopupMenu menu = new JPopupMenu();
            // The menu is rebuilt from alist on every popup, so it shows the current enabled state
            // of each action.
            alist.addToPopupMenu(menu);
            menu.pack();
            menu.show(atable, evt.getX(), evt.getY());
        }

        public void mouseDoubleClicked(MouseEvent evt)
        {
            // doClick has no effect while OK is disabled, which is the case when no row is
            // selected.
            if (selectOk)
                okButton.doClick();
            else
            {
                ActionEvent e = new ActionEvent(evt.getSource(),
                    ActionEvent.ACTION_PERFORMED, "open", evt //$NON-NLS-1$
                        .getModifiers());
                // Calling actionPerformed directly skips the action's enabled state; the
                // selectedRow check inside still guards it.
                propAction.actionPerformed(e);
            }

        }
    }
    
    /**
     * Проверяет значения ключевых полей на уникальность. При наличии повторяющихся
     * значений выводит сообщение об ошибке.
     * @param data значения полей для проверки уникальности.
     * @return <coder>true</coder>, если в поле значение не найдено.
     */
    protected boolean keyValueIsUnique(String[] data)
    {
        // -1 matches no row index, so every row is compared.
        return keyValueIsUnique(data, -1);
    }
    
    /**
     * Проверяет значения ключевых полей на уникальность. При наличии повторяющихся
     * значений выводит сообщение об ошибке.
     * @param data значения полей для проверки уникальности.
     * @param excludedRowIndex индекс строки, для которой проверка не проводится.
     * @return <coder>true</coder>, если в поле значение не найдено.
     */
    protected boolean keyValueIsUnique(String[] data, int excludedRowIndex)
    {
      // Turns the entered strings into fields only to read each column's descriptor; data[i] and
      // fields[i] refer to the same column.
      DictField[] fields = tableModel.getFieldsFromStrings(data);
      boolean result = true;
      for (int i = 0; i < fields.length; i++)
      {
        DictField field = fields[i];
        FieldDesc fieldDesc = field.getDesc();
        boolean isKey = fieldDesc.isKey();
        boolean isEditable = fieldDesc.isEditable();
        // проверяем на уникальность только редактируемые пользователем
        // ключевые поля
        if(isKey && isEditable && !valueIsUnique(i, data[i], excludedRowIndex))
        {
          // The loop keeps going after a duplicate, so each duplicated key field shows its own
          // error message before false is returned.
          result = false;
          StringBuffer message = new StringBuffer("Значение \"");
          message.append(data[i]);
          message.append("\" ключевого поля \""); 
          message.append(fieldDesc.getLabel());
          message.append("\" уже существует.");
          JOptionPane.showMessageDialog(this, 
              message.toString(),
              "Ошибка",
              JOptionPane.ERROR_MESSAGE);
        }
      }
      return result;
    }

    
    /**
     * Compares each stored value with the entered text, parsed and as a string. It makes one getRow
     * call per row, so the cost grows with the row count.
     */
    private boolean valueIsUnique(int index, String value, int excludedRowIndex)
    {
      // The assert runs only with assertions enabled; a null value would otherwise fail at
      // value.equals.
      assert value != null;
      int rowCount = tableModel.getRowCount();
      boolean result = true;
      Object parsed = null;
      try
      {
        // The text is parsed by the column's SQL type. If parsing fails, parsed stays null and
        // only the string comparison below is used.
        parsed = DictTableModel.getObjectFromString(tableModel.columnSQLTypes[index], value);
      }
      catch (Exception e) {}
      for (int i = 0; i < rowCount; i++)
      {
        if(i != excludedRowIndex)
        {
          DictField[] row = tableModel.getRow(i);
          Object current = row[index].getObject();
          String currentValue = current.toString();
          // Either match is enough. The typed match catches text that parses to a stored value but
          // is written differently, and the string match compares the raw text with the stored
          // value's toString.
          if((parsed != null && parsed.equals(current)) || value.equals(currentValue))
          {
            result = false;
            // The scan stops at the first duplicate row.
            break;
          }
        }
      }
      return result;
    }

    /**
     * Обновляет состояние кнопок
     * @param row строка, выбранная пользователем
     */
    protected void updateState(int row)
    {
        // Called with the table's selected row; -1 disables OK and every action in
        // enableableActionlist. okButton must already exist, so createButtonPanel has to run
        // before any selection event.
        selectedRow = row;
        boolean value = row >= 0;
        okButton.setEnabled(value);
        enableableActionlist.setEnabled(value);
    }

    /**
     * Возвращает данные выбранной строки или <coder>null</coder>, если
     * строка не выбрана.
     * @return данные выбранной строки или <coder>null</coder>.
     */
    public DictField[] getData()
    {
        // если строка не выбрана.
        if(selectedRow < 0)
            return null;
        // Returns the model's fields for the selected row, usually read after the dialog closes
        // with OK.
        return tableModel.getRow(selectedRow);
    }

    /**
     * Does nothing by default. Subclasses override it to release the model's data resources, and
     * callers invoke it after the dialog closes.
     */
    public void closeData() throws SQLException
    {
    }
}
