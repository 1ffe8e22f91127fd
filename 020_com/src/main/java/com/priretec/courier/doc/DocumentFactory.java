package com.priretec.courier.doc;

import com.priretec.courier.Messages;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.SystemScheduler;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocContentChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.TaskFactory;
import com.priretec.courier.sml.jms.DocChangedMessage;
import com.priretec.courier.sml.jms.DocContentChangedMessage;
import com.priretec.courier.sml.jms.DocStateChangedMessage;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.SoftHashMap;

import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Фабрика документов с кешем,
 * рассылает через SML сообщения об изменении
 * состояния и содержимого документов
 */
 public class DocumentFactory implements Pingable, DocChangeListener
{
	private static DocumentFactory instance;	
	//////////// для кеширования документов ///////////////////////////////////////////////////
	private Map docCache = new SoftHashMap();
	private SMLManager smlManager;

   
	private DocumentFactory()
	{
		ConfigProp prop = ConfigProp.getDefaultConfig();
		//получамем инстанс менеджера
		smlManager = SMLManager.getInstance();
		//при работе с SML запускаем периодическое обновление блокировок
		if(isSMLOn())
		{
			//получаем время 3/4 блокировки документов
			long expireTime = (long)(0.75 * prop.getProperty("LockingExpireTime", 300000));
			//создаем Ping:
			//обновляем блокировку пользователя и документов пользователя с периодичностью в 3/4 блокировки документов
			Ping cleaner= new Ping(this, expireTime);
			cleaner.start();
		}
	}

	public static DocumentFactory getInstance()
	{
		// Built on the first call; later calls return the same instance.
		if(instance == null)
			instance = new DocumentFactory();
		return instance;
	}

	public Doc getDocument(int docId)
	{
		return (Doc)docCache.get(new Integer(docId));
	}

	public void removeDocumentFromCache(Doc doc)
	{
		docCache.remove(new Integer(doc.getDBID()));
	}

	public void registerDocumentInCache(Doc doc)
	{
		int dbID = doc.getDBID();
		if(isSMLOn())
			doc.addDocChangeListener(this);
		// A document with id 0 has no database row and is not cached, though it still gets the
		// listener.
		if(dbID != 0)
			docCache.put(new Integer(dbID), doc);
	}

	/**
	* Создание нового документа, заполненного по умолчанию
	*/
	public Doc createDocument(DocType type) throws Exception
	{
		return createDocument(type, true);
	}

	/**
	* Создание нового документа
	* @param isFillDefault заполнить по правилам по умолчанию соответствующего типа
	*/
	public Doc createDocument(DocType type, boolean isFillDefault) throws Exception
	{
		Doc doc = new Doc(type);
		if(isFillDefault)
			fillByDefault(doc);
		return doc;
	}

	/**
	* Создание нового документа по системному имени типа
	* @param isFillDefault заполнить по правилам по умолчанию соответствующего типа
	*/
	public Doc createDocument(String typeSystemName, boolean isFillDefault) throws Exception
	{
		return createDocument(DocType.getTypeForSystem(typeSystemName), isFillDefault);
	}

	/**
	* Сохранение документа
	* @param restore документ восстанавливается (из корзины)
	*/
	public void saveDocument(Doc doc, boolean restore) throws Exception
	{
		doc.save(restore);
	}

	public void saveDocument(Doc doc) throws Exception
	{
		saveDocument(doc, false);
	}

	/**
	* Сохранение документа
	* @param restore документ восстанавливается (из корзины)
	* @param isNeedSMLLock нужна ли SML блокировка документа на время сохранения
	*/
	public void saveDocument(Doc doc, boolean restore, boolean isNeedSMLLock) throws Exception
	{
		if(isNeedSMLLock)
			smlManager.lockDocument(doc);
		try
		{
			saveDocument(doc, restore);
		}
		finally
		{
			if(isNeedSMLLock)
				smlManager.unlockDocument(doc, true);
		}
	}

	/**
	* Извещение слушателей документа-источника события об изменении его состояния
	*/
	public void fireDocChanged(DocChangeEvent evt)
	{
		((Doc)evt.getSource()).fireDocStateChanged(evt);
	}

	/**
	* Извещение слушателей документа, которому принадлежит содержимое, об изменении содержимого
	*/
	public void fireDocContentChanged(DocContentChangeEvent evt)
	{
		((DocContent)evt.getSource()).getOwnedDoc().fireDocContentChanged(evt.isPublish());
	}

	public void fillByDefault(Doc doc) throws Exception
	{
		DocContent content = doc.getContent();
		// отсутствие правил заполнения не считается ошибкой
		try
			{ FillGroup.getFillGroup(doc.getType(), "New").processDoc(content); }
		catch(FileNotFoundException ex)
			{ }
		doc.setContent(content);
	}

	/**
	* Создание документа по данным извне
	* @param ro признак 'только чтение'
	* @param rs resultSet с данными документа, первая колонка - id документа
	* @param db DBMS рабочий
	*/
	public Doc createDocument(boolean ro, ResultSet rs, DBMS db) throws Exception
	{
		// The first column must hold the document id.
		int docDBID = rs.getInt(1);
		return createDocument(docDBID, ro, rs, db, true);
	}

	/**
	* Создание документа по данным извне
	* @param ro признак 'только чтение'
	* @param rs resultSet с данными документа
	* @param db DBMS рабочий
	* @param isUseCache использовать версию документа в кеше, если она есть
	*/
	public Doc createDocument(int docDBID, boolean ro, ResultSet rs, DBMS db, boolean isUseCache) throws Exception
	{
		Doc doc = getDocument(docDBID);
		boolean newDoc = false;
		// Passing isUseCache = false always builds a fresh document and replaces the cached one
		// under the same id.
		if(doc == null || !isUseCache)
		{
			doc = new Doc(docDBID, ro, rs, db);
			registerDocumentInCache(doc);
			newDoc = true;
		}
		boolean result = smlManager.checkDocumentLocking(doc);
		//если SML сообщает о блокировке документа
		// или инфа в оболочке говорит что такой док заблочен
		// то заливаем оболочку данными
		if(result || doc.isLocked())
		{
			// A freshly built document was just filled from rs. Only a reused cached one is
			// refilled, from column 2 on, and has its cached content reset.
			if(!newDoc)
			{
				//перечитываем документ из данных результсета
				doc.fillDocInfo(rs, 2);
				//сбрасываем контент документа из кеша
				doc.setContent(new DocContent(doc.getType()));
				doc.setReadOnly(ro);
				//генерим событие о состоянии документа
				if(result == doc.isLocked())
					doc.fireDocStateChanged(result, false);
			}
			//устанавливаем признак блокировки
			doc.setLocked(result, false);
		}
		return doc;
	}

	public Doc copyDocument(Doc doc) throws Exception
	{
		Doc newdoc = new Doc(doc);
		EventsHistory.addDocHistoryRecord(doc, EventType.COPY_DOC, "", "");
		return newdoc;
	}

	/**
	 * Копирование документа; с withAttaches копируются и приложения
	 */
	public Doc copyDocument(Doc doc, boolean withAttaches) throws Exception
	{
		Doc newdoc = copyDocument(doc);
		if(withAttaches)
			for(Object attach : doc.getContent().getAttachList())
				newdoc.getContent().addAttach(((DocAttach) attach).copy());
		return newdoc;
	}

	public void refreshDocInfo(Doc doc) throws Exception
	{
		doc.refreshDocInfo();
	}

	public void deleteDocument(FolderACL acl, Doc doc, boolean isNeedSMLLock) throws Exception
	{
		// Rights are checked before any SML lock is taken, so a refused delete locks nothing.
		if(doc.isReadOnly() || !acl.allowDelete(doc.getFolder()))
			throw new Exception(Messages.getString("DocumentFactory.no_rights_to_delete"));
		if(isNeedSMLLock)
			smlManager.lockDocument(doc);
		try
		{
			// The id is read before delete() so the cache entry is removed under the key it was
			// stored with.
			int docID = doc.getDBID();
			doc.delete();
			docCache.remove(new Integer(docID));
		}
		finally
		{
			// Unlocking in finally releases the lock even when delete() throws, but only if this
			// call took it.
			if(isNeedSMLLock)
				smlManager.unlockDocument(doc, true);
		}
	}

	/**
	* Удаление документа с правами текущего пользователя
	* @param isNeedSMLLock нужна ли SML блочка документа
	*/
	public void deleteDocument(Doc doc, boolean isNeedSMLLock) throws Exception
	{
		DBMS db = Session.getCoreManager().getDBMS();
		deleteDocument(FolderACL.getFolderACL(db, User.getCurrentUser()), doc, isNeedSMLLock);
	}

	public void fireDocumentStateChanged(int docDBID) throws Exception
	{
		Doc doc = getDocument(docDBID);
		// Documents that are not in the cache are ignored.
		if(doc != null)
		{
			doc.refreshDocInfo();
			doc.fireDocStateChanged();
		}
	}

	/**
	* метод блокировки документа
	* @return null если удалось заблокировать, иначе объект DocProcessResult с ошибкой
	**/
	public DocProcessResult lockDocument(Doc theDoc)
	{
		DocProcessResult docProcessResult = null;
		try
		{
			smlManager.lockDocument(theDoc);
		}
		catch(DocLockedException e)
		{
			docProcessResult = new DocProcessResult(theDoc, e);
		}
		return docProcessResult;
	}

	/**
	* метод разблокировки документа
	**/
	public void unlockingOnlyClosedDocument(Doc theDoc)
	{
		smlManager.unlockDocument(theDoc, true);
	}

	/**
	* метод блокировки списка документов
	* @return список объектов DocProcessResult, для документов которые не удалось заблокировать
	**/
	public List lockingDocumentList(Collection docList)
	{
		return smlManager.lockDocumentList(docList);
	}

	/**
	* метод разблокировки списка документов
	**/
	public void unlockingOnlyClosedDocumentList(Collection docList)
	{
		smlManager.unlockDocumentList(docList, true);
	}

	//---------------------------   DocChangeListener implementation   ---------------------------------
	/**
	* Дёргается когда документ меняет свой статус блочки
	* Если событие имеет признак публикации и SML включен,
	*	тогда сообщение об изменении будет разослано
	*/
	public void docStateChanged(DocChangeEvent e)
	{
		Msg.message(Msg.DEBUG, "DocumentFactory.docStateChanged");
		Doc doc = (Doc)e.getSource();
		// Broadcast only for events marked for publishing and only while SML is on.
		if(doc != null && e.isPublish() && isSMLOn())
		{
			//создаем сообщение об изменении состояния
			DocStateChangedMessage message = new DocStateChangedMessage(doc.getDBID(), e.isLocked());
			//рассылаем сообщение
			smlManager.publishMessage(message);
		}
	}

	/**
	* Дёргается когда документ меняет свое содержимое
	* Если событие имеет признак публикации и SML включен,
	*	тогда сообщение об изменении будет разослано
	*/
	public void docContentChanged(DocChangeEvent e)
	{
		Msg.message(Msg.DEBUG, " DocumentFactory.docContentChanged");
		Doc doc = (Doc)e.getSource();
		if(doc != null && e.isPublish() && isSMLOn())
		{
			DocContentChangedMessage message = new DocContentChangedMessage(doc);
			smlManager.publishMessage(message);
		}
	}

	//---------------------------   MessageListener implementation   ---------------------------------
	/**
	* метод приема сообщения об изменении документа
	* здесь происходит выбор и запуск TASK для обработки данного сообщения
	*/
	public void onMessage(DocChangedMessage dcMsgObj)
	{
		if(Msg.isDebugLevel())
			Msg.message(Msg.DEBUG, new StringBuffer("[start] DocumentFactory.onMessage:\nReceive: '").append(dcMsgObj).append('\'').toString());
		//ищем обьект в кэше
		Object docObj = docCache.get(new Integer( dcMsgObj.getDocId() ));
		//если док в кэше имеется
		if(docObj != null)
		{
			//создаем задание
			TimerTask task = TaskFactory.createDocUpdateTask(dcMsgObj, (Doc) docObj);
			//запускаем задание
			SystemScheduler.getInstance().schedule(task);
		}
		if(Msg.isDebugLevel())
			Msg.message(Msg.DEBUG, "[end] DocumentFactory.onMessage");
	}
	//---------------------------   Pingable implementation   ---------------------------------
	/**
	* метод вызываемый периодически для
	* обновления блокировки пользователя
	* и блокировок его документов
	*/
	public void ping()
	{
		Msg.message(Msg.DEBUG, ">>> [start] DocumentFactory.ping ");
		try 
		{
			//подновляем запись о блкировке пользователя
			smlManager.reLockUser();
			//подновляем информацию о блокировках документов пользователя
			smlManager.reLockUserDocuments();
		}
		catch (Exception e) 
		{
			Msg.logStackTrace(e);
			Msg.message(Msg.WARNING, e.toString());
		}
		Msg.message(Msg.DEBUG, ">>>  DocumentFactory.ping [stop]");
	}
	/**
	* Метод проверки блокировки указанного документа другим пользователем
	*/
	public boolean isDocLockedByDifferentUser(Doc curDoc)
	{
		Msg.message(Msg.DEBUG, ">>> [start] DocumentFactory.isDocLockedByDifferentUser ");
		boolean retVal = false;
		// Returns false when SML is off, the document is null, or it has no database id.
		if(isSMLOn() && curDoc != null && curDoc.getDBID() != 0)
			retVal = smlManager.isDocLockedByDifferentUser(curDoc.getDBID());
		Msg.message(Msg.DEBUG,  new StringBuffer("null != curDoc = '").append(null != curDoc).append("' retVal = '").append(retVal).append('\'').toString());
		return retVal;
	}
	/**
	 * Метод проверки заблокирован ли хоть один
	 * документ в указанном списке другим пользователем
	 */
	public boolean isAnyDocLockedByDifferentUser(List selectedUserDocs)
	{
		Msg.message(Msg.DEBUG, ">>> [start] DocumentFactory.isAnyDocLockedByDifferentUser ");
		boolean retVal = false;
		if(isSMLOn())
		{
			// The list must hold Doc objects; unsaved documents are sent with id 0.
			int iSize = selectedUserDocs.size();
			int arrayDocId[] = new int [iSize];
			for(int j = 0; j < iSize; j++)
			{
				Doc doc = (Doc)selectedUserDocs.get(j);
				arrayDocId[j] = doc.getDBID();
				Msg.message(Msg.DEBUG,  new StringBuffer("doc = '").append(doc).append('\'').toString());
			}
			retVal = smlManager.isAnyDocLockedByDifferentUser(arrayDocId);
		}
		Msg.message(Msg.DEBUG, new StringBuffer("retVal = '").append(retVal).append('\'').toString());
		return retVal;
	}
	/**
	* метод возвращающий статус работы SML
	* @return true if work with SML
	*/
	public boolean isSMLOn()
	{
		return smlManager.isWorkWithSML();
	}

	public boolean isSMLOff()
	{
		return !isSMLOn();
	}
}
