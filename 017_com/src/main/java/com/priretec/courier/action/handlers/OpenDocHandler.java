/*
 * Opens the current document in an edit frame, reusing the frame that already shows it when one
 * exists. execute marks a class-wide flag while it works. openDocument refreshes the document and,
 * for multi-document views, rejects a document that now lives in another folder. It then either
 * raises the existing frame or builds a new one restored from the "DocEditFrame" state. Failures
 * are logged with their stack trace, sent as an alert and shown in a dialog.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Открытие документа
 */
public class OpenDocHandler extends Handler
{
    /**
     * Static, so every OpenDocHandler shares it. It is set just before openDocument and cleared in
     * the finally.
     */
    private static boolean active;
    
    public OpenDocHandler(IActionAccess acc)
    {
        super(acc);
    }

    public void execute()
    {
        Doc currDoc = ((IDocActionAccess) acc).getCurrentDoc();
        if (currDoc == null)
            return;
        try
        {
            // A call that arrives while the flag is set only produces an alert, which includes
            // whether it runs on the event dispatch thread. The call is not blocked and goes on to
            // open the document.
            if (active)
            {
                Msg.message(Msg.ALERT, "Параллельный вызов OpenDocHandler ("
                        + EventQueue.isDispatchThread() + ")");
            }
            active = true;
            openDocument(currDoc);
        }
        catch (Throwable ex)
        {
            Msg.logStackTrace(ex);
            Msg.message(Msg.ALERT, "Ошибка при открытии документа:" + ex.getMessage());
            JOptionPane.showMessageDialog(acc.getParentComponent(), ex.getMessage(), "Ошибка",
                JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            active = false;
        }
    }
    
    protected void openDocument(Doc doc) throws Exception
    {
        // Runs before the folder check, so getFolder below reads the refreshed information.
        doc.refreshDocInfo();
        if (acc instanceof IMultiDocActionAccess)
        {
            IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
            Folder crtFolder = macc.getCurrentFolder();
            Folder folder = doc.getFolder();
            // A null current folder skips the check. Otherwise a mismatch aborts with an exception
            // naming the new folder, and execute shows its message to the user.
            if (crtFolder != null && !folder.equals(crtFolder))
                throw new Exception("Документ был перемещен в папку " + folder);
        }

        DocEditController controller = DocEditController.findFrameForDoc(doc);
        if (controller != null)
            showExistedFrame(controller);
        else
            createNewFrame(doc);
    }
    
    protected void showExistedFrame(DocEditController controller)
    {
        if (controller.getFrameState() == Frame.ICONIFIED)
            controller.setState(Frame.NORMAL);
        controller.requestFocus();
    }

    protected void createNewFrame(Doc doc) throws Exception
    {
        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        DocEditController controller = DocEditController.createDocEditFrameController(doc, owner);
        controller.restoreState(acc.getStateHolder(), "DocEditFrame");
        controller.setVisible(true);
    }
}
