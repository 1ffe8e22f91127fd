package com.priretec.courier.doc.attach.store;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Класс-набор служебных методов общего назначения для хранилищ документа BLOB и FILE
 * реализация на основе <tt>java.net.URI</tt>
 */
class RepositoryTools {
	// префиксы адреса-якоря
	static final String PREFFIX_FILE_REPOSITORY = "file:/";
	/**
	 * An anchor with this scheme selects the BLOB repository.
	 */
	static final String PREFFIX_BLOB_REPOSITORY = "dbms:/";
	// символьные имена протоколов
	static final String SCHEME_FILE_REPOSITORY = "file";
	static final String SCHEME_BLOB_REPOSITORY = "dbms";

	/**
	 * Проверка признака того, что хранилище является BLOB-репозиторием
	 * @param uriData
	 * @return
	 */
	boolean isBlobRepository(URI uriData){
		return (uriData != null) && SCHEME_BLOB_REPOSITORY.equals(uriData.getScheme());
	}

	/**
	 * Проверка признака того, что хранилище является файловым репозиторием
	 * @param uriData
	 * @return
	 */
	boolean isFileRepository(URI uriData){
		// A URI without a scheme also counts as the file repository.
		return (uriData != null) && ((uriData.getScheme() == null) || SCHEME_FILE_REPOSITORY.equals(uriData.getScheme()));
	}
	
	/**
	 * Проверка признака отсутствия данных (анкора)
	 * @param uriData
	 * @return
	 */
	boolean isEmptyData(URI uriData){
		// A null URI and an empty string both mean no data.
		return (uriData == null) || uriData.toString().isEmpty();
	}
	
	/**
	 * Вернуть объект файла, если хранилище является файловым репозиторием;
	 * иначе вернёт null
	 * @param uriData
	 * @return File or null;
	 */
	File getFile(URI uriData){
		return isFileRepository(uriData)
				? ((uriData.getScheme() == null) ? new File(uriData.getPath()) : new File(uriData))
				: null;
	}
	
	/**
	 * Проверка существования файла
	 */
	boolean haveFile(File file){
		return (file != null) && (file.exists());
	}
	
	/**
	 * Перекачка данных из потока ввода в вывод
	 * @throws IOException 
	 */
	long pump(InputStream is, OutputStream os) throws IOException {
		// Returns the number of bytes copied. A null stream on either side copies nothing and
		// gives 0. Neither stream is closed here.
		long размер = 0;
		byte[] буфер = new byte[4096];
		int длина;
		if( (is != null) && (os != null)){
			// Copies in 4096-byte chunks until read returns -1 at end of stream (or 0).
			while ((длина = is.read(буфер)) > 0){
				os.write(буфер, 0, длина);
				размер += длина;
			}
		}
		return размер;
	}

	/**
	 * Проверка признака хранения данных только через внешний источник
	 * @param attachData
	 * @return boolean
	 */
	boolean isOnlyExternalData(AttachData attachData) {
		// проверяем наличие якоря 
		String anchor = attachData.getAnchor();
		// A null anchor and an empty anchor both mean there is no internal anchor.
		boolean emptyAnchor = (anchor == null) || (anchor.isEmpty());
		// данные только через внешний носитель = есть внешний но нет внутреннего якоря
		return emptyAnchor && ! isEmptyData(attachData.getUriExternalData());
	}
	
	/**
	 * Получить имя файла; если нет, то null
	 * @param attachData
	 * @return String or null
	 */
	String getParameterFileName(AttachData attachData) {
		AttachParam pFileName = AttachParam.getParam(AttachParams.FileName);
		// Gives null when the FileName parameter is not registered. A stored value that is not a
		// String throws ClassCastException.
		return (pFileName != null)? (String) attachData.getParams().get(pFileName) : null;
	}
	
	/**
	 * записать имя файла 
	 * @param attachData
	 * @param value
	 */
	void setParameterFileName(AttachData attachData, String value) {
		AttachParam pFileName = AttachParam.getParam(AttachParams.FileName);
		// The value is silently dropped when the FileName parameter is not registered.
		if (pFileName != null){
			attachData.getParams().put(pFileName, value);
		}
	}
	
	/**
	 * Получить URI якоря хранилища
	 * @param attachStore
	 * @return URI якоря
	 * @throws IOException при некорректном якоре
	 */
	URI getUrlAnchor(AttachStore attachStore) throws IOException {
    	try {
    		String anchor = attachStore.getAnchor();
    		// A null anchor makes the URI constructor throw NullPointerException, which is not
    		// wrapped.
    		return new URI(anchor);
    	}
    	catch(URISyntaxException e) {
    		// Syntax errors are wrapped so that callers only have to handle IOException.
    		throw new IOException(e);
    	}
	}

	/**
	 * Перекачка данных вложения с записью в лог при несовпадении прочитанной длины
	 * @param attachStore
	 * @param os
	 * @param is
	 * @param length
	 * @return
	 * @throws IOException
	 */
	long readDataFromRepository(AttachStore attachStore, OutputStream os, InputStream is, int length) throws IOException {
		long размер = pump(is, os);
		// A short read is only logged, never thrown. With length 1000 and 600 bytes read, it logs
		// "600 из 1000" and returns 600.
		if (размер != length) {
			Msg.logMessage(String.format("Ошибка чтения данных %s: прочитанно %d из %d", attachStore.getAnchor(), размер, length));
		}
		return размер;
	}

}
