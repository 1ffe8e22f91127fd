/*
 * Deletes the documents selected in a multi-document action. Documents outside the trash are
 * moved, with their linked documents, into the current organisation's trash folder, and documents
 * already in the trash are removed outright. The batch execute loads the optional exclusion config
 * and asks the user to confirm. It then calls the per-document execute for each document not
 * locked by another user, and finally shows the collected results. Subclasses choose which
 * documents qualify by overriding isMainDoc and isDeleteFromSystem; both return false here, so
 * only TEXTENCLOSURE documents pass the filters in this class.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import ru.priretec.core.Log;

public class DeleteActionBase implements ICommonAction {

    /**
     * Collects refusals and errors for the documents of one batch, and
     * HandlerUtils.showProcessResult displays them. The per-document execute appends to it, so the
     * batch execute must have created the list first.
     */
    public List<ProcessResult> docsProcessResult;

    /**
     * Subfolder of the current organisation's root whose folder type has the system name "Trash".
     * It stays null if the constructor's lookup throws.
     */
    protected Folder folderTrash;
    /**
     * Mover targeting folderTrash. It stays null if the constructor throws, and then the
     * per-document execute returns without moving anything out of a non-trash folder.
     */
    private MoveDoc mv;
    /**
     * Maps a document type system name to the message reported when that type is skipped. It is
     * null until loadExcludesDocType finds its config file.
     */
    protected Map<String, String> excludedDocTypes;

    public DeleteActionBase() {
        try {
            // Any exception here is only logged, so the object is still built, with folderTrash
            // and mv possibly null.
            folderTrash = ((Session.getSession().getCurrentOrg().getRootFolder())).getSubFolder(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Trash"));
            mv = new MoveDoc(folderTrash, false);

        } catch (Exception e) {
            Log.error("Ошибка удаления", e);
        }

    }

    /**
     * Each excludedeletedoctype element adds its systemName attribute as key and its text as
     * value. For example, systemName="X" with the text "skip" gives X -> "skip". If the file is
     * absent, the method returns early and any map from an earlier call stays unchanged. Entries
     * read before a parse error are kept.
     */
    public void loadExcludesDocType() {
        final File configXml = new File(Session.getSession().getConfig().getProperty("GlobalConfigDir"), "exludesDeleteDocTypes.xml");

        if (!configXml.exists()) {
            return;
        }

        excludedDocTypes = new HashMap<>();

        FileInputStream fileInputStream = null;
        XMLEventReader reader = null;
        try {
            fileInputStream = new FileInputStream(configXml);
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTDs and external entities are not needed for this config
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            reader = factory.createXMLEventReader(fileInputStream);
            while (reader.hasNext()) {
                XMLEvent event = (XMLEvent) reader.next();
                if (event.isStartElement()) {
                    // The comparison uses the full QName string, so an element in a namespace
                    // renders with its URI prefix and does not match.
                    if (event.asStartElement().getName().toString().equals("excludedeletedoctype")) {

                        Attribute systemNameAttr = event.asStartElement().getAttributeByName(QName.valueOf("systemName"));
                        String docType = systemNameAttr != null ? systemNameAttr.getValue() : null;
                        // getElementText moves the reader to the matching end element. An element
                        // with child elements throws here, and the catch below handles it. An
                        // element without systemName still has its text consumed but is not
                        // stored.
                        String message = reader.getElementText();

                        if (docType != null) {
                            excludedDocTypes.put(docType, message);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.error("Ошибка загрузки конфига пропуска документов по типам для удаления", ex);
        } finally {
            // The stream and the reader are closed in separate try blocks, so a failure closing
            // one does not skip the other.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    Log.error("Ошибка загрузки конфига пропуска документов по типам для удаления", ex);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException ex) {
                    Log.error("Ошибка загрузки конфига пропуска документов по типам для удаления", ex);
                }
            }
        }

    }

    @Override
    public void execute(IActionAccess acc, IProgressIndicator pi) {
        docsProcessResult = new ArrayList<>(1);

        // The config is reloaded on every run, so edits to the file take effect without a restart.
        loadExcludesDocType();
        IMultiDocActionAccess dacc = (IMultiDocActionAccess) acc;
        List<Doc> docList = dacc.getSelectedDocs();
        if (docList.isEmpty()) {
            return;
        }

        // Results are shown against the folder of the first selected document.
        Folder folder = docList.get(0).getFolder();
        Window parent = UITools.getComponentOwner(pi.getParentComponent());

        // The confirmation appears only if at least one selected document qualifies; otherwise the
        // action does nothing at all.
        if (checkMainDoc(docList)) {
            int ok = JOptionPane.showConfirmDialog(parent, "Удалить выбранные документы?",
                    "Внимание", JOptionPane.OK_CANCEL_OPTION);

            if (ok == JOptionPane.OK_OPTION) {
                // The flag is reset in the finally block, so it is cleared even if a document
                // throws.
                Session.getCoreManager().getFolderManager().setValueIsAdjusting(true);
                try {
                    int count = 0;
                    pi.setSize(docList.size());
                    for (Doc doc : docList) {
                        // Progress is set to the index before each document, so three documents
                        // report 0, 1 and 2.
                        pi.setProgress(count++);

                        if (DocumentFactory.getInstance().isDocLockedByDifferentUser(doc)) {

                            // With several documents, a locked one is recorded as a result. With a
                            // single document, the same message is shown in a dialog at once. In
                            // both cases the document is skipped.
                            if (docList.size() > 1) {
                                docsProcessResult.add(new ProcessResult(doc, "Документ заблокирован другим пользователем ! Удаление невозможно."));
                                continue;
                            } else {
                                JOptionPane.showMessageDialog(parent, "Документ заблокирован другим пользователем ! Удаление невозможно.",
                                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                                continue;
                            }

                        }
                        execute(doc, dacc, pi);

                    }
                } finally {
                    Session.getCoreManager().getFolderManager().setValueIsAdjusting(false);
                }
                HandlerUtils.showProcessResult(folder, acc, docsProcessResult);
            }
        }
    }

    private boolean checkMainDoc(List<Doc> docList) {
        boolean check = false;
        for (Doc doc : docList) {
            // The search stops at the first qualifying document; the rest of the list is left for
            // the per-document filter.
            if (isMainDoc(doc) || doc.getType().getSystemName().equals("TEXTENCLOSURE")) {
                check = true;
                break;
            }
        }

        return check;
    }

    /**
     * Returns true when no exclusions are loaded or when the type is not listed.
     */
    public boolean checkDocType(Doc doc) {

        return excludedDocTypes == null || excludedDocTypes.isEmpty() ? true : !excludedDocTypes.containsKey(doc.getType().getSystemName());
    }

    public void execute(Doc doc, IMultiDocActionAccess dacc, IProgressIndicator pi) {
        if (!isMainDoc(doc) && !doc.getType().getSystemName().equals("TEXTENCLOSURE")) {
            return;
        }

        if (!checkDocType(doc)) {
            String message = excludedDocTypes.get(doc.getType().getSystemName());
            // A null, empty or whitespace-only message (for example "  " matches \s*) skips the
            // document silently, with no result entry.
            if (message != null && !message.matches("\\s*")) {
                docsProcessResult.add(new ProcessResult(doc, message));
            }

            return;
        }

        // The system-deletion path calls doc.delete() directly and never touches the trash folder.
        if (isDeleteFromSystem(doc)) {
            try {
                // A document in a ToSend folder triggers an information dialog and is skipped
                // without a result entry.
                if (doc.getFolder().getType().getSystemName().equalsIgnoreCase("ToSend")) {
                    JOptionPane.showMessageDialog(dacc.getParentComponent(), "Невозможно удаление документа в выбранной папке!"
                            + " Пакет документов необходимо перенести в папку Документы(исходящие)/Редактируемые.", "Внимание", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // The TEXT link is found before doc.delete(). If several links point to TEXT
                // documents, the last one wins.
                List<Link> linkList = doc.getContent().getLinkList();
                Doc mainDoc = null;
                for (Link link : linkList) {
                    if (link.getLinkDoc().getType().getSystemName().equals("TEXT")) {
                        mainDoc = link.getLinkDoc();
                    }
                }

                doc.delete();
                if (mainDoc == null) {
                    return;
                }
                // Очистка ссылки с удаленного документа
                for (Link mainDocLink : mainDoc.getContent().getLinkList()) {
                    // After the deletion, links of the TEXT document whose target resolves to null
                    // are flagged for deletion, and all of its links are then saved.
                    if (mainDocLink.getLinkDoc() == null) {
                        mainDocLink.setDelete(true);
                    }
                }
                Session.getCoreManager().getLinkManager().saveLinks(mainDoc.getContent().getLinks().iterator());

            } catch (Exception e) {
                Log.error("Ошибка при удалении документов !", e);
                docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Ошибка при удалении документов !")));
            }
            // This return keeps the trash logic below from also running on this document.
            return;

        }

// Если удаляется из Корзины
        boolean folderDelete = doc.getFolder().equals(folderTrash);
        // folderDelete is true when the document already sits in the trash, and then it is deleted
        // permanently instead of moved.
        Window parent = UITools.getComponentOwner(pi.getParentComponent());

        if (DocumentFactory.getInstance().isDocLockedByDifferentUser(doc)) {

            JOptionPane.showMessageDialog(parent, "Документ заблокирован другим пользователем !",
                    "Ошибка", JOptionPane.WARNING_MESSAGE);

            return;
        }

// STATE: запрет удаления
        if (!folderDelete && doc.isStateSealed()) {
            // A sealed state blocks moving a document to the trash, but not purging it from the
            // trash.
            docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Статус документа запрещает удаление !")));
            return;
        }

        Org currentOrg = (Session.getSession()).getCurrentOrg();
        try {
            // One sealed linked document stops the whole document, and the message names that
            // linked document's type.
            for (Doc linkDoc : MoveDocUtils.getLinkDocList(doc)) {
                if (!folderDelete && linkDoc.isStateSealed()) {
                    docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("У документа \"" + linkDoc.getType().getName().trim() + "\" "
                            + "статус запрещает удаление !")));
                    return;
                }
            }

            if (!folderDelete) {
                if (mv == null) {
                    return;
                }
                // Linked documents are moved before the document itself. Those that are null,
                // belong to another organisation, or are sealed are left in place.
                if (isMainDoc(doc)) {
                    for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
                        Doc linkDoc = link.getLinkDoc();
                        if (linkDoc == null || !currentOrg.equals(linkDoc.getOrg()) || linkDoc.isStateSealed()) {
                            continue;
                        } else {

                            mv.execute(linkDoc);
                        }
                    }
                }
                mv.execute(doc);

            } else {
                if (isMainDoc(doc)) {
                    // The same filter applies when purging, so linked documents from other
                    // organisations or in a sealed state survive.
                    for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
                        Doc linkDoc = link.getLinkDoc();
                        if (linkDoc == null || !currentOrg.equals(linkDoc.getOrg()) || linkDoc.isStateSealed()) {
                            continue;
                        }

                        if (folderDelete) {
                            DocumentFactory.getInstance().deleteDocument(linkDoc, true);
                        }
                    }
                }
                DocumentFactory.getInstance().deleteDocument(doc, true);
            }
        } catch (Exception ex) {
            // An exception stops the remaining steps for this document only, and the batch
            // continues with the next one.
            Log.error("Ошибка при удалении документов !", ex);
            docsProcessResult.add(new ProcessResult(doc, new ECheckFailed("Ошибка при удалении документов !")));
        }

    }

    /**
     * Переопределить, если используется связь главного документа
     *
     * @param doc документ
     * @return true, если используется связь главного документа
     */
    public boolean isMainDoc(Doc doc) {
        // Because this returns false, the linked-document loops above never run, and only
        // TEXTENCLOSURE documents reach deletion.
        return false;
    }

    /**
     * A subclass returning true for a document sends it down the system-deletion path instead of
     * through the trash.
     */
    public boolean isDeleteFromSystem(Doc doc) {
        return false;
    }
}
