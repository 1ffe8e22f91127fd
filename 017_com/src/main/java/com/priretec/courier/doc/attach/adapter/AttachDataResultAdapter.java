/*
 * Handles Results attachments, whose stored data is a serialized list of document changes. Before
 * each read, it loads the change facts logged in the database for the document and for the
 * organisation named by the OrgSystemName parameter. It merges them with the list already in the
 * repository, or uses them alone if nothing is stored, writes the result back and deletes the
 * consumed log rows. All of this runs in one transaction on the attachment's DBMS, so the returned
 * bytes include any pending log entries. Before saving, an empty FileName is set to results.xml.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.doc.results.DocChangesList;
import com.priretec.courier.doc.results.DocLogUtils;
import com.priretec.courier.manager.CoreManager;
import com.priretec.courier.manager.ListenerManager;
import com.priretec.util.DBMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AttachDataResultAdapter extends AttachDataAdapter {
	
	public final static String RESULTS_FILE_NAME = "results.xml";
    public static final String ORG_SYSTEM_NAME = "OrgSystemName";
    public static final String ORG_ID = "OrgId";
	
    @Override
    public String[] getAttachTypes() {
        return new String[] { AttachTypes.Results.name() };
    }


    /**
     * The common FileName and Comment, plus two organisation parameters registered when the class
     * is initialised. readData reads only OrgSystemName and looks the id up again instead of using
     * OrgId.
     */
    private static final AttachParam[] PARAMS = { 
        	AttachParam.getParam(AttachParams.FileName),
            AttachParam.getParam(AttachParams.Comment),
            AttachParam.addParam(ORG_SYSTEM_NAME, String.class, "Организация", "Системное имя организации", true),
            AttachParam.addParam(ORG_ID, Integer.class, "ИД организации", "ИД организации", true)
    };
    
    @Override
    protected AttachParam[] getDefaultParams() {
        return PARAMS;
    }
    
	@Override
	public long readData(AttachData attach, OutputStream outputStream) throws SQLException, IOException {
    	
    	long result = 0;
    	DBMS dbms = attach.getDBMS();
    	// One transaction covers reading the log, rewriting the repository and deleting log rows.
    	// Any exception skips commitTransaction, and closeTransaction in finally always ends the
    	// transaction.
    	dbms.openTransaction();
    	try {
			String orgSystemName = getTextParam(attach, ORG_SYSTEM_NAME);
			int orgId = getCorrespondentId(dbms, orgSystemName);
			DocChangesList docChangeFromLog = readDocChangeFromLog(attach, orgSystemName, orgId);
			
			boolean haveData = REPOSITORY.haveData(attach);
	    	// With no new log entries, the stored data is returned unchanged and nothing is
	    	// written.
	    	if (docChangeFromLog.size() > 0) {
	    		DocChangesList docChange;
	    		if (haveData) {
	    			// The stored changes are read first, and the logged ones are added to that
	    			// list with addAll.
	    			docChange = readDocChangeFromRepository(attach);
	    			docChange.addAll(docChangeFromLog);
	    		}
	    		else {	    			
	    			docChange = docChangeFromLog;
	    		}
	    		// This goes through the inherited writeData, so the saved and DBMS checks and the
	    		// first-time record creation apply.
	    		writeDocChangeToRepository(attach, docChange);
	    		// Log rows are deleted only after the merged list is written, so a failed write
	    		// leaves them in place for the next read.
	    		cleanUpDocChangeFactRecords(dbms, orgId, attach.getDocId());
	    	}

	    	result = REPOSITORY.readData(attach, outputStream);
	    	dbms.commitTransaction();
    	}
		catch (SQLException e) {
			throw e;
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new IOException(e);
		} 
    	finally {
    		dbms.closeTransaction();
    	}
    	
    	return result;
    }

	private DocChangesList readDocChangeFromLog(AttachData attach, String orgSystemName, int orgId)
			throws Exception, SQLException {
		DocLogUtils docLogUtils = DocLogUtils.getInstance();
		return docLogUtils.unmarchalDocChangeFactFromDatabase(
			attach.getDBMS(),
			attach.getDocId(),
			orgSystemName
		);
	}

	private int getCorrespondentId(DBMS dbms, String orgSystemName) throws SQLException {
		// A fresh CoreManager bound to the same DBMS resolves the organisation by system name. Its
		// database id is what the log cleanup filters on.
		CoreManager coreManager = new CoreManager(new ListenerManager());
    	coreManager.setDBMS(dbms);
    	Org correspondent = coreManager.getOrgManager().getOrgBySystemName(orgSystemName);
	    return correspondent.getDBID();
	}

	private DocChangesList readDocChangeFromRepository(AttachData attach)
			throws SQLException, IOException, Exception {
		// The whole stored list is buffered in memory before it is unmarshalled.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		REPOSITORY.readData(attach, outputStream);		
		ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
		return DocLogUtils.getInstance().unmarshallDocChangeFacts(inputStream);
	}

	private void writeDocChangeToRepository(AttachData attach, DocChangesList docChange) throws Exception,
			SQLException, IOException {
		DocLogUtils docLogUtils = DocLogUtils.getInstance();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		docLogUtils.saveDocChangeFacts(docChange, outputStream);
		byte[] byteArray = outputStream.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
		writeData(attach, inputStream, byteArray.length);
	}

	private void cleanUpDocChangeFactRecords(DBMS dbms, int orgId, int docId) throws SQLException {
		// Binds the organisation id first and the document id second. The statement is closed even
		// if the update fails.
		PreparedStatement preparedStatement = dbms.getStatement("ResultsLog.deleteResultsLog");
		try {
			preparedStatement.setInt(1, orgId);
			preparedStatement.setInt(2, docId);
			preparedStatement.executeUpdate();
		} finally {
			preparedStatement.close();
		}
	}
	
	@Override
	public void beforeSaveData(AttachData attachData) throws SQLException, IOException {
		// A null or empty file name becomes results.xml, so the FileName check in writeData passes
		// on the first write.
		String fileName = PARAMS_TOOLS.getTextParam(attachData, AttachParams.FileName);
		if (fileName == null || fileName.isEmpty())
			PARAMS_TOOLS.setParam(attachData, AttachParams.FileName, RESULTS_FILE_NAME);
	}
}
