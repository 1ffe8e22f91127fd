/*
 * Merges duplicate copies of a document into the processed one and deletes them. init reads an
 * optional script that decides whether a confirmation dialog is shown and which check script
 * applies to each document type. The list-level execute asks for confirmation if required and then
 * delegates to DocListProcess. The per-document execute runs initFilter, the select query,
 * verifyDocuments and changeLinksAndRemoveOldDocument in that order, and each document's link
 * rewrites and deletions run in one database transaction. The filter, its condition and the
 * ToolsScript instance are kept in fields and reused across calls.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.manager.LinkManager;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

/**
 * Удаление старых версий и копий документов-дубликатов:
 * переносим ссылки с документов-дубликатов
 * на обрабатываемый документ и удаляем дубликаты.
 */
public class RemoveCopyProcess extends DocListProcess implements IRuleProcess {

    private final Log logger = Log.getLogger(getClass().getName());
    /**
     * Shared database access, used both for the transaction and for the prepared link statements.
     */
    private final DBMS db = Session.getCoreManager().getDBMS();
    /**
     * Built by initFilter on the first document and then reused; only its condition is re-pointed
     * at each new document.
     */
    private DocSelectCriteria filter;
    private VersionDocSelectCondition condition;
    /**
     * When true and the rule has an action access, the list-level execute shows a yes/no dialog
     * first; init can switch it off.
     */
    private boolean question = true;
    /**
     * Created on the first script check and reused afterwards, with its script file and source and
     * destination documents reset for each check.
     */
    private ToolsScript toolsScript;
    /**
     * Maps a document type system name to the check script file name read by init; when empty, no
     * duplicate is checked.
     */
    private Map<String, String> mapScript;

    public RemoveCopyProcess() {
        mapScript = new HashMap<String, String>();
    }
    //Загружаем параметры, заданные в скрипте:
    //	*  в первой строке false или 0 - удаление происходит без запроса подтверждения,
    //	   любое другое значение - с запросом подтверждения
    //	*  в следующих строках <код_типа_документа> : <файл сценария для проверки>
    //Пример
    //	* 1
    //	* ZAMZGOSZ : ZgosCompare.seg
    //Таким образом, документ ZAMZGOSZ будет проходить проверку заданным скриптом.
    public void init(RouteScript script) throws Exception {
        // Without a script file the defaults stay: confirmation is asked and no per-type checks
        // run.
        if (!script.isFileExists())
            return;
        BufferedReader reader = new BufferedReader(new FileReader(script.getFile()));
        StringBuffer buf = new StringBuffer();
        try {
            // The first line feeds only the confirmation flag; on an empty file readLine returns
            // null, StringBuffer appends the text "null", parseInt fails and the flag keeps its
            // value.
            buf.append(reader.readLine());
            while (reader.ready()) {
                String text = reader.readLine();
                // A line such as "ZAMZGOSZ : ZgosCompare.seg" splits at the first colon into key
                // "ZAMZGOSZ" and value "ZgosCompare.seg". Lines with no colon or with a colon at
                // position 0 are ignored, and a later line for the same type overwrites an earlier
                // one.
                int index = text.indexOf(':');
                if (index > 0) {
                    String docType = text.substring(0, index).trim();
                    String fileName = text.substring(index + 1).trim();
                    this.mapScript.put(docType, fileName);
                }
            }
        }
        finally {
            reader.close();
        }
        String val = buf.toString().trim();
        // "false" in any letter case turns confirmation off. Otherwise a number decides: "0" gives
        // false, "1" or "5" gives true, and non-numeric text leaves the flag unchanged.
        if (Boolean.FALSE.toString().equalsIgnoreCase(val)) {
            this.question = false;
        }
        else {
            try {
                this.question = Integer.parseInt(val) != 0;
            }
            catch (Exception e) {
                //пропускаем
            }
        }
    }

    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        // The dialog needs the action access for its parent component, so without one processing
        // runs straight away.
        if (this.question && this.getRule().getActionAccess() != null) {
            int res = JOptionPane.showConfirmDialog(
                    this.getRule().getActionAccess().getParentComponent(),
                    "Внимание! Выполнение данной операции ведет к удалению старых версий документов.\n" +
                            "Вы уверены, что хотите выполнить эту операцию?",
                    "Удаление старых версий документов",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                return super.execute(pi, docList);
            }
            else {
                // Declining returns an empty result list, and no document is touched.
                return new ArrayList<ProcessResult>();
            }
        }
        else {
            return super.execute(pi, docList);
        }
    }

    public boolean execute (Doc doc) throws Exception {
        // Points the shared condition at this document, so the query returns all documents with
        // its DBCreatorID and organization; this can include the document itself, which is skipped
        // when links are moved.
        initFilter (doc);
        if (this.logger.isLoggable(Importance.FINEST))
            this.logger.finest("RemoveCopyProcess seek documents");
        DocIterator docIterator = this.filter.getDocIDIterator();
        if (this.logger.isLoggable(Importance.FINEST))
            this.logger.finest("RemoveCopyProcess find " + docIterator.size() + " documents");
        // Any ECheckFailed from here aborts before any database change is made.
        List<Doc> docs = verifyDocuments(doc, docIterator);
        changeLinksAndRemoveOldDocument (doc, docs);
        if (this.logger.isLoggable(Importance.FINEST))
            this.logger.finest("RemoveCopyProcess stop document id=" + doc.getDBID());
        // Returns true whenever no exception occurred, even when no duplicates were found.
        return true;
    }


    /**
     * Script-API entry: unwraps the DocumentImpl and runs the same per-document logic, so any
     * other Document implementation fails the cast.
     */
    public boolean execute(Document document) throws Exception {
        return execute(((DocumentImpl) document).getWrappedDoc());
    }

    //В данном методе проводятся проверки. Документ doc - это документ, к которому мы прикрепляем документы-дубликаты
    //docIterator - список дубликатов. Из этого списка составляем список проверенных. Если документ не прошел проверку, он в него не попадает.
    private List<Doc> verifyDocuments(Doc doc, DocIterator docIterator) throws Exception {
        int idNew = doc.getDBID();
        // The first pass fails fast on structural problems. For example, with processed DBID 120,
        // matches 100 and 120 pass, while a match with DBID 130 throws because the processed
        // document must be the newest copy.
        List<Doc> result = new ArrayList<Doc>(docIterator.size());
        while (docIterator.hasNext()) {
            Doc oldDoc = docIterator.next();
            int idOld = oldDoc.getDBID();
            if (!oldDoc.getType().equals(doc.getType())) {
                throw new ECheckFailed ("Найден документ другого типа с аналогичным идентификатором.");
            }
            if (idOld > idNew) {
                throw new ECheckFailed("Обрабатываемый документ не является последней копией этого документа.");
            }
            result.add(oldDoc);
        }

        // The second pass runs only after every match has passed the first. It drops matches that
        // their type's script rejects, so those documents stay in the database unmerged.
        Iterator<Doc> it = result.iterator();
        while (it.hasNext()) {
            Doc oldDoc = it.next();
            if (!verifyDocuments(doc, oldDoc)) {
                it.remove();
            }
        }
        return result;
    }

    //проверка документа сценарием, заданным для его типа
    protected boolean verifyDocuments(Doc newDoc, Doc oldDoc) throws Exception {
        // No mappings at all, or none for this type, means every match is accepted.
        if (this.mapScript.isEmpty())
            return true;
        String docType = newDoc.getType().getSystemName();
        String fileName = this.mapScript.get(docType);
        if (fileName == null)
            return true;
        RouteScript routeScript = new RouteScript(fileName);

        // A type that is mapped but whose script file is missing is an error, not an acceptance.
        if (!routeScript.isFileExists())
            throw new ECheckFailed("Для проверки документа не существует сценария \"" + fileName + "\".");
        // The rule and auto-clear are set once, when the shared ToolsScript is first created.
        if (this.toolsScript == null) {
            this.toolsScript = new ToolsScript();
            this.toolsScript.setRule(this.getRule());
            this.toolsScript.setAutoClear(true);
        }
        // The processed document is the destination and the duplicate is the source of the script
        // run.
        this.toolsScript.setScriptFile(routeScript.getFile());
        this.toolsScript.setDestDoc(newDoc);
        this.toolsScript.setSrcDoc(oldDoc);
        Object result = this.toolsScript.getValue();
        // A null script value accepts the duplicate; otherwise ToolsScript.getResult decides.
        return result == null || this.toolsScript.getResult(result);
    }

    //тут идет смена всех ссылок документов-дубликатов, сменяем на документ doc и удаляем дубликаты
    private void changeLinksAndRemoveOldDocument (Doc doc, List<Doc> docs) throws Exception {
        int idNew = doc.getDBID();
        // Commit happens only after every duplicate has been handled and listeners have been
        // notified, and closeTransaction runs in the finally block whether or not commit was
        // reached.
        this.db.openTransaction();
        try {
            PreparedStatement updateItem = this.db.getStatement("Link.ChangeItemDoc");
            PreparedStatement updateOwner = this.db.getStatement("Link.ChangeOwnerDoc");
            PreparedStatement updateRestore = this.db.getStatement("Link.ChangeDeletedDoc");
            try {
                Iterator<Doc> it = docs.iterator();
                while (it.hasNext()) {
                    Doc old = it.next();
                    int idOld = old.getDBID();
                    // The processed document usually appears among the matches and must not be
                    // merged into itself.
                    if (idNew == idOld) {
                        continue;
                    }
                    if (this.logger.isLoggable(Importance.FINEST)) {
                        this.logger.finest("RemoveCopyProcess modify document id=" + idOld + " links change to id=" + idNew);
                    }
                    // ссылки из других документов
                    updateItem.setInt(1, idNew);
                    // Binds the new ID, the processed document's creator ID and organization
                    // system name, the old ID and the new ID again, in the positional order
                    // Link.ChangeItemDoc expects.
                    updateItem.setInt(2, doc.getDBCreatorID());
                    updateItem.setString(3, doc.getOrg().getSystemName());
                    updateItem.setInt(4, idOld);
                    updateItem.setInt(5, idNew);
                    updateItem.executeUpdate();
                    // ссылки в старом добавляем в текущий документ
                    updateOwner.setInt(1, idNew);
                    // Binds the new ID, the old ID and the new ID twice more for
                    // Link.ChangeOwnerDoc.
                    updateOwner.setInt(2, idOld);
                    updateOwner.setInt(3, idNew);
                    updateOwner.setInt(4, idNew);
                    updateOwner.executeUpdate();

                    //обновляем объект-дубликат
                    refreshLink(old);
                    //удаляем дубликат
                    removeDocument(old);

                    if (this.logger.isLoggable(Importance.FINEST)) {
                        this.logger.finest("RemoveCopyProcess update current document id=" + idNew);
                    }
                    // Runs after the duplicate's link list has been reloaded and the duplicate
                    // deleted. It binds the new ID and the processed document's creator ID and
                    // organization, then the duplicate's creator ID and organization.
                    updateRestore.setInt(1, idNew);
                    updateRestore.setInt(2, doc.getDBCreatorID());
                    updateRestore.setString(3, doc.getOrg().getSystemName());
                    updateRestore.setInt(4, old.getDBCreatorID());
                    updateRestore.setString(5, old.getOrg().getSystemName());
                    updateRestore.executeUpdate();
                }
                // Runs once per document, after the loop and before commit, covering the processed
                // document and everything now linked to it.
                fireChangeLinks(doc);
                this.db.commitTransaction();
            }
            finally {
                // The statements are closed even when an update or deletion throws.
                if (updateItem != null) {
                    updateItem.close();
                }
                if (updateOwner != null) {
                    updateOwner.close();
                }
                if (updateRestore != null) {
                    updateRestore.close();
                }
            }
        }
        finally {
            this.db.closeTransaction();
        }
    }

    private void fireChangeLinks(Doc doc) throws Exception {
        // The processed document's links are reloaded first, so the linked-document lookup sees
        // the links moved from the duplicates.
        refreshLink(doc);
        // The set removes repeated IDs; the processed document's own ID is added so that it is
        // notified as well.
        Set<Integer> set = new HashSet<Integer>();
        LinkManager linkManager = Session.getCoreManager().getLinkManager();
        Iterator<Integer> it = linkManager.getLinkedDocuments(doc.getContent().getLinks().iterator());
        while (it.hasNext()) {
            set.add(it.next());
        }
        set.add(new Integer(doc.getDBID()));
        linkManager.fireChangeLinkedDocuments(set.iterator());
    }

    private void removeDocument(Doc doc) throws Exception {
        DocumentFactory.getInstance().deleteDocument(doc, true);
    }

    private void refreshLink(Doc doc) throws Exception {
        // Replaces the in-memory link list with what LinkManager currently returns for the
        // document.
        List<Link> links = Session.getCoreManager().getLinkManager().getLinks(doc);
        doc.getContent().setLinkList(links);
    }

    private void initFilter(Doc doc) {
        // Runs once; later calls only update the existing condition.
        if (this.filter == null) {
            this.filter = new DefaultSelectCriteria();
            this.condition = new VersionDocSelectCondition();
            this.filter.addSelectCondition(this.condition);
        }
        this.condition.setDoc(doc);
    }

    /**
     * Narrows the base document query to documents with the same DBCreatorID and the same
     * organization DBID.
     */
    class VersionDocSelectCondition implements IDocSelectCondition {

        private int dbCreatorID;
        private int orgCreatorID;

        public String getSelectQuery(String query) {
            return query + " AND Doc.DBCreatorID=? AND Doc.Org=?";
        }

        /**
         * Binds both values starting at the given index and returns the next free one; for
         * example, index 3 binds positions 3 and 4 and returns 5.
         */
        public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
            int result = index;
            stmt.setInt(result++, this.dbCreatorID);
            stmt.setInt(result++, this.orgCreatorID);
            return result;
        }

        /**
         * Must be called before each query, which initFilter does for every processed document.
         */
        void setDoc(Doc doc) {
            this.dbCreatorID = doc.getDBCreatorID();
            this.orgCreatorID = doc.getOrg().getDBID();
        }
    }
}
