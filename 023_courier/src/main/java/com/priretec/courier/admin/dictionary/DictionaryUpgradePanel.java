/*
 * Lets the user choose whether a dictionary table's updates go to all correspondents or
 * incrementally, with two grouped radio buttons above an IncDictionaryUpgradePanel that is enabled
 * only for the incremental choice. The initial choice comes from the table's dispatch definition,
 * and update writes it back, delegating to the incremental panel only when not sending to all.
 */
package com.priretec.courier.admin.dictionary;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.dispatch.DispatchDefinition;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DictionaryUpgradePanel extends JPanel {

    private JRadioButton sendAllRadioButton;
    private JRadioButton incUpgradeRadioButton;
    /**
     * Holds the incremental settings; enabled only while incUpgradeRadioButton is selected.
     */
    private IncDictionaryUpgradePanel incrementalUpgradePanel;

    DictionaryUpgradePanel(Dialog parent, Table dictionaryTable) throws Exception {
        init(parent, dictionaryTable);
    }

    private void init(Dialog parent, Table dictionaryTable) throws Exception {
        setLayout(new GridBagLayout());

        ButtonGroup buttonGroup = new ButtonGroup();
        ChangeListener changeListener = new RadioButtonChangeListener();

        // Example: true selects the send-all button and deselects the incremental one, false the
        // reverse; the ButtonGroup then keeps the two exclusive.
        boolean sendToAll = dictionaryTable.getDispatchDefinition().isSendToAllCorrespondents();

        sendAllRadioButton = new JRadioButton(Messages.getString("DictionaryUpgradePanel.sendAllRadioButton"),
                sendToAll);
        addRadioButton(sendAllRadioButton, buttonGroup, changeListener);

        incUpgradeRadioButton = new JRadioButton(Messages.getString("DictionaryUpgradePanel.incUpgradeRadioButton"),
                !sendToAll);
        addRadioButton(incUpgradeRadioButton, buttonGroup, changeListener);

        // Must follow creation of incUpgradeRadioButton, since the initial enable state is read
        // from it.
        initIncrementalUpgradePanel(parent, dictionaryTable);
    }

    private void addRadioButton(JRadioButton radioButton, ButtonGroup buttonGroup, ChangeListener changeListener) {
        GridBagConstraints gridBagConstraints = createDefaultConstraints();
        add(radioButton, gridBagConstraints);
        buttonGroup.add(radioButton);
        // A ChangeListener fires on any button model change, including rollover and press, not
        // only selection; the handler just recomputes from isSelected, so extra events only repeat
        // the same result.
        radioButton.addChangeListener(changeListener);
    }

    /**
     * Each component takes a full row and stretches horizontally with 2-pixel margins, but gets no
     * extra vertical space.
     */
    private GridBagConstraints createDefaultConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        return constraints;
    }

    private void initIncrementalUpgradePanel(Dialog dialog, Table dictionaryTable) throws Exception {
        incrementalUpgradePanel = new IncDictionaryUpgradePanel(dialog, dictionaryTable);
        GridBagConstraints constraints = createPanelConstraints();
        add(incrementalUpgradePanel, constraints);
        switchIncUpgradePanelState();
    }

    /**
     * The incremental panel instead takes all extra height and fills its cell both ways.
     */
    private GridBagConstraints createPanelConstraints() {
        GridBagConstraints constraints = createDefaultConstraints();
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    private void switchIncUpgradePanelState() {
        boolean enablePanel = incUpgradeRadioButton.isSelected();
        incrementalUpgradePanel.setEnabled(enablePanel);
    }

    /**
     * Writes the choice into dispatchDefinition. With send-all selected, the flag becomes true and
     * the incremental settings are left as they were; otherwise the flag becomes false and the
     * incremental panel writes its own settings.
     */
    public void update(DispatchDefinition dispatchDefinition) {
        boolean sendToAll = sendAllRadioButton.isSelected();
        dispatchDefinition.setSendToAllCorrespondents(sendToAll);
        if (!sendToAll) {
            incrementalUpgradePanel.update(dispatchDefinition);
        }
    }

    private class RadioButtonChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            switchIncUpgradePanelState();
        }
    }
}
