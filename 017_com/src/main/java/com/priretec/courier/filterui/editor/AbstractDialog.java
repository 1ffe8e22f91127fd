/*
 * Base for OK/Cancel dialogs whose window state is stored per part. Each constructor restores
 * state from the action access's state holder under the key from getPart(), and close saves it
 * back under the same key before closing.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.IActionAccess;

import java.awt.Dialog;
import java.awt.Frame;

public abstract class AbstractDialog
    extends OKCancelDlg
{
    /**
     * May be null; when null, no dialog state is restored or saved.
     */
    protected IActionAccess actionAcces = null;
    public AbstractDialog(Frame parent, IActionAccess _actionAcces, String title)
    {
        super(parent, title);
        setLocationRelativeTo(parent);
        actionAcces = _actionAcces;
        setSize(450, 300);
        // getPart() runs here, during super-construction, so subclass fields are not yet
        // initialised when it is called.
        if (actionAcces != null)
            super.restoreState(actionAcces.getStateHolder(), getPart());
    }
    public AbstractDialog(Dialog parent, IActionAccess _actionAcces, String title)
    {
        super(parent, title);
        setLocationRelativeTo(parent);
        actionAcces = _actionAcces;
        setSize(450, 300);
        if (actionAcces != null)
            super.restoreState(actionAcces.getStateHolder(), getPart());
    }
    protected abstract void init();
    protected abstract String getPart();
    protected void close(int retStatus)
    {
        // State is saved before the superclass close runs, so a close that returns no status still
        // stores the layout.
        if( actionAcces != null )
            saveState(actionAcces.getStateHolder(), getPart());
        super.close(retStatus);
    }
}
