/*
 * Shows one bean's properties in a BeanPropertyPanel inside an OK/Cancel dialog and writes them
 * back to the bean on OK. Every constructor ends in the one that builds the title, stores the bean
 * and calls init, which lays out the panel and the button row. The only assignment to okButton is
 * in the createOKButton override, so that method must have run inside createButtonPanel before
 * init enables or disables the button. On OK, close applies the edits, asks the checker found for
 * the bean whether it is valid, and either closes or rolls back and stays open.
 */
package com.priretec.beans;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.JButton;

/**
 * Диалог для редактирования единичного бина.
 */
public class BeanEditDlg extends OKCancelDlg {
    private static final long serialVersionUID = -4235545573683002565L;
    private BeanPropertyPanel panel;
    private JButton okButton;
    protected Object bean;
    public  static final String DEFAULT_HELP_ID = "com.priretec.beans.BeanEditDlg.helpID";

    public BeanEditDlg(Window parent, Object _bean, boolean editable, String helpID, HelpBroker HB) throws Exception{
        this(parent, _bean, editable, false, helpID, HB);
   }
    public BeanEditDlg(Window parent, Object _bean, boolean editable, boolean creation, String helpID, HelpBroker HB)  throws Exception{
        // String concatenation binds tighter than the conditional, so only the edit title gets the
        // bean's toString appended. A creation dialog shows just "Создание".
        super(parent,
              creation?"Создание":"Редактирование: " + _bean.toString(),
              helpID, HB
              );
        bean = _bean;
        init(editable, creation);
        setLocationRelativeTo(parent);
    }

    public BeanEditDlg(Frame parent, Object bean, boolean editable) throws Exception {
        this(parent, bean, editable, false);
    }
    public BeanEditDlg(Frame parent, Object bean, boolean editable, boolean creation) throws Exception {
        this(parent, bean, editable, creation, DEFAULT_HELP_ID, null);
    }

    public BeanEditDlg(Dialog parent, Object bean, boolean editable) throws Exception {
        this(parent, bean, editable, false);
    }
    public BeanEditDlg(Dialog parent, Object bean, boolean editable, boolean creation) throws Exception {
        this(parent, bean, editable, creation, DEFAULT_HELP_ID, null);
    }

    protected void init(boolean editable, boolean creation) throws Exception{
        Container cnt = getContentPane();
        panel = new BeanPropertyPanel(bean, creation);
        // Registers the panel with the inherited stateableHolder under an empty key, so the
        // panel's saved state travels with the dialog's.
        stateableHolder.registryStateable(panel, "");
        cnt.add(panel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
        pack();
        // A dialog that is not editable keeps OK disabled, so the button cannot write changes to
        // the bean.
        okButton.setEnabled(editable);

    }

    protected JButton createOKButton() {
        okButton = super.createOKButton();
        return okButton;
    }
    protected void close(int retStatus) {
        boolean okToExit = true;
        if (retStatus == RET_OK) {
            try {
                // The edits are applied first so the checker validates the new values. Applying
                // also remembers the previous values that rollbackChanges restores when the check
                // fails.
                panel.applyChanges(bean);           // Хорошо закрываться можно только с проверкой...
                okToExit = checkFields();
                if(!okToExit){
                    panel.rollbackChanges(bean);	//  Вернули то что было на старый Bean
                }
            } catch (Exception ex) {
                MsgBox.showErrorMessage(this, "Ошибка", ex);
                // An exception while applying or checking shows an error and keeps the dialog
                // open.
                okToExit = false;
            }
        }
        if(okToExit){
            super.close(retStatus);
        }
    }

    /**
     * Returns true when the bean has no checker registered, and false when the checker rejects the
     * bean or cannot be created.
     */
    protected boolean checkFields(){
      boolean result = true;
      try{
          IBeanChecker checker = BeanCheckFactory.getChecker(bean);
          if (checker != null) {
              result = checker.isValid(this, bean);
          }
    
      }catch(Exception ex){
          // A failure while looking up or running the checker is logged and shown, and the bean
          // counts as invalid, so the dialog stays open.
          Msg.logStackTrace(ex);
          MsgBox.showErrorMessage(this, "Ошибка", ex);
          result = false;
      }
      return result;
    }
}
