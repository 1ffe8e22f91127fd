/*
 * Placeholder action group whose click shows a not-implemented error dialog.
 */
package com.priretec.ui.xmlmenu.action;

import com.priretec.ui.action.IActionAccess;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class StubMultiAction extends HandledMultiAction
{
    private static final long serialVersionUID = -7905985883333093043L;
    
    private IActionAccess acc;

    public StubMultiAction(IActionAccess acc, String text, String desc)
    {
        // Built with a null action list, an empty handler name and path, and zero-length type and
        // argument arrays.
        super("StubMultiAction", text, desc, "", "", true, null, "", "", new Class[0], new Object[0]);
        this.acc = acc;
    }

    public void actionPerformed(ActionEvent evt)
    {
        JOptionPane.showMessageDialog(this.acc.getParentComponent(),
                "Извините, но данная функция пока не реализована",
                "Ошибка", 
                JOptionPane.ERROR_MESSAGE);
    }
}
