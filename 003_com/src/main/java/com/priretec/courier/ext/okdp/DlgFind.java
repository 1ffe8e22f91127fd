/*
 * Abstract modal dialog for browsing a hierarchical directory: the lower table lists the elements
 * found by a search mask, and the upper table shows the hierarchy loaded for the selected
 * element's owner. Subclasses supply the table model and the masks. Next drills into the selected
 * element and pushes the current mask on a stack, Back pops it, and Find opens a filter dialog
 * whose result is searched within the current mask. Select sets returnStatus to 0 and Exit sets it
 * to 2; closing disposes the dialog and writes layout settings into the Properties under keys
 * built from part.
 */
package com.priretec.courier.ext.okdp;

import com.priretec.courier.view.docview.comp.table.TextCellRenderer;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.StateableJDlg;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.StateableJTable;
import com.priretec.ui.table.TableMap;
import com.priretec.ui.table.TableMultic;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import ru.priretec.clf.Log;

public abstract class DlgFind extends StateableJDlg {
	private static final long serialVersionUID = -8947874162441313378L;

	protected Log logger = Log.getLogger(this.getClass().getName());
	
	/**
	 * modelFind and tableFind hold the search results; modelTree and tableTree hold the hierarchy
	 * of the selected element's owner.
	 */
	ExtTableModel modelFind;
	StateableJTable tableFind;
	ExtTableModel modelTree;
	StateableJTable tableTree;
	StateableSplitPane splitTable;
	
	/**
	 * Текущий код элемента справочника.
	 */
	protected String code;

	/**
	 * Стек поисковых масок
	 */
	protected Stack<ExtData> stack;

	/**
	 * Подключение к базе данных.
	 */
	protected DBMS db;
	
	/**
	 * Текущая поисковая маска.
	 * То есть, та маска, по которой выполнено
	 * текущее содержимое таблицы.
	 */
	protected ExtData currentSearchMask;
	
	/**
	 * Диалог фильтра.
	 */
	protected DlgFindModel dlgFindModel = null;
	
	/**
	 * Хранилище настроек.
	 */
	protected Properties prop;
	
	/**
	 * Раздел в хранилище настроек.
	 */
	protected String part;

	/**
	 * Код завершения из метода showModal.
	 * -1: диалог не закрывался выбором или выходом;
	 * 0: нажали <b>Выбрать</b>;
	 * 2: нажали <b>Выход</b>.
	 */
	protected int returnStatus = -1;

	/**
	 * Выбранная строка таблицы.
	 * Актуально после возврата из showModal с кодом 0.
	 */
	protected ExtData selectedRow;
	
	/**
	 * Snapshot of the hierarchy rows taken when Select is pressed; getProperty and
	 * getPropertyApproximate pass it along with selectedRow.
	 */
	protected List<ExtData> treeSelectedRow;

	private SelectAction selectAction = new SelectAction();
	private NextAction nextAction = new NextAction();
	private BackAction backAction = new BackAction();
	private FindAction findAction = new FindAction();
	private CancelAction cancelAction = new CancelAction();
	
	/**
	 * Level limit used by isEnableSelect and isLastElement; with 0 the element type is ignored.
	 */
	private int webDepth;

	/**
	 * Lets isEnableSelect also accept non-leaf elements; see the worked cases there.
	 */
	private boolean selectAny = false;

	public DlgFind(Dialog parent, String title, 
			DBMS db, 
			Properties prop, 
			String part) {
		
		super(parent, title, true);

		setupParameter (db, prop, part);
		
	}

	public DlgFind(Frame parent, String title, 
			DBMS db, 
			Properties prop, 
			String part) {
		
		super(parent, title, true);
		
		setupParameter (db, prop, part);
	}

	private void setupParameter (
			DBMS db,
			Properties prop, 
			String part) {
		
		// This runs during the superclass constructor, so init calls the abstract createModel, and
		// the code below calls createFirstMask, before any subclass field initializers have run.
		// restoreState follows init because it needs the splitter and tables to exist.
		// currentSearchMask is left null here.
		stack = new Stack<ExtData>();
		this.db = db;
		this.prop = prop;
		this.part = part;
		init();
		restoreState(prop, part);

		updateTableFind(createFirstMask(),false);
		enableBackAction();
	}
	
	void init() {


		tableTree = createTable(modelTree = createModel());
		tableFind = createTable(modelFind = createModel());
		// Every selection change refreshes selectedRow and the enabled state of the buttons.
		tableFind.getSelectionModel().addListSelectionListener(new ListSelection());
		tableFind.addMouseListener(new MousePopupAdapter() {
			public void mouseDoubleClicked(MouseEvent evt) {
					// enableActions runs first so that selectedRow and nextAction reflect the
					// clicked row before Next is attempted.
					enableActions();
					if(nextAction.isEnabled())
					actionNext();
			}
		});
		JPanel panelTree = new JPanel(new BorderLayout());
		panelTree.add(
				new JLabel("Иерархия вложенности элемента справочника"), 
				BorderLayout.NORTH);
		panelTree.add(
				new JScrollPane(tableTree), 
				BorderLayout.CENTER);
		JPanel panelFind = new JPanel(new BorderLayout());
		panelFind.add(
				new JLabel("Выбор элементов справочника"), 
				BorderLayout.NORTH);
		panelFind.add(
				new JScrollPane(tableFind), 
				BorderLayout.CENTER);

		splitTable = new StateableSplitPane(StateableSplitPane.VERTICAL_SPLIT);
		splitTable.add(
				panelTree,
				StateableSplitPane.TOP);
		splitTable.add(
				panelFind,
				StateableSplitPane.BOTTOM);
		getContentPane().add(
				splitTable);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(new JButton(selectAction));
		buttonPanel.add(new JButton(nextAction));
		buttonPanel.add(new JButton(backAction));
		buttonPanel.add(new JButton(findAction));
		buttonPanel.add(new JButton(cancelAction));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		
		enableActions();
	}
	
	public void setDBMS(DBMS newDB){
		this.db = newDB;
	}

	protected StateableJTable createTable(TableModel model) {

		StateableJTable table = new TableMultic(model);
		// Column 1 gets the text renderer, so every model returned by createModel needs at least
		// two columns.
		table.getColumnModel().getColumn(1).setCellRenderer(new TextCellRenderer());
		ListSelectionModel smodel = table.getSelectionModel();
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return table;
	}

	/**
	 * Перевод кода элемента справочника,
	 * введенного в фильтр, в код для поиска
	 * перед отправкой в БД.
	 * @param mask строка, введенная в фильтр.
	 * @return код для поиска.
	 */
	abstract String translateMaskCode(String mask /*маска для поиска, введенная в диалог фильтра*/);

	/**Переопределить чтобы получить таблицу соответствующую текущему справочнику*/
	protected abstract ExtTableModel createModel();

	private void changedSelectedRow() {
		
		int row = tableFind.getSelectedRow();
		if (row < 0) {
			selectedRow = null;
			
			return;
		}

		TableModel model = tableFind.getModel();
		
		// When the table's model is a TableMap, the view row index is converted to the model row
		// before indexing into modelFind's data.
		if (model instanceof TableMap)
			row = ((TableMap) model).convertRowToModel(row);
			
		changedSelectedRow(selectedRow = modelFind.getData().get(row));
		
	}

	private void changedSelectedRow(ExtData element) {
		
		// The hierarchy table is reloaded only when the owner code differs from the last one
		// stored in code, so selecting two siblings with the same owner loads it once. A null
		// owner clears the tree, but only if a code was set before.
		String newCode = element.getOwner();
		
		if (newCode == null) {
			
			if (code != null) {
				
				code = newCode;
				modelTree.setData(new ArrayList<ExtData>());
			}
		}
		else
		if (! newCode.equals(code)) {
			
			code = newCode;
			
			modelTree.setData(element.loadTree(db));
		}
	}

	private void actionSelect() {
		
		// With no selected row nothing happens; otherwise the hierarchy is kept for getProperty
		// before the dialog is closed and disposed.
		ExtData element = getSelectedRow();
		
		if (element != null) {

			treeSelectedRow = modelTree.getData();

			closeDialog();
			
			returnStatus = 0;
		}				
	}

	private void actionNext() {

		ExtData element = getSelectedRow();
		
		// Next needs a selected row; nextAction is enabled only when one exists and it is not a
		// leaf.
		ExtData searchMask = element.getSearchModel();

		// The first mask is never pushed because currentSearchMask starts out null; Back then
		// falls back to createFirstMask.
		if (currentSearchMask != null)
			stack.push(currentSearchMask);

		currentSearchMask = searchMask;
		
		updateTableFind(searchMask, false);
		enableBackAction();
	}

	public void setSelectAny (boolean selectAny) {
		this.selectAny = selectAny;
	}
	
	public int getReturnStatus() {
		return returnStatus;
	}
	
	public ExtData getSelectedRow() {
		return selectedRow;
	}
	
	public String getProperty (String part) {
	
		// Reads from selectedRow, which must be non-null, together with the hierarchy snapshot
		// taken at Select.
		return selectedRow.getProperty (part, treeSelectedRow);
	}		
	
	public String getPropertyApproximate (String part) {
		
		return selectedRow.getPropertyApproximate (part, treeSelectedRow);
	}		

	private void actionBack() {
		
		ExtData searchMask = null;

		// An empty stack and a null entry both lead back to the subclass's first mask.
		if (! stack.isEmpty())
			searchMask = stack.pop();

		if (searchMask == null)
			searchMask = createFirstMask();
		
		currentSearchMask = searchMask;
		
		updateTableFind(searchMask, false);

		enableBackAction();
	}

	/**Переопределить чтобы получить подходящую поисковую маску*/
	protected abstract ExtData createSearchMask();

	private void actionFind() {
		
		DlgFindModel dlg = getDlgFindModel();
		
		if (dlg != null) {
			
			dlg.setVisible(true);
			
			// Status RET_OK means the filter was accepted. Any other status leaves the table unchanged.
			if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {

				// The filter values go into a fresh mask with like-matching on the code and the
				// current webDepth.
				ExtData searchMask = createSearchMask();
				
				searchMask.setCode(dlg.getLikeCodeForSQL());
				searchMask.setName(dlg.getLikeNameForSQL());
				searchMask.setLikeCode(true);
				searchMask.setWebDepth(webDepth);

				// The current mask is pushed unless it is already on top of the stack.
				// currentSearchMask is not replaced by the filter mask, so repeated searches all
				// run inside the same mask and would otherwise push it again each time.
				if (	currentSearchMask != null &&
						(stack.isEmpty() || ! currentSearchMask.equals(stack.peek())))
							stack.push (currentSearchMask);

				updateTableFind(searchMask, true);
				enableBackAction();
			}
		}
	}

	private void actionCancel() {

		closeDialog();		

		returnStatus = 2;
	}

	private void closeDialog() {
		
		setVisible(false);
		dispose();		
	}			

	public int showModal() {
		
		// For a modal dialog, setVisible blocks until the dialog is hidden; returnStatus stays -1
		// unless Select or Exit assigned it.
		setVisible(true);
		
		return returnStatus;
	}		

	private class ListSelection implements ListSelectionListener {
		
		public void valueChanged(ListSelectionEvent e) {
			enableActions();
		}
	}

	private void enableActions() {

		// changedSelectedRow runs first because the three checks below read selectedRow.
		changedSelectedRow();

		enableSelectAction();
		enableNextAction();
		enableBackAction();
	}

	private void enableSelectAction() {

		boolean result = 
			selectedRow != null && 
			isEnableSelect (selectedRow);

	    if(logger.isDebugEnabled()){
		logger.fine("DlgFind.enableSelectAction.d " + result);
		}
		selectAction.setEnabled(result);
	}

	private class SelectAction extends IconAction {
		private static final long serialVersionUID = -3000805675081597960L;
		public SelectAction() {
			super (	"Выбрать", "Выбрать текущую запись");
		}
		public void actionPerformed(ActionEvent e) {			
			actionSelect();
		}
	}

	private void enableNextAction() {

		boolean result = 
			selectedRow != null && ! selectedRow.isLeaf();

		if(logger.isDebugEnabled()){
		logger.fine("DlgFind.enableNextAction " + result);
		}
		nextAction.setEnabled(result);
		}

	private class NextAction extends IconAction {
		private static final long serialVersionUID = -381932016930573616L;
		public NextAction() {
			super (	"Вперед", "Войти во внутрь");
		}
		public void actionPerformed(ActionEvent e) {			 
			actionNext();
		}
	}

	private void enableBackAction() {		

		// Back availability follows the hierarchy table: it is enabled whenever the tree has rows,
		// however many masks the stack holds.
		boolean result = (modelTree.getRowCount() > 0);
		
		backAction.setEnabled(result);
	}

	private class BackAction extends IconAction {
		private static final long serialVersionUID = -736805262144078039L;
		public BackAction() {
			super (	"Назад", "Вернуться на предыдущую таблицу");
		}
		public void actionPerformed(ActionEvent e) {			
			actionBack();
		}
	}

	/**Переопределить чтобы получить поисковую маску на основе текущего справочника*/
	protected abstract ExtData createFirstMask();

	public void updateTableFind(ExtData searchMask, boolean isSearch) {		

		Cursor oldCursor = getCursor(); 
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A null mask clears both tables.
		if (searchMask == null) {

			modelFind.setData(new ArrayList<ExtData>());
			modelTree.setData(new ArrayList<ExtData>());
		}
		else {

			// A filter search passes currentSearchMask as the scope; plain navigation passes null.
			List<ExtData> data = searchMask.search(db, isSearch ? currentSearchMask : null);

			modelFind.setData(data);
			// The mask itself is treated as the selected element, so the hierarchy table shows the
			// tree of the mask's owner.
			changedSelectedRow(searchMask);
		}

		setCursor(oldCursor);
	}

	private class FindAction extends IconAction {
		private static final long serialVersionUID = -5684959685547700363L;
		public FindAction() {
			super (	"Найти...", "Поиск записей");
		}
		public void actionPerformed(ActionEvent e) {			
			actionFind();
		}
	}

	private class CancelAction extends IconAction {
		private static final long serialVersionUID = -2700056398379196832L;
		public CancelAction() {
			super (	"Выход", "Закрыть окно без выбора");
		}
		public void actionPerformed(ActionEvent e) {			
			actionCancel();
		}
	}

	public void saveState(Properties prop, String part) {
		
		// Each component stores its state under part plus its own suffix, so its keys do not
		// collide with the dialog's own.
		if (splitTable != null)
			splitTable.saveState (prop, part + ".splitter");
		
		if (tableTree != null)
			tableTree.saveState (prop, part + ".tableTree");
		
		if (tableFind != null)
			tableFind.saveState (prop, part + ".tableFind");
			
		super.saveState (prop, part);
	}
	
	public void restoreState(Properties prop, String part) {

		super.restoreState (prop, part);

		if (splitTable != null)
			splitTable.restoreState (prop, part + ".splitter");

		if (tableTree != null)
			tableTree.restoreState (prop, part + ".tableTree");

		if (tableFind != null)
			tableFind.restoreState (prop, part + ".tableFind");

	}

	public void dispose() {
		
		// The filter dialog exists only if Find was used; its settings go under part + ".Find",
		// the same key that getDlgFindModel restores from.
		if (dlgFindModel != null) {

			dlgFindModel.saveState(prop, part + ".Find");
			dlgFindModel.dispose();
		}

		saveState (prop, part);

	    super.dispose();
	}

	protected boolean isLastElement (ExtData element) {

		// With webDepth 3, a non-leaf of type 3 or 4 counts as last and one of type 2 does not;
		// with webDepth 0, only leaves count.
		return  element.isLeaf () || webDepth != 0 && element.getType() >= webDepth;
	}

	private boolean isEnableSelect (ExtData element) {

		int type = element.getType();
		boolean leaf = element.isLeaf ();
		
		// With webDepth 2: type 2 is always selectable, type 1 only if it is a leaf, and type 3
		// only when selectAny is set. With webDepth 0 the type is ignored, and a row is selectable
		// if it is a leaf or selectAny is set.
		return 	webDepth != 0 ? 
					type == webDepth || selectAny && type > webDepth || type < webDepth && leaf:       
					selectAny || leaf;
	}
	
	public boolean isPresentCode(String code){

		return OkdpElement.isPresentCode(db, code);
	}

	private DlgFindModel getDlgFindModel() {
		
		if (dlgFindModel == null) {

			// Created on the first Find, with its saved settings restored once, and reused for
			// later searches.
			dlgFindModel = new DlgFindModel(this);
			dlgFindModel.restoreState(prop, part + ".Find");
		}
		
		return dlgFindModel;
	}

	public void setWebDepth(int webDepth) {
		
		// Applies to masks built by later Find calls and to the next enable checks; the table
		// already shown is not reloaded.
		this.webDepth = webDepth;
	}
	
	public int getWebDepth() {
		
		return webDepth;
	}
}
