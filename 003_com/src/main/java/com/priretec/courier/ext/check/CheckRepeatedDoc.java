/*
 * Rejects a document that repeats another one, using two checks that run only when the configured
 * CheckConditions hold. checkRepeat runs the Doc.findRepeated prepared statement with the
 * document's id, creator and organisation. It throws a repeat error for the first returned
 * document whose folder's local organisation equals the document's owning organisation.
 * checkDuplicate runs only when field elements were configured. It selects documents of the same
 * type, under an IgnoreFolderTypeSelectCondition and one condition per listed field value, and
 * throws for the first different document with the same owner. checkDoc wraps every other failure
 * in ECheckFailed.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.ext.grouping.DocTypeSelectCondition;
import com.priretec.courier.ext.grouping.FieldValueSelectCondition;
import com.priretec.courier.ext.grouping.IgnoreFolderTypeSelectCondition;
import com.priretec.courier.ext.message.MessageFactory;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckRepeatedDoc extends AbstractCheckProc {

    private static final String ATTR_NAME = "name";
    private static final String TAG_FIELD = "field";

    private CheckConditions checker;
    /**
     * Names of the document fields that checkDuplicate matches on; an empty list turns that check
     * off.
     */
    private List<String> fields;

    public CheckRepeatedDoc() {
        super("Проверка дубликата документа");
        checker = new CheckConditions();
        fields = new ArrayList<String>();
    }

    public void init(Element xnode) {
        super.init(xnode);
        checker.init(xnode);

        // Only direct child elements named field, in any letter case, count. Under DOM rules, an
        // element without a name attribute adds an empty string.
        NodeList xList = xnode.getChildNodes();
        Element xChild;
        String name;

        int count = xList.getLength();
        for (int i = 0; i < count; i++) {
            Node xChild2 = xList.item(i);

            if (xChild2.getNodeType() != Node.ELEMENT_NODE
                || !xChild2.getNodeName().equalsIgnoreCase(TAG_FIELD)) {
                continue;
            }
            xChild = (Element)xChild2;

            name = xChild.getAttribute(ATTR_NAME);
            fields.add(name);
        }
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        try {
            checkExecutionOrder(dc);
        } catch (ECheckFailed e) {
            // ECheckFailed is rethrown as is, so the generic Exception branch below does not wrap
            // it.
            throw e;
        } catch (SQLException e) {
            // The cast is needed because initCause returns Throwable.
            throw (ECheckFailed)new ECheckFailed("Ошибка выполнения запросов к БД.", e).initCause(e);
        } catch (Exception e) {
            throw (ECheckFailed)new ECheckFailed("Ошибка", e).initCause(e);
        }
    }

    private void checkExecutionOrder(DocContent dc) throws Exception {
        checker.setDocContent(dc);
        // When the conditions do not hold, neither check runs and the document passes.
        if (!checker.isGood()) {
            return;
        }

        // checkRepeat runs first, so a repeat found by the query is reported even if the field
        // comparison would also match.
        checkRepeat(dc.getOwnedDoc());

        checkDuplicate(dc);
    }

    private void checkRepeat(Doc doc) throws Exception {
        int docId = doc.getDBID();
        int creatorId = doc.getDBCreatorID();
        int orgId = doc.getOrg().getDBID();

        // A creator id of 0 skips the query entirely.
        if (creatorId == 0) return;

        DBMS db = doc.getDBMS();
        PreparedStatement stmt = db.getStatement("Doc.findRepeated");

        Folder docFolder;
        int docID;
        try {
            // The parameters follow the query's order: the document's own id, its creator id, then
            // its organisation id.
            stmt.setInt(1, docId);
            stmt.setInt(2, creatorId);
            stmt.setInt(3, orgId);
            ResultSet rs = stmt.executeQuery();
            try {
                while (rs.next()) {
                    docID = rs.getInt(1);

                    try {
                        // Column 2 holds a folder id, and that folder's local organisation is
                        // compared with the document's owning organisation.
                        docFolder = Session.getCoreManager().getFolderManager().getFolder(rs.getInt(2));
                        if (!doc.getOrgOwned().equals(Session.getCoreManager().getOrgManager().getLocalOrg(docFolder.getLocalOrgId()))) {
                            continue;
                        }

                        // The first matching row ends the check by throwing, and the finally
                        // blocks still close the result set and the statement.
                        throw MessageFactory.getInstance().createEDocRepeat(docID, docFolder);
                    } catch (EDBObjectNotFound ex) {
                        // If the folder or organisation lookup throws EDBObjectNotFound, that row
                        // is skipped instead of failing the check.
                        continue;
                    }
                }
            }
            finally {
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
    }

    private void checkDuplicate(DocContent dc) throws Exception {
        if (fields.isEmpty()) {
            return;
        }

        Doc doc = dc.getOwnedDoc();
        DefaultSelectCriteria criteria = createSelectCriteria(dc);

        DocIterator it = criteria.getDocIDIterator();
        while (it.hasNext()) {
            Doc findDoc = it.next();
            // The selection can return the document itself, which equals excludes; only a document
            // with the same owning organisation counts as a duplicate.
            if (!doc.equals(findDoc) && doc.getOrgOwned().equals(findDoc.getOrgOwned())) {
                String message = "Есть дубликат документа {0} в папке {1}";
                throw MessageFactory.getInstance().createEDocRepeat(message, findDoc.getDBID(), findDoc.getFolder());
            }
        }
    }

    private DefaultSelectCriteria createSelectCriteria(DocContent dc) {
        DefaultSelectCriteria criteria = new DefaultSelectCriteria();

        criteria.addSelectCondition(createDocTypeCondition(dc.getType()));
        criteria.addSelectCondition(createFolderTrashCondition());

        String name;
        String value;
        for (Iterator<String> it = fields.iterator(); it.hasNext();) {
            name = it.next();
            // Each configured field's current value becomes one select condition, which is added
            // together with the type condition.
            value = dc.getField(name).getValue();

            criteria.addSelectCondition(createFieldCondition(name, value));
        }

        return criteria;
    }

    private IDocSelectCondition createFieldCondition(String name, String value) {
        // Every field condition gets type 0.
        int type = 0;
        return new FieldValueSelectCondition(name, value, type);
    }

    private IDocSelectCondition createDocTypeCondition(DocType docType) {
        List<DocType> types = new ArrayList<DocType>();
        types.add(docType);

        return new DocTypeSelectCondition(types);
    }

    private IDocSelectCondition createFolderTrashCondition() {
        return new IgnoreFolderTypeSelectCondition();
    }

}
