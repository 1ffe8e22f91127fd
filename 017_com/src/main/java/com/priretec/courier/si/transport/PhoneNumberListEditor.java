/*
 * Property editor for PhoneNumberList whose button opens PhoneNumberListDlg on the current value.
 * When the dialog returns RET_OK, the same list object, already changed by the dialog, is passed
 * back to setValue.
 */
package com.priretec.courier.si.transport;

import com.priretec.beans.editors.ActionButtonEditor;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A <code>PropertyEditor</code> for {@link PhoneNumberList}
 */
public class PhoneNumberListEditor extends ActionButtonEditor {
    protected Action createAction() {
        return new EditAction();
    }
        
    class EditAction extends AbstractAction {
        public EditAction() {
            super("Редактировать");
            putValue(Action.SHORT_DESCRIPTION, "Редактировать");
        }
        
        public void actionPerformed(ActionEvent evt) {
            // The button's owner window becomes the dialog's parent.
            Window parent = UITools.getComponentOwner((Component)evt.getSource());
            
            try {
                PhoneNumberList list = (PhoneNumberList)PhoneNumberListEditor.this.getValue();
                PhoneNumberListDlg dlg;
                
                // The dialog takes a Frame or a Dialog. Any other owner is cast to Dialog, and the
                // resulting ClassCastException is caught and shown below.
                if (parent instanceof Frame)
                    dlg= new PhoneNumberListDlg((Frame)parent, list);
                else
                    dlg = new PhoneNumberListDlg((Dialog)parent, list);
                
                dlg.setVisible(true);
                // The dialog edits the list in place, so the value handed to setValue is the
                // object that getValue returned.
                if (dlg.getReturnStatus() == PhoneNumberListDlg.RET_OK)
                    PhoneNumberListEditor.this.setValue(list);
            }
            catch (Exception ex) {
                MsgBox.showErrorMessage(parent, "Ошибка:", ex);
            }
        }
    }
}
