package com.priretec.courier.doc.results;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.StreamPump;
import com.priretec.util.StringTools;
import com.priretec.util.xml.SAXTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
* Средства работы с описью результатов
*/
public class DocLogUtils {
	/** Длина комментария к изменению */
	private static final int COMMENT_MAX_LENGTH=255;
	/** Единственный экземпляр класса */
	private static DocLogUtils instance;

	/** Создание закрытого экземпляра класса */
	private DocLogUtils() {
	}
	/** Получения доступа к единственному экземплялу класса
	* @return <code>DocLogUtils</code> инициализированное средство доступа к описи результатов
	*/
	public static DocLogUtils getInstance() {
		if (instance==null) {
			instance=new DocLogUtils();
		}
		return instance;
	}
	/** Есть ли среди связей документа-логгера связь с документом
	* @param linkContent связи документа-логгера
	* @param doc документ
	* @return <code>true</code>, если связь с документом есть
	*/
	public boolean isLinkExists(LinkContent linkContent, Doc doc) {
		for (Iterator it = linkContent.iterator(); it.hasNext();) {
			if (((Link) it.next()).contain(doc)) {
				return true;
			}
		}
		return false;
	}
	/** Сохранение изменений в файле
	* @param docChangesList список изменений документов
	* @param file файл, в котором требуется сохранить опись процесса
 
	* @exception Exception в случае ошибки сериализации состояний в теле файла
	*/
	public void saveDocChangeFactsToFile(DocChangesList docChangesList, File file)
	        throws Exception
	{
		final DocChangeListSAXDriver driver=new DocChangeListSAXDriver();
		// установка списка для сериализации
		driver.setDocChangesList(docChangesList);
		// создание потока для записи в файл
		final OutputStream outputStream=new BufferedOutputStream(new FileOutputStream(file));
		// Flush and close run in finally, so buffered output reaches the file even when
		// serialization throws. If the file cannot be opened, there is no stream to close.
		try {
			// запуск на сериализацию
			SAXTools.save(driver,outputStream,"UTF-8","Priretec Courier Results","results.dtd");
		} finally {
			outputStream.flush();
			outputStream.close();
		}
	}
	/** Сохранение изменений в поток
	* @param docChangesList список изменений документов
	* @param outputStream поток, в который записывается опись процесса
	* @exception Exception в случае ошибки сериализации
	*/
	public void saveDocChangeFacts(DocChangesList docChangesList, OutputStream outputStream)
	        throws Exception
	{
		final DocChangeListSAXDriver driver=new DocChangeListSAXDriver();
		driver.setDocChangesList(docChangesList);
		SAXTools.save(driver,outputStream,"UTF-8","Priretec Courier Results","results.dtd");
	}
	/** Чтение списка изменений из файла
	* @param file вычитываемый файл
	* @return <code>DocChangesList</code> список изменения, сериализованый в файле
	* @exception Exception если неудачная попытка чтения файла
	*/
	public DocChangesList unmarshallDocChangeFactsFromFile(File file) throws Exception {
		// A missing file gives an empty list, not an error. The opened stream is closed by the
		// parsing method.
		final DocChangesList result=new DocChangesList();
		// проверка на факт существования файла
		if (file.exists()) {
			// поток чтения данных в файле
			InputStream inputStream=new BufferedInputStream(new FileInputStream(file));
			result.addAll(unmarshallDocChangeFacts(inputStream));
		}
		return result;
	}
	/** Считать список изменений в документе из указанного вложения
	 * @param docattach вложение документа-логгера
 	 * @param docLogDBID DBID документа-логгера, из которого читается вложение
	 * @return <code>DocChangesList</code> список изменений в документе
	 * @exception Exception если неудачная попытка подключении вложения
	*/
	public DocChangesList unmarshallDocChangeFacts(DocAttach docattach, int docLogDBID)
	        throws Exception
	{
		// получить поток данных вложения
		final InputStream inputStream=docattach.getDataStream(docLogDBID);
		// A null data stream from the attachment leads to an exception in the parsing method.
		return unmarshallDocChangeFacts(inputStream);
	}
	/**
	 * Добавить факт изменения состояния документа в БД
	 * @param docChangeFact изменение в состоянии документа
	 * @param docLogDocument документ-логгер изменений
	 * @param correspondent контрагент документа
	 * @exception Exception
	*/
	public void addDocChangeFactToDB(DocChangeFact docChangeFact, Doc docLogDocument,Org correspondent)
	        throws Exception
	{
		final DBMS db=docLogDocument.getDBMS();
		// The connection stays locked for the whole transaction, so the main row and its
		// attributes go through one connection.
		db.lockConnection();
		try {
			executeUpdateTransaction(db,docChangeFact,docLogDocument,correspondent);
		} finally {
			db.releaseConnection();
		}
	}
	/** выполнить транзакцию сохранения изменения состояния в логгере  
	* @param db соединения
	* @param docChangeFact состояние изменяемого документа
	* @param docLogDocument документ-логгер для текущего контрагента
	* @param correspondent текущий контрагент 
    * @exception SQLException в случае неудачной попытки сохранения изменения
	*/
	private void executeUpdateTransaction(final DBMS db, final DocChangeFact docChangeFact,
			 final Doc docLogDocument, final Org correspondent
	)
	throws SQLException
	{	
	    try {
	        db.openTransaction();
			// The main row is written first because its ID is the key for the attribute rows.
			// saveExternalDocAttributes does nothing for an empty list. An exception skips
			// commitTransaction, but closeTransaction still runs.
			int dataBaseID=saveDocChangeFactMainProperties(db,docChangeFact,docLogDocument,correspondent);
			saveExternalDocAttributes(db, dataBaseID, docChangeFact);
			db.commitTransaction();
		} finally {
			db.closeTransaction();
		}
	}
	/**
	* Сохранить список внешних атрибутов, привязанных к изменению
	* @param dbms коннект
	* @param docChangeFactID поле, к которому привязываются все изменения
	* @param docChangeFact изменяемый документ
	* @exception SQLException в случае сбоя
	*/
    private void saveExternalDocAttributes(DBMS dbms, int docChangeFactID, DocChangeFact docChangeFact)
    	throws SQLException
    {
        // Получаем список внешних атрибутов
        List extDocAttributes=docChangeFact.getExternalDocAttributes();
        // если список не пустой
        if (!extDocAttributes.isEmpty()) {
        	// получить готовый запрос
        	PreparedStatement preparedStatement = dbms.getStatement("ResultsLog.insertResultsLogAttribute");
        	// The statement is handed back through recycle even when one of the inserts fails.
        	try {
        		// сохранить атрибуты
        		persistExternalDocAttributes(preparedStatement, docChangeFactID, extDocAttributes);
        	} finally {
        		// вернуть запрос
        		dbms.recycle(preparedStatement);
        	}
        }
    }
	/** Сохранить список внешних атрибутов
	* @param preparedStatement запрос на привязку атрибутов в БД
	* @param docChangeFactID поле, к которому привязываются все изменения
	* @param extDocAttributes список внешних атрибутов
	* @exception SQLException в случае неудачной попытки сохранить, выполнить запрос, обработать полученное значение
	*/
	private void persistExternalDocAttributes(final PreparedStatement preparedStatement, final int docChangeFactID,
			final List extDocAttributes
	)
	throws SQLException
	{
		// По всем внешним атрибутам
		for (Iterator iterator = extDocAttributes.iterator(); iterator.hasNext();) {
			// Each attribute is one executeUpdate on the same statement, and its parameters are
			// overwritten for every row.
			ExternalDocAttribute externalDocAttribute=(ExternalDocAttribute) iterator.next();
			// сохранение атрибута
			persistExtendedDocAttribute(preparedStatement, docChangeFactID, externalDocAttribute);
		}
	}
	/** сохранить внешний атрибут в БД
	* @param preparedStatement запрос на привязку атрибутов в БД
	* @param docChangeFactID поле, к которому привязываются все изменения
	* @param externalDocAttribute сохраняемый атрибут
	* @exception SQLException в случае неудачной попытки сохранить, выполнить запрос, обработать полученное значение
	*/
	private void persistExtendedDocAttribute(final PreparedStatement preparedStatement, final int docChangeFactID,
			final ExternalDocAttribute externalDocAttribute
	)
	throws SQLException
	{
		// Parameters are 1 the change record ID, 2 the name, 3 the value.
		preparedStatement.setInt(1,docChangeFactID);
		// наименование поля
		preparedStatement.setString(2,externalDocAttribute.getName());
		// значение поля
		preparedStatement.setString(3,externalDocAttribute.getValue());
		preparedStatement.executeUpdate();
	}
	/** сохранить информацию об основных свойствах изменения состояния документа в БД
	* @param dbms подготовленное соединение
	* @param docChangeFact изменяемый документ
	* @param docLogDocument документ-логгер изменений
	* @param correspondent контрагент документа
	* @return уникальный ключ с базе данных
	* @exception SQLException в случае неудачной попытки записи данных
	*/
    private int saveDocChangeFactMainProperties(DBMS dbms, DocChangeFact docChangeFact,
    		final Doc docLogDocument,final Org correspondent
    )
    	throws SQLException
    {
		int result;
        // Запрос на вставку записи об изменении
		PreparedStatement stmt = dbms.getStatement("ResultsLog.addResultsLog");
		dbms.openTransaction();
		try {
			try {
				// Parameters are 1 log DBID, 2 correspondent DBID, 3 document ID, 4 state, 5
				// external state, 6 comment, 7 time, 8 record ID, and must match
				// ResultsLog.addResultsLog. The comment goes through StringTools.trim with the 255
				// limit.
				int index=1;
				// документ-логгер
				stmt.setInt(index++,docLogDocument.getDBID());
				// контрагент
				stmt.setInt(index++,correspondent.getDBID());
				// ID документа, характеризуемого данным состяоянием
				stmt.setInt(index++,docChangeFact.getDocID());
				// внутреннее состояние
				stmt.setInt(index++,docChangeFact.getState());
				// если внешний статус не установлен
				if (docChangeFact.getExtState()==AbstractChangeFact.DEFAULT_EXTSTATE) {
					// -1 marks "no external state" and is stored as NULL. loadDocChangeFact turns
					// NULL back into -1.
					stmt.setNull(index++, Types.INTEGER);
				} else {
					// устанавливаем внешний статус
					stmt.setInt(index++,docChangeFact.getExtState());
				}
				// установка комментария
				stmt.setString(index++,StringTools.trim(docChangeFact.getChangeComment(),COMMENT_MAX_LENGTH));
				// время изменения
				stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
				// получение ID записи об изменении
				result=DBCounterFactory.getInstance().getNextValue(dbms,"ResultsLog");
				// The ID comes from the ResultsLog counter on the same DBMS and is bound last, at
				// index 8. It is returned so the attribute rows can refer to it.
				stmt.setInt(index,result);
				stmt.executeUpdate();
			} finally {
				dbms.recycle(stmt);
			}
			dbms.commitTransaction();
		} finally {
			dbms.closeTransaction();
		}
		return result;
    }
	/** Чтение списка, сериализованного в потоке
	* @param inputStream входной поток чтения данных
 
	* @return <code>DocChangesList</code> инициализированный список изменений в состоянии документа
	* @exception Exception в случае неудачной попытки десериализации
	*/
	public DocChangesList unmarshallDocChangeFacts(InputStream inputStream) throws Exception {
		// A null stream is an error, not an empty list.
		if (inputStream==null) {
			throw new Exception("Ошибка чтения содержимого вложения");
		}
		final DocChangeFactsXMLReader reader=new DocChangeFactsXMLReader();
		try {
			// парсинг списка изменений
			reader.runParse(inputStream);
		} finally {
			// The stream is closed even when parsing fails. The list is taken from the reader only
			// after a successful parse.
			inputStream.close();
		}
		return reader.getDocChangesList();
	}
	/** выборки изменения состояния для документа-логгера
	* @param dbms соединение
	* @param docLogID документ-логгер, для которого выбирается изменение состояния
	* @param corrSystemName коррессподент, для которого возникло изменение
	* @return <code>DocChangesList</code> сериализованный список изменений -- в случае однотипных
	*              изменений - список содержит одну позицию.
	* @exception SQLException в случае неудачной попытки выборки
	*/
	public DocChangesList unmarchalDocChangeFactFromDatabase(DBMS dbms, int docLogID,
	        final String corrSystemName)
	        throws SQLException
	{
		final DocChangesList result=new DocChangesList();
		// Reading consumes the records. After the select, every row for this correspondent and log
		// document is deleted and the ResultsLog counter is reset in the same transaction, so a
		// second call returns an empty list.
		try {
			// загружаем корреспондента по системному наименованию
			final ExternalOrg correspondent=ExternalOrg.getExternalOrgBySystemName(corrSystemName);
	        dbms.openTransaction();
			try {
				PreparedStatement preparedStatement=dbms.getStatement("ResultsLog.getResultsLog");
				try {
					// Parameters are 1 correspondent DBID, 2 log document ID. The delete uses the
					// same order.
					preparedStatement.setInt(1,correspondent.getDBID());
					preparedStatement.setInt(2,docLogID);
					ResultSet resultSet=preparedStatement.executeQuery();
					try {
				        // An exception while loading a row skips the delete and commitTransaction.
				        while(resultSet.next())
				        {
				        	// загрузка изменения состояния
							PersistedDocChangeFact docChangeFact=loadDocChangeFact(resultSet,dbms,
									docLogID,correspondent.getDBID()
							);
							// установить наименование контрагента
							docChangeFact.setCorrespondentSystemName(corrSystemName);
				        	// добавить изменение
							result.addDocChange(docChangeFact);
				        }
					} finally {
						resultSet.close();
					}
				} finally {
					dbms.recycle(preparedStatement);
				}
				// очистить таблицу изменений
				cleanUpDocChangeFactRecord(dbms,correspondent,docLogID);
				// The counter reset comes after the delete, inside the same transaction.
				DBCounterFactory.getInstance().resetCounterValue(dbms,"ResultsLog","ResultsLog");
				dbms.commitTransaction();
			} finally {
				dbms.closeTransaction();
			}
		} catch (EDBObjectNotFound ex) {
			// в случае, если корреспондент не найден -- ничего не делаем
		}
        return result;
	}
	/** Загрузка данных о текущем состоянии
	* @param resultSet текущая запись
	* @param dbms подготовленный соединение
	* @param docLogID ID документа-логгера
	* @param correspondentID ID контрагента 
	*/
    private PersistedDocChangeFact loadDocChangeFact(final ResultSet resultSet, final DBMS dbms,
    		final int docLogID, final int correspondentID
    )
    	throws SQLException
    {
    	// Column 1 is not read. Columns 2 to 7 are document ID, state, external state, comment,
    	// change time and record ID.
    	final PersistedDocChangeFact docChangeFact = new PersistedDocChangeFact();
        // Формируем данные об изменении состояния
        int index=2;
        // заполнение данных об изменени состояния
        docChangeFact.setDocId(resultSet.getInt(index++));
        docChangeFact.setState(resultSet.getInt(index++));
        // получение внешнего статуса
        int extState=resultSet.getInt(index++);
        // getInt returns 0 for NULL, so wasNull is needed to restore the -1 marker that
        // saveDocChangeFactMainProperties writes as NULL.
        if (resultSet.wasNull()) {
        	extState=AbstractChangeFact.DEFAULT_EXTSTATE;
        }
        docChangeFact.setExtState(extState);
        // установка комментария
        docChangeFact.setChangeComment(resultSet.getString(index++));
        // установка даты изменения
        docChangeFact.setChangeDate(new Date(resultSet.getTimestamp(index++).getTime()));
        // установка ID записи об изменении
        docChangeFact.setResultsLogID(resultSet.getInt(index));
        // заполняем данные об изменении
        fillDocChangeFactWithExternalAttributes(dbms,docChangeFact);
        return docChangeFact;
    }
	/** "Почистить" отработанный список изменений в документе-логгере
	* @param dbms соединение
	* @param corr корреспондент
	* @param docLogID ID документа-логгера изменений
	* @exception SQLException в случае неудачной очистки
	*/
    private void cleanUpDocChangeFactRecord(DBMS dbms, ExternalOrg corr, int docLogID) throws SQLException {
        // Удаляем запись о состоянии
    	PreparedStatement preparedStatement = dbms.getStatement("ResultsLog.deleteResultsLog");
        try {
        	preparedStatement.setInt(1,corr.getDBID());
        	preparedStatement.setInt(2,docLogID);
        	preparedStatement.executeUpdate();
        } finally {
        	dbms.recycle(preparedStatement);
        }
    }
	/** Установка значений пользовательских полей изменения
	* @param docChangeFact изменяемый документ
	* @param dbms постоянное соединение
	*/
    private void fillDocChangeFactWithExternalAttributes(DBMS dbms, PersistedDocChangeFact docChangeFact)
    	throws SQLException
    {
		PreparedStatement stmt=dbms.getStatement("ResultsLog.getResultsLogAttributes");
		try {
			// This runs one query per change record while the outer result set is still open.
			// Column 1 is the name and column 2 the value.
			stmt.setInt(1,docChangeFact.getResultsLogID());
			ResultSet resultSet=stmt.executeQuery();
			try {
				// по всем найденным записям
				while (resultSet.next()) {
					ExternalDocAttribute externalDocAttribute=new ExternalDocAttribute();
					externalDocAttribute.setName(resultSet.getString(1));
					externalDocAttribute.setValue(resultSet.getString(2));
					// добавление внешнего атрибута
					docChangeFact.addExternalDocAttribute(externalDocAttribute);
				}
			} finally {
				resultSet.close();
			}
		} finally {
			dbms.recycle(stmt);
		}
    }
	/** Выборка пользовательского комментария к изменению состояния
	* @param db соединение с БД
	* @param docLogId ID документа-логгера
	* @param correspondentId ID корреспондента
	* @param resultsLogID ID записи об изменении в БД
	* @return <code>String</code> пользовательский комментарий
	* @exception SQLException в случае ошибки выборки комментария 
	*/
	private static String loadSerializedChangeComment(DBMS db, int docLogId, int correspondentId, int resultsLogID)
	        throws SQLException
	{
		// The result is an empty string when no row matches or the blob is null. A read failure
		// gives a fixed message instead of an exception.
		String result="";
		// запрос на чтение
		PreparedStatement stmt=db.getStatement("ResultsLog.loadSerializedChangeComment");
		try {
			stmt.setInt(1,correspondentId);
			stmt.setInt(2,docLogId);
			stmt.setInt(3,resultsLogID);
			ResultSet rs=stmt.executeQuery();
	    	try {
	    		if(rs.next()) {
	    			InputStream inputStream=db.getBlobContent(rs,1);
				    if (inputStream!=null) {
		    			ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
			    		StreamPump.pumpStreams(inputStream,outputStream);
			    		// toString decodes with the platform default charset, the same one
			    		// getBytes uses when the comment is saved.
			    		result=outputStream.toString();
			    	}
	    		}
			} catch (IOException ignoredIOException) {
				result="Комментарий не удалось загрузить";
	    	} finally {
	    		rs.close();
	    	}
	    } finally {
	    	db.recycle(stmt);
	    }
	    return result;
	}
	/** Сохранить пользовательский комментарий к изменению
	* @param db соединение с БД
	* @param docLogID ID документа-логгера
	* @param correspondentID ID корреспондента
	* @param id ID записи об изменении в БД
	* @param docChangeFact сохраняемое изменение
	* @exception SQLException в случае ошибки записи в БД комментария
	*/
	private static void saveSerializedChangedComment(DBMS db, int docLogID, int correspondentID,
			int id, DocChangeFact docChangeFact
	)
	throws SQLException
	{
		// запрос на создание поля
		PreparedStatement stmt=db.getStatement("ResultsLog.createSerializedChangeComment");
	    try {
	    	// создание записи для комментария
			stmt.setInt(1,docChangeFact.getDocID());
			stmt.setInt(2,docLogID);
			stmt.setInt(3,correspondentID);
			stmt.setInt(4,id);
			stmt.executeUpdate();
	    } finally {
	    	db.recycle(stmt);
	    }
	    // в случае, если комментарий не пустой
		if (docChangeFact.getChangeComment()!=null) {
	    	// установка комментария
			stmt=db.getStatement("ResultsLog.saveSerializedChangeComment");
			stmt.setInt(2,docLogID);
			stmt.setInt(3,correspondentID);
			stmt.setInt(4,id);
	    	try {
				ByteArrayInputStream is=new ByteArrayInputStream(docChangeFact.getChangeComment().getBytes());
				db.setBlobContent(stmt,docChangeFact.getDocID(),is);
			} catch (IOException e) {
				throw (SQLException) new SQLException("IOException")
						 .initCause(e);
			} finally {
		    	db.recycle(stmt);
	    	}
		}
	}
	/** Получение строкового описания внешнего состояния
	* @param dbms действующий соединение
	* @param extState внешнее состояние для декодирования
	*/
	public String getExtStateComment(final DBMS dbms, final int extState) throws Exception {
		// запрос на получение описание внешнего состояния
		PreparedStatement stmt=dbms.getStatement("ResultsLog.getExtStateDescription");
		// The result is an empty string when no description exists for extState.
		String result="";
		try {
			stmt.setInt(1,extState);
			ResultSet rs=stmt.executeQuery();
			try {
				if (rs.next()) {
					// выборка строковй описания
					result=rs.getString(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
		return result;
	}
}
