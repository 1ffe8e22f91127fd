/*
 * Extends the document-locking panel for the incoming direction. It offers only document types
 * whose direction is Input or InputOutput, and it adds a sub-panel where the user picks a document
 * state and writes a description. The sub-panel loads any stored LockedDocState for the
 * organisation and fills the outer class's combo box, text field and lockedDocState fields, which
 * the other methods then read. The two selection hooks call processSelected, which enables the
 * sub-panel only while some locking is active. checkLockedDocTypes rejects a missing state or
 * empty description, and setLockedDocTypes either saves the state record or deletes the stored
 * one.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocTypeDirection;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LockedDocState;
import com.priretec.courier.manager.DocTypeManager;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.field.FixedLengthDocument;

import java.awt.GridBagLayout;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class IncomingDocLockingPanel extends DocLockingPanel {

    private static final long serialVersionUID = 3371688394323068533L;
    /**
     * Sub-panel holding the state combo and description field; it is enabled or disabled as a
     * whole through its overridden setEnabled.
     */
    protected JComponent lockedDocStatePanel;
    protected JTextField docStatesDescriptionView;
    /**
     * Record loaded by LockedDocStatePanel for this organisation; it stays null until one exists,
     * and afterwards saveLockedDocStateAndDescription updates this same object instead of creating
     * another.
     */
    protected LockedDocState lockedDocState;
    /**
     * Its first entry is null, so a combo left unselected yields null from getSelectedItem.
     */
    protected JComboBox docStatesView;

    public IncomingDocLockingPanel(ExternalOrg org, JTabbedPane mainPanel) throws Exception {
        super(org, mainPanel);
    }

    protected void initGUI() throws Exception {
        super.initGUI();
        lockedDocStatePanel = new LockedDocStatePanel();
        add(lockedDocStatePanel, CommonConstraints.fieldConstraint);
        // The sub-panel starts disabled; processSelected turns it on once a locking option is
        // selected.
        lockedDocStatePanel.setEnabled(false);
        // The listener is attached before the stored flag is applied, so a stored true value
        // changes the checkbox and reaches the listener, while a stored false leaves the checkbox
        // unchanged and fires nothing.
        lockAllDocs.addItemListener(new LockAllDocsItemListener());
        boolean incomeDocsBlocking = org.isIncomeDocsBlocking();
        lockAllDocs.setSelected(incomeDocsBlocking);
    }

    protected int getTransferDirection() {
        return 1;
    }

    protected void processAllDocsSelected(boolean selected) {
        super.processAllDocsSelected(selected);
        processSelected();
    }

    protected List<DocType> getAllAvailableDocTypes() {
        // Starts from the full type list and keeps only types whose direction is Input or
        // InputOutput.
        DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
        List<DocType> availList = docTypeManager.getFullTypeList();
        availList = docTypeManager.leaveTypesInList(availList, DocTypeDirection.Input, DocTypeDirection.InputOutput);
        return availList;
    }

    protected void processSelectedDocsSelected(boolean selected) {
        super.processSelectedDocsSelected(selected);
        processSelected();
    }

    private void processSelected() {
        // Enabled when all documents are blocked or the selected-types option is checked; disabled
        // when neither holds.
        boolean enable = isAllDocsBlocked() || lockSelectedDocs.isSelected();
        lockedDocStatePanel.setEnabled(enable);
    }

    protected String getSelectedTypesTitle() {
        return "\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u043f\u0440\u0438\u0435\u043c \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u043e\u0432 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u0442\u0438\u043f\u043e\u0432";
    }

    public void setLockedDocTypes() throws Exception {
        super.setLockedDocTypes();
        // With any locking active the chosen state and description are saved; with none, a
        // previously stored record is deleted, and if none was stored no call is made.
        if (isAllDocsBlocked() || lockSelectedDocs.isSelected())
            saveLockedDocStateAndDescription();
        else
        if (lockedDocState != null)
            Session.getCoreManager().getLockedDocStateManager().delete(lockedDocState);
    }

    private void saveLockedDocStateAndDescription()
        throws SQLException
    {
        DocState docState = (DocState)docStatesView.getSelectedItem();
        String description = docStatesDescriptionView.getText();
        // The first save creates the record; later saves change the state and description of the
        // same object, so the manager always receives one record per organisation from this panel.
        if (lockedDocState == null)
            lockedDocState = new LockedDocState(org, docState, description, 1);
        else
        {
            lockedDocState.setDocState(docState);
            lockedDocState.setDescription(description);
        }
        Session.getCoreManager().getLockedDocStateManager().save(lockedDocState);
    }

    public boolean checkLockedDocTypes()
        throws Exception
    {
        // Whatever the base check returns, this method returns true unless one of the checks below
        // throws.
        super.checkLockedDocTypes();
        if (isAllDocsBlocked() || lockSelectedDocs.isSelected())
        {
            Object docState = docStatesView.getSelectedItem();
            // Null here means the leading empty entry of the combo is still selected.
            if (docState == null)
                throw new Exception("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0441\u0442\u0430\u0442\u0443\u0441 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430");
            String description = docStatesDescriptionView.getText();
            // A null or zero-length description is rejected, but text made only of spaces passes.
            if (description == null || description.length() == 0)
                throw new Exception("\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u0441\u0442\u0430\u0442\u0443\u0441\u0430");
        }
        return true;
    }

    /**
     * Builds the state combo and description field, and assigns them to the outer fields that the
     * save and check methods read.
     */
    class LockedDocStatePanel extends JPanel {

        private static final long serialVersionUID = 8909260755047668898L;
        final JLabel stateLabel;
        final JLabel descStateLabel;

        LockedDocStatePanel() throws SQLException {
            setLayout(new GridBagLayout());
            // Loaded before the widgets are built so they can be prefilled at the end of the
            // constructor.
            lockedDocState = Session.getCoreManager().getLockedDocStateManager().getLockedDocState(org, 1);
            stateLabel = new JLabel("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0441\u0442\u0430\u0442\u0443\u0441");
            add(stateLabel, CommonConstraints.labelConstraint);
            List<DocState> docStates = Session.getCoreManager().getStateManager().getDocStateList();
            // The list is sorted in place, so DocState must be Comparable; the null entry is
            // inserted only after sorting, because sorting a list that contains null would fail.
            Collections.<DocState>sort(docStates);
            docStates.add(0, null);
            docStatesView = new JComboBox(docStates.toArray());
            add(docStatesView, CommonConstraints.fieldConstraint);
            descStateLabel = new JLabel("\u041f\u043e\u044f\u0441\u043d\u0435\u043d\u0438\u044f \u043a \u0441\u0442\u0430\u0442\u0443\u0441\u0443");
            add(descStateLabel, CommonConstraints.labelConstraint);
            docStatesDescriptionView = new JTextField();
            add(docStatesDescriptionView, CommonConstraints.fieldConstraint);
            // The document is installed before the stored description is set, so that text also
            // goes through it.
            docStatesDescriptionView.setDocument(new FixedLengthDocument(255));
            if (lockedDocState != null) {
                docStatesView.setSelectedItem(lockedDocState.getDocState());
                docStatesDescriptionView.setText(lockedDocState.getDescription());
            }
        }

        /**
         * Component.setEnabled does not propagate to children, so each label and field is switched
         * explicitly before the panel itself.
         */
        public void setEnabled(boolean enabled) {
            stateLabel.setEnabled(enabled);
            docStatesView.setEnabled(enabled);
            descStateLabel.setEnabled(enabled);
            docStatesDescriptionView.setEnabled(enabled);
            super.setEnabled(enabled);
        }
    }
}
