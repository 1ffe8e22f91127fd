/*
 * Lets a dictionary fill write to and read from a single text field, ignoring the field name, the
 * document and the row.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.fill.dict.FillVisitor;

import javax.swing.JTextField;

class FillEditor implements FillVisitor {
	
	JTextField editor;
	
	FillEditor(JTextField editor) {
		this.editor = editor;
	}
	
	@Override
	public void setDocContent(DocContent dc) {
	}

	@Override
	public void setRow(int row) {
	}

	@Override
	public void putValue(String fieldName, String value) throws Exception {
		// Each value replaces the field's text, so with several fields only the last written
		// remains.
		editor.setText(value);
	}

	@Override
	public String getValue(String fieldName) throws Exception {
		return editor.getText();
	}
}
