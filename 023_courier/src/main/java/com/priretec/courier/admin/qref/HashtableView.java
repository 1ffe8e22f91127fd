/*
 * Edits key/value pairs through a HashtableTableModel shown in an AdvancedTable, with a vertical
 * toolbar and a right-click menu that share one add action and one delete action. Subclasses can
 * supply their own actions through getAddAction and getDeleteAction. Adding opens a
 * NewKeyValuePairDialog, which checks key uniqueness back through keyIsUnique, and the pair is
 * appended only when the dialog returns RET_OK. Deleting removes the selected model row. Delete
 * follows the selection only while add is enabled.
 */
package com.priretec.courier.admin.qref;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.action.AddEntryAction;
import com.priretec.courier.admin.action.DeleteEntryAction;
import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.HashtableTableModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Панель с табличным описанием пар ключ->значение
 * @see HashtableTableModel
 *
 */
public class HashtableView extends JPanel implements IStateable
{

    protected AdvancedTable atable;
	protected HashtableTableModel tableModel;

    /**
     * Filled in by the constructor through the overridable factory methods.
     */
    protected Action addAction;
    protected Action deleteAction;

    protected Properties state;
    protected String stateName;
    
    /**
     * Owner window of each add dialog.
     */
    private Dialog parentDialog;

    /**
     * getAddAction and getDeleteAction run before the model and table exist, so overrides must not
     * use them at that point; key and val are passed to the model.
     */
    public HashtableView(Dialog parentDialog, String key, String val, String tip)
    {
        super(new BorderLayout());
        this.parentDialog = parentDialog;
        addAction = getAddAction();
        deleteAction = getDeleteAction();
        tableModel = new HashtableTableModel(key,val);
        atable = new AdvancedTable(tableModel);
        atable.setToolTipText(tip);
        atable.addMouseListener(new TableMouseListener());

        ListSelectionModel smodel = atable.getSelectionModel();
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        smodel.addListSelectionListener(new TableSelectionListener());

        add(new JScrollPane(atable), BorderLayout.CENTER);

        add(createButtonPanel(), BorderLayout.EAST);
    }

    protected Action getAddAction()
    {
        return new AddAction();
    }

    protected Action getDeleteAction()
    {
        return new DeleteAction();
    }

    /**
     * Applies the flag to the table and both actions; enabling also turns delete on even with no
     * row selected, until the next selection change.
     */
    public void setEnabled(boolean b)
    {
        atable.setEnabled(b);
        addAction.setEnabled(b);
        deleteAction.setEnabled(b);
    }

    public HashMap getData()
    {
        return tableModel.getData();
    }

    public void setData(HashMap h)
    {
        tableModel.setData(h);
    }
    
    /**
     * Queried by NewKeyValuePairDialog before it accepts OK; delegates to the model's keyIsUniqie
     * check.
     */
    public boolean keyIsUnique(String key) {
    	return tableModel.keyIsUniqie(key);
	}

    class TableSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            int row = atable.getSelectedRow();
            // While add is disabled, selection changes leave delete off.
            if (addAction.isEnabled() ) {
                deleteAction.setEnabled( (row >= 0) );
            }
        }
    }

    class TableMouseListener extends MousePopupAdapter
    {
    	public void mousePopup(MouseEvent evt)
        {
            // Selects the row under the pointer so delete acts on it; a click below the last row
            // keeps the current selection.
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
        private static final long serialVersionUID = -7544002843518697177L;

        AddAction()
        {
            super("Добавить");
        }

        public void actionPerformed(ActionEvent e)
        {
            // The dialog refuses OK for an empty key, an empty value or a key already in the
            // table, so a pair that reaches addRow was non-empty and unique when it was checked.
            NewKeyValuePairDialog dialog =
                new NewKeyValuePairDialog(parentDialog,HashtableView.this, "com.priretec.courier.admin.qref.NewKeyValuePairDialog.1",
                HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
            dialog.setVisible(true);
            // Only RET_OK adds the pair.
            if(dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
            	String key = dialog.getKey();
            	String value = dialog.getValue();
            	tableModel.addRow(key,value);
            }
        }
    }

    class DeleteAction extends DeleteEntryAction
    {
        private static final long serialVersionUID = 3398763164541885774L;

        DeleteAction()
        {
            super("Удалить");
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

    public void saveState(Properties prop, String part)
    {
        if (atable != null)
        {
            atable.saveState(prop, part + ".Table");
        }
    }

    /**
     * Only the table's state is applied here.
     */
    public void restoreState(Properties prop, String part)
    {
    	state = prop;
    	
        if (atable != null)
        {
            atable.restoreState(prop, part + ".Table");
        }
    }
}
