package com.priretec.courier.process.history;

import com.priretec.courier.doc.DocType;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Тип события, фиксируемое средствами мониторинга.
 * Каждому событию присвоен его идентификатор для работы в программном коде.
 * Тип события однозначно определяет его описание.
 */
public class EventType extends DBMSObject {
	/**
	 * Создание документа.
	 */
	public static final int CREATEDOC = 1;
	
	/**
	 * Импорт из карьера.
	 */
	public static final int IMPORTDOC = 2;
	
	/**
	 * Перемещение документа в другое состояние.
	 */
	public static final int MOVEDOC = 3;
	
	/**
	 * Изменение статуса документа.
	 */
	public static final int CHANGEDOCSTATE = 4;
	
	/**
	 * Заложение вложения.
	 */
	public static final int CREATEDOCATTACH = 5;
	
	/**
	 * Удаление вложения.
	 */
	public static final int DELETEDOCATTACH = 6;
	
	/**
	 * Проверка подписи.
	 */
	public static final int CHECKDOCSIGN = 7;
	
	/**
	 * Добавление дополнительной подписи к документу.
	 */
	public static final int ADDDOCSIGN = 8;

	/**
	 * Удаление подписи.
	 */
	public static final int DELETEDOCSIGN = 9;
	
	/**
	 * Шифрование документа.
	 */
	public static final int ENCRYPTDOC = 10;
	
	/**
	 * Расшифровывание документа.
	 */
	public static final int DECRYPTDOC = 11;
	
	/**
	 * Экспортирование документа.
	 */
	public static final int EXPORTDOC = 12;
	
	/**
	 * Печать документа.
	 */
	public static final int PRINTDOC = 13;
	
	/**
	 * Изменение пользовательских полей.
	 */
	public static final int CHANGEDOCCONTENT = 14;
	
	/**
	 * Изменение списка адресатов.
	 */
	public static final int CHANGEDOCDESTINATIONS = 15;
	
	/**
	 * Переименование документа.
	 */
	public static final int RENAMEDOC = 16;
	
	/**
	 * Удаление документа из базы данных.
	 */
	public static final int DELETEDOC = 17;
	
	/**
	 * Выполнение операции над документом.
	 */
	public static final int DOCOPERATION = 18;
	
	/**
	 * Вход пользователя в систему.
	 */
	public static final int USERLOGON = 19;
	
	/**
	 * Выход пользователя из системы.
	 */
	public static final int USERLOGOFF = 20;
	
	/**
	 * Ошибочный вход пользователя.
	 */
	public static final int BADUSERLOGON = 21;
	
	/**
	 * Выполнение старта обрабатывающего процесса.
	 */
	public static final int PROCESSDOC = 22;
	
	/**
	 * Изменение пароля пользователя.
	 */
	public static final int USERPASSWORDCHANGE = 23;
	
	/**
	 * Создание нового пользователя.
	 */
	public static final int USERCREATED = 24;
	
	/**
	 * Удаление пользователя.
	 */
	public static final int USERDELETED = 25;

	/**
	 * Блокировка пользователя.
	 */
	public static final int USERLOCKED = 26;

	/**
	 * Разблокировка пользователя.
	 */
	public static final int USERUNLOCKED = 27;
	
	/**
	 * Изменение места работы пользователя.
	 */
	public static final int USERORGSACCESSCHANGE = 28;

	/**
	 * Изменение личного массива пользователя.
	 */
	public static final int USERSIGNSACCESSCHANGE = 29;
	
	/**
	 * Изменение групповых папок которые могут использоваться данным пользователем.
	 */
	public static final int USERGROUPFOLDERACCESSCHANGE = 30;

	/**
	 * Восстановление документа из резевной копии БД.
	 */
	public static final int DOC_RESTORE_FROM_BACKUP = 31;

	/**
	 * Создание копии документа в пакете.
	 */
	public static final int COPY_DOC = 32;
	
	/**
	 * Проверка документа после импорта.
	 */
	public static final int CHECK_DOC = 33;
	
	/**
	 * Открытие документа на редактирование/чтение
	 */
	public static final int OPEN_ON_EDIT_VIEW_DOC = 34;
	
	/**
	 * Предварительный просмотр
	 */
	public static final int PREVIEW_OPEN_DOC = 35;
	
	/**
	 * Изменение оснастки доступа(связка/ключ/сертификаты)
	 */
	public static final int CHANGE_KEY_INFO = 36;
	
	/**
	 * Описание типа события.
	 */
	private String description;
	
	/**
	 * Признак аудирования в журнале аудита.
	 */
	private boolean audit;
	
	static {
		// Registers the "EventType" prefix, the same prefix carried by the statement names used in
		// copyToOtherTypes.
		registerQueryPrefix(EventType.class, "EventType", true);
	}

	/**
	 * Returns every event type, including user and system events that have no document.
	 */
	public static Vector getTypes() throws EDBException {
		return DBMSObject.getDBMSObjectList(EventType.class);
	}
	
	/**
	 * Типы событий, не отмеченные для журнала аудита (их можно протоколировать для типов документов).
	 */
	public static Vector<EventType> getNotAuditTypes() throws EDBException {
		Vector<EventType> result = new Vector<EventType>();
		for (Object type : getTypes())
			if (!((EventType) type).isAudit())
				result.add((EventType) type);
		return result;
	}

	/**
	 * Возвращает список всех типов событий которые могут быть 
	 * использованы для примера типов документов.
	 * @param type тип документа.
	 * @return список.
	 */
	public static Vector getTypesByDocType(DocType type) throws EDBException {
		// The document type is passed by its DB ID as the single query parameter.
		return DBMSObject.getDBMSObjectList(EventType.class, "ByDocType", new Object[] {new Integer(type.getDBID())});
	}
	
	/**
	 * Changes the filter table only. EventsHistory keeps its cached filters until
	 * EventsHistory.clearFilter is called.
	 */
	public static void copyToOtherTypes(DocType type) throws SQLException {
		PreparedStatement stmtDel = db.getStatement("EventType.deleteOtherFilter");
		PreparedStatement stmtAdd = db.getStatement("EventType.addOtherFilter");
		try {
			// The delete runs before the insert. Both are bound to this type's DB ID, and the
			// insert binds it twice.
			stmtDel.setInt(1, type.getDBID());
			stmtDel.executeUpdate();
			stmtAdd.setInt(1, type.getDBID());
			stmtAdd.setInt(2, type.getDBID());
			stmtAdd.executeUpdate();
		} finally {
			// Both statements are returned to the pool even if either update throws.
			db.recycle(stmtDel);
			db.recycle(stmtAdd);
		}
	}
	
	/**
	 * Устанавливает новое значение описания.
	 * @param newDesc новое значение.
	 */
	public void setDescription(String newDesc) {
		description = newDesc;
	}
	
	/**
	 * Возвращает описание типа события.
	 * @return описание.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Устанавливает новый признак аудирования в журнале.
	 * @param newAudit новое значение.
	 */
	public void setAudit(boolean newAudit) {
		audit = newAudit;
	}
	
	/**
	 * Возвращает признак аудитирования события в журнале аудита.
	 * @return признак аудиторования.
	 */
	public boolean isAudit() {
		return audit;
	}
	
	/**
	 * Returns null until a description has been set.
	 */
	public String toString() {
		return description;
	}
}
