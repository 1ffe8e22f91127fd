/*
 * Shows either a simple dictionary (Dictionary, through a DictTableModel) or a related table
 * (Table, through an ExtractTableModel) in one AdvancedTable. The table has a vertical toolbar of
 * DictActions and an ignore-case checkbox. Each setDict overload closes the previous models,
 * installs new ones and returns an access object. The Table overload returns a RelDictAccess; the
 * Dictionary overload returns the inner DictAccess and also hands it to the actions. Callers then
 * attach an intermediator and call upplay. Selection changes go both to the related-table access,
 * as a model index, and to the actions, as a view index.
 */
package com.priretec.common.view;

import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.view.ExtractTableModel;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.dictionary.view.RelDictAccess;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qrefui.DictInDBTableModel;
import com.priretec.qrefui.DictInMemoryTableModel;
import com.priretec.qrefui.DictTableModel;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * отображалка больших справочников
 */
public class LargeDictView extends JPanel {
	private static final long serialVersionUID = 5479502054210951309L;

	private JCheckBox ignoreCase;

	protected DictTableModel tableModel; // используется только для простых справочников
	protected ExtractTableModel etableModel; // используется только для связанных справочников
	protected AdvancedTable<Dictionary> atable;
	protected DictActions actions;

	protected Dictionary dict; // текущий справочник
	protected Table table; // или текущая таблица

	/**
	 * Set only while a Table is loaded and null while a Dictionary is loaded, so selection is
	 * forwarded to it only for related tables.
	 */
	private RelDictAccess acc; // доступный здесь слой для связанных справочников

	public LargeDictView(Dictionary dict) throws Exception {
		this();
		setDict(dict);
	}

	public LargeDictView() throws Exception {
		super(new BorderLayout());

		init();
	}

	public void setStateHolder(Properties stateHolder) {
		if (actions != null) actions.setStateHolder(stateHolder);
	}

	/**
	 * @param im
	 */
	public void setIntermediator(IActionIntermediator im) {
		actions.setIntermediator(im);
		
	}
	
	public void upplay() {
		// Callers run this after setIntermediator, so the toolbar actions reflect the new data and
		// intermediator.
		actions.updateActions();
	}
	/**
	 * @param dict
	 * @throws Exception
	 */ 
	public IDictActionAccess setDict(Table dict) throws Exception {
		// The previous models are closed before new ones replace them.
		closeData();
		table = dict;
		etableModel = new ExtractTableModel();
	
		ExtractionFactory factory = ExtractionFactory.getInstance();
		Extraction extr = factory.extractAll(table);
		// reload() is skipped for search-first tables, which RelIntermediator.mustFiltered reports
		// as needing a filter first.
		if (!table.isSearchFirst())
			extr.reload();
		etableModel.setExtraction(extr);

		atable.setModel(etableModel);
		atable.setToolTipText(dict.getDisplayName());
		atable.invalidate();
		atable.repaint();

		// RelDictAccess wraps the same model the table shows. It is kept in acc so that selection
		// changes reach it.
		acc = new RelDictAccess(table, etableModel);
		return acc;
	}

	/**
	 * @param dict
	 * @throws Exception 
	 */
	public IDictAccess setDict(Dictionary dict) throws Exception {
		
		closeData();

		this.acc = null;
		this.dict = dict;
		// actions receive the access before the model exists. That works because DictAccess reads
		// tableModel through the outer instance on each call, so it uses the model assigned below.
		DictAccess acc = new DictAccess();
		actions.setDict(acc);

		boolean scrollableCursor = dict.getDataSource().getDBMS()
				.hasScrollableCursor();

		// A DBMS with scrollable cursors gets the database-backed model; any other gets the
		// in-memory model.
		if (scrollableCursor) {
			tableModel = new DictInDBTableModel(dict);
		} else {
			tableModel = new DictInMemoryTableModel(dict);
		}

		atable.setModel(tableModel);
		atable.setToolTipText(dict.getName());
		atable.invalidate();
		atable.repaint();
		
		return acc;
	}

	public void closeData() throws SQLException {
		try {
			if (tableModel != null) ((DictInDBTableModel) tableModel).close();
		} catch (ClassCastException ex){
			Msg.logStackTrace(ex);
		}
		
		// A failure while closing the extraction model is logged and not rethrown.
		if (etableModel != null) {
			try {
				etableModel.close();
			} catch (Exception ex) {
				Msg.logStackTrace(ex);
			}
		}
	}
	
	protected JComponent createRightButtonPanel() {
		IconToolBar bar = new AdvancedToolBar(IconToolBar.VERTICAL);
		bar.setFloatable(false);
		actions.addToToolBar(bar);
		return bar;
	}

	private void init() throws Exception {
		// actions must exist before createRightButtonPanel, which adds them to the toolbar.
		actions = new DictActions(null, this);

		atable = new AdvancedTable<Dictionary>();
		atable.setToolTipText("справочник");

		atable.addMouseListener(new TableMouseListener());
		ListSelectionModel smodel = atable.getSelectionModel();
		smodel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		
		smodel.addListSelectionListener(new TableSelectionListener());
		
		add(new JScrollPane(atable), BorderLayout.CENTER);

		add(createRightButtonPanel(), BorderLayout.EAST);
		add(ignoreCase = new JCheckBox(new IgnoreCaseAction()), BorderLayout.SOUTH);
	}

	protected void doMouse2Clk(MouseEvent evt) {
		// A double-click becomes an "edit" action event carrying the mouse modifiers, as if the
		// edit action had been invoked.
		ActionEvent e = new ActionEvent(evt.getSource(),
				ActionEvent.ACTION_PERFORMED, "edit", evt.getModifiers());
		actions.doEdit(e);
	}

	protected void updateSelection(int selected) {
		// acc needs the model index because the table may be sorted; for example, view row 0 can
		// be model row 7 after sorting. actions receive the view index unchanged.
		if (acc != null) 
			acc.setSelection(atable.convertRowIndexToModel(selected));
		actions.setSelectedRow(selected);
	}
	
	protected ActionList getActions() {
		// Returns no popup actions, so TableMouseListener shows no menu unless a subclass returns
		// a list.
		return null;
	}

	protected class TableSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			updateSelection(atable.getSelectedRow());
		}
		
	}

	protected class TableMouseListener extends MousePopupAdapter {
		public void mousePopup(MouseEvent evt) {
			ActionList actions = getActions();
			if (actions != null) {
				// The row under the pointer is selected first so the popup actions apply to it.
				// rowAtPoint gives -1 below the last row, and the selection is then left alone.
				int row = atable.rowAtPoint(evt.getPoint());
				if (row >= 0)
					atable.setRowSelectionInterval(row, row);

				JPopupMenu menu = new JPopupMenu(); 
				actions.addToPopupMenu(menu);
				menu.pack();
				menu.show(atable, evt.getX(), evt.getY());
			}
		}

		public void mouseDoubleClicked(MouseEvent evt) {
			doMouse2Clk(evt);
		}
	}

	/**
	 * доступный наружу уровень для простых справочников
	 */
	class DictAccess implements IDictAccess {

		@Override
		public String getSystemName() {
			return LargeDictView.this.dict.getSystemName();
		}

		@Override
		public boolean isLarge() {
			return LargeDictView.this.dict.isLargeTable();
		}

		@Override
		public boolean isReadOnly() {
			return LargeDictView.this.dict.isReadOnly();
		}

		@Override
		public DictField[] getFilterRow() throws Exception {
			return LargeDictView.this.tableModel.getFilterRow();
		}

		@Override
		public void setFilter(String[] filter) throws Exception {
			// Each mutating call invalidates and repaints the table so the changed model shows at
			// once.
			LargeDictView.this.tableModel.setFilter(filter);
			atable.invalidate();
			atable.repaint();
		}

		@Override
		public DictField[] createRow() throws Exception {
			return LargeDictView.this.tableModel.getInsertRow();
		}

		@Override
		public DictField[] getRow(int index) {
			return LargeDictView.this.tableModel.getRow(index);
		}

		@Override
		public void addRow(String[] data) throws Exception {
			LargeDictView.this.tableModel.addRow(data);
			atable.invalidate();
			atable.repaint();
		}

		@Override
		public void updateRow(int index, String[] data) throws Exception {
			LargeDictView.this.tableModel.updateRow(index, data);
			atable.invalidate();
			atable.repaint();
			
		}

		@Override
		public void deleteRow(int index) throws Exception {
			LargeDictView.this.tableModel.deleteRow(index);
			atable.invalidate();
			atable.repaint();
		}
		
		@Override
		public boolean keyValueIsUnique(String[] data,
				int excludedRowIndex) {
			
			// The model returns null when the key is unique. Otherwise it returns a message, which
			// is shown in an error dialog before returning false.
			String msg =  LargeDictView.this.tableModel.modelKeyValueIsUnique(data, excludedRowIndex);
			if (msg != null) {
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(LargeDictView.this),
		                msg,
		                "Ошибка",
		                JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}
	
	class IgnoreCaseAction extends AbstractAction {
		private static final long serialVersionUID = -9070928779154855121L;

		public IgnoreCaseAction() {
			super("Не учитывать регистр строковых значений при сортировке");
		}

		public void actionPerformed(ActionEvent e) {
			// Reads the checkbox on every toggle, so the sorter always follows its current state.
			atable.setIgnoreCaseAtSorter(ignoreCase.isSelected());
		}
	}
}
