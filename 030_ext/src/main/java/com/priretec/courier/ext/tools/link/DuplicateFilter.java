/*
 * Builds select criteria that limit a document query to other documents sharing one document's
 * creator id and organization id, excluding that document by its id; it can be built from either a
 * Doc or a Document.
 */
package com.priretec.courier.ext.tools.link;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DuplicateFilter extends DefaultSelectCriteria {

    public DuplicateFilter(Doc doc) {
        IDocSelectCondition condition = new VersionDocSelectCondition(doc);
        addSelectCondition(condition);
    }

    public DuplicateFilter(Document doc) {
        IDocSelectCondition condition = new VersionDocSelectCondition(doc);
        addSelectCondition(condition);
    }

    class VersionDocSelectCondition implements IDocSelectCondition {

        private int creatorId;
        private int orgId;
        private int docId;

        public VersionDocSelectCondition(Doc doc) {
            this.creatorId = doc.getDBCreatorID();
            this.orgId = doc.getOrg().getDBID();
            this.docId = doc.getDBID();
        }

        public VersionDocSelectCondition(Document doc) {
            this.creatorId = doc.getAttributes().getCreatorId();
            this.orgId = doc.getAttributes().getOrganization().getId();
            this.docId = doc.getId();
        }

        /**
         * The appended text starts with AND, so the query passed in must already hold a WHERE
         * condition; setWhereValues fills its three placeholders in this order.
         */
        public String getSelectQuery(String query) {
            return query + " AND Doc.DBCreatorID=? AND Doc.Org=? AND Doc.ID <> ?";
        }

        /**
         * Binds from the given index and returns the next free one; for example, index 3 fills 3,
         * 4 and 5 and returns 6.
         */
        public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
            stmt.setInt(index++, this.creatorId);
            stmt.setInt(index++, this.orgId);
            stmt.setInt(index++, this.docId);
            return index;
        }
    };

}
