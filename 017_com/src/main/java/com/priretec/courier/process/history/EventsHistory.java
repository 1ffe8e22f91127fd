package com.priretec.courier.process.history;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.User;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.history.event.Event;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Process-wide singleton that writes history records and caches the document-type/event filters
 * used to decide which document events are recorded.
 */
public class EventsHistory {
	/**
	 * Ключ для запроса получение событий по документу.
	 */
	private static final String GET_EVENTS = "EventsHistory.getEventsByDoc";
	
	/**
	 * Экземпляр класса.
	 */
	private static EventsHistory eventsHistory = new EventsHistory();
	
	public static EventsHistory getInstance() {
		return eventsHistory;
	}
	
	/**
	 * Список фильтров.
	 */
	private List filters;
	
	/**
	 * Признак того что фильтры были загружены.
	 */
	private boolean isLoadFilter = false;
	
	/**
	 * Способ записи событий.
	 */
	private RecordInDBStrategy recordStrategy = new RecordInDBStrategy();
	
	private EventsHistory() {
	}
	
	/**
	 * Записывает событие. Событие по документу пишется только при наличии
	 * фильтра аудита для типа документа и события, как в addDocHistoryRecord.
	 * @param event событие.
	 * @throws SQLException
	 */
	public void registerEvent(Event event) throws SQLException {
		if (event instanceof DocHistoryEvent) {
			DocType type = DocType.getDocTypeBySystemName(((DocHistoryEvent) event).getDocTypeName());
			if (type == null || !recordStrategy.isLoggingEnable(type.getDBID(), event.getDBID()))
				return;
		}
		recordStrategy.recordEvent(event);
	}
	
	/**
	 * Добавляет запись.
	 * @param doc документ, по которому ведется история.
	 * @param eventID ИД события.
	 * @param value основное значение.
	 * @param extValue дополнительное значение.
	 * @throws SQLException
	 */
	public static void addDocHistoryRecord(Doc doc, int eventID, String value, String extValue) throws SQLException {
		// Does nothing for a null document, a document whose info is not yet created, or a
		// type/event pair with no filter.
		getInstance().addHistoryRecordForDoc(doc, eventID, value, extValue);
	}
	
	/**
	 * Добавляет запись.
	 * @param doc документ, по которому ведется история.
	 * @param eventID ИД события.
	 * @param value основное значение.
	 * @param extValue дополнительное значение.
	 * @throws SQLException
	 */
	private void addHistoryRecordForDoc(Doc doc, int eventID, String value, String extValue) throws SQLException {
		DBMS db = DBMSObject.getDBMS();
		// проверки на признаки того что аудит ведется
		if ((doc == null) || (!doc.isInfoCreated()))
			return;
		// проверка по правилам по аудиту
		if (!isFilter(doc.getType().getDBID(), eventID)) 
			return;
		// Each record is written in its own transaction. Commit happens only after the insert
		// succeeds, and the transaction is closed on every path.
		db.openTransaction();
		try {
			PreparedStatement stmt = db.getStatement("EventsHistory.addFilterDocHistoryRecord");
			try {
				// Parameter positions must match the "EventsHistory.addFilterDocHistoryRecord"
				// statement. The timestamp comes from the application clock.
				stmt.setInt(1, Session.getSessionID());
				stmt.setInt(2, eventID);
				stmt.setInt(3, doc.getDBID());
				stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				// Requires a current user. The record is attributed to that user, not to the
				// document owner.
				stmt.setInt(5, User.getCurrentUser().getDBID());
				stmt.setString(6, value);
				stmt.setString(7, extValue);
				stmt.executeUpdate();
			} finally {
				db.recycle(stmt);
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	/**
	 * Добавляет системную запись.
	 * @param eventID ИД события.
	 * @param name информация по событию.
	 * @throws SQLException
	 */
	public static void addSystemHistoryRecord(int sessionID, int eventID, String name) throws SQLException {
		getInstance().addSystemsHistoryRecord(sessionID, eventID, name);
	}
	
	/**
	 * Добавляет системную запись.
	 * @param eventID ИД события.
	 * @param name информация по событию.
	 * @throws SQLException
	 */
	private void addSystemsHistoryRecord(int sessionID, int eventID, String name) throws SQLException {
		// System records skip the filter check and are always written.
		DBMS db = DBMSObject.getDBMS();
		db.openTransaction();
		try {
			PreparedStatement stmt = db.getStatement("EventsHistory.addSystemHistoryRecord");
			try {
				stmt.setInt(1, sessionID);
				stmt.setInt(2, eventID);
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setString(4, name);
				stmt.executeUpdate();
			} finally {
				db.recycle(stmt);
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	/**
	 * Добавляет системную запись.
	 * @param eventID ИД события.
	 * @param value информация по событию.
	 * @throws SQLException
	 */
	public static void addSystemHistoryRecord(int sessionID, int eventID, String name, String value) throws SQLException {
		getInstance().addSystemsHistoryRecord(sessionID, eventID, name, value);
	}
	
	/**
	 * Добавляет системную запись.
	 * @param eventID ИД события.
	 * @param value информация по событию.
	 * @throws SQLException
	 */
	private void addSystemsHistoryRecord(int sessionID, int eventID, String name, String value) throws SQLException {
		DBMS db = DBMSObject.getDBMS();
		db.openTransaction();
		try {
			PreparedStatement stmt = db.getStatement("EventsHistory.addSystemHistoryRecordWithValue");
			try {
				stmt.setInt(1, sessionID);
				stmt.setInt(2, eventID);
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setString(4, name);
				stmt.setString(5, value);
				stmt.executeUpdate();
			} finally {
				db.recycle(stmt);
			}
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}

	/**
	 * Сброс фильтров.
	 */
	public static void clearFilter() {
		// Clears the flag and the record strategy's cached filters. The old list here stays in
		// place until the next isFilter call reloads it from the database.
		getInstance().isLoadFilter = false;
		getInstance().recordStrategy.clearFilter();
	}
	
	/**
	 * Считывает фильтры.
	 * @throws SQLException
	 */
	private void getFilter() throws SQLException {
		// Filters are read once and reused until clearFilter is called.
		if (isLoadFilter) return;
		DBMS db = DBMSObject.getDBMS(); 
		db.lockConnection();
		List filterList;
		try {
			PreparedStatement stmt = db.getStatement("EventsHistory.getFilters");
			// считываем фильтры
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					// The list is built in a local variable and published only after a full read.
					// If the read fails, the previous filters remain and the flag stays false, so
					// the next call retries.
					filterList = new ArrayList();
					while (rs.next())
						filterList.add(new DocTypeEventFilter(rs.getInt(1), rs.getInt(2)));
				} finally {
					rs.close();
				}
			} finally {
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
		// The list is assigned before the flag is set, so the flag never marks a load that has not
		// happened.
		filters = filterList;
		// выставляем признак того что фильтры загружены
		isLoadFilter = true;
	}
	
	/**
	 * Проверяет наличие фильтра для данного события.
	 * @param docTypeID тип документа.
	 * @param eventID событие.
	 * @return
	 * @throws SQLException
	 */
	private boolean isFilter(int docTypeID, int eventID) throws SQLException {
		// получаем фильтры
		getFilter();
		// проверяем наличия текущего события в фильтрах
		return filters.contains(new DocTypeEventFilter(docTypeID, eventID));
	}
	
	/**
	 * Получает все события которые относятся к документу.
	 * @param docID документ, из базы данных.
	 * @return Map напоминающий Structure в котором ключи это события а значения ИД событий
	 * @see EventDataHolder
	 */
	public Map getEventsList(int docID) throws Exception {
		// Reads through the system DBMS, while the writes above use DBMSObject.getDBMS().
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		// готовим результат вернуть наружу
		Map retMap = new TreeMap();
		try {
			PreparedStatement stmt = db.getStatement(GET_EVENTS);
			try {
				stmt.setInt(1, docID);
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						// Column 1 holds the event ID, and the holder reads columns 2 to 5.
						int index = 1;
						int eventID = rs.getInt(index++);
						retMap.put(new EventDataHolder(rs, index), new Integer(eventID));
					}
				} finally {
					rs.close();
				}
			} finally {
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
		// возвращаем результат
		return retMap;
	}
}
