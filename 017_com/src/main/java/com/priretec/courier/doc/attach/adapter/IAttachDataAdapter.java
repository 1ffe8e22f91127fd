package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Map;

/**
 * One adapter per set of attach types. It adds moving attachment data between streams, the
 * repository and external files to the parameter facade. Implementations may keep state between
 * calls: the text adapter caches its text across these methods.
 */
public interface IAttachDataAdapter extends IAttachParamFacade {

    /**
     * Возвращает массив кодов типов вложений, поддерживаемых этим адаптером.
     */
    String[] getAttachTypes();

    /**
     * Возвращает информацию об аттаче для его вывода в лог файл и окно сообщений
     * @param attach вложение, об аттаче которого должна быть возвращена информация
     * @return String строка с информацией об аттаче
     */
    String getAttachInfo(AttachData attach);

    /**
     * Создает и возвращает набор параметров вложения, который
     * соответствует конкретному типу вложения.
     */
    Map<AttachParam, Object> createParams();

	/**
	 * Called before the attachment is saved so the adapter can prepare its data. The text adapter,
	 * for example, writes pending text to a temporary file and points the external data at it.
	 */
	void beforeSaveData(AttachData attachData) throws SQLException, IOException;

	/**
	 * Читает данные вложения из репозитория в переданный поток, если таковой
	 * имеется.
	 * @param attachData
	 * @param stream
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	long readData(AttachData attachData, OutputStream stream) throws SQLException, IOException;

	/**
	 * Записывает данные в нужный раздел репозитория.
	 * @param attachData
	 * @param stream
	 * @param length
	 * @return
	 * @throws IOException 
	 * @throws SQLException 
	 */
	long writeData(AttachData attachData, InputStream stream, long length) throws SQLException, IOException;

	/**
	 * Определяет наличие данных в репозитории
	 * @return
	 */
	boolean haveData(AttachData attachData) throws SQLException, IOException;

	/**
	 * Возвращает объём данных вложения
	 * @return
	 */
	long getDataLength(AttachData attachData) throws SQLException, IOException;

	/**
	 * Определяет наличие данных в репозитории, отличном от репозитория поумолчанию
	 * @return true, если данные во внешнем репозитории
	 */
	boolean haveDataByExternalData(AttachData attachData) throws SQLException, IOException;

	/**
	 * Проверяет наличие локального файла вложения
	 * @return true, если проверка подтвердила его наличие
	 */
	boolean haveExternalFile(AttachData attachData) ;

	/**
	 * Выгружает данные вложения в файл
	 * @param attachData вложение, данные которого нужно выгрузить
	 * @return File
	 * @throws IOException 
	 * @throws SQLException 
	 */
	File exportToFile(AttachData attachData) throws SQLException, IOException;

	/**
	 * Writes the data into the file given by the caller, whereas the one-argument variant returns
	 * a file the adapter chooses.
	 */
	void exportToFile(AttachData attach, File exportFile) throws SQLException, IOException;

}
