/*
 * Builds a plain-text history report for one document: a header with the document's own text, then
 * sections of its recorded events, then a block of attributes. collectDocInfo fetches the
 * document's events once from EventsHistory, as a map from event record to event ID. It hands that
 * same map to fillStringBuffer for each section, in a fixed order. A section is printed only when
 * at least one event with its ID is present. The incoming batch name is looked up last and left
 * empty when it can't be read.
 */
package com.priretec.courier.process.history;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.ReceiveBatch;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class DocHistoryCollector {
	public DocHistoryCollector() {
	}
	
	public String collectDocInfo(Doc doc) throws Exception {
		StringBuffer sb = new StringBuffer("                          История документа\n");
		sb.append(doc.toString()).append("\n");
		
		// The map is a TreeMap keyed by EventDataHolder, which compares by timestamp, so each
		// section lists its events oldest first.
		Map events = EventsHistory.getInstance().getEventsList(doc.getDBID());
		
		String title = "\n                         Изменения статуса\n";
		fillStringBuffer(title, sb, events, EventType.CHANGEDOCSTATE
		                                                );
		
		title = "\n                            Перемещения\n";
		fillStringBuffer(title, sb, events, EventType.MOVEDOC);

		// Only the event IDs passed below get a section, so events such as DOC_RESTORE_FROM_BACKUP
		// or CHANGE_KEY_INFO recorded for this document are not printed.
		sb.append("\n                              События\n");
		
		title = "Создание документа\n";
		fillStringBuffer(title, sb, events, EventType.CREATEDOC);
		
		title = "Импорт документа\n";
		fillStringBuffer(title, sb, events, EventType.IMPORTDOC);
		
		title = "Создание вложения\n";
		fillStringBuffer(title, sb, events, EventType.CREATEDOCATTACH);
		
		title = "Удаление вложения\n";
		fillStringBuffer(title, sb, events, EventType.DELETEDOCATTACH);
		
		title = "Проверка подписи\n";
		fillStringBuffer(title, sb, events, EventType.CHECKDOCSIGN);
		
		title = "Добавление подписи\n";
		fillStringBuffer(title, sb, events, EventType.ADDDOCSIGN);

		title = "Удаление подписи\n";
		fillStringBuffer(title, sb, events, EventType.DELETEDOCSIGN);
		
		title = "Шифрование\n";
		fillStringBuffer(title, sb, events, EventType.ENCRYPTDOC);
		
		title = "Расшифровывание\n";
		fillStringBuffer(title, sb, events, EventType.DECRYPTDOC);
		
		title = "Экспорт\n";
		fillStringBuffer(title, sb, events, EventType.EXPORTDOC);
		
		title = "Печать\n";
		fillStringBuffer(title, sb, events, EventType.PRINTDOC);
		
		title = "Изменение документа\n";
		fillStringBuffer(title, sb, events, EventType.CHANGEDOCCONTENT);
		
		title = "Изменение списка адресатов\n";
		fillStringBuffer(title, sb, events, EventType.CHANGEDOCDESTINATIONS);
		
		title = "Переименование документа\n";
		fillStringBuffer(title, sb, events, EventType.RENAMEDOC);
		
		title = "Удаление документа\n";
		fillStringBuffer(title, sb, events, EventType.DELETEDOC);
		
		title = "Выполнение операции\n";
		fillStringBuffer(title, sb, events, EventType.DOCOPERATION);
		
		title = "Результат обработки документа\n";
		fillStringBuffer(title, sb, events, EventType.PROCESSDOC);
		
		title = "Создание копии документа\n";
		fillStringBuffer(title, sb, events, EventType.COPY_DOC);
		
		title = "Проверка документа\n";
		fillStringBuffer(title, sb, events, EventType.CHECK_DOC);
		
		title = "Открытие документа на редактирование/чтение\n";
		fillStringBuffer(title, sb, events, EventType.OPEN_ON_EDIT_VIEW_DOC);

		title = "Предварительный просмотр документа\n";
		fillStringBuffer(title, sb, events, EventType.PREVIEW_OPEN_DOC);
		
		sb.append("\n                             Атрибуты\n");
		sb.append("  Организация:     ").append(doc.getOrg()).append("\n");
		sb.append("  Владелец:        ").append(doc.getOwner()).append("\n");
		sb.append("  Зарегистрирован: ").append(doc.getRegisterDate()).append("\n");
		// A document with no incoming batch gives EDBObjectNotFound and a blank value. A
		// SQLException is reported and logged but also leaves the value blank, so the report is
		// still returned.
		String receivePacketName = "";
		try {
			receivePacketName = ReceiveBatch.getReceiveBatchByDoc(doc).toString();
		} catch (EDBObjectNotFound ignore) {
		} catch (SQLException ex) {
			Msg.message(Msg.ALERT, "Ошибка чтения входящего пакета: " +  ex);
			Msg.logStackTrace(ex);
		}
		sb.append("  Входящий пакет: ").append(receivePacketName).append("\n");
		sb.append("  Текущий статус:  ").append(doc.getState()).append("\n");
		
		return sb.toString();
	}

	/**
	 * Each call scans the whole map, so building the report walks the events once per section:
	 * with 22 sections and 10 events that is 220 entry checks, plus the containsValue scans.
	 */
	private void fillStringBuffer(String title, StringBuffer sb, Map events, int eventID) {
		// Returning here keeps the title out of the report when the document has no event of this
		// type.
		if (!checkExist(events, eventID))
			return;
		sb.append(title);
		for (Iterator it = events.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Integer key = (Integer) entry.getValue();
			if (key.intValue() != eventID)
				continue;
			EventDataHolder holder = (EventDataHolder) entry.getKey();
			// Each line is two spaces, then the timestamp, user, value and extra value separated
			// by two spaces. A null value or extra value prints as an empty string through the
			// holder's getters.
			sb.append("  "); 
			sb.append(holder.getTs()).append("  ");
			sb.append(holder.getUser()).append("  ");
			sb.append(holder.getValue()).append("  ");
			sb.append(holder.getExtValue());
			
			sb.append("\n");
		}
	}
	
	// event IDs are the map's values, the keys are the event records
	private boolean checkExist(Map events, int eventID) {
		return events.containsValue(new Integer(eventID));
	}
}
