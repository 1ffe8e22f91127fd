/*
 * Holds combo box list settings: the list source, the displayed column stored in outMask, the
 * returned column stored in inMask, and a linked-dictionary flag. The column setters report each
 * change through propertyChangeSupport, passing the old and new values.
 */
package com.priretec.courier.view.docview.form.field;

import java.util.List;

public class ComboBoxArgumentSet extends ArgumentSet {
	
	public ComboBoxArgumentSet() {}

	/**
	 * The argument must not be null, since trim is called on it. A trimmed "true" in any case
	 * clears the flag, so isLinkedDictionary returns true; any other text sets the flag.
	 */
	public void setListAsNoLinkedDict(String s) {
		if ("true".equalsIgnoreCase(s.trim()))
			setFlag(false);
		else
			setFlag(true);
	}
	/** это тоже показываемая колонка - тока как бы не суть - какая !!! */
	public void setListShowColumn(String name) {
		String oldCol = outMask;
		this.outMask = name;
		propertyChangeSupport.firePropertyChange(LIST_SHOWCOLUMN, oldCol, outMask);
	}

	public String getListReturnColumn() { return inMask;}
	
	public void setListReturnColumn(String name) {
		String oldCol = inMask;
		this.inMask = name;
		propertyChangeSupport.firePropertyChange(LIST_RETCOLUMN, oldCol, inMask);
	}

	/**
	 * Аргументы: источник списка, показываемая колонка, возвращаемая колонка,
	 * признак несвязанного словаря.
	 */
	public ComboBoxArgumentSet(List<String> args) { 
		// At least one argument is required. The columns are set only when three or more arguments
		// are given, and without a fourth the value "false" sets the flag, so isLinkedDictionary
		// returns false.
		setSource( args.get(0).toString());

		if (args.size() >= 3) {
			setListShowColumn(args.get(1).toString());
			setListReturnColumn(args.get(2).toString());
		}
		if (args.size()>=4)
			setListAsNoLinkedDict(args.get(3).toString());
		else
			setListAsNoLinkedDict("false");
	}

	public String getListShowColumn() { return outMask; }
	
	public boolean isLinkedDictionary() { return !flag;}
	
}
