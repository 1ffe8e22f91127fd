/*
 * Shows a print preview of the current document's content in a PreviewWindow and records the
 * preview in the document's history. execute stores the document and the print action in fields
 * that preview then reads, so preview depends on execute having set them; the subclass reuses
 * preview for other content. A missing print form, reported as FileNotFoundException, gets its own
 * message naming the file.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docaction.preview.PreviewWindow;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.view.docview.form.DocPrintForm;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileNotFoundException;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Предпросмотр документа
 */
public class PreviewHandler extends Handler
{
    protected Doc doc;
    /**
     * Form variant passed to the window; it is null when the one-argument constructor is used.
     */
    protected DocPrintForm.Variant formVariant;
    protected Action print;
    
    public PreviewHandler(IActionAccess _acc)
    {
        super(_acc);
    }

    public PreviewHandler(IActionAccess _acc, Object obj)
    {
        super(_acc);
        formVariant = (DocPrintForm.Variant) obj;
    }
    
    public void execute()
    {
        doc = ((IDocActionAccess) acc).getCurrentDoc();
        if (doc == null)
            return;
        // acc must also implement IPrintActionOwner, or the cast fails and the generic error box
        // is shown.
        print = ((IPrintActionOwner) acc).getPrintAction();
        try
        {
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            preview(owner, ((IDocActionAccess) acc).getDocContent());
        }
        catch (FileNotFoundException ex)
        {
            String message = "Отсутствует форма печати для данного типа документов:\n"
                + "файл " + ex.getMessage();
            JOptionPane.showMessageDialog(acc.getParentComponent(), message, "Ошибка",
                JOptionPane.ERROR_MESSAGE);
        }
        catch (Throwable ex)
        {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                "Ошибка при открытии документа:", ex);
        }
    }

    protected void preview(Window owner, DocContent docCont) throws Exception
    {
        PreviewWindow w;
        // The owner must be a Frame or a Dialog; any other window type fails the cast.
        if (owner instanceof Frame)
        {
            w = new PreviewWindow((Frame) owner, docCont, print, formVariant);
        }
        else
        {
            w = new PreviewWindow((Dialog) owner, docCont, print, formVariant);
        }
        
        w.restoreState(acc.getStateHolder(), "PreviewWindow");
        w.setVisible(true);
        // The history entry is always written for the doc field, even when docCont belongs to a
        // linked document. saveState follows setVisible, so it stores the window state as it is
        // when setVisible returns.
        EventsHistory.addDocHistoryRecord(doc, EventType.PREVIEW_OPEN_DOC, "", "");
        w.saveState(acc.getStateHolder(), "PreviewWindow");
    }
}
