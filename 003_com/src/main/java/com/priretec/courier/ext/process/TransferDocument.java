/*
 * Moves a document into a repository folder chosen by its type and, for purchase cards, by the
 * placement mode stored in its fields. execute hands the document to transfer, which dispatches to
 * a per-type handler. Handlers get target folders from lazily cached getters, which look up
 * subfolders of the repository root and throw ECheckFailed when a path is absent. For purchase
 * cards and variances, links held by duplicate copies are first moved to the copy with the highest
 * database id, and old purchase-card copies may be removed through RemoveOldPurchase. The
 * three-argument move also creates and saves a NOTICEREG registration document whenever the target
 * is not flagged as the publication folder.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.model.ModelSetting;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Link;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.courier.ext.process.ved.RemoveCopyProcess;
import com.priretec.courier.ext.tools.link.ChangeDocLink;
import com.priretec.courier.ext.tools.link.DuplicateFilter;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import ru.priretec.clf.Log;

/**
* Класс отвечает за перемещение документов по папкам.
*
* @see AbstractDocumentProcess
*/
public class TransferDocument extends AbstractDocumentProcess {
    /**
     * Shared by all handlers; only the finest and isDebugEnabled levels are used to trace which
     * branch was taken and which folder was chosen.
     */
    private Log logger = Log.getLogger(getClass().getName());
    /**
     * Folder caches stay null until their getter first runs; getFolder throws rather than
     * returning null, so once set they hold a resolved folder for the life of this instance.
     */
    private Folder folderModify;
    private Folder folderNotice;
    private Folder folderArchive;
    private Folder folderRequest;
    private Folder folderOutgoin;

    public void execute(Document document) throws Exception {
        transfer(document);
    }

    /**
     * A document already linked to a NOTICEPUBLIC document never goes to publication; otherwise
     * the PUBLICATION field decides when the content declares it, and a document without that
     * field defaults to true.
     */
    private boolean isToNotice(Document document) throws Exception {
        // Если на текущий документ уже найдена публикация, то не надо в SMI
        Document oldNotice = ToolsOAPI.getLinkDocument(document,
            "NOTICEPUBLIC", "NOTICEPUBLIC");
        if (oldNotice != null) {
            return false;
        } // _ end getLinkDocument _
        if (document.getContent().getFields().getNames().contains(
                "PUBLICATION")) {
            return document.field("PUBLICATION").getBoolValue();
        }
        return true;
    }

    /**
     * Read fresh on every call, so each of the three mode predicates below queries the field
     * separately.
     */
    private String getModePlacing(Document document) throws Exception {
        return document.field("ModePlacing").getStringValue();
    }

    private boolean isQuotation(Document document) throws Exception {
        String value = getModePlacing(document);
        return "Запрос котировок".equals(value);
    }

    private boolean isPublicContest(Document document) throws Exception {
        String value = getModePlacing(document);
        return "Открытый конкурс".equals(value);
    }

    private boolean isAuction(Document document) throws Exception {
        String value = getModePlacing(document);
        // Both the plain and the electronic auction modes count as an auction, so either sends a
        // purchase card down the public-contest path.
        return "Аукцион".equals(value) || "Аукцион (электронный)".equals(value);
    }

    /**
     * Paths are relative to the root folder and use backslash separators; a missing subfolder
     * becomes an ECheckFailed carrying the requested path in its message.
     */
    private Folder getFolder(String folderPath) throws Exception {
        Folder outFolder = getRepository().getFolders().getRootFolder()
            .getSubfolder(folderPath);
        if (outFolder == null) {
            throw new ECheckFailed("Неправильно указан путь к папке: "
                + folderPath);
        }
        return outFolder;
    }

    /**
     * Builds a NOTICEREG document of form "Copy" that records the moved document: the mapped field
     * pairs are copied by ToolsOAPI.copyFields, DocTp gets the source type name and a NOTICEREG
     * link points back to the source.
     */
    private void createNotice(Document document) throws Exception {
        logger.finest("transfer createNotice");
        Map<String, String> fieldToField = new HashMap<String, String>();
        fieldToField.put("NumberDoc", "Number");
        fieldToField.put("RNDoc", "ReestrNum");
        fieldToField.put("ADDNumber", "NumberDoc");
        fieldToField.put("ManagerCode", "ManagerCode");
        fieldToField.put("ClientCode", "ClientCode");
        Document notice = getRepository().getDocs().makeNewDocument(
            "NOTICEREG", "Copy");
        ToolsOAPI.copyFields(notice, document, fieldToField);
        notice.field("DocTp").setStringValue(document.getTypeName());
        notice.getContent().getLinks().makeLink(document, "NOTICEREG");
        // Only the new notice is saved here; the source document's folder change from move is not
        // saved in this method.
        notice.save();
    }

    private Folder getFolderModify() throws Exception {
        if (folderModify == null) {
            folderModify = getFolder("Исходящие\\Изменения");
        }
        return folderModify;
    }

    private Folder getFolderNotice() throws Exception {
        if (folderNotice == null) {
            // The configured NAME_FOLDER_SMI setting overrides the default publication folder; a
            // null or empty value falls back to the built-in path.
            String folderPath = ModelSetting.getValue("NAME_FOLDER_SMI", -1);
            if (folderPath == null || folderPath.length() == 0) {
                folderPath = "Исходящие\\В журнал";
            } // _ end if path empty _
            folderNotice = getFolder(folderPath);
        }
        return folderNotice;
    }

    private Folder getFolderArchive() throws Exception {
        if (folderArchive == null) {
            folderArchive = getFolder("Архив");
        }
        return folderArchive;
    }

    private Folder getFolderRequest() throws Exception {
        if (folderRequest == null) {
            folderRequest = getFolder("Регистрация документов\\Контроль "
                + "входящих документов\\Контроль котировок");
        }
        return folderRequest;
    }

    private Folder getFolderOutgoin() throws Exception {
        if (folderOutgoin == null) {
            folderOutgoin = getFolder("Исходящие\\На отправку");
        }
        return folderOutgoin;
    }

    /**
     * Compares only the leaf name of the current folder, so a document in any folder named
     * "Контроль" goes to the outgoing folder and every other document goes to the archive.
     */
    Folder getFolderDefault(Document document) throws Exception {
        String name = document.getAttributes().getFolder().getName();
        Folder folder;
        if ("Контроль".equals(name)) {
            folder = getFolderOutgoin();
        } else {
            folder = getFolderArchive();
        } // _ end if outgoin _
        return folder;
    }

    /**
     * Only PURCHASECARD, VARIANCE, FAILURE and PR_RATING are handled; any other type is left where
     * it is without a message.
     */
    private void transfer(Document document) throws Exception {
        String docType = document.getType();
        // Процедура закупки
        if ("PURCHASECARD".equals(docType)) {
            transferPurchaseCard(document);
        } // _ end if purchaseCard _
          // Изменения
        else if ("VARIANCE".equals(docType)) {
            transferVariance(document);
        } // _ end if variance _
        else if ("FAILURE".equals(docType)) {
            transferOther(document);
        }
        else if ("PR_RATING".equals(docType)) {
            transferOther(document);
        } // _ end if other types _
    }

    /**
     * Three cases: a quotation request goes to the quotation-control folder with toNotice set, so
     * no NOTICEREG is made; a mode that is neither open contest nor auction goes to the archive
     * and gets a NOTICEREG; open contests and auctions are checked for duplicates and links before
     * choosing publication or the default folder.
     */
    private void transferPurchaseCard(Document document)
            throws Exception {
        boolean toNotice = false;
        Folder outFolder = null;
        String logQuatation = "transferPurchaseCard (Quotation) ";
        String logPublic = "transferPurchaseCard (PublicContest) ";
        logger.finest("transferPurchaseCard");
        if (isQuotation(document)) {
            logger.finest(logQuatation + "Запрос котировок. Удаление старой копии.");
            outFolder = getFolderRequest();
            // Запрос котировок - удаление старой копии процедуры закупки,
            // список папок передаётся в проверку verifyDocuments
            List<String> listFolders = new ArrayList<String>();
            listFolders.add("Архив");
            listFolders.add("Отправленные");
            listFolders.add("Текущие заявки на закупку");
            removeOldPurchaseCard(document, listFolders);
            toNotice = true;
        } // _ end if Quotation _
        else {
            if (!isPublicContest(document) && !isAuction(document)) {
                outFolder = getFolderArchive();
            } // _ end if not public contest _
            else {
                logger.finest(logPublic + "Открытий конкурс или аукцион");
                if (isDocumentFromIncomeFolder(document)) {
                    logger.finest(logPublic + "from income folder");
                    // changeLinks runs before the checks below, so links are moved onto the newest
                    // copy even on the paths that then return without moving the document.
                    boolean haveOldCopies = changeLinks(document);
                    boolean haveNoticePublic = !findNoticePublicByPurchaseCard(
                        document).isEmpty();
                    // For example, a card with a duplicate copy and a linked NOTICEPUBLIC stops
                    // here and stays in its income folder; with a duplicate but no NOTICEPUBLIC
                    // and no variance, the old copy is removed and the card continues to the
                    // publication check.
                    if (haveOldCopies && haveNoticePublic) {
                        logger.finest(logPublic + "Есть старая копия и извещение о публикации.");
                        return;
                    } // _ end if old copy _
                    else {
                        boolean haveVariance = !findVarianceByPurchaseCard(
                            document).isEmpty();
                        // если на процедуру закупки есть изменение -
                        // выполнение останавливается
                        if (haveVariance) {
                            logger.finest(logPublic + "Есть изменение.");
                            return;
                        } // _ end if variance _
                        else if (haveOldCopies && !haveNoticePublic) {
                            logger.finest(logPublic + "Есть старая копия и нет извещения. Удаление старой копии.");
                            // A null folder list makes verifyDocuments accept every old copy,
                            // unlike the quotation case.
                            removeOldPurchaseCard(document, null);
                        } // _ end if not old and not notice public _
                    } // _ end if not old _
                } // _ end if income _
                if (isToNotice(document)) {
                    logger.finest(logPublic + "На публикацию.");
                    toNotice = true;
                    outFolder = getFolderNotice();
                } // _ end if to notice _
                else {
                    outFolder = getFolderDefault(document);
                } // _ end if not notice _
            } // _ end if public contest _
        } // _ end if not req _
        if (logger.isDebugEnabled()) {
            logger.finest("transferPurchaseCard outFolder=" + ((outFolder != null) ? outFolder
                    .getPath()
                : "null"));
        }
        // outFolder is non-null on every path that reaches this call; move would otherwise skip
        // both the move and the NOTICEREG.
        move(document, outFolder, toNotice);
    }

    private List<Document> findVarianceByPurchaseCard(Document document)
            throws Exception {
        return ToolsOAPI.getLinks(document, "VARIANCE",
            "VARIANCE");
    }

    private List<Document> findPurchaseCardByVariance(Document document)
            throws Exception {
        return ToolsOAPI.getLinks(document, "VARIANCE",
            "PURCHASECARD");
    }

    private List<Document> findNoticePublicByPurchaseCard(Document document)
            throws Exception {
        return ToolsOAPI.getLinks(document, "NOTICEPUBLIC",
            "NOTICEPUBLIC");
    }

    /**
     * Checks the folder's type rather than its name, so any folder of type "Income" qualifies.
     */
    private boolean isDocumentFromIncomeFolder(Document document)
            throws Exception {
        String folderType = document.getAttributes().getFolder().getType();
        return "Income".equals(folderType);
    }

    /**
     * A variance taken from an income folder first relinks its purchase cards and itself; if no
     * purchase card is linked after that, a warning dialog is shown and nothing is moved. Each
     * linked open-contest or auction card still in an income folder is moved to the modifications
     * folder, and the variance is then sent to the publication folder.
     */
    private void transferVariance(Document document) throws Exception {
        Folder outFolderForPurchaseCard = getFolderModify();
        Folder outFolder = null;
        boolean toNotice = false;
        logger.fine("transferVariance");
        // Изменение лежит во входящей папке
        if (isDocumentFromIncomeFolder(document)) {
            logger.finest("transferVariance from income folder");
            findPurchaseCardAndChangeLinks(document);
            changeLinks(document);
            List<Document> listPurchaseCard = findPurchaseCardByVariance(document);
            if (listPurchaseCard.isEmpty()) {
                showMessage("titlePurchaseCardNotFound",
                    "warningPurchaseCardNotFound");
                return;
            } // _ end if purchaseCard not found _
            // outFolder is assigned only for the first qualifying card; later cards are moved too,
            // but the target is already the same publication folder.
            for (Document purchaseCard : listPurchaseCard) {
                // Тип закупки документа PURCHASECARD - Открытый конкурс или Аукцион
                boolean isPublic = isPublicContest(purchaseCard)
                    || isAuction(purchaseCard);
                if (isPublic) {
                    // если Документ PURCHASECARD лежит во входящей папке
                    if (isDocumentFromIncomeFolder(purchaseCard)) {
                        if (logger.isDebugEnabled()) {
                            logger.finest("transferVariance find purchaseCard from income folder to "
                                + ((outFolderForPurchaseCard != null) ? outFolderForPurchaseCard
                                        .getPath()
                                    : "null"));
                        }
                        // Uses the two-argument move, so moving the purchase card never creates a
                        // NOTICEREG.
                        move(purchaseCard, outFolderForPurchaseCard);
                        if (outFolder == null) {
                            outFolder = getFolderNotice();
                        } // _ end if null _
                    } // _ end if income _
                } // _ end if public _
            } // _ end for list _
        } // _ end if is income _
        // Иначе - в папку для публикации, если документ имеет признак
        // "Опубликовать", или в папку по умолчанию
        if (outFolder == null) {
            toNotice = isToNotice(document);
            outFolder = toNotice ? getFolderNotice() : getFolderDefault(document);
        } // _ end if outfolder is null _
        if (logger.isDebugEnabled()) {
            logger.finest("transferVariance outFolder=" + ((outFolder != null) ? outFolder
                    .getPath()
                : "null"));
        }
        move(document, outFolder, toNotice);
    }

    /**
     * Only the first VARIANCE link to a PURCHASECARD is examined. If that card is not in the
     * variance's folder, every purchase card in that folder with the same creator and organisation
     * has its duplicate links merged, so the later lookup can find a card that arrived alongside
     * the variance.
     */
    private void findPurchaseCardAndChangeLinks(Document variance)
            throws Exception {
        List<Link> listPurchaseCard = variance.getContent().getLinks()
            .getLinks("VARIANCE", "PURCHASECARD");
        if (listPurchaseCard.isEmpty()) {
            return;
        } // _ end if empty list _
        Document purchaseCard = listPurchaseCard.get(0).getFather();
        if (purchaseCard == null) {
            return;
        } // _ end if not found PURCHASECARD _
        Folder incomeFolder = variance.getAttributes().getFolder();
        // A card already sharing the variance's folder needs no search, since the income branch
        // handles it directly.
        if (purchaseCard.getAttributes().getFolder().equals(incomeFolder)) {
            return;
        } // _ end if in _
        SearchCondition search = getRepository().getSearch();
        search.setDocumentType("PURCHASECARD");
        FactoryFilter ff = search.getAttributes();
        search.add(ff.make("folder", "=", incomeFolder));
        search.add(ff.make("creatorId", "=", purchaseCard
            .getAttributes().getCreatorId()));
        search.add(ff.make("org", "=", purchaseCard
            .getAttributes().getOrg()));
        Collection<Document> listDocuments = search.getDocs();
        for (Document findPurchaseCard : listDocuments) {
            changeLinks(findPurchaseCard);
        } // _ end for each _
    }

    /**
     * A null folder leaves the document untouched; this overload never creates a NOTICEREG.
     */
    private void move(Document document, Folder outFolder) throws Exception {
        if (outFolder != null) {
            document.getAttributes().setFolder(outFolder);
        }
    }

    private void move(Document document, Folder outFolder, boolean toNotice)
            throws Exception {
        // The notice is created only after a successful move and only when the target is not the
        // publication folder.
        if (outFolder != null) {
            move(document, outFolder);
            if (!toNotice) {
                createNotice(document);
            }
        }
    }

    /**
     * Unlike the other handlers, this uses the two-argument move, so FAILURE and PR_RATING
     * documents never get a NOTICEREG.
     */
    private void transferOther(Document document) throws Exception {
        boolean toNotice = isToNotice(document);
        Folder outFolder = toNotice ? getFolderNotice()
            : getFolderDefault(document);
        if (outFolder != null) {
            move(document, outFolder);
        }
    }

    /**
     * Walks the duplicates reported by DuplicateFilter, keeping the highest id seen in maxId and
     * every other id in the list, swapping when a higher id appears. For document 10 with
     * duplicates 7 and 15: 7 is listed, then 15 replaces 10, which is listed, giving moveLink(15,
     * [7, 10]). Returns true when at least one duplicate was found.
     */
    private boolean changeLinks(Document document) throws Exception {
        DocIterator it = new DuplicateFilter(document).getDocIDIterator();
        List<Integer> list = new ArrayList<Integer>();
        int maxId = document.getId();
        while (it.hasNext()) {
            int id = it.next().getDBID();
            if (maxId < id) {
                int i = id;
                id = maxId;
                maxId = i;
            }
            list.add(new Integer(id));
        }
        boolean result = !list.isEmpty();
        // With no duplicates, moveLink is not called and the result tells callers there is no old
        // copy.
        if (result) {
            new ChangeDocLink().moveLink(maxId, list);
        }
        return result;
    }

    /**
     * The folder list, possibly null, is handed to a fresh RemoveOldPurchase for each call, so no
     * filter carries over between documents.
     */
    private void removeOldPurchaseCard(Document document, List<String> listFolders)
    throws Exception {
        RemoveOldPurchase process = new RemoveOldPurchase();
        process.setListFolders(listFolders);
        process.execute(document);
    }

    /**
     * Both strings come from MessagesGZ under the "process.TransferDocument." prefix; the modal
     * warning blocks until the user closes it.
     */
    private void showMessage(String titleId, String messageId) {
        String prefix = "process.TransferDocument.";
        String title = MessagesGZ.getString(prefix + titleId);
        String message = MessagesGZ.getString(prefix + messageId);
        JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(),
            message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Inner class so it can be created per call by removeOldPurchaseCard; it narrows
     * RemoveCopyProcess by vetoing old copies through verifyDocuments.
     */
    class RemoveOldPurchase extends RemoveCopyProcess {
        /**
         * Starts empty, which like null means every old copy passes verifyDocuments;
         * setListFolders may replace it with null.
         */
        private List<String> listFolders = new ArrayList<String>();

        public void setListFolders(List<String> listFolders) {
            this.listFolders = listFolders;
        }

        @Override
        protected boolean verifyDocuments(Doc newDoc, Doc oldDoc) throws Exception {
            // Folder names are matched case-insensitively against the old copy's leaf folder name;
            // a match returns false for that old copy, and otherwise it is accepted.
            if (listFolders != null && !listFolders.isEmpty()) {
                String folderName = oldDoc.getFolder().getName();
                for (String test : listFolders) {
                    if (test.equalsIgnoreCase(folderName)) {
                        return false;
                    }
                }
            } // _ end if not empty _
            return true;
        }
    }
}
