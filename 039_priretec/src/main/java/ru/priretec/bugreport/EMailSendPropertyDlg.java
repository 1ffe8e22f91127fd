/*
 * Edits one EMailSendTarget in a bean property panel. On OK it writes the edits into the target,
 * checks them and rolls them back if they fail. The dialog closes only when the values apply and
 * pass the checks; otherwise an error is shown and it stays open. Cancel closes without applying
 * the edits.
 */
package ru.priretec.bugreport;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;
import javax.mail.internet.AddressException;
import javax.swing.JOptionPane;

/**
 * Диалог редактирования свойств отправителя
 * 
 */

public class EMailSendPropertyDlg extends OKCancelDlg
{

    private static final long serialVersionUID = -3372623066295004697L;
    private EMailSendTarget target;
    protected BeanPropertyPanel attribPanel;
    public static final String DEFAULT_HELP_ID =
        "ru.priretec.bugreport.EMailSendPropertyDlg.helpID";

    public EMailSendPropertyDlg(Window parent, EMailSendTarget _target,
        String helpID, HelpBroker HB) throws Exception
    {
        super(parent, Messages.getString(MessagesKeys.EMailSendPropertyDlg_TITLE),
            helpID, HB);
        target = _target;
        init();
        pack();
        setLocationRelativeTo(parent);
    }

    private void init() throws Exception
    {
        Container cnt = getContentPane();
        attribPanel = new BeanPropertyPanel(target);
        stateableHolder.registryStateable(attribPanel, "Attributes");
        cnt.add(attribPanel, BorderLayout.CENTER);
        cnt.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    protected void close(int retStatus)
    {
        // 1 - закрытие по OK
        if (retStatus == RET_OK)
        {
            try
            {
                // Changes are applied before the check because enteredDataIsValid reads the
                // target's own fields, not the panel.
                attribPanel.applyChanges(target);
                if (!enteredDataIsValid())
                {
                    // On a failed check rollbackChanges is called on the target, and the return
                    // keeps the dialog open.
                    attribPanel.rollbackChanges(target);
                    return;
                }
            }
            catch (Exception e)
            {
                // Any exception from applying or rolling back is reported, and the dialog stays
                // open.
                MsgBox.showErrorMessage(this, Messages
                    .getString(MessagesKeys.EMailSendPropertyDlg_MsgBoxTitle), e);
                return;
            }
        }
        super.close(retStatus);
    }
    
    protected void showErrorMessage(String msg) {
        // The localized Error text becomes the message box title.
        JOptionPane.showMessageDialog(this, msg, 
            Messages.getString(MessagesKeys.Error),
            JOptionPane.ERROR_MESSAGE);
    }    
    
    /**
     * The checks run in order and stop at the first failure, so only one message is shown: empty
     * address first, then empty name, then address syntax.
     */
    private boolean enteredDataIsValid() {
        boolean result = true;
        
        String mailTo = target.getMailTo();
        if(mailTo == null || mailTo.length() == 0) {
            showErrorMessage(Messages.getString(MessagesKeys.EMailSendPropertyDlg_NO_ADDRESS));
            result = false;
        } else if (target.getTargetName() == null || target.getTargetName().length() == 0) {
            showErrorMessage(Messages.getString(MessagesKeys.EMailSendPropertyDlg_NO_ADDRESS_NAME));
            result = false;            
        } else 
        {
            try
            {
                target.getAddresses();
            }
            catch (AddressException e)
            {
                showErrorMessage(Messages.getString(MessagesKeys.EMailSendPropertyDlg_WRONG_FORMAT_ADDRESS));
                result = false;
            }
        }
        
        return result;
    }
}
