package com.priretec.courier.doc.results;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserRoute;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.profiling.Stopwatch;

import java.io.File;
import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Класс, реализущий архив изменения состояний документов.
 * Создание архивирующего документа включает в себя следующие этапы:<ol>
 *  <li>Поиск архивирующего документа в папке организации по умолчанию.
 *  <li>Если такой документ не найден, то он создается
 *  <li>в архив добавляется запись об изменении состояния документа
 *  <li>Архив сохраняется
*/
public class DocLog {
	/** Константа, определяющая разделелитель между значениями полей в списке */	
	private static final char COMMA_SEPARATOR=',';
	/** Имя поля, содержащего дату последней регистрации изменения состояния документа */
	private static final String DD_LAST_CHANGE="DD_LAST_CHANGE";

	/** Системное наименование типа документов-логгеров */
	public static final String DOC_TYPE="DOCLOG";

	/** Ключи документов-логгеров, сохранённых в текущей сессии */
	private static final Map savedDocs=new HashMap();

	/** Формат даты */
    private final static DateFormat df=DateFormat.getDateTimeInstance();
    /** Созданный документ-логгер сообщений */
	private Doc docLogDocument;
	/** Корреспондент */	
	private Org correspondent;
	/** Зарегистрировать новое состояние документа
	*/
	public static void registerNewState(final DocChangeFact docChangeFact) throws Exception {
		// Every overload ends here, and the fact must carry a document: its org, owner, type and
		// creator ID are all read before anything is written.
		assert docChangeFact!=null;
		// если необходимо зарегистрировать изменение в документе-логгере
		if (isNecessaryToCreateDocLog(docChangeFact)) {
			persistDocChangeFact(docChangeFact);
		}
	}
	/** Проверка на необходимость создания документа-логгера
	 * @param docChangeFact состояние, которое должен отразить документ-логгер
 	 *
	* @return true в случае, если "опись результатов" создается
	*/
	private static boolean isNecessaryToCreateDocLog(final DocChangeFact docChangeFact)
	        throws Exception
	{
	    // The checks stop at the first false. The ExternalOrg cast in isSendDocLogToCorrespondent
	    // is reached only after the document has proved not to belong to its own owner
	    // organisation. The type flag is read only when CreateDocLog is on.
	    final Doc doc=docChangeFact.getDoc();
        // проверка глобального флага создания описи результатов
		boolean result=getGlobalCreateDocLogProperty();
		// если документ не создан в данной организации
		result=result
		        && !isInLocalOrgCreated(doc);
		// проверка флага "создавать опись результатов" для типа документа
		result=result
		        && doc.getType().isCreateDocLog();
		// проверка флага "Отправка описи результатов"
		result=result
		        && isSendDocLogToCorrespondent(doc);
		// если состояние не импортировано
		result=result
		        && docHasDBCreatorID(doc);
        return result;
	}
	/** Проверка на создание документа в данной организации
	 * @param doc проверяемый документ
	 * @return true в случае, если документ создан в данной организации
	*/
	private static boolean isInLocalOrgCreated(final Doc doc) throws Exception {
	    final LocalOrg owner=doc.getOrgOwned();
		// If the owner organisation equals the document's org, the document was created here, and
		// such documents get no log entry.
		return owner.equals(doc.getOrg());
	}
	/** Проверка на наличие в данной организации копии созданного документа
	* @param doc проверяемый документ
	* @return <code>true</code> в случае, если организация имеет копию данного документы,
	* созданного в другой организации
	*/
	private static boolean docHasDBCreatorID(final Doc doc) {
		final int dbCreatorID=doc.getDBCreatorID();
		// A zero creator ID counts as absent and blocks the log entry.
		return dbCreatorID!=0;
	}
	/** Проверка на допустимость отправки документально-логгирующего сообщения
	* @param doc проверяемый документ
	* @return <code>true</code> в случае, если документ может быть отправлен корреспондденту
	* @exception Exception в случае ошибки доступа к данным
	*/
	private static boolean isSendDocLogToCorrespondent(final Doc doc) throws Exception {
	    // The cast expects an external org. Registration gets here only after the local-org check
	    // has failed.
	    final ExternalOrg correspondent=(ExternalOrg) doc.getOrg();
		return correspondent.isSendDocLog();
	}
	/** Проверка глобального свойства "Создавать ли архив" на допустимость создания
	 *
	 * @return true в случае, если архив может быть создан
	*/
	private static boolean getGlobalCreateDocLogProperty() {
		// есть ли флаг о создании описи результатов
		final ConfigProp config=ConfigProp.getDefaultConfig();
		// This defaults to false, so logging stays off unless CreateDocLog is set in the default
		// configuration.
		return config.getProperty("CreateDocLog",false);
	}
	/** Проверка на тип документа - документ логгер
	* @param doc проверяемый документ
	* @return <code>true</code> в случае, если документ является документом-логгером
	* @exception EUnknownDocType в случае отсутствия документа-логгера в типе документов
	*/
	private static boolean isDocLogDocument(final Doc doc) throws EUnknownDocType {
		// является ли документ документом-логгером
		final DocType docType=doc.getType();
		final DocType docLogType=DocType.getType(DocLog.DOC_TYPE);
		return docType.equals(docLogType);
	}
	/** Добавить запись в логгер документов
	 *
	 * Фактически метод либо создает документ-логгер, либо находит существующий,
	 * и регистрирует в нем изменение состояния документа
	 * @param docChangeFact состояние, которое должен отразить документ-логгер
	*/
	private static void persistDocChangeFact(DocChangeFact docChangeFact) throws Exception {
	    final Doc doc=docChangeFact.getDoc();
	    // A new DocLog is built for every fact and looks up or creates the log document each time.
	    // Only the static savedDocs map carries state between calls.
	    final DocLog docLog=new DocLog(doc);
		docLog.persistDocChange(docChangeFact);	    
	}
	/** Зарегистрировать новое состояние документа в описи результатов
	 *
	 * @param doc изменяемый документ
	 * @param extState регистрируемое внешнее состояние изменяемого документа
	 * @param comment комментарий к изменению
	*/
	public static void registerNewState(final Doc doc,int extState,final String comment) throws Exception {
	    DocChangeFact docChangeFact=new DocChangeFact();
	    docChangeFact.setDoc(doc);
	    docChangeFact.setExtState(extState);
	    docChangeFact.setChangeComment(comment);
		registerNewState(docChangeFact);
	}
	public static void registerNewState(Doc doc,final String comment) throws Exception {
		// -1 means no external state. It is stored in the database as NULL.
		registerNewState(doc, -1, comment);
	}
	public static void registerNewState(Doc doc) throws Exception {
	    // The document's state reason becomes the change comment.
	    registerNewState(doc, doc.getStateReason());
	}
	/** Конструктор
	 * @param doc документ, для которого создается документ-логгер
	*/
	private DocLog(final Doc doc) throws Exception {
        this.correspondent=doc.getOrg();
        final LocalOrg localOrg=doc.getOrgOwned();
		// ищем документ-логгер, предназначеннный для данного корреспондента
		docLogDocument=findAlreadyCreatedDocLogDocument(localOrg,correspondent);
        // The search finds only unsigned log documents in the owner's default folder that are
        // addressed to this correspondent. Once the current one is signed, the next change creates
        // a new one.
        if (docLogDocument==null) {
			docLogDocument=createNewDoc(localOrg,correspondent);
		}
	}

	/** Найти уже созданный документ-журнал для корреспондента
	* @param localOrg организация - создатель документов
	* @param correspondent корреспондент
	* @return найденный документ или <code>null</code>
	* @exception Exception
	*/
	private Doc findAlreadyCreatedDocLogDocument(final LocalOrg localOrg,final Org correspondent)
	        throws Exception
	{
	    Doc result=null;
	    final List docList=readLogDocList(localOrg,correspondent);
		// With several matches the first one returned is used and the rest are ignored.
		if (docList.size()!=0) {
			result=(Doc) docList.get(0);
		}
        
		return result;
	}
	/** Считать список документов-журналов based on local organisation
	* @param org организация - создатель документов
	* @param dest корреспондент
	* @exception Exception
	*/
	public List readLogDocList(final LocalOrg org, final Org dest) throws Exception {
		final Stopwatch watch=new Stopwatch();
		try {
			// Создаем фильтр
			final DefaultSelectCriteria esc=new DefaultSelectCriteria();
			final DocLogSelectCondition condition=new DocLogSelectCondition(org, dest);
			esc.addSelectCondition(condition);
			return esc.getDocList();
		} finally {
			// The elapsed time is logged at DEBUG level even when the query throws.
			watch.stop();
			Msg.message(Msg.DEBUG, new StringBuffer("readLogDocList(")
					 .append(org).append(COMMA_SEPARATOR)
					 .append(dest).append(")=")
					 .append(watch).toString());
		}
	}
	/** Создать новый документ-логгер
	 *
	 * @param localOrg организация - владелец документа
	 * @param correspondent корреспондент
	 * @return созданный документ
	 * @exception Exception
	*/
	private Doc createNewDoc(final LocalOrg localOrg,final Org correspondent)
	        throws Exception
	{
		final Stopwatch watch=new Stopwatch();
		try {
			// получаем доступ к типу документа-логгера
			final DocType logType=DocType.getTypeForSystem(DOC_TYPE);
			// создание документ
		    final Doc doc=new Doc(logType);
			// складываем документ в папку организации по умолчанию
			doc.setFolder(localOrg.getDefaultFolder());
			// организация документа
		    doc.setOrg(localOrg);
			// получить содержимое документа
			final DocContent dc=doc.getContent();
			// заполнение полей по группе "New"
			final FillGroup docFillGroup=FillGroup.getFillGroup(logType,"New");
			// ORG is written after the "New" fill group has run, so the correspondent set here
			// replaces whatever the group put in that field.
			docFillGroup.processDoc(dc);
			// запись значений полей
			dc.getField("ORG").setValue(correspondent.toString());
			// Добавление вложения
			dc.addAttach(createAttach());
			doc.setContent(dc);
			// определить пользователя
			try {
				// A failing owner lookup is swallowed. No owner is set and creation carries on.
				User user=UserRoute.getUserByDocTypeAndClient(doc.getType(),correspondent);
				if (user!=null) {
					doc.setOwner(user);
				}
			} catch (Exception ignore) {
			}
			// сохранить документ в БД
			doc.save();
			// добавить в список адресатов
			final List addrList=doc.getDestinations();
			// The destination is added after the first save, so here it exists only on the
			// document object. It is written by the full save in saveDocLog, which runs because
			// this new DBID is not yet in savedDocs.
			addrList.add(new DocDestination(ExternalOrg.getExternalOrg(correspondent.getDBID())));
			doc.setDestinations(addrList);
			return doc;
		} finally {
			watch.stop();
			Msg.message(Msg.DEBUG, new StringBuffer("DocLog.createNewDoc(")
					 .append(localOrg).append(COMMA_SEPARATOR)
					 .append(correspondent).append(")=")
					 .append(watch).toString());
		}
	}
	/** Создать вложение с сообщением для данного документа
	 * @return <code>DocAttach</code> созданное вложение
	 * @exception Exception если неудачная попытка подключении вложения
	*/
	private DocAttach createAttach() throws Exception {
		// The data file and the FileName parameter both use results.xml. OrgId is the
		// correspondent's DBID as decimal text.
		final DocAttach docAttach=DocAttach.createDocAttach("Results");
		// Определяем файл вложения
		docAttach.setDataFile(new File(AttachData.getAttachDir(), "results.xml"));
		// Формируем наименование вложения
		final String attachName="results.xml";
		docAttach.setParamFromText("FileName",attachName);
		// установить системное наименование организации
		docAttach.setParamFromText("OrgSystemName",correspondent.getSystemName());
		// установить ДБИД организации
		docAttach.setParamFromText("OrgId",Integer.toString(correspondent.getDBID()));
		return docAttach;
	}
	/** Добавить новое состояние в документ-логгер изменений
	 *
	 * @param docChangeFact состояние документа
	 * @exception Exception
	*/
	private void persistDocChange(DocChangeFact docChangeFact) throws Exception {
		try {
			// The link and the log document are stored before the change row is inserted. A
			// failure here leaves no row for this change.
			createLinkToDocumentIfNecessary(docChangeFact.getDoc());
			// вставка в БД изменение состояния
			DocLogUtils.getInstance().addDocChangeFactToDB(docChangeFact,docLogDocument,correspondent);
		} finally {
			Msg.message(Msg.DEBUG, new StringBuffer("DocLog.addResultsLogRecord(")
					 .append(docChangeFact.getDoc()).append(')').toString());
		}
	}
	/** Если необходимо, создать связь между документом и его логом
	* @param doc логируемый документ
	* @exception Exception в случае ошибки создания связи
	*/
	private void createLinkToDocumentIfNecessary(final Doc doc) throws Exception {
		// проверка на наличие такой связи
		final LinkContent lCont=docLogDocument.getContent().getLinks();
		// признак наличия ссылки
		boolean linkExist=false;
		// по всем ссылкам
		for (Iterator it=lCont.iterator();it.hasNext();) {
			final Link link=(Link)it.next();
			// если требуемый документ связан с журналом изменений
			if (link.contain(doc)) {
				// установить признак наличия ссылки
				linkExist=true;
				// выход из цикла
				break;
			}
		}
		// если связи не создано
		if (!linkExist) {
			// создать связь
			final Link link=new Link(docLogDocument,doc,
					  docLogDocument.getType().getSystemName(),
					  docLogDocument.getType().getName()
			   );
			// добавление ссылки
			lCont.addLink(link);
			// при необходимости сохранение ссылки
			if (isSaved()) {
				// Once the log document has been saved in this process, only the new link is
				// written here. Otherwise the link goes out with the full save in saveDocLog.
				final List list=new ArrayList();
				list.add(link);
				Link.saveLinkList(list.iterator());
			}
		}
		// ... а также сохранение дока-логгера
		saveDocLog();
	}
	/** Сохранить документ-логгер
	* @exception Exception в случае неудачной попытки сохранения
	*/
	private void saveDocLog() throws Exception {
		// если док-логгер был создан ранее
		if (isSaved()) {
			// Обновляем поле последней регистрации изменения
			updateField();
		} else {
			// получить контент документа-логгера
			final DocContent docContent=docLogDocument.getContent();
			// заполнение поля "Дата последнего изменения"
			docContent.getField(DD_LAST_CHANGE).setValue(df.format(new Date()));
			// установить новый контент
			docLogDocument.setContent(docContent);
			// сохранить документ
			docLogDocument.save();
			// пометить документ-логгер как сохранённый
			savedDocs.put(getKey(),"Saved");
        }
	}
	/** Проверить на факт сохранения документа-логгера
	* @return <code>true</code> в случае, если документ сохранен
	*/
	private boolean isSaved() {
		// The map is static, so membership lasts as long as the class is loaded. The first
		// registration for a log document after start does a full save; later ones only update
		// DD_LAST_CHANGE with SQL.
		return savedDocs.get(getKey())!=null;
	}
	/** Получить ключ для управления состоянием документа-логгера в текущей сессии
	* @return ключ
	*/
	private Integer getKey() {
		// The key is the log document's DBID. Found documents and those saved in createNewDoc both
		// have one.
		return new Integer(docLogDocument.getDBID());
	}
    //----------------------------------------------------------------------
    //        Обновление поля регистрации изменения
    //----------------------------------------------------------------------
	/** Обновить поле регистрации изменения документа-логгера
	* @exception Exception в случае неудачной попытки обновления
	*/
	private void updateField() throws Exception {
		DBMS db=docLogDocument.getDBMS();
		// The connection is locked around the update and released in finally even when the update
		// fails.
		db.lockConnection();
		try {
			PreparedStatement stmt=db.getStatement("ResultsLog.updateDocField");
			try {
				// Обновляем поле последней регистрации изменения состояния документа
				stmt.setString(1,df.format(new Date()));
				stmt.setInt(2,docLogDocument.getDBID());
				stmt.setString(3,DD_LAST_CHANGE);
				stmt.executeUpdate();
			} finally {
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
	}
}
