/*
 * Selection dialog that walks a SelectPath, with one TableEditPanel tab per path step; each panel
 * is built with the panel before it, so the tabs run from the first step to the final target
 * table. Panels report enabled changes, which are copied onto their tabs, and list selection in
 * the last panel turns the OK button on or off. A caller may pre-filter the chain with
 * setFilterSelection, reads the result with getSelection after the dialog closes, and must then
 * call closeData to release each panel's data.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Record selecting dialog
 */
public class DictSelectDlg extends OKCancelDlg implements PropertyChangeListener, ListSelectionListener
{
  /**
   * Read from Messages once, when the class loads, and passed to the superclass as the dialog
   * title.
   */
  private static String TITLE = Messages.getString("DictSelectDlg.choice");

  public static final String DEFAULT_HELP_ID = "com.priretec.dictionary.view.DictSelectDlg.helpID";

  /**
   * Tab indices match positions in panels because init adds each panel to both in the same order;
   * isCompleteSelection and setFilterSelection rely on that match.
   */
  private JTabbedPane tab = new JTabbedPane();

  private SelectPath selPath;
  /**
   * Panels in path order, with the first step at index 0 and the target table last.
   */
  private List panels = new ArrayList();
  /**
   * Panel whose selection is the target; null only when the path has no steps.
   */
  private TableEditPanel lastPanel;
  /**
   * Set by createButtonPanel, which init calls; valueChanged reads it.
   */
  private JButton okButton;


  /**
   * HelpBroker required for enable help button
   */
  public DictSelectDlg(Window parent, SelectPath _selPath, String helpID, HelpBroker HB) throws Exception
  {
    super(parent, TITLE, helpID, HB);
    selPath = _selPath;
    init();
    setLocationRelativeTo(parent);
  }

  /**
   * Object will be created WITHOUT help
   */
  @Deprecated
  public DictSelectDlg(Window parent, SelectPath _selPath) throws Exception
  {
    this(parent, _selPath, DEFAULT_HELP_ID, null);
  }

 /**
  * Dialog initialization
  */
  private void init() throws Exception
  {
    Container cnt = getContentPane();

    // prevPanel links each new panel to its predecessor, and after the loop it holds the last
    // panel, or null for an empty path.
    TableEditPanel prevPanel = null;
    for (Iterator i=selPath.getSteps(); i.hasNext();)
    {
      SelectPath.PathStep step = (SelectPath.PathStep)i.next();
      TableEditPanel panel = new TableEditPanel(step.getTarget(), step.getNextTargetRef(), prevPanel);
      panel.addPropertyChangeListener(this);
      panels.add(panel);
      tab.add(panel);
      panel.updateData();
      prevPanel = panel;
    }
    lastPanel = prevPanel;
    if (lastPanel != null)
      lastPanel.addListSelectionListener(this);

    cnt.add(tab, BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    pack();
  }


  /**
   * Set search filter according to selection
   */
  public void setFilterSelection(Selection filterSelection, boolean skipSingleChoice) throws Exception
  {
    // The first pass runs from last to first. The last panel takes the selection's target record,
    // and each earlier panel takes the record held for the relation of the panel after it.
    // Reversing then lines the records up with the panels: for panels A, B, C the list is built as
    // [target, rec(C.relation), rec(B.relation)] and becomes [rec(B.relation), rec(C.relation),
    // target].
    List records = new ArrayList();
    Relation prevRelation = null;
    for (ListIterator i=panels.listIterator(panels.size()); i.hasPrevious();)
    {
      TableEditPanel panel = (TableEditPanel)i.previous();
      TableRecord record;

      if (prevRelation == null)
        record = filterSelection.getTargetRecord();
      else
        record = filterSelection.getRecordForRelation(prevRelation);

      records.add(record);
      prevRelation = panel.getRelation();
    }
    Collections.reverse(records);

    // The second pass runs from first to last and stops at the first null or empty record, so
    // later panels keep their filters.
    int index = 0;
    for (Iterator i=panels.iterator(); i.hasNext();)
    {
      TableEditPanel panel = (TableEditPanel)i.next();
      TableRecord record = (TableRecord)records.get(index++);

      if (record == null || record.isEmpty())
        break;

      TableRecord filterRow = panel.getFilterRow();
      // A fresh copy of the panel's current filter row is filled from the record and then set,
      // which reloads that panel.
      TableRecord newFilterRow = new TableRecord(filterRow, true);
      record.fillRecord(newFilterRow);
      panel.setFilterRow(newFilterRow);

      // With skipSingleChoice, every panel except the last must settle on a single choice, or the
      // walk stops. index is already one past this panel, so on success the next tab is shown:
      // with three panels, a single choice in panel 0 selects tab 1.
      if (!skipSingleChoice)
        continue;

      if (!i.hasNext())
        continue;

      if (!panel.selectSingleChoice())
        break;

      tab.setSelectedIndex(index);
    }
  }


  /**
   * @return true if a selection is made
   */
  public boolean isCompleteSelection()
  {
    // True only when the last tab is current and the last panel can settle on a single choice; a
    // negative index means no tab is selected.
    if (tab.getSelectedIndex() < 0)
      return false;
    if (panels.get(tab.getSelectedIndex()) != lastPanel)
      return false;

    return lastPanel.selectSingleChoice();
  }

 /**
  * Panel enabling
  */
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Only "enabled" changes are copied, and the new value must be a Boolean; a source that is not
    // a tab is ignored.
    if ("enabled".equals(evt.getPropertyName()))
    {
      int index = tab.indexOfComponent((Component)evt.getSource());
      if (index < 0)
        return;
      tab.setEnabledAt(index, ((Boolean)evt.getNewValue()).booleanValue());
    }
  }

  public void valueChanged(ListSelectionEvent e)
  {
    // OK stays enabled exactly while the last panel has a selection.
    okButton.setEnabled(lastPanel.hasSelection());
  }


 /**
  * Create panel with buttons OK, CANCEL and etc.
  */
  protected JPanel createButtonPanel()
  {
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

    okButton = createOKButton();
    buttonPanel.add(okButton);
    // OK starts disabled until valueChanged sees a selection in the last panel, and it is also the
    // root pane's default button.
    okButton.setEnabled(false);

    getRootPane().setDefaultButton(okButton);

    buttonPanel.add(createCancelButton());

    return buttonPanel;
  }

 /**
  * Get selection after ,,OK" clicking
  */
  public Selection getSelection() throws Exception
  {
    Selection sel = new Selection();
    Relation prevRelation = null;
    // Walks from last to first. The last panel's selected row becomes the target record, and all
    // its selected rows become the target records. Each earlier panel's selected row is added
    // under the relation of the panel after it. A panel with no selected row is skipped, but
    // prevRelation still advances, so each relation stays paired with the right panel.
    for (ListIterator i=panels.listIterator(panels.size()); i.hasPrevious();)
    {
      TableEditPanel panel = (TableEditPanel)i.previous();
      TableRecord record = panel.getSelectedRow();

      if (record != null)
      {
        if (prevRelation == null)
        {
          sel.setTargetRecord(record);
          copySelectedRows(sel, panel.getSelectedRows());
        }
        else
          sel.addPathRecord(prevRelation, record);
      }

      prevRelation = panel.getRelation();
    }

    return sel;
  }


  private void copySelectedRows(Selection selection, Iterator iteratorSelectedRows)
  {
    // Copies the iterator's rows into a new list and hands it to the selection.
    ArrayList array = new ArrayList();
    while (iteratorSelectedRows.hasNext())
      array.add(iteratorSelectedRows.next());
    selection.setTargetRecords(array);
  }


 /**
  * Close data
  */
  public void closeData() throws Exception
  {
    for (Iterator i=panels.iterator(); i.hasNext();)
    {
      TableEditPanel panel = (TableEditPanel)i.next();
      panel.closeData();
    }
  }


  /**
   * Saves panel state first and the dialog's own state last, all under the same part key.
   */
  public void saveState(Properties prop, String part)
  {
    for (Iterator i=panels.iterator(); i.hasNext();)
    {
      TableEditPanel panel = (TableEditPanel)i.next();
      panel.saveState(prop, part);
    }
    super.saveState(prop, part);
  }

  public void restoreState(Properties prop, String part)
  {
    // Restores in the opposite order: dialog state first, then each panel.
    super.restoreState(prop, part);
    for (Iterator i=panels.iterator(); i.hasNext();)
    {
      TableEditPanel panel = (TableEditPanel)i.next();
      panel.restoreState(prop, part);
    }
  }


  /**
   * Set default search values
   * @param searchValuesMap search values
   */
  public void setDefaultSearchValues(Map searchValuesMap)
  {
    // The same map goes to every panel.
    for (Iterator i=panels.iterator(); i.hasNext();)
    {
      TableEditPanel panel = (TableEditPanel)i.next();
      panel.setDefaultSearchValues(searchValuesMap);
    }
  }
}
