/*
 * Builds a DocAttach through a dialog. A combo box lists the attach types of the given DocType and
 * tries to preselect the BinaryFile type. An AttachPanel for the selected type fills the center,
 * and the panel is replaced each time the selection changes. On OK the current panel produces the
 * attach, which stays editable only when the document type does not require a signature for that
 * attach type.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EIncompleteAttachDescription;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for document attach choose and add it to a content collection.
 *
 */
public class AddAttachDlg extends OKCancelDlg {
    
  /**
   * Result read through getAttach; it is set only inside close on a successful OK.
   */
  private DocAttach attach;
  private DocType docType;

  private JComboBox types;
  private AttachPanel typePanel;

  /**
   * Constructor.
   * @param parent a parent dialog
   * @param type document type
   */
  public AddAttachDlg(Dialog parent, DocType type) {
    super(parent, "Добавить вложение");

    setup(parent, type);
  }
  
  /**
   * Constructor.
   * @param parent a parent frame
   * @param type document type
   */
  public AddAttachDlg(Frame parent, DocType type) {
    super(parent, "Добавить вложение");
    
    setup(parent, type);
  }
  
  /**
   * docType must be stored before init, because init reads it to fill the combo; pack runs after
   * init so the dialog is sized to the built content.
   */
  private void setup(Window parent, DocType _type){
    docType = _type;

    init();
    pack();
    
    setLocationRelativeTo(parent);
  }

  private void init() {
    Container cnt = getContentPane();

    types = new JComboBox(docType.getAttachTypes().toArray());
   
    // If the type lookup throws, the exception is swallowed and the combo keeps its default
    // selection.
    try{
      types.setSelectedItem(AttachType.getAttachType("BinaryFile"));
    }catch( Exception e){
    }

    JPanel p1 = new JPanel(new BorderLayout());
    p1.setBorder(new TitledBorder(new EtchedBorder(), "Тип вложения"));      
    p1.add(types);
    
    // On a selection change the old panel is removed and a panel for the new type is added in its
    // place; validate re-lays out the content without repacking, so the dialog keeps its current
    // size.
    types.addItemListener(new ItemListener(){
      public void itemStateChanged(ItemEvent e) {
        getContentPane().remove(typePanel);
        typePanel = createTypePanel();
        getContentPane().add(typePanel);
        validate();
      }
    });
    
    cnt.add(p1, BorderLayout.NORTH);
    
    typePanel = createTypePanel();
    // Added without a constraint, so in the BorderLayout used here it takes the center region that
    // the item listener later swaps.
    cnt.add( typePanel );
    
    cnt.add(createButtonPanel(), BorderLayout.SOUTH);
  }
  
  public DocAttach getAttach() {
    return attach;
  }
  
  private AttachPanel createTypePanel() {
    return AttachPanel.createAttachPanel( (AttachType) types.getSelectedItem() );
  }
  
  /**
   * Status RET_OK confirms the dialog. An incomplete description shows an error and keeps the dialog
   * open. A save failure shows an error but still closes it, and attach keeps its previous value,
   * which is null on first use.
   */
  protected void close(int retStatus) {
    if(retStatus == RET_OK){
      try {
        attach = typePanel.getAttach();
        // For example, if isSignNeeded returns true for the chosen type, the attach is marked not
        // editable.
        attach.setEditable(!docType.isSignNeeded(attach.getAttachType()));
           
      }catch(ESaveFailure ex){
        JOptionPane.showMessageDialog(this,
          "Ошибка сохранения вложения:\n" + ex.getMessage(),
          "Ошибка", JOptionPane.ERROR_MESSAGE);
      } catch (EIncompleteAttachDescription ex) {
        JOptionPane.showMessageDialog(this,
          "Недостаточно параметров для вложения:\n" + ex.getMessage(),
          "Ошибка", JOptionPane.ERROR_MESSAGE);
          return;
      }
    }

    super.close(retStatus);
  }

  /**
   * Panel state goes under "<part>.TypePanel". The "<part>.Size" entry is removed after the
   * superclass save, so no size is kept under that key.
   */
  public void saveState(Properties prop, String part) {
    if(typePanel != null){
      typePanel.saveState(prop,  part + ".TypePanel");
    }
    super.saveState(prop, part);
    prop.remove(part+".Size");
  }

  public void restoreState(Properties prop, String part) {
    super.restoreState(prop, part);
    
    if(typePanel != null){
      typePanel.restoreState(prop, part + ".TypePanel");
    }
    // Repacks so the dialog fits the panel after its state is restored.
    pack();
  }
  
}
