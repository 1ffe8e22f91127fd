/*
 * Check box that stores a hot-key character for IHotFocusComponent and, as IFocusable, lets focus
 * leave it in every direction.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class FocusableCheckBox extends JCheckBox implements IFocusable, IHotFocusComponent {

	public FocusableCheckBox() {
		super();
	}

	public FocusableCheckBox(Icon icon) {
		super(icon);
	}

	public FocusableCheckBox(Icon icon, boolean selected) {
		super(icon, selected);
	}

	public FocusableCheckBox(String text) {
		super(text);
	}

	public FocusableCheckBox(String text, boolean selected) {
		super(text, selected);
	}

	public FocusableCheckBox(String text, Icon icon) {
		super(text, icon);
	}

	public FocusableCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}

	/**
	 * Returns true for every direction value, unlike FocusableComboBox, which allows only
	 * directions 1 and 2.
	 */
	@Override
	public boolean canGoAway(int direction) {
		return true;
	}

	/**
	 * Holds the character set by setHotKey; it is 0 until then.
	 */
	private char hotKey = 0;

	@Override
	public void setHotKey(char c) {
		hotKey = c;
	}

	@Override
	public char getHotKey() {
		return hotKey;
	}

	@Override
	public String toString() {
		return new StringBuffer().append(getClass()).append(" ").append(getText()).toString();
	}
}
