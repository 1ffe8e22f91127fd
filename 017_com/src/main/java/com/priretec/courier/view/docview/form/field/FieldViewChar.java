/*
 * Presents a document field as a single-line text field. It passes the field's text straight
 * through as the field's content. Arguments from an ArgumentSet or a Vector of strings set the
 * input filter name, visible columns and maximum length, and formatField then applies them to the
 * text field. Every document insert, remove or change is forwarded as a field change, except while
 * the text field reports that it is formatting. Subclasses replace the text field through
 * createField and reset defaults through setDefaults, both called from the constructor.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableTextField;
import com.priretec.courier.view.docview.comp.filters.Filter;
import com.priretec.courier.view.docview.comp.models.SimpleDocument;
import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.ViewStyle;

import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;

public class FieldViewChar extends DocFieldView implements DocumentListener {
	
	protected FocusableTextField   txtfield ;
	protected int           length  ;
	protected int           columns ;
	protected String        filterName = null;

	public FieldViewChar() {
		this(false);
	}

	protected FieldViewChar(boolean useScroll) {
		// createField is overridable, so a subclass's text field exists before the document
		// listener is attached, and the listener watches that subclass field's document.
		txtfield = (createField());
		txtfield.getDocument().addDocumentListener(this);
		// An override of setDefaults runs during this constructor, before the subclass's own field
		// initializers, so it must not rely on them.
		setDefaults();
		setComp(useScroll);
	}

	protected void setComp(boolean useScroll) {
		if (useScroll)
			comp = new FieldViewScrollPane(txtfield);
		else
			comp = txtfield;
	}

	protected FocusableTextField createField() {
		return new FocusableTextField();
	}

	protected void setDefaults() {
		length  = 0 ;
		columns = 0 ;
	}

	public void setArguments(ArgumentSet argSet) {
		filterName = argSet.getMask();
		columns = argSet.getViewSize().width;
		length  = argSet.getLen();
		formatField();
	}

	/**
	 * The cases fall through, so N arguments are read from the last index down. For example,
	 * ["10","8"] sets columns 8 and length 10, and one argument sets only the length. More than
	 * three arguments throws.
	 */
	public void setArguments(Vector args) {
		int size = args.size();
		try {
			switch (size) {
				case 3 :
					filterName = (String)args.elementAt(2);
				case 2 :
					columns = Integer.parseInt((String)args.elementAt(1));
				case 1 :
					length  = Integer.parseInt((String)args.elementAt(0));
				case 0 :
					break;
				default :
					throw new IllegalArgumentException("Неверное количество аргументов поля Char: " + size);
			}
			formatField();
		}
		catch (NumberFormatException exc) {
			// A length or column count that is not a number is reported with every argument joined
			// by ", ", e.g. "10, x".
			String message = "Неверные аргументы поля Char: ";
			for (int i = 0; i < size; i++) {
				message += (String)args.elementAt(i);
				if (i < size - 1) message += ", ";
			}
			throw new IllegalArgumentException(message);
		}
		catch (IllegalArgumentException exc) { throw exc; }
	}

	protected void formatField() {
		// A filter name that is non-empty and does not start with a digit is resolved by
		// reflection to "<name>Filter" in the filters package. Any failure in loading,
		// instantiating or casting the filter, or in casting the document, is silently ignored.
		if (filterName != null && filterName.length() != 0
			&& !Character.isDigit(filterName.charAt(0))) {
			try {
				Class filterClass = Class.forName("com.priretec.courier.view.docview.comp.filters." + filterName + "Filter");
				Filter filter = (Filter)filterClass.newInstance();
				((SimpleDocument)txtfield.getDocument()).addFilter(filter);
			} catch (Exception exc) {	}
		}
		// A length of 0 means no length or column limit is applied.
		if (length == 0) return;
		txtfield.setLength(length, true);
		// Columns default to the length: length 10 with columns 0 gives 10 visible columns.
		if (columns == 0) columns = length;
		txtfield.setColumns(columns);
	}

	public void setContent(String val) {
		txtfield.setText(val);
	}

	public String getContent() {
		return txtfield.getText();
	}

	public void setEditingEnabled(boolean enabled) {
		// The field is editable only when both the view's own editable flag and the requested flag
		// are true.
		txtfield.setEditable(isEditable() && enabled);
	}

	public void addUndoableEditListener(UndoableEditListener l) {
		txtfield.addUndoableEditListener(l);
	}
	
	public void removeUndoableEditListener(UndoableEditListener l) {
		txtfield.removeUndoableEditListener(l);
	}

	public void changedUpdate(DocumentEvent e) {
		fireFieldViewChanged();
	}

	public void insertUpdate(DocumentEvent e) {
		fireFieldViewChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		fireFieldViewChanged();
	}

	public void fireFieldViewChanged() {
		// Events raised while the text field reformats its own text are not reported as field
		// changes.
		if (txtfield.isFormatting()) return;
		super.fireFieldViewChanged();
	}
	
	public void setStyle(ViewStyle style) {
	    // A null style is ignored, and the previous style and alignment stay in place.
	    if (style == null)
	        return;
		super.setStyle(style);
		txtfield.setHorizontalAlignment(style.getAlignmentX());
	}
	
}
