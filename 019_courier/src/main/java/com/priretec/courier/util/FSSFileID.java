/*
 * Maps reporting documents to FSS message ids in the FSS_DOC_ID table and records whether each
 * exchange has finished. Writes go straight to the database through CommonUtils. The point lookups
 * getDocId and getIdFile read through private static HashMaps that are filled on a successful
 * database hit and never cleared, so a mapping found once is later served from memory.
 * getListExchangeNotFinished returns the unfinished document and message id pairs of one local
 * organisation as FSSFileIDInfo objects.
 */
package com.priretec.courier.util;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.model.CommonUtils;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.db.IResultSetIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FSSFileID {

	
	private static final String GET_DOC_ID = "SELECT DOC FROM FSS_DOC_ID WHERE MESSAGEID=?";
	private static final String GET_FILE_ID = "SELECT MESSAGEID FROM FSS_DOC_ID WHERE DOC=?";

	private static final String ADD_FILE_ID = "INSERT INTO FSS_DOC_ID (DOC, MESSAGEID) VALUES (?,?)";

	private static final String UPDATE_EXCHANGE_BY_MESSAGE_ID = "UPDATE FSS_DOC_ID SET ExchangeFinished=? WHERE MESSAGEID=?";
	private static final String UPDATE_EXCHANGE_BY_DOC_ID = "UPDATE FSS_DOC_ID SET ExchangeFinished=? WHERE DOC=?";
	 
	/**
	 * The join with DOC restricts results to documents owned by the given organisation, and
	 * ExchangeFinished=0 selects unfinished exchanges.
	 */
	private static final String GET_LIST_DOC_BY_ECHANGE_NOT_FINISHED = "SELECT FSS_DOC_ID.DOC, FSS_DOC_ID.MESSAGEID FROM FSS_DOC_ID, DOC WHERE FSS_DOC_ID.ExchangeFinished=0 AND DOC.ID=FSS_DOC_ID.DOC AND DOC.ORG=?";
	
	/**
	 * Returned by getIdFile when no message id is found or the query fails.
	 */
	public static final String ATTR_ID_NOT_IDENT = "Не определен";
	public static final String FIELD_MESSAGEID		= "MESSAGEID";
	public static final String FIELD_DOCID			= "DOC";
	
	/**
	 * Message id to document id; filesID holds the reverse direction. Both are created lazily on
	 * first use.
	 */
	private static Map<String, Integer>  documentID;
	private static Map<Integer, String>  filesID;
	
	
	/**
	 * Получение документа по коду файла 
	 * @param fileID
	 * @return
	 */
	public static Doc getDocByFileID(String fileID) {
		// getDocId gives -1 for an unknown message id, and that value is still passed to
		// getDocById; any exception from the load becomes null.
		int id = getDocId(fileID);
		Doc doc = null;
		try {
			doc = CommonUtils.getDocById(id);
		} catch (Exception ex) {
			return null;
		}
		return doc;
	}
	/**
	 * добавление ресурса файла
	 * @param docID
	 * @param messageID
	 * @return true, если запись создана
	 * @throws SQLException
	 */
	public static boolean addMessageID(int docID, String messageID) throws SQLException{
		// Only the database row is written; the in-memory maps are not updated, so the next
		// getDocId for this message id queries the table.
		return CommonUtils.executeQueryEx(ADD_FILE_ID, new Object[]{docID, messageID});
	}
	/**
	 * Обновление по ИД сообщения состояния завершения обмена.
	 * @param messageID
	 * @param value
	 * @return true, если запрос выполнен
	 * @throws SQLException
	 */
	public static boolean updateExchangeByMessageID(String messageID, boolean value) throws SQLException  {
		// The boolean is bound first to match the SET placeholder, and the message id second.
		return CommonUtils.executeQueryEx(UPDATE_EXCHANGE_BY_MESSAGE_ID, new Object[]{value, messageID});
	}
	/**
	 * Обновление статуса обмена. 
	 * @param docID
	 * @param value
	 * @return
	 */
	public static boolean updateExchangeByDocID(String docID, boolean value) {
		// Same update keyed by DOC, with the document id passed as a String; unlike the message-id
		// variant it declares no SQLException.
		return CommonUtils.executeQuery(UPDATE_EXCHANGE_BY_DOC_ID, new Object[]{value, docID});
	}	
	
	/**
	 * Получение списка ИД сообщений по которым еще не осуществлен обмен
	 * @param localOrgID локальная организация
	 * @return список ИД сообщений
	 * @throws Exception
	 */
	public static List<FSSFileIDInfo> getListExchangeNotFinished(final int localOrgID ) throws Exception  {
		DBMS db = DBMS.getSystemDBMS();
		// The list stays empty when no unfinished exchange matches.
		final List<FSSFileIDInfo> listInfo = new ArrayList<FSSFileIDInfo>(1);
		db.executeQuery(GET_LIST_DOC_BY_ECHANGE_NOT_FINISHED, new IResultSetIterator() {
			@Override
			public void setArguments(PreparedStatement stmt) throws SQLException {
				stmt.setInt(1, localOrgID);
			}
			@Override
			public void processResultSet(ResultSet rs) throws Exception {
				while (rs.next()) {
					listInfo.add(new FSSFileIDInfo(rs.getInt(1), rs.getString(2)));
				}
			}
		});
		return listInfo;
	}
	
	
	/**
	 * Запрос ИД документа по ИД сообщения
	 */
	public static int getDocId(String fileID) {
		// -1 signals not found or failed; misses are not cached, so each lookup of an unknown id
		// queries the database again.
		int id = -1;
		if (documentID == null)
			documentID = new HashMap<String, Integer>();
		if (documentID.containsKey(fileID))
			id = (Integer) (documentID.get(fileID)).intValue();
		else {
			try {
				DBMS db = DBMS.getSystemDBMS();
				// The connection lock is released in the finally block even if preparing or
				// executing the statement throws.
				db.lockConnection();
				try {
					PreparedStatement stmt = db.prepareStatement(GET_DOC_ID);
					try {
						stmt.setString(1, fileID);
						ResultSet rs = stmt.executeQuery();
						try {
							// Only the first matching row is used.
							if (rs.next()) {
								id = rs.getInt(1);
								// Caches both directions, so a later getIdFile for this document
								// is answered from memory.
								addInfo(fileID, id);
							}
						} finally {
							rs.close();
						}
					} finally {
						stmt.close();
					}
				} finally {
					db.releaseConnection();
				}
			} catch (Exception ex) {
				Msg.logStackTrace(ex);
			}
		}
		return id;
	}
	private static void addInfo(String fileID, int docID) {
		if (filesID == null)
			filesID = new HashMap<Integer, String>();
		if (documentID == null)
			documentID = new HashMap<String, Integer>();

		documentID.put(fileID, docID);
		filesID.put(docID, fileID);

	}
	/**
	 * Example: with a row (42, "abc") the first call getIdFile(42) queries the table and caches
	 * "abc", and later calls skip the database. An unknown id returns ATTR_ID_NOT_IDENT and
	 * queries again every time. A database hit fills only filesID, not documentID.
	 */
	public static String getIdFile(int id) {
		if (filesID == null)
			filesID = new HashMap<Integer, String>();
		String idFile = ATTR_ID_NOT_IDENT;
		if (filesID.containsKey(id))
			idFile = filesID.get(id);
		else {
			try {
				DBMS db = DBMS.getSystemDBMS();
				db.lockConnection();
				try {
					PreparedStatement stmt = db.prepareStatement(GET_FILE_ID);
					try {
						stmt.setInt(1, id);
						ResultSet rs = stmt.executeQuery();
						try {
							if (rs.next()) {
								idFile = rs.getString(1);
								filesID.put(id, idFile);
							}
						} finally {
							rs.close();
						}
					} finally {
						stmt.close();
					}
				} finally {
					db.releaseConnection();
				}
			} catch (Exception ex) {
				Msg.logStackTrace(ex);
			}
		}
		return idFile;
	}
	
	/**
	 * Plain holder for one document id and message id pair, filled by getListExchangeNotFinished.
	 */
	public static class FSSFileIDInfo {
		private int docID;
		private String messageID;
		
		public FSSFileIDInfo() {
			
		}
		public FSSFileIDInfo(int docID, String messageID) {
			this.docID = docID;
			this.messageID = messageID;
		}
		public int getDocID() {
			return docID;
		}
		public void setDocID(int docID) {
			this.docID = docID;
		}
		public String getMessageID() {
			return messageID;
		}
		public void setMessageID(String messageID) {
			this.messageID = messageID;
		}
	}
}
