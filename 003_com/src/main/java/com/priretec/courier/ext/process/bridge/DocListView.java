/*
 * A dialog with three tabs that lets the user pick a planned procedure. The first tab holds the
 * search year. The second lists the documents found for that year, with a quick view of the
 * selected one. The third shows the rows of the selected document's PP_PROC table. Switching to
 * the document tab parses the year and loads documents through SearchModel if needed. Selecting a
 * document sets currentDocument and enables the procedure tab. Switching to that tab binds the
 * document's table to ProcedureTableModel, and selecting a row stores its PROCNUMBERSYSTEM value
 * in procedure. OK is enabled only while the procedure tab is shown with a document and a row
 * selected.
 */
package com.priretec.courier.ext.process.bridge;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.ditable.DocInfoTable;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.courier.view.docview.form.DocQuickViewPanel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.tab.StateableTabbedPane;
import com.priretec.ui.table.StateableJTable;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DocListView extends OKCancelDlg {
	
	private static final long		serialVersionUID	= -1396617035462646393L;
	
	/**
	 * Заголовок окна.
	 */
	private static final String TITLE = "Связывание документа с запланированной процедурой";
	
	/**
	 * Модель таблица списка документов.
	 */
	private DocInfoTableModel		docListModelView;
	
	/** Таблица списка документов */
	private DocInfoTable			docListTableView;
	
	/**
	 * Панель быстрого всмотра.
	 */
	private DocQuickViewPanel		 quickView;
	
	private StateableTabbedPane		tabbedPanel;
	
	private ProcedureTableModel		procedureModelView;
	
	private StateableJTable			procedureTableView;
	
	private StateableSplitPane		splitPanel;
	
	private JButton					okButton;
	
	private JTextField				fieldYear;
	
	private List<Doc>				docList;
	
	private Doc						currentDocument;
	
	/**
	 * Holds the PROCNUMBERSYSTEM value of the selected procedure row, or null when no row is
	 * selected; getProcedure returns it.
	 */
	private String					procedure;
	
	private SearchModel				searchModel;
	
	/**
	 * Конструктор с параметрами.
	 * 
	 * @param parent родительское окно
	 * @exception Exception в случае ошибки
	 */
	public DocListView (Window parent) throws Exception {
		super (parent, TITLE);
		init();
	}
	
	public SearchModel getSearchModel() {
		return searchModel;
	}

	public void setDocList(List<Doc> docList) {
		this.docList = docList;
		changeModelView();
	}

	/**
	 * Передать список документов в модель таблицы.
	 */
	private void changeModelView () {
		// The model is null until createDocListPanel runs, and only a list set after that point
		// reaches the table.
		if (docListModelView != null) {
				docListModelView.setData(docList);
		}
	}
	
	/**
	 * Создание интерфейса.
	 * 
	 * @exception Exception ошибка создания интерфейса
	 */
	private void init () throws Exception {
		JPanel searchPanel = createSearchPanel ();
		JPanel docListPanel = createDocListPanel ();
		JPanel procedireListPanel = createProcedureListPanel ();
		
		tabbedPanel = new StateableTabbedPane();
		tabbedPanel.add("Условие поиска", searchPanel);
		tabbedPanel.add("Документы", docListPanel);
		tabbedPanel.add("Процедуры", procedireListPanel);
		// Tab index 2 is the procedure tab. It stays disabled until a document is selected.
		tabbedPanel.setEnabledAt(2, false);
		
		// The listeners are attached only after all three panels exist, because they use the two
		// tables and the tabbed pane.
		makeListeners ();
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout ());
		content.add(tabbedPanel, BorderLayout.CENTER);
		content.add(createButtonPanel(), BorderLayout.SOUTH);
		
		pack ();
	}
	
	private JPanel createDocListPanel() throws Exception {
		// docList is still null while the constructor runs, so the table starts empty and gets its
		// data later through setDocList.
		docListModelView   = new DocInfoTableModel(docList);
		docListTableView   = new DocInfoTable(docListModelView);
		
		ListSelectionModel smodel = docListTableView.getSelectionModel();
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        JScrollPane scrollPanel = new JScrollPane(docListTableView);
        quickView	= new DocQuickViewPanel();
        splitPanel	= new StateableSplitPane (JSplitPane.VERTICAL_SPLIT, 
        		true, scrollPanel, quickView);
        
		JPanel 	panel = new JPanel (new BorderLayout ());
		
		panel.add(splitPanel, BorderLayout.CENTER);
		
		return panel;
	}
	
	private JPanel createProcedureListPanel () {
		procedureModelView = new ProcedureTableModel ();
		procedureTableView = new StateableJTable (procedureModelView);
		
		ListSelectionModel smodel = procedureTableView.getSelectionModel();
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        JScrollPane scrollPanel = new JScrollPane(procedureTableView);
        
        JPanel 		panel	= new JPanel (new BorderLayout ());
        
        panel.add(scrollPanel, BorderLayout.CENTER);
        
        return panel;
	}
	
	private JPanel createSearchPanel () {
		searchModel	= new SearchModel ();
		fieldYear	= new JTextField ("" + searchModel.getYear(), 4);
		
		JPanel panel = new JPanel(new FlowLayout());
		panel.add(new JLabel("Год"));
		panel.add(fieldYear);
		
		return panel;
	}
	
	private void makeListeners () {
		docListTableView.getSelectionModel().addListSelectionListener(new DocSelectionListener());
		tabbedPanel.addChangeListener(new TabbedListenr());
		procedureTableView.getSelectionModel().addListSelectionListener(new ProcedureSelectionListener());
	}
	
	public Doc getCurrentDocument() {
		return currentDocument;
	}

	public void setCurrentDocument(Doc currentDocument) {
		// The check compares by reference. Only a real change refreshes the quick view, disables
		// OK, because a procedure row chosen for the previous document no longer applies, and
		// turns the procedure tab on or off.
		if (currentDocument != this.currentDocument) {
			this.currentDocument = currentDocument;
			quickView.setDoc(currentDocument);
			okButton.setEnabled(false);
			tabbedPanel.setEnabledAt(2, currentDocument != null);
		}
	}

	public String getProcedure() {
		return procedure;
	}

	private void controlButton () {
		int index = tabbedPanel.getSelectedIndex();
		// Index 2 is the procedure tab. OK needs that tab, a current document and a selected row;
		// for example, a row selected with no document keeps it disabled.
		boolean enable = index == 2; 
		if (enable) {
			index     = procedureTableView.getSelectedRow();
			enable    = getCurrentDocument() != null 
			     && index >= 0;
		}
		okButton.setEnabled(enable);
	}
	
	protected JButton createOKButton() {
		// okButton is assigned only here, and setCurrentDocument and controlButton use it.
		okButton = super.createOKButton();
		okButton.setEnabled(false);
		return okButton;
	}
	
	public void saveState (Properties prop, String part) {
		super.saveState(prop, part);
		// Each child's key is the part plus a fixed suffix, for example
		// "BridgePlanContest.tabbed". restoreState has to use the same suffixes.
		tabbedPanel.saveState(prop, part + ".tabbed");
		splitPanel.saveState(prop, part + ".split");
		docListTableView.saveState (prop, part + ".viewDocs");
		procedureTableView.saveState(prop, part + ".viewTable");
		quickView.saveState(prop, part + ".quickView");
	}
	
	public void restoreState (Properties prop, String part) {
		super.restoreState(prop, part);
		tabbedPanel.restoreState(prop, part + ".tabbed");
		splitPanel.restoreState(prop, part + ".split");
		docListTableView.restoreState (prop, part + ".viewDocs");
		procedureTableView.restoreState(prop, part + ".viewTable");
		quickView.restoreState(prop, part + ".quickView");
	}
	
	// Listeners
	
	private class DocSelectionListener implements ListSelectionListener {
		
		public void valueChanged(ListSelectionEvent e) {
			int   index		= docListTableView.getSelectedModelRow();
			Doc	document	= docListModelView.getDocInfo(index);
			
			setCurrentDocument(document);
		}	// valueChanged
		
	}	// class DocSelectionListener
	
	private class TabbedListenr implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			int index = tabbedPanel.getSelectedIndex();
			
			// The OK state is recomputed first so it matches the newly selected tab before any
			// early return below.
			controlButton();
			
			if (index == 2) {
				Doc document = getCurrentDocument();
				IDocTable modelTable = procedureModelView.getTable();
				IDocTable docTable   = (document != null) 
				          ? document.getContent().getTable("PP_PROC") : null;
				
				// The model is rebound only when the document's table differs. The selection is
				// cleared first so an old row index is not carried over to the new table. With no
				// document, a null table empties the view.
				if (docTable != modelTable) {
					procedureTableView.clearSelection();
					procedureModelView.setTable(docTable);
				}

			} else if (index == 0) {
				// Returning to the search tab disables the procedure tab, since the year may
				// change and the list may be reloaded.
				tabbedPanel.setEnabledAt(2, false);
			} else if (index == 1) {
				tabbedPanel.setEnabledAt(2, getCurrentDocument() != null);
				String textYear = fieldYear.getText();
				
				try {
					// setYear clears the cached list only when the year differs, so a new year
					// triggers the reload below and the same year keeps the list. Text that is not
					// a number shows an error and skips loading.
					searchModel.setYear(Integer.parseInt(textYear));
				} catch (NumberFormatException ex) {
					MsgBox.showErrorMessage("Неверно указан год.", ex);
					return;
				}
				if (searchModel.getDocList() == null) {
					try {
						searchModel.loadDocuments();
						setDocList(searchModel.getDocList());
					} catch (Exception ex) {
						// If loading fails, the list stays null and the load is tried again the
						// next time the document tab is selected.
						Msg.logStackTrace(ex);
						MsgBox.showErrorMessage("Ошибка получения списка документов.", ex);
					}
				}
			}
		}	// stateChanged
		
	} 	// class TabbedListenr
	
	private class ProcedureSelectionListener implements ListSelectionListener {
		
		public void valueChanged(ListSelectionEvent e) {
			int   index		= procedureTableView.getSelectedRow();
			boolean enable	= getCurrentDocument() != null && index >= 0;
			
			controlButton();
			
			if (enable) {
				// The value is read straight from the document's PP_PROC table, because
				// ProcedureTableModel hides the PROCNUMBERSYSTEM column.
				procedure = (String) getCurrentDocument().getContent()
				              .getTable("PP_PROC").getValue(index,
				              		"PROCNUMBERSYSTEM");
			} else {
				procedure = null;
			}
		}	// valueChanged
		
	}	// class ProcedureSelectionListener
	
}	// class DocListView
