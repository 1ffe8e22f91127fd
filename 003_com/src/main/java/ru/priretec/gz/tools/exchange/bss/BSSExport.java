/*
 * Turns every row of the CONTRACT table (with an optional configured table-name prefix) into one
 * outgoing XML message file and returns the messages. doExport opens a transaction and the five
 * statements kept in fields, and the append methods read those fields, so the helpers work only
 * while doExport holds them open. Each contract row becomes a DOCUMENT element whose columns are
 * attributes; it holds a CONBUDGET list and a CONSTAGE list, and each stage holds its own
 * STAGEBUDGET list. Each message takes the next number from a stored counter, is written through
 * XMLUtil, and queues a T_RNK_OUT delete/insert pair that runs as one batch just before the
 * commit.
 */
package ru.priretec.gz.tools.exchange.bss;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;
import ru.priretec.gz.tools.exchange.bss.xml.XMLUtil;

class BSSExport {
	
	private static final Log LOG = Log.getLogger(BSSExport.class.getName());

	/**
	 * Opened in doExport and closed there in reverse order, so they are null or closed outside a
	 * doExport call.
	 */
	private Statement contractStatement;
	private PreparedStatement conbudgetStatement;
	private PreparedStatement constageStatement;
	private PreparedStatement stagebudgetStatement;
	/**
	 * Collects a DELETE/INSERT pair per message that has a DOC_NUMBER; the batch runs once, after
	 * every message has been built.
	 */
	private Statement rnkStatement;
	/**
	 * Reset at the start of each doExport, so a failure deletes only the files stored during this
	 * run.
	 */
	private List<File> storedFiles;

	/**
	 * Each statement is closed in reverse order of opening, and the transaction is closed last.
	 * Any failure is logged and swallowed, the message files stored so far are deleted, and the
	 * result is null.
	 */
	public List<Message> doExport() {
		LOG.finest("export started");
		List<Message> messages = null;
		this.storedFiles = new ArrayList<File>();
		try {
			DBUtil dbutil = DBUtil.getInstance();
			dbutil.openTransaction();
			try {
				this.contractStatement = dbutil.createStatement();
				try {
					String conbudgetQuery = getConbudgetQuery();
					this.conbudgetStatement = dbutil.prepareStatement(conbudgetQuery);
					try {
						String constageQuery = getConstageQuery();
						this.constageStatement = dbutil.prepareStatement(constageQuery);
						try {
							String stagebudgetQuery = getStagebudgetQuery();
							this.stagebudgetStatement = dbutil.prepareStatement(stagebudgetQuery);
							try {
								this.rnkStatement = dbutil.createStatement();
								try {
									// The batch runs only after all messages are built, and the
									// commit only after the batch, so a failure in either one
									// skips the commit.
									messages = createOutMessages();
									this.rnkStatement.executeBatch();
									dbutil.commitTransaction();
								}
								finally {
									this.rnkStatement.close();
								}
							}
							finally {
								this.stagebudgetStatement.close();
							}
						}
						finally {
							this.constageStatement.close();
						}
					}
					finally {
						this.conbudgetStatement.close();
					}
				}
				finally {
					this.contractStatement.close();
				}
			}
			finally {
				dbutil.closeTransaction();
			}
		}
		catch (Exception e) {
			LOG.severe("", e);
			messages = null;
			// Files are deleted because the messages that point to them are discarded.
			for (File storedFile : this.storedFiles) {
				storedFile.delete();
			}
		}
		finally {
			LOG.finest("export finished");
		}
		return messages;
	}
	
	private List<Message> createOutMessages() throws SQLException, IOException {
		List<Message> messages = new ArrayList<Message>();
		String contractQuery = getContractQuery();
		// The query has no WHERE clause, so every contract row yields exactly one message.
		ResultSet contractResultSet = this.contractStatement.executeQuery(contractQuery);
		try {
			while (contractResultSet.next()) {
				Message message = createOutMessage(contractResultSet);
				messages.add(message);
			}
		}
		finally {
			contractResultSet.close();
		}
		return messages;
	}

	private Message createOutMessage(ResultSet contractResultSet) throws IOException, SQLException {
		LOG.finest("creating outgoing message");
		// The body is built before the sequence number is taken, so a failing child query leaves
		// the counter untouched.
		StringBuffer messageBody = generateMessageBody(contractResultSet);
		
		String type = BSSConfig.getOutRegkkonMessageType();
		
		DBUtil dbutil = DBUtil.getInstance();
		String seqNumberCounterName = type + "_" + "SEQ_NUMBER" + "_" + BSSConfig.getOutDirection();
		// With a stored last ID of 41 this message gets 42 and the name
		// "<priretecSiteID>_<bssSiteID>_<type>_42.xml". The counter is keyed by type and direction,
		// so each pair numbers independently.
		int seqNumber = dbutil.getLastID(seqNumberCounterName) + 1;
		String name = generateMessageName(type, seqNumber);
		File file = new File(BSSConfig.getOutDirectory(), name);
		
		String budgetid = BSSConfig.getConfig().getProperty("message.out.budget_id");
		
		// The length passed is the StringBuffer character count, not the byte count of the encoded
		// file.
		Message message = new Message(budgetid, "Договор", "1", "", messageBody.length(), 
				BSSConfig.getPriretecSiteMessageID(), 
				BSSConfig.getBSSSiteMessageID(), 
				seqNumber, 
				type, 
				"1", file);

		// The counter is advanced before the file is written; if storeMessage then fails, the
		// export fails as a whole.
		dbutil.setLastID(seqNumberCounterName, seqNumber);

		LOG.finest("storing outgoing message: " + message);
		// The file is recorded before storeMessage, so a partial file left by a failing write is
		// still deleted by doExport.
		this.storedFiles.add(file);
		XMLUtil.getInstance().storeMessage(message, messageBody.toString(),
			BSSConfig.getBSSSiteMessageBodyID(), BSSConfig.getPriretecSiteMessageBodyID());
		
		// DOC_NUMBER is read from the same contract row; when it is null, no RNK rows are queued
		// for this message.
		String docNumber = contractResultSet.getString("DOC_NUMBER");
		if (docNumber != null) {
			insertRNK(seqNumber, docNumber);
		}

		return message;
	}
	
	/**
	 * With prefix "X_" this yields "SELECT * FROM X_CONTRACT"; a null prefix gives the bare table
	 * name.
	 */
	private String getContractQuery() {
		String prefix = BSSConfig.getExportDatabaseTablenamePrefix();
		StringBuffer buffer = new StringBuffer("SELECT * FROM ");
		if (prefix != null) {
			buffer.append(prefix);
		}
		buffer.append("CONTRACT");
		return buffer.toString();
	}

	private String getConbudgetQuery() {
		String prefix = BSSConfig.getExportDatabaseTablenamePrefix();
		StringBuffer buffer = new StringBuffer("SELECT * FROM ");
		if (prefix != null) {
			buffer.append(prefix);
		}
		// The placeholder is bound with the contract's DOC_ID in appendConbudgetList.
		buffer.append("CONBUDGET WHERE DOC_ID=?");
		return buffer.toString();
	}

	private String getConstageQuery() {
		String prefix = BSSConfig.getExportDatabaseTablenamePrefix();
		StringBuffer buffer = new StringBuffer("SELECT * FROM ");
		if (prefix != null) {
			buffer.append(prefix);
		}
		buffer.append("CONSTAGE WHERE DOC_ID=?");
		return buffer.toString();
	}

	private String getStagebudgetQuery() {
		String prefix = BSSConfig.getExportDatabaseTablenamePrefix();
		StringBuffer buffer = new StringBuffer("SELECT * FROM ");
		if (prefix != null) {
			buffer.append(prefix);
		}
		// The placeholder is bound with the stage's ID, not a DOC_ID, in appendStagebudgetList.
		buffer.append("STAGEBUDGET WHERE ID=?");
		return buffer.toString();
	}
	
	private StringBuffer generateMessageBody(ResultSet contractResultSet) throws SQLException {
		// Only the declaration names the configured encoding; the text is turned into bytes when
		// XMLUtil stores it.
		StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"")
			.append(BSSConfig.getFileEncoding())
			.append("\"?>");
		appendContract(contractResultSet, buffer);
		return buffer;
	}

	private void appendContract(ResultSet contractResultSet, StringBuffer buffer) throws SQLException {
		// DOC_ID is read before the loop because the loop leaves it out of the attributes but the
		// child queries still need it.
		long docID = contractResultSet.getLong("DOC_ID");
		
		ResultSetMetaData metaData = contractResultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		
		buffer.append("<").append("DOCUMENT");
		
		for (int column = 1; column <= columnCount; column++) {
			String name = getColumnName(metaData.getColumnName(column));
			// The check runs on the normalised name, so a column reported as "doc_id" is skipped
			// too.
			if ("ID".equals(name) || "DOC_ID".equals(name)) {
				continue;
			}
			int type = metaData.getColumnType(column);
			Object value = contractResultSet.getObject(column);
			String stringValue = getStringValue(type, value);
			
			buffer.append(" ")
				.append(name).append("=\"")
				.append(stringValue)
				.append("\"");
		}
		buffer.append(">");
		
		// Both lists are always written, even when empty, e.g. "<CONBUDGET></CONBUDGET>", with
		// budgets before stages.
		appendConbudgetList(buffer, docID);
		appendConstageList(buffer, docID);
		
		buffer.append("</").append("DOCUMENT").append(">");
	}

	private void appendConbudgetList(StringBuffer buffer, long docID) throws SQLException {
		buffer.append("<").append("CONBUDGET").append(">");

		// Rebinding the shared prepared statement runs one query per contract; executing it again
		// would close any result set it still had open.
		this.conbudgetStatement.setLong(1, docID);
		ResultSet conbudgetResultSet = this.conbudgetStatement.executeQuery();
		try {
			while (conbudgetResultSet.next()) {
				appendConbudget(conbudgetResultSet, buffer);
			}
		}
		finally {
			conbudgetResultSet.close();
		}

		buffer.append("</").append("CONBUDGET").append(">");
	}

	/**
	 * Budget rows have no children, so the element is self-closing.
	 */
	private void appendConbudget(ResultSet conbudgetResultSet, StringBuffer buffer) throws SQLException {
		ResultSetMetaData metaData = conbudgetResultSet.getMetaData();
		int columnCount = metaData.getColumnCount();

		buffer.append("<").append("CONBUDGET");

		for (int column = 1; column <= columnCount; column++) {
			String name = getColumnName(metaData.getColumnName(column));
			if ("ID".equals(name) || "DOC_ID".equals(name)) {
				continue;
			}
			int type = metaData.getColumnType(column);
			Object value = conbudgetResultSet.getObject(column);
			String stringValue = getStringValue(type, value);

			buffer.append(" ")
				  .append(name).append("=\"")
				  .append(stringValue)
				  .append("\"");
		}
		buffer.append("/>");
	}

	private void appendConstageList(StringBuffer buffer, long docID) throws SQLException {
		buffer.append("<").append("CONSTAGE").append(">");

		this.constageStatement.setLong(1, docID);
		ResultSet constageResultSet = this.constageStatement.executeQuery();
		try {
			while (constageResultSet.next()) {
				appendConstage(constageResultSet, buffer);
			}
		}
		finally {
			constageResultSet.close();
		}

		buffer.append("</").append("CONSTAGE").append(">");
	}

	private void appendConstage(ResultSet constageResultSet, StringBuffer buffer) throws SQLException {
		// The stage ID is kept for the STAGEBUDGET query because the loop leaves ID out of the
		// attributes.
		long id = constageResultSet.getLong("ID");
		
		ResultSetMetaData metaData = constageResultSet.getMetaData();
		int columnCount = metaData.getColumnCount();

		buffer.append("<").append("CONSTAGE");

		for (int column = 1; column <= columnCount; column++) {
			String name = getColumnName(metaData.getColumnName(column));
			if ("ID".equals(name) || "DOC_ID".equals(name)) {
				continue;
			}
			int type = metaData.getColumnType(column);
			Object value = constageResultSet.getObject(column);
			String stringValue = getStringValue(type, value);

			buffer.append(" ")
				  .append(name).append("=\"")
				  .append(stringValue)
				  .append("\"");
		}
		buffer.append(">");

		// STAGEBUDGET uses its own statement, so this query can run while the CONSTAGE result set
		// is still being read; running it on constageStatement would close that result set.
		appendStagebudgetList(buffer, id);
		
		buffer.append("</").append("CONSTAGE").append(">");
	}
	
	private void appendStagebudgetList(StringBuffer buffer, long id) throws SQLException {
		buffer.append("<").append("STAGEBUDGET").append(">");

		this.stagebudgetStatement.setLong(1, id);
		ResultSet stagebudgetResultSet = this.stagebudgetStatement.executeQuery();
		try {
			while (stagebudgetResultSet.next()) {
				appendStagebudget(stagebudgetResultSet, buffer);
			}
		}
		finally {
			stagebudgetResultSet.close();
		}

		buffer.append("</").append("STAGEBUDGET").append(">");
	}

	private void appendStagebudget(ResultSet stagebudgetResultSet, StringBuffer buffer) throws SQLException {
		ResultSetMetaData metaData = stagebudgetResultSet.getMetaData();
		int columnCount = metaData.getColumnCount();

		buffer.append("<").append("STAGEBUDGET");

		for (int column = 1; column <= columnCount; column++) {
			String name = getColumnName(metaData.getColumnName(column));
			if ("ID".equals(name) || "DOC_ID".equals(name)) {
				continue;
			}
			int type = metaData.getColumnType(column);
			Object value = stagebudgetResultSet.getObject(column);
			String stringValue = getStringValue(type, value);

			buffer.append(" ")
				  .append(name).append("=\"")
				  .append(stringValue)
				  .append("\"");
		}
		buffer.append("/>");
	}

	/**
	 * Deleting the same (SEQ_NUMBER, RNK) pair first leaves a single row for it even if the pair
	 * already exists; batch order keeps the delete ahead of the insert.
	 */
	private void insertRNK(int seqNumber, String rnk) throws SQLException {
		// quotes are doubled so the value stays a single SQL string literal
		String escapedRnk = rnk.replace("'", "''");
		StringBuffer buffer = new StringBuffer("DELETE FROM T_RNK_OUT WHERE SEQ_NUMBER=");
		buffer.append(seqNumber).append(" AND RNK='").append(escapedRnk).append("'");
		this.rnkStatement.addBatch(buffer.toString());
		
		// The buffer is emptied and reused for the second statement.
		buffer.setLength(0);
		buffer.append("INSERT INTO T_RNK_OUT (SEQ_NUMBER,RNK) VALUES (");
		buffer.append(seqNumber).append(",'").append(escapedRnk).append("')");
		this.rnkStatement.addBatch(buffer.toString());
	}
	
	/**
	 * Names are uppercased, except ACTION and CLASS, which become lowercase: "Class" gives
	 * "class", while "doc_id" gives "DOC_ID".
	 */
	private String getColumnName(String name) {
		name = name.toUpperCase();
		if ("ACTION".equals(name) || "CLASS".equals(name)) {
			name = name.toLowerCase();
		}
		return name;
	}

	private String getStringValue(int type, Object value) {
		// A NULL column is written as an empty attribute, e.g. AMOUNT="".
		if (value == null) {
			return "";
		}
		if (type == Types.DATE || type == Types.TIMESTAMP) {
			DateFormat dateFormat = BSSConfig.getMessageDateFormat();
			// The cast works for both java.sql.Date and java.sql.Timestamp because both extend
			// java.util.Date.
			return dateFormat.format((Date) value);
		}
		else {
			// "&" must be replaced first, otherwise the "&" inside the "&lt;" and "&quot;"
			// entities would be escaped again.
			return value.toString().replace("&", "&amp;").replace("<", "&lt;").replaceAll("\"", "&quot;");
		}
	}
	
	/**
	 * With type "T" and number 42 this gives "<priretecSiteID>_<bssSiteID>_T_42.xml", using the
	 * message IDs from BSSConfig.
	 */
	private String generateMessageName(String type, int seqNumber) {
		return BSSConfig.getPriretecSiteMessageID() + "_" +
			BSSConfig.getBSSSiteMessageID() + "_" +
			type + "_" + seqNumber + ".xml";
	}
	
}
