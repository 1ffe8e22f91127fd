/*
 * Builds a property-style form for one row of a document table by borrowing each column's cell
 * editor component from the table view of the editing owner. For each field of the row's type it
 * asks the JTable for the editor at that row and column, primes it with the current cell value,
 * and adds a label and the editor in that order, which is the pairing PropertyLayout expects. Each
 * editor is also wrapped in an EditField and put into the row content's fields, so reads and
 * writes of those fields go to the editor component rather than to the table.
 */
package com.priretec.courier.subview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.util.Msg;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class DefaultTableEditForm extends JPanel
{
	private final TableContent tableContent;

	public DefaultTableEditForm(IEditActionAccess acc, TableContent tableContent)
	{
		super();

		this.tableContent = tableContent;

		init(acc);
	}

	private void init(IEditActionAccess acc)
	{
	    setLayout(new PropertyLayout());
		setBorder(new EmptyBorder(5, 5, 5, 5));

		DocFieldContent fieldContent = tableContent.getFields();
		int row = tableContent.getRowIndex();
		// Both the document table and its JTable view are looked up by the row content's table
		// name through the access object, so that owner must already show a table view with that
		// name.
		IDocTable docTable = acc.getDocContent().getTable(tableContent.getName());
		JTable table = (JTable) acc.getTableView(tableContent.getName()).getComponent();

        for(Iterator it = tableContent.getType().getFieldsInfo().iterator(); it.hasNext(); )
        {
			DocFieldInfo fieldInfo = (DocFieldInfo) it.next();

			try
			{
				// JTable.getColumn throws IllegalArgumentException when no column has this
				// identifier; the catch below then skips the field, adding neither label nor
				// editor, so the label/editor pairs stay complete.
				int column = table.getColumn(fieldInfo.getName()).getModelIndex();
				// The editor is looked up by view index while the model index names the data
				// column, which keeps the lookup right when the user has reordered columns.
				TableCellEditor editor = table.getCellEditor(row, table.convertColumnIndexToView(column));
				Object value = docTable.getValue(row, fieldInfo.getName());
				Component cellEditor = editor.getTableCellEditorComponent(table, value, false, row, table.convertColumnIndexToView(column));

				fieldContent.putField(new EditField(fieldInfo, cellEditor));

				// Label first, then editor, so each field becomes one even/odd pair for
				// PropertyLayout.
				add(new JLabel(fieldInfo.getDesc()));
				add(cellEditor);
			}
			catch(Exception exc)
			{
				Msg.message(Msg.DEBUG, "Ошибка создания поля: " + fieldInfo.getName());
			}
		}
	}

	public DocContent getDocContent()
	{
		return tableContent;
	}

	/**
	 * Field whose value lives only in a Swing editor component: the superclass gets an empty
	 * string as value, and every read or write goes through the component.
	 */
	static class EditField extends DocField
	{
		private final Component cellEditor;

		EditField(DocFieldInfo info, Component cellEditor)
		{
			super(info.getName(), "", info.getType());
			this.cellEditor = cellEditor;
		}

		public String getValue()
		{
			Object value = getBinValue();
			return value == null ? "" : value.toString();
		}

		public Object getBinValue()
		{
			return getValueFromEditor();
		}

		public void setValue(String val)
		{
		    setValueToEditor(val);
		}

		/**
		 * Text components give their text, combo boxes their selected item and toggle buttons a
		 * Boolean; any other component type, or a null editor, gives null, which getValue turns
		 * into an empty string.
		 */
		private Object getValueFromEditor()
		{
		    Object value = null;

		    if(cellEditor != null)
		    {
		        if(cellEditor instanceof JTextComponent)
		        {
		            value = ((JTextComponent) cellEditor).getText();
		        }
		        else if(cellEditor instanceof JComboBox)
		        {
		            value = ((JComboBox) cellEditor).getSelectedItem();
		        }
		        else if(cellEditor instanceof JToggleButton)
		        {
		            value = ((JToggleButton) cellEditor).isSelected();
		        }
		    }

			return value;
		}

		private void setValueToEditor(Object value)
		{
		    if(cellEditor != null)
		    {
		        if(cellEditor instanceof JTextComponent)
		        {
		            ((JTextComponent) cellEditor).setText(value == null ? "" : value.toString());
		        }
		        else if(cellEditor instanceof JComboBox)
		        {
		            ((JComboBox) cellEditor).setSelectedItem(value);
		        }
		        else if(cellEditor instanceof JToggleButton)
		        {
		            ((JToggleButton) cellEditor).setSelected(getBoolean(value));
		        }
		    }
		}

		/**
		 * Null gives false, a Boolean is used as is, a number is true when its int value is
		 * non-zero, and anything else is parsed from its text. For example, 0.5 truncates to 0 and
		 * gives false, 2 gives true, "TRUE" gives true and "yes" gives false.
		 */
		private static boolean getBoolean(Object o)
		{
		    boolean result = false;

		    if(o != null)
		    {
		        if(o instanceof Boolean)
		        {
		            result = ((Boolean) o).booleanValue();
		        }
		        else if(o instanceof Number)
		        {
		            result = ((Number) o).intValue() != 0;
		        }
		        else
		        {
		            result = Boolean.valueOf(o.toString()).booleanValue();
		        }
		    }

		    return result;
		}
	}
}
