/*
 * Sends statistics document packages to the organisation's Outgone/ToSend folder. checkDoc
 * validates a main document against its linked documents: their destinations must match, and the
 * document and its sendable links need signatures and recipients. execute refuses the whole
 * package if an unsigned link of the current organisation is still outside Archive and Sended.
 * Otherwise it moves the main document and its links, scans the target folder to see which links
 * arrived, and retries the moves once on failure. The static helpers test whether a document
 * carries a signature of a named level for the current organisation.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class MoveToSendForlderStat extends MoveToDelayedStat {
    @Override
    public boolean checkDoc(Doc doc, int size) throws Exception {
        StatDocumentProperty docProperty = StatDocumentProperty.getInstanceByJEDocType(
                doc.getType().getSystemName());
        boolean isMainFile = docProperty.isMainFile();
        if (!isMainFile && size == 1) { // Если не основной документ и документ единственный, то кидаем ошибку
            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Операция возможна только для основного документа")));
            return false;
        }
        if (!isMainFile && size > 1) { // Если не основной документ и в списке больше одного документа, то пропускаем этот документ
            return false;
        }

        // Destinations are compared only for sendable linked documents of the current
        // organisation, excluding NEWCLIENT; links that belong to another organisation are not
        // compared.
        List<DocDestination> mainDocDestinations = doc.getDestinations();
        List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
        for (Link link : linkContent) {
            if (link == null) {
                continue;
            }
            Doc docLink = link.getLinkDoc();
            if (docLink != null && docLink.getType().canBeSended() && !docLink.getType().getSystemName().equals("NEWCLIENT")) {
                if (Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(docLink.getOrg().getSystemName())) {
                    List<DocDestination> linkDocDestinations = docLink.getDestinations();
                    for (DocDestination docDT : mainDocDestinations) {
                        // The size test sits inside the loop, so a main document without
                        // destinations skips this comparison and is caught later by the
                        // empty-destinations check.
                        if (mainDocDestinations.size() != linkDocDestinations.size()) {
                            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Несоответствие адресатов у основного и связанного документов.")));
                            return false;
                        }
                        boolean isEqual = false;
                        // Matching is by target organisation only. Example: the main document
                        // targets A and B and the link targets A and C; the sizes are equal, B is
                        // not found, and the error names B.
                        for (DocDestination docDL : linkDocDestinations) {
                            if (docDT.getTargetOrg().equals(docDL.getTargetOrg())) {
                                isEqual = true;
                            }
                        }
                        if (!isEqual) {
                            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Несоответствие адресатов у основного и связанного документов. У связанного документа отсутствует адресат \"" + docDT.getTargetOrg().getName() + "\"")));
                            return false;
                        }
                    }
                }
            }
        }

        boolean isError = false;
        // Если документ запрещено перемещать
        if (doc.isStateSealed()) {
            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Статус документа запрещает перенос !" + "\n"
                    + doc.getType().getName())));
            isError = true;
        }

        // checkAllSigned is called before isAllSigned is read. ERRORDOC documents are exempt from
        // the signature requirement.
        doc.checkAllSigned();
        if (!doc.isAllSigned() && !doc.getType().getSystemName().equalsIgnoreCase("ERRORDOC")) {
            // Если недостаточно подписей под документом
            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Недостаточно подписей под документом !" + "\n"
                    + doc.getType().getName())));
            isError = true;
        }
        if (doc.getDestinations().size() == 0) {
            fireProcessResult(new DocProcessResult(doc, new ECheckFailed("Не указаны получатели у документа!" + "\n"
                    + doc.getType().getName())));
            isError = true;
        }

        // The links are read again here, and STAT_CARDRECORD main documents skip the
        // linked-document checks.
        if (isMainFile && !doc.getType().getSystemName().equalsIgnoreCase("STAT_CARDRECORD")) {
            // Проверяем, связанные документы
            linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);

            for (Link link : linkContent) {
                if (link == null) {
                    continue;
                }
                Doc docLink = link.getLinkDoc();
                if (docLink != null && docLink.getType().canBeSended() && Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(docLink.getOrg().getSystemName())) {
                    // Если недостаточно подписей под связанным документом
                    if (!docLink.isAllSigned() && !docLink.getType().getSystemName().equals("NEWCLIENT")) {
                        // checkAllSigned runs only when the first read says the link is not fully
                        // signed. The flag is then read again, so only a link that is still
                        // unsigned counts.
                        docLink.checkAllSigned();

                        FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
                        Folder folderArch = Session.getSession().getCurrentOrg().getRootFolder()
                                .getSubFolder(archiveFolderType);

                        //Папка Отправленные
                        FolderType sentFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Sended");
                        Folder folderSent = Session.getSession().getCurrentOrg().getRootFolder()
                                .getSubFolder(sentFolderType);
                        //Проверяем папку для связанного документа
                        if (!docLink.isAllSigned() &&
                                !docLink.getFolder().equals(folderArch) &&
                                !docLink.getFolder().equals(folderSent)) {
                            // This error is reported against the linked document, not the main
                            // one.
                            fireProcessResult(new DocProcessResult(docLink, new ECheckFailed("Недостаточно подписей под документом !" + "\n"
                                    + docLink.getType().getName())));
                            isError = true;
                        }
                    }
                    // Recipients are required of every sendable link of the current organisation,
                    // NEWCLIENT links included.
                    if (docLink.getDestinations().size() == 0) {
                        fireProcessResult(new DocProcessResult(docLink, new ECheckFailed("Не указаны получатели у документа!" + "\n"
                                + docLink.getType().getName())));
                        isError = true;
                    }
                }
            }
        }

        return !isError;
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        Doc docTo = doc;
        //Папка для перемещения "На отправку" (Исходящие/На отправку/)
        Folder folderOut = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Outgone")).
                getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("ToSend"));

        List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
        Folder folderArch = Session.getSession().getCurrentOrg().getRootFolder()
                .getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
        Folder folderSent = Session.getSession().getCurrentOrg().getRootFolder()
                .getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Sended"));

        // Nothing is moved if any sendable linked document of the current organisation, other than
        // NEWCLIENT and outside Archive and Sended, lacks signatures.
        for (Link link : linkContent) {
            if (link == null) {
                continue;
            }
            Doc docLink = link.getLinkDoc();
            if (docLink != null && docLink.getType().canBeSended() && !docLink.getType().getSystemName().equals("NEWCLIENT")) {
                if (Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(docLink.getOrg().getSystemName())) {
                    if (!docLink.isAllSigned() && !docLink.getFolder().equals(folderArch) && !docLink.getFolder().equals(folderSent)) {
                        throw new ECheckFailed("У документа \"" + docLink.getType().getName().trim() + "\" недостаточно подписей для отправки!");
                    }
                }
            }
        }

        // For main documents other than STAT_CARDRECORD, the links are moved and then checked.
        // After checkLinkedDocs, linkContent holds only the links whose documents were not found
        // in the target folder.
        try {
            doc.moveToFolder(folderOut);

            StatDocumentProperty statProperty = StatDocumentProperty.getInstanceByJEDocType(docTo.getType().getSystemName());
            if (statProperty != null && statProperty.isMainFile()) {
                if (!docTo.getType().getSystemName().equalsIgnoreCase("STAT_CARDRECORD")) {
                    // Перемещаем связанные документы
                    moveLinkedDocsToFolder(folderOut, linkContent);
                    linkContent = checkLinkedDocs(folderOut, linkContent);
                }
            }
        } catch (Exception ex) {
            // Если нет вложенных документов
            if (linkContent.size() == 0) {
                // With no links, the failure is wrapped and rethrown, and no retry is made.
                throw new ECheckFailed("Ошибка при переносе документов на отправку !\n" + ex.getMessage(), ex);
            }
            // On any other failure the main document, if still outside the target folder, and the
            // linked documents are moved once more. If that also fails
            // while some links are still outside the target folder, the user is told to clear the
            // package and start again. linkContent here is the original list unless
            // checkLinkedDocs had already returned.
            try {
                // The main document is moved again only if it is not already in the target folder.
                if (!doc.getFolder().equals(folderOut)) {
                    doc.moveToFolder(folderOut);
                }
                // Unlike the first attempt, the retry also excludes NEWCLIENT main documents from
                // moving their links.
                if (StatDocumentProperty.getInstanceByJEDocType(docTo.getType().getSystemName()).isMainFile()
                        && !docTo.getType().getSystemName().equals("NEWCLIENT")
                        && !docTo.getType().getSystemName().equalsIgnoreCase("STAT_CARDRECORD")) {
                    // Перемещаем связанные документы
                    moveLinkedDocsToFolder(folderOut, linkContent);
                    linkContent = checkLinkedDocs(folderOut, linkContent);
                }
            } catch (Exception e) {
                // checkLinkedDocs removes matched links from this same list in place. The list is
                // therefore empty here when there were no links or when all of them were already
                // found in the target folder.
                if (linkContent.size() == 0) {
                    throw new ECheckFailed("Ошибка при переносе документов на отправку !\n" + e.getMessage(), e);
                } else {
                    String message = "Не удалось переложить в папку \\На отправку все документы из посылки " +
                            "- произошел сбой в программе. Удалите все документы из этой посылки и повторите все сначала";
                    throw new Exception(message);
                }
            }

        }
        return true;
    }

    /**
     * Scans the target folder and removes from the given list, in place, each link whose document
     * is found there, then returns that same list. It stops early once the list is empty. Example:
     * with links to X, Y and Z and a folder holding X and Z, the returned list holds only the link
     * to Y.
     */
    private List<Link> checkLinkedDocs(Folder folderOut, List<Link> linkContent) throws Exception {
        DocIterator it = folderOut.getDocumentIterator();
        while (it.hasNext() && linkContent.size() != 0) {
            Doc docLink = null;
            Doc movedDoc = it.next();
            for (int j = 0; j < linkContent.size(); j++) {
                Link linkLink = linkContent.get(j);
                docLink = linkLink.getLinkDoc();
                if (docLink != null && docLink.equals(movedDoc)) {
                    // Setting j to the size ends the inner loop after a removal, so at most one
                    // link is removed for each document in the folder.
                    j = linkContent.size();
                    linkContent.remove(linkLink);
                }
            }
        }
        return linkContent;
    }

    /**
     * Archive and Sended are resolved once per call. Links that are sealed, or whose type cannot
     * be sent, stay where they are.
     */
    private void moveLinkedDocsToFolder(Folder folderOut, List<Link> linkContent) throws Exception {
        //Папка Архив
        FolderType archiveFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive");
        Folder folderArch = Session.getSession().getCurrentOrg().getRootFolder()
                .getSubFolder(archiveFolderType);
        //Папка Отправленные
        FolderType sentFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Sended");

        Folder folderSent = Session.getSession().getCurrentOrg().getRootFolder()
                .getSubFolder(sentFolderType);

        for (Link link : linkContent) {
            if (link == null) {
                continue;
            }
            Doc docLink = link.getLinkDoc();
            if (docLink != null && !docLink.isStateSealed() && docLink.getType().canBeSended()) {
                // Переносим связанный документ, если он не в Архиве и не в Отправленных
                // и принадлежит текущей организации
                if (!docLink.getFolder().equals(folderArch) &&
                        !docLink.getFolder().equals(folderSent) &&
                        Session.getSession().getCurrentOrg().getSystemName().equalsIgnoreCase(docLink.getOrg().getSystemName())
                        ) {
                    docLink.moveToFolder(folderOut);
                }
            }
        }
    }

    /**
     * Returns true as soon as any key has the given level for the current organisation. The keys
     * of the sign block's sign infos are tried first, then the keys of the signs in the document
     * content.
     */
    public static boolean checkDocSignLevel(Doc doc, String signLevel) throws SQLException {
        List signInfos = Session.getCoreManager().getSignManager().getSignInfo(Session.getCoreManager().
                getSignManager().getSignBlock(doc));
        Iterator it = signInfos.iterator();

        for (Object o : signInfos) {
            SignInfo si = (SignInfo) o;
            if (checkSignLevel(si.getSignKey(), signLevel)) {
                return true;
            }
        }

        List signs = doc.getContent().getSigns().getSigns();
        it = signs.iterator();
        while (it.hasNext()) {
            Sign s = (Sign) it.next();
            if (checkSignLevel(s.getSignKey(), signLevel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the current organisation's key levels on every call, matching the level name
     * case-insensitively and the key by equals. Returns false when the list is empty or nothing
     * matches.
     */
    public static boolean checkSignLevel(SignKey signKey, String signLevel) throws SQLException {
        List<? extends SignKeyLevel> keyLevelList = Session.getCoreManager().getSignManager()
                .getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg());
        for (SignKeyLevel keyLevel : keyLevelList) {
            if (keyLevel.getLevel().getName().equalsIgnoreCase(signLevel) && keyLevel.getKey().equals(signKey)) {
                return true;
            }
        }
        return false;
    }


}
