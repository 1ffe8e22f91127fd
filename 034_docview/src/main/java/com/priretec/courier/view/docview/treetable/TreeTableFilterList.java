/*
 * A filter combo box whose model starts with no filters, built from the given properties, and
 * whose state key is the shared constant KEY.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.filterui.FilterListModel;
import com.priretec.courier.filterui.StateableComboBox;

import java.util.ArrayList;
import java.util.Properties;

public class TreeTableFilterList extends StateableComboBox {
	
	private static final long serialVersionUID = 8812171449965174753L;
	//ключ конфигурации
	public static String KEY = ".TreeTableFilterList";

	public TreeTableFilterList(Properties prop) throws Exception {
		// The model is an anonymous subclass of FilterListModel over an empty list, so the filters
		// must be supplied later.
		super(new FilterListModel(new ArrayList<AbstractFilter>(), prop) {});
	}
	
	public String getStateKey() {
		return KEY;
	}

}
