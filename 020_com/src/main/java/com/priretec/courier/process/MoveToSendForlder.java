/*
 * Checks outgoing main documents and moves them, with their own attachments, into Outgone then
 * ToSend for the current organisation. It replaces checkDoc and execute(doc) of MoveToDelayed but
 * keeps that class's batch loop. checkDoc records refusals in docsProcessResult: unsigned
 * documents, missing recipients and unsigned own links. A protocol answer whose protocol lacks a
 * signature of the configured level is reported in a dialog instead. execute(doc) repeats the link
 * signature check before anything moves. It then moves the document and its movable links, prunes
 * from the link list those found in the target folder, and retries once if a step throws. The
 * static helpers match signature keys against the organisation's key-level list.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.pens.PensUtil;

public class MoveToSendForlder extends MoveToDelayed {



    /**
     * The second parameter is the batch size. A protocol answer returns false without any result
     * entry, either when it has no PROTOCOL link or after the signature dialog has been shown.
     */
    public boolean checkDoc(Doc doc, int groupsContentSize) throws Exception {
        //обработка протокола
        if (doc.getType().getSystemName().equals("PROTOCOLANSWER")) {
            Doc protDoc = null;
            List linkList = doc.getContent().getLinkList();
            for (Iterator it=linkList.iterator(); it.hasNext();) {
                Link link = (Link)it.next();
                // With several PROTOCOL links, the last one found is the one checked.
                if (link.getType().getSystemName().equals("PROTOCOL"))
                    protDoc = link.getLinkDoc();
            } 

            if (protDoc==null)
                return false;
            
            //уровень подписей
            if (!PensUtil.checkDocSignLevel(protDoc, getSignLevel())) {
                showCheckError(protDoc);
                return false;
            }
            
        } 
        
        PFRDocumentProperty pfrp = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
        // A type with no PFRDocumentProperty is treated as non-main.
        boolean isMainFile = pfrp != null && pfrp.isMainFile();
        if (!isMainFile && groupsContentSize==1) {
            docsProcessResult.add(new DocProcessResult(doc, new ECheckFailed("Операция возможна только для основного документа")));
            return false;
        }
            
        if (!isMainFile && groupsContentSize>1)
            return false;
        
        // Checking continues after a failure, so every problem with the document and its links is
        // recorded in one pass.
        boolean noError = true;
        
        // do not execute, if doc is in readonly mode
        if (doc.isStateSealed()) {
            docsProcessResult.add(new DocProcessResult(doc, new ECheckFailed("Статус документа запрещает перенос !\n"+doc.getType().getName())));
            noError = false;
        }
        //подписи
        doc.checkAllSigned();
        if (!doc.isAllSigned() && !doc.getType().getSystemName().equalsIgnoreCase("ERRORDOC")) {
            
            docsProcessResult.add(new DocProcessResult(doc, new ECheckFailed("Недостаточно подписей под документом !\n"+doc.getType().getName())));
            noError = false;
        }    
    
        //список получателей
        if (doc.getDestinations().size()==0) {
            
            docsProcessResult.add(new DocProcessResult(doc, new ECheckFailed("Не указаны получатели у документа!\n"+doc.getType().getName())));
            noError = false;
        }    

        // Only a main document's links are checked. Links owned by another organisation are
        // skipped, and sealed links are not excluded here.
        if (isMainFile) {
            List linkList = doc.getContent().getLinkList(); 
            Iterator it = linkList.iterator();
            //цикл по всем ссылкам в основном документе
            while (it.hasNext()) {
                Link link = (Link) it.next();
                if (link==null)
                    continue;
                Doc linkDoc = link.getLinkDoc();
                //логика можно отправлять все вложения
                if (linkDoc!=null && linkDoc.getType().canBeSended() ) {
                    //проверка - свой документ или чужой
                    if (!LocalOrg.getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName()))
                        continue;
                    //check if doc is allsigned
                    if (!linkDoc.isAllSigned() && !linkDoc.getType().getSystemName().equals("NEWCLIENT")) {
                        // An unsigned link other than NEWCLIENT has its state refreshed and is
                        // tested again. Only links outside the root's Archive and Sended folders
                        // count as failures.
                        linkDoc.checkAllSigned();
                        FolderType archFolderType = FolderType.getFolderTypeBySystemName("Archive");
                        Folder archiveFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
                        FolderType sendedFolderType = FolderType.getFolderTypeBySystemName("Sended");
                        Folder sendedFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(sendedFolderType);

                        // документы из архива и из отправленных на подписи не проверяются
                        if (!linkDoc.isAllSigned() && !linkDoc.getFolder().equals(archiveFolder) && !linkDoc.getFolder().equals(sendedFolder)) {
                            docsProcessResult.add(new DocProcessResult(linkDoc, new ECheckFailed("Недостаточно подписей под документом !\n"+linkDoc.getType().getName())));
                            noError = false;
                        }
                    }

                    //list of destinants
                    if (linkDoc.getDestinations().size()==0) {
                        if (doc.getType().getSystemName().equalsIgnoreCase("TEXT")) {
                            if (doc.getDestinations().size()!=0)
                                addDestinationToMailLinkDocs(doc, linkList);
                            continue;
                        }
                        docsProcessResult.add(new DocProcessResult(linkDoc, new ECheckFailed("Не указаны получатели у документа!\n"+linkDoc.getType().getName())));
                        noError = false;
                    }
                }
            }
        }

        return noError;
    }

    
    /**
     * This pre-check throws before anything moves if an own, sendable link other than NEWCLIENT,
     * lying outside the Archive and Sended folders, lacks signatures.
     */
    public boolean execute(Doc doc) throws Exception {
        // The ToSend folder is built here directly rather than through getFolderTo.
        FolderType OutGoneFolderType = FolderType.getFolderTypeBySystemName("Outgone");
        Folder outFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(OutGoneFolderType);

        FolderType ToSendFolderType = FolderType.getFolderTypeBySystemName("ToSend");
        Folder docListFolder = outFolder.getSubFolder(ToSendFolderType);
        FolderType archFolderType = FolderType.getFolderTypeBySystemName("Archive");
        Folder archiveFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
        FolderType sendedFolderType = FolderType.getFolderTypeBySystemName("Sended");
        Folder sendedFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(sendedFolderType);
        //process linked docs
        List linkList = doc.getContent().getLinkList(); 
        Iterator it = linkList.iterator();
        //цикл по всем ссылкам в основном документе
        while (it.hasNext()) {
            Link link = (Link) it.next();
            if (link==null)
                continue;
            Doc linkDoc = link.getLinkDoc();
            //логика можно отправлять все вложения
            if (linkDoc!=null && linkDoc.getType().canBeSended()) {
                //проверка - свой документ или чужой
                if (!LocalOrg.getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName()))
                    continue;
                if (!linkDoc.isAllSigned() && !linkDoc.getType().getSystemName().equals("NEWCLIENT")
                        && !linkDoc.getFolder().equals(archiveFolder) && !linkDoc.getFolder().equals(sendedFolder)) {
                    // Nothing has moved yet at this point, and the batch loop records this
                    // exception as the document's result.
                    throw new ECheckFailed("У документа "+"\""+linkDoc.getType().getName().trim()+"\" "+"недостаточно подписей для отправки!");
                }
            }
        }
        // The list is read again after the pre-check. checkLinkedDocs prunes this list, and its
        // size decides how a failure below is handled.
        linkList = doc.getContent().getLinkList(); 

        try {
            doc.moveToFolder(docListFolder);
            PFRDocumentProperty p = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
            // Here every main type moves its links, including NEWCLIENT and CARDRECORD; the retry
            // below leaves those two out.
            if (p!=null  && p.isMainFile()) {
                moveLinkedDocsToFolder(docListFolder, linkList);
                // After pruning, linkList holds only the links whose documents were not found in
                // the target folder.
                linkList = checkLinkedDocs(docListFolder, linkList);
            }
        } catch (Exception e) {
            // An empty list means there are no links, or all of them were found in the folder, so
            // the failure is rethrown without a retry. Example: three links, with moveToFolder
            // failing on the third. The list still holds all three, so the retry calls
            // moveToFolder again for the two already moved, then prunes.
            if (linkList.size()==0) {
                throw new ECheckFailed("Ошибка при переносе документов в папку \\"+docListFolder.getName()+ "\n" +e.getMessage(), e);
            }

            // One retry of the move: the main document, if still outside the folder, and its links,
            // the links only for main types other than NEWCLIENT and CARDRECORD.
            try {
                if (!doc.getFolder().equals(docListFolder)) {
                    doc.moveToFolder(docListFolder);
                }
                PFRDocumentProperty p = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
                if (p.isMainFile() && !doc.getType().getSystemName().equals("NEWCLIENT") && !doc.getType().getSystemName().equals("CARDRECORD")) {
                    moveLinkedDocsToFolder(docListFolder, linkList);
                    linkList = checkLinkedDocs(docListFolder, linkList);
                }
            } catch (Exception e1) {
                // If links are still pending after the second attempt, the user is told to remove
                // the package's documents and start over. This is thrown as a plain Exception, not
                // as ECheckFailed.
                if (linkList.size()!=0) {
                    StringBuffer errorMess = new StringBuffer("Не удалось переложить в папку \\");
                    errorMess.append(docListFolder.getName());
                    errorMess.append(" все документы из посылки ");
                    errorMess.append("- произошел сбой в программе. Удалите все документы из этой посылки и повторите все сначала");
                    throw new Exception(errorMess.toString());
                }
                throw new ECheckFailed("Ошибка при переносе документов в папку \\"+docListFolder.getName()+ "\n" +e1.getMessage(), e1);
            }

        }
        return true;
    }

    /**
     * The main document's recipients go only to the TEXTENCLOSURE links that have none.
     */
    private void addDestinationToMailLinkDocs(Doc doc, List linkList) throws Exception {
        List mainDest = doc.getDestinations();
        Iterator it = linkList.iterator();
        //цикл по всем ссылкам в основном документе
        while (it.hasNext()) {
            Link link = (Link) it.next();
            if (link==null)
                continue;
            Doc linkDoc = link.getLinkDoc();
            //логика можно отправлять все вложения
            if (linkDoc!=null && linkDoc.getType().getSystemName().equalsIgnoreCase("TEXTENCLOSURE")) {
                List dest = linkDoc.getDestinations();
                // Only empty recipient lists are filled. The main document's recipients are added
                // to the link's own list, which is then set back on the link document.
                if (dest.size()==0) {
                    dest.addAll(mainDest);
                    linkDoc.setDestinations(dest);
                }
            }
        }
    }

        //убирает из списка ссылки на документы, уже перенесенные в указанную папку; возвращает оставшиеся
    private List checkLinkedDocs(Folder docListFolder, List linkList) throws Exception {
        // Walks every document in the target folder and stops early once no links remain.
        DocIterator docIt = docListFolder.getDocumentIterator();
        while (docIt.hasNext() && linkList.size()!=0) {
            Doc movedDoc = docIt.next();
            for (int j=0; j<linkList.size();j++) {
                Link link = (Link)linkList.get(j);
                Doc linkDoc = link.getLinkDoc();
                if (linkDoc==null)
                    continue;
                if (linkDoc.equals(movedDoc)) {
                    // Pushing j past the end ends the inner loop right after the removal, so the
                    // shifted indices are never read. Each folder document removes at most one
                    // link, and two links to the same document need two matches.
                    j=linkList.size();
                    linkList.remove(link);
                }
            }
        }
        return linkList;
    }

    /**
     * Moves every non-null, unsealed, sendable link owned by the current organisation, unless it
     * lies in the root's Archive or Sended folder. Links already in the target get moveToFolder
     * called again.
     */
    private void moveLinkedDocsToFolder(Folder docListFolder, List linkList) throws Exception {
        FolderType archFolderType = FolderType.getFolderTypeBySystemName("Archive");
        Folder archiveFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
        FolderType sendedFolderType = FolderType.getFolderTypeBySystemName("Sended");
        Folder sendedFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(sendedFolderType);
        Iterator it = linkList.iterator();
        //цикл по всем ссылкам в основном документе
        while (it.hasNext()) {
            Link link = (Link) it.next();
            if (link==null)
                continue;
            Doc linkDoc = link.getLinkDoc();
            //логика можно отправлять все вложения
            if (linkDoc!=null && !linkDoc.isStateSealed() && linkDoc.getType().canBeSended()) {

                if (!linkDoc.getFolder().equals(archiveFolder) && !linkDoc.getFolder().equals(sendedFolder)
                && LocalOrg.getCurrentOrg().getSystemName().equalsIgnoreCase(linkDoc.getOrg().getSystemName())) {

                    linkDoc.moveToFolder(docListFolder);
                }
            }
        }
    }

    /**
     * Searches the sign block's signature info first, then the signatures in the document content.
     * It returns true at the first key registered under signLevel, and false when nothing matches,
     * including when both lists are empty.
     */
    public static boolean checkDocSignLevel(Doc doc, String signLevel) throws SQLException {
        List signInfo = SignBlock.getSignBlock(doc).getSignInfo(doc);
        for (Iterator it=signInfo.iterator(); it.hasNext();) {
            SignInfo si = (SignInfo)it.next();
            if (checkSignLevel(si.getSignKey(), signLevel))
                return true;
        }

        List signs = doc.getContent().getSigns().getSigns();
        for (Iterator it=signs.iterator(); it.hasNext();) {
            Sign s = (Sign)it.next();
            if (checkSignLevel(s.getSignKey(), signLevel))
                return true;
        }

        return false;
    }

    /**
     * Level names are compared ignoring case and keys with equals. One entry of the organisation's
     * key-level list that matches both is enough.
     */
    public static boolean checkSignLevel(SignKey key, String signLevel) throws SQLException {
        List signKeys = LocalOrg.getCurrentOrg().getSignKeyLevelList();
        for (Iterator it=signKeys.iterator(); it.hasNext();) {
            SignKeyLevel skl = (SignKeyLevel)it.next();
            if (skl.getLevel().getName().equalsIgnoreCase(signLevel))
                if (skl.getKey().equals(key))
                    return true;
        }

        return false;
    }

    private String getSignLevel() {
        ConfigProp cf = ConfigProp.getDefaultConfig();
        // getDefaultSignLevel is passed as the fallback for the "Sign.DefaultSignLevel" property.
        return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
    }

    protected static String getDefaultSignLevel() {
        return "бухгалтер";
    }

    /**
     * Logs the message with the current time appended, then shows a modal error dialog with no
     * parent. The check waits until the user closes it.
     */
    private void showCheckError(Doc doc) {
        StringBuffer message = PensUtil.getNotSignMessage(doc, getSignLevel());
        Msg.logMessage("\n"+message.toString()+new Date(System.currentTimeMillis()));

        JOptionPane.showMessageDialog(null, message.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
    }
}
