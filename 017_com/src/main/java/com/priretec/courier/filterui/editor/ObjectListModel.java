/*
 * Shows a FolderingListModel's items to the editor dialog while forwarding each change to that
 * model, so a combo box using the same model sees it as well. After each add, remove, copy or
 * rename, it fires contentsChanged for the whole list.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.INamedObject;
import com.priretec.courier.filterui.FolderingListModel;
import com.priretec.courier.filterui.NamesListModel;

import java.util.Properties;

public class ObjectListModel extends NamesListModel {
  FolderingListModel model;
  public ObjectListModel(FolderingListModel model) {
    this.model = model;
    items = model.getAllItems();
    init();
  }
  
  /**
   * Left empty because the items come from the wrapped model, not from Properties.
   */
  protected void loadItems(Properties prop) {
  }
  
  // The first item of the underlying list is hidden from this view.
  public Object getElementAt(int index) {
    return super.getElementAt(index + 1);
  }
  
  /**
   * With 4 underlying items the size is 3, and row 0 maps to underlying index 1.
   */
  public int getSize() {
    return super.getSize() - 1;
  }
  
  public void setSelectedItem(int i){
    super.setSelectedItem(i + 1);
  }
   
  public void addItem(INamedObject item){
    model.addItem(item);
    setSelectedItem(1);
    fireContentsChanged(this, -1, -1);
  }
  
  public void removeItem(String name){
    model.removeItem(name);
    fireContentsChanged(this, -1, -1);
  }
  
  public void copyItem(String name){
    model.copyItem(name);
    fireContentsChanged(this, -1, -1);  
  }
  
  public void renameItem(String oldName, String newName){
    model.renameItem(oldName, newName);
    fireContentsChanged(this, -1, -1);
  }
}
