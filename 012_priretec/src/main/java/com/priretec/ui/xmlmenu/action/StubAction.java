/*
 * Placeholder action whose click shows an error dialog saying the function is not implemented. Its
 * actionPerformed override never calls getHandler.
 */
package com.priretec.ui.xmlmenu.action;

import com.priretec.ui.action.IActionAccess;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

// Заглушка: сообщает, что функция не реализована
public final class StubAction extends HandledAction
{
    private static final long serialVersionUID = 7856832429267090798L;

    /**
     * Supplies the dialog's parent component and must be non-null when the action fires.
     */
    protected IActionAccess acc;

    public StubAction(IActionAccess acc, String text, String desc)
    {
        super(text, desc);
        this.acc = acc;
    }

    public StubAction(IActionAccess acc, String text, String desc,
            String iconFile)
    {
        super(text, desc, iconFile);
        this.acc = acc;
    }

    public void actionPerformed(ActionEvent evt)
    {
        JOptionPane.showMessageDialog(acc.getParentComponent(),
                "Извините, но данная функция пока не реализована",
                "Ошибка", 
                JOptionPane.ERROR_MESSAGE);
    }
}
