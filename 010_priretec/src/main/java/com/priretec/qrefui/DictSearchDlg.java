/*
 * Reuses the property-form layout to collect search values. Labels of like-search fields get a "
 * ~" suffix, and every text field stays editable whatever the field's editable flag.
 */
package com.priretec.qrefui;

import com.priretec.qref.DictField;

import java.awt.Dialog;

import javax.help.HelpBroker;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Форма задания фильтра при поиске записей в словаре
 */
public class DictSearchDlg extends DictPropertyDlg {

	public DictSearchDlg(Dialog parent, String title, DictField[] data, String helpID, HelpBroker HB) {
		super(parent, title, data, helpID, HB);
	}	
	
	@Override
	protected JLabel createLabel(DictField f) {
		String s=f.getDesc().getLabel();
		if (f.getDesc().isLikeSearch())
			s+=" ~";
		return new JLabel(s);
	}

	@Override
	protected JTextField createField(DictField f) {
		// The editable flag is never set here, so fields keep JTextField's default, which is
		// editable.
		JTextField field=new JTextField(10);
		field.setText(f.toString());
		return field;
	}
		
}
