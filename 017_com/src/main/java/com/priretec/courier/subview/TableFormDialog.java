/*
 * Dialog that edits one row of a document table for a parent editor and forwards most
 * IEditActionAccess calls to that editor. showForm checks the table and row, wraps the row in a
 * TableContent typed by a TableDocType, builds the dialog over the window holding the parent's
 * component and shows it. init builds the form panel, preferring a described DocEditForm and
 * falling back to a generated DefaultTableEditForm, then wires a LinkAction and the button bar.
 * show loads the row into the form and restores saved window state, close saves that state, and
 * updateContent copies field values back into the parent's table row.
 */
package com.priretec.courier.subview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.LinkAction;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.NewFocusManager;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TableFormDialog extends OKCancelDlg implements IEditActionAccess
{
    private Properties stateHolder;
	private TableContent tableContent;
	private DocEditForm view;
	private DefaultTableEditForm defForm;
	/**
	 * Target of the forwarded calls, source of the table that updateContent writes, and the access
	 * object the generated form gets its table view from.
	 */
	private IEditActionAccess parentEditor;
	private LinkAction linkAction;

	public TableFormDialog(IEditActionAccess acc, Dialog parent, String title, TableContent tableContent) throws Exception
	{
		super(parent, title);

		this.parentEditor = acc;
		init(tableContent);
	}

	public TableFormDialog(IEditActionAccess acc, Frame parent, String title, TableContent tableContent)  throws Exception
	{
		super(parent, title);

		this.parentEditor = acc;
		init(tableContent);
	}

    public boolean stopEdit()
    {
        return false;
    }

    /**
     * Throws IllegalArgumentException when the table is missing or the row index is at or past the
     * row count. The state holder is set after construction but before show, so show can restore
     * window state under the key from getPart.
     */
    public static TableFormDialog showForm(IEditActionAccess acc, DocContent dc, String tableName, int rowIndex, String title) throws Exception
	{
	    IDocTable table = dc.getTable(tableName);

	    if(table == null || rowIndex >= table.getRowCount())
	    {
	        throw new IllegalArgumentException("Bad table name <" + tableName + "> or row index <" + rowIndex + '>');
	    }

	    Window window = getWindow(acc);
		TableDocType type = TableDocType.typeForTable(dc.getType(), tableName);
		TableContent content = new TableContent(type, dc, tableName, rowIndex);
		// The kind of owner window decides which constructor runs, since the superclass is built
		// either with a Dialog or with a Frame owner.
		TableFormDialog dialog = (window instanceof Dialog) ?
									new TableFormDialog(acc, (Dialog) window, title, content)
								:	new TableFormDialog(acc, (Frame) window, title, content);

		dialog.stateHolder = acc.getStateHolder();
		dialog.show();
        return dialog;
	}

    public void setStateHolder(Properties prop)
    {
        this.stateHolder = prop;

    }

	public void show()
	{
		// Hands the row content to whichever form is active before the window appears.
		setDocContent(tableContent);

		if(stateHolder != null)
        {
            restoreState(stateHolder, getPart());
        }

		super.show();
	}

	public void updateContent()
	{
		// Values are written by field name, as the strings from getValue, into this row of the
		// parent's own table.
		DocFieldContent fieldContent = getDocContent().getFields();
		IDocTable docTable = parentEditor.getDocContent().getTable(tableContent.getName());

		for(Iterator it = fieldContent.iterator(); it.hasNext();)
		{
		    DocField docField = (DocField) it.next();
		    docTable.setValue(docField.getValue(), tableContent.getRowIndex(), docField.getName());
		}
	}

	public Doc getCurrentDoc()
	{
		return parentEditor.getCurrentDoc();
	}

	public boolean isContentActual()
	{
		return parentEditor.isContentActual();
	}

    /**
     * createFormPanel sets either view or defForm; before init has run, both are null and so is
     * the result.
     */
    public DocContent getDocContent()
    {
        DocContent result = null;

        if(view != null)
        {
            result = view.getDocContent();
        }
        else if(defForm != null)
        {
            result = defForm.getDocContent();
        }

        return result;
    }

    public boolean setEnabled(String name, boolean editable)
    {
        return parentEditor.setEnabled(name, editable);
    }

    public boolean setVisible(String name, boolean editable)
    {
        return parentEditor.setVisible(name, editable);
    }

    public void setModified(boolean modified)
    {
        parentEditor.setModified(modified);
    }

    public boolean isDocReadOnly()
    {
        // A missing parent editor counts as writable.
        return (parentEditor != null) && parentEditor.isDocReadOnly();
    }

    public boolean saveDoc()
    {
        return false;
    }

    public void setDocContent(DocContent content)
    {
        if(content instanceof TableContent)
        {
            tableContent = (TableContent) content;
            // The row content goes through assign into the active form's content; with the
            // generated form, getDocContent returns this same TableContent.
            getDocContent().assign(tableContent);
        }
    }

    public void setFocusToField(String fieldName)
    {
        if(view != null)
        {
            IDocFieldView fieldView = view.getFieldView(fieldName);

            if(fieldView != null)
            {
                fieldView.getComponent().requestFocus();
            }
        }
    }

    public IDocFieldView getFieldView(String fieldName)
    {
        IDocFieldView result = null;

        if(view != null)
        {
            result = view.getFieldView(fieldName);
        }

        return result;
    }

    public IDocTableView getTableView(String fieldName)
    {
        IDocTableView result = null;

        if(view != null)
        {
            result = view.getTableView(fieldName);
        }

        return result;
    }

    /**
     * tableContent must be set before createFormPanel, which reads its type and passes it to the
     * generated form.
     */
    protected void init(TableContent content) throws Exception
	{
		tableContent = content;
		JComponent panel = createFormPanel();

        linkAction = new LinkAction(this, tableContent.getType());

		// Only a described form is linked to the LinkAction and may supply the title; with the
		// generated form the constructor's title stays.
		if(view != null)
        {
            linkAction.setView(view);
            view.setLinkAction(linkAction);
            String title = view.getName();

            if(title != null && title.length() > 0)
            {
                setTitle(title);
            }
        }

		Container container = getContentPane();
		container.add(panel);
		NewFocusManager.updateFocusManager(container);

		JPanel buttonPanel = createButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		container.add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	protected JComponent createFormPanel() throws Exception
	{
	    Component component;

	    try
        {
            // Exceptions from getEditForm other than FileNotFoundException reach the caller of the
            // constructor.
            view = DocEditForm.getEditForm(tableContent.getType());
            component = view.getComponent();
        }
        catch (FileNotFoundException ex)
        {
            // no form description for this table: fall back to a generated form
            view = null;
            defForm = createDefaultForm();
            component = defForm;
        }

		return new JScrollPane(component);
	}

    /**
     * Key for saving and restoring window state: the type's system name, which for a TableDocType
     * is the table info's name, or a fixed name when there is no type.
     */
    protected String getPart()
    {
        final String result;

        if(tableContent.getType() != null)
        {
            result = tableContent.getType().getSystemName();
        }
        else
        {
            result = "TableFormDialog";
        }

        return result;
    }

    protected void close(int retStatus)
	{
        // The view is detached here before state is saved; with the generated form, view is null
        // at this point.
        linkAction.removeView(view);

		if(stateHolder != null)
        {
            saveState(stateHolder, getPart());
        }

		super.close(retStatus);
	}

    protected DefaultTableEditForm createDefaultForm()
    {
		return new DefaultTableEditForm(parentEditor, tableContent);
	}

	private static Window getWindow(IEditActionAccess acc)
	{
		// The dialog's owner is the window that contains the parent editor's component.
		Component component = acc.getParentComponent();
		return SwingUtilities.windowForComponent(component);
	}
}
