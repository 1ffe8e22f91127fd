/*
 * Lets a property editor pick sign levels through a table dialog: showDialog passes the current
 * value list into SignLevelListViewDlg, shows it, and stores the list the dialog returns as the
 * new editor value.
 */
package ru.priretec.courier.doc.generator.bean;

import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.ui.UITools;
import com.priretec.util.Msg;

import java.awt.Window;
import java.util.List;

import ru.priretec.courier.doc.generator.view.SignLevelListViewDlg;

public class SignLevelListEditor extends ObjectListEditor<SignLevel>
{
    public SignLevelListEditor()
    {
        super("Выберите типы ключей подписи", "Выбор типа ключа подписи");
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void showDialog()
    {
        Window owner = UITools.getComponentOwner(getCustomEditor());
        
        try
        {
            SignLevelListViewDlg kl = new SignLevelListViewDlg(owner, getTitle(), (List<SignLevel>)getValue());
            
            kl.setVisible(true);
            
            // Reached only when building and showing the dialog did not throw, and no check is
            // made here of which button closed it; on any exception the old value stays.
            setValue(kl.getSelectedValues());
        }
        catch (Exception ex)
        {
            Msg.logStackTrace(ex);
            
            Msg.message(Msg.ALERT, ex.getMessage());
        }
    }
    
}
