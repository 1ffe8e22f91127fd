/*
 * Fills or clears a set of document fields according to whether the check box of the triggering
 * field is ticked, and switches their editability to match.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import javax.swing.JCheckBox;

import org.w3c.dom.Element;

public class SetValueOnCheckBoxSelected extends FieldValueOnCondition {

	public SetValueOnCheckBoxSelected() {
		super("Заполнение поля по состоянию флага");
	}

	public void init(Element element) {
		super.init(element);
	}

	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		final JCheckBox cb = (JCheckBox) acc.getFieldView(fieldName)
				.getComponent();
		// When ticked, each configured field gets its value and is enabled if marked editable.
		// When unticked, each is set to "" and is enabled only if not marked editable. In a
		// read-only document all of them stay disabled either way.
		if (cb.isSelected()) {
			for (ParamHolder param : params) {
				dc.getField(param.getField()).setValue(param.getValue());
				acc.setEnabled(param.getField(), param.isEditable()
						&& !acc.isDocReadOnly());
			}
		} else {
			for (ParamHolder param : params) {
				dc.getField(param.getField()).setValue("");
				acc.setEnabled(param.getField(), !param.isEditable()
						&& !acc.isDocReadOnly());
			}
		}
	}

}
