/*
 * Panel for building a list of value ranges: the user picks a start and an end from two combo
 * boxes over the same list, adds the pair to a RangeTableModel-backed table, and can delete rows
 * via a toolbar button or a popup menu. The flags changed, startChanged and endChanged link the
 * combos, the two actions and listener notification. getParametersList turns the table rows into
 * start/end pairs for the caller.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.report.definitions.parameter.RangeData;
import com.priretec.report.event.SingleChooseEvent;
import com.priretec.report.event.SingleChooseListener;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.AdvancedTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

//--------------------------------- Панель выбора диапазонов значений ---------------------------
public class RangeValueChooser extends JPanel implements IState, IPanelParameters {

  private static String iconDir = "com/priretec/courier/image/";
  
  /**
   * True once at least one range has been added and stays true until deleting empties the table;
   * addValueChangeListener and getState report it.
   */
  private boolean changed = false;
  /**
   * Both flags must be set before Add is enabled; adding clears them, so both combos must be
   * changed again before the next add.
   */
  private boolean startChanged = false;
  private boolean endChanged = false;
  private JComboBox startCombo;
  private JComboBox endCombo;
  
  private RangeTableModel rangeListData;
  private AdvancedTable rangeView;

  private DeleteAction deleteAction = new DeleteAction();
  private AddAction addAction = new AddAction();

  private boolean showParams = false;

  public RangeValueChooser(List list, String startDefValue, String endDefValue) {
    super(new GridBagLayout());

    deleteAction.setEnabled(false);
    addAction.setEnabled(false);
    
    JPanel p = new JPanel(new GridBagLayout());
    p.setBorder(BorderFactory.createTitledBorder("Диапазон"));

    p.add(new JLabel("Начальное значение"), CommonConstraints.labelConstraint);
    p.add(startCombo = createComboBox(list, startDefValue), CommonConstraints.fieldConstraint);
    p.add(Box.createVerticalBox(), CommonConstraints.fieldConstraint);
    p.add(new JLabel("Конечное значение"), CommonConstraints.labelConstraint);
    p.add(endCombo = createComboBox(list, endDefValue), CommonConstraints.fieldConstraint);

    final GridBagConstraints gc = new GridBagConstraints();
    // RELATIVE then REMAINDER gives two-column rows: the range panel with the add toolbar, then
    // the table with the delete toolbar.
    gc.gridwidth = GridBagConstraints.RELATIVE;
    gc.fill = GridBagConstraints.BOTH;
    gc.weightx = 1;
    add(p, gc);
    
    IconToolBar toolbar = new IconToolBar(SwingConstants.VERTICAL);
    toolbar.setFloatable(false);
    toolbar.add(addAction);
    
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.NONE;
    add(toolbar, gc);

    rangeListData = new RangeTableModel();
    rangeView = new AdvancedTable(rangeListData);

    rangeView.addMouseListener(new AddrMouseListener());    
    rangeView.setToolTipText("Список диапазонов значений");      
    ListSelectionModel smodel = rangeView.getSelectionModel();
    smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    gc.gridwidth = GridBagConstraints.RELATIVE;
    gc.fill = GridBagConstraints.BOTH;
    // Set before the table is added so the table row takes the extra vertical space; the value
    // carries over to the delete toolbar.
    gc.weighty = 1;
    add(new JScrollPane(rangeView), gc);
    
    gc.gridwidth = GridBagConstraints.REMAINDER;
    toolbar = new IconToolBar(SwingConstants.VERTICAL);
    toolbar.setFloatable(false);
    toolbar.add(deleteAction);
        
    add(toolbar, gc);
    
  }

  /**
   * defValue must be non-null. A non-empty value missing from the list leaves the combo's default
   * first item selected and inserts no blank entry.
   */
  private JComboBox createComboBox(List list, String defValue) {
    final JComboBox combo = new JComboBox(list.toArray());
    
    if (!defValue.equals("")) {
      int index = list.indexOf(defValue);
      if (index != -1) combo.setSelectedIndex(index);
    } else {
      // An empty default becomes a blank first entry; ComboListener removes it once the user makes
      // a choice.
      combo.insertItemAt("", 0);
      combo.setSelectedIndex(0);            
    }
    // Added after the initial selection so the setup above does not count as a user change.
    combo.addItemListener(new ComboListener());
    
    return combo;
  }

  public boolean isShowParams() {
    return showParams;
  }
  
  public void setShowParams(boolean show) {
    showParams = show;
  }  
  
  public boolean getState() {
    return changed;
  }
  
  /**
   * Each row becomes a two-element Object[] {start, end}; for example, two ranges give an array of
   * length 2 holding two such pairs.
   */
  public Object[] getParametersList() {
    Vector ranges = rangeListData.getData();
    Object[] result = new Object[ranges.size()];
    for (int i = 0; i < ranges.size(); i++) {
      RangeData rangeData = (RangeData)ranges.get(i);
      Object[] rangeObject = {rangeData.getStartValue(), rangeData.getEndValue()};
      result[i] = rangeObject;
    }

    return result;
  }

  public String getPanelNameValue() {
    return getName();
  }
  
  public void addValueChangeListener(SingleChooseListener listener) {
    // Builds the inherited JComponent list if it is not there yet. If ranges already exist, all
    // registered listeners are notified at once, so a new listener sees the current value.
    if (listenerList == null) listenerList = new EventListenerList();
    listenerList.add(SingleChooseListener.class, listener);
    if (getState()) fireValueChanged();
  }

  public void removeValueChangeListener(SingleChooseListener listener) {
    listenerList.remove(SingleChooseListener.class, listener);
  }

  public void fireValueChanged() {
    fireValueChanged(new SingleChooseEvent(this));
  }

  public void fireValueChanged(SingleChooseEvent evt) {
    Object [] listeners = listenerList.getListenerList();
    // EventListenerList stores class/listener pairs, so the loop steps by 2 from the end and calls
    // the most recently added listener first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SingleChooseListener.class) {
        ((SingleChooseListener)listeners[i + 1]).valueChanged(evt);
      }
    }
  }

  class DeleteAction extends IconAction {

    public DeleteAction() {
      super("Удалить",  "Удалить диапазон значений", iconDir, "delete.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      try {
        // With no selection getSelectedRow returns -1, which removeRangeData ignores, but the
        // listeners are still notified.
        rangeListData.removeRangeData(rangeView.getSelectedRow());
        deleteAction.setEnabled(false);
        // Deleting the last range clears changed, so getState reports false again.
        changed = rangeListData.getData().size() != 0;
        fireValueChanged();
      } catch (Exception e) {
        MsgBox.showErrorMessage(RangeValueChooser.this, "Ошибка при удалении диапазона значений:", e);      
      }
    }

  }
  
  class AddAction extends IconAction {

    public AddAction() {
      super("Добавить",  "Добавить диапазон значений", iconDir, "add.gif");
    }

    public void actionPerformed(ActionEvent evt) {
      try {
        // Uses the combos' current items as strings; a duplicate pair is dropped by addRangeData,
        // yet listeners are still notified.
        RangeData range = new RangeData(startCombo.getSelectedItem().toString(), endCombo.getSelectedItem().toString());
        rangeListData.addRangeData(range);
        addAction.setEnabled(false);
        startChanged = endChanged = false;
        changed = true;
        fireValueChanged();
      } catch (Exception e) {
        MsgBox.showErrorMessage(RangeValueChooser.this, "Ошибка при добавлении диапазона значений:", e);      
      }
    }

  }
  
  //Mouse adapter
  private class AddrMouseListener extends MousePopupAdapter {
    
    /**
     * Delete is enabled only when the press lands on a row; on platforms where the popup trigger
     * comes on press, the menu is shown from here.
     */
    public void mousePressed(MouseEvent evt) {
      if (evt.isPopupTrigger()) mousePopup(evt);      
      int row = rangeView.rowAtPoint(evt.getPoint());
      if (row != -1) deleteAction.setEnabled(true);
    }

    public void mousePopup(MouseEvent evt) {    
      // Selects the row under the pointer first so the popup's Delete acts on that row.
      int row = rangeView.rowAtPoint(evt.getPoint());
      if (row >= 0) rangeView.setRowSelectionInterval(row, row);
      
      JPopupMenu popup = new JPopupMenu();
      popup.add(deleteAction);
      popup.pack(); 
      popup.show(rangeView, evt.getX(), evt.getY());
    }
    
  }
  
  private class ComboListener implements ItemListener {

      public void itemStateChanged(ItemEvent ev) {
        // Events from endCombo set the end flag by elimination. Both SELECTED and DESELECTED
        // events set the flag, so one change can fire twice.
        if (ev.getSource() == startCombo) startChanged = true;
        else endChanged = true;
        // Removes the blank placeholder after the first real choice; removing an item that is
        // absent does nothing.
        addAction.setEnabled(startChanged && endChanged);
        ((JComboBox)ev.getSource()).removeItem("");
      }
    
  }
}
