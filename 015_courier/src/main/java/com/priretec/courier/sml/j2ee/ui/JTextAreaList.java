/*
 * Single-selection JList over a given ListModel, with every cell drawn by
 * JTextAreaBoxCellRenderer, which initList sets up once.
 */
package com.priretec.courier.sml.j2ee.ui;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Специально для формы...
 * @see ShowTextMessageFrame
 */
final class JTextAreaList
        extends JList {

	private static final long serialVersionUID = 6142269704091393039L;

	public JTextAreaList(ListModel model) {
		super(model);
		initList();
	}

	private void initList() {
		setCellRenderer(new JTextAreaBoxCellRenderer());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
