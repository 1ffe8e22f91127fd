package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.CheckPfrXML;

/**
 * Класс для проверки XML-файлов. В качестве парса используется CPSNXML.dll.
 */
public class CheckXML extends AbstractCheckProc {

	/** Имя dll-файла, который отвечает за проверку XML-файлав */
	private final static String ATTR_DLL_FILE_NAME = "CPSNXML.dll";

	/** Сконфигурированный конфиг-файл */
	private ConfigProp prop;

	/**
	 * Создаём объект. Указан пустой конструктор, который вызывает конструктор
	 * одного аргумента с определёнными параметрами.
	 */
	public CheckXML() {
		// Calls the one-argument constructor with a fixed procedure name.
		this("Проверка информации с помощью CPSNXML.dll");
	}

	/**
	 * Создаём объект. В качестве аргумента - строка с именем процедуры.
	 * 
	 * @param fieldName -
	 *            имя процедуры.
	 */
	public CheckXML(String fieldName) {
		super(fieldName);
	}

	/**
	 * Переопределяем метод маршрута. Метод пустой, так как наш метод
	 * checkDocs вызывается отдельно.
	 * 
	 * @param dc -
	 *            содержимое документа
	 * @throws ECheckFailed -
	 *             исключение, если что-нибудь пошло не так.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
	}

	/**
	 * Получаем реальный документ из документа-оболочки, для которого
	 * непосредственно и проводится проверка файла.
	 * 
	 * @param doc -
	 *            документ-конверт, полученный по маршруту
	 * @return - реальный для проверки документ
	 * @throws Exception -
	 *             генерируем исключение
	 */
	protected Doc getMainDoc(Doc doc) throws Exception {

		// Returns the first linked document whose type system name equals "OPISSVED", ignoring
		// letter case. Empty links and links without a document are skipped.
		List links = Link.getLinkList(doc);
		Iterator it = links.iterator();
		while (it.hasNext()) {
			Link link = (Link) it.next();
			if (link == null) {
				continue;
			}
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc != null) {
				if (linkDoc.getType().getSystemName().equalsIgnoreCase("OPISSVED")) {
					return linkDoc;
				}
			}
		}
		// When no link matches, this returns null, and checkDocs skips the envelope.
		return null;

	}

	/**
	 * В методе, в переданном списке ищем главные документы и проверяем их
	 * на валидность. Результаты проверки возвращаем в основной поток для
	 * дальнейшего использования.
	 * 
	 * @param docs -
	 *            список документов-оболочех, полученных по маршруту
	 * @return - возвр. результаты проверки для вставки их в общий отчёт в
	 *         отчёт-протокол работы маршрута
	 * @throws Exception -
	 *             генерируем исключение
	 */
	public Map checkDocs(List docs) throws Exception {

		Map checkXMLparams = new HashMap();

		Iterator it = docs.iterator();
		while (it.hasNext()) {
			Doc doc = (Doc) it.next();
			if (doc == null) {
				continue;
			}
			Doc mainDoc = getMainDoc(doc);
			if (mainDoc == null) {
				continue;
			}
			Map checkXMLparamsDoc = checkDocs(mainDoc.getContent());
			// Maps from separate documents are merged, and an equal key from a later document
			// replaces the earlier entry.
			checkXMLparams.putAll(checkXMLparamsDoc);
		}

		return checkXMLparams;
	}

	/**
	 * Перегруженный метод, который непосредственно проверает наш XML.
	 * 
	 * @param dc -
	 *            содержимое документа
	 * @throws ECheckFailed -
	 *             генерируем исключение
	 * @return Map checkXMLparams - результаты проверки
	 */
	public Map checkDocs(DocContent dc) throws ECheckFailed {

		Map checkXMLparams = new HashMap();

		// The settings file is "check_xml" inside the GlobalConfigDir directory, for example
		// "Config/check_xml" when that key is absent.
		File conf = new File(ConfigProp.getDefaultConfig().getProperty("GlobalConfigDir", "Config"), "check_xml");
		try {
			// The settings are stored in a field and reloaded on every call. checkFile reads this
			// field, so the settings must be loaded before checkFile runs.
			prop = ConfigProp.loadLocaleConfig(conf.getPath());
		} catch (IOException e) {
			// A missing or unreadable settings file turns the check off, and the method returns an
			// empty map.
			prop = null;
		}
		String flag = prop != null ? prop.getProperty("FlagCheckPSN") : null;
		// Only the value "true", in any letter case, turns on the check. Any other value, or no
		// value, returns an empty map.
		if (flag != null && flag.equalsIgnoreCase("true")) {

			int i = 0;
			while (i < dc.getLinks().size()) {
				File fileName = null;
				File to = null;
				Doc linkDoc = null;
				try {
					linkDoc = dc.getLinks().getLink(i).getLinkDoc();
				} catch (Exception e) {
					throw new ECheckFailed(e);
				}
				// Attachments of type PFRNotSignAttach are skipped. After the loop, fileName and
				// to refer to the last attachment that was not skipped.
				Iterator it = linkDoc.getContent().getAttachList().iterator();
				while (it.hasNext()) {
					DocAttach da = (DocAttach) it.next();
					if (da instanceof PFRNotSignAttach) {
						continue;
					}
					fileName = da.getDataFile();
					// The copy is placed under TMP and named by the attachment's "FileName"
					// parameter.
					to = new File("TMP", (String) da.getParams().get(AttachParam.getParam("FileName")));
				}
				if (fileName == null) {
					i++;
					continue;
				}
				try {
					// The target path is checked before copying, so a "FileName" value that points
					// outside TMP is rejected before anything is written.
					checkInTmpDir(to);
					CFile.copyFile(fileName, to);
				} catch (IOException e) {
					fail(dc, fieldName, e.getMessage());
				}
				try {
					// Results are keyed by the linked document, so a later result with the same
					// key replaces an earlier one.
					checkXMLparams.put(linkDoc, checkFile(to));
				} catch (Exception e) {
					Msg.logStackTrace(e);
					// A checker error is logged with its stack trace and then rethrown as
					// ECheckFailed.
					throw new ECheckFailed(e);
				} finally {
					to.delete();
				}
				i++;
			}
		}
		return checkXMLparams;

	}

	/**
	 * Проверяем, что файл располагается внутри каталога TMP.
	 * 
	 * @param file -
	 *            файл для проверки
	 * @throws IOException -
	 *             если файл находится вне каталога TMP
	 */
	private static void checkInTmpDir(File file) throws IOException {
		// A null file is accepted without any check.
		if (file == null) {
			return;
		}
		// The base path ends with a separator, so a sibling such as "TMP2/x" does not match the
		// "TMP" prefix. For example, with base "/app/TMP/", "TMP/../a.xml" resolves to
		// "/app/a.xml" and is rejected.
		String base = new File("TMP").getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Недопустимое имя файла вложения: " + file.getName());
		}
	}

	/**
	 * проверка attach'а
	 * 
	 * @param to -
	 *            файл для проверки
	 * @exception Exception -
	 *                генерируем исключение
	 */
	protected CheckPFRXMLParam checkFile(File to) throws Exception {

		// Получаем полный путь к проверяющему файлу
		String pathCheckPSN = prop.getProperty("PathCheckPSN");
		// Forward slashes become backslashes. For example, PathCheckPSN "C:/psn" gives
		// "C:\psn\CPSNXML.dll".
		String dllFileName = pathCheckPSN == null ? null : pathCheckPSN.replace('/', '\\') + "\\" + ATTR_DLL_FILE_NAME;
		if (dllFileName == null) {
			throw new Exception("Не указана переменная PathCheckPSN в файле Config/check_xml.cfg!");
		}
		// Проверяем существует ли он
		if (!new File(dllFileName).exists()) {
			throw new Exception("Отстутствует файл проверки CheckXML: " + dllFileName);
		}
		// Получаем путь к библиотекам проверки
		String baseDir = prop.getProperty("PathCheckPSN");
		if (baseDir == null) {
			throw new Exception("Не указана переменная PathCheckPSN в файле Config/check_xml.cfg!");
		}
		// Проверяем существует ли каталог
		if (!new File(baseDir).exists()) {
			throw new Exception("Отстутствует каталог проверки CheckXML:" + dllFileName);
		}
		// Here closeDll is always true. CheckXMLFile reads this flag from its settings instead.
		boolean closeDll = true;
		// Производим проверку файла
		CheckPfrXML check = CheckPfrXML.getInstance(dllFileName, to.getPath(), baseDir, closeDll);

		return check.check();
	}
}
