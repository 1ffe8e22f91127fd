/*
 * Static helpers for document handling: creating and linking Doc objects, attaching files with
 * text parameters and finding documents again by those parameters, plain JDBC queries on the
 * system DBMS, MIME header text coding, file copying, reading a zip packet's description, and
 * checking an organisation's keys against certificate stores. Each JDBC helper that locks the
 * shared system connection closes its result set and statement in nested finally blocks and
 * releases the lock last. The parameters written by setStatAttachParams (FileName,
 * OriginalFileName, ID_FILE, PACKET_ID) are the values the lookup queries and
 * getDocsByDocAttachParam search on. Every org-level key check starts from getOrgKeys, and all but
 * hasValidCerts pass each key through keyHasValidCertificateInFileStore.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.store.AttachDataProvider;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.STATDocProperty;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.MoveDoc;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStoreHack;
import com.priretec.crypto.jca.provider.mscapi.StoreConfig;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.StreamPump;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.mail.internet.MimeUtility;

import ru.priretec.core.GUID;
import ru.priretec.core.Log;
import ru.priretec.core.conv.Base64;

/**
 * All members are static; the two packet cache fields are the only state that any method here
 * changes, and they are shared by every caller.
 */
@SuppressWarnings("deprecation")
public class StatUtils {
	/**
	 * Header and footer that getBase64Cert puts around the Base64 text of a certificate.
	 */
	public static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
	public static final String END_CERT = "-----END CERTIFICATE-----";

	// SQL-запрос на получение ID вложения по имени файла
	private final static String QUERY_ATTACH_BY_FNAME = new StringBuffer()
		.append("SELECT Attach")
		.append(" FROM AttachParams")
		.append(" WHERE ValueData=?")
		.append(" AND Name='")
		.append(AttachParams.FileName)
		.append("'")
	.toString();

	/**
	 * Same shape as QUERY_ATTACH_BY_FNAME but matches the OriginalFileName parameter, the one
	 * written by the eight-argument addAttach and setStatAttachParams.
	 */
	private static String QUERY_ATTACH_BY_ORIGINALFILENAME = new StringBuilder()
		.append("SELECT Attach")
		.append(" FROM AttachParams")
		.append(" WHERE ValueData=?")
		.append(" AND Name='")
		.append("OriginalFileName'")
	.toString();
	/*
	 * SQL-запрос на получение ID документов по имени и значению параметра вложения
	 */
	private static final String SQL_GET_DOC_ID_BY_ATTACH_PARAM = new StringBuffer()
		.append("SELECT DA.DOC")
		.append(" FROM DocAttach DA, AttachParams AP")
		.append(" WHERE DA.ID = AP.Attach")
		.append(" AND AP.Name=?")
		.append(" AND AP.ValueData=?")
	.toString();

	/**
	 * Maps an attachment ID back to the ID of its owning document.
	 */
	private static final String QUERY_DOCID_BY_ATTACH = new StringBuffer()
		.append("SELECT Doc")
		.append(" FROM DocAttach")
		.append(" WHERE ID=?")
	.toString();

	/**
	 * Read once when the class loads, so changing STAT.Debug in the configuration later has no
	 * effect on this flag.
	 */
	public final static boolean isDebug = ConfigProp.getDefaultConfig().getProperty("STAT.Debug", "false").equalsIgnoreCase("true");

	public static final String VALUE_X_MAILER = "PRIRETEC";

	static final int INT_SIZE = 4;

	/**
	 * Создание нового документа по типу
	 * @param dType {@link DocType}
	 * @param onCreate - если тру - то заполним события по созданию документа
	 * @return {@link Doc}
	 * @throws Exception
	 */
	static public Doc createDoc(String dType, Org org, boolean onCreate) throws Exception {
		// The type is resolved by its system name, so an unknown name fails here before any
		// document is created.
		DocType docType = DocType.getTypeForSystem(dType);
		Doc result = DocumentFactory.getInstance().createDocument(docType);
		result.setOrg(org);
		if(onCreate) {
			// The "New" fill group is applied only when onCreate is true and the type defines such
			// a group; otherwise the document keeps the factory's initial content.
			if(FillGroup.isFillGroupExist(docType, "New")) {
				FillGroup fillGroup = FillGroup.getFillGroup(docType, "New");
				fillGroup.processDoc(result.getContent());
			}
		}
		return result;
	}

	/**
	 * Установка связи между документами.
	 * @param doc
	 * @param linkDoc
	 * @throws EUnknownLinkType
	 */
	static public void linkDocs(Doc doc, Doc linkDoc) throws EUnknownLinkType {
		// Both the link's system name and its name are taken from the source document's type, not
		// from linkDoc's type.
		Link link = new Link(doc, linkDoc, doc.getType().getSystemName(), doc.getType().getName());
		LinkContent linkContent = doc.getContent().getLinks();
		linkContent.addLink(link);
	}

	/**
	 * Получает название файла, который был прикреплен к документу
	 * @param fileName
	 * @return
	 */
	static public String getOriginalFileName(String fileName) {
		// Worked examples: "report.xml.free" gives "report.xml"; any name containing "upgr_" is
		// returned unchanged; "form_0042.xml" gives "form" plus ".xml". The extension is always
		// the first dot and up to three characters after it, so "a_1.tar.gz" gives "a.tar".
		if (fileName.lastIndexOf(".free") != -1) {
			// The ".free" check runs first and cuts at its last occurrence anywhere in the name,
			// so "a.free.txt" gives "a" and "upgr_x.free" gives "upgr_x".
			return fileName.substring(0, fileName
			    .lastIndexOf(".free"));
		} else {
			if (fileName.lastIndexOf("upgr_") != -1) {
				return fileName;
			} else {
				// Both an underscore and a dot must be present; the underscore need not come
				// before the dot, so "a.b_c" gives "a.b" plus ".b_c", that is "a.b.b_c".
				if (fileName.lastIndexOf("_") != -1
				    && fileName.lastIndexOf(".") != -1) {
					return fileName.substring(0, fileName
					    .lastIndexOf("_"))
					    + fileName.substring(fileName.indexOf("."), Math.min(fileName
					        .indexOf(".") + 4, fileName.length()));
				} else
					return fileName;
			}
		}
	}

	/**
	 * Производит перенос файла.
	 * @param currentFile
	 * @param endfile
	 * @throws IOException
	 */
	static public void transferFile(File currentFile, File endfile) throws IOException {
		FileChannel in = null, out = null;

		try {
			in = new FileInputStream(currentFile).getChannel();
			out = new FileOutputStream(endfile).getChannel();
			long size = in.size();
			long pos = 0;
			// transferTo may move fewer bytes than asked, so the loop repeats from the new
			// position until the whole size is copied.
			while (pos < size)
				pos += in.transferTo(pos, size - pos, out);
		} finally {
			// Both channels are closed even when the copy throws, and the input is closed before
			// the output.
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}

		// The source is removed only after the copy finished and both channels closed; an
		// exception above skips this line and leaves the source in place.
		currentFile.delete();
	}

	/**
	 * Проверка строки на соответствие паттерну
	 * @param value - строка
	 * @param pattern - паттерн
	 * @return boolean
	 */
	static public boolean isPattern(String value, String pattern) {
		// Case-sensitive form of the three-argument overload.
		return isPattern(value, pattern, false);
	}

	/**
	 *
	 * @param value
	 * @param pattern
	 * @param ignoreCase - игнорировать регистр
	 * @return
	 */
	static public boolean isPattern(String value, String pattern, boolean ignoreCase) {
		// The pattern is compiled on every call; a malformed pattern throws PatternSyntaxException
		// to the caller.
		Pattern patt;
		if(ignoreCase) {
			patt = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		} else {
			patt = Pattern.compile(pattern);
		}
		Matcher mat = patt.matcher(value);
		// matches() requires the whole value to fit the pattern, so isPattern("abc", "b") is false
		// while isPattern("abc", ".*b.*") is true.
		return mat.matches();
	}

	/**
	 * Получение документа по его идентификатору.<br>
	 * Если документ отсутствует в базе, возвращаем <code>null</code>.
	 * @param docId - идентификатор документа
	 * @return объект {@link Doc}
	 * @throws Exception ошибки в полете
	 */
	static public Doc getDocById(int docId) throws Exception {
		Doc doc = null;
		DocSelectCriteria criteria = new DefaultSelectCriteria();

		// The criteria are narrowed to the single given ID, so at most the first document from the
		// iterator is used.
		criteria.addSelectCondition(new DocIdSelectCondition(docId));
		DocIterator docIterator;

		try {
			// A failure while building the iterator is swallowed and reported as "not found" by
			// returning null.
			docIterator = criteria.getDocIDIterator(false);
		} catch (Exception e) {
			docIterator = null;
		}

		if (docIterator == null) {
			return null;
		} else {
			// With no matching row the loop body is skipped and doc stays null, so a missing
			// document and a failed read both give null.
			if (docIterator.hasNext()) {
				try {
					doc = docIterator.next();
				} catch (Exception e) {
					doc = null;
				}

				if (doc == null) {
					return null;
				}

			}
		}
		return doc;
	}

	/**
	 * Контроль формирования дублей документов.
	 * @param fileName
	 * @param last - true - берется последняя найденная запись, иначе первая
	 * @return найденный идентификатор или -1
	 * @throws SQLException
	 */
	static public int getDocIdFromAttachParamsByOriginalFileName(String fileName, boolean last) throws SQLException {
		DBMS db = DBMS.getSystemDBMS();
		int docId = -1;

		// The system connection is locked for the whole query and released in the outermost
		// finally, after the statement and result set are closed.
		db.lockConnection();
		try {
			PreparedStatement stmt = db
			    .prepareStatement(QUERY_ATTACH_BY_ORIGINALFILENAME);

			try {
				stmt.setString(1, fileName);
				ResultSet rs = stmt.executeQuery();

				try {
					while (rs.next()) {
						// The value read is the Attach column of AttachParams, the ID of the
						// attachment row that holds this OriginalFileName.
						docId = rs.getInt(1);

						// With last false the first row wins; with last true each row overwrites
						// the previous one so the final row wins. The query has no ORDER BY, so
						// which row counts as first or last is the order the database returns.
						if (!last)
							break;
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		// Stays -1 when no attachment has this parameter value.
		return docId;
	}

	/**
	 * Контроль формирования дублей документов из папки приема.
	 * @param fileName
	 * @param last - true - берется последняя найденная запись, иначе первая
	 * @return найденный идентификатор или -1
	 * @throws SQLException
	 */
	static public int getDocIdFromAttachParamsByFileName(String fileName, boolean last) throws SQLException {
		DBMS db = DBMS.getSystemDBMS();
		int docId = -1;

		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(QUERY_ATTACH_BY_FNAME);

			try {
				stmt.setString(1, fileName);
				ResultSet rs = stmt.executeQuery();

				try {
					while (rs.next()) {
						// As in the OriginalFileName lookup, this is the attachment ID from
						// AttachParams, chosen as the first or last returned row according to the
						// flag.
						docId = rs.getInt(1);

						if (!last)
							break;
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return docId;
	}

	/**
	 * Returns the owning document of the attachment with this ID, or -1 when no such attachment
	 * exists.
	 */
	static public int getDocIdFromDocAttach(int id) throws SQLException {
		DBMS db = DBMS.getSystemDBMS();
		int docId = -1;

		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(QUERY_DOCID_BY_ATTACH);

			try {
				stmt.setInt(1, id);
				ResultSet rs = stmt.executeQuery();

				try {
					// ID is matched exactly, and if several rows come back the last one read is
					// kept.
					while (rs.next()) {
						docId = rs.getInt("Doc");
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return docId;
	}

	static public boolean checkOKPO(String okpo, String systemName) throws Exception {
		final String QWERY_SELECT = "SELECT * FROM qref_OKPO WHERE SystemName= ?";
		List params = new ArrayList();
		params.add(systemName);
		// Every dictionary row for the system name is fetched, and the given code matches if any
		// row's OKPO equals it after leading zeros are stripped.
		List<Map> rows = executeSelectList(QWERY_SELECT, params);
		for(Map<String, String> row: rows) {
			String okpo_dict = row.get("OKPO");
			// For example "00123" and "123" both become "123" and so match.
			if(deleteFirstZerro(okpo_dict).equals(deleteFirstZerro(okpo))) {
				return true;
			}
		}
		return false;
	}

	static public String deleteFirstZerro(String src) {
		// Strips one leading zero per recursive call; "000" ends as the empty string, so "000" and
		// "0" compare equal.
		return src.startsWith("0")?deleteFirstZerro(src.substring(1)):src;
	}

	/**
	 * Collapses the whole result into one map keyed by column name; with several rows each later
	 * row overwrites the same keys, so the last row's values remain, and an empty result gives an
	 * empty map.
	 */
	public static Map<String, String> executeSelect(String query_select, List params) throws Exception {
		DBMS db = DBMS.getSystemDBMS();
		HashMap<String, String> fields = new HashMap<String, String>();

		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(query_select);

			try {
				initQueryParams(stmt, params);
				ResultSet rs = stmt.executeQuery();
				try {
					ResultSetMetaData metaData = rs.getMetaData();
					int column_count = metaData.getColumnCount();
					while (rs.next()) {
						for (int i = 1; i <= column_count; i++) {
							// Every column is read as a string through getString, whatever its SQL
							// type.
							fields.put(metaData.getColumnName(i), rs.getString(i));
						}
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return fields;
	}

	/**
	 * Unlike executeSelect, each row gets its own map, so all rows are kept in result order; an
	 * empty result gives an empty list.
	 */
	public static List<Map> executeSelectList(String query_select, List params) throws Exception {
		DBMS db = DBMS.getSystemDBMS();
		List<Map> rows = new ArrayList<Map>();

		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(query_select);

			try {
				initQueryParams(stmt, params);
				ResultSet rs = stmt.executeQuery();
				try {
					int column_count = rs.getMetaData().getColumnCount();
					while (rs.next()) {
						HashMap<String, String> fields = new HashMap<String, String>();
						for (int i = 1; i <= column_count; i++) {
							fields.put(rs.getMetaData().getColumnName(i), rs.getString(i));
						}
						rows.add(fields);
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return rows;
	}

	public static boolean execute(String query, List params) throws Exception {
		DBMS db = DBMS.getSystemDBMS();
		PreparedStatement stmt = db.prepareStatement(query);
		try {
			initQueryParams(stmt, params);
			// Follows JDBC execute: true when the first result is a result set, false for an
			// update count or no result.
			return stmt.execute();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Binds the list elements to placeholders in order starting at 1; a null list binds nothing,
	 * so the query must then have no placeholders.
	 */
	private static void initQueryParams(PreparedStatement stmt, List params) throws SQLException {
		int index = 1;
		if (params == null) return;
		for (Iterator i = params.iterator(); i.hasNext();) {
			Object obj = i.next();
			// The type is chosen by exact class, so only String, Integer, Double, Float and
			// Boolean get a typed setter.
			if (obj.getClass().equals(String.class)) {
				stmt.setString(index++, (String) obj);
			} else if (obj.getClass().equals(Integer.class)) {
				stmt.setInt(index++, (Integer)obj);
			} else if (obj.getClass().equals(Double.class)) {
				stmt.setDouble(index++, (Double)obj);
			} else if (obj.getClass().equals(Float.class)) {
				stmt.setFloat(index++, (Float)obj);
			} else if (obj.getClass().equals(Boolean.class)) {
				stmt.setBoolean(index++, (Boolean) obj);
			} else {
				// An object of any other class reaches this String cast and fails with
				// ClassCastException; a null element fails earlier at getClass with
				// NullPointerException.
				stmt.setString(index++, (String) obj);
			}
		}
	}

	public static List<Doc> findExistDocFromDocAttach(String fileName, String ext) throws Exception {
		List<Doc> docs = new ArrayList();
		// The stored name is derived from the given file name and extension, and that derived name
		// is what is searched.
		String fName = STATDocProperty.getOriginalFileName(fileName, ext);

		// ищем указаннный файл в БД приложений, может быть несколько файлов
		List<Integer> id = getDocIdFromDocAttachByFileName(fName);

		// IDs whose document can no longer be loaded are skipped, so the list can be shorter than
		// the number of matching attachments.
		for (Integer id_doc : id) {
			Doc doc = StatUtils.getDocById(id_doc);
			if(doc != null)
			docs.add(doc);
		}
		return docs;
	}

	public static List<Integer> getDocIdFromDocAttachByFileName(String fileName) throws SQLException {
		List<Integer> id = new ArrayList<Integer>();
		DBMS db = DBMS.getSystemDBMS();

		// The subquery finds attachments whose FileName parameter equals the value, and the outer
		// query returns their owning documents; a document with two such attachments appears
		// twice.
		String query =
			new StringBuffer()
			.append("SELECT Doc")
			.append(" FROM DocAttach WHERE ID IN")
			.append(" (SELECT Attach")
			.append(" FROM AttachParams WHERE Name = 'FileName'")
			.append(" AND ValueData=?)")
			.toString();

		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(query);
			try {
				stmt.setString(1, fileName);
				ResultSet rs = stmt.executeQuery();
				try {
					while(rs.next()){
						id.add(rs.getInt(1));
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return id;
	}

	/**
	 * Wraps the encoder's output between BEGIN_CERT and END_CERT with a newline after the header
	 * and before the footer.
	 */
	static public String getBase64Cert(BASE64Encoder encoder, byte[] byteCert) {
		StringBuffer certBase64 = new StringBuffer();
		certBase64.append(BEGIN_CERT);
		certBase64.append("\n");
		certBase64.append(encoder.encodeBuffer(byteCert));
		certBase64.append("\n");
		certBase64.append(END_CERT);

		return certBase64.toString();
	}

	/**
	 * обновление справочника
	 * @param dictName - системное имя
	 * @param values - ключ - системное имя поля, значение - само значение поля
	 * @throws Exception
	 */
	static public void updateDicts(String dictName, Map values) throws Exception {
		// The dictionary registry is loaded from the default configuration on first use.
		if (DictRegistry.getInstance() == null) {
			DictRegistry.load(ConfigProp.getDefaultConfig());
		}

		Table table = DictRegistry.getInstance().getTableByName(dictName);
		DBMS db = table.openConnection();
		try {
			ColumnList columns = table.getColumns();

			SQLDataMutator mutator = new SQLDataMutator(table, db, columns,
			    columns);
			try {
				TableRecord record = new TableRecord();

				// Only columns whose name is a key in values become cells; keys that match no
				// column are ignored.
				for (TableColumn column : columns) {
					String fieldName = column.getColumnName();
					if (!values.containsKey(fieldName))
						continue;
					// Each value is cast to String, so a non-string value in the map throws
					// ClassCastException.
					String value = (String) values.get(fieldName);
					record.addCell(new TableCell(column, value));
				}

				// Identifiers are generated on the record before it is inserted.
				record.generateIdentifiers();
				mutator.insertRecord(record);
			} finally {
				mutator.close();
			}
		} finally {
			// The mutator is closed before the table's connection is handed back, keeping that
			// order even on failure.
			table.closeConnection(db);
		}
	}

	public static Doc getLinkDocByDocSystemName(Doc currentDoc, String report_type) throws Exception {
		List<Link> links = Session.getCoreManager().getLinkManager().getLinks(
				currentDoc);
		for (Link link : links) {
			// Null links are skipped, and the first linked document whose type system name equals
			// report_type is returned; null if none matches.
			if (link == null) {
				continue;
			}

			Doc doc = link.getLinkDoc();
			if (doc != null && doc.getType().getSystemName().equals(report_type)) {
				return doc;
			}
		}

		return null;
	}

	/**
	 * Возвращает файл с информацией из аттача.
	 * @param attach
	 * @return file
	 * @throws IOException, SQLException
	 */
	static public File getAttachDataFile(DocAttach attach) throws IOException, SQLException {
		File file;

		// Inline data is exported to a file that is deleted when the JVM exits, so callers must
		// not expect it to persist.
		if (attach.getData().haveData()) {
			file = attach.getData().exportToFile();
			file.deleteOnExit();
		} else {
			// External data is opened by URI, and new File requires an absolute file URI,
			// otherwise it throws IllegalArgumentException.
			file = new File(attach.getData().getUriExternalData());
		}
		return file;
	}

	/**
	 * Преобразование из {@link AttachType} в {@link DocAttach}.
	 * @return {@link DocAttach}
	 */
	static public DocAttach getDocAttach(String attachType) throws EUnknownAttachType {
		DocAttach docAttach = null;

		// The attach type is looked up by name; the new attachment gets empty data of that type.
		AttachType attType = AttachBuilder.getInstance().findAttachType(attachType);

		docAttach = attType.createAttach(attType.createData());

		return docAttach;
	}

	/**
	 * Преобразование из {@link AttachData} в {@link DocAttach}.
	 * @return {@link DocAttach}
	 */
	static public List<DocAttach> getDocAttaches(Doc doc) throws SQLException, EUnknownAttachType {
		ArrayList<DocAttach> attaches = new ArrayList<DocAttach>();
		AttachDataProvider provider = new AttachDataProvider();

		try {
			// Every attachment stored for the document is read through the document's own DBMS and
			// wrapped as a DocAttach.
			List<AttachData> list = provider.read(doc.getDBMS(), doc);

			for(AttachData attach : list)
				attaches.add(DocAttach.createDocAttach(attach));
		} catch (SQLException e) {
			throw e;
		} catch (EUnknownAttachType e) {
			throw e;
		} catch (Exception e) {
			// Any other failure is wrapped, so callers only ever see the two declared exception
			// types.
			throw new SQLException(e);
		}

		return attaches;
	}

	/**
	 * Добавление аттача в документ.
	 * @param file - файл
	 * @param removeSource - нужно ли удалять после сохранения в базу
	 * @param comment - коммент к аттачу
	 * @param fileName - наименование файла для аттача
	 * @param attachType - типа файла (см. BaseAttachTypes)
	 */
	static public DocAttach addAttach(Doc doc, File file, boolean removeSource, String comment, String fileName, String attachType, String idDoc)
		throws Exception
	{
		// Same as the eight-argument form with no OriginalFileName parameter.
		return addAttach(doc, file, removeSource, comment, fileName, attachType, idDoc, null);
	}

	/**
	 * Добавление аттача в документ.
	 * @param file - файл
	 * @param removeSource - нужно ли удалять после сохранения в базу
	 * @param comment - коммент к аттачу
	 * @param fileName - наименование файла для аттача
	 * @param attachType - типа файла (см. BaseAttachTypes)
	 * @param originalFileName - наименование файла, которое присваиваем при экспорте
	 */
	static public DocAttach addAttach(Doc doc, File file, boolean removeSource, String comment, String fileName, String attachType, String idDoc, String originalFileName)
		throws Exception
	{
		List attachList = doc.getContent().getAttachList();
		DocAttach docAttach = getDocAttach(attachType);

		docAttach.setRemoveSource(removeSource);
		docAttach.setDataFile(file);

		// A new lowercase GUID is stored as ID_FILE, and the idDoc argument ends up in the
		// PACKET_ID parameter because of its position in the call.
		setStatAttachParams(docAttach, fileName, comment, GUID.createNew().plainLocase(), idDoc, originalFileName);

		attachList.add(fileName);

		List list = doc.getContent().getAttachList();
		if(list==null) {
			list = new ArrayList();
		}

		// The attachment is appended to the content's list and the list is written back through
		// setAttachList.
		list.add(docAttach);
		doc.getContent().setAttachList(list);
		return docAttach;
	}

	/**
	 *
	 * Установка параметров АССТР.
	 * @param docAttach файл
	 * @param file_name - имя файла в архиве
	 * @param comment - наименование файла (оригинальное название)
	 * @param docID - com.priretec.courier.format.legacy.IDocument.getDocID()
	 * @param packetID - com.priretec.courier.format.legacy.IDocument.getPacketID()
	 */
	static public void setStatAttachParams(DocAttach docAttach, String file_name, String comment, String docID, String packetID) throws Exception {
		// Same as the six-argument form without an OriginalFileName parameter.
		setStatAttachParams(docAttach, file_name, comment, docID, packetID, null);
	}

	/**
	 *
	 * Установка параметров АССТР.
	 * @param docAttach файл
	 * @param file_name - имя файла в архиве
	 * @param comment - наименование файла (оригинальное название)
	 * @param docID - com.priretec.courier.format.legacy.IDocument.getDocID()
	 * @param packetID - com.priretec.courier.format.legacy.IDocument.getPacketID()
	 * @param originalFileName - наименование файла (оригинальное название)
	 */
	static public void setStatAttachParams(DocAttach docAttach, String file_name, String comment, String docID, String packetID, String originalFileName)
		throws Exception
	{
		// Each parameter is written only when its argument is non-null, so passing null leaves an
		// existing value of that parameter unchanged.
		if (file_name != null) {
			docAttach.getData().setTextParam(AttachParams.FileName, file_name);
		}

		if (comment != null) {
			docAttach.getData().setTextParam(AttachParams.Comment, comment);
		}

		if (docID != null) {
			docAttach.getData().setTextParam("ID_FILE", docID);
		}

		if (packetID != null) {
			docAttach.getData().setTextParam("PACKET_ID", packetID);
		}

		if (originalFileName != null)
			docAttach.getData().setTextParam("OriginalFileName", originalFileName);
	}

	static public boolean move2Folder(Doc doc, String folderTypeString) throws Exception {
		// The folder type is resolved by system name and looked up under the session's current
		// organisation, not the document's organisation.
		FolderType archFolderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(folderTypeString);
		Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
		MoveDoc mover = new MoveDoc(folder, false);
		// The result is whatever MoveDoc reports for this document.
		return mover.execute(doc);

	}

	public static byte[] getFileContent(File file) throws Exception {
		// The stream opened here is closed by the InputStream overload.
		return getFileContent(new FileInputStream(file));
	}

	/**
	 * Reads the whole stream into memory and closes the stream in every case, including on
	 * failure.
	 */
	public static byte[] getFileContent(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			StreamPump.pumpStreams(is, baos);
			return baos.toByteArray();
		} finally {
			is.close();
			baos.close();
		}
	}

	/**
	 * <b>Base64</b> декодирование строки в кодировке <b>Windows-1251</b>
	 * @param value строка
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String decodeTextBase64(String value) throws UnsupportedEncodingException {
		if(value == null || value.length() == 0)
			return "";

		// MimeUtility decodes RFC 2047 encoded words using the charset named inside each word;
		// text with no encoded words comes back unchanged.
		return MimeUtility.decodeText(value);
	}

	/**
	 * <b>Base64</b> кодирование строки в кодировке <b>Windows-1251</b>
	 * @param value строка
	 * @param withCodePage true - если добавляем в начале и конце "=?Windows-1251?B?", "?="
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeTextBase64(String value, boolean withCodePage) throws UnsupportedEncodingException {
		if(value == null || value.length() == 0)
			return "";

		// Characters that Windows-1251 cannot represent are replaced by the charset's replacement
		// byte during getBytes.
		StringBuffer buff = new StringBuffer(Base64.encode(value.getBytes(ATTR_CODING_FOR_MESSAGE)));
		int index;

		// Carriage returns and line feeds are removed so the Base64 text is a single line, as an
		// encoded header word requires.
		while ((index = buff.indexOf("\r")) >= 0) {
			buff.deleteCharAt(index);
		}

		while ((index = buff.indexOf("\n")) >= 0) {
			buff.deleteCharAt(index);
		}
		// With the flag set the result takes the form "=?Windows-1251?B?" + Base64 + "?=", an RFC
		// 2047 encoded word that decodeTextBase64 can read back.
		if(withCodePage)
			return new StringBuffer("=?").append(ATTR_CODING_FOR_MESSAGE).append("?B?").append(buff).append("?=").toString();
		else
			return buff.toString();
	}

	/** Кодировка для письма */
	private static final String ATTR_CODING_FOR_MESSAGE = "Windows-1251";

	/**
	 * Any existing file is overwritten; the input stream is read to its end but not closed here.
	 */
	public static void saveFile(File file, InputStream input) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));

		try {
			StreamPump.pumpStreams(input, bos);
		} finally {
			bos.flush();
			bos.close();
		}
	}

	public static String getExchangeIdByPacket(File filePacket) throws Exception {
		// The ID comes from the packet's packageDescription.xml, through the one-entry cache.
		return getOpisPacketByFilePacket(filePacket).getDocumentsID();
	}

	/**
	 * One-entry cache: the last packet file read and its parsed description. It starts as an empty
	 * path so the first real file always misses.
	 */
	private static File cacheFilePacket = new File("");
	private static OpisPacket cacheOpisPacket = null;

	public static OpisPacket getOpisPacketByFilePacket(File filePacket) throws Exception {
		// The hit test is File.equals, which compares paths, so a file changed on disk at the same
		// path still returns the cached description.
		if (cacheFilePacket.equals(filePacket))
			return cacheOpisPacket;

		ZipFile zip = new ZipFile(filePacket);

		try {
			ZipEntry packageDescription = zip.getEntry("packageDescription.xml");

			if (packageDescription == null) {
				// A packet without packageDescription.xml fails with the packet's path as the
				// message, and the cache keeps its previous entry.
				throw new Exception(filePacket.getPath());
			}

			InputStream isPacketDescription = zip.getInputStream(packageDescription);

			try {
				// The cached file is set only after loading succeeds, so a parse failure cannot
				// pair a file with a stale description.
				cacheOpisPacket = XMLPersistence.load(OpisPacket.class, isPacketDescription);
				cacheFilePacket = filePacket;
			} finally {
				isPacketDescription.close();
			}
		} finally {
			zip.close();
		}
		return cacheOpisPacket;
	}

	/**
	 * Looks up the exchange properties for the document type's system name and returns their
	 * main-file flag.
	 */
	public static boolean isMainDoc(String docSystemName) throws SQLException {
		StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocType(docSystemName);

		return prop.isMainFile();
	}

	/**
	 * Получить файл из Аттача с обратной связью.
	 * @param attach
	 * @return file
	 * @throws IOException, SQLException
	 */
	@Deprecated
	public static File getAttachDataFileEx(DocAttach attach) throws IOException, SQLException {
		File file;
		if (attach.getData().haveData()) {
			file = attach.getData().exportToFile();
			file.deleteOnExit();
		} else {
			URI uri=attach.getData().getUriExternalData();
			// Differs from getAttachDataFile only here: a missing external URI raises
			// FileNotFoundException naming the attachment's anchor.
			if (uri == null) {
				throw new FileNotFoundException(attach.getData().getAnchor() + 
						" (Не удается найти указанный файл)");
			}

			file = new File(attach.getData().getUriExternalData());
		}

		return file;
	}

	/**
	 * Ищет сертификат в хранилище с указанным serial-номером серификата.
	 */
	public static boolean hasCertificateInStore(String certID, String storeType) {
		// Only configured stores of the given type are searched, and the first store holding a
		// certificate with this ID returns true.
		List<StoreConfig> storeConfigList = MSCertificateStoreHack.getStoreConfig();
		for (StoreConfig storeConfig : storeConfigList) {
			if (storeConfig.getStoreType().equals(storeType)) {
				if (MSCertificateStoreHack.findCertificateByID(certID, storeConfig) != null)
					return true;
			}
		}
		return false;
	}

	/**
	 * Выборка списка документов по единому идентификатору документа, указанного в аттаче
	 * @param docID
	 * @return
	 */
	public static List<Doc> getDocsByDocID(String docID) {
		// Any failure is logged and turned into null, so callers must tell null (error) apart from
		// an empty list (no match).
		try {
			return getDocsByDocAttachParam(docID, "ID_FILE");
		} catch (Exception e) {
			Log.error(e.toString());
		}
		return null;
	}

	public static List<Doc> getDocsByPacketID(String packetId) {
		try {
			return getDocsByDocAttachParam(packetId, "PACKET_ID");
		} catch (Exception e) {
			Log.error(e.toString());
		}
		return null;
	}

	/**
	 * Выборка документов по значению параметра аттача.
	 * @param attachParamValue - значение параметра аттача
	 * @param attachParamName - имя параметра аттача, по которому будет представлена выборка
	 */
	public static List<Doc> getDocsByDocAttachParam(final String attachParamValue, final String attachParamName) throws Exception {
		//Устновка списка документов
		DefaultSelectCriteria select = new DefaultSelectCriteria();
		// The condition adds a subquery to the criteria's query that restricts Doc.ID to documents
		// with an attachment parameter of this name and value.
		select.addSelectCondition(new IDocSelectCondition() {
			public int setWhereValues(PreparedStatement stmt,
			    int index) throws SQLException {
				// Name then value are bound in the order of the AP.Name and AP.ValueData
				// placeholders in the subquery; the returned index tells later conditions where
				// numbering continues.
				stmt.setString(index++, attachParamName);
				stmt.setString(index++, attachParamValue);

				return index;
			}

			public String getSelectQuery(String query) {
				return new StringBuilder(query).append(" AND Doc.ID IN (").append(
				    SQL_GET_DOC_ID_BY_ATTACH_PARAM).append(")").toString();
			}
		});

		return select.getDocList();
	}

	/**
	 * A key passes when a store of the given type holds a certificate with the same subject DN and
	 * serial number as the key's own certificate; if that certificate cannot be extracted, the key
	 * fails.
	 */
	public static boolean keyHasValidCertificateInFileStore(AbstractKey key, String storeType) {
		X509Certificate x509Certificate = null;
		try {
			x509Certificate = (X509Certificate) new KeyManager().extractCertificate(key);
		} catch (Exception e) {
			Log.error(e.toString());
		}
		if (x509Certificate == null)
			return false;

		// Open stores are closed first, before each matching store is opened for this lookup.
		MSCertificateStore.closeStores();
		List<StoreConfig> storeConfigList = MSCertificateStoreHack.getStoreConfig();
		for (StoreConfig storeConfig : storeConfigList) {
			if (storeConfig.getStoreType().equals(storeType)) {
				MSCertificateStore msStore = null;
				try {
					msStore = MSCertificateStore.openStore(storeConfig);
					for (Object certObject : msStore.getCertificateList()) {
						MSCertificate cert = (MSCertificate) certObject;
						// Both subject DN and serial number must be equal; a serial match alone is
						// not enough.
						if (cert.getSubjectDN().equals(x509Certificate.getSubjectDN()) &&
								cert.getSerialNumber().equals(x509Certificate.getSerialNumber())) 
							return true;
					}
				} finally {
					// Each opened store is closed even when a match returns early.
					if (msStore != null)
						msStore.close();
				}
			}
		}
		return false;
	}

	/**
	 * Возвращает список ключей организации, для которых в xml-файле содержится сертификат,
	 * который в хранилище считается недействительным.
	 */
	public static Set<AbstractKey> getKeysWithNotValidCertificates(Org org, String storeType) throws Exception {
		// Gives the same set as getKeysWithoutCertInStore: every organisation key that fails
		// keyHasValidCertificateInFileStore.
		Set<AbstractKey> keys = getOrgKeys(org);
		Set<AbstractKey> keysWithNotValidCerts = new HashSet<AbstractKey>();

		for (AbstractKey key : keys) {
			if (!keyHasValidCertificateInFileStore(key, storeType))
				keysWithNotValidCerts.add(key);
		}

		return keysWithNotValidCerts;
	}

	public static boolean hasValidCerts(Org org) {
		Set<AbstractKey> keys = getOrgKeys(org);
		for (AbstractKey key : keys) {
			try {
				// A key counts as valid when isValidForDate returns without throwing for the
				// current moment; any exception moves on to the next key, and no keys gives false.
				new SessionKeyManager().isValidForDate(key, new Date());
				return true;
			} catch (Exception e) {
				continue;
			}
		}
		return false;
	}

	/**
	 * True as soon as one organisation key has a matching certificate in a store of the given
	 * type.
	 */
	public static boolean hasValidKeyCertsInStore(Org org, String storeType) {
		Set<AbstractKey> keys = getOrgKeys(org);
		for (AbstractKey key : keys) {
			if (keyHasValidCertificateInFileStore(key, storeType))
				return true;
		}
		return false;
	}

	public static String getKeysWithoutCertInStoreMessage(Org org, String regType,
			String storeType) {
		String suffix = "";
		// The role name picks the word added to the heading; an unrecognised role leaves it empty.
		if (regType.equalsIgnoreCase("оператор"))
			suffix = "оператора";
		else if (regType.equalsIgnoreCase("респондент"))
			suffix = "респондента";
		else if (regType.equalsIgnoreCase("органФСГС"))
			suffix = "ТОГС";

		Set<AbstractKey> keys = getKeysWithoutCertInStore(org, storeType);
		StringBuilder sb = new StringBuilder();
		if (keys != null && !keys.isEmpty()) {
			sb.append("Не найдены в хранилище следующие сертификаты ").append(suffix).append(" :\n");
			for (AbstractKey key : keys) {
				// A key is skipped when its name already appears anywhere in the text, so if
				// "Key10" is listed first, a later "Key1" is left out as a substring.
				if (sb.indexOf(key.getName()) == -1)
					sb.append(key.getName()).append(" ").append(key.getPublicKeyRef()).append("\n");
			}
		}
		return sb.toString();
	}

	public static String getKeysWithoutCertInStoreMessage(Org org, String storeType) {
		Set<AbstractKey> keys = getKeysWithoutCertInStore(org, storeType);
		StringBuilder sb = new StringBuilder();
		if (keys != null && !keys.isEmpty()) {
			sb.append("Не найдены в хранилище следующие сертификаты:\n");
			for (AbstractKey key : keys) {
				if (sb.indexOf(key.getName()) == -1)
					sb.append(key.getName()).append(" ").append(key.getPublicKeyRef()).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Lists every given key without the name check used by the other overloads; null or empty
	 * input gives an empty string.
	 */
	public static String getKeysWithoutCertInStoreMessage(Set<AbstractKey> keys) {
		StringBuilder sb = new StringBuilder();
		if (keys != null && !keys.isEmpty()) {
			sb.append("Не найдены в хранилище следующие сертификаты:\n");
			for (AbstractKey key : keys) {
				sb.append(key.getName()).append(" ").append(key.getPublicKeyRef()).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Keys whose certificate is not found in any store of the given type.
	 */
	public static Set<AbstractKey> getKeysWithoutCertInStore(Org org, String storeType) {
		Set<AbstractKey> keys = getOrgKeys(org);
		Set<AbstractKey> keysWithoutCertInStore = new HashSet<AbstractKey>();

		for (AbstractKey key : keys) {
			if (!keyHasValidCertificateInFileStore(key, storeType))
				keysWithoutCertInStore.add(key);
		}

		return keysWithoutCertInStore;
	}

	/**
	 * Возвращает ключи, привязанные к организациии
	 */
	public static Set<AbstractKey> getOrgKeys(Org org) {
		// A set, so a key present in both sources is kept once, according to the key's equals and
		// hashCode.
		Set<AbstractKey> keys = new HashSet<AbstractKey>();

		try {
			// A database error is logged and this source contributes nothing, so the result may be
			// partial or empty rather than an exception.
			keys.addAll(Session.getCoreManager().getCryptoManager().getCryptoKeyList(org));
		} catch (EDBException e) {
			Log.error(e.toString());
		}

		// Signing keys bound to the organisation through sign key levels are added to the crypto
		// keys.
		try {
			List<SignKeyLevel> sk_list = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
			for (SignKeyLevel skLevel : sk_list) {
				keys.add(skLevel.getKey());
			}
		} catch (SQLException e) {
			Log.error(e.toString());
		}

		return keys;
	}

	/**
	 * Признак — входящий ли документ
	 *
	 * @param dc
	 * DocContent
	 * @return true - входящий документ, false - исходящий
	 */
	public static boolean isIncomeDoc(DocContent dc) {
		return isIncomeDoc(dc.getOwnedDoc());
	}

	/**
	 * A document counts as incoming whenever its organisation is not the session's current
	 * organisation.
	 */
	public static boolean isIncomeDoc(Doc doc) {
		if (Session.getSession().getCurrentOrg().equals(doc.getOrg()))
			return false;
		return true;
	}
}
