/*
 * Presents a boolean document field as a check box, storing its content as "1" or "0". The label
 * icon and text come from an ArgumentSet or a Vector of strings and are applied by formatField.
 * User clicks fire a field change.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableCheckBox;
import com.priretec.courier.view.docview.form.DocFieldView;
import com.priretec.courier.view.docview.form.ViewStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class FieldViewCheck extends DocFieldView implements ActionListener {
	
	protected JCheckBox check ;
	protected Icon   icon  ;
	protected String text  ;
	
	public FieldViewCheck() {
		comp = (check = createField());
		check.addActionListener(this);
		icon = null;
		text = "";
	}
	
	protected JCheckBox createField() {
		return new FocusableCheckBox();
	}
	
	public void setArguments(ArgumentSet argSet) {
		icon = argSet.getIcon();
		text = argSet.getText();
		formatField();
	}
	
	/**
	 * The cases fall through: two arguments give the label text (index 0) and an icon file path
	 * (index 1), and one gives only the text.
	 */
	public void setArguments(Vector args) {
		int size = args.size();
		try {
			switch (size) {
				case 2 :
					icon = new ImageIcon((String)args.elementAt(1));
				case 1 :
					text = (String)args.elementAt(0);
				case 0 :
					break;
				default :
					throw new IllegalArgumentException("Неверное количество аргументов поля Check: " + size);
			}
			formatField();
		}
		catch (IllegalArgumentException exc) { throw exc; }
		catch (Exception exc) {
			// IllegalArgumentException was rethrown unchanged above, so the count message
			// survives. Any other failure, such as an element that is not a String, is reported
			// with the arguments listed.
			String message = "Неверные аргументы поля Check: ";
			for (int i = 0; i < size; i++) {
				message += (String)args.elementAt(i);
				if (i < size - 1) message += ", ";
			}
			throw new IllegalArgumentException(message);
		}
	}
	
	protected void formatField() {
		if (icon != null) check.setIcon(icon);
		// A null icon or an empty text leaves the check box's current icon or label unchanged.
		if (text != null && text.length() != 0) check.setText(text);
	}
	
	public void setContent(String val) {
		// Only "1" or "true" in any case selects the box. Any other value, "0" or "yes" included,
		// clears it.
		if (val.equals("1") || val.equalsIgnoreCase("true")) 
			 check.setSelected(true);
		else check.setSelected(false);
	}
	
	public String getContent() {
		return check.isSelected() ? "1" : "0";
	}
	
	public void setStyle(ViewStyle style) {
		super.setStyle(style);
		check.setHorizontalAlignment(style.getAlignmentX());
		check.setVerticalAlignment(style.getAlignmentY());
	}
	
	public void setEditingEnabled(boolean enabled) {
		check.setEnabled(isEditable() && enabled);
	}
	
	/**
	 * Swing raises action events for user clicks but not for setSelected, so setContent does not
	 * report a change.
	 */
	public void actionPerformed(ActionEvent e) {
		fireFieldViewChanged();
	}
	
}
