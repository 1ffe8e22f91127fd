package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.view.attach.ViewXMLAttachToHTML;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Общие действия модуля налоговой отчетности.
 */
public class MNSUtils {

	private MNSUtils() {
	}

	/**
	 * Файл с данными вложения (см. CommonUtils.getAttachDataFile).
	 */
	public static File getAttachDataFile(DocAttach attach) throws IOException, SQLException {
		return CommonUtils.getAttachDataFile(attach);
	}

	/**
	 * Выполнить запрос без параметров в системной БД (задания обновления справочников).
	 */
	public static void executeQuery(String sql) throws UpdateException {
		PreparedStatement stmt = null;
		try {
			stmt = DBMS.getSystemDBMS().prepareStatement(sql);
			stmt.execute();
		} catch (SQLException ex) {
			throw new UpdateException("Ошибка при выполнении запроса: " + sql, ex);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					throw new UpdateException("Ошибка при закрытии запроса: " + sql, ex);
				}
			}
		}
	}

	/**
	 * Идентификатор отправителя: системное имя текущей организации.
	 */
	public static String getOrgID() throws SQLException {
		return Session.getSession().getCurrentOrg().getSystemName();
	}

	/**
	 * Файл в формате XML: начинается (после пробелов и метки порядка байтов) с объявления XML.
	 */
	public static boolean isXMLFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] head = new byte[64];
			int n = in.read(head);
			String start = n > 0 ? new String(head, 0, n, "ISO-8859-1") : "";
			start = start.replace("\u00EF\u00BB\u00BF", "").trim();
			return start.startsWith("<?xml");
		} finally {
			in.close();
		}
	}

	/**
	 * Значение первого атрибута с именем name в XML-файле или null, если такого нет.
	 * @param encoding кодировка файла; null - по объявлению XML
	 */
	public static String getParameter(File file, final String name, String encoding) throws Exception {
		final String[] value = new String[1];
		InputStream in = new FileInputStream(file);
		try {
			InputSource source = encoding == null ? new InputSource(in) : new InputSource(new InputStreamReader(in, encoding));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.newSAXParser().parse(source, new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					value[0] = attributes.getValue(name);
					if (value[0] != null) {
						throw new SAXException(name);
					}
				}
			});
		} catch (SAXException ex) {
			if (value[0] == null) {
				throw ex;
			}
		} finally {
			in.close();
		}
		return value[0];
	}

	/**
	 * Новый файл результата преобразования в папке шаблонов (см. ViewXMLAttachToHTML.getResultFile).
	 */
	public static File getResultFile(File xslPath) {
		return ViewXMLAttachToHTML.getResultFile(xslPath);
	}

	/**
	 * Вложение с отчетом: первое, не являющееся описанием отчета.
	 */
	public static DocAttach getSignNeededAttach(Doc doc) {
		return CommonUtils.getSignNeededAttach(doc, ExchangeUtil.DOC_ATTACH_TYPE_DESCRIPTION_REPORT);
	}

	/**
	 * Адресаты документа - корреспонденты текущей организации из списка рассылки с данным ID.
	 */
	public static void setDefaultDestination(Doc doc, int recipientListID) throws SQLException {
		List<DocDestination> destinations = new ArrayList<DocDestination>(1);
		for (Object org : RecipientList.getRecipientList(recipientListID).getRecipients(Session.getSession().getCurrentOrg())) {
			destinations.add(new DocDestination((ExternalOrg) org));
		}
		Session.getCoreManager().getDocDestinationManager().setDestinations(doc, destinations);
	}
}
