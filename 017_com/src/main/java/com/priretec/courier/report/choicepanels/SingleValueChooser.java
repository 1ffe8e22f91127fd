/*
 * Shows one combo box over the given list and reports its selection as a parameter array. changed
 * becomes true once a default value is found or the user selects an item. After that, each
 * selection notifies SingleChooseListener instances through the inherited listenerList.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.report.event.SingleChooseEvent;
import com.priretec.report.event.SingleChooseListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

public class SingleValueChooser extends JPanel implements IState, IPanelParameters  {

  protected boolean changed = false;
  private JComboBox combo; 
  private boolean showParams = false;
  
  public SingleValueChooser(List list, String defValue) {
    combo = new JComboBox(list.toArray());
    // A default found in the list is selected and counts as a choice. A null, empty or unknown
    // default falls through to the blank placeholder below.
    if (defValue != null && defValue.length() != 0) {
      int index = list.indexOf(defValue);
      if (index != -1) {
        combo.setSelectedIndex(index);
        changed = true;
      }
    }
    if (!changed) {
      combo.insertItemAt("", 0);    
      combo.setSelectedIndex(0);
    }
    // Attached after the initial selection so the constructor's setup fires no event.
    combo.addItemListener(new ComboListener());
    add(combo);    
  }

  public boolean isShowParams() {
    return showParams;
  }
  
  public void setShowParams(boolean _show) {
    showParams = _show;
  }
  
  public boolean getState() {
    return changed;
  }
  
  public Object[] getParametersList() {
    // Slot 0 of the result is left null and the selection is copied from index 1. For example,
    // selecting "A" gives [null, "A"]; an empty selection returns null.
    Object[] selObj = combo.getSelectedObjects();
    Object[] objArr = null;
    if (selObj.length > 0) {
      objArr = new Object[selObj.length + 1];
      System.arraycopy(selObj, 0, objArr, 1, selObj.length);
    }
    return objArr;
  }

  public String getPanelNameValue() {
    return getName();
  }
  
  public void addValueChangeListener(SingleChooseListener listener) {
    if (listenerList == null) listenerList = new EventListenerList();
    listenerList.add(SingleChooseListener.class, listener);
    // Fires to every registered listener when a value is already chosen, so late subscribers get
    // the current value.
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
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == SingleChooseListener.class) {
        ((SingleChooseListener)listeners[i + 1]).valueChanged(evt);
      }
    }
  }

  private class ComboListener implements ItemListener {

    public void itemStateChanged(ItemEvent ev) {
      // Each selection also produces a DESELECTED event for the old item; ignoring it notifies
      // listeners once per choice.
      if (ev.getStateChange() != ItemEvent.SELECTED) return;
      changed = true;    
      // The blank placeholder exists only until the first choice; removing it when absent has no
      // effect.
      combo.removeItem("");
      fireValueChanged();
    }
    
  }  
      
}
