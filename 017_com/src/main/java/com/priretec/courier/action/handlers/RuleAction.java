package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.rule.Invoker;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Swing action built from a rule title: the title's name, description and hotkey string set the
 * action's text and accelerator. Triggering it runs the rule of that name through the Invoker for
 * the stored access.
 */
public class RuleAction extends IconAction
{
    private IMultiDocActionAccess acc;
    private Invoker invoker;

    public RuleAction(IMultiDocActionAccess acc, Invoker invoker, RuleTitle title)
    {
        super(title.getName(), title.getDescription());
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(title.getHotkey()));
        this.acc = acc;
        this.invoker = invoker;
    }

    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            // The access is set on the invoker each time, right before the invoke that uses it.
            // Errors of any kind end in an error box.
            invoker.setActionAccess(acc);
            invoker.invoke((String) getValue(NAME));
        }
        catch (Throwable ex)
        {
            MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка", ex);
        }
    }
}
