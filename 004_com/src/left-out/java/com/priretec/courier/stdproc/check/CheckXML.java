package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Files;
import ru.priretec.core.Log;
import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.CheckPfrXML;
import ru.priretec.pens.PensUtil;

/**
 * Checks the attachments of linked documents with CheckPfrXML. Settings come from the check_xml
 * file under GlobalConfigDir, and nothing is checked unless FlagCheckPSN is "true" in any letter
 * case.
 */
public class CheckXML extends AbstractCheckProc {
	
	/**
	 * This library name is appended to PathCheckPSN to build the library path, and it also appears
	 * in the default description.
	 */
	private static final String ATTR_DLL_FILE_NAME = "CPSNXML.dll";
	
	private ConfigProp prop;

	public CheckXML(String desc) {
		super(desc);
	}

	public CheckXML() {
		this("Проверка информации с помощью " + ATTR_DLL_FILE_NAME);
	}

	/**
	 * В методе основная логика проверки отсутствует - пустой метод.<br>
	 * Вся проверка происходит в методе {@link #checkDocs(DocContent)}
	 * @param dc содержимое {@link DocContent} проверяемого документа
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {}

	/**
	 * Возвращает связанный документ типа OPISSVED.
	 * @param doc {@link Doc} входной документ
	 * @return {@link Doc} связанный документ или null, если такого нет
	 * @throws Exception
	 */
	protected Doc getMainDoc(Doc doc) throws Exception {
		// Null links and links without a document are skipped, and the first OPISSVED match is
		// returned.
		for (Link link : PensUtil.getLinksDoc(doc)) {
			if (link == null) continue;
			
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc != null) {
				if (linkDoc.getType().getSystemName().equalsIgnoreCase("OPISSVED")) {
					return linkDoc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Проверка вложений связанных документов для списка документов
	 * @param docs список документов
	 * @return список параметров для каждого документа {@link CheckPFRXMLParam}
	 * @throws Exception
	 */
	public Map checkDocs(List<Doc> docs) throws Exception {
		// Results are keyed by linked document, so a document reached through several inputs keeps
		// the last result. Inputs without an OPISSVED link add nothing.
		Map checkXMLparams = new HashMap();
		for (Doc doc : docs) {
			if (doc == null) continue;
			
			Doc mainDoc = getMainDoc(doc);
			if (mainDoc == null) continue;
			
			Map checkXMLparamsDoc = checkDocs(mainDoc.getContent());
			checkXMLparams.putAll(checkXMLparamsDoc);
		}
		return checkXMLparams;
	}
	
	/**
	 * Проверка вложений связанных документов
	 * @param dc содержимое {@link DocContent} проверяемого документа
	 * @return список параметров для каждого документа {@link CheckPFRXMLParam}
	 * @throws ECheckFailed ошибка при проверке файла
	 */
	public Map checkDocs(DocContent dc) throws ECheckFailed {
		Map checkXMLparams = new HashMap();
		
        // получим состояние флага проверки
        String flag = getSettings().getProperty("FlagCheckPSN");
        // If the flag is missing or not "true", an empty map is returned and no files are read or
        // copied.
        if (flag == null || !flag.equalsIgnoreCase("true")) {
            return checkXMLparams;
        }
		
		File to = null;
		int i=0;
		while (i < dc.getLinks().size()) {
			Doc linkDoc = null;
			try {
				linkDoc = dc.getLinks().getLink(i).getLinkDoc();
			} catch (Exception e) {
				Log.error("Ошибка получения связанного документа", e);
				throw new ECheckFailed(e);
			}
			// Only the last attachment that is not PFRNotSign survives this loop, so it alone is
			// copied and checked for each linked document.
			File file = null;
			for (DocAttach da : linkDoc.getContent().getAttachList()) {
				// Пропуск вложения PFRNotSign
				if (da.getAttachType().getBaseSystemName().equals("PFRNotSign")) continue;
				
				try {
					file = CommonUtils.getAttachDataFile(da);
				} catch (Exception e) {
					throw new ECheckFailed(e);
				}
				
				to = Files.createTempFile(
		    			da.getData().getTextParam(
		    					AttachParams.FileName)); // временный файл
			}
			if (file == null) {
				i++;
				continue;
			}
			
			try {
				CFile.copyFile(file, to); // создаем копию
			}
			catch (IOException ex) {
				Log.error("Ошибка создания копии файла для проверки " + file, ex);
				to.delete();
				fail(dc, fieldName, ex.getMessage());
			}
			
			try {
				// результат проверки кладем связкой "проверяемый документ" -> "результат проверки"
				checkXMLparams.put(linkDoc, checkFile(to));
			}
			catch (Exception ex) {
				Log.error("Ошибка проверки файла " + to, ex);
				throw new ECheckFailed(ex);
			}
			finally {
				to.delete();
			}
			
		// An exception from checkFile leaves the loop, and the results gathered so far are not
		// returned.
		i++;
		}
		
		return checkXMLparams;
	}
	
	/**
	 * Проверка указанного файла.
	 * Вернет описание ошибок, если они есть.
	 * @param file файл для проверки
	 * @return результат проверки {@link CheckPFRXMLParam}
	 * @throws Exception
	 */
	protected CheckPFRXMLParam checkFile(File file) throws Exception {

    	// Проверка файла по шаблону
    	ConfigProp settings = getSettings();
    	String dllFileName = settings == null ? null : settings.getProperty("PathCheckPSN");
    	if (dllFileName != null)
    		dllFileName = dllFileName.replace('/', '\\') + "\\" + ATTR_DLL_FILE_NAME;
    	// The path is PathCheckPSN with '/' turned into '\' and the library name added, e.g.
    	// "C:/psn" gives "C:\psn\CPSNXML.dll".
    	if (dllFileName == null) 
    		throw new Exception("Не указана переменная PathCheckPSN в файле Config/check_xml.cfg!");
    	else {
	    	File dllFile = new File(dllFileName);
	    	if (!dllFile.exists()) 
	    		throw new Exception("Отстутствует файл проверки CheckXML: " 
	    				+ dllFileName);
    	}
    	
    	// The base directory is passed exactly as configured, without the slash conversion applied
    	// to the library path.
    	String baseDir = getSettings().getProperty("PathCheckPSN");
    	if (baseDir == null) 
    		throw new Exception("Не указана переменная PathCheckPSN в файле Config/check_xml.cfg!");
    	else {
	    	File dllFile = new File(baseDir);
	    	if (!dllFile.exists()) 
	    		throw new Exception("Отстутствует каталог проверки CheckXML:"
	    				+ dllFileName);
    	}
    	
    	File to = null;
    	// The checker reads a copy in the relative TMP directory under the same name. The copy is
    	// deleted once check finishes.
    	to = new File("TMP/", file.getName());
    	
		CheckPFRXMLParam checkXMLParam;
		try {
			CFile.copyFile(file, to);

			checkXMLParam = 
				CheckPfrXML.getInstance(dllFileName, baseDir, true).check(to.getPath());
		} finally {
			to.delete();
		}
		
		return checkXMLParam;
	}
	
	/**
	 * Проверка нескольких файлов отчетов на ошибки
	 * @param checkXmlFileList - список файлов XML для проверки
	 * @return Список файлов + результатов проверки
	 * @throws Exception
	 */
	public Map<File, CheckPFRXMLParam> checkFiles(List<File> checkXmlFileList) throws Exception {
		
		String flag = getSettings().getProperty("FlagCheckPSN");
		if (flag == null || !flag.equalsIgnoreCase("true")) {
			// EMPTY_MAP cannot be modified, so callers must not add to the result when the check
			// is off.
			return Collections.EMPTY_MAP;
		}
		
		Map checkXMLparams = new HashMap<File, CheckPFRXMLParam>();
		
		for (File file : checkXmlFileList) {
			try {
				// The first failing file aborts the whole batch as ECheckFailed, and earlier
				// results are dropped.
				checkXMLparams.put(file, checkFile(file));
			} catch (Exception ex) {
				Log.error("Ошибка проверки файла " + file, ex);
				throw new ECheckFailed(ex);
			}
		}
		
		return checkXMLparams;
	}

	/**
	 * Settings are loaded once and cached. If reading fails, prop stays null, and the next call
	 * tries again.
	 */
	private ConfigProp getSettings() {
		if (prop == null) {
	    	File ckhXML = 
	    		new File(ConfigProp.getDefaultConfig().getProperty(
							"GlobalConfigDir", "Config"), "check_xml");

			try {
				prop = ConfigProp.loadLocaleConfig(ckhXML.getPath());
			} catch (IOException ex) {
				Log.error("Ошибка чтения настроек из файла " + ckhXML, 
						ex);
			}
		}
		return prop;
	}

}
