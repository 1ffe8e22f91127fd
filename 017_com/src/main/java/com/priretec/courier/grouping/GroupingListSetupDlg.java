/*
 * Edits the user's list of grouping sets in a dialog. Rows are copied from the caller's list into
 * a list model. Add and Edit each open a GroupingSetSetupDlg, Remove deletes the selected row
 * after confirmation, and a double-click runs Edit. On close the model is written back into the
 * caller's list only if something changed. The Properties given to restoreState are where the
 * nested dialogs restore and save their own state.
 */
package com.priretec.courier.grouping;

import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.layout.ColumnLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Диалог позволяет редактировать список наборов группировок пользователя
 */
public class GroupingListSetupDlg extends OKCancelDlg implements ListSelectionListener
{
    private static final String NEW_GROUPING_SET_NAME="Новый набор";
    public static final String CONFIRM_MESSAGE="Вы действительно хотите удалить выделенный набор?";

    private List list;
    private DefaultListModel listData;
    private JList listView;

    private IconAction add=new Add();
    private IconAction edit=new Edit();
    private IconAction remove=new Remove();
    private IconAction close=new CloseAction();

    /**
     * Set by a successful add, edit or remove. CloseAction uses it to choose between RET_OK and
     * RET_CANCEL.
     */
    private boolean contentChanged;

    private Properties state;
    private String stateName;
    /**
     * The number for the next default set name. It starts at 1 and only grows, even when a new set
     * is discarded.
     */
    private int count=1;

    public GroupingListSetupDlg(Frame parent,List l)
    {
        super(parent,"Настройка группировок");
        list=l;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    public GroupingListSetupDlg(Dialog parent,List l)
    {
        super(parent,"Настройка группировок");
        list=l;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init()
    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        Container cnt=getContentPane();

        listData=new DefaultListModel();

        {
            // The model gets its own copy of the elements, so the caller's list stays unchanged
            // until close(RET_OK) rewrites it.
            Iterator it=list.iterator();
            while(it.hasNext())
            {
                listData.addElement(it.next());
            }
        }

        listView=new JList(listData);
        listView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double-click runs the same Edit action, which returns early when no row is selected.
        listView.addMouseListener(new MouseAction(edit));
	listView.addListSelectionListener(this);

        cnt.add(new JScrollPane(listView),BorderLayout.CENTER);
        cnt.add(createButtonPanel(),BorderLayout.EAST);

        cnt.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
        cnt.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
        cnt.add(Box.createVerticalStrut(10),BorderLayout.SOUTH);
    }

    protected JPanel createButtonPanel()
    {
        JPanel buttonPane = new JPanel(new ColumnLayout());

        buttonPane.add(createButton(add));
        buttonPane.add(createButton(edit));
        buttonPane.add(createButton(remove));
        buttonPane.add(createButton(close));

        return buttonPane;
    }

    protected JButton createButton(IconAction action)
    {
        String nm=(String)action.getValue(Action.NAME);
        JButton button=new JButton(action);

        button.setText(nm);

        return button;
    }

    /**
     * Действие - закрыть
     */
    class CloseAction extends IconAction
    {
        public CloseAction()
        {
            super("Закрыть","Сохранить и вернуться в программу");
        }

        public void actionPerformed(ActionEvent e)
        {
            // Status RET_OK is returned only after a change, so an unchanged dialog leaves the caller's
            // list as it was.
            int result=contentChanged?RET_OK:RET_CANCEL;
            GroupingListSetupDlg.this.close(result);
        }
    }

    class Add extends IconAction
    {
        Add()
        {
            super("Добавить","Добавить новый набор");
        }

        public void actionPerformed(ActionEvent evt){
            // Each new set starts with a unique default name and an empty grouping list.
            GroupingSet gset=new GroupingSet(getNewGroupingSetName(),new Vector());
            GroupingSetSetupDlg dlg=new GroupingSetSetupDlg(GroupingListSetupDlg.this,gset);
            
            dlg.restoreState(state, "GroupingSetSetupDlg");
            dlg.setVisible(true);
            dlg.saveState(state, "GroupingSetSetupDlg");
            
            // The new set is kept only if the dialog returns RET_OK and the set has at least one
            // grouping. Otherwise it is dropped, but the name number is already used up.
            if(dlg.getReturnStatus()==GroupingSetSetupDlg.RET_OK && gset.getGrouping().size()!=0)
            {
                listData.addElement(gset);
                contentChanged=true;
            }
        }
    }

    class Edit extends IconAction
    {
        Edit()
        {
            super("Редактировать","Редактировать выделенный набор");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent evt){
            
            int sel=listView.getSelectedIndex();
            if(sel<0)
                return;

            GroupingSet gset=(GroupingSet)listData.getElementAt(sel);
            GroupingSetSetupDlg dlg=new GroupingSetSetupDlg(GroupingListSetupDlg.this,gset);

            dlg.restoreState(state, "GroupingSetSetupDlg");
            dlg.setVisible(true);
            dlg.saveState(state, "GroupingSetSetupDlg");
            
            // An edit is accepted only with status RET_OK and a non-empty set.
            if(dlg.getReturnStatus()==GroupingSetSetupDlg.RET_OK && gset.getGrouping().size()!=0)
            {
                // Putting the same object back makes the model fire a contents change, so the
                // edited row is redrawn.
                listData.setElementAt(gset,sel);
                contentChanged=true;
            }
        }
    }

    class Remove extends IconAction
    {
        Remove()
        {
            super("Удалить","Удалить выделенный набор");
            // Enabled only by valueChanged while a row is selected.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent evt){
            int sel=listView.getSelectedIndex();
            if(sel<0)
                return;

            if(UITools.showConfirmDialog(GroupingListSetupDlg.this,CONFIRM_MESSAGE))
            {
                listData.remove(sel);
                // Removing the row leaves nothing selected, so Edit and Remove are switched off.
                enableActions(false);
                contentChanged=true;
            }
        }
    }

    /**
     * Обрабатывает двойные клики мышью
     */
    class MouseAction extends MousePopupAdapter
    {
        private Action action;

        /**
         * @param a дейтвие, которое будет выполнено при двойном клике мышью
         */
        MouseAction(Action a)
        {
            action=a;
        }

        public void mouseDoubleClicked(MouseEvent evt)
        {
            // Turns the double-click into an ActionEvent with command "open", carrying the source
            // and modifiers of the mouse event.
            action.actionPerformed(new ActionEvent(evt.getSource(),ActionEvent.ACTION_PERFORMED,"open",evt.getModifiers()));
        }
    }

    /**
     * Закрывает панель с нужным статусом
     */
    protected void close(int retStatus)
    {
        if(retStatus==RET_OK)
        {
            // On status RET_OK the caller's list is cleared and refilled from the rows in display
            // order. Otherwise it stays untouched.
            list.clear();

            Enumeration e=listData.elements();
            while(e.hasMoreElements())
                list.add(e.nextElement());
        }

        // The dialog closes with the same status, whether or not the list was rewritten.
        super.close(retStatus);
    }

    /**
     * Запоминает настройки для вложенных диалогов и восстанавливает состояние диалога
     */
    public void restoreState(Properties prop,String part)
    {
        // Keeps the properties and part name so that Add and Edit can pass the same properties to
        // the nested dialogs.
        state=prop;
        stateName = part;
	super.restoreState(prop,part);
    }

    public void valueChanged(ListSelectionEvent evt)
    {
	// Events fired while a selection is still being adjusted are ignored. Only the final selection
	// switches Edit and Remove on or off.
	if(!evt.getValueIsAdjusting())
	    enableActions(listView.getSelectedIndex()>=0);
    }

    private void enableActions(boolean b)
    {
	edit.setEnabled(b);
	remove.setEnabled(b);
    }

    private String getNewGroupingSetName()
    {

	// With count 1 the name is NEW_GROUPING_SET_NAME followed by " (1)". The counter advances
	// before the clash check.
	String newName=new StringBuffer(NEW_GROUPING_SET_NAME).append(" (").append(count).append(")").toString();

	++count;

	// имя не должно совпадать с уже существующим набором
	{
	    Enumeration e=listData.elements();

	    while(e.hasMoreElements())
	    {
		GroupingSet gset=(GroupingSet)e.nextElement();

		// On a clash the method calls itself with the already incremented count. If sets numbered
		// 1 and 2 exist, the first call returns the name with " (3)".
		if(gset.getName().equals(newName))
		    return getNewGroupingSetName();
	    }
	}

	return newName;
    }
}
