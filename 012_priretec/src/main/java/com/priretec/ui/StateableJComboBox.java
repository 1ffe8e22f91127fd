/*
 * Swing combo box that stores its selection as the item's toString text under
 * "<part>.SelectedItem". On restore it selects the model element whose text matches, and falls
 * back to the first element.
 */
package com.priretec.ui;

import java.util.Properties;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * JComboBox that saves and restores its selected item.
 */
public class StateableJComboBox extends JComboBox implements IStateable{

  private static final long serialVersionUID = -3884084088456741849L;

  public StateableJComboBox(ComboBoxModel model){
    super(model);
  }
  
  public void saveState(Properties prop, String part) {
    Object selectedItem = getSelectedItem();
    // A null selection is stored as the text "null", so on restore it only matches an element
    // whose toString is "null".
    prop.put(part + ".SelectedItem",
             selectedItem != null ? selectedItem.toString() : "null");
  }
  public void restoreState(Properties prop, String part) {

    Object selected = prop.get(part + ".SelectedItem");
    if(selected != null){
      // The loop does not stop at the first match, so when several elements share the stored text
      // the last one ends up selected.
      for(int i=0;i<dataModel.getSize();i++){
        Object element = dataModel.getElementAt(i);
        if(element != null && element.toString().equals(selected)){
          setSelectedItem(element);
        }
      }
    }
              
    // If nothing was stored or no element matched and the selection is still empty, a non-empty
    // model gets index 0 selected.
    if(getSelectedItem() == null && dataModel.getSize() > 0){
         setSelectedIndex(0);
    }
  }
}
