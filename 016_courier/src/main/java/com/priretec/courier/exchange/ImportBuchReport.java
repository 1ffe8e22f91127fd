/*
 * Merges several accounting-report XML files into one summary document and stores it as an
 * attachment of a new document. realImport first reads each file with BuchXMLReader, which stops
 * at the first Документ element after taking its year and period. Any text in the error buffer
 * aborts the import. Otherwise the first Файл element of every file is copied under a new
 * БухСтатОтч root and written to a per-user temporary file named by getBuchReportFileName. The
 * document is then built from the type's StatDocumentProperty, with fields from a FileProperty
 * made by getFileProperty.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.exchange.EStatDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.StatDocumentProperty;
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.priretec.core.Log;

public class ImportBuchReport extends ImportStatReportCommon {
	private String infoMessage = "Выбор файлов бухгалтерской отчетности";
	
	@Override
	public int importDoc(IProgressIndicator ip) throws Exception {
		return super.importDoc(ip);
	}
	
	@Override
	public void init(Element stat) throws Exception {
		super.init(stat);
		// Assigned after super.init, so this importer always ends up with false whatever the
		// parent's init sets.
		isCheckOKPOForCurrentOrg = false;
	}
	
	@Override
	public int realImport(File[] listFiles) throws Exception {
		int impDoc = 0;
		int countFiles = listFiles.length;
		String year		 = null;
		String period	 = null;
		String statFileName = null;

		ip.setProcessedInfo("Проверка файлов");
		ip.setSize(countFiles);
		for (int countImportFile = 0; countImportFile < countFiles; countImportFile++) {
			File file = listFiles[countImportFile];
			String filename = file.getName();

			if (checkFile(file)) {
				BuchXMLReader buchXMLReader = getBuchXMLReader(file);
				// getBuchXMLReader returns null only when parsing throws; a file without a
				// Документ element gives a reader with a null year, which is reported on the next
				// branch.
				if (buchXMLReader == null)
					addErrors(filename, "Ошибка разбора файла.");
				else {
					String currentYear = buchXMLReader.getYear();
					if (currentYear == null)
						addErrors(filename, "Не определен отчетный период.");
					else {
						// The first readable year becomes the reference, and later files are
						// compared to it after trimming and ignoring case, so '2020 ' matches
						// '2020' but '2021' adds a mismatch error. The period comes from the first
						// file that supplies one and is never compared.
						if (year == null)
							year = currentYear;
						else
							if (!year.trim().equalsIgnoreCase(currentYear.trim()))
								addErrors(filename, "Несоответствие периодов в импортируемых файлах (" + year + ", " + currentYear + ").");
						if (period == null)
							period = buchXMLReader.getPeriod();
						// After the loop this holds the name of the last file that yielded a year,
						// and it serves as the template for the report file name.
						statFileName = filename;
						ip.setProgress(countImportFile);
					}
				}
			}
		}

		// Any message, including those added by checkFile, stops the import before anything is
		// written; the buffer is replaced so the next run starts empty, and 0 is returned.
		if (errors.toString().length() != 0) {
			JOptionPane.showMessageDialog(ip.getParentComponent(), errors.toString(), "Предупреждение", JOptionPane.ERROR_MESSAGE);
			errors = new StringBuffer();
			return impDoc;
		}

		String reportFileName = getBuchReportFileName(statFileName);
		
		File tmpFile = getTMPFile(reportFileName); 
		// getTMPFile has already removed anything at this path, so an empty file is created here.
		tmpFile.createNewFile();

		//собираем элементы "Файл" всех файлов в один сводный документ
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document document = docBuilder.getDOMImplementation().createDocument("", "БухСтатОтч", null);
			// This second pass skips only directories. For each file it takes the first Файл
			// element and deep-copies it with importNode, because a node owned by another DOM
			// cannot be appended directly; impDoc counts the merged files.
			for (int countImportFile = 0; countImportFile < countFiles; countImportFile++) {
				File file = listFiles[countImportFile];
				if (file.isDirectory())
					continue;
				Document currentDocument = DOMTools.createDocument(false, file);
				Node node = currentDocument.getElementsByTagName("Файл").item(0);
				document.getDocumentElement().appendChild(document.importNode(node, true));
				impDoc++;
			}
		    OutputStream os = new FileOutputStream(tmpFile);
		    try {
		    	DOMTools.save(document, os, "Windows-1251");
		    } finally {
		        os.close();
		    }
		} catch (Exception ex) {
			// Any failure while building or writing the summary is rethrown with its cause, so no
			// document is created.
			throw new Exception("Ошибка формирования файла отчетности в формате Росстат", ex);
		}

		
		StatDocumentProperty prop = StatDocumentProperty.getInstanceByJEDocType(importDocType);
		if (prop == null)
			throw new EStatDocumentPropertyUnknown(importDocType);
		String attachType = prop.getAttachType();
		if (attachType == null)
			throw new Exception("Ошибка формирования документа (attachType для " + importDocType + " = null)");
		Doc doc = createNewDoc(prop);
		
		StatUtils.addAttach(doc, tmpFile, true, "Бухгалтерская отчетность", tmpFile.getName(), attachType, null, tmpFile.getName());
		addFields(doc, tmpFile.getName(), getFileProperty(year, period));
		// The merged-file count is reported only when the document is saved; otherwise the result
		// is 0.
		return docSave(doc) ? impDoc : 0;
	}

	private String getBuchReportFileName(String originalFileName) throws Exception {
		// Used unchanged when no external org has the TOGS type.
		String togsSystemName = "00-00";
		Iterator iterator = Session.getCoreManager().getOrgManager().getExternalOrgList().iterator();
		while (iterator.hasNext()) {
			ExternalOrg externalOrg = (ExternalOrg) iterator.next();
			if (ExchangeUtil.getOrgTypeBySystemName(externalOrg.getSystemName()).equals(ExchangeUtil.TOGS_ORG_TYPE)) {
				togsSystemName = externalOrg.getSystemName();
				break;
			}
		}
		StringBuffer fileName = new StringBuffer("SO_BUH");
		final String[] split = originalFileName.split("_");
		final int length = split.length;
		// The first two name parts are dropped, and parts 2 and 3 are replaced by the TOGS system
		// name: 'A_B_C_D_2020_12.xml' with TOGS name 'T' becomes 'SO_BUH_T_T_2020_12.xml'.
		for (int i = 2; i < length; i++) {
			fileName.append("_");
			if (i == 2 || i == 3)
				fileName.append(togsSystemName);
			else
				fileName.append(split[i]);
		}
		return fileName.toString();
	}

	/**
	 * @param year - год
	 * @param period - отчетный период
	 * @return свойства отчетного файла
	 */
	private FileProperty getFileProperty(String year, String period) {
		FileProperty fileProperty = new FileProperty();
		fileProperty.setCodeForm("0710001");
		String org = Session.getSession().getCurrentOrg().getSystemName();
		// Keeps the text after the first dot of the org's system name, or the whole name when
		// there is no dot, since indexOf then gives -1 and the substring starts at 0.
		fileProperty.setOkpo(org.substring(org.indexOf(".") + 1));
		// When no file supplied a period, '0' is stored.
		fileProperty.setPeriod((period == null) ? "0" : period);
		fileProperty.setPeriodType("год");
		fileProperty.setYear(year);
		return fileProperty;
	}

	private BuchXMLReader getBuchXMLReader(File file) {
		BuchXMLReader reader = new BuchXMLReader();
		try {
			// The boolean result is not checked; only a thrown exception is logged and yields
			// null.
			reader.runParse(file);
		} catch (Exception ex) {
			Log.error("Ошибка разбора файла " + file, ex);
			return null;
		}
		return reader;
	}

	/**
	 * @param fileName - имя файла вложения.
	 * @return файл, в который должен быть сохранен файл вложения (очищенный)
	 */
	private File getTMPFile(String fileName) {
		File tmpFile = new File("Tmp\\" + Session.getSession().getCurrentUser().getLoginName(), fileName);
		// mkdirs on the full path creates the user folder and also a folder with the report's own
		// name. The delete below removes that empty folder, or a file left by an earlier run, so
		// the caller can create the file afresh.
		tmpFile.mkdirs();
		if(tmpFile.exists())
			tmpFile.delete();
		return tmpFile;
	}
	
	@Override
	public String getInfoMessage() {
		return infoMessage;
	}

	/**
	 * Предназначен для чтения данных из xml - файла
	 *
	 * Для nonValidating парсинга.
	 */
	private class BuchXMLReader extends DefaultHandler{
		/**
		 * Matched against the qualified element name, ignoring case.
		 */
		public static final String TAG_DOCUMENT = "Документ";

		private String year;
		private String period;
		
		public BuchXMLReader() {
			super();
		}

		/**
		 * Производит разбор файла
		 * @param file - файл для разбора
		 * @return true, если файл был успешно распознан и разобран
		 */
		public boolean runParse(File file) throws Exception {
			try {
				XMLReader reader;
				reader = SAXTools.createReader(false, "xml");
				reader.setContentHandler(this);
				// Parsing is expected to end early through CancelReadSAXException thrown from
				// startElement. A SAXParseException gives false, and a file without a Документ
				// element is read to its end, leaving both fields null.
				reader.parse(file.toURI().toString());
		    } catch (SAXParseException ex) {
		        return false;
		    } catch (CancelReadSAXException ex) {
		    	// чтение прервано после получения нужных атрибутов
		    }
			return true;
		}
		
		   /**
		    * Старт чтения элемента
		    * @param uri
		    * @param localName
		    * @param name
		    * @param attrs
		    * @throws SAXException  
		    */
		    @Override
		    public void startElement(String uri,
		                             String localName,
		                             String name,
		                             Attributes attrs) throws SAXException {
		    	// Only the first Документ element counts: its ОтчетГод and Период attributes are
		    	// stored, null when absent, and the exception ends the parse so the rest of the
		    	// file is not read.
		    	if (TAG_DOCUMENT.equalsIgnoreCase(name)) {
		    		setYear(attrs.getValue("ОтчетГод"));
		    		setPeriod(attrs.getValue("Период"));
		    		throw new CancelReadSAXException("");
		    	}
		    }

			private void setPeriod(String period) {
				this.period = period;
			}

			private void setYear(String year) {
				this.year = year;
			}

			public String getYear() {
				return year;
			}

			public String getPeriod() {
				return period;
			}

			/**
			 * Serves only as a stop signal: startElement throws it and runParse catches it as
			 * success.
			 */
			private class CancelReadSAXException extends SAXException {

				public CancelReadSAXException(Exception e) {
					super(e);
				}

				public CancelReadSAXException(String message) {
					super(message);
				}

				public CancelReadSAXException(String message, Exception e) {
					super(message, e);
				}
				
			}
	}


}
