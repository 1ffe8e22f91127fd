/*
 * Provides the shared behaviour of attachment adapters. Parameter access is delegated to one
 * static AttachParamsTools and data access to one static ProxyRepository, and both are shared by
 * all instances and subclasses. Subclasses supply the default parameter set through
 * getDefaultParams and may override hooks such as beforeSaveData or readData. Writing data first
 * checks that the attachment is saved and bound to a database, and creates the repository record
 * on the first write when no anchor exists yet. Export reads the stored data into a temporary file
 * whose name comes from the attachment type or its FileName parameter.
 */
package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.doc.attach.IRepository;
import com.priretec.courier.doc.attach.store.ProxyRepository;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Базовый адаптер вложений {@link AttachData}.
 *  Работает с параметрами вложений и с их данными через общее хранилище.
 * 
 */

public abstract class AttachDataAdapter implements IAttachDataAdapter {

	/**
	 * Static, so every subclass reads and writes through this same repository proxy.
	 */
	protected final static IRepository REPOSITORY = new ProxyRepository();
	/**
	 * Also static: listeners registered through any adapter go to this one instance.
	 */
	protected final static IAttachParamFacade PARAMS_TOOLS = new AttachParamsTools();
	
	/**
	 * Формирует и возвращает информацию по присоединённому вложению.
	 * @return - информация по вложению.
	 */
	@Override
	public String getAttachInfo(AttachData attach) {
		String name;
		try {
			 // Any exception while reading FileName falls back to the external data URI, then to
			 // the anchor. If the anchor is also null, the text ends in "null".
			 name = getTextParam(attach, AttachParams.FileName);
		}
		catch (Exception ignored) {
			if (attach.getUriExternalData() != null)
				name = attach.getUriExternalData().toString();
			else
				name = attach.getAnchor();
		}
		return "Файл " +name;
	}
	
	@Override
	public boolean haveData(AttachData attach) throws SQLException, IOException {
		return REPOSITORY.haveData(attach);
	}
	
	@Override
	public boolean haveDataByExternalData(AttachData attach) throws SQLException, IOException {
		return REPOSITORY.haveDataByExternalData(attach);
	}
	
	@Override
	public boolean haveExternalFile(AttachData attach) {
		boolean result = false;
		URI uri = attach.getUriExternalData();
		// Only local files count. A URI without a scheme is read as a plain path, and a file: URI
		// is converted with File(URI). Any other scheme gives false without a check.
		if (uri != null && (uri.getScheme() == null || uri.getScheme().equals("file"))) {
			File file = uri.getScheme() == null ? new File(uri.getPath()) : new File(uri);
			result =  file.exists();
		}
		return result;
	}

	
	//---------------------------------------------------
	// Параметры вложений
	//---------------------------------------------------

	/**
	 * Предоставляет список дефайнов строковых тегов, которые описывают необходимые параметры данного типа вложения.
	 * @return Список дефайнов параметров.
	 */
	abstract protected AttachParam[] getDefaultParams();
	
	/**
	 * Создаёт набор параметров вложения на основе параметров по умолчанию.
	 * @return Коллекция параметров.
	 */
	@Override
	public Map<AttachParam, Object> createParams() {
		// Capacity 3 with load factor 1 rounds up to 4 buckets and holds four entries without
		// resizing. Each default parameter is put as a key with a null value, so callers see which
		// parameters the type expects.
		Map<AttachParam, Object> result = new HashMap<AttachParam, Object>(3, 1f); 
		AttachParam[] defaultParams = getDefaultParams();
		for (AttachParam param : defaultParams) {
			result.put(param, null);
		}
		return result;
	}
	
	/**
	 * This lookup and the parameter getters and setters below pass their arguments unchanged to
	 * the shared PARAMS_TOOLS.
	 */
	@Override
	public AttachParam findParam(String param) throws IllegalArgumentException {
		return PARAMS_TOOLS.findParam(param);
	}
	
	@Override
	public AttachParam findParam(AttachParams param) throws IllegalArgumentException {
		return PARAMS_TOOLS.findParam(param);
	}

	@Override
	public Object getParam(AttachData attach, String name) throws IllegalArgumentException {
		return PARAMS_TOOLS.getParam(attach, name);
	}

	@Override
	public Object getParam(AttachData attach, AttachParams param) throws IllegalArgumentException {
		return PARAMS_TOOLS.getParam(attach, param);
	}
	
	@Override
	public Object getParam(AttachData attach, AttachParam param) throws IllegalArgumentException {
		return PARAMS_TOOLS.getParam(attach, param);
	}
	
	@Override
	public void setParam(AttachData attach, String param, Object value) throws IllegalArgumentException {
		PARAMS_TOOLS.setParam(attach, param, value);
	}

	@Override
	public void setParam(AttachData attach, AttachParams param, Object value) throws IllegalArgumentException {
		PARAMS_TOOLS.setParam(attach, param, value);
	}

	@Override
	public void setParam(AttachData attach, AttachParam param, Object value) throws IllegalArgumentException {
		PARAMS_TOOLS.setParam(attach, param, value);
	}

	@Override
	public String getTextParam(AttachData attach, AttachParam param) throws IllegalArgumentException {
		return PARAMS_TOOLS.getTextParam(attach, param);
	}
	
	@Override
	public String getTextParam(AttachData attach, String param) throws IllegalArgumentException {
		return PARAMS_TOOLS.getTextParam(attach, param);
	}
	
	@Override
	public String getTextParam(AttachData attach, AttachParams param) throws IllegalArgumentException {
		return PARAMS_TOOLS.getTextParam(attach, param);
	}

	@Override
	public Object setTextParam(AttachData attach, String name, String text) throws IllegalArgumentException {
		return PARAMS_TOOLS.setTextParam(attach, name, text);
	}
	
	@Override
	public Object setTextParam(AttachData attach, AttachParams param, String value) throws IllegalArgumentException {
		return PARAMS_TOOLS.setTextParam(attach, param, value);
	}

	@Override
	public Object setTextParam(AttachData attach, AttachParam param, String value) throws IllegalArgumentException {
		return PARAMS_TOOLS.setTextParam(attach, param, value);
	}

	//---------------------------------------------------
	// DATA
	//---------------------------------------------------
	
	@Override
	public void beforeSaveData(AttachData attach) throws SQLException, IOException {
	}

	/**
	 * The default reads straight from the repository. AttachDataResultAdapter overrides this to
	 * merge logged changes first.
	 */
	@Override
	public long readData(AttachData attach, OutputStream outputStream)
			throws SQLException, IOException {
		return REPOSITORY.readData(attach, outputStream);
	}
	
	@Override
	public long getDataLength(AttachData attach)
			throws SQLException, IOException {
		return REPOSITORY.getDataLength(attach);
	}
	
	@Override
	public long writeData(AttachData attach, InputStream inputStream, long size)
			throws SQLException, IOException {
		
		// An unsaved attachment, or one without a DBMS, is refused before any repository call.
		if (!attach.isExists())
			throw new IOException("Нельзя писать данные во вложение, которое не было сохранено.");
		
		if(attach.getDBMS() == null)
			throw new IOException("Нельзя писать данные во вложение, которое не связано с базой данных.");
		
		// A null or empty anchor means no repository record exists yet. The record must be created
		// and linked to its document before data can be written, which needs a non-null FileName
		// and a non-zero document id.
		String anchor = attach.getAnchor();
		if (anchor == null || anchor.isEmpty()) {
			String fileName = attach.getTextParam(AttachParams.FileName);
			if (fileName == null)
				throw new IOException("Нет названия файла. По умолчанию должно быть \"Results.xml\".");
			
			if (attach.getDocId() == 0)
				throw new IOException("Нет привязки вложения с документом.");
			
			// The document is loaded only to pass to createData. A false result aborts the write
			// with IOException.
			Doc doc = DocumentFactory.getInstance().getDocument(attach.getDocId());
			if (!REPOSITORY.createData(doc, attach)) 
				throw new IOException("Не удалось создать вложение.");								
		}
		
			return REPOSITORY.writeData(attach, inputStream, size);
	}
	

	@Override
	public File exportToFile(AttachData attachData) throws SQLException, IOException {
		File file = null;
		// Returns null when the repository holds no data, so callers must check for null.
		if (haveData(attachData)) {
			
			String type = attachData.getType().getBaseSystemName();
			String name;
			// Text attachments use a fixed name. Other types take FileName, which must be set
			// here.
			if (type.equals(AttachTypes.Text.name()))
				name = "text.txt";
			else		
				name = (String)getParam(attachData, AttachParams.FileName);
			
			int ext = name.lastIndexOf('.');
			
			// The name is split at its last dot so that the temp file keeps the extension:
			// "report.v2.pdf" gives prefix "exportreport.v2" and suffix ".pdf". A name with no
			// dot, or only a leading dot such as ".cfg", has ext <= 0 and becomes the whole prefix
			// with an empty suffix. The "export" text keeps the prefix at least three characters
			// long, as File.createTempFile requires.
			String prefix = "export" + (ext > 0 ? name.substring(0, ext) : name);			
			String suffix = ext > 0 ? name.substring(ext) : "";
			file = File.createTempFile(prefix, suffix);
			exportToFile(attachData, file);
		}
		return file;
	}
	
	@Override
	public void exportToFile(AttachData attachData, File file) throws SQLException, IOException {
		// Truncates the target file. The stream is closed in finally even when readData throws,
		// which can leave the file partly written.
		FileOutputStream outputStream = new FileOutputStream(file);
		try {		
			readData(attachData, outputStream);
		}
		finally {					
			outputStream.close();
		}
	}
	
	//---------------------------------------------------
	// PROPERTY-CHANGE
	//---------------------------------------------------
	
	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// The listener methods forward to the shared parameter tools, so registration is not held
		// per adapter instance.
		PARAMS_TOOLS.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		PARAMS_TOOLS.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		PARAMS_TOOLS.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		PARAMS_TOOLS.removePropertyChangeListener(listener);
	}

}
