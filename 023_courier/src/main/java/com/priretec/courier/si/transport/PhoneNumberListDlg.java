/*
 * Copies a PhoneNumberList's numbers into a one-column DefaultTableModel and its move-success flag
 * into a check box. Toolbar actions let the user add, delete and reorder rows, and close writes
 * both values back. Selection changes decide which actions are enabled, and each action works on
 * the selected row of phoneListView. saveState and restoreState store the table's own state under
 * a sub-key before delegating to the base dialog.
 */
package com.priretec.courier.si.transport;

import com.priretec.courier.admin.action.AddEntryAction;
import com.priretec.courier.admin.action.DeleteEntryAction;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.StateableJTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Edits a PhoneNumberList as a one-column table. The list is changed only when the dialog closes
 * with RET_OK.
 */
public class PhoneNumberListDlg extends OKCancelDlg implements ListSelectionListener
{
	private static final long serialVersionUID = 6343436450247365176L;
	
	static final String TITLE="Список телефонов";
	
	/**
	 * The caller's list: it is read in init and written only in close.
	 */
	private PhoneNumberList phoneList;
	
	protected DefaultTableModel phoneListData;
	protected StateableJTable phoneListView;
    private JCheckBox moveSuccessTop;

	
	private Action addAction = new AddAction();
	private Action deleteAction = new DeleteAction();
	private Action moveUpAction = new MoveUpAction();
	private Action moveDownAction = new MoveDownAction();
	
	public static final String DEFAULT_HELP_ID = "com.priretec.courier.si.transport.PhoneNumberListDlg.helpID";

	/**
	 * init reads phoneList, so the field is assigned first, and pack runs after init so the size
	 * fits the built components.
	 */
	public PhoneNumberListDlg(Window parent, PhoneNumberList _phoneList,
							  String helpID, HelpBroker HB) throws Exception
    {
        super(parent, TITLE, helpID, HB);
        phoneList = _phoneList;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    @Deprecated
	public PhoneNumberListDlg(Window parent, PhoneNumberList _phoneList) throws Exception
	{
        this(parent, _phoneList, DEFAULT_HELP_ID, null);
	}
	
	
	private void init() throws Exception
	{
		Container cnt = getContentPane();
		JPanel mainPanel = new JPanel(new BorderLayout());

		// редактор телефонов

        JPanel editListPanel= new JPanel(new BorderLayout());

        phoneListData = new DefaultTableModel();

        // Rows are sized to the list before the column is added, so entry i becomes row i. Edits
        // go to the model's rows, and phoneList is rewritten from them in close.
        phoneListData.setRowCount(phoneList.getList().size());
        phoneListData.addColumn("Номер", phoneList.getList());
        phoneListView = new StateableJTable(phoneListData);
        phoneListView.setPreferredScrollableViewportSize(new Dimension(100, 150));
        
        // выбор текущего номера
        ListSelectionModel smodel = phoneListView.getSelectionModel();
        // Single selection keeps every action working on one row, and this dialog, as the
        // listener, updates the actions on each selection change.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        smodel.addListSelectionListener(this);       
        
        editListPanel.add(new JScrollPane(phoneListView), "Center");
        
        AdvancedToolBar toolBar= new AdvancedToolBar(SwingConstants.VERTICAL);
		toolBar.setFloatable(false);
        toolBar.add(addAction);       
        toolBar.add(deleteAction);
        toolBar.add(moveUpAction);
        toolBar.add(moveDownAction);

        editListPanel.add(toolBar, "East");

        mainPanel.add(editListPanel, "Center");
        
        moveSuccessTop = new JCheckBox("При соединении перемещать в начало списка",
        		phoneList.isMoveSuccessTop());
        moveSuccessTop.setToolTipText("Перемещать использованный номер в начало списка телефонов");

        mainPanel.add(moveSuccessTop, "South");
        cnt.add(mainPanel, "Center");
		cnt.add(createButtonPanel(), "South");
		
	}

	public void valueChanged(ListSelectionEvent evt)
	{
		// getSelectedRow is -1 when nothing is selected. With 3 rows, selecting row 0 enables
		// delete and down but not up, and selecting row 2 enables delete and up but not down.
		int sel = phoneListView.getSelectedRow();

		deleteAction.setEnabled(sel >= 0);
		moveUpAction.setEnabled(sel > 0);
		moveDownAction.setEnabled(sel < phoneListData.getRowCount()-1);

	}


	class AddAction extends AddEntryAction
	{
		private static final long serialVersionUID = -8898132686726419498L;
		
		AddAction()
		{
			 super("Добавить новый номер телефона");
		}
	
		public void actionPerformed(ActionEvent evt)
		{
			// A blank row is appended and put into edit mode with focus, so the new number is
			// typed straight into the table.
			phoneListData.addRow(new Object[] {""});			
			phoneListView.editCellAt(phoneListView.getRowCount()-1, 0);
			phoneListView.getEditorComponent().requestFocus();		
		}
	}

	class DeleteAction extends DeleteEntryAction
	{
		private static final long serialVersionUID = -7742030037876459957L;
		
		DeleteAction()
		{
			super("Удалить номер телефона");
			setEnabled(false);
		}
		
		public void actionPerformed(ActionEvent evt)
		{

			int sel = phoneListView.getSelectedRow();
			if (sel < 0)
			{
				return;
			}

			// Deletion is confirmed first; any answer other than yes leaves the row in place.
			if (javax.swing.JOptionPane.showConfirmDialog(
					PhoneNumberListDlg.this,
					"Вы действительно хотите удалить " + "выделенную запись?",
					"Подтверждение",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				return;
			}
			phoneListData.removeRow(sel);
		}
	}
	
	class MoveUpAction extends IconAction
	{
		private static final long serialVersionUID = 53676557017907212L;

		MoveUpAction()
		{
			super("Вверх", "Вверх", "com/priretec/ui/image/", "up.gif");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent evt)
		{

			int sel = phoneListView.getSelectedRow();
			if (sel < 1)
				return;
			
			// Moves the selected row one place up and reselects it there, for example row 2 to row
			// 1, so repeated clicks keep moving the same number and the button states are
			// recomputed.
			phoneListData.moveRow(sel, sel, sel-1);
			phoneListView.setRowSelectionInterval(sel-1, sel-1);
		}
	}

	class MoveDownAction extends IconAction
	{

		private static final long serialVersionUID = -1840327501883964859L;
		
		MoveDownAction()
		{
			super("Вниз", "Вниз", "com/priretec/ui/image/", "down.gif");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent evt)
		{

			int sel = phoneListView.getSelectedRow();
			// The last row and the no-selection case are ignored, since there is no row below to
			// swap with.
			if (sel < 0 || (sel >= phoneListData.getRowCount()-1) )
			{
				return;
			}
			
			phoneListData.moveRow(sel, sel, sel+1);
			phoneListView.setRowSelectionInterval(sel+1, sel+1);
		}
	}
	
	/**
	 * Устанавливает значения списка телефонов
	 */
	@Override
    protected void close(int retStatus)
	{
	    // Any other status closes without touching phoneList.
	    if (retStatus == RET_OK)
	    {
        	// On RET_OK the flag and the list are written back from the check box and the table's
        	// current rows, after editing is completed when any rows exist.
        	try
        	{
                // завершаем редактирование текущей ячейки
        		if (phoneListData.getRowCount() > 0)
        		    phoneListView.completeEditing();
               	phoneList.setMoveSuccessTop(moveSuccessTop.isSelected());
        		// Collects column 0 of each row in table order, so deletions, moves and added
        		// rows, blank ones included, become the new list order.
        		Vector  data = phoneListData.getDataVector(), newList= new Vector();
        		for (Enumeration e = data.elements(); e.hasMoreElements();)
        		{
        			Vector  row = (Vector)e.nextElement();
        			newList.addElement(row.elementAt(0));
        		}
        		phoneList.setList(newList);
        	}
        	catch (Exception e)
        	{
        		// On failure the error is shown and return skips super.close, so the dialog stays
        		// open and phoneList may already hold the new flag.
        		MsgBox.showErrorMessage(this,
        	      "Ошибка при установке списка телефонов", e);
        	  return;
        	}
	    }
	    super.close(retStatus);
	}

	@Override
    public void saveState(Properties prop, String part)
	{
		// The table's state goes under its own part.phoneListView key, apart from the dialog's
		// keys under part; restoreState reads the same keys in the same order.
		phoneListView.saveState(prop, part+".phoneListView");
		super.saveState(prop, part);
	}

	@Override
    public void restoreState(Properties prop, String part)
	{
		phoneListView.restoreState(prop, part+".phoneListView");
		super.restoreState(prop, part);
	}

}
