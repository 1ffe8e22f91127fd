package com.priretec.courier.doc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.annotation.DocFieldAnnotation;
import com.priretec.courier.doc.event.DocPropertyChangeEvent;
import com.priretec.courier.process.CheckDocAllSigns;
import com.priretec.courier.process.MoveDoc;
import com.priretec.util.DBMS;
import com.priretec.util.DBObject;

import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import ru.priretec.clf.Log;

/** Документ Курьера - экземпляр класса "Документ".
 */
public class Doc extends DBObject {
	/** Код организации-создателя документа.
	 */
	private int orgID;
	/** Ссылка на объект "Организация создатель" (кеш по orgID).
	 */
	@DocFieldAnnotation(displayName = "Создатель", queryPrefix = "Doc.Org", readMethod = "getOrg", methodReturnType = "Org")
	private transient Org org;

	/** ID базы-источника, в которой был создан документ */
	private int dbCreatorID;
	/** Дата создания документа
	 * @see #registerDate
	 */
	@DocFieldAnnotation(displayName = "Дата создания", queryPrefix = "Doc.CreateDate", readMethod = "getCreateDate", methodReturnType = "Date")
	private Date createDate;
	/** Дата регистрации документа
	 * @see #createDate
	 */
	@DocFieldAnnotation(displayName = "Дата регистрации", queryPrefix = "Doc.RegisterDate", readMethod = "getRegisterDate", methodReturnType = "Date")
	private Date registerDate;
	/** Дата последней проверки */
	@DocFieldAnnotation(displayName = "Дата последней проверки", queryPrefix = "Doc.LastCheckDate", methodReturnType = "Date")
	private Date lastCheckDate;
	/** Дата последней печати */
	@DocFieldAnnotation(displayName = "Дата последней печати", queryPrefix = "Doc.LastPrintDate", readMethod = "getLastPrintDate", methodReturnType = "Date")
	private Date lastPrintDate;
	/** Дата последнего изменения
	 */
	@DocFieldAnnotation(displayName = "Дата последнего изменения", queryPrefix = "Doc.LastModifyDate", readMethod = "getLastModifyDate", methodReturnType = "Date")
	private Date lastModifyDate;
	/** Дата последнего экспорта
	 */
	@DocFieldAnnotation(displayName = "Дата последнего экспорта", queryPrefix = "Doc.LastExportDate", readMethod = "getLastExportDate", methodReturnType = "Date")
    private Date lastExportDate;

	/** Дата архивации */
	@DocFieldAnnotation(displayName = "Дата архивации", queryPrefix = "Doc.archDate", readMethod = "getArchDate", methodReturnType = "Date")
	private Date archDate;

	/** Описание документа */
	@DocFieldAnnotation(displayName = "Наименование документа", queryPrefix = "Doc.Name", readMethod = "getName", methodReturnType = "String")
	private String name;
	/** Содержимое документа */
	private DocContent content;
	/** Флаг "Проверен" */
	@DocFieldAnnotation(displayName = "Проверен", queryPrefix = "Doc.Checked", readMethod = "isChecked", methodReturnType = "Boolean")
	private boolean checked;
	/** Флаг "Распечатан" */
	@DocFieldAnnotation(displayName = "Распечатан", queryPrefix = "Doc.Printed", readMethod = "isPrinted", methodReturnType = "Boolean")
    private boolean printed;
	/** Флаг "Экспортирован" */
	@DocFieldAnnotation(displayName = "Экспортирован", queryPrefix = "Doc.Exported", readMethod = "isExported", methodReturnType = "Boolean")
    private boolean exported;
	/** Флаг "Импортирован" */
	@DocFieldAnnotation(displayName = "Импортирован", queryPrefix = "Doc.Imported", readMethod = "isImported", methodReturnType = "Boolean")
    private boolean imported;
	/** флаг "Есть Вложение" */
	@DocFieldAnnotation(displayName = "Имеется вложение", queryPrefix = "Doc.HasAttach", readMethod = "isContainsAttaches", methodReturnType = "Boolean")
    private boolean containsAttaches;
	/** Флаг "Есть связанные документы"
	 */
	@DocFieldAnnotation(displayName = "Есть связанные документы", queryPrefix = "Doc.Linked", readMethod = "isLinked", methodReturnType = "Boolean")
    private boolean linked;

	/** Флаг "Подписан"
	 */
	@DocFieldAnnotation(displayName = "Подписан", queryPrefix = "Doc.Signed", readMethod = "isSigned", methodReturnType = "Boolean")
    private boolean signed;

	/** Флаг "Подписан всеми подписями"
	 */
	@DocFieldAnnotation(displayName = "Подписан всеми подписями", queryPrefix = "Doc.AllSigned", readMethod = "isAllSigned", methodReturnType = "Boolean")
    private boolean allSigned;

	/** атрибут "Зашифрован"
	 */
	@DocFieldAnnotation(displayName = "Зашифрован", queryPrefix = "Doc.Sealed", methodReturnType = "Boolean")
	private boolean sealed;
	/** Папка (раздел), в которой находится документ.
	 */
	@DocFieldAnnotation(displayName = "Папка", queryPrefix = "Doc.Folder", methodReturnType = "Folder")
	private Folder folder;
	/** Ссылка на объект "Пользователь" (Владелец документа), кеш по ownerID.
	 */
	@DocFieldAnnotation(displayName = "Владелец", queryPrefix = "Doc.Owner", readMethod = "getOwner", methodReturnType = "Org")
	private transient User owner;
	/** ID владельца документа */
	private int ownerID;
	/** Статус документа */
	private int stateID;
    /**
     * org, owner and state are transient caches. After deserialization they are null, and their
     * getters rebuild them from the stored IDs.
     */
    @DocFieldAnnotation(displayName = "Статус", queryPrefix = "Doc.State", readMethod = "getState", methodReturnType = "DocState")
    private transient DocState state;
	/** Описание причины присвоения документу статуса */
	private String stateReason;
	/** Текущее состояние "Документ прочитан пользователем"
	 */
	@DocFieldAnnotation(displayName = "Прочитан", queryPrefix = "Doc.DocReaded", methodReturnType = "Boolean")
	private boolean docReaded = true;
	private transient boolean readOnly;
	private transient boolean locked;
	/** Наличие документа в базе
	 */
	private transient boolean exist;
	@DocFieldAnnotation(displayName = "Пакет", queryPrefix = "Doc.ReceivePacket", methodReturnType = "Integer")
	private transient int receivePacket;

	/** Флаг "посчитан хэш"
	 */
	private transient boolean hashCreated;
	/** значение хэша */
	private transient int hashValue;

	/**
	 * Content stays null. getType(), getField() and toString() throw until content is set.
	 */
	public Doc() {}

	/** Установка статуса документу, найденному по организации-создателю и его ID в базе создателя.
	 * @param creator организация-создатель документа
	 * @param inCreatorDBID ID документа в базе создателя
	 * @param stateToSet новый статус
	 * @param stateReasonToSet причина присвоения статуса
	 * @return true, если документ найден и статус установлен
	 * @throws SQLException в случае ошибки загрузки или установки статуса
	 */
	public static boolean setDocumentState(Org creator, int inCreatorDBID, DocState stateToSet, String stateReasonToSet)
			throws SQLException {
		boolean result = false;
		// Every exception is rethrown as a new SQLException. This includes an SQLException from
		// setState, which therefore arrives wrapped inside another SQLException. False is returned
		// only when the loader finds no document.
		EngineDoc engineDoc = new EngineDoc(null, Session.getCoreManager().getDBMS());
		try {
			EngineDoc.LoaderDoc loaderDoc = engineDoc.getLoaderDoc();
			loaderDoc.load(inCreatorDBID, creator, false);
			Doc doc = loaderDoc.getDoc();
			if (doc != null) {
				doc.setState(stateToSet, stateReasonToSet);
				result = true;
			}
			return result;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/** Создание документа заданного типа в начальном статусе.
	 * @param docType тип документа
	 */
	public Doc(DocType docType) {
		// Only this constructor and the copy constructor register the internal listener. Documents
		// built by the loading constructor do not get it.
		this(docType, 1, "");
		addPropertyChangeListener(new InternalDocAttributeChangeListener());
	}

	/** Создание нового документа по образцу: копируются поля и таблицы образца.
	 * @param doc документ-образец
	 * @param state статус нового документа
	 * @throws Exception в случае ошибки копирования полей или таблиц
	 */
	Doc(Doc doc, DocState state) throws Exception {
		this(doc.getType(), state.getDBID(), "");
		// Fields and tables are copied according to the new document's type descriptions. This
		// happens before the listener is added.
		content.getFields().assignByInfo(getType().getFieldsInfo(), doc.getContent().getFields());
		content.getTables().assignByInfo(getType().getTablesInfo(), doc.getContent().getTables());
		addPropertyChangeListener(new InternalDocAttributeChangeListener());
	}

	/** Создание документа по типу и статусу.
	 * @param docType тип документа
	 * @param stateID статус документа в момент создания
	 * @param stateReason причина присвоения статуса
	 */
	Doc(DocType docType, int stateID, String stateReason) {
		// ID 0 marks a new document that is not in the database. The reason is "", so
		// getStateReason does not try to load it.
		this(0, false, Session.getCoreManager().getDBMS());
		this.content = new DocContent(docType, this);
		this.stateID = stateID;
		this.stateReason = stateReason;
		this.folder = Session.getSession().getDefaultFolder();
	}

	/** Конструктор документа для использования при загрузке
	 * @param readOnly признак "только для чтения"
	 */
	Doc(int dbID, boolean readOnly, DBMS dbms) {
		super(dbms, dbID);
		// exist uses "not zero", while isInfoCreated uses "above zero". A negative ID therefore
		// counts as existing but not created.
		exist = dbID != 0; // ID 0 - документа в базе ещё нет
		this.readOnly = readOnly;

		// If there is no current organization or user, the IDs become -1 and the cached objects
		// stay null.
		LocalOrg lo = Session.getSession().getCurrentOrg();
		orgID = lo == null ? -1 : lo.getDBID();
		this.org = lo;
		User user = Session.getSession().getCurrentUser();
		ownerID = user == null ? -1 : user.getDBID();
		this.owner = user;

        // All three dates start at the same instant and share one Timestamp object.
        Date registerDate = new Timestamp(System.currentTimeMillis());
		this.lastModifyDate = registerDate;
        this.createDate = registerDate;
        this.registerDate = registerDate;
	}

	/** Существует ли документ в базе
	 * @return true документ существует; false документа с таким ID еще нет
	 */
	public boolean isExist() {
		return exist;
	}

	/** Присвоение признака существования с его последующей публикацией.
	 * @param exist флаг: существует.
	 */
	public void setExist(boolean exist) {
		boolean oldExist = this.exist;
		this.exist = exist;
		firePropertyChange(DocAttributes.exist, oldExist, exist);
	}
	/** Установка внутреннего кеш-ID владельца документа */
	void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}
	/** Установка внутреннего кеш-ID текущего статуса документа */
	void setStateID(int stateID) {
		this.stateID = stateID;
		// Clearing the cached object forces getState() to reload the state for the new ID. Without
		// it, the old state would be returned.
		this.state = null;
	}

	/** Присвоение атрибута зашифрованности <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	void internalSetSealed(boolean newValue) {
		this.sealed = newValue;
	}
	/** Присвоение атрибута импортированности <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	public void internalSetImported(boolean newValue) {
		this.imported = newValue;
	}
	/** Присвоение атрибута экспорта <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	void internalSetExported(boolean newValue) {
		this.exported = newValue;
	}
	/** Присвоение атрибута печатности <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	void internalSetPrinted(boolean newValue) {
		this.printed = newValue;
	}
	/** Присвоение атрибута проверенности <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	public void internalSetChecked(boolean newValue) {
		this.checked = newValue;
	}
	/** Присвоение атрибута даты последнего экспорта <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	public void internalSetLastExportDate(Date lastExportDate) {
		this.lastExportDate = lastExportDate;
	}
	/** Присвоение атрибута даты последней печати <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	void internalSetLastPrintDate(Date lastPrintDate) {
		this.lastPrintDate = lastPrintDate;
	}

	/** Присвоение атрибута даты последней проверки <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	public void internalSetLastCheckDate(Date lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}
	/** Присвоение атрибута даты последнего изменения <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	public void internalSetLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	/** Изменение даты регистрации.
	 * @param newValue новое значение
	 */
	public void setRegisterDate(Date newValue) {
		Date oldValue = this.registerDate;
		Date v = newValue;
		// Every stored date is a Timestamp, and null passes through unchanged. For example, a
		// java.util.Date of 1000 ms is stored as a new Timestamp(1000).
		if (newValue != null && !(newValue instanceof Timestamp))
			// дата хранится как Timestamp
            v = new Timestamp(newValue.getTime());
		internalSetRegisterDate(v);
		firePropertyChange(DocAttributes.registerDate, oldValue, this.registerDate);
	}

	/** Изменение даты регистрации <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	void internalSetRegisterDate(Date newValue) {
		this.registerDate = newValue;
	}
	/** Присвоение атрибута времени создания <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 */
	public void internalSetCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isLocked() {
		return locked;
	}

	/** Задание состояния "Блокирован" для документа.
	 * Событие об изменении публикуется с признаком publish = false.
	 * @param locked новое состояние блокировки
	 */
	public void setLocked(boolean locked) {
		// The one-argument form never publishes.
		this.setLocked(locked, false);
	}

	/** Задание состояния "Блокирован" для документа.
	 * @param locked новое состояние блокировки
	 * @param publish признак публикации события об изменении
	 */
	public void setLocked(boolean locked, boolean publish) {
		boolean oldLocked = this.locked;
		this.locked = locked;
		firePropertyChange(DocAttributes.locked, oldLocked, this.locked, publish);
	}

    /** Получить текущее состояние "Документ прочитан".
     */
    public boolean isDocReaded() {
        return docReaded;
    }

	/** Присвоение текущему документу атрибута "Прочитан"
	 * @param docReaded значение "Прочитан"
	 */
    public void setDocReaded(boolean docReaded) {
        boolean oldDocReaded = this.docReaded;
        this.internalSetDocReaded(docReaded);
        // The read flag change is always fired with publish false.
        firePropertyChange(DocAttributes.docReaded, oldDocReaded, this.docReaded, false);
    }

	/** Присвоение текущему документу атрибута "Прочитан" <b>без</b> публикации события.
	 * @param docReaded значение "Прочитан"
	 * @see #setDocReaded(boolean)
	 */
	public void internalSetDocReaded(boolean docReaded) {
		this.docReaded = docReaded;
	}

	/** Проверка, сохранена ли информация о документе в базе.
	 * @return true, если ID документа больше 0
	 */
	public boolean isInfoCreated() {
		// Only IDs above zero count as saved; 0 and negatives do not.
		return this.getDBID() > 0;
	}

	public int getReceivePacket() {
		return receivePacket;
	}

	public void setReceivePacket(int receivePacket) {
		this.receivePacket = receivePacket;
	}

	/** Текст для формирования заголовка документа.
	 * @return текст по описанию DocInfo типа, иначе "тип (id=...)"
	 */
	@Override
	public String toString() {
		String result = null;
		DocInfo info = this.getType().getDocInfo();
		if (info != null) {
			result = info.getText(this);
		}
		else {
			// Used when the type has no DocInfo. For example, the result is "TypeName (id=42)".
			StringBuffer buf = new StringBuffer(this.getType().toString());
			buf.append(" (id=");
			buf.append(this.getDBID());
			buf.append(')');
			result = buf.toString();
		}
		return result;
	}

	/** Сохранение документа (данных по документу).
	 * Сохранение состояния документа и его содержимого.
	 * @throws ESaveFailure в случае ошибки сохранения
	 */
	@Deprecated
	public void save() throws ESaveFailure {
		this.save(false);
	}

	/** Сохранение документа через фабрику документов.
	 * @param restore признак, передаваемый фабрике при сохранении
	 * @throws ESaveFailure в случае ошибки сохранения
	 */
	@Deprecated
	public void save(boolean restore) throws ESaveFailure {
		try {
			DocumentFactory.getInstance().saveDocument(this, restore, true);
		} catch (Exception e) {
			// Any exception from the factory becomes an ESaveFailure that keeps the original
			// message and cause.
			throw new ESaveFailure(e.getMessage(), e);
		}
	}

    /** Сохранение сериализуемых полей документа.
     * @throws Exception в случае ошибки сохранения сериализуемых полей.
     * @see #save()
     */
    public void updateSerializedFields() throws Exception {
        DocFieldContent fcont = this.getContent().getFields();
        // The inverted flag tells the field content whether the document has not been saved yet.
        if (fcont != null)
            fcont.saveSerializedFields(this, !this.isInfoCreated());
    }

	/** Определение папки документа.
	 * @return папка, в которой находится этот документ
	 */
	public Folder getFolder() {
		return folder;
	}

	/** Присвоение документу новой папки.
	 * @param f новая папка документа
	 */
	public void internalSetFolder(Folder f) {
		this.folder = f;
	}

	/** Перевод документа в папку.
	 * @param f новая папка, в которую перемещается документ
	 */
	public void setFolder(Folder f) throws SQLException {
		Folder oldFolder = this.folder;
		this.internalSetFolder(f);
		// Unlike most setters, the folder change is published with true.
		firePropertyChange(DocAttributes.folder, oldFolder, this.folder, true);
	}

	/** Удаление документа через фабрику документов.
	 * @throws Exception в случае ошибки удаления документа
	 */
	@Deprecated
	public void delete() throws Exception {
		DocumentFactory.getInstance().deleteDocument(this, true);
	}

	/** Возвращает тип документа
	 * @return тип документа
	 */
	public DocType getType() {
		return getContent().getType();
	}

	/** Возвращает содержимое документа.
	 * @return содержимое документа
	 */
	public DocContent getContent() {
		return this.content;
	}

	/** Получение поля из содержимого документа
	 * @param fieldName код поля
	 * @return поле
	 */
	public DocField getField(String fieldName) {
		return this.getContent().getField(fieldName);
	}

	/** Определяет содержимое документа.
	 * @param dc новое содержимое документа
	 */
	public void setContent(DocContent dc) {
		// The old content is detached before the new one is attached. A null argument fails at
		// setOwnedDoc after the field has already been cleared.
		DocContent oldContent = content;
		if (oldContent != null)
			oldContent.setOwnedDoc(null);
		internalSetContent(dc);
		content.setOwnedDoc(this);
		firePropertyChange(DocAttributes.content, oldContent, content);
	}

	/** Определяет содержимое документа <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 * @param dc новое содержимое документа
	 * @see #setContent(DocContent)
	 */
	void internalSetContent(DocContent dc) {
		this.content = dc;
	}

	/** Очистка содержимого документа.
	 */
	public void resetContent() {
		if (content != null) {
			content.resetContent();
			// The content object itself is unchanged, so null is passed as the old value to mark
			// the reset as a change.
			this.firePropertyChange(DocAttributes.content, null, content);
		}
	}

	/** Возвращает дату создания документа
	 * @return дата создания документа
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date newValue) {
		Date oldValue = this.createDate;
		Date v = newValue;
		if (newValue != null && !(newValue instanceof Timestamp))
			// дата хранится как Timestamp
            v = new Timestamp(newValue.getTime());
		internalSetCreateDate(v);
		firePropertyChange(DocAttributes.createDate, oldValue, this.createDate);
	}

	/** Возвращает дату регистрации документа.
	 * @return дата регистрации документа
	 */
	public Date getRegisterDate() {
		return registerDate;
	}

	/** Возвращает дату последней проверки документа.
	 * @return дата последней проверки документа
	 */
	public Date getLastCheckDate() {
		return lastCheckDate;
	}

	/** Присвоение атрибуту "Дата последней проверки" новое значение.
	 * @param newValue новая дата последней проверки документа
	 */
	public void setLastCheckDate(Date newValue) {
		Date oldValue = this.lastCheckDate;
		Date v = newValue;
		if (newValue != null && !(newValue instanceof Timestamp))
            v = new Timestamp(newValue.getTime());
		internalSetLastCheckDate(v);
		firePropertyChange(DocAttributes.lastCheckDate, oldValue, this.lastCheckDate);
	}

	/** Возвращает дату последнего изменения документа.
	 */
	public Date getLastModifyDate() {
		return lastModifyDate;
	}

	/** Присвоение атрибуту "Дата последнего изменения" новое значение.
	 * @param newValue новая дата последнего изменения
	 */
	public void setLastModifyDate(Date newValue) {
		Date oldValue = this.lastModifyDate;
		Date v = newValue;
		if (newValue != null && !(newValue instanceof Timestamp))
            v = new Timestamp(newValue.getTime());
		internalSetLastModifyDate(v);
		firePropertyChange(DocAttributes.lastModifyDate, oldValue, this.lastModifyDate);
	}

	/** Возвращает дату последней печати документа.
	 */
	public Date getLastPrintDate() {
		return lastPrintDate;
	}

	/** Присвоение атрибуту "Дата последней печати" новое значение.
	 * @param newValue новая дата последней печати
	 */
	public void setLastPrintDate(Date newValue) {
		Date oldValue = this.lastPrintDate;
		Date v = newValue;
		if (newValue != null && !(newValue instanceof Timestamp))
            v = new Timestamp(newValue.getTime());
		this.internalSetLastPrintDate(v);
		firePropertyChange(DocAttributes.lastPrintDate, oldValue, this.lastPrintDate);
	}

	/** Возвращает дату последнего экспорта документа
	 */
	public Date getLastExportDate() {
		return lastExportDate;
	}

	/** Присвоение атрибуту "Дата последнего экспорта" новое значение.
	 * @param newValue новая дата последнего экспорта
	 */
	public void setLastExportDate(Date newValue) {
		Date oldValue = this.lastExportDate;
		Date v = newValue;
		if (newValue != null && !(newValue instanceof Timestamp))
            v = new Timestamp(newValue.getTime());
		internalSetLastExportDate(v);
		firePropertyChange(DocAttributes.lastExportDate, oldValue, this.lastExportDate);
	}

	/** Возвращает значение требуемого атрибута документа.
	 * @param attrName имя атрибута
	 * @return Значение требуемого атрибута
	 */
	@Deprecated
	public Object getDocAttribute(String attrName) throws Exception {
		return DocInfo.getDocAttribute(this, attrName);
	}

	/** Geter for Дата архивации */
	public Date getArchDate() {
		return archDate;
	}

	/** Setter for Дата архивации
	 */
	public void setArchDate(Date newValue) throws SQLException {
		Object oldValue = this.archDate;
		Date v = newValue;
		if (newValue != null && !(newValue instanceof Timestamp))
            v = new Timestamp(newValue.getTime());
		internalSetArchDate(v);
		firePropertyChange(DocAttributes.archDate, oldValue, this.archDate);
	}

	/** Присвоение атрибуту "Дата архивации" нового значения <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 * @see #setArchDate(Date)
	 */
	void internalSetArchDate(Date newValue) {
		this.archDate = newValue;
	}

	/** Geter for Имя документа */
	public String getName() {
		return name;
	}

	/** Setter for Имя документа
	 */
	public void setName(String name) throws SQLException {
		Object oldValue = this.name;
		internalSetName(name);
		firePropertyChange(DocAttributes.name, oldValue, this.name);
	}

	/** Присвоение атрибуту "Имя документа" нового значения <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 * @see #setName(String)
	 */
	void internalSetName(String newValue) {
		this.name = newValue;
	}


	/** Получить признак Только для чтения.
	 * Учитываются собственный флаг, доступ по типу документа, шифрование и статус документа.
	 * @return результирующее состояние "только для чтения".
	 */
	public boolean isReadOnly() {
		// getState() must run before the state field is read, because it loads the cached DocState
		// on demand. Reading state directly first could see null for a document whose state was
		// not yet loaded. A document is read-only if any of these holds: its own flag, read-only
		// access on its type, the sealed flag, or a state marked read-only or sealed.
		return readOnly || this.typeReadOnly() || this.isSealed() || (this.getState() != null &&  (state.isDocReadonly() || state.isDocSealed()));
	}

	private boolean typeReadOnly() {
		boolean result = false;
		try {
			// If reading the type's access fails, the type is treated as not read-only.
			result = this.content.getType().isReadOnlyAccess();
		} catch (SQLException e) {
			//ignore
		}
		return result;
	}

	/** Присвоение значения readOnly со сменой значения и публикацией события.
	 * @param readOnly значение "только для чтения"
	 */
	public void setReadOnly(boolean readOnly) {
		boolean oldReadOnly = this.readOnly;
		internalSetReadOnly(readOnly);
		firePropertyChange(DocAttributes.readOnly, oldReadOnly, readOnly);
	}

	/** Присвоение значения readOnly с кешированием <b>без</b> публикации события.
	 * @param newValue значение "только для чтения"
	 * @see #setReadOnly
	 */
	void internalSetReadOnly(boolean newValue) {
		this.readOnly = newValue;
	}

	/** Определяет наличие вложений в документ
	 * @return  наличие вложений в документ
	 * @deprecated в связи с переименованием метода:<br>
	 * используйте isContainsAttaches();
	 */
	@Deprecated
	public boolean hasAttach() {
		return isContainsAttaches();
	}

	/** Определяет наличие вложения в текущий документ
	 * @return  наличие вложений в документ
	 */
	public boolean isContainsAttaches() {
		return containsAttaches;
	}

	public void setContainsAttaches(boolean value) throws SQLException {
		boolean oldValue = this.containsAttaches;
		internalSetContainsAttaches(value);
		firePropertyChange(DocAttributes.containsAttaches, oldValue, this.containsAttaches);
	}

	/** Установка признака наличия вложений в документ.
	 * Присвоение значения <b>без</b> публикации события. Используется для кеширования значения.
	 * @param newValue наличие вложений
	 * @see #setContainsAttaches(boolean)
	 */
	void internalSetContainsAttaches(boolean newValue) {
		containsAttaches = newValue;
	}

	/** Есть связанные документы?
	 * @return признак "связан"
	 */
	public boolean isLinked() {
		return this.linked;
	}

	/** Установка для документа признака "связан"
	 * @param linked да, связан
	 */
	public void setLinked(boolean linked) throws SQLException {
		boolean oldVal = this.linked;
		this.internalSetLinked(linked);
		firePropertyChange(DocAttributes.linked, oldVal, this.linked);
	}

	/** Установка для документа признака "связан" <b>без</b> публикации события.
	 * Используется для кеширования значения.
	 * @see #setLinked(boolean)
	 */
	void internalSetLinked(boolean newValue) {
		this.linked = newValue;
	}

	/** Извещение документа о наличии (или отсутствии) связанных с ним документов.
	 * @param linked наличие связанных документов
	 * @throws SQLException в случае ошибки
	 */
	@Deprecated
	public void fireDocContentLinksChange(boolean linked) throws SQLException {
		this.setLinked(linked);
	}

	public boolean isChecked() {
		return checked;
	}

	/** Установка признака "Проверен" с обновлением даты последней проверки.
	 * @param checked значение "Проверен"
	 */
	public void setChecked(boolean checked) throws SQLException {
		// The check time is taken before the flag changes. The last-check date is updated even
		// when the flag is unchanged or set to false. Two events follow in order: checked, then
		// lastCheckDate.
		Date checkDate = new Timestamp(System.currentTimeMillis());
		boolean oldValue = this.checked;
		internalSetChecked(checked);
		firePropertyChange(DocAttributes.checked, oldValue, checked);
		setLastCheckDate(checkDate);
	}

	public boolean isPrinted() {
		return printed;
	}

	/** Установка признака "Распечатан" с обновлением даты последней печати.
	 * @param printed значение "Распечатан"
	 */
	public void setPrinted(boolean printed) throws SQLException {
		// As in setChecked, the print date always moves to the time of this call, whatever the
		// flag value. The printed event fires before the date event.
		Date printDate = new Timestamp(System.currentTimeMillis());
		boolean oldValue = this.printed;
		internalSetPrinted(printed);
		firePropertyChange(DocAttributes.printed, oldValue, printed);
		setLastPrintDate(printDate);
	}

	public boolean isExported() {
		return exported;
	}

	/** Установка признака "Экспортирован" с обновлением даты последнего экспорта.
	 * @param exported значение "Экспортирован"
	 */
	public void setExported(boolean exported) throws SQLException {
		// The export date always moves to the time of this call. The exported event fires before
		// the lastExportDate event.
		Date exportDate = new Timestamp(System.currentTimeMillis());
		boolean oldValue = this.exported;
		internalSetExported(exported);
		firePropertyChange(DocAttributes.exported, oldValue, exported);
		setLastExportDate(exportDate);
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) throws SQLException {
		boolean oldValue = this.imported;
		internalSetImported(imported);
		firePropertyChange(DocAttributes.imported, oldValue, imported);
	}

	public boolean isAllSigned() {
		return allSigned;
	}

	public void internalSetAllSigned(boolean allSigned) {
		this.allSigned = allSigned;
	}

	public void setAllSigned(boolean allSigned) throws SQLException {
		boolean oldValue = this.allSigned;
		internalSetAllSigned(allSigned);
		this.firePropertyChange(DocAttributes.allSigned, oldValue, this.allSigned);
	}

	/** Повторное определение признака "все подписи проверены".
	 * Данный признак рассчитывается по всем содержащимся в документе подписям.
	 * @throws SQLException в случае ошибки
	 */
	@Deprecated
	public void checkAllSigned() throws SQLException {
		// An SQLException passes through unchanged. Any other exception is wrapped with its
		// message and cause.
		try {
			new CheckDocAllSigns().execute(this);
		}
		catch (SQLException s) {
			throw s;
		}
		catch (Exception e) {
			SQLException s = new SQLException(e.getMessage());
			s.initCause(e);
			throw s;
		}
	}


	/** Признак "Зашифрован".
	 * @return true, если документ зашифрован
	 */
	public boolean isSealed() {
		return sealed;
	}

	public void setSealed(boolean value) throws SQLException {
		boolean oldValue = this.sealed;
		internalSetSealed(value);
		firePropertyChange(DocAttributes.sealed, oldValue, this.sealed);
	}

	public boolean isStateSealed() {
		// getState() is called first so the lazily loaded state field is filled before
		// isDocSealed() is read. A document with state ID 0 is never state-sealed.
		return getState() != null && state.isDocSealed();
	}

	/** Определить владельца документа.
	 * @return пользователь
	 */
	public User getOwner() {
        // The cache is refreshed whenever the ID changes without the object, as after setOwnerID
        // or internalSetOwnerID. If reading fails, the error is logged and the previous or null
        // owner is returned.
        if (this.owner == null || this.owner.getDBID() != ownerID) {
            try {
				this.owner = Session.getCoreManager().getUserManager().getUser(this.ownerID);
            }
            catch (SQLException e) {
                Log log = Log.getLogger("com.priretec.courier.doc.Doc");
                log.severe("Не удалось прочитать объект 'Владелец' (" + ownerID + ") для данного документа!", e);
            }
        }
		return this.owner;
	}

	/** Изменение владельца (ответственного) за документ.
	 * @param owner новый владелец документа
	 */
	public void setOwner(User owner) throws SQLException {
		// A null owner throws NullPointerException here. Setting an owner with the same ID fires
		// no event. The old owner is read through getOwner() before replacement, so the event
		// carries a loaded object.
		if (this.ownerID != owner.getDBID()) {
			User old = this.getOwner();
			internalSetOwner(owner);
			firePropertyChange(DocAttributes.owner, old, this.owner);
		}
	}

	/** Присвоение владельца документа без публикации события (ID, объект)
	 * @param owner владелец документа
	 * @see #setOwner(User)
	 */
	void internalSetOwner(User owner) {
		this.owner = owner;
		this.internalSetOwnerID(owner.getDBID());
	}

	/** Присвоение ID владельца документа.
	 * @param ownerID владелец - ID
	 * @see #setOwner(User)
	 */
	void internalSetOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}

	/** Определить код ответственного за документ.
	 * @return код владельца документа
	 */
	public int getOwnerID() {
		return this.ownerID;
	}

	/** Локальная организация папки документа (или текущая, если папка не задана).
	 * @return объект "локальная организация" текущего документа
	 * @throws Exception в случае ошибки чтения организации
	 */
	public LocalOrg getOrgOwned() throws Exception {
		LocalOrg result = null;
		if (this.getFolder() == null)
			result = Session.getSession().getCurrentOrg();
		else {
			// The folder's local organization is used. The current session organization is used
			// only when the document has no folder.
			result = Session.getCoreManager().getOrgManager().getLocalOrg(this.getFolder().getLocalOrgId());
		}
		return result;
	}

	/** Geter for Организация создатель
	 */
	public Org getOrg() {
		// Same lazy refresh as getOwner: the cache is reloaded when orgID no longer matches the
		// cached object. On failure the stale or null value is returned after logging.
		if (org == null || org.getDBID() != orgID) {
            try {
                org = Session.getCoreManager().getOrgManager().getOrg(orgID);
            }
            catch (SQLException e) {
                Log log = Log.getLogger("com.priretec.courier.doc.Doc");
                log.severe("Не удалось прочитать объект 'Организация создатель' (" + orgID + ") для данного документа!", e);
            }
        }
		return org;
	}
	
	/** Setter for Организация создатель
	 */
	public void setOrg(Org org) throws SQLException {
		// A null org throws NullPointerException. An org with the same ID fires no event. The old
		// value is loaded before internalSetOrg overwrites the cache.
		if (this.orgID != org.getDBID()) {
			Org oldOrg = this.getOrg();
			internalSetOrg(org);
			firePropertyChange(DocAttributes.org, oldOrg, this.org);
		}
	}

	/** Присвоение организации без публикации события.
	 * Используется для кеширования значения.
	 * @param newValue новая организация
	 * @see #setOrg(Org)
	 */
	void internalSetOrg(Org newValue) {
		this.org = newValue;
		// This reads the field just assigned, so the ID always matches the cached object after the
		// call.
		this.internalSetOrgID(org.getDBID());
	}

	/** Присвоение организации без публикации события, но по ID (не по объекту).
	 * @param newValue ID новой организации
	 * @see #setOrg(Org)
	 */
	void internalSetOrgID(int newValue) {
		this.orgID = newValue;
	}

	/** Определить код организации, которой принадлежит документ.
	 * @return код организации
	 */
	public int getOrgID() {
		return this.orgID;
	}

	// region: Destinations
	/** Возвращает получателей, установленных для документа
	 * @return список получателей (назначений)
	 */
	@Deprecated
	public List<DocDestination> getDestinations() throws SQLException {
		return Session.getCoreManager().getDocDestinationManager().getDestinations(this);
	}

	/** Определяет получателей для заданного документа
	 * @param destList список получателей
	 */
	@Deprecated
	public void setDestinations(List<DocDestination> destList) throws SQLException {
		Session.getCoreManager().getDocDestinationManager().setDestinations(this, destList);
	}

	@Deprecated
	public void addDestination(DocDestination destination) throws SQLException {
		Session.getCoreManager().getDocDestinationManager().addDestination(this, destination);
	}

	/** Назначение документу получателей по умолчанию.
	 * @throws Exception в случае ошибки
	 */
	@Deprecated
	public void setDefaultDestinations() throws Exception {
		Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(this);
	}
	// endregion: Destinations

	/** ID базы-источника, в которой создан документ
	 */
	public int getDBCreatorID() {
		return dbCreatorID;
	}

	/** Присвоение ID "базы-источника", в которой был создан этот документ.
	 * @param dbCreatorID ID базы-источника, в которой был создан документ
	 */
	public void setDBCreatorID(int dbCreatorID) {
		int oldValue = this.dbCreatorID;
		internalSetDBCreatorID(dbCreatorID);
		firePropertyChange(DocAttributes.dbCreatorID, oldValue, this.dbCreatorID);
	}

	/** Внутреннее присвоение ID "базы-источника" без публикации события.
	 * Используется для кеширования значения.
	 * @param dbCreatorID новый ID базы-источника
	 */
	public void internalSetDBCreatorID(int dbCreatorID) {
		this.dbCreatorID = dbCreatorID;
	}

	/** DocState for Документ */
	public DocState getState() {
		// A state ID of 0 means "no state", and the method then returns null. The cached object is
		// reused until setStateID clears it. If loading fails, the error is logged, null is
		// returned, and the next call tries again.
		if (this.stateID != 0 && state == null) {
            try {
                state = Session.getCoreManager().getStateManager().getDocStateByID(this.stateID);
            }
            catch (SQLException e) {
                Log log = Log.getLogger("com.priretec.courier.doc.Doc");
                log.severe("Не удалось прочитать объект 'Статус документа' (" + this.stateID + ") для данного документа!", e);
            }
        }
		return this.state;
	}
	/** StateID for Документ */
	public int getStateID() {
		return this.stateID;
	}
	/** Получение причины присвоения документу статуса.
	 * Если причина ещё не известна, она загружается через StateReasonStrategy.
	 * @return причина присвоения документу данного статуса
	 */
	public String getStateReason() {
		// Null means the reason has not been loaded yet. The loading constructor leaves it null,
		// so loaded documents fetch it on first use. The other constructors set "", which is never
		// reloaded. On failure the error is logged and null is returned, so the next call tries
		// again.
		if (stateReason == null)
			try {
				StateReasonStrategy strategy = StateReasonFactory.getInstance().getStateReasonStrategy();
				stateReason = strategy.loadStateReason(this.getDBMS(), this.getDBID());
			} catch (Exception e) {
				Log log = Log.getLogger("com.priretec.courier.doc.Doc");
				log.severe("Не удалось прочитать значение поля 'Описание статуса' для данного документа (" + this.getDBID() + ")!", e);
			}
		return stateReason;
	}
	/** Установка статуса документа с пустой причиной.
	 * @param newState новый статус
	 */
	public void setState(DocState newState) throws SQLException {
		this.setState(newState, "");
	}
	/** Установка статуса документа с указанием причины.
	 * @param newState новое состояние документа
	 * @param stateReason причина присвоения документу нового статуса
	 * @throws SQLException в случае ошибки
	 */
	public void setState(DocState newState, String stateReason) throws SQLException {
		this.setState(newState, stateReason, true);
	}

	/** Установка статуса документа и причины его присвоения.
	 * @param newState новый статус
	 * @param stateReason причина присвоения статуса
	 * @param saveDocInfo не используется
	 * @throws SQLException в случае ошибки
	 */
	public void setState(DocState newState, String stateReason, boolean saveDocInfo) throws SQLException {
		// The old state is fetched through getState() so listeners get the loaded object, not a
		// possibly empty cache. Both the object and the ID are updated before the event fires, so
		// listeners read the new state. A null newState fails at getDBID() before anything
		// changes. The third parameter is not read.
		Object oldState = getState();
		this.state = newState;
		this.stateID = newState.getDBID();
		firePropertyChange(DocAttributes.state, oldState, newState);
		// The reason is set after the state event, so listeners get two events in order: state,
		// then stateReason.
		setStateReason(stateReason);
	}
	/** Задание причины присвоения документу статуса
	 * @param stateReason причина присвоения документу нового статуса
	 */
	public void setStateReason(String stateReason) throws SQLException {
		Object oldValue = this.stateReason;
		internalSetStateReason(stateReason);
		firePropertyChange(DocAttributes.stateReason, oldValue, stateReason);
	}

	/** Установка причины присвоения документу статуса без публикации события
	 * @param stateReason причина присвоения документу нового статуса
	 * @see #setStateReason(String)
	 */
	void internalSetStateReason(String stateReason) {
		this.stateReason = stateReason;
	}

	/** Признак наличия у документа цифровой подписи.
	 * @return true цифровая подпись присутствует
	 */
	public boolean isSigned() {
		return this.signed;
	}

	/** Присвоение признака "Подписан" без публикации события.
	 * @param signed да, документ подписан.
	 */
	void internalSetSigned(boolean signed) {
		this.signed = signed;
	}

	/** Установка признака "Подписан".
	 * @param signed да, подписан
	 * @throws Exception в случае ошибки
	 * @see #isSigned()
	 */
	public void setSigned(boolean signed) throws Exception {
		boolean oldSigned = this.signed;
		internalSetSigned(signed);
		firePropertyChange(DocAttributes.signed, oldSigned, this.signed);
	}


	/**
	 * Переопределяет метод hashcode для объекта Doc
	 * @return hashcode
	 */
	@Override
	public int hashCode() {
		// The hash is computed once and then frozen. A document with a database ID above zero
		// hashes to that ID; otherwise it uses the identity hash. If the document gets an ID after
		// the first call, the hash does not change, so its place in a hash-based collection stays
		// the same.
		if (!this.hashCreated) {
			if (this.isInfoCreated())
				this.hashValue = super.getDBID();
			else
				this.hashValue = super.hashCode();
			this.hashCreated = true;
		}

		return this.hashValue;
	}

	/**
	 *
	 * @param obj - объект для сравнения
	 * @return true - если объекты равны, <b>иначе</b> false
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		// Any argument that is not a Doc makes the cast throw ClassCastException, which is turned
		// into false. Two distinct documents are equal only when both have an ID above zero and
		// the IDs match. An unsaved document is equal only to itself.
		try {
			Doc doc = (Doc) obj;
			return this.isInfoCreated()
					&& doc.isInfoCreated()
					&& (this.getDBID() == doc.getDBID());
		} catch (ClassCastException ce) {
			return false;
		}
	}

	/** Публикация изменений документа.
	 * @param attribute  имя изменяемого атрибута
	 * @param oldValue старое значение
	 * @param newValue новое значение
	 * @param publish признак публикации события
	 */
	public void firePropertyChange(DocAttributes attribute, Object oldValue, Object newValue, boolean publish) {
		// The attribute's enum name becomes the event's property name.
		firePropertyChange(new DocPropertyChangeEvent(this, attribute.name(), oldValue, newValue, publish));
	}

	/** Публикация события об изменении в документе.
	 * @param evt событие об изменении.
	 */
	public void firePropertyChange(PropertyChangeEvent evt) {
		changeSupport.firePropertyChange(evt);
	}

	/** Публикация события об изменении атрибута документа с признаком publish = false.
	 * @param attribute имя изменяемого атрибута
	 * @param oldValue старое значение
	 * @param newValue новое значение
	 */
	public void firePropertyChange(DocAttributes attribute, Object oldValue, Object newValue) {
		// Setters that use this overload publish with false. setFolder and setLocked(locked, true)
		// are the shown ways to publish with true.
		firePropertyChange(attribute, oldValue, newValue, false);
	}

	/** Перемещение документа в другую папку.
	 * @param newFolder новая папка для документа
	 */
	@Deprecated
	public void moveToFolder(Folder newFolder) throws Exception {
		// A null newFolder throws NullPointerException. Moving to the current folder does nothing.
		if (!newFolder.equals( this.getFolder()) ) {
			MoveDoc mv = new MoveDoc(newFolder, false);
			mv.execute(this);
		}
	}

    /** Очистка связанного содержимого (линков) документа.
    */
	@SuppressWarnings("UnusedDeclaration")
	public void resetLinkContent() {
		// Does nothing while the content is not yet set.
		if (content != null)
			content.resetLinkContent();
	}

}
