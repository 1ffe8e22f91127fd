package com.priretec.courier.doc.model;

import java.io.File;
import java.io.InputStream;

/**
 * Read access to the per-type files of a document type, all keyed by the type's system name. Most
 * script streams have a paired exist method so callers can test before opening. getDescriptor,
 * getPrint and getConfigPrint have no such check. existVirtualField is the only check declared to
 * throw Exception. getTypeDir is the only method that also takes a module name.
 */
public interface IDescriptorReader {

	/**
	 * вернет поток для чтения файла-описания типа документа.
	 * @param typeSystemName - системное имя типа.
	 * @return InputStream поток для чтения.
	 * @throws Exception
	 */
	InputStream getDescriptor(String typeSystemName) throws Exception;
	
	/**
	 * вернет поток для виртульного поля по системному имени типа.
	 * @param typeSystemName - системное имя типа.
	 * @return InputStream поток для чтения.
	 * @throws Exception
	 */
	InputStream getVirtualField(String typeSystemName) throws Exception;
	
	/**
	 * Вернет true если существует виртуальное поле.
	 * 
	 * @param typeSystemName - системное имя типа документа
	 * @throws Exception
	 */
	boolean existVirtualField(String typeSystemName) throws Exception;
	
	/**
	 * вернет поток для сценария проверок.
	 * @param typeSystemName - системное имя типа.
	 * @return InputStream поток для чтения.
	 * @throws Exception
	 */
	InputStream getCheck(String typeSystemName) throws Exception;
	
	/**
	 * вернет true, если имеется реальный файл скрипта.
	 * @param typeSystemName - системное имя типа.
	 * @return boolean.
	 */
	boolean existCheck(String typeSystemName);
	
	/**
	 * вернет поток для сценария по событию onCreate.
	 * @param typeSystemName - системное имя типа.
	 * @return InputStream поток для чтения.
	 * @throws Exception
	 */
	InputStream getOnCreate(String typeSystemName) throws Exception;
	
	/**
	 * вернет true, если имеется реальный файл скрипта по событию onCreate.
	 * @param typeSystemName - системное имя типа.
	 * @return boolean.
	 */
	boolean existOnCreate(String typeSystemName);
	
	/**
	 * вернет поток для сценария по событию edit.
	 * @param typeSystemName - системное имя типа.
	 * @return InputStream поток для чтения.
	 * @throws Exception
	 */
	InputStream getEdit(String typeSystemName) throws Exception;
	
	/**
	 * вернет true, если имеется реальный файл скрипта по событию edit .
	 * @param typeSystemName - системное имя типа.
	 * @return boolean.
	 */
	boolean existEdit(String typeSystemName);

	/**
	 * вернет поток для сценария по событию editLink.
	 * @param typeSystemName - системное имя типа.
	 * @return InputStream поток для чтения.
	 * @throws Exception
	 */
	InputStream getEditLink(String typeSystemName) throws Exception;
	
	/**
	 * вернет true, если имеется реальный файл скрипта по событию editLink .
	 * @param typeSystemName - системное имя типа.
	 * @return boolean.
	 */
	boolean existEditLink(String typeSystemName);
	

	/**
	 * вернет поток для сценария печати документа.
	 * @param typeSystemName - системное имя типа.
	 * @param reportName - системное имя отчета;
	 * @return InputStream поток для чтения.
	 * @throws Exception
	 */
	InputStream getPrint(String typeSystemName, String reportName) throws Exception;

	/**
	 * вернет поток для конфигурационного файла
	 * @param typeSystemName
	 * @param reportName
	 */
	InputStream getConfigPrint(String typeSystemName, String reportName) throws Exception;

	/**
	 * вернет поток для сценария q-view
	 * @param typeSystemName - системное имя типа
	 * @return InputStream
	 * @throws Exception
	 */
	InputStream getQuickView(String typeSystemName) throws Exception;
	
	/**
	 * вернет true, если имеется реальный файл скрипта для просмотра.
	 * @param typeSystemName - системное имя типа.
	 * @return boolean.
	 */
	boolean existQuickView(String typeSystemName);
	
	/**
	 * вернет поток для сценария просмотра в виде таблицы.
	 * @param typeSystemName - системное имя типа.
	 * @return InputStream
	 * @throws Exception
	 */
	InputStream getTableView(String typeSystemName) throws Exception;
	
	/**
	 * вернет true, если имеется реальный файл скрипта для просмотра.
	 * @param typeSystemName - системное имя типа.
	 * @return boolean.
	 */
	boolean existTableView(String typeSystemName);
	
	/**
	 * вернет каталог, соответствующий типу документа.
	 * @param typeSystemName - системное имя типа.
	 * @return File - каталог.
	 */
	File getTypeDir(String typeSystemName, String moduleName);

}
