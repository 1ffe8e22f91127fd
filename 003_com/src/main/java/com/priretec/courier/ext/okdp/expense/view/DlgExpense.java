/*
 * Opens a dialog for editing a document's expense table as a chain of tabs, one per level of the
 * Strategy built from the document type, with each tab listing the children of the row selected on
 * the tab before it. ExpenseKeeper reads the document table into beans for the first tab and
 * writes them back when the user saves. Selecting a row on a tab reloads the next tab, and edits
 * on a tab recalculate the selected row on the tab before it. After a save, the document table is
 * sorted and renumbered, and the configured columns are cleared.
 */
package com.priretec.courier.ext.okdp.expense.view;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.table.TableTools;
import com.priretec.courier.ext.okdp.expense.ExpenseData;
import com.priretec.courier.ext.okdp.expense.ExpenseKeeper;
import com.priretec.courier.ext.okdp.expense.Strategy;
import com.priretec.courier.ext.okdp.expense.table.ExpenseTable;
import com.priretec.courier.ext.okdp.expense.table.ExpenseTableModel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class DlgExpense extends StateableJDlg {
	private static final long serialVersionUID = 1766467073176653016L;
	
	protected SelectAction selectAction = new SelectAction();
	protected CancelAction cancelAction = new CancelAction();
	
	private DocContent dc;
	private Strategy strategy;
	protected ExpenseKeeper keeper;
	/**
	 * One entry per strategy level, in root-to-leaf order; index 0 is the only page filled
	 * straight from the keeper.
	 */
	protected List<Page>	pages;
	
	/**
	 * Stays -1 unless one of the two actions closes the dialog: 0 after a successful save, 2 after
	 * a confirmed cancel.
	 */
	protected int returnStatus = -1;
	
	private Properties prop;
	
	/**
	 * Call order matters: the strategy must be set before the keeper is built from its table name,
	 * the keeper must have read before init fills the first page, and init must create the pages
	 * before restoreState walks them.
	 */
	public static void showDialog(IActionAccess acc, DocContent dc, String part) throws Exception {
		Strategy strategy = Strategy.makeStrategy( dc.getType().getSystemName() );
		Window window = UITools.getComponentOwner( acc.getParentComponent() );
		DlgExpense dlg = window instanceof Frame ? new DlgExpense( (Frame)window ) : new DlgExpense( (Dialog)window );
		dlg.dc = dc;
		dlg.setStrategy( strategy );
		dlg.setFieldTable( dc.getTable(strategy.getTableName()) );
		dlg.init();
		dlg.restoreState( acc.getStateHolder(), part );
		dlg.setVisible( true );
		dlg.saveState( acc.getStateHolder(), part);
		if( dlg.getReturnStatus() == 0 ) dlg.minimizeTable();
	}
	
	private DlgExpense(Dialog parent) {
		super(parent, true);
	}
	
	private DlgExpense(Frame parent) throws Exception {
		super(parent, true);
	}
	
	private void setStrategy(Strategy strategy) {
		this.strategy = strategy;
		setTitle(strategy.getName());
	}
	
	/**
	 * Reads the document table into beans at once; getBook later hands keeper.getData() to the
	 * first page, and actionSelect writes this same keeper back.
	 */
	private void setFieldTable(IDocTable fieldTable) throws Exception {
		keeper = new ExpenseKeeper( fieldTable, strategy );
		keeper.read();
	}
	
	void init() throws Exception {
		getContentPane().add(getBook(), BorderLayout.CENTER);
		getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
		pack();
		
		// Selecting row 0 of the first page, after adding an empty row if it has none, fires its
		// selection listener; that fills the next page and cascades down the chain.
		testEmptyTable( pages.get(0) );
	}
	
	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(new JButton(selectAction));
		buttonPanel.add(new JButton(cancelAction));
		return buttonPanel;
	}
	
	private JTabbedPane getBook() throws Exception {
		JTabbedPane book = new JTabbedPane();
		
		Page parent = null;
		pages = new ArrayList<Page>(3);
		
		// Walks the strategy chain from root to leaf, building each page with the previous one as
		// parent so its constructor can hook onto the parent's table; a three-level strategy gives
		// three tabs.
		for( Strategy.ExpenseInfo info = strategy.getRoot(); info != null; info = info.getChild() ) {
			Page page = new Page( info, parent );
			pages.add( page );
			book.add( page.panel, page.name );
			parent = page;
		}
		
		if( !pages.isEmpty() ) {
			// Only the root gets data here; lower pages are filled when a row is selected on their
			// parent.
			pages.get(0).model.setData( keeper.getData() );
		}
		
		// stop any cell editing when switching tabs
		book.addChangeListener(new ChangeListener(){@Override
			public void stateChanged(ChangeEvent e) {
				for( Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
					removeEditor( it.next().table );
				}
			}
			void removeEditor(JTable table) {
				if( table.isEditing() ) table.removeEditor();
			}
		});
		return book;
	}
	
	/**
	 * Registered on the parent page's selection model, so the child page always shows the children
	 * of the selected parent row.
	 */
	private class ChangeSelectedRow implements ListSelectionListener {
		final Page source;
		final Page child;
		ChangeSelectedRow( Page source, Page child ) {
			this.source = source;
			this.child = child;
		}
		@Override
		public void valueChanged(ListSelectionEvent e) {
			selectRow( source.table.getSelectedRow() );
		}
		/**
		 * With nothing selected, testEmptyTable selects row 0 of the source; that fires this
		 * listener again with row 0 and so loads the child.
		 */
		private void selectRow( int row ) {
			if( row >= 0 ) {
				ExpenseData data = source.model.getBean( row );
				child.model.setData( data.getChilds() );
			} else {
				/* Add empty row. */
				testEmptyTable( source );
			}
			// Keeps the child non-empty and selects its row 0, which fires the child's own
			// listener and refreshes the page below it.
			testEmptyTable( child );
		}
	}
	
	/**
	 * Registered on a child page's model with the parent page as owner, so any change to the child
	 * rows recalculates the parent row that owns them.
	 */
	private class CalculateSum implements TableModelListener {
		final Page owner;
		CalculateSum( Page owner ) {
			this.owner = owner;
		}
		@Override
		public void tableChanged(TableModelEvent e) {
			int row = owner.table.getSelectedRow();
			if( row < 0 ) return;
			ExpenseData expense = owner.model.getBean( row );
			try {
				expense.calculate( owner.strategy );
			} catch( Exception exc ) {
				Msg.logStackTrace( exc );
				MsgBox.showErrorMessage(DlgExpense.this,"Ошибка пересчета суммы колонок", exc );
			}
			// Fired even when calculate failed, so the parent row and its PanelInfo redraw. The
			// parent model may carry its own CalculateSum, so the change climbs the chain: an edit
			// on tab 3 updates the selected row on tab 2, then on tab 1.
			owner.model.fireTableChanged( new TableModelEvent(owner.model, row) );
		}
	}
	
	/**
	 * A failed write logs and shows the error, then leaves the dialog open with returnStatus
	 * unchanged, so the caller skips minimizeTable.
	 */
	private void actionSelect() {
		try {
			keeper.write();
		} catch( Exception exc ) {
			Msg.logStackTrace( exc );
			MsgBox.showErrorMessage(this, this.getTitle(), exc );
			return;
		}
		closeDialog();
		returnStatus = 0;
	}
	
	private void actionCancel() {
		// OK_OPTION and YES_OPTION are both 0, so answering Yes closes the dialog with status 2,
		// and No leaves it open.
		if( JOptionPane.showConfirmDialog(this,
				"Данные не будут перенесены в документ. Вы согласны?",
				"Выход без сохранения", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION ) {
			closeDialog();
			returnStatus = 2;
		}
	}
	
	private void closeDialog() {
		setVisible(false);
		dispose();
	}
	
	public int getReturnStatus() {
		return returnStatus;
	}
	
	private class SelectAction extends IconAction {
		private static final long serialVersionUID = -5325295579604706061L;
		public SelectAction() {
			super("Запомнить", "Перенести изменния в документ");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			actionSelect();
		}
	}
	
	private class CancelAction extends IconAction {
		private static final long serialVersionUID = -7055147356798734940L;
		public CancelAction() {
			super("Выход", "Оставить документ без изменений");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			actionCancel();
		}
	}
	
	private com.priretec.courier.ext.oapi.Table getTableOAPI() {
		return new ManagerFactory().makeDocument( dc )
							.getTable( strategy.getTableName() );
	}
	
	/**
	 * Works on the saved document table through the document API. Without sort columns it does
	 * nothing at all, not even renumbering or clearing.
	 */
	private void minimizeTable() throws Exception {
		if( strategy.getSortColumns() == null ) return;
		
		com.priretec.courier.ext.oapi.Table table = getTableOAPI();
		TableTools tools = new TableTools( table );
		table.sort( strategy.getSortColumns() );
		if( strategy.getRowIndexColumn() != null ) {
			tools.autoNumeric( strategy.getRowIndexColumn() );
		}
		Strategy.ClearColumnInfo[] array = strategy.getClearColumns();
		for( int i=0; i<array.length; i++ ) {
			Strategy.ClearColumnInfo info = array[i];
			// Each ClearColumnInfo configures the shared TableTools before clear() runs, so each
			// clear acts on that entry's settings.
			info.initTableTools( tools );
			tools.clear();
		}
	}
	
	/**
	 * Guarantees a page has at least one row and selects row 0. The selection change notifies
	 * ChangeSelectedRow, PanelInfo and StatusPanel.
	 */
	private void testEmptyTable( Page page ) {
		if( page.table.getRowCount() < 1 ) page.model.addRow(0);
		page.table.setRowSelectionInterval(0, 0);
	}
	
	/**
	 * Stores each page's table layout under part + '.' + page name (part "exp" and page "A" give
	 * "exp.A"), so pages with the same name share one key; a null holder saves nothing.
	 */
	@Override
	public void saveState(Properties prop, String part) {
		if( prop == null ) return;
		for( Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
			Page page = it.next();
			if( page != null && page.table != null )
				page.table.saveState( prop, part + '.' + page.name );
		}
		super.saveState(prop, part);
	}
	
	@Override
	public void restoreState(Properties prop, String part) {
		if( prop == null ) return;
		// Kept for getStateHolder; a null holder returns before this line and leaves the previous
		// value.
		this.prop = prop;
		super.restoreState(prop, part);
		for( Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
			Page page = it.next();
			if( page != null && page.table != null )
				page.table.restoreState( prop, part + '.' + page.name );
		}
	}
	
	public Properties getStateHolder() {
		return prop;
	}
	
	/**
	 * One tab: a table over an ExpenseTableModel of the level's bean type with a row counter below
	 * it, plus, for non-root levels, a PanelInfo above showing the parent's selected row.
	 */
	class Page {
		PanelInfo					info;
		ExpenseTable				table;
		ExpenseTableModel			model;
		Strategy.ExpenseInfo		strategy;
		Page						parent;
		String						name;
		JPanel						panel;
		Page( Strategy.ExpenseInfo strategy, Page parent ) throws Exception {
			this.strategy = strategy;
			this.parent = parent;
			init();
		}
		private void init() throws Exception {
			// Unchecked cast; the model and its getBean callers rely on the level's type being an
			// ExpenseData subclass.
			Class<ExpenseData> strategyType = (Class<ExpenseData>)strategy.getType();
			model = new ExpenseTableModel( strategyType );
			table = new ExpenseTable( model );
			panel = new JPanel( new BorderLayout() );
			panel.add( new JScrollPane(table), BorderLayout.CENTER );
			panel.add( new StatusPanel(table), BorderLayout.SOUTH );
			if( parent != null ) {
				info = new PanelInfo( parent.strategy, parent.table );
				panel.add( info, BorderLayout.NORTH );
				// Parent selection reloads this page, and edits on this model recalculate the
				// parent's selected row.
				parent.table.getSelectionModel().addListSelectionListener(new ChangeSelectedRow(parent, this));
				model.addTableModelListener( new CalculateSum(parent) );
			}
			// Serves as both the tab title and the state key suffix, falling back to the level's
			// name when no Page.Name value is set.
			name = strategy.getValue("Page.Name");
			if( name == null ) name = strategy.getName();
		}
	}
}
