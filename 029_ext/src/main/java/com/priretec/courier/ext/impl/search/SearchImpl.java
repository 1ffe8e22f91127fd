/*
 * Runs a search whose root filter group is the search itself. getDocs and getCountDocs wrap the
 * group's condition in an IDocSelectCondition, add it to a fresh DefaultSelectCriteria and let it
 * query the database. getDocs then turns each returned ID into a Document through the repository,
 * while the collection overload of getDocs instead filters the given documents in memory with
 * isFilter.
 */
package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.impl.RepositoryDocImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.FilterGroup;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.IDocSelectCondition;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

public class SearchImpl extends FilterGroupImpl implements SearchCondition {

    static Log logger = Log.getLogger(SearchImpl.class.getName());
    private Repository repository;
    private String documentType;
    private FactoryFilterField fields;
    private FactoryFilterTable table;
    private FactoryFilterAttribute attributes;

    public SearchImpl(Repository repository) {
        this.repository = repository;
        this.fields = new FactoryFilterField(this);
        this.table = new FactoryFilterTable(this);
        this.attributes = new FactoryFilterAttribute(this);
    }

    public String getDocumentType() {
        return this.documentType;
    }

    public void setDocumentType(String type) {
        this.documentType = type;
    }

    public FactoryFilter getAttributes() {
        return this.attributes;
    }

    public FactoryFilter getFields() {
        return this.fields;
    }

    public FactoryFilter getTable(String tableName) {
        // Every call returns the same factory object, only after calling setTable on it with the
        // new name.
        this.table.setTable(tableName);
        return this.table;
    }

    public FactoryFilter table(String tableName) {
        return this.getTable(tableName);
    }

    public FilterGroup mekeGroup() {
        return new FilterGroupImpl();
    }

    public Collection<Document> getList() throws Exception {
        return this.getDocs();
    }

    public Collection<Document> getDocs() throws Exception {
        // A new criteria and a new Condition are built per call, so a failure flag from an earlier
        // run does not carry over.
        DocSelectCriteria criteria = this.getSelectCriteria();
        criteria.addSelectCondition(this.getSelectCondition());
        try {
            if (logger.isLoggable(Importance.FINEST)) {
                logger.finest("OAPI Search documents in database. Start");
            }
            DocIterator docIterator = criteria.getDocIDIterator();
            if (logger.isLoggable(Importance.FINEST)) {
                logger.finest("OAPI Search documents in database. Stop");
            }
            Collection<Document> docs = new ArrayList<Document>();
            // The repository's document collection is cast to RepositoryDocImpl, which supplies
            // makeDocument, so only that implementation works here.
            RepositoryDocImpl impl = (RepositoryDocImpl)this.repository.getDocs();
            while (docIterator.hasNext()) {
                docs.add(impl.makeDocument(docIterator.next()));
            }
            return docs;
        } catch (Exception exc) {
            // Load failures are logged and rethrown unchanged.
            logger.severe("OAPI Search error load documents: " + exc.toString(), exc);
            throw exc;
        }
    }

    public int getCountDocs() throws Exception {
        DocSelectCriteria criteria = this.getSelectCriteria();
        criteria.addSelectCondition(this.getSelectCondition());
        if (logger.isLoggable(Importance.FINEST)) {
            logger.finest("OAPI Search count documents in database. Start");
        }
        // Counts matches without loading any documents.
        int rc = criteria.getDocCount();
        if (logger.isLoggable(Importance.FINEST)) {
            logger.finest("OAPI Search count documents in database. Stop");
        }
        return rc;
    }

    /**
     * No database access: each given document is tested with isFilter of the root group, and the
     * result keeps the input's order.
     */
    public Collection<Document> getDocs(Collection<Document> documents) throws Exception {
        Collection<Document> result = new ArrayList<Document>();
        for (Document doc : documents) {
            if (this.isFilter(doc)) {
                result.add(doc);
            }
        }
        return result;
    }

    public Collection<Document> docs(Collection<Document> documents) throws Exception {
        return this.getDocs(documents);
    }

    private DocSelectCriteria getSelectCriteria() {
        return new DefaultSelectCriteria();
    }

    private IDocSelectCondition getSelectCondition() {
        return new Condition(this.getCondition());
    }

    /**
     * Adapts the root QueryCondition to IDocSelectCondition; error remembers whether building the
     * fragment failed.
     */
    private class Condition implements IDocSelectCondition {
        QueryCondition desiner;
        boolean error;

        Condition(QueryCondition desiner) {
            this.error = false;
            this.desiner = desiner;
        }

        public String getSelectQuery(String query) {
            // The appended fragment narrows the given query and refers to Doc.ID, so that query
            // must expose the document table as Doc.
            StringBuffer buf = new StringBuffer(query).append(" AND ");
            try {
                buf.append(this.desiner.getSelectQuery());
            } catch (Exception exc) {
                SearchImpl.logger.severe("OAPI Search error build select query: " + exc.toString(), exc);
                // On failure an always-false test keeps the SQL valid and returns no rows, and the
                // flag stops setWhereValues from binding values for placeholders that were never
                // written.
                buf.append(" 0 <> 0");
                this.error = true;
            }
            if (SearchImpl.logger.isLoggable(Importance.FINEST)) {
                SearchImpl.logger.finest("OAPI Search select query: " + buf);
            }
            return buf.toString();
        }

        public int setWhereValues(PreparedStatement stmt, int index) throws SQLException {
            int result = index;
            if (!this.error) {
                result = this.desiner.setWhereValues(stmt, result);
            }
            return result;
        }
    }
}
