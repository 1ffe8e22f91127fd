/*
 * Property editor that lets the user pick an EMailSendTarget from the saved send book in a
 * chooser. A "..." button beside it opens a dialog for editing the book itself. The constructor
 * loads the book once; the chooser's list is a copy of its targets and is rebuilt only after the
 * edit dialog closes with OK. The Properties object passed to restoreState is kept and reused to
 * restore and save the edit dialog's state.
 */
package ru.priretec.bugreport;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A property editor for EMailSendTarget
 *
 */
public class EMailSendTargetEditor extends SelectEditor implements IStateable
{
   private EMailSendBook book;
   private JPanel panel;
   private Properties state;
   
   public EMailSendTargetEditor() throws Exception
   {
       book = EMailSendBook.getEMailSendBook();
       // Copies the targets, so the chooser list stays independent of the book until setList is
       // called again.
       setList(new ArrayList<Object>(book.getTargets()));
       panel = new JPanel(new BorderLayout());
       // chooser is the inherited selection component, and the edit button sits to its right.
       panel.add(chooser, BorderLayout.CENTER);
       panel.add(new JButton(new EditListAction()), BorderLayout.EAST);
   }
   

    @Override
    public Component getCustomEditor()
    {
        return panel;
    }
    
    /**
     * Does nothing, because the dialog state is written straight into the Properties object kept
     * by restoreState.
     */
    public void saveState(Properties prop, String part) {}

    public void restoreState(Properties prop, String part) {
        // Keeps the caller's object itself, so the saves made after each edit dialog land in it.
        state = prop;        
    }
    
    class EditListAction extends IconAction
    {
        private static final long serialVersionUID = 5804580806033957590L;

        EditListAction()
        {
            super("...", "Редактирование списка");
        }
        
        @Override
		public void actionPerformed(ActionEvent evt)
        {
            Window parent = UITools.getComponentOwner((Component)evt.getSource());
            try
            {
                SendBookPropertyDlg dlg;
                // An owner that is neither a Frame nor a Dialog fails the cast with
                // ClassCastException, which the catch below reports.
                if(parent instanceof Frame)
                {
                    dlg = new SendBookPropertyDlg((Frame)parent, 
                        book, "ru.priretec.bugreport.SendBookPropertyDlg.1", null);
                }
                else
                {
                    dlg = new SendBookPropertyDlg((Dialog)parent, 
                            book, "ru.priretec.bugreport.SendBookPropertyDlg.2", null);
                }    
                // Skipped when restoreState was never called, so the dialog opens without restored
                // state and nothing is saved afterwards.
                if(state != null)
                {
                    dlg.restoreState(state,"SendBookPropertyDlg");
                }                
                dlg.setVisible(true);
                if(state != null)
                {
                    dlg.saveState(state,"SendBookPropertyDlg");
                }                
                // 1 - диалог закрыт по OK
                if(dlg.getReturnStatus() == OKCancelDlg.RET_OK)
                {
                    // Rebuilds from the book so that targets changed in the dialog show in the
                    // chooser; on Cancel the list is left as it is.
                    setList(new ArrayList<Object>(book.getTargets()));                    
                }
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage(parent,
                    "Ошибка при редактировании списка", ex);
            }
        }        
    }
   
}
