package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for choosing dictionary records (one or several) with
 * hierarchical filtering by parent record, one tab per path step.
 */

public class DictSelectMultiDlg extends OKCancelDlg
        implements PropertyChangeListener, ListSelectionListener
{
    private static final String TITLE = Messages.getString("DictSelectDlg.choice");
    private final JTabbedPane tab = new JTabbedPane();
    private final SelectPath selPath;
    private final List<TableEditPanel> panels = new ArrayList<TableEditPanel>(1);
    /**
     * last panel, contains selected data
     */
    private TableEditPanel lastPanel;
    private JButton okButton;


    public DictSelectMultiDlg(Frame parent, SelectPath _selPath) throws Exception
    {
        super(parent, TITLE, "com.priretec.ui.OKCancelDlg.helpID", HelpManager.getHelpBroker("HelpSet"));
        selPath = _selPath;
        init();
        setLocationRelativeTo(parent);
    }

    public DictSelectMultiDlg(Dialog parent, SelectPath _selPath) throws Exception
    {
        super(parent, TITLE, "com.priretec.ui.OKCancelDlg.helpID", HelpManager.getHelpBroker("HelpSet"));
        selPath = _selPath;
        init();
        setLocationRelativeTo(parent);
    }

    private void init() throws Exception
    {
        Container cnt = getContentPane();

        TableEditPanel prevPanel = null;
        for (Iterator it = selPath.getSteps(); it.hasNext();)
        {
            SelectPath.PathStep step = (SelectPath.PathStep) it.next();
            // Each panel is chained to the panel of the previous step, so step order decides the
            // filter chain; the first panel has none.
            TableEditPanel panel = new TableEditPanel
                    (step.getTarget(), step.getNextTargetRef(), prevPanel);
            panel.addPropertyChangeListener(this);
            panels.add(panel);
            tab.add(panel);
            panel.updateData();
            prevPanel = panel;
        }
        // With no steps lastPanel stays null and no selection listener is registered.
        lastPanel = prevPanel;
        if (lastPanel != null)
            lastPanel.addListSelectionListener(this);

        cnt.add(tab, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        pack();
    }

    /**
     * sets the filter values of this dialog according to Selection,
     * and selects the corresponding records (searches them automatically).
     * @param filterSelection
     * @param skipSingleChoice
     *      If true, the panel skips single selection (when only one record
     *  matches the given filter) and goes further to next panel.
     * @throws Exception
     */
    public void setFilterSelection(Selection filterSelection, boolean skipSingleChoice) throws Exception
    {
        List<TableRecord> records = new ArrayList<TableRecord>(1);
        Relation prevRelation = null;
        //find records for panels from prevRelation and record of their relation
        for (ListIterator it = panels.listIterator(panels.size()); it.hasPrevious();)
        {
            TableEditPanel panel = (TableEditPanel) it.previous();

            TableRecord record;
            if (prevRelation == null)
                record = filterSelection.getTargetRecord();
            else
                record = filterSelection.getRecordForRelation(prevRelation);
            records.add(record);

            prevRelation = panel.getRelation();
        }
        // Reversed so that records.get(i) belongs to panels.get(i).
        Collections.reverse(records);

        int index = 0;
        for (Iterator it = panels.iterator(); it.hasNext(); index++)
        {
            TableEditPanel panel = (TableEditPanel) it.next();
            TableRecord record = records.get(index);
            // The first missing or empty record ends filtering; later panels keep their current
            // filters.
            if ((record == null) || record.isEmpty())
                break;

            TableRecord filterRow = panel.getFilterRow();

            // A new filter row is built from the current one and then filled from the record,
            // rather than editing the panel's row in place.
            TableRecord newFilterRow = new TableRecord(filterRow, true);
            record.fillRecord(newFilterRow);

            panel.setFilterRow(newFilterRow);
            if (!skipSingleChoice)
                continue;
            // Only advances to the next tab when the panel resolves to exactly one record; the
            // last panel has no next tab.
            if (it.hasNext())
            {
                if (!panel.selectSingleChoice())
                    break;      //multiple records for this panel -> stop procedure
                else
                    tab.setSelectedIndex(index + 1);
            }
        }
    }

    /**
     * checks if a complete selection is made.
     * @return  true, if the last panel is the shown one and has a single choice,
     *   false otherwise.
     */
    public boolean isCompleteSelection()
    {
        if (tab.getSelectedIndex() < 0)     //no panel selected
            return false;
        // A selection counts as complete only while the last panel's tab is the one shown.
        if (panels.get(tab.getSelectedIndex()) != lastPanel)
            return false;
        return lastPanel.selectSingleChoice();
    }

    /**
     * listens to enable events of subpanels
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("enabled".equals(evt.getPropertyName()))
        {
            // Sources that are not tabs give -1 and are ignored. The new value must be a Boolean.
            int index = tab.indexOfComponent((Component) evt.getSource());
            if (index >= 0)
                tab.setEnabledAt(index, ((Boolean)evt.getNewValue()).booleanValue());
        }
    }

    /**
     * is called from lastPanel - if a row is selected/deselected
     * @param e
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // OK stays enabled only while the last panel has a selection.
        okButton.setEnabled(lastPanel.hasSelection());
    }

    @Override
    protected JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        okButton = createOKButton();
        buttonPanel.add(okButton);
        // Disabled until the last panel reports a selection. As the default button it also answers
        // Enter.
        okButton.setEnabled(false);
        getRootPane().setDefaultButton(okButton);

        buttonPanel.add(createCancelButton());
        return buttonPanel;
    }

    /**
     * @return  complete selection for all panels
     * @throws Exception
     */
    public Selection getSelection() throws Exception
    {
        Selection sel = new Selection();
        Relation prevRelation = null;
        // Same backward walk as setFilterSelection: the last panel's row becomes the target, and
        // earlier rows are keyed by the relation of the following panel. Panels with no selected
        // row are skipped.
        for (ListIterator it = panels.listIterator(panels.size()); it.hasPrevious();)
        {
            TableEditPanel panel = (TableEditPanel) it.previous();
            TableRecord record = panel.getSelectedRow();
            if (record != null)
            {
                if (prevRelation == null)
                    sel.setTargetRecord(record);
                else
                    sel.addPathRecord(prevRelation, record);
            }
            prevRelation = panel.getRelation();
        }
        return sel;
    }

    /**
     * @return  one selection per selected row, or null if there are no panels
     * @throws Exception
     */
    public Selection[] getSelectionMulti() throws Exception
    {
        Selection[] selMulti = null;
        Relation prevRelation = null;
        for (ListIterator it = panels.listIterator(panels.size()); it.hasPrevious();)
        {
            TableEditPanel panel = (TableEditPanel) it.previous();
            if (prevRelation != null)
            {
                TableRecord pathRecord = panel.getSelectedRow();
                if (pathRecord != null)
                    for (Selection pathSel : selMulti)
                        pathSel.addPathRecord(prevRelation, pathRecord);
                prevRelation = panel.getRelation();
                continue;
            }
           // The array length is taken from this panel's selected row count.
           selMulti = new Selection[panel.getSelectedRowCount()];
           int index = 0;
           for (Iterator itSelect = panel.getSelectedRows(); itSelect.hasNext();)
           {
            TableRecord record = (TableRecord)itSelect.next();
            Selection sel = new Selection();
            // A null row still adds an empty Selection at its index.
            if (record != null)
            {
                if (prevRelation == null)
                    sel.setTargetRecord(record);
                else
                    sel.addPathRecord(prevRelation, record);
            }
            selMulti[index++] = sel;
           }
            prevRelation = panel.getRelation();
        }
        return selMulti;
    }


    /**
     * should be called before quitting the dialog to release the resources
     * held by the panels
     * @throws Exception
     */
    public void closeData() throws Exception
    {
        for (TableEditPanel panel : panels) {
            panel.closeData();
        }
    }

    @Override
    public void saveState(Properties prop, String part)
    {
        for (TableEditPanel panel : panels) {
            panel.saveState(prop, part);
        }
        // Panels are saved before the dialog itself, and restoreState runs in the opposite order.
        super.saveState(prop, part);
    }

    @Override
    public void restoreState(Properties prop, String part)
    {
        super.restoreState(prop, part);
        for (TableEditPanel panel : panels) {
            panel.restoreState(prop, part);
        }
    }

    /**
     * filter values for initiating search, passed on to every panel.
     *
     * @param searchValuesMap
     */
    public void setDefaultSearchValues(Map searchValuesMap)
    {
        for (TableEditPanel panel : panels) {
            panel.setDefaultSearchValues(searchValuesMap);
        }
    }
}
