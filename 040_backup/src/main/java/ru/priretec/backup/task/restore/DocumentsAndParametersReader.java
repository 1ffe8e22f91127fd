package ru.priretec.backup.task.restore;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.priretec.backup.utils.DataHolder;
import ru.priretec.backup.utils.DestinationHolder;
import ru.priretec.backup.utils.DocumentsDataHolder;
import ru.priretec.backup.utils.ExtendedDocParametersHolder;
import ru.priretec.backup.utils.ReceivePacketHolder;
import ru.priretec.backup.utils.SendPacketHolder;
import ru.priretec.backup.xml.IDataHandler;
import ru.priretec.backup.xml.XMLBackUpDocReader;
import ru.priretec.backup.xml.XMLDataReader;

/**
 * Класс, предназначенный для чтения всех данных из файла с данными.
 *
 */
public class DocumentsAndParametersReader {
	
	/**
	 * Список считанных документов.
	 */
	private List<Doc> docList;
	
	/**
	 * Параметры документов.
	 */
	private Map<Integer, DocumentsDataHolder> docParameters;
	
	/**
	 * Соответствие документов с пакетами.
	 */
	private Map<Integer, String> docReceivePacketsMap;
	
	/**
	 * Each handler stays null when its section is absent from the archive or read() has not run.
	 * In that case the matching getter returns null, not an empty map.
	 */
	private DataHandler<ExtendedDocParametersHolder> extendedDocParametersHandler; 
	
	private DataHandler<DestinationHolder> destinationHandler;
	
	private DataHandler<SendPacketHolder> sendPacketsHandler;
	
	private DataHandler<ReceivePacketHolder> receivePacketsHandler;
	
	/**
	 * Полное имя файла-архива с данными.
	 */
	private String fileToRead;
	
	/**
	 * Имя файла с документами.
	 */
	private String docsFileName;

	/**
	 * Конструктор.
	 * @param fileToRead полное имя файла-архива с данными
	 * @param docsFileName имя файла с документами
	 */
	public DocumentsAndParametersReader(final String fileToRead,
			final String docsFileName) {
		super();
		this.fileToRead = fileToRead;
		this.docsFileName = docsFileName;
	}
	
	/**
	 * Возвращает список считанных документов.
	 * @return список считанных документов
	 */
	public List<Doc> getDocList() {
		// Null until read() finds an entry for the documents file.
		return docList;
	}

	/**
	 * Возвращает параметры считанных документов.
	 * @return параметры считанных документов.
	 */
	public Map<Integer, DocumentsDataHolder> getDocParameters() {
		return docParameters;
	}
	
	/**
	 * Возвращает соответствие документов пакетам получения.
	 * @return соответствие документов пакетам получения
	 */
	public Map<Integer, String> getDocReceivePacketsMap() {
		return docReceivePacketsMap;
	}
	
	/**
	 * Возвращает считанные расширенные параметры документов.
	 * @return считанные расширенные параметры документов
	 */
	public Map<Integer, ExtendedDocParametersHolder> getExtendedDocParameters() {
		final Map<Integer, ExtendedDocParametersHolder> result;
		if (extendedDocParametersHandler == null)
			result = null;
		else
			result = extendedDocParametersHandler.getDataMap();
		return result;
	}
	
	public Map<Integer, DestinationHolder> getDestinationMap() {
		final Map<Integer, DestinationHolder> result;
		if (destinationHandler == null)
			result = null;
		else
			result = destinationHandler.getDataMap();
		return result;
	}

	public Map<Integer, SendPacketHolder> getSendPacketMap() {
		final Map<Integer, SendPacketHolder> result;
		if (sendPacketsHandler == null)
			result = null;
		else
			result = sendPacketsHandler.getDataMap();
		return result;
	}
	
	public Map<Integer, ReceivePacketHolder> getReceivePacketsMap() {
		final Map<Integer, ReceivePacketHolder> result;
		if (receivePacketsHandler == null)
			result = null;
		else
			result = receivePacketsHandler.getDataMap();
		return result;
	}
	
	/**
	 * Читает пакеты получения документов.
	 * @param zipFile ZIP-архив, откуда читаются данные
	 * @param entriesByNames соответствие имён разрядов ZIP-архива и их имён 
	 * внутри ZIP-файла
	 * @throws Exception если произошла ошибка при чтении файла
	 */
	private void readReceivePackets(final ZipFile zipFile, 
			final Map<String, String> entriesByNames) throws Exception {
		final InputStream is = getInputStream(zipFile, entriesByNames, 
				"ReceivePackets");
		if (is != null) {
			receivePacketsHandler = new DataHandler<ReceivePacketHolder>();
			final XMLDataReader<ReceivePacketHolder> dataReader = 
				new XMLDataReader<ReceivePacketHolder>();
			dataReader.runParse(is, receivePacketsHandler);
		}
	}
	
	/**
	 * Читает пакеты отправки документов.
	 * @param zipFile ZIP-архив, откуда читаются данные
	 * @param entriesByNames соответствие имён разрядов ZIP-архива и их имён 
	 * внутри ZIP-файла
	 * @throws Exception если произошла ошибка при чтении файла
	 */
	private void readSendPackets(final ZipFile zipFile, 
			final Map<String, String> entriesByNames) throws Exception {
		final InputStream is = getInputStream(zipFile, entriesByNames, 
				"SendPackets");
		if (is != null) {
			sendPacketsHandler = new DataHandler<SendPacketHolder>();
			final XMLDataReader<SendPacketHolder> dataReader = 
				new XMLDataReader<SendPacketHolder>();
			dataReader.runParse(is, sendPacketsHandler);
		}
	}
	
	/**
	 * Читает адреса доставки.
	 * @param zipFile ZIP-архив, откуда читаются данные
	 * @param entriesByNames соответствие имён разрядов ZIP-архива и их имён 
	 * внутри ZIP-файла
	 * @throws Exception если произошла ошибка при чтении файла
	 */
	private void readDestinations(final ZipFile zipFile, 
			final Map<String, String> entriesByNames) throws Exception {
		final InputStream is = getInputStream(zipFile, entriesByNames, 
				"Destinations");
		if (is != null) {
			destinationHandler = new DataHandler<DestinationHolder>();
			final XMLDataReader<DestinationHolder> dataReader = 
				new XMLDataReader<DestinationHolder>();
			dataReader.runParse(is, destinationHandler);
		}
	}
	
	/**
	 * Читает расширенные параметры документов.
	 * @param zipFile ZIP-архив, откуда читаются данные
	 * @param entriesByNames соответствие имён разрядов ZIP-архива и их имён 
	 * внутри ZIP-файла
	 * @throws Exception если произошла ошибка при чтении файла
	 */
	private void readExtendedDocParameters(final ZipFile zipFile, 
			final Map<String, String> entriesByNames) throws Exception {
		final InputStream is = getInputStream(zipFile, entriesByNames, 
				"ExtendedDocumentParameters");
		if (is != null) {
			extendedDocParametersHandler = new DataHandler<ExtendedDocParametersHolder>();
			final XMLDataReader<ExtendedDocParametersHolder> dataReader = 
				new XMLDataReader<ExtendedDocParametersHolder>();
			dataReader.runParse(is, extendedDocParametersHandler);
		}
	}
	
	/**
	 * Читает документы и их обязательные параметры.
	 * @param zipFile ZIP-архив, откуда читаются данные
	 * @param entriesByNames соответствие имён разрядов ZIP-архива и их имён 
	 * внутри ZIP-файла
	 * @throws Exception если произошла ошибка при чтении файла
	 */
	private void readDocumentsAndParameters(final ZipFile zipFile, 
			final Map<String, String> entriesByNames) throws Exception {
		final InputStream is = getInputStream(zipFile, entriesByNames, docsFileName);
		if (is != null) {
			// These empty maps are replaced after parsing. If parsing throws, they remain as the
			// visible result.
			docParameters = new HashMap<Integer, DocumentsDataHolder>(10);
			docReceivePacketsMap = new HashMap<Integer, String>(10);
			final XMLBackUpDocReader reader = new XMLBackUpDocReader();
			try {
				final DocReadHandler readHandler = new DocReadHandler();
				reader.runParse(is, readHandler);
				// Only documents passed to docReaded are collected; documents reported as bad are
				// left out.
				docList = readHandler.getReadedDocs();
				docParameters = reader.getDocParameters();
				docReceivePacketsMap = reader.getReceivePackets();
			} finally {
				// The stream is closed even when parsing fails. The archive itself is closed by
				// read().
				is.close();
			}
		}
	}
	
	/**
	 * Возвращает входящий поток для чтения по имени, указанному в качестве
	 * параметра.
	 * @param zipFile ZIP-архив, откуда читаются данные
	 * @param entriesByNames соответствие имён разрядов ZIP-архива и их имён 
	 * внутри ZIP-файла
	 * @param name имя, по которому ищется разряд ZIP-файла
	 * @return входящий поток для чтения данных
	 * @throws IOException если возникла ошибка во время работы с файлом
	 */
	private InputStream getInputStream(final ZipFile zipFile, 
			final Map<String, String> entriesByNames, final String name) 
		throws IOException {
		// name is a section name, not an entry name. A section absent from the archive yields
		// null, and the caller then skips it.
		final String entryName = entriesByNames.get(name);
		final InputStream result;
		if (entryName == null)
			result = null;
		else {
			final ZipEntry ze = zipFile.getEntry(entryName);
			result = zipFile.getInputStream(ze);
		}
		return result;
	}
	
	/**
	 * Возвращает соответствие имён внутри файла и имён разрядов файла.
	 * @param zipFile ZIP-архив, из которого возвращается 
	 * соответствие
	 * @return соответствие имён внутри файла и имён разрядов файла
	 */
	private Map<String, String> getEntriesByNames(final ZipFile zipFile) {
		final Map<String, String> entriesByNames = new HashMap<String, String>();
		final Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
		while (enumeration.hasMoreElements()) {
			final ZipEntry ze = enumeration.nextElement();
			final String paramName;
			// The first matching prefix wins. For example, an entry "Destinations.xml" is filed
			// under "Destinations" even if docsFileName is also a prefix of it.
			if (ze.getName().startsWith("ExtendedDocumentParameters"))
				paramName = "ExtendedDocumentParameters";
			else if (ze.getName().startsWith("Destinations"))
				paramName = "Destinations";
			else if (ze.getName().startsWith("SendPackets"))
				paramName = "SendPackets";
			else if (ze.getName().startsWith("ReceivePackets"))
				paramName = "ReceivePackets";
			else if (ze.getName().startsWith(docsFileName))
				paramName = docsFileName;
			else
				paramName = null;
			
			// All entries matching no prefix go under the null key, which no read method looks up.
			// If two entries share a prefix, the one enumerated last is kept.
			entriesByNames.put(paramName, ze.getName());
		}
		return entriesByNames;
	}
	
	/**
	 * Читает все данные.
	 * @throws Exception если во время чтения данных возникла ошибка
	 */
	public void read() throws Exception {
		final ZipFile zipFile = new ZipFile(new File(fileToRead));
		final Map<String, String> entriesByNames = getEntriesByNames(zipFile);
		try {
			// Each section is read independently, so an absent section only leaves its own result
			// null. A parse error stops the remaining sections, but the archive is still closed.
			readDocumentsAndParameters(zipFile, entriesByNames);
			readExtendedDocParameters(zipFile, entriesByNames);
			readDestinations(zipFile, entriesByNames);
			readSendPackets(zipFile, entriesByNames);
			readReceivePackets(zipFile, entriesByNames);
		} finally {
			zipFile.close();
		}
	}
	
	/**
	 * Collects the parsed records of one section, keyed by database id.
	 */
	class DataHandler<T extends DataHolder> implements IDataHandler<T> {
		
		private Map<Integer, T> dataMap;

		DataHandler() {
			dataMap = new HashMap<Integer, T>(10);
		}

		public void register(final T dataHolder) {
			// A repeated database id replaces the earlier holder, so only the last record with
			// that id is kept.
			dataMap.put(new Integer(dataHolder.getDbID()), dataHolder);
		}
		
		public Map<Integer, T> getDataMap() {
			return dataMap;
		}
	}
	
	class DocReadHandler implements IDocReadHandler {
		
		final List<Doc> readedDocList = new ArrayList<Doc>();

		/**
		 * Documents reported as bad are not recorded and never reach getDocList.
		 */
		public void badDocReaded(Doc doc, List causeErrors) throws Exception {
		}

		public void docReaded(Doc doc) throws Exception {
			readedDocList.add(doc);
		}
		
		public List<Doc> getReadedDocs() {
			return readedDocList;
		}
	
	}
	
}
