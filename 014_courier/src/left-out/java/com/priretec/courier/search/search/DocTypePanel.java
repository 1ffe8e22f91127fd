/*
 * Shows the document types from the session's type manager as a multi-select list, with a checkbox
 * below it that stands for every type at once. Callers read the choice with getSelectedDocTypes
 * and can listen for selection changes on the inner list. The checkbox, handled by
 * actionPerformed, either selects all rows and locks the list, or clears the selection and unlocks
 * it.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

public class DocTypePanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = -2273821385069102324L;
	private DocTypeListModel dataModel;
	private JList<DocType> listView;
	private JCheckBox includeAll;

	public DocTypePanel() {
		setLayout(new BorderLayout());
		setBorder(new TitledBorder(new EtchedBorder(), "Тип документа"));
		dataModel = new DocTypeListModel();
		// The model gets its list before the JList is built on it, because the view reads getSize
		// and getElementAt from the model and both go straight to this list.
		dataModel.setList(Session.getCoreManager().getDocTypeManager().getTypeList());
		listView = new JList<DocType>(dataModel);
		listView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		listView.setVisibleRowCount(10);
		JPanel listViewPanel = new JPanel(new BorderLayout());
		listViewPanel.setBorder(new EtchedBorder());
		listViewPanel.add(new JScrollPane(listView));
		JPanel includeAllPanel = new JPanel(new BorderLayout());
		includeAllPanel.setBorder(new EtchedBorder());
		includeAll = new JCheckBox("включая все типы");
		includeAll.addActionListener(this);
		includeAllPanel.add(includeAll);
		add(listViewPanel);
		add(includeAllPanel, BorderLayout.SOUTH);
	}

	public List<DocType> getSelectedDocTypes() {
		// With the checkbox on, the result is the model's own list object, the one set in the
		// constructor, not the rows the view has selected. Otherwise it is the selected values in
		// list order.
		return (includeAll.isSelected()) ? dataModel.getList() : listView.getSelectedValuesList();
	}
	
	public void addSelectionListener(ListSelectionListener listener) {
		listView.addListSelectionListener(listener);
	}
	
	public void removeSelectionListener(ListSelectionListener listener) {
		listView.removeListSelectionListener(listener);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Checking selects rows 0 to size-1 and disables the list so the user cannot narrow the
		// choice. Unchecking clears the selection and enables the list again. These selection
		// changes also reach listeners added through addSelectionListener.
		if (includeAll.isSelected()) 
			listView.setSelectionInterval(0, listView.getModel().getSize()-1);
		else
			listView.clearSelection();
		listView.setEnabled( !includeAll.isSelected() );
	}

	class DocTypeListModel extends AbstractListModel {
		private static final long serialVersionUID = 3292137703728646618L;
		private List<DocType> list;
		
		public DocTypeListModel() {}

		public List<DocType> getList() {
			return list;
		}

		public void setList(List<DocType> list) {
			this.list = list;
		}

		@Override
		public Object getElementAt(int index) {
			return list.get(index);
		}

		@Override
		public int getSize() {
			return list.size();
		}
		
	}

}
