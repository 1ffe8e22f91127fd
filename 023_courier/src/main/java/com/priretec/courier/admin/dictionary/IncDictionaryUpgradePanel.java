/*
 * Builds a bordered form for editing how a dictionary's dispatch settings are upgraded when a
 * document is received, and writes the user's choices back into a DispatchDefinition through
 * update. The constructor stacks two centred titles, a two-by-two grid, and a
 * DispatchConditionPanel. The grid pairs the dispatch-table combo with the addressee-column combo.
 * The column combo and the condition panel both take their columns from whatever table the first
 * combo has selected. Picking another table rebuilds the column list and replaces the condition
 * panel's second value list, so the three controls stay in step.
 */
package com.priretec.courier.admin.dictionary;

import com.priretec.courier.Messages;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.dispatch.DispatchDefinition;
import com.priretec.dictionary.view.upgrade.dispatch.AlterableJPanel;
import com.priretec.dictionary.view.upgrade.dispatch.DispatchConditionPanel;
import com.priretec.dictionary.view.upgrade.dispatch.TableColumnViewBean;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * UI, позволяющее редактировать параметры апгрейда справочника при приеме документа.
 * Позволяет установить таблицу адресатов и поле таблицы, по которому идет сквозное сцепление.
 */
public class IncDictionaryUpgradePanel extends AlterableJPanel {

    private JComboBox dispatchTableComboBox;
    private JComboBox dispatchColumnComboBox;
    private DispatchConditionPanel dispatchConditionPanel;

    /**
     * The call order matters: addDispatchPanel must run first, because addDispatchConditionPanel
     * reads the selected dispatch table and fills the field it assigns. Any exception from the
     * dispatch panel setup propagates to the caller.
     */
    IncDictionaryUpgradePanel(Dialog parentDialog, Table dictionaryTable) throws Exception{
        Border border = new TitledBorder(Messages.getString("IncDictionaryUpgradePanel.borderTitle"));
        setBorder(border);
        setLayout(new GridBagLayout());
        addTitle(Messages.getString("IncDictionaryUpgradePanel.title1"));
        addTitle(Messages.getString("IncDictionaryUpgradePanel.title2"));
        addDispatchPanel(dictionaryTable);
        addDispatchConditionPanel(parentDialog, dictionaryTable);
    }

    private void addTitle(String title){
        JLabel titleLabel = new JLabel(title);
        titleLabel.setHorizontalAlignment(JLabel.CENTER);
        GridBagConstraints titleConstraints = createTitleConstraints();
        add(titleLabel, titleConstraints);
    }

    /**
     * REMAINDER ends the grid row, so each title gets its own full-width row. weightx 1 with fill
     * BOTH stretches the label so its centred text sits in the middle of the panel.
     */
    private GridBagConstraints createTitleConstraints(){
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    /**
     * The table combo must exist before initAddreseeColumnComboBox runs, because that method lists
     * the columns of the currently selected table.
     */
    private void addDispatchPanel(Table dictionaryTable) throws Exception{
        JPanel addresseePanel = new AlterableJPanel();
        // Two rows of label and combo pairs, with 6-pixel gaps between cells.
        addresseePanel.setLayout(new GridLayout(2, 2, 6, 6));
        JLabel label = new JLabel(Messages.getString("IncDictionaryUpgradePanel.referenceBook") + " ");
        addresseePanel.add(label);
        initDispatchTableComboBox(dictionaryTable, Messages.getString("IncDictionaryUpgradePanel.combo1ToolTip"));
        addresseePanel.add(dispatchTableComboBox);
        JLabel label2 = new JLabel(Messages.getString("IncDictionaryUpgradePanel.correspondentSystemName") + " ");
        addresseePanel.add(label2);
        initAddreseeColumnComboBox(dictionaryTable.getDispatchDefinition(),
                Messages.getString("IncDictionaryUpgradePanel.combo2ToolTip"));
        addresseePanel.add(dispatchColumnComboBox);

        add(addresseePanel, createAddresseePanelConstraints());
    }

    /**
     * The registry list is copied so that removing the edited table changes only the local list.
     * This leaves out the dictionary's own table as a choice of dispatch table.
     */
    private void initDispatchTableComboBox(Table dictionaryTable, String tooltip){
        ArrayList tables = new ArrayList(DictRegistry.getInstance().getTableList());
        tables.remove(dictionaryTable);
        dispatchTableComboBox = new JComboBox(tables.toArray());
        dispatchTableComboBox.setToolTipText(tooltip);
        Table dispatchTable = dictionaryTable.getDispatchDefinition().getDispatchTable();
        // With no saved dispatch table, the combo keeps its default selection: the first remaining
        // table, or null if the list is empty.
        if(dispatchTable != null){
            dispatchTableComboBox.setSelectedItem(dispatchTable);
        }
        // The listener is attached only after the preset selection, so that selection fires no
        // event. Firing one here would run dispatchTableSelectionChanged while
        // dispatchColumnComboBox and dispatchConditionPanel are still null.
        dispatchTableComboBox.addActionListener(new AddresseeTableSelectionListener());
    }

    /**
     * Returns null when no table can be chosen; getColumns turns that into an empty column list.
     */
    private Table getSelectedDispatchTable(){
        return (Table) dispatchTableComboBox.getSelectedItem();
    }

    private TableColumn getSelectedDispatchColumn(){
        return (TableColumn) dispatchColumnComboBox.getSelectedItem();
    }

    private void initAddreseeColumnComboBox(DispatchDefinition dispatchDefinition, String tooltip){
        dispatchColumnComboBox = new JComboBox(getPossibleDispatchColumns());
        dispatchColumnComboBox.setToolTipText(tooltip);
        dispatchColumnComboBox.addActionListener(new AddresseeColumnSelectionListener());
        TableColumn addresseeColumn = dispatchDefinition.getAddresseeColumn();
        if(addresseeColumn != null){
            dispatchColumnComboBox.setSelectedItem(addresseeColumn);
        }
    }

    /**
     * The 25-pixel top inset separates the grid from the titles. Zero weight and no fill keep the
     * grid at its preferred size, centred in its row.
     */
    private GridBagConstraints createAddresseePanelConstraints(){
        GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets(25, 5, 5, 5);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
        return constraints;
    }

    /**
     * The condition panel gets two column lists: the dictionary's own columns first, and the
     * dispatch table's columns second. Only the second list is replaced later, when the dispatch
     * table changes.
     */
    private void addDispatchConditionPanel(Dialog parentDialog, Table dictionaryTable){
        TableColumn[] ownColumnSystemNames = getColumns(dictionaryTable);
        TableColumn[] dispatchColumns = getPossibleDispatchColumns();
        TableColumnViewBean[] ownColumnBeans = getColumnViewBeans(ownColumnSystemNames);
        TableColumnViewBean[] dispatchColumnBeans = getColumnViewBeans(dispatchColumns);
        dispatchConditionPanel = DispatchConditionPanel.create(parentDialog, dictionaryTable.getDispatchDefinition(),
                ownColumnBeans, dispatchColumnBeans);
        GridBagConstraints constraints = new GridBagConstraints();
        // weighty 1.0 gives this panel all the spare vertical space, because the title and grid
        // rows have zero vertical weight.
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        add(dispatchConditionPanel, constraints);
    }

    private TableColumn[] getPossibleDispatchColumns(){
        return getColumns(getSelectedDispatchTable());
    }

    /**
     * Never returns null: a null table gives a zero-length array, which keeps the assertion in
     * getColumnViewBeans satisfied.
     */
    private TableColumn[] getColumns(Table table){
        ArrayList columns = new ArrayList();
        if(table != null){
            columns = new ArrayList(table.getAllColumns().getColumns());
        }
        return (TableColumn[]) columns.toArray(new TableColumn[columns.size()]);
    }

    /**
     * Wraps each column in a view bean at the same index, so an empty input gives an empty result.
     */
    private TableColumnViewBean[] getColumnViewBeans(TableColumn[] columns){
        assert columns != null;
        int quantity = columns.length;
        TableColumnViewBean[] result = new TableColumnViewBean[quantity];
        for(int i = 0; i < quantity; i++){
            result[i] = new TableColumnViewBean(columns[i]);
        }
        return result;
    }

    /**
     * A fresh DefaultComboBoxModel selects its first column, or nothing if the new table has no
     * columns. The condition panel's dispatch-side choices are then swapped to match the new
     * table.
     */
    private void dispatchTableSelectionChanged(ActionEvent e){
        Table selectedTable = getSelectedDispatchTable();
        TableColumn[] newColumns;
        newColumns = getColumns(selectedTable);
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(newColumns);
        dispatchColumnComboBox.setModel(comboBoxModel);
        TableColumnViewBean[] beans = getColumnViewBeans(newColumns);
        dispatchConditionPanel.setSecondPossibleValues(beans);
        addresseeColumnSelectionChanged(e);
    }

    private void addresseeColumnSelectionChanged(ActionEvent e){
    }

    /**
     * Апдейтит параметры рассылки при приеме документа в справочник.
     */
    public void update(DispatchDefinition dispatchDefinition){
        assert ! dispatchDefinition.isSendToAllCorrespondents();
        dispatchDefinition.setDispatchTable(getSelectedDispatchTable());
        dispatchDefinition.setAddresseeColumn(getSelectedDispatchColumn());
        dispatchConditionPanel.update(dispatchDefinition);
    }

    private class AddresseeTableSelectionListener implements ActionListener {
        public void actionPerformed(ActionEvent e){
            dispatchTableSelectionChanged(e);
        }
    }

    private class AddresseeColumnSelectionListener implements ActionListener{
        public void actionPerformed(ActionEvent e){
            addresseeColumnSelectionChanged(e);
        }
    }

}
