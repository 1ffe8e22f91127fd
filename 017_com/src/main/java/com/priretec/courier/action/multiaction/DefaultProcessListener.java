/*
 * Collects failed operation results so a caller can check for errors afterwards and list them.
 * Plain message-and-exception errors are wrapped in a placeholder document of a temporary type, so
 * every failure has the same DocProcessResult form.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.process.DocProcessResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DefaultProcessListener implements IProcessListener {

    protected final List failedResults = new ArrayList();

    public boolean hasErrors() {
        return !failedResults.isEmpty();
    }

    public List getFailedResults() {
        // Returns the list itself, so additions made later are visible to the caller.
        return failedResults;
    }

    public void registerTaskError(DocProcessResult result) {
        failedResults.add(result);
    }

    public void registerTaskError(String message, Exception ex) {
        DocType type = new DocType();
        type.setSystemName("TMP");
        type.setName("Ошибка выполнения операции");
        Doc doc = new Doc(type);
        try {
            doc.setFolder(Session.getDefaultFolder());
        } catch (SQLException ignore) { }

        failedResults.add(new DocProcessResult(doc, ex, message));
    }
}
