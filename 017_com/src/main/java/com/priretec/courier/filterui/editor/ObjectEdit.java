/*
 * Provides the base editor frame for one saved object. The frame edits a clone of the item and
 * keeps the original for restoring and for updateObject on save. A NamePanel reports name edits
 * through stateChanged, which sets noSave to mark unsaved changes. Saving validates the name,
 * writes the clone, passes it to the original and hands a new object to the owning dialog. Closing
 * the window or using the close action runs exitProc, which may ask to save, then stores the
 * window state and calls the owner's cancel.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.DocMethodInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.IDocInfo;
import com.priretec.courier.filter.SavedObject;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJFrame;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.layout.ColumnLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ObjectEdit extends StateableJFrame implements ChangeListener{
  
  public static final Insets insets = new Insets(4,4,4,4);
  
  /**
   * PART is static, so a setPart on any instance changes the state key that every ObjectEdit reads
   * through getPart.
   */
  private static String PART = "";
  protected void setPart(String p){
     PART = p;
  }
  
  protected String getPart(){
    return PART;
  }
  
  private IOwner dialog = null;
  private boolean isNew = false;
  protected IActionAccess actionAcces = null;
  protected boolean noSave = false;
  protected Vector types = null;
  protected Vector docTypes = new Vector();
  protected String newName = null;
  protected IMainUI mainUI = null;
  protected SavedObject object = null;
  private SavedObject safeObject = null;
  private JPanel buttons = null;
  protected JComponent[] button = new JComponent[4];
  
  public ObjectEdit( IActionAccess  actionAcces,
                     IOwner         dialog,
                     SavedObject        item,
                     List           docTypes,
                     boolean        newFilter,
                     String         title)
                     throws Exception
  {
    super(title);
    setIconImage(UITools.loadImageIcon("com/priretec/courier/image/ccje.gif").getImage());
    isNew = newFilter;
    this.actionAcces = actionAcces;
    this.dialog = dialog;
    safeObject = item;
    // Edits go to this clone, so the original changes only on a successful save, and Restore
    // clones it again.
    object = (SavedObject)item.clone();
    fillTypes(docTypes);
    // DO_NOTHING_ON_CLOSE hands the close decision to exitProc, where answering Cancel keeps the
    // frame open.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        exitProc();
      }
    });
    init();
    if(isNew){
      noSave = false;
    } else{
      noSave = false;
    }
    pack();
  }
  
  /**
   * The part argument is ignored; both the frame and mainUI use the key from getPart.
   */
  public void saveState(Properties prop, String part){
    super.saveState(prop, getPart());
    if(mainUI != null)
      mainUI.saveState(prop, getPart());
  }
  
  public void restoreState(Properties prop, String part){
    super.restoreState(prop, getPart());
    if(mainUI != null)
      mainUI.restoreState(prop, getPart());
  }
  
  /**
   * Every non-null event marks unsaved changes, but a new name is taken only when the source is a
   * NamePanel.
   */
  public void stateChanged(ChangeEvent e){
    if(e == null)
      return;
    Object src = e.getSource();
    if(src instanceof NamePanel)
      newName = ((NamePanel)src).getName();
    noSave = true;
  }
  
  /**
   * Builds docTypes with one renderer per DocType, leaving out any type whose renderer constructor
   * throws, although that type's fields are still added. types gets one FieldItem per field of
   * each DocType, then one FieldItem per DocMethodInfo method with a null doc type.
   */
  protected void fillTypes(List doc_Types){
    types = new Vector();
    docTypes = new Vector();
    Iterator docTypeIterator = doc_Types.iterator();
    while(docTypeIterator.hasNext()){
      DocType docType = (DocType)docTypeIterator.next();
      try{
        docTypes.add(new DocTypeRenderer(docType));
      }
      catch(Exception ex){}
      List fields = docType.getFieldsInfo();
      Iterator fieldIterator = fields.iterator(); 
      while(fieldIterator.hasNext()){
        types.add(new FieldItem(docType, (IDocInfo)fieldIterator.next()));
      }  
    }
    List methods = DocMethodInfo.getMethodsInfo();
    Iterator methodIterator = methods.iterator();
    while(methodIterator.hasNext()){
      types.add(new FieldItem(null, (IDocInfo)methodIterator.next()));
    }  
  }

  /**
   * Runs inside the constructor, so an overriding addExtendsButton executes before a subclass's
   * own field initializers, and NamePanel shows the clone's name.
   */
  protected void init(){
    Container cnt = getContentPane();
    buttons = createButtonPanel();
    cnt.add(buttons, BorderLayout.EAST);
    cnt.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
    NamePanel np = new NamePanel(object.getName());
      np.addChangeListener(this);
    cnt.add(np, BorderLayout.NORTH);
  }
  
  private JPanel createButtonPanel(){
    JPanel buttonPanel = new JPanel( new ColumnLayout()){
      public Insets getInsets() {
        return insets;
      }
    };
    buttonPanel.add(createButton(new SaveAction()));
    buttonPanel.add(createButton(new RestoreAction()));
    buttonPanel.add(Box.createVerticalStrut(10));
    addExtendsButton(buttonPanel);
    buttonPanel.add(Box.createVerticalStrut(20));
    buttonPanel.add(createButton(new CloseAction()));
    return buttonPanel;   
  }
  
  protected void addExtendsButton(JPanel buttonPanel){
  
  }
  
  /**
   * Relies on the buttons panel, which exists only after init has run.
   */
  protected void addButton(IconAction action) {
      buttons.add(createButton(action));
  }

  protected JButton createButton(IconAction action) {
     String nm = (String)action.getValue(Action.NAME);
     JButton button = new JButton(action);
     button.setText(nm);   // force it to use name for text.
     return button;
  }

  /**
   * Discards all edits by recloning the last saved original, dropping any pending name and
   * clearing the unsaved flag, then reloads mainUI with the fresh clone.
   */
  protected void restoreObject(){
    object = (SavedObject)safeObject.clone();
    newName = null;
    noSave = false;
    if(mainUI != null)
      mainUI.resetUI(object);
  }
  
  protected void saveObject(){
    try{
      // The pending name is applied before write, so the stored object carries it.
      if (newName != null){
        object.setName(newName);
        newName = null;  
      }  
      object.write();      
      safeObject.updateObject(object);
      // isNew is cleared after the first addItem, so later saves do not add the same object to the
      // dialog again.
      if(isNew){
        dialog.addItem(object);
        isNew = false;
      }
      // The flag is cleared only on success; exitProc reads a flag that is still true as a failed
      // save and keeps the editor open.
      noSave = false;
    }
    catch(Exception ex){
      MsgBox.showErrorMessage(this, 
                              "Ошибка сохранения объекта", 
                              ex);
    }
  }

  /**
   * Cancel keeps the editor open. Yes validates the name and saves, and stays open if the name is
   * rejected or the save fails. No closes without saving. On closing, the window state is stored,
   * the frame is disposed and the owner's cancel shows the dialog again.
   */
  private void exitProc(){
    if(noSave){
      String msg = "Сохранить изменения?";
      int res = JOptionPane.showConfirmDialog(this, msg, 
                "Подтверждение",JOptionPane.YES_NO_CANCEL_OPTION);
      if(res == JOptionPane.CANCEL_OPTION)
          return; 
      if(res == JOptionPane.YES_OPTION){
        NameChecker nameChecker = NameChecker.getInstance();
        if(!nameChecker.nameIsValid(newName, this))
            return;
        saveObject();
        if(noSave)
            return;
      } 
    }
    saveState(actionAcces.getStateHolder(), getPart());
    hide();
    dispose();
    if(dialog != null)
      dialog.cancel();
  }
    
  class SaveAction extends IconAction{
    public SaveAction(){
      super("Сохранить", "Сохранить изменения фильтра");
    }
    /**
     * Saves only when NameChecker accepts the pending name.
     */
    public void actionPerformed(ActionEvent e){
      NameChecker nameChecker = NameChecker.getInstance();
        if(nameChecker.nameIsValid(newName, ObjectEdit.this)) 
          saveObject();
    }
  }  

  class RestoreAction extends IconAction{
    public RestoreAction(){
      super("Восстановить", "Восстановить состояние последнего сохранения");
    }
    public void actionPerformed(ActionEvent e){
      restoreObject();
    }
  }
  
  class CloseAction extends IconAction{
    public CloseAction(){
      super("Закрыть", "Выйти из редактора");
    }
    public void actionPerformed(ActionEvent e){
      exitProc();
    }
  }  
}
