/*
 * Previews the current document and then, one after another, every linked document that has
 * content. execute reuses the parent execute for the first preview and refreshes the links through
 * an EngineDoc wrapper. It then calls the inherited preview for each link with the same owner
 * window.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.link.Link;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Window;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Предпросмотр сопоставленных документов
 */
public class PreviewWithLinksHandler extends PreviewHandler
{
    public PreviewWithLinksHandler(IActionAccess _acc)
    {
        super(_acc);
    }

    public PreviewWithLinksHandler(IActionAccess _acc, Object _obj)
    {
        super(_acc, _obj);
    }
    
    public void execute()
    {
        super.execute();
        EngineDoc engDoc = null;
        // doc is set by super.execute; null means there was no current document, so nothing more
        // is done.
        if (doc == null)
            return;

        engDoc = new EngineDoc(doc);
        try
        {
            //Обновление данных о сопоставленных документах
            engDoc.refreshLink();
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage(acc.getParentComponent(), 
                "Ошибка при попытке обновить список связей", ex);
            // A failed link refresh stops here, after the main document has already been
            // previewed.
            return;
        }
        try
        {
            List links = doc.getContent().getLinkList();
            if (links == null || links.size() == 0)
                return;

            DocContent docCont = null;
            Iterator it = links.iterator();
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            while (it.hasNext())
            {
                Link link = ((Link) it.next());
                docCont = link.getLinkDoc().getContent();
                // For links A, B and C where B has no content, previews open for A and C only.
                if (docCont == null)
                    continue;
                preview(owner, docCont);
            }
        }
        catch (FileNotFoundException ex)
        {
            // A missing form for one linked document ends the loop, so the links after it are not
            // previewed.
            JOptionPane.showMessageDialog(acc.getParentComponent(), 
                "Отсутствует форма печати для данного типа документов:\n" + "файл " 
                + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        catch (Throwable ex)
        {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                "Ошибка при открытии документа:", ex);
        }
    }
}
