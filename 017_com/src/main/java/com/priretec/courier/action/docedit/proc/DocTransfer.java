package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.MsgBox;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Обработчик, выполняющий перенос документа в другую папку.
 */
public class DocTransfer extends AbstractEditProc {

    private String folder;
    /**
     * Constructor
     */
    public DocTransfer() {
        super("Перенос документа при сохранении");
    }

    public void init(Element xnode) {
        super.init(xnode);
        folder = xnode.getAttribute("folder");
    }    

    /**
     * Defines action invoked when handler is called
     * @param acc Access to the document
     * @param dc Document content
     * @param fieldName Field that called the handler
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        LocalOrg org = null;
        try {
            org = dc.getOwnedDoc().getOrgOwned();
            Folder currentfolder = org.getRootFolder();
            // The folder path is split on '/', ',' and '\' and walked down from the organisation's
            // root folder. StringTokenizer drops empty tokens, so "Out//Sent" walks Out, then
            // Sent. An empty attribute yields no tokens and the document is not moved.
            StringTokenizer st = new StringTokenizer(folder,"/,\\");
            while (st.hasMoreElements()) {
                String folderName = st.nextToken();
                currentfolder=currentfolder.getSubFolder(folderName);
                if (currentfolder==null) {
                    throw new Exception("Отсутствует папка: "+folder);
                }
                // setFolder is called only with the last folder of the path, so a missing name
                // leaves the document where it was.
                if (!st.hasMoreElements())
                    dc.getOwnedDoc().setFolder(currentfolder);
            }
        }
        catch (Exception e) {
            MsgBox.showErrorMessage("",e);
        }
    }
}
