/*
 * Edits one dictionary table record by presenting it as a document in a DocEditForm, which is
 * built from a DictTableDocType derived from the table's columns. Callers load a record with
 * setData, which turns it into document content, and read it back with getData, which maps each
 * document field onto the table column of the same name. The toolbar actions check, print or
 * preview the form's current content, or set up checks, and all of them share the edit form and
 * the dialog's state holder. Closing with RET_OK on a table marked check-on-save runs the same
 * checks first and can keep the dialog open.
 */
package com.priretec.courier.dictview;

import com.priretec.courier.action.docaction.preview.PreviewWindow;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.LinkAction;
import com.priretec.courier.action.handlers.ECancelPrinting;
import com.priretec.courier.action.multiaction.DocProcessResultShowMessage;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.check.SetupCheckGroupDlg;
import com.priretec.courier.process.PrintDoc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictPropertyDlg;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Serves as the access object for LinkAction and for edit procedures such as EditRelationProc,
 * which cast it to IDictEditActionAccess to reach this table's columns.
 */
class DictDocEditDlg extends DictPropertyDlg implements IEditActionAccess, IDictEditActionAccess {
	
	protected Table table;
	protected DictTableDocType type;
	/**
	 * Created once in init from the doc type; every accessor and toolbar action reads or writes
	 * content through it, so init must finish before any of them run.
	 */
	private DocEditForm editForm;
	/**
	 * Kept in a field because the preview window is given this same action, so printing from
	 * preview goes through the same printer.
	 */
	private Action printAction;
	/**
	 * Held so that close can detach the edit form from it before the dialog goes away.
	 */
	private LinkAction linkAction;

	DictDocEditDlg(Frame parent, Table table) throws Exception {
		this(parent, "Редактирование записи", table);
	}
	
	DictDocEditDlg(Dialog parent, Table table) throws Exception {
		this(parent, "Редактирование записи", table);
	}
	
	DictDocEditDlg(Frame parent, String title, Table table) throws Exception {
		super(parent, title);
		// init runs after super so the content pane exists, and before centering so the placement
		// uses the size that pack computed.
		init(table);
		setLocationRelativeTo(parent);
	}
	
	DictDocEditDlg(Dialog parent, String title, Table table) throws Exception {
		super(parent, title);
		init(table);
		setLocationRelativeTo(parent);
	}
	
	/**
	 * These three access methods return false without touching any field view.
	 */
	public boolean stopEdit() {
		return false;
	}
	
	public boolean setEnabled(String name, boolean editable) {
		return false;
	}
	
	public boolean setVisible(String name, boolean editable) {
		return false;
	}
	
	private void init(Table table) throws Exception {
		this.table = table;
		// The doc type must exist before the edit form, because the form is obtained for this
		// type.
		type = new DictTableDocType(table);

		printAction = new PrintAction();
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		ActionList toolbarActions = new ActionList();
		toolbarActions.addAction(new CheckAction());
		toolbarActions.addAction(new SetupChecksAction());
		toolbarActions.addAction(null);
		toolbarActions.addAction(printAction);
		toolbarActions.addAction(new PrintPreviewAction());

		JToolBar toolBar = new AdvancedToolBar();
		toolbarActions.addToToolBar(toolBar);
		mainPanel.add(toolBar, BorderLayout.NORTH);
		
		editForm = DocEditForm.getEditForm(type);
		// The link action and the form reference each other: the action gets the form as its view
		// and the form gets the action.
		linkAction = new LinkAction(this, type);
		linkAction.setView(editForm);
		editForm.setLinkAction(linkAction);
		mainPanel.add(new JScrollPane(editForm.getComponent()), BorderLayout.CENTER);
		
		Container cnt = getContentPane();
		cnt.add(mainPanel, BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
		pack();
		
		// Editability is applied after the form has built its field views; top-level columns start
		// with level editable set to true.
		enableFields(table.getColumns().iterator(), true);
		// A read-only table disables editing for the whole form, whatever the per-field settings
		// are.
		editForm.setEditingEnabled(!table.isReadOnly());
	}
	
	/**
	 * Key columns are never editable, even when marked editable; subclasses may override this
	 * rule.
	 */
	protected boolean isColumnEditable(TableColumn column) {
		return column.isEditable() && !column.isKey();
	}
	
	/**
	 * Recurses into related tables with levelEditable false, so their columns always show
	 * read-only: an editable non-key column of this table becomes editable, while every column
	 * reached through a relation does not. Columns with no field view on the form are skipped, but
	 * their relations are still visited.
	 */
	private void enableFields(Iterator iter, boolean levelEditable) {
		while (iter.hasNext()) {
			TableColumn column = (TableColumn) iter.next();
			
			IDocFieldView view = editForm.getFieldView(column.getSystemColumnName());
			if (view != null) {
				view.setEditable(levelEditable && isColumnEditable(column));
			}

			// columns of related tables are shown read-only
			if (column.isRelated()) {
				enableFields(column.getRelation().getColumns().iterator(), false);
			}
		}
	}

	class CheckAction extends IconAction {
		
		CheckAction() {
			super("Проверить", "Проверить введённые данные", "com/priretec/courier/image/", "check.gif");
		}
	
		public void actionPerformed(ActionEvent evt) {
			// Failed results are already shown by checkContent, and exceptions go to the visitor,
			// so the success message appears only when a result exists and reports no error.
			CheckContentVisitor visitor = new CheckContentVisitor(DictDocEditDlg.this);
			ProcessResult result = checkContent(visitor);
			if (result != null && !result.hasError()) {
				JOptionPane.showMessageDialog(DictDocEditDlg.this, "Введённые данные проверки прошли",
						"Информация", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * Returns null when getting or running the check group throws; the visitor then decides how to
	 * report it. A result that is not successful but reports no error gets both the result message
	 * here and the passed message from CheckAction.
	 */
	ProcessResult checkContent(CheckVisitor visitor) {
		DocContent dc = editForm.getDocContent();
		ProcessResult result = null;
		try {
			result = CheckGroup.getCheckGroup(type).checkDoc(dc);
			if (!result.isSuccess()) {
				DocProcessResultShowMessage.showResultMessage(this, result);
			}
		} catch (Throwable ex) {
			visitor.accept(ex);
		}
		return result;
	}

	class SetupChecksAction extends IconAction {

		public SetupChecksAction() {
			super("Проверки", "Настройка проверок", "com/priretec/courier/image/", "checkset.gif");
		}	

		public void actionPerformed(ActionEvent evt) {
			try {
				CheckGroup cgroup = CheckGroup.getCheckGroup(type);
				String title = new StringBuffer("Проверки справочника: ")							
					.append(type.getName()).
					toString();
				SetupCheckGroupDlg dlg = new SetupCheckGroupDlg(DictDocEditDlg.this, title, cgroup);
				// Window state is restored under the same key before showing and saved again once
				// setVisible returns.
				dlg.restoreState(getStateHolder(), "SetupCheckGroupDlg");
				dlg.setVisible(true);
				dlg.saveState(getStateHolder(), "SetupCheckGroupDlg");
			} catch (FileNotFoundException ex) {
				JOptionPane.showMessageDialog(DictDocEditDlg.this, "Для данного справочника нет проверок",
						"Ошибка", JOptionPane.ERROR_MESSAGE);
			} catch (Throwable ex) {
				MsgBox.showErrorMessage(DictDocEditDlg.this,
						"Ошибка при конфигурировании проверок:", ex);
			}
		}
	}
	
	class PrintAction extends IconAction {
		
		/**
		 * One printer per action instance, reused on every press.
		 */
		private PrintDoc printer = new PrintDoc(PrintDoc.SINGLE_PRINTER);
		
		PrintAction() { 
			super("Печать", "Распечатать данные", "com/priretec/courier/image/", "print.gif");
		}
		
		public void actionPerformed(ActionEvent evt) {
			try {
				printer.printDocContent(editForm.getDocContent());
			} catch (ECancelPrinting ex) {
				// printing cancelled by the user
			} catch (FileNotFoundException ex) {
				JOptionPane.showMessageDialog(DictDocEditDlg.this, "Отсутствует форма печати для данного справочника:\n" + ex.getMessage(),
						"Ошибка", JOptionPane.ERROR_MESSAGE);
			} catch (Throwable ex) {
				MsgBox.showErrorMessage(DictDocEditDlg.this,
						"Ошибка при печати документа:", ex);
			} finally {
				// Runs after every attempt, including cancelled and failed ones.
				printer.endOfJob();
			}
		}
	}

	class PrintPreviewAction extends IconAction {
		
		PrintPreviewAction() { 
			super("Просмотр", "Предварительный просмотр", "com/priretec/courier/image/", "preview.gif");
		}
	
		public void actionPerformed(ActionEvent evt) {
			try {
				PreviewWindow window = new PreviewWindow(DictDocEditDlg.this,
						editForm.getDocContent(), printAction, null);
				window.restoreState(getStateHolder(), "PreviewWindow");
				window.setVisible(true);
				window.saveState(getStateHolder(), "PreviewWindow");
			} catch (FileNotFoundException ex) {
				JOptionPane.showMessageDialog(DictDocEditDlg.this, "Отсутствует форма печати для данного справочника:\n" + ex.getMessage(),
						"Ошибка", JOptionPane.ERROR_MESSAGE);
			} catch (Throwable ex) {
				MsgBox.showErrorMessage(DictDocEditDlg.this,
						"Ошибка при просмотре:", ex);
			}
		}
	}

	public TableRecord getData() {
		// Only fields whose name matches a column of the table become cells; fields with no
		// matching column are dropped, and the values are taken from the form as they stand.
		DocFieldContent fieldContent = editForm.getDocContent().getFields();
		TableRecord newData = new TableRecord();
		Iterator it = fieldContent.iterator();
		while (it.hasNext()) {
			DocField field = (DocField) it.next();
			TableColumn column = table.getColumnByName(field.getName());
			if (column != null) {
				newData.addCell(new TableCell(column, field.getValue()));
			}
		}
		return newData;
	}
	
	public void setData(TableRecord record) throws Exception {
		// Replaces the whole form content with the record converted by the doc type.
		setDocContent(type.getContentFromRow(record));
	}

	/**
	 * No Doc object stands behind this dialog, so this returns null; isContentActual and saveDoc
	 * return false and setModified ignores its argument.
	 */
	public Doc getCurrentDoc() {
		return null;
	}

	public DocType getCurrentType() {
		return type;
	}

	public boolean isContentActual() {
		return false;
	}

	public DocContent getDocContent() {
		return editForm.getDocContent();
	}

	public void setModified(boolean modified) {
	}

	public boolean isDocReadOnly() {
		return table.isReadOnly();
	}
	
	public boolean saveDoc() {
		return false;
	}

	public void setDocContent(DocContent content) {
		editForm.setDocContent(content);
	}

	public void setFocusToField(String fieldName) {
		// A name with no field view on the form is ignored.
		IDocFieldView fview = editForm.getFieldView(fieldName);
		if (fview != null) {
			fview.getComponent().requestFocus();
		}
	}

	public IDocFieldView getFieldView(String fieldName) {
		return editForm.getFieldView(fieldName);
	}

	public IDocTableView getTableView(String fieldName) {
		return editForm.getTableView(fieldName);
	}

	public TableColumn getTableColumnByName(String columnName) {
		// Looks up columns of the edited table; EditRelationProc uses this to find the relation
		// behind a field.
		return table.getColumnByName(columnName);
	}

	/**
	 * Only status RET_OK on a table with check-on-save runs the checks. Other statuses close without
	 * checking. If the check throws (null result), the dialog closes only when the table allows
	 * saving invalid data.
	 */
	protected void close(int retStatus) {
		boolean okToExit = true;
		
		if (retStatus == RET_OK && table.isCheckOnSave()) {
			CheckVisitor visitor = new CloseVisitor(this);
			ProcessResult result = checkContent(visitor);
			// Example: if the check throws, result is null, so the dialog closes only when
			// isSaveWrong is true; a successful result closes it either way.
			okToExit = (result != null && result.isSuccess()) || table.isSaveWrong();
		}

		if (okToExit) {
			// The form is detached from the link action before the base class closes the dialog.
			linkAction.removeView(editForm);
			super.close(retStatus);
		}
	}	
}
