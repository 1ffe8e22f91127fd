/*
 * Progress dialog with an empty panel in place of its buttons, whose closeWindow does nothing, so
 * calls to it leave the dialog open.
 */
package ru.priretec.backup.view;

import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Диалог без кнопки "Отмена"
 */
public class NoCancelButtonProgressDialog extends ProgressDialog {
    public NoCancelButtonProgressDialog(Frame parent, String title, String infoDesc){
        super(parent, title, infoDesc);
    }

    public NoCancelButtonProgressDialog(Dialog parent, String title, String infoDesc){
        super(parent, title, infoDesc);
    }

    /**
     * Replaces the button panel ProgressDialog would build with an empty one.
     */
    protected Component createButtonPanel() {
        return new JPanel();
    }

    public void closeWindow(){
    }
}
