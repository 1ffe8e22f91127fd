/*
 * Creates a document of a chosen or inherited type, fills it with defaults and opens it in an edit
 * frame. execute runs createDocument and then showDocument. Any Throwable from either step,
 * including a failed type lookup or a failed frame creation, ends in a single error box.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Создание нового документа
 */
public class NewDocHandler extends Handler
{
    /**
     * Type to create. Null means the type of the document that is current in the action access is
     * used.
     */
    private DocType type; 
    
    public NewDocHandler(IActionAccess acc)
    {
        this(acc, null);
    }

    public NewDocHandler(IActionAccess acc, Object obj)
    {
        super(acc);
        this.type = (DocType) obj;
    }

    public void execute()
    {
        try
        {
            Doc newDoc = createDocument();
            if (newDoc != null)
                showDocument(newDoc);
        }
        catch (Throwable ex)
        {
            MsgBox.showErrorMessage(acc.getParentComponent(),
                    "Ошибка при создании документа:", ex);
        }
	}

    protected DocType getType()
    {
        // When no type was given, acc must be an IDocActionAccess with a current document;
        // otherwise the cast or the call throws and execute reports it.
        return type == null ? ((IDocActionAccess) acc).getCurrentDoc().getType() : type;
    }
    
    protected Doc createDocument() throws Exception
    {
        DocumentFactory documentFactory = DocumentFactory.getInstance();
        Doc newDoc = documentFactory.createDocument(getType(), false);
        try
        {
            // A failed default fill only shows a dialog. The partly filled document is still
            // returned and opened.
            documentFactory.fillByDefault(newDoc);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(acc.getParentComponent(),
                "Ошибка выполнения автозаполнений документа!", "Ошибка",
                    JOptionPane.ERROR_MESSAGE);
        }
        return newDoc;
    }

    protected void showDocument(Doc doc) throws Exception
    {
        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        DocEditController controller = DocEditController.createDocEditFrameController(doc, owner);
        // The new document starts flagged as modified, unlike documents opened by OpenDocHandler.
        // Its frame restores the same "DocEditFrame" state key that OpenDocHandler uses.
        controller.setModified(true);
        controller.restoreState(acc.getStateHolder(), "DocEditFrame");
	    controller.setVisible(true);
    }
}
