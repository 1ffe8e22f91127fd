/*
 * Manages a dialog that lists saved objects drawn from a combo box's FolderingListModel. The
 * list's ObjectListModel forwards adds, removals, copies and renames to that shared model. Inner
 * IconAction subclasses call the create, edit, copy, rename, folder-type and remove handlers.
 * Create and edit hide the dialog and open an editor frame that is handed this dialog as its
 * IOwner; the editor later calls addItem or cancel to report back and show the dialog again.
 * Selection and data listeners enable or disable the buttons registered through addButton.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.Filter;
import com.priretec.courier.filter.FolderedObject;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.filter.INamedObject;
import com.priretec.courier.filter.NamedObject;
import com.priretec.courier.filter.SavedObject;
import com.priretec.courier.filterui.FolderingListModel;
import com.priretec.courier.filterui.NamesListModel;
import com.priretec.courier.filterui.StateableComboBox;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ObjectDialog extends AbstractDialog implements IOwner {
  
  private static final String PART = "FilterDLG";
   
  protected JPanel buttonPane;
  private JList list;
  private StateableComboBox comboBox;
  /**
   * Folder types offered as choices in CompatibleDialog; docTypes is passed unchanged to each
   * editor that runEditor opens.
   */
  private List folderTypes;
  private List docTypes;
  /**
   * Holds only buttons created through addButton, and disableButtons toggles these alone.
   */
  private List buttons = new LinkedList();
  
  /**
   * The fields are assigned before init because init builds the list model from comboBox.
   */
  public ObjectDialog(Dialog parent, 
                      IActionAccess actionAcces,
                      StateableComboBox comboBox, 
                      List fTypes,
                      List docTypes,
                      String title)
  {
    super(parent, actionAcces, title);               
    this.comboBox = comboBox;
    this.docTypes = docTypes;
    folderTypes = fTypes;
    init();
  }
  
  public ObjectDialog(Frame parent, 
                      IActionAccess actionAcces,
                      StateableComboBox comboBox, 
                      List fTypes,
                      List docTypes,
                      String title)
  {
    super(parent, actionAcces, title);               
    this.comboBox = comboBox;
    this.docTypes = docTypes;
    folderTypes = fTypes;
    init();
  }
   
  protected void init(){
    Container cnt = getContentPane();
    cnt.add(createMainPanel(), BorderLayout.CENTER);
    cnt.add(createButtonPanel(), BorderLayout.EAST);
    cnt.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
    cnt.add(Box.createVerticalStrut(10), BorderLayout.NORTH);      
    cnt.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
    // Runs after createButtonPanel, so the buttons are already registered when this selection
    // reaches SelectionChangeListener.
    list.setSelectedIndex(0);
  }
  
  protected Component createMainPanel(){
    // The combo's model must be a FolderingListModel, or this cast throws ClassCastException.
    NamesListModel model = new ObjectListModel((FolderingListModel)comboBox.getModel());
    list = new JList(model){
      public Insets getInsets(){
        return new Insets(3,3,3,3);
      }
    };
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new SelectionChangeListener());
    // Because ObjectListModel reports every change as contentsChanged, this listener rechecks
    // whether the list is empty after each edit.
    list.getModel().addListDataListener(new ListDataListener());
    return new JScrollPane(list);
  }
  
  /**
   * Returns an empty panel, which init places east of the list.
   */
  protected JPanel createButtonPanel() {
    return new JPanel();        
  }
  
  protected JButton createButton(IconAction action) {
    String nm = (String)action.getValue(Action.NAME);
    JButton button = new JButton(action);
    button.setText(nm);   // force it to use name for text.
    return button;
  }  
  
  /**
   * Registers the button for enabling and disabling but does not place it on any panel, so the
   * caller must add the returned button to a container.
   */
  protected JButton addButton(IconAction action) {
    JButton result = createButton(action);
    buttons.add(result);
    return result;
  }

  protected String getPart() {
    return PART;
  }
  
  /**
   * The editor calls this when it closes. It shows the dialog again and, if the combo model holds
   * an object, reselects that object's name so the combo display matches its model.
   */
  public void cancel(){
    show();
    list.repaint();
    comboBox.repaint();
    Object o = ((NamesListModel)comboBox.getModel()).getObject();
    if(o == null)
      return;
    comboBox.setSelectedItem(((NamedObject)o).getName());
  }
  
  /**
   * The editor calls this on the first save of a new object; after adding the object through the
   * shared model, this method selects the last row.
   */
  public void addItem(NamedObject item){
    ((ObjectListModel)list.getModel()).addItem(item);
    selectLastItem();
  }
  
  private void selectLastItem(){
    int lastIndex = list.getModel().getSize() - 1;
    list.setSelectedIndex(lastIndex);  
  }
  
  /**
   * Keeps a nearby row selected after a removal. With 3 rows and row 2 removed, the size becomes 2
   * and 2 > 1, so row 1 is selected; removing row 0 of 3 leaves row 0 selected.
   */
  protected void removeObject(){
    String name = (String)list.getSelectedValue();
    if (removingIsConfirmed(name)){      
      int selectedIndex = list.getSelectedIndex();
      ObjectListModel objectListModel = (ObjectListModel)(list.getModel());
      objectListModel.removeItem(name);            
      // Stops the main combo from still showing a name that has just been deleted.
      checkMainCombobox(name);
      int indexToSelect = selectedIndex;
      boolean lastItemWasSelected = selectedIndex  > (list.getModel().getSize() - 1);
      if (lastItemWasSelected){
        indexToSelect = selectedIndex - 1;
      }
      list.setSelectedIndex(indexToSelect);
    }
  }
  
  private boolean removingIsConfirmed(String nameOfItemToDelete) {   
    StringBuffer buffer = new StringBuffer();
    buffer.append("Выдействительно хотите удалить \"")
    .append(nameOfItemToDelete)
    .append("\" ?");
    String message = buffer.toString();   
    int dilogExecutionResult = JOptionPane.showConfirmDialog(this,
        message, "Подтверждение",
        JOptionPane.YES_NO_OPTION);   
    // 0 equals JOptionPane.YES_OPTION, so only Yes confirms; No or closing the box (CLOSED_OPTION,
    // -1) cancels the removal.
    return 0 == dilogExecutionResult;
  }  
    
  private void checkMainCombobox(String name){
    Object selectedItem = comboBox.getSelectedItem();
    if (null != selectedItem){
      String comboBoxName = selectedItem.toString();
      if (name.equals(comboBoxName)){
        // Index 0 is the combo's first item, the same entry that ObjectListModel leaves out of
        // this list.
        comboBox.setSelectedIndex(0);
      }
    }        
  }
  
  protected void changeName(){
    String name = (String)list.getSelectedValue();
    // The object is looked up before the prompt, and its getName supplies the old name for
    // renameItem.
    INamedObject item = 
      ((NamesListModel)list.getModel()).objectForName(name);
    String newName;
    boolean nameIsValid;
    // The prompt repeats until NameChecker accepts the entry. showInputDialog returns null on
    // cancel, and in that case the null check below skips the rename.
    do{      
      newName = (String)JOptionPane.showInputDialog(this, 
                                                    "Новое имя:",
                                                    "Переименование ",
                                                     JOptionPane.PLAIN_MESSAGE,
                                                     null, 
                                                     null,
                                                     name);  
      NameChecker nameChecker = 
        NameChecker.getInstance();
      nameIsValid = nameChecker.nameIsValid(newName, this);
    }while(!nameIsValid);            
    if (null != newName){
      String oldName = item.getName();
      ObjectListModel objectListModel = (ObjectListModel)(list.getModel());
      objectListModel.renameItem(oldName, newName);
    } 
  }
 
  /**
   * Only a FolderedObject has folder types. Changes apply only when the dialog returns status RET_OK.
   * If the write fails, an error is shown, but the new folder list stays on the item and the combo
   * refresh still runs.
   */
  protected void setCompatible(){
    String name = (String)list.getSelectedValue();
    Object selected = ((NamesListModel)list.getModel()).objectForName(name);
    if (!(selected instanceof FolderedObject)){
      return;
    }    
    FolderedObject item = (FolderedObject)selected;
    Vector compatibleFolders = item.getCompatibleFolders();        
    CompatibleDialog compatibleDialog = 
      new CompatibleDialog(this,
                           actionAcces,
                           item.getName(),
                           folderTypes,
                           compatibleFolders);
    // getReturnStatus is read only after show returns, so the outcome is checked once the folder
    // dialog is done.
    compatibleDialog.setSize(300,450);
    compatibleDialog.show();
    if (compatibleDialog.getReturnStatus() == CompatibleDialog.RET_OK) {        
      List compatibles = compatibleDialog.getCompatibles();
      item.setCompatibleFolders(compatibles);      
      try {
        item.write();
      }
      catch(Exception ew) {
        MsgBox.showErrorMessage(this, "Не удалось сохранить изменения", ew);
      }
      // Keeps the selected combo name across the itemsForFolder refresh by reselecting it
      // afterwards.
      name = (String)comboBox.getSelectedItem();
      ((FolderingListModel)comboBox.getModel()).itemsForFolder();
      comboBox.setSelectedItem(name);
      comboBox.repaint();
    } 
  }
  
  /**
   * The dialog is hidden before the editor opens. If creating the item, its file or the editor
   * throws, the error is reported and the dialog is shown again so it does not stay hidden.
   */
  protected void newFilter(){
    try{
      hide();
      SavedObject so = 
        ((FolderingListModel)comboBox.getModel()).getNewItem();
      so.createFile();
      runEditor(so, true);
    }
    catch(Exception ex){
      MsgBox.showErrorMessage(this, "Ошибка редактора ", ex);
      show();
    }
  }
  
  /**
   * Copies through the shared model, then selects the last row.
   */
  private void copyFilter(){
    String name = (String)list.getSelectedValue();
    ObjectListModel objectListModel = 
      (ObjectListModel)(list.getModel());
    objectListModel.copyItem(name);
    selectLastItem();    
  }
  
  protected void startEdit(){
    try{
      // Returns before hiding, so the dialog stays visible when nothing is selected.
      if(list.isSelectionEmpty())
        return;
      hide();
      INamedObject item = 
        ((NamesListModel)list.getModel()).objectForName((String)list.getSelectedValue());
      runEditor((SavedObject)item, false);
    }
    catch(Exception ex){
      MsgBox.showErrorMessage(this, "Ошибка редактора", ex);
      show();
    }
  }
 
  /**
   * Appends the first free number to the name: for "A" with "A1" already present, the loop tries
   * 1, then 2, and returns "A2".
   */
  protected String getCopyName(String name) {
    NamesListModel model = (NamesListModel)list.getModel();
    int suffix = 1;
    while (true) {
      String nm = new StringBuffer().append(name).append(suffix).toString();
      if (!model.contain(nm)) return nm;
      suffix++;
    }
  }
  
  /**
   * A Filter opens FilterEdit (passed as an IFilter); any other SavedObject opens DocCmpEdit. Both
   * are cast to ObjectEdit so that their stored window state, keyed by their own getPart, is
   * restored before show.
   */
  protected void runEditor(SavedObject item, boolean isNew) throws Exception{
    JFrame editor = null;
    if(item instanceof Filter)
      editor = new FilterEdit(actionAcces, this, (IFilter)item, docTypes, isNew);
    else
      editor = new DocCmpEdit(actionAcces, this, item,
                               docTypes, isNew);
    ((ObjectEdit)editor).restoreState(actionAcces.getStateHolder(), ((ObjectEdit)editor).getPart());                           
    editor.show();
  }
  
  /**
   * Passing true disables every registered button, and false enables them all.
   */
  protected void disableButtons(boolean disable) {
    Iterator iterator = buttons.iterator();
    while (iterator.hasNext()){
      JComponent button = (JComponent)iterator.next();
      button.setEnabled(!disable);
    }   
  }
 
 /**
  * Each action below shows the name passed to IconAction as its button text and calls one handler
  * of this dialog.
  */
 class NewAction extends IconAction {
    public NewAction(String toolTip) {
      super("Создать", toolTip);
    }
    public void actionPerformed(ActionEvent e) {
      newFilter();
    }
  }

  class EditAction extends IconAction {
    public EditAction(String toolTip) {
      super("Редактировать", toolTip);
    }
    public void actionPerformed(ActionEvent e) {
      startEdit();
    }
  }
  
  class CopyAction extends IconAction {
    public CopyAction(String toolTip) {
      super("Копировать", toolTip);
    }
    public void actionPerformed(ActionEvent e) {
      copyFilter();
    }
  }
  
  class RenameAction extends IconAction {
    public RenameAction(String toolTip) {
      super("Переименовать", toolTip);
    }
    public void actionPerformed(ActionEvent e) {
      changeName();
    }
  }
  
  class CompatibleAction extends IconAction {
    public CompatibleAction(String toolTip) {
      super("Типы папок", toolTip);
    }
    public void actionPerformed(ActionEvent e) {
      setCompatible();
    }
  }
  
  class RemoveAction extends IconAction {
    public RemoveAction(String toolTip) {
      super("Удалить", toolTip);
    }
    public void actionPerformed(ActionEvent e) {
      removeObject();
    }
  }
  
  class CloseAction extends IconAction {
    public CloseAction() {
      super("Закрыть", "Вернуться в программу");
    }
    public void actionPerformed(ActionEvent e) {
      // Status RET_OK is the same value setCompatible checks for on CompatibleDialog.
      close(RET_OK);
    }
  }
  
  private class SelectionChangeListener implements ListSelectionListener{
    public void valueChanged(ListSelectionEvent e) {
      // Buttons are enabled only when exactly one index is selected and the model is not empty.
      int[] selected = list.getSelectedIndices();
      if( selected == null ||
          selected.length < 1 ||
          list.getModel().getSize() == 0
        ){
        disableButtons(true);
        return;
      }
      if (selected.length > 1){
        disableButtons(true);
      }else{
        disableButtons(false);
      }
    }   
  }
  
  private class ListDataListener implements javax.swing.event.ListDataListener{
    public void intervalAdded(ListDataEvent e) {
    }

    public void intervalRemoved(ListDataEvent e) {     
    }

    public void contentsChanged(ListDataEvent e) {
      // An empty list disables the buttons, and any non-empty list enables them.
      boolean listIsEmpty = 0 == list.getModel().getSize();
      disableButtons(listIsEmpty);      
    }    
  }
}
