/*
 * Editor dialog for a document sort comparator. The comparator is shown as a table of conditions,
 * with up, down, add and delete buttons. Table selection drives which buttons are enabled. Every
 * button action first commits any open cell edit, changes the table model and then reselects a row
 * clamped to the table bounds. Saving replaces the edited object's contents with the model's root
 * comparator, keeping the original file and name.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.DocComparator;
import com.priretec.courier.filter.SavedObject;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

public class DocCmpEdit extends ObjectEdit{

	/**
	 * Static, so setPart changes the state key for every instance of this class.
	 */
	private static String PART = "CMPEdit";

	protected void setPart(String p){
		PART =p;
	}

	protected String getPart(){return PART;}

	public DocCmpEdit(IActionAccess actionAccess,IOwner dialog,SavedObject item,List docTypes,boolean newItem)throws Exception{
		super(actionAccess,dialog,item,docTypes,newItem,"Конструктор сортировок");
		pack();
	}
	protected void init(){
		super.init();
		mainUI = new DocComparatorUI((DocComparator)super.object,types) ;
		((JTable)mainUI).getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent evt){
				ListSelectionModel sm = (ListSelectionModel)evt.getSource();
				int minIndex = sm.getMinSelectionIndex() ;
				int maxIndex = sm.getMaxSelectionIndex() ;
				// Multi-row or empty selections disable up, down and delete; the add button is
				// never disabled here.
				if(minIndex != maxIndex || minIndex==-1)disableButton(true,-1);
				else disableButton(false,minIndex);
			}
		});
		mainUI.addChangeListener(this) ;
		super.getContentPane().add(new JScrollPane((Component)mainUI));
	}

	private void disableButton(boolean disabled,int row){
		int last = 0;
		// mainUI may still be null when called from addExtendsButton, so last stays 0 and up and
		// down stay off.
		if(mainUI!=null)last = ((JTable)mainUI).getRowCount() - 1;
		// For example, with three rows (last = 2) and row 0 selected, up is off, down is on
		// because 0 < 2, and delete is on.
		button[0].setEnabled(!disabled && row>0);
		button[1].setEnabled(!disabled && row<last &&last>0);
		button[3].setEnabled(!disabled);
	}

	protected void addExtendsButton(JPanel bPanel){
		bPanel.add(button[0] = super.createButton(new UpAction()));
		bPanel.add(button[1] = super.createButton(new DnAction()));
		bPanel.add(button[2] = super.createButton(new AddAction()));
		bPanel.add(button[3] = super.createButton(new DelAction()));
		disableButton(true,-1);
	}


	protected void saveObject(){
		DocCmpTableModel tableModel = (DocCmpTableModel)((JTable)mainUI).getModel() ;
		DocComparator newObject = tableModel.getRoot() ;
		// A null root leaves the stored object unchanged before the base save runs.
		if(newObject != null){
			newObject.setFile(object.getFile());
			newObject.setName(object.getName());
			object.updateObject(newObject) ;
		}
		super.saveObject();
	}

	class UpAction extends IconAction{
		public UpAction(){
			super("Вверх","Переместить вверх") ;
		}
		public void actionPerformed(ActionEvent e){
			moveUp();
		}
	}
	class DnAction extends IconAction{
		public DnAction() {
			super("Вниз","Переместить вниз") ;
		}
		public void actionPerformed(ActionEvent e){
			moveDn();
		}
	}
	class AddAction extends IconAction{
		public AddAction(){
			super("Добавить","Добавить условие") ;
		}
		public void actionPerformed(ActionEvent e){
			add();
		}
	}
	class DelAction extends IconAction{
		public DelAction(){
			super("Удалить","Удалить условие") ;
		}
		public void actionPerformed(ActionEvent e){
			remove();
		}
	}

	/**
	 * Commits pending edits in the selected row so the model sees them before it moves, adds or
	 * removes rows.
	 */
	private int getRow(){
		int i= ((JTable)mainUI).getSelectedRow();
		if(i!=-1) stopCellEditing(i);
		return i;
	}
	private void select(int i){
		// Clamps i into 0..rowCount-1; removing the last row therefore selects the new last row.
		if(((JTable)mainUI).getRowCount()<1) return;
		if(i<0) i=0;
		int max=((JTable)mainUI).getRowCount();
		if(i>max-1)i=max-1;
		try{
			((JTable)mainUI).setRowSelectionInterval(i,i);
		}catch(Exception e){}
	}

	private void moveUp(){
		int i=getRow();
		((DocCmpTableModel)((JTable)mainUI).getModel()).moveUp(i);
		select(i-1);
	}

	private void moveDn(){
		int i =getRow();
		((DocCmpTableModel)((JTable)mainUI).getModel()).moveDn(i);
		select(i+1);
	}

	private void remove(){
		int i = getRow();
		((DocCmpTableModel)((JTable)mainUI).getModel()).remove(i);
		select(i);
	}

	private void add(){
		int i = getRow();
		((DocCmpTableModel)((JTable)mainUI).getModel()).add(i>=0?i:0);
		select(i+1);
	}

	private void stopCellEditing(int row){
		JTable table = ((JTable)mainUI);
		for(int i=0;i<table.getColumnCount();i++){
			// Every column's editor is stopped, not only the one being edited.
			TableCellEditor cellEditor = table.getCellEditor(row,i);
			cellEditor.stopCellEditing();
		}
	}
}
