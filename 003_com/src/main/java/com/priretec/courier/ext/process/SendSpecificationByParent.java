package com.priretec.courier.ext.process;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * Class SendSpecificationByParent
 * Процесс, перемещающий документы Спецификация между папками. 
 * Спецификации, лежащие в папке типа "Draft", перемещаются в папку "after" 
 * (или, если она не задана, в папку родительского документа)
 * вместе со списком назначения документа, к которому прикреплена спецификация.
 * Назначение Спецификации затирается назначением родительского документа. 
 * Если родительский документ ещё находится в папке "before", ничего не делается.
 */

public class SendSpecificationByParent extends AbstractDocumentProcess {

    /**
     * A document with no destinations leaves its specifications untouched.
     */
    public void execute(Document document) throws Exception {

        // The names are copied into a new list before being added to each specification.
        List<String> names = new ArrayList<String>(document.getDestinations().getNames());
        
        if (names == null || names.isEmpty()) return;
 
        Folder startFolder = findStartFolder();
        Folder outFolder = findOutFolder();
        Folder parenDocFolder = document.getAttributes().getFolder();
        
        // While the parent is still in the rule's "before" folder, nothing moves. With no "before"
        // folder set, startFolder is null and this check does not stop the process.
        if (parenDocFolder.equals(startFolder)){
            return;
        }
       
        List<Document> list = ToolsOAPI.getLinks(document, "SPECIFICATION", "SPECIFICATION");
        for(Document specification : list) {
            Folder spcFolder = specification.getAttributes().getFolder();
            String spcFolderType = spcFolder.getType();
           
            if (spcFolderType.equals("Draft")) {
                // The specification is unsealed before its destinations and folder are changed.
                if (specification.getAttributes().isSealed()) specification.getAttributes().setSealed(false);

                // The parent's destinations replace the specification's; they are not merged with
                // them.
                specification.getDestinations().clear();
                specification.getDestinations().add(names);
                Folder resultFolder = outFolder != null ? outFolder : parenDocFolder;
                specification.getAttributes().setFolder(resultFolder);
             }
        }
        
    }

    /**
     * Путь папки от корня (без самого корня), разделённый обратной косой чертой
     */
    private String getPath(com.priretec.courier.doc.Folder folder) {
        // The root folder's name is skipped. Example: root/Out/Sent gives "Out\Sent". A rule
        // folder that is the root itself yields "", which counts as no folder.
        StringBuffer path = new StringBuffer();
        if (folder != null) {
            com.priretec.courier.doc.Folder active = folder;
            while (active != null) {
                if (active.getParentFolder() != null) {
                    if (path.length() > 0)
                        path.insert(0, "\\");
                    path.insert(0, active.getName());
                }
                active = (com.priretec.courier.doc.Folder) active.getParentFolder();
            }
        }
        return path.toString();
    }

    private Folder findOutFolder() throws Exception{
        String folderPath = getPath(getRule().getFolderAfter());
        Folder outFolder = null;
        // An empty path means no folder is configured, so null is returned.
        if (folderPath.length() > 0){
            outFolder = getRepository().getFolders().resolvePath(folderPath);
        }
        return outFolder;       
    }
    
    private Folder findStartFolder() throws Exception{
        String folderPath = getPath(getRule().getFolderBefore());
        Folder startFolder = null;
        if (folderPath.length() > 0){
            startFolder = getRepository().getFolders().resolvePath(folderPath);
        }
        return startFolder;
    }
    
    
}
