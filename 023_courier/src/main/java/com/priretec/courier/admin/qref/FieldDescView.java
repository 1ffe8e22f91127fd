/*
 * Shows a FieldDescTableModel in an AdvancedTable, with a vertical toolbar and a right-click menu
 * that share one add action and one delete action. Adding asks the owning DictionaryConfigDlg for
 * its data source and field list and drops names already in the table. The user then picks one
 * name from a combo-box dialog, and that name is passed as both constructor arguments of a new
 * FieldDesc row. Deleting removes the selected model row. restoreState must run before an add
 * dialog opens if that dialog's state is to be kept, because it records the Properties and key
 * prefix the dialog uses.
 */
package com.priretec.courier.admin.qref;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.action.AddEntryAction;
import com.priretec.courier.admin.action.DeleteEntryAction;
import com.priretec.qref.FieldDesc;
import com.priretec.qrefui.Messages;
import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.AdvancedTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Панель с описанием полей справочника в табличном виде
 * @see FieldDescTableModel
 */
public class FieldDescView extends JPanel implements IStateable
{
    private static final long serialVersionUID = 7941690665884059583L;
    protected AdvancedTable<FieldDesc> atable;
    protected FieldDescTableModel tableModel;
    protected Action addAction = new AddAction();
    protected Action deleteAction = new DeleteAction();
    /**
     * Set only by restoreState. viewDialod uses them to keep the add dialog's state under
     * stateName + ".DictHashtableView.AddFieldDld", and does nothing with them while state is
     * null.
     */
    protected Properties state;
    protected String stateName;
    
    /**
     * Owning dialog that supplies the data source check and the list of available field names.
     */
    private DictionaryConfigDlg parent; 

    /**
     * The delete action starts disabled and the selection listener turns it on; single selection
     * means delete always acts on one row.
     */
    public FieldDescView(DictionaryConfigDlg _parent)
    {
        super(new BorderLayout());
        parent = _parent;
        
        tableModel = new FieldDescTableModel();
        atable = new AdvancedTable<FieldDesc>(tableModel);
        atable.setToolTipText("Описание полей справочника");
        atable.addMouseListener(new TableMouseListener());

        ListSelectionModel smodel = atable.getSelectionModel();
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        smodel.addListSelectionListener(new TableSelectionListener());

        add(new JScrollPane(atable), BorderLayout.CENTER);

        add(createButtonPanel(), BorderLayout.EAST);
    }

    /**
     * Applies the flag to the table and both actions. Enabling also turns delete on even when no
     * row is selected, until the next selection change.
     */
    public void setEnabled(boolean b)
    {
        atable.setEnabled(b);
        addAction.setEnabled(b);
        deleteAction.setEnabled(b);
    }

    public FieldDesc[] getData()
    {
        return tableModel.getData();
    }

    /**
     * Delegates to the model, which stores clones and drops the previous rows.
     */
    public void setData(FieldDesc[] desс)
    {
        tableModel.setData(desс);
    }

    class TableSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // While add is disabled, selection changes leave delete untouched, so a disabled panel
            // keeps delete off.
            if (addAction.isEnabled() ) {
                deleteAction.setEnabled( (atable.getSelectedRow() >= 0) );
            }
        }
    }

    class TableMouseListener extends MousePopupAdapter
    {
    	public void mousePopup(MouseEvent evt)
        {
            // Selects the row under the pointer so delete acts on it; a click below the last row
            // keeps the existing selection. The menu is rebuilt on each popup.
            int row = atable.rowAtPoint(evt.getPoint());
            if( row >= 0)
                atable.setRowSelectionInterval(row,row);
            JPopupMenu menu = new JPopupMenu();
            menu.add(addAction);
            menu.add(deleteAction);
            
            menu.pack();
            menu.show(atable, evt.getX(), evt.getY());
        }
    }

    class AddAction extends AddEntryAction
    {
        private static final long serialVersionUID = 4938438508206322923L;

        AddAction()
        {
            super("Добавить поле");
        }

        public void actionPerformed(ActionEvent e)
        {
        	// Checks run in order: no data source shows an error, and a null field list shows a
        	// warning. An empty array still opens the dialog, with an empty combo box.
        	Object db = parent.getDataSource();
        	if (db == null)
        	{
        		JOptionPane.showMessageDialog(FieldDescView.this,
                    Messages.getString("FieldDescView.dictionaryDatabaseNotSet"), Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return;
        	}

        	String[] list = parent.getFieldList();
            if( list == null)
            {
                JOptionPane.showMessageDialog(FieldDescView.this,
                    "Список полей пуст.", "Предупреждение",JOptionPane.WARNING_MESSAGE);
                return;
            }

            FieldDesc[] t = tableModel.getData();
            Vector<String> new_list = new Vector<String>();

            // в диалог попадают только поля, которых ещё нет в таблице
            for (int i = 0; i < list.length; i++)
            {
                String o = list[i];

                // Names are compared ignoring case, so CODE from the list is left out when the
                // table already holds code.
                boolean exist = false;
                for (int j = 0; j < t.length; j++)
                {
                    if (o.equalsIgnoreCase(t[j].getName()))
                    {
                        exist = true;
                        break;
                    }
                }

                if (!exist)
                    new_list.add(o);
            }

            Window parentWindow = UITools.getComponentOwner(FieldDescView.this);
            // A new dialog is built for each click, holding only the candidates that passed the
            // filter.
            AddFieldDld d = new AddFieldDld(parentWindow, new_list, "com.priretec.courier.admin.qref.FieldDescView.AddFieldDld.1"
                , HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));

            // Only RET_OK adds a row.
            if (viewDialod(d) == OKCancelDlg.RET_OK)
            {
                String fieldname = d.getData();
                // getSelectedItem is null when the candidate list was empty, and an empty name is
                // skipped too, so no row is added in either case.
                if (fieldname != null && !fieldname.equals(""))
                {
                    tableModel.addRow(new FieldDesc(fieldname, fieldname));
                }
            }

        }
    }

    /**
     * Restores the dialog's saved state before showing it and saves it after setVisible returns,
     * both under one key; the return status is read last.
     */
    private int viewDialod(OKCancelDlg dlg)
    {
        String sname = stateName + ".DictHashtableView.AddFieldDld";
        if (state != null)
        {
            dlg.restoreState(state, sname);
        }
        dlg.setVisible(true);

        if (state != null)
        {
            dlg.saveState(state, sname);
        }

        return dlg.getReturnStatus();

    }

    /**
     * Combo-box picker of candidate names. A non-empty list preselects its first entry, so
     * pressing OK without choosing returns that name.
     */
    private static class AddFieldDld extends com.priretec.ui.OKCancelDlg {
        private static final long serialVersionUID = -5679677675373909850L;
        private JComboBox fieldname;
        public AddFieldDld(Window parent, Vector<String> list, String helpID, HelpBroker HB) {
            super(parent
            		, "Добавить поле", helpID, HB);
            
            init(list);
            this.pack();
            this.setLocationRelativeTo(parent);
        }
        private void init(Vector<String> list) {
            Container cnt = this.getContentPane();
            cnt.add(createPanel(list), BorderLayout.CENTER);
            cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        }
        private JPanel createPanel(Vector<String> list)
        {
            JPanel mainPane = new JPanel();
                mainPane.setLayout(new BorderLayout());
                    mainPane.setBorder(BorderFactory.createTitledBorder("Выбор поля"));

                    JPanel westMainPane = new JPanel();
                        westMainPane.setLayout(new FlowLayout(FlowLayout.LEFT));
                        westMainPane.add(new JLabel("Поле:"));
                        mainPane.add(westMainPane, BorderLayout.WEST);

                    JPanel centerMainPane = new JPanel();
                        centerMainPane.setLayout(new FlowLayout(FlowLayout.CENTER));
                        centerMainPane.add( fieldname = new JComboBox(list));
                        mainPane.add(centerMainPane, BorderLayout.CENTER);

            return mainPane;
        }
        public String getData() {
            return (String) fieldname.getSelectedItem();
        }
    }

    private class DeleteAction extends DeleteEntryAction
    {
        private static final long serialVersionUID = 6738556007441670073L;

        DeleteAction()
        {
            super("Удалить поле");
            setEnabled(false);
        }

		public void actionPerformed(ActionEvent e)
        {
            int row = atable.getSelectedModelRow();
            // A negative row means no selection, so nothing is deleted.
            if( row < 0)
                return;

            tableModel.deleteRow(row);
        }
    }


    private JComponent createButtonPanel()
    {
        IconToolBar bar = new IconToolBar(SwingConstants.VERTICAL);
        bar.setFloatable(false);
        bar.add(addAction);
        bar.add(deleteAction);
        return bar;
    }

    /**
     * Writes only the table's state, under part + ".Table"; the add dialog writes its own state
     * into the remembered Properties each time it closes.
     */
    public void saveState(Properties prop, String part)
    {
        if (atable != null)
        {
            atable.saveState(prop, part + ".Table");
        }
    }

    /**
     * Besides restoring the table, remembers prop and part so that later add dialogs can keep
     * their state.
     */
    public void restoreState(Properties prop, String part)
    {
    	state = prop;
        stateName = part;
    	
        if (atable != null)
        {
            atable.restoreState(prop, part + ".Table");
        }
    }
}
