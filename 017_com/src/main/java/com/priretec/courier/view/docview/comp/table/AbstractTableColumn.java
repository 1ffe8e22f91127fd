/*
 * Creates table columns by reflection from a column template and keeps the state shared by all
 * columns: a hidden flag, an argument set and an identifier. The static factories build a class
 * name from this package, the template type and a suffix. They call that class's
 * (ColumnViewTemplate, int) constructor, then set the identifier from the template name.
 */
package com.priretec.courier.view.docview.comp.table;

import com.priretec.courier.view.docview.form.field.ArgumentSet;
import com.priretec.courier.view.docview.form.template.ColumnViewTemplate;

import java.lang.reflect.Constructor;

public class AbstractTableColumn extends ExTableColumn {
	private static final String pckName = "com.priretec.courier.view.docview.comp.table.";
	private static final Class[] argsType = 
		new Class[] {
			ColumnViewTemplate.class, 
			Integer.TYPE
		};
	private static final Object[] args = new Object[2];
	private ArgumentSet arguments = null;
	private boolean hidden = false;

	public static AbstractTableColumn columnFor(ColumnViewTemplate ct, int index) {
		return columnFor("TableColumn", ct, index);
	}

	public static AbstractTableColumn printColumnFor(ColumnViewTemplate ct, int index) {
		return columnFor("PrintTableColumn", ct, index);
	}

	private static AbstractTableColumn columnFor(String prefix, ColumnViewTemplate ct, int index) {
		// For a template type of Boolean this gives the package prefix plus BooleanTableColumn, or
		// BooleanPrintTableColumn with the print suffix.
		String className = new StringBuffer().append(pckName).append(ct.getType()).append(prefix).toString();
		AbstractTableColumn at = null;
		// Any failure is swallowed and the factory returns null, so callers must check for null.
		// Failures include a missing class, a missing constructor, a constructor that throws, or a
		// result that is not an AbstractTableColumn.
		try {
			Class c = Class.forName(className);
			Constructor co= c.getConstructor(argsType);
			Object[] args = new Object[2];
			args[0] = ct; args[1] = new Integer(index);
			at = (AbstractTableColumn)co.newInstance(args);
			if(at != null)
				at.initializeViewSettings(ct);
		} catch (Exception et) {
		}
		return at;
	}

	public AbstractTableColumn() { this(0); }
	public AbstractTableColumn(int index) { this(null, index); }
	/**
	 * The template is not used here; the factory sets the identifier later through
	 * initializeViewSettings.
	 */
	public AbstractTableColumn(ColumnViewTemplate ct, int index) { super(index); minWidth = 0; }

	public void setHidden(boolean b) { hidden = b; }
	public boolean isHidden() { return hidden; }

	public ArgumentSet getArguments() { return arguments; }
	public void setArguments(ArgumentSet as) { arguments = as; }

	protected void initializeViewSettings(ColumnViewTemplate ct) {
		super.setIdentifier(ct.getName());
	}

	public Class getColumnClass() {
		return String.class;
	}
}
