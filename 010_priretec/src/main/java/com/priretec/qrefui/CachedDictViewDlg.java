/*
 * Builds a dictionary viewing dialog whose table is backed by a DictInMemoryTableModel, with a
 * checkbox above the table that switches case-insensitive sorting on or off. The model loads every
 * row in its own constructor, so init can build the table straight away. Selecting a row passes
 * that row to updateState. The layout places the checkbox at the top, the scrolled table in the
 * centre, the right-hand button panel to the east and the main button panel at the bottom.
 */
package com.priretec.qrefui;

import com.priretec.qref.Dictionary;
import com.priretec.ui.table.AdvancedTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CachedDictViewDlg extends DictViewDlg {

    private static final long serialVersionUID = 911260210436122087L;

    protected JCheckBox ignoreCase;

    public static final String CACHED_DICT_VIEW_DEFAULT_HELP_ID = "com.priretec.qrefui.CachedDictViewDlg.helpID";

    public CachedDictViewDlg(Window parent, Dictionary dict, boolean selectOk,
            String helpID, HelpBroker HB) throws Exception {
        super(parent, dict, selectOk, helpID, HB);

        // The dialog is positioned only after the superclass constructor has returned.
        setLocationRelativeTo(parent);
    }

    protected void init() throws Exception {
        Container cnt = this.getContentPane();
        JPanel panel = new JPanel(new BorderLayout());

        // The checkbox is built from the action, so its label and its click handler both come from
        // IgnoreCaseAction.
        ignoreCase = new JCheckBox(new IgnoreCaseAction());

        tableModel = new DictInMemoryTableModel(dict);
        atable = new AdvancedTable(tableModel);
        atable.setToolTipText(dict.getName());

        atable.addMouseListener(new TableMouseListener());
        // The state key ends in ".<systemName>.Table", so each dictionary's table is registered
        // under its own key.
        stateableHolder.registryStateable(atable, "." + dict.getSystemName()
                + ".Table");

        ListSelectionModel smodel = atable.getSelectionModel();
        // Single selection ensures updateState only ever receives one row index.
        smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        smodel.addListSelectionListener(new TableSelectionListener());

        panel.add(ignoreCase, BorderLayout.NORTH);
        panel.add(new JScrollPane(atable), BorderLayout.CENTER);
        panel.add(createRightButtonPanel(), BorderLayout.EAST);

        cnt.add(panel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);

        pack();
    }

    protected class TableSelectionListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // The index comes from AdvancedTable's getSelectedModelRow rather than from the
            // selection event.
            updateState(atable.getSelectedModelRow());
        }
    }

    class IgnoreCaseAction extends AbstractAction {

        private static final long serialVersionUID = -1812364696809773649L;

        public IgnoreCaseAction() {
            super("Не учитывать регистр строковых значений при сортировке");
        }

        public void actionPerformed(ActionEvent e) {
            // The checkbox state is read at click time and handed to the table's sorter.
            atable.setIgnoreCaseAtSorter(ignoreCase.isSelected());
        }
    }
}
