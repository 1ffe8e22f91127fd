/*
 * Attachment whose content is a list of document change facts. Reading it first merges the latest
 * changes from the document log into the data file and then streams that file. Saving copies a
 * pending file only when it exists and is not named results.xml; otherwise the pending file is
 * dropped and nothing is copied.
 */
package com.priretec.courier.doc.attach;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.results.DocChangesList;
import com.priretec.courier.doc.results.DocLogUtils;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Map;

public class AttachResults extends AttachData {

    public AttachResults(AttachType type, File dataFile, Map params) {
        super(type, dataFile, params);
    }

    /**
     * A missing pending file, or one named results.xml, only reserves a new target name; no
     * content is copied.
     */
    protected void saveDataFile(Doc doc) throws IOException {
        if (externalDataFile != null) {
            boolean namesEquals = "results.xml".equals(externalDataFile.getName());
            if (externalDataFile.exists() && !namesEquals) {
                super.saveDataFile(doc);
            } else {
                this.dataFile = buildFileName(doc, externalDataFile.getName());
                setDataFile(null);
            }
        }
    }

    /** The store takes no copy either: the results are written from the log when read. */
    public void beforeSaveData() throws SQLException, IOException {
        if (externalDataFile != null && (!externalDataFile.exists() || "results.xml".equals(externalDataFile.getName())))
            setDataFile(null);
        super.beforeSaveData();
    }

    public InputStream getDataStream(DBMS dbms, int logId) throws Exception {
        saveToFile(dbms, getDataFile(), logId);
        return super.getDataStream(dbms, logId);
    }

    /**
     * Runs only when the log has changes. The log changes come first, followed by the facts
     * already in the data file, and the merged list overwrites that same file.
     */
    private void saveToFile(DBMS dbms, File file, int docLogID) throws Exception {
        DocChangesList lastChanges = getLastChanges(dbms, docLogID);
        if (lastChanges.size() > 0) {
            DocChangesList docChangesList = DocLogUtils.getInstance().unmarshallDocChangeFactsFromFile(getDataFile());
            lastChanges.addAll(docChangesList);
            DocLogUtils.getInstance().saveDocChangeFactsToFile(lastChanges, file);
        }
    }

    private DocChangesList getLastChanges(DBMS dbms, int docLogID) throws Exception {
        // The organisation system name is taken from the OrgSystemName attachment parameter.
        String orgSystemName = getTextFromParam("OrgSystemName");
        return DocLogUtils.getInstance().unmarchalDocChangeFactFromDatabase(dbms, docLogID, orgSystemName);
    }
}
