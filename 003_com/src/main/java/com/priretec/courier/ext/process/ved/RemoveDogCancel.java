/*
 * Runs the Rule.RemoveDogCancel query with the processed document's DBID and deletes the document
 * it finds, but only when every found document is in state 1. findDoc keeps the last state-1
 * document in foundDoc and clears it at the first document in any other state. execute then throws
 * ECheckFailed if the query returned rows but no document was kept, and does nothing if it
 * returned no rows.
 */
package com.priretec.courier.ext.process.ved;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Удаляет документ, найденный запросом Rule.RemoveDogCancel,
 * если найденные документы находятся в начальном состоянии
 */

public class RemoveDogCancel extends DocProcess {
    private DBMS db;
    private Doc foundDoc;

    @Override
    public boolean execute (Doc doc) throws Exception {
        // The connection is taken from the processed document on every call.
        this.db = doc.getDBMS();
        if (findDoc(doc)) {
            if (this.foundDoc == null) throw new ECheckFailed ("Нельзя восстановить состояние расторгнутого договора.");
            DocumentFactory.getInstance().deleteDocument(this.foundDoc, true);
        }
        return true;
    }

    //находим документы по запросу; если хоть один не в состоянии 1, удалять нечего
    private boolean findDoc(Doc doc) throws Exception {
        PreparedStatement stmt = this.db.getStatement("Rule.RemoveDogCancel");
        boolean goodFind = false;
        this.foundDoc = null;
        try {
            stmt.setInt(1, doc.getDBID());
            ResultSet rs = stmt.executeQuery();
            try {
                // For example, states 1 and 1 keep the second document; states 1 and 2 stop the
                // loop with nothing kept. At most one document is ever deleted.
                while (rs.next()) {
                    goodFind = true;
                    DefaultSelectCriteria filter = new DefaultSelectCriteria();
                    filter.addSelectCondition(new DocIdSelectCondition(rs.getInt(1)));
                    DocIterator docIterator = filter.getDocIDIterator();
                    // An ID that matches no document is skipped but still counts as a found row.
                    Doc find = docIterator.hasNext() ? docIterator.next() : null;
                    if (find != null) {
                        int state = find.getState().getDBID();
                        if (state == 1) {
                            this.foundDoc = find;
                        }
                        else {
                            this.foundDoc = null;
                            break;
                        }
                    }
                }
            } finally {
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
        // True when the query returned at least one row, regardless of the states found.
        return goodFind;
    }
}
