/*
 * Turns incoming tax-exchange files picked by the user into documents of one configured type, each
 * with the file attached. init reads all settings from one XML element, including lists of check
 * and fill procedures that are later created by class name. importDoc lets the user choose files
 * and passes them to realImport. For each file, realImport optionally renames it with a counter,
 * parses it, runs the checks, copies it to tmpPath and calls createDoc, which builds, fills,
 * addresses and saves the document. The per-file steps pass data through instance fields such as
 * doc, fileAttachName, docExchangeID and the two parser fields, and each file overwrites them, so
 * the steps must run in that order.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.IMNSFileParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.exchange.util.FindByRelDict;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.FIOType;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.ion.ION501;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSPayer;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.StringTools;
import com.priretec.util.xml.XMLPersistence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfo;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfoRegEx;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;
import ru.priretec.courier.deploy.util.IdFile;

/**
 * Импорт входящей документации из файлов.
 */
public class MNSImportDocuments implements IImport {
	

	/**
	 * When true, realImport replaces the end of the file name with a counter. init sets it only
	 * when the attribute equals "true", ignoring case.
	 */
	public boolean changeName;
	/**
	 * When true, realImport parses each file. The checks, fill procedures and createDoc read the
	 * parsers that this parsing leaves in mns_parser or mns_xmlperser.
	 */
	public boolean parseDoc;
	public boolean autoinfill;
	/**
	 * Folder offered in the file chooser. getImportPath may replace it with the folder the user
	 * chose last time.
	 */
	public String importPath;
	/**
	 * Folder that holds the renamed copies and info files; init creates it.
	 */
	public String tmpPath;
	public String filemask;
	public String filetype ;
	/**
	 * Charset used to read the source file in getYear and to read it for the info attachment; init
	 * falls back to Cp866 when the attribute is blank.
	 */
	public String coding ="Cp866";
	public String coding_info;
	/**
	 * Name of the copy in tmpPath, recomputed for every file; checkProcedure, createDoc and the
	 * info-file name all use it.
	 */
	public String fileAttachName;
	public String fileAttachName_info;
	/**
	 * Counter value for the current file, parsed from count_ and padded into the new name.
	 */
	public int  attachCount ;
	public AttachCount count_;
	/**
	 * Two characters taken from the file by getYear; they select the counter in AttachCount.
	 */
	public String year; 
	/**
	 * System name of the document type to create; it is also part of the name of the per-user path
	 * file.
	 */
	public String doctype;
	public String attach;
	public String attach_info;
	public boolean toLowerCaseExtention;
	public boolean typeReport5x = false ; 

	/**
	 * Progress indicator stored by importDoc; realImport and the procedures it starts use it, so
	 * it must be set before realImport runs.
	 */
	public IProgressIndicator ip;
	
	@Override
	public void init(Element xnode) throws Exception {
		
		// DOM getAttribute returns an empty string for a missing attribute, so parseDoc,
		// autoinfill and toLowerCaseExtention default to true, while changeName defaults to false.
		parseDoc = !xnode.getAttribute("parseDoc").equalsIgnoreCase("false");
		changeName = xnode.getAttribute("changeName").equalsIgnoreCase("true");
		autoinfill = !xnode.getAttribute("autoinfill").equalsIgnoreCase("false");
		doctype = xnode.getAttribute("doctype");
		attach = xnode.getAttribute("attachtype");
		attach_info = xnode.getAttribute("infoattachtype");
		if (attach_info == null || attach_info.length() == 0) {
			attach_info = ATTACH_TYPE_INFO;
		}
		importPath = xnode.getAttribute("importPath");
		// A path with no colon is treated as relative and is prefixed with the working directory
		// and a backslash, so "in" becomes "<user.dir>\in"; a path with a drive letter stays as
		// given.
		if (importPath.indexOf(":") == -1) {
			importPath = System.getProperty("user.dir") + "\\"
					+ importPath;
		}
		tmpPath = xnode.getAttribute("tmpPath");
		if (tmpPath.indexOf(":") == -1) {
			tmpPath = System.getProperty("user.dir") + "\\" + tmpPath;
		}
		// The temp folder is created here so that fileAttachCreate can later create files in it.
		createPath(tmpPath);
		coding = xnode.getAttribute("coding") == null
				|| xnode.getAttribute("coding").trim().length() == 0 ? "Cp866"
				: xnode.getAttribute("coding");
		coding_info = xnode.getAttribute("infoattachcoding") == null
				|| xnode.getAttribute("infoattachcoding").trim().length() == 0 ? 
						"Windows-1251" : xnode.getAttribute("infoattachcoding");
		filemask = xnode.getAttribute("filemask");
		filetype = xnode.getAttribute("filetype");
	      toLowerCaseExtention = !"false".equalsIgnoreCase( xnode.getAttribute("lowerCaseExtention")); 
		
		// Each setter builds a new list, so calling init again replaces the procedures loaded
		// earlier instead of adding to them.
		setCheckMapParameters(xnode);
		setInfillMapParameters(xnode);
		setInfillTableMapParameters(xnode);
		setInfillInfoMapParameters(xnode);
	}
	
	/**
	 * One holder per check element. realImport runs them in document order and stops at the first
	 * one that returns false.
	 */
	public List<CheckHolder> checkMapParameters;
	
	/**
	 * Field-fill procedures that createDoc runs after the first save. Their failures are only
	 * logged.
	 */
	public List<InFillDocHolder> infillfieldMapParameters;

	/**
	 * Table-fill procedures. If any of them fails, createDoc deletes the saved document and
	 * rethrows.
	 */
	public List<InFillDocTableHolder> infillfieldTableMapParameters;
	
	/**
	 * Info-fill procedures, used only in the old format for the three query types to build the
	 * .info attachment.
	 */
	public List<InFillDocHolder> infillinfoMapParameters;
	 
	/**
	 * getElementsByTagName searches all descendants, so nested infilltable elements are picked up
	 * too. Each element supplies a name, a table, a class and its own parameter children.
	 */
	public void setInfillTableMapParameters(Element xnode) {
		infillfieldTableMapParameters = new ArrayList<InFillDocTableHolder>(1);
		NodeList xlist = xnode.getElementsByTagName("infilltable");
		for (int i = 0; i<xlist.getLength(); i++) {
			Element xf = (Element) xlist.item(i);
			infillfieldTableMapParameters.add(new InFillDocTableHolder(xf.getAttribute("name"),xf.getAttribute("table"),xf.getAttribute("class"),
					xf.getElementsByTagName("parameter")));
		}
	}
	
	public void setInfillInfoMapParameters(Element xnode) {
		infillinfoMapParameters = new ArrayList<InFillDocHolder>(0);
		NodeList xlist = xnode.getElementsByTagName("infillinfo");
		for (int i = 0; i<xlist.getLength(); i++) {
			Element xf = (Element) xlist.item(i);
			infillinfoMapParameters.add(new InFillDocHolder(xf.getAttribute("name"),xf.getAttribute("class"),
					xf.getElementsByTagName("parameter")));
		}
	}
	
	public void setInfillMapParameters(Element xnode) {
		infillfieldMapParameters = new ArrayList<InFillDocHolder>(1);
		NodeList xlist = xnode.getElementsByTagName("infillfield");
		for (int i = 0; i<xlist.getLength(); i++) {
			Element xf = (Element) xlist.item(i);
			infillfieldMapParameters.add(new InFillDocHolder(xf.getAttribute("name"),xf.getAttribute("class"),
					xf.getElementsByTagName("parameter")));
		}
	}
	
	/**
	 * Each check element supplies a name, a message type ("YES" or anything else, see
	 * checkProcedure), a class name and its parameter children.
	 */
	public void setCheckMapParameters(Element xnode) {
		checkMapParameters = new ArrayList<CheckHolder>(1);
		NodeList xlist = xnode.getElementsByTagName("check");
		for (int i = 0; i<xlist.getLength(); i++) {
			Element xf = (Element) xlist.item(i);
			checkMapParameters.add(new CheckHolder(xf.getAttribute("name"),xf.getAttribute("message"),xf.getAttribute("class"),
					xf.getElementsByTagName("parameter")));
		}
	}
	
	/**
	 * Dialog helper, created again for each importDoc call and shared by checks, renaming errors
	 * and attachDover.
	 */
	public ShowMessage show_messag;
	
	/**
	 * Document built for the current file. createDoc assigns it, and createAttach, the description
	 * builders and the getPeriod methods all work on it.
	 */
	public Doc doc = null;
	
	/**
	 * New id for each file. createAttach writes it into every attachment of that file's document
	 * as PACKET_ID.
	 */
	public String docExchangeID = "";

	/**
	 * Counts the users that are not locked, for the HashUtils check in importDoc.
	 */
	public int getUsersSize() throws EDBException {
		int count = 0;
		List<User> users = Session.getCoreManager().getUserManager().getUserList();
		for (User user : users) {
			if (!user.isLocked()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the number of documents created. An empty selection returns 0; a null selection,
	 * meaning the chooser was cancelled, throws EUserCancelled.
	 */
	public int importDoc(IProgressIndicator iProgressIndicator) throws Exception {
		show_messag = new ShowMessage(iProgressIndicator);
		// The import is refused with a message, returning 0, when HashUtils.checkHash rejects the
		// unlocked-user count. The message shows getLicensCount() minus one.
		if (!HashUtils.getInstance().checkHash(getUsersSize())) {
			show_messag.showYes("Превышено число пользователей, больше "+Integer.toString(HashUtils.getInstance().getLicensCount()-1));
			return 0;
		} 
		ip = iProgressIndicator;
		int count = 0;
       	// Loads the folder saved last time, if it still exists, so the chooser opens there.
       	getImportPath();
       	SelectFiles selectfiles = new SelectFiles(ip.getParentComponent());
       	selectfiles.init(importPath, filemask, filetype);
		// invokeAndWait runs the chooser on the Swing event thread and blocks until it finishes,
		// so flist is ready to read on the next line.
		SwingUtilities.invokeAndWait(selectfiles);
		File[] flist = selectfiles.flist;
		if (flist == null) {
			throw new EUserCancelled();
		}
		if (flist.length == 0) {
			return 0;
		}
		// Remembers the folder of the first chosen file for the next import of this document type.
		setImportPath(flist[0].getParent());
		int currentCount = realImport(flist); 
		ip.setProcessedInfo("Импортировано документов: " + currentCount);
		count = count + currentCount;
		return count;
	}

	private static final String PROP_PATH_KEY = "Path";

	/**
	 * The path is <ProfileDir>/<login>/defualtPath_<doctype>.cfg, so each user and document type
	 * keeps its own last folder.
	 */
	public File getDefaultPathFileName() {
		String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
		String userName = Session.getSession().getCurrentUser().getLoginName();
		File userProfilePath = new File(profilePath, userName);
		return new File(userProfilePath, "defualtPath_" + doctype + ".cfg");
	}

	/**
	 * Leaves importPath unchanged when the file cannot be read, the key is empty or the saved
	 * folder no longer exists; read errors are ignored.
	 */
	public void getImportPath() {
		File fileName = getDefaultPathFileName();
		try {
			ConfigProp conf = new ConfigProp(fileName.getPath());
			String path = conf.getProperty(PROP_PATH_KEY);
			if (path == null || path.length() == 0) {
				return;
			}
			if (!new File(path).exists()) {
				return;
			}
			importPath = path;
		} catch (IOException e) {}
	}

	/**
	 * Writes a new file that holds only the Path key, replacing what was saved before.
	 */
	public void setImportPath(String parent) throws IOException {
		File fileName = getDefaultPathFileName();
		ConfigProp conf = new ConfigProp();
		conf.setProperty(PROP_PATH_KEY, parent);
		conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для типа документа " + doctype);
	}

	public final static String ATTACH_TYPE_INFO = "MNSNotSignописание";
	
	/**
	 * Document field with the period start, parsed as dd.MM.yyyy by the description builders;
	 * DATE_END_ATTR holds the period end.
	 */
	public final static String DATE_BEG_ATTR = "DDB";

	public final static String DATE_END_ATTR = "DDE";

	/**
	 * Field with the service code for the online ION query; CODE_OF_SERVICE_OFF is its offline
	 * counterpart, also used by the new-format answer.
	 */
	public final static String CODE_OF_SERVICE = "cbService";

	public final static String CODE_OF_SERVICE_OFF = "cbServiceOFF";

	/**
	 * Document fields with tax office codes that the description builders write into the XML.
	 */
	public final static String KNO = "kno";

	public final static String KNO2 = "kno2";

	public static String docExchId;

	public static String DATE_VIP_ATTR = "DDVIP";

	/**
	 * Attachment type that getAttachType returns; createLinkDoc uses it when MNSDocumentProperty
	 * has no entry for the type.
	 */
	private static final String attachTypeDefault = "MNSприложениеПисьма";

	/**
	 * Collects destination warnings over all files of one realImport run and is shown once at the
	 * end, so each document does not open its own dialog.
	 */
	private StringBuffer errors;
	/**
	 * Returns how many documents were created. A file that cannot be opened, renamed, parsed,
	 * checked or turned into a document is skipped and its source stays in place; only a success
	 * deletes the source.
	 */
	public int realImport(File[] flist) throws Exception {
		errors = new StringBuffer();
		File fileAttach;
		int count = 0; 
		ip.setSize(flist.length);
		for (int i = 0; i<flist.length; i++) {
			ip.setProgress(i+1);
			File currentFileIn = flist[i];
			currentFileIn = FileUtil.unSetReadOnlyFile(currentFileIn);
			// Проверка на доступность файла
			if (!FileUtil.checkAccessRights(currentFileIn)) {
				show_messag.showYes("Ошибка открытия файла: \" " + currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
			} else {
				// A fresh exchange id is taken before any attachment of this file is built, so
				// every attachment of one document shares it.
				docExchangeID = MNSUUIDFactory.getID();
				String fileAttachName_ = currentFileIn.getName();
				if (changeName) {
					// getYear reads the file in the configured charset. Its exceptions are not
					// caught in this loop, so a badly formed date line ends the whole run rather
					// than skipping the file.
					year = getYear(currentFileIn);
					// The counter comes from an AttachCount for the document type, the current
					// organisation's system name and the year.
					count_= new AttachCount(doctype, Session.getSession().getCurrentOrg().getSystemName(), year);
			        count_.setCount();
			        attachCount = Integer.parseInt(count_.getCount());
			        // In the short format the last three characters are replaced by a three-digit
			        // counter: "REPORT.001" with counter 42 becomes "REPORT.042".
			        int countNumber = 3;
			        int cutCount = 3;
			        boolean newFormat = false;
			        try {
			        	// A name whose last three characters are not all digits switches to the
			        	// long format; so does a name shorter than three characters.
			        	String buff = fileAttachName_.substring(fileAttachName_.length() - 3);
			        	Integer.parseInt(buff);
			        } catch (NumberFormatException ex) {
			        	newFormat = true;
			        } catch (StringIndexOutOfBoundsException ex) {
			        	newFormat = true;
			        }
			        // In the long format the last ten characters are cut and replaced by a
			        // six-digit counter plus the old three-character extension:
			        // "ABCDEFGHIJ123456.xml" with counter 42 becomes "ABCDEFGHIJ000042.xml".
			        if (newFormat) {
			        	countNumber = 6;
			        	cutCount = 10;
			        }
			        // A name shorter than the part to be cut would give a negative substring
			        // index, so the file is reported and skipped.
			        if (fileAttachName_.length() < cutCount) {
			        	show_messag.showYes("Ошибка переименования файла: \"" + fileAttachName_ + "\" (имя файла слишком короткое)");
			        	continue;
			        }
			        String endFileName = StringTools.padLeft(Integer.toString(attachCount), countNumber, '0');
					fileAttachName = fileAttachName_.substring(0,fileAttachName_.length()-cutCount) + endFileName;
					if (newFormat) {
						fileAttachName += "." + fileAttachName_.substring(fileAttachName_.length() - 3);
					}
		        } else {
		        	fileAttachName = fileAttachName_;
		        }
				// Only the text after the last dot is lowercased, so "A.B.XML" becomes "A.B.xml";
				// a name with no dot is left as it is.
				if(toLowerCaseExtention){
					  int indexFileName = fileAttachName.lastIndexOf('.');
					  if(indexFileName >= 0){
						  fileAttachName = fileAttachName.substring(0,indexFileName + 1) + fileAttachName.substring(indexFileName + 1).toLowerCase();
					  }
			    } 
				fileAttachName_info = fileAttachName + ".info";
				
				Log.warn("Текущий файл: " +currentFileIn);
				
				// MNSUtils.isXMLFile picks the parser, and only the field for that format is
				// replaced. A parse error is logged and the file is skipped with its source kept.
				if (parseDoc) {
				    if (MNSUtils.isXMLFile(currentFileIn.getAbsoluteFile())) { 
				    	mns_xmlperser = new MNSXMLParser(currentFileIn);
						try{ 
							mns_xmlperser.parse();
						} catch (Exception e) {
							CommonUtils.logMessage("Ошибка разбора файла: "+currentFileIn.getAbsolutePath(),e , true);
							continue;
						}
					} else {
						mns_parser = new MNSParser ( currentFileIn.getAbsolutePath());
						mns_parser.setFile ( currentFileIn); 
						try{
							mns_parser.parse();
						} catch (Exception e) {
							CommonUtils.logMessage("Ошибка разбора файла: "+currentFileIn.getAbsolutePath(),e , true);
							continue;
						}
					}
				}
				
				// With no check procedures configured the file passes. Otherwise every check must
				// return true, and the first false one skips the file.
				boolean check = true;
				if(!checkMapParameters.isEmpty()){
					for (CheckHolder checkParameters : checkMapParameters) {
						if (!checkProcedure(checkParameters, currentFileIn)) {
							check = false;
							break;
						}
					}
				}
				
				// The copy in tmpPath under the new name becomes the attachment, not the source.
				// The copy is deleted again when createDoc returns false.
				if (check) {
					fileAttach = fileAttachCreate(tmpPath,fileAttachName);
					FileUtil.transferFile(currentFileIn, fileAttach);
				
					try {
						if(!createDoc(fileAttach)) {
							fileAttach.delete();
							continue;
						}
					} catch (Exception e) {
						// A creation error is logged and the file is skipped; its source stays in
						// the import folder.
						CommonUtils.logMessage("Ошибка создания документа: (файл "+currentFileIn.getName()+" )" ,e , true);
						continue;
					}
					count++;
	                ip.setProgress(count);
	                // The source is deleted only after its document has been created.
	                currentFileIn.delete();
				}
			}
		}
		// Destination warnings gathered by createDoc for all files are shown in a single dialog.
		if (errors.length() > 0) {
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					errors,
					"Внимание!", 
					JOptionPane.WARNING_MESSAGE);
		}
		return count;
	}
	
	
	/**
	 * Loads the class by name and creates it with its no-argument constructor. It then gives it
	 * the renamed name, the file, its element and the text parser field. A null result from check
	 * means the file passes. Otherwise message type "YES" shows an acknowledge dialog and any
	 * other type a yes/no dialog, and the dialog's answer becomes the result. Any exception,
	 * including a missing class, is logged and yields false.
	 */
	public boolean checkProcedure(CheckHolder checkParameters, File currentFileIn) {
		ip.setProcessedInfo(checkParameters.getName());
		Log.info("Запущена процедура проверки: " + checkParameters.getName());
		try {
			CheckProcedure proc = (CheckProcedure) Class.forName(checkParameters.getClassName()).newInstance();
			proc.initAttachName(fileAttachName);
			proc.init(currentFileIn, checkParameters.getCheckElement(), ip, mns_parser);
			String eror = proc.check();			
			 if( eror == null ) {
				return true;
			} else {
				if (checkParameters.getMessageType().equalsIgnoreCase("YES")) {
					return show_messag.showYes(eror);
				} else {
					return show_messag.showYesNo(eror);
				}
			}
		} catch (Exception ex) {
			CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ",ex, true);
		}
		return false;
	}

	/**
	 * Either returns true or throws, and the caller skips the file on an exception. The document
	 * is created, autofilled, given the file as attachment and saved, and only then are the fill
	 * procedures run. After that it is addressed, gets its extended attributes, file and document
	 * ids and description attachment, and is saved again. It may also be linked to a new
	 * power-of-attorney document.
	 */
	public boolean createDoc(File attachFile) throws Exception {
		DocType docType;
		try {
		  // A lookup failure is wrapped so the caller's log shows which step failed.
		  docType = Session.getCoreManager().getDocTypeManager().getType(doctype);
		} catch (Exception e) {
			throw new Exception("Ошибка получения типа документа:", e);
		}
		LocalOrg org = Session.getSession().getCurrentOrg();
		doc = DocumentFactory.getInstance().createDocument(docType);
	   	doc.setOrg(org);
	   	// Autofill runs only the fill group named "New", and only when such a group exists for
	   	// this type.
	   	if (autoinfill) {
		   	try {
		   		// Автозаполнение документа 
		   		if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
		   			FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
		   		}
			} catch (FileNotFoundException e) {
				throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
			}
	   	}
	   // Добавить к документу импортируемый файл в качестве вложения
	   createAttach(attachFile,attach);		
	   // Сохранение документа 
	   DocumentFactory.getInstance().saveDocument(doc); 
	   //Имеются процедуры для заполнения полей документа
	   if (!infillfieldMapParameters.isEmpty()) {
		  // infillDocFields logs its own errors, so a failing field procedure does not stop the
		  // import.
		  for (InFillDocHolder infillParameters : infillfieldMapParameters) { 
			  infillDocFields(doc, infillParameters);
		  }
	   } 
	   // A table-fill failure deletes the document already saved and rethrows, so realImport logs
	   // the error and keeps the source file.
	   if (!infillfieldTableMapParameters.isEmpty()) {
		  try {
			  for (InFillDocTableHolder infillParameters : infillfieldTableMapParameters) {
				  infillDocTableFields(doc, infillParameters);
			  }
			} catch (Exception ex) {
			   DocumentFactory.getInstance().deleteDocument(doc, false);
			   throw ex;
			}
	   }	
	   doc.setName(doc.getType().getName());
	   // Destinations are taken from the document and the attached file. When there are none, a
	   // main organisation gets the default destination for each recipient list with that exact
	   // name. Any other organisation only gets a warning built from the tax office code in the
	   // file name.
	   List<DocDestination> dest = MNSUtils.getDestination(doc, attachFile);
	   if (dest != null && dest.size() > 0) {
	   	 Session.getCoreManager().getDocDestinationManager().setDestinations(doc, dest);
	   } else {

		if (ExchangeUtil.isMainOrg()) {
			List<RecipientList> lists = Session.getCoreManager().getOrgManager().getRecipientLists();
			for (RecipientList recipientLists : lists) {
				if (recipientLists.getName().equals("ФНС")) {
					MNSUtils.setDefaultDestination(doc, recipientLists.getDBID());
				}
			}
		} else { 
			// The warning heading is added only when the buffer is still empty, so it appears once
			// per run.
			if (errors.length() == 0) {
				errors.append("Внимание!\n");	
			}
			String kno = MNSUtils.getKNOFromFileName(attachFile.getName());
			errors.append("Налоговый орган ")
				.append(kno)
				.append(" не принадлежит к доступным для данной организации.\n").
				append("Для документа(ов) ").append(doc.getType().getName()).append(" (").append(fileAttachName)
				.append(") необходимо указать адресат вручную!\n--------------------------------\n");
			} 
		}
	   // The .info attachment is built only in the old format, only for the VIP and the two ION
	   // query types, and only when info procedures are configured.
	   if (ExchangeUtil.isOldFormat() && (doctype.equals(ATTACH_TYPE_QUERY_VIP) || doctype.equals(ATTACH_TYPE_QUERY_ION)
			   || doctype.equals(ATTACH_TYPE_QUERY_ION_OFF))) {
		   //Создание явочной подачи
		   File fileAttach_info = fileAttachCreate(tmpPath,fileAttachName_info);
		   if (!infillinfoMapParameters.isEmpty()) {	
			  try {
				  for (InFillDocHolder infillParameters : infillinfoMapParameters) {
					  // The target organisation comes from the first destination, so at least one
					  // destination must have been set above; an empty list makes get(0) throw and
					  // the saved document is removed.
					  infillinfo(infillParameters, attachFile, fileAttach_info, coding, coding_info,
							  Session.getCoreManager().getDocDestinationManager().getDestinations(doc).get(0).getTargetOrg().getSystemName());
				  }
			  } catch (Exception ex) {
				  // On failure the saved document is deleted and the error goes on to realImport.
				  DocumentFactory.getInstance().deleteDocument(doc, false);
				  throw ex;
			  }
			   // Добавить к документу в качетсве вложения файл информации явочной подачи
			   createAttach(fileAttach_info,attach_info);
			   // Сохранение документа 
			   DocumentFactory.getInstance().saveDocument(doc); 
		    }
	    }
	   try {
		    // Stores the renamed attachment name as the FILENAME parameter under the document's
		    // database id. A failure deletes the document.
		    setExtendedDocAttributes(doc, fileAttachName);
		} catch (Exception e) {
			DocumentFactory.getInstance().deleteDocument(doc, false);
			throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
		}
	   
	   // The VIP query type reads the file id and payer document ids from the text parser; every
	   // other type reads them from the XML parser, so both rely on parseDoc having filled the
	   // matching parser for this file.
	   if (doc.getType().getSystemName().equals(ATTACH_TYPE_QUERY_VIP)) {
		   String idFile = mns_parser.getMNSDocument().getIdFile();
		   IdFile.setIDFile(doc.getDBID(), idFile);
	    	// Установить особые параметры полученному документу для дальнейшего
	    	// формирования имени файла подтверждения
	   List<String> idDocs = new ArrayList<String>(1);
	   List<MNSPayer> payers = mns_parser.getMNSDocument().getPayers();
        for (int payer_id = 0; payer_id < payers.size(); payer_id++) {
        	MNSPayer current_payer = payers.get(payer_id);
        	if (!idDocs.contains(current_payer.getDocId())) {
        		IdDoc.setIDFile(doc.getDBID(),current_payer.getDocId());
        		idDocs.add(current_payer.getDocId());
        	}
        }
		} else {
			   String idFile = mns_xmlperser.getIdFile();
			   IdFile.setIDFile(doc.getDBID(), idFile);
		    	// Установить особые параметры полученному документу для дальнейшего
		    	// формирования имени файла подтверждения
		  List<String> idDocs = new ArrayList<String>(1);
		  // The XML branch also skips null and empty ids.
		  int paerSize = mns_xmlperser.getDocPayersSize();
		  for (int i = 0;i < paerSize;i++) {
			  String docid = mns_xmlperser.getIdDoc(mns_xmlperser.getPayer(i));
			  if (docid != null && !docid.equals("") && !idDocs.contains(docid)) {
			   	 IdDoc.setIDFile(doc.getDBID(), docid);
			   	 idDocs.add(docid);  
			  }
		  } 
		}
	   
	   // Формируем вложение с файлом описания запроса
	   if (!ExchangeUtil.isOldFormat() && doc.getType().getSystemName().equalsIgnoreCase(ATTACH_TYPE_QUERY_VIP)) {
		   // Reads the first attachment, which is the imported file, to get the date and the
		   // receiver code. readZGetParams returns them as [date, code], so the order is swapped
		   // for createDescrAttach4VIP.
		   String[] params = readZGetParams(doc.getContent().getAttaches().getAttach(0).getData().exportToFile());
		   createDescrAttach4VIP(params[1], params[0]);
	   }
	   // Online and offline ION queries differ only in the flag, which selects the service-code
	   // field, the period source and the tax office source.
	   if (!ExchangeUtil.isOldFormat() && doc.getType().getSystemName().equalsIgnoreCase(ATTACH_TYPE_QUERY_ION)) {
		   createDescrAttach4ION(false);
	   }
	   if (!ExchangeUtil.isOldFormat() && doc.getType().getSystemName().equalsIgnoreCase(ATTACH_TYPE_QUERY_ION_OFF)) {
		   createDescrAttach4ION(true);
	   }
	   // The new-format description is built for this type whether or not the old format is
	   // active.
	   if (doc.getType().getSystemName().equalsIgnoreCase(ATTACH_TYPE_ANSVER_ION)) {
		   createDescrAttach4IONNewFormat();
	   }
	   DocumentFactory.getInstance().saveDocument(doc);
	   
	    doc.setName(doc.getType().getName());
		doc.setImported(true);
		LocalOrg localOrg = Session.getSession().getCurrentOrg();
		try {
			// A linked power-of-attorney document is made only for organisations where getISUP is
			// true and only for this answer type. A null file from CreateDover creates no link.
			// The link gets the same PACKET_ID and the same destinations as the main document, or
			// the default destinations for a main organisation.
			if(MNSUtils.getISUP(localOrg.getSystemName())) {
				if (doc.getType().getSystemName().equalsIgnoreCase(ATTACH_TYPE_ANSVER_ION)) {
					ReportFileProperty reportFileProperty = getReportFileProperty(attachFile);
					// Формируем и создаем документ доверенности:
					CreateDover createrDover = new CreateDover(
						UITools.getComponentOwner(ip.getParentComponent()),
						reportFileProperty,
						attachFile.getName(), 
						attachFile.getName());
					File doverFile = createrDover.execute();
					if (doverFile != null) {
						Doc linkDoc = createLinkDoc(ATTACH_TYPE_DOVER, doverFile, createrDover.getDover());
						MNSUtils.createLink(doc, linkDoc);
						linkDoc.getContent().getAttaches().getAttach(0).getData().setTextParam("PACKET_ID", doc.getContent().getAttaches().getAttach(0).getData().getTextParam("PACKET_ID"));
						DocumentFactory.getInstance().saveDocument(linkDoc);
						DocumentFactory.getInstance().saveDocument(doc);
						if (dest != null && dest.size() > 0) {
						    Session.getCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
						} else {	
							if (ExchangeUtil.isMainOrg()) {
								Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(linkDoc);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors here are only logged, so the main document still counts as imported.
			CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
		}
		// Deletes the temp copy only after everything above has completed.
		attachFile.delete();
		return true;
	}

	//Выполнение процедуры для получения явочной подачи
	private void infillinfo(InFillDocHolder infillParam, File fileRead, File fileWrite, String coding, String coding_info, String dest) {
		Log.info("Запущена процедура заполнения вложения : "+ infillParam.getName());
		    try {
		    	if (infillParam.getClassName().equals("ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfo")) {
					InFillinfo.init(infillParam.getElements(), fileRead, fileWrite, coding ,coding_info,dest);
		    	}
		    	if (infillParam.getClassName().equals("ru.priretec.courier.deploy.nalog.exchange.infill.InFillinfoRegEx")) {
		    		InFillinfoRegEx.init(infillParam.getElements(), fileRead, fileWrite, coding ,coding_info,dest);
				}
			} catch (Exception e) {
				MsgBox.showErrorMessage("Ошибка при выполнении процедуры заполнения вложения: ", e);
			}
	}

	/**
	 * The attachment type comes from MNSDocumentProperty for the type, or from getAttachType when
	 * there is none. The source file is kept because remove-source is off. AddFileDoverMNS fills
	 * the document from the Dover before it is saved, and the caller must still link it and set
	 * its destinations.
	 */
	public Doc createLinkDoc(String docType, File file, Dover dover) throws Exception{
		DocType docTypePril;
		docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
		MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
		String attachType;
		if(mnsDocumentProperty == null) {
			attachType = getAttachType();
		} else {
			attachType = mnsDocumentProperty.getAttachType();
		}
		newDoc.setName(newDoc.getType().getName());
		DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);
		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
		newDoc.getContent().getAttaches().addAttach(docAttach);
		// Дополнение
		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(dover);
		addFileDoverMNS.infillDoc(newDoc);
		DocumentFactory.getInstance().saveDocument(newDoc);
		return newDoc;
	}	

	//Методы заполнения полей документа на основании информаци прочитанной из входящего файла
	public void infillDocTableFields(Doc doc, InFillDocTableHolder infillParam)throws Exception {
		// Проверка на формат входного файла.
		if (doc.getType().getSystemName().equalsIgnoreCase(ATTACH_TYPE_QUERY_VIP)) {
			// The VIP query type uses a procedure built on the text parser; every other type uses
			// an XML procedure that also receives the type's system name. Exceptions are not
			// caught here, so createDoc can delete the document.
			Log.info("Запущена процедура заполнеия полей документа : "+ infillParam.getName());
			InFillDocTableProcedure proc = (InFillDocTableProcedure) Class.forName(infillParam.getClassName()).newInstance();
			proc.init(doc, mns_parser,infillParam.getElements(),infillParam.getTableName(), ip);
			proc.execute();
		} else {
			Log.info("Запущена процедура заполнеия полей документа : "+ infillParam.getName());
			InFillDocTableProcedureXML proc = (InFillDocTableProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
			proc.init(doc, doc.getType().getSystemName(), mns_xmlperser, infillParam.getElements(),infillParam.getTableName(), ip);
			proc.execute();
		}
	}

	public void infillDocFields(Doc doc, InFillDocHolder infillParam) {
		// Проверка на формат входного файла.
		if (doc.getType().getSystemName().equalsIgnoreCase(ATTACH_TYPE_QUERY_VIP)) {
			// Each failure is logged and swallowed, so the next procedure and the rest of
			// createDoc still run.
			Log.info("Запущена процедура заполнеия полей документа : "+ infillParam.getName());
			 try {
				InFillProcedure proc = (InFillProcedure) Class.forName(infillParam.getClassName()).newInstance();
				proc.init(doc, mns_parser,infillParam.getElements(), ip);
				proc.execute();
			} catch (Exception e) {
				CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
			}
		} else {
			Log.info("Запущена процедура заполнеия полей документа : "+ infillParam.getName());
			try {
				InFillProcedureXML proc = (InFillProcedureXML) Class.forName(infillParam.getClassName()).newInstance();
				proc.init(doc, mns_xmlperser, infillParam.getElements(), ip);
				proc.execute();
			} catch (Exception e) {
				CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
			}
		}
	}

	//Методы для проверока существования пути и создания файла
	private void createPath(String transferPath) {
		//создаем путь для приема и обработки файлов
		File path = new File(transferPath); 
	    // mkdirs also creates any missing parent folders.
	    if(!path.exists()){
	    	path.mkdirs();
	    }
	}	
	
	/**
	 * An existing file is deleted so the transfer that follows writes it anew, and a missing one
	 * is created empty. The returned File refers to the path in both cases.
	 */
	public File fileAttachCreate(String transferPath,String fileName) throws IOException {
		File file = new File(transferPath,fileName);
			if (file.exists()){
				file.delete();
			} else {
				file.createNewFile();
			}
		return file;
	}	

	/**
	 * Parsers from the most recently parsed file, shared by the check, fill and id steps of
	 * createDoc.
	 */
	MNSParser mns_parser; 
	MNSXMLParser mns_xmlperser; 
	/**
	 * Scans every line; when several lines carry the prefix, the last one wins, and a file without
	 * it gives "". The year is the two characters that start nine characters after the first
	 * colon, at positions 16 and 17 for this eight-character prefix. With a dd.MM.yyyy value right
	 * after the prefix, these are the last two year digits. A matching line that is too short
	 * throws.
	 */
	public String getYear(File fileRead) throws Exception {
		String year = "";
	   	BufferedReader print_read = new  BufferedReader(new InputStreamReader(new FileInputStream(fileRead), coding));
		try {
		   	String s;
		   	while ((s = print_read.readLine()) != null) {
		   		if (s.length() > 8 && s.substring(0, 8).equalsIgnoreCase("ДатаДок:")) {
		   			int beginindex = s.indexOf(":") + 9;
		   			if (s.length() >= beginindex + 2) {
		   				year = s.substring(beginindex, beginindex + 2);
		   			} else {
		   				throw new Exception("Идентификатор документа в файле заполнен неверно !");
		   			}
		   		}
		   	}
		   	return year;
		} finally {
			print_read.close();
		}
	}
	
	/**
	 * Stores a single FILENAME parameter against the document's database id.
	 */
	public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", filename);
		DocAttributesManager.getInstance().setParameters(doc.getDBID(),params);
	}

	// Формирование файла описания для запроса выписки
	public void createDescrAttach4VIP(String kno, String date) throws IOException {
		File file = new File(System.getProperty("user.dir") + "\\TMP","TR_INFVIP.xml");
		if (file.exists()) {
			file.delete();
		} 
		BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file,true), "windows-1251"));
		try { 
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("описание");
			document.appendChild(rootElement);
			
			// Attachment 0 is the imported file added in createDoc, so its FileName parameter is
			// the renamed name.
			String fileName = doc.getContent().getAttaches().getAttach(0).getData().getTextParam(AttachParams.FileName);
			if (fileName == null) {
				fileName = "";
			}
			Element elFileName = document.createElement("имяФайла");
			rootElement.appendChild(elFileName);
			elFileName.appendChild(document.createTextNode(fileName));
			
			if (date == null) {
				date = "";
			}
			Element elDateVip = document.createElement("датаВыписки");
			rootElement.appendChild(elDateVip);
			elDateVip.appendChild(document.createTextNode(date));
			
			if (kno == null) {
				kno = "";
			}
			Element elKNOUch = document.createElement("НОПоМестуУчета");
			rootElement.appendChild(elKNOUch);
			elKNOUch.appendChild(document.createTextNode(kno));
			
			Element elKNOSit = document.createElement("НОПоМестуНахождения");
			rootElement.appendChild(elKNOSit);
			elKNOSit.appendChild(document.createTextNode(kno));

			// записать в файл
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try {
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				transformer.setOutputProperty(OutputKeys.ENCODING,"windows-1251");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				document.normalize();
				DOMSource source = new DOMSource(document);
				StreamResult stream = new StreamResult(writer);
				try {
					transformer.transform(source, stream);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}
			} catch (TransformerConfigurationException e) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);
		} finally {
			writer.close();
		} 
		try {
			createAttach(file, attach_info);
			// Сохранение документа
			DocumentFactory.getInstance().saveDocument(doc);
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка формирования вложения файла описания", e, true);
		}
	} 
	
	// Формирование файла описания для запроса ИОН
	public void createDescrAttach4ION(boolean isIONOffline) throws IOException {
		// Writes TR_ZAPION.xml. Offline uses the offline service code, a period derived from that
		// code and the KNO2 field. Online uses the DDB and DDE fields when present and the code
		// from getSONO. Dates are converted from dd.MM.yyyy to yyyy-MM-dd. Unlike the VIP builder,
		// any error while building returns without attaching.
		File file = new File(System.getProperty("user.dir") + "\\TMP","TR_ZAPION.xml");
		if (file.exists()) {
			file.delete();
		} 
		BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file,true), "windows-1251"));
		try { 
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("описание");
			document.appendChild(rootElement);
			String servCode;
			if (isIONOffline) {
				servCode = doc.getField(CODE_OF_SERVICE_OFF).getValue();
			} else {	
				servCode = doc.getField(CODE_OF_SERVICE).getValue();
			}
			if (servCode == null) {
				servCode = "";
			}	
			Element elCodeOfService = document.createElement("кодУслуги");
			rootElement.appendChild(elCodeOfService);
			elCodeOfService.appendChild(document.createTextNode(servCode)); 
			SimpleDateFormat parserDate = new SimpleDateFormat("dd.MM.yyyy");
			SimpleDateFormat formaterDate = new SimpleDateFormat("yyyy-MM-dd");
			if (isIONOffline) {
				// A null period, meaning an unknown service code, leaves out both period elements.
				if (getPeriodByTypeOfService(servCode) != null) {
					Element elDateBeg = document.createElement("началоПериода");
					rootElement.appendChild(elDateBeg);
					elDateBeg.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(getPeriodByTypeOfService(servCode)[0]))));
					Element elDateEnd = document.createElement("конецПериода");
					rootElement.appendChild(elDateEnd);
					elDateEnd.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(getPeriodByTypeOfService(servCode)[1]))));
				}
			} else {	
				if (doc.getField(DATE_BEG_ATTR) != null) {
					Element elDateBeg = document.createElement("началоПериода");
					rootElement.appendChild(elDateBeg);
					elDateBeg.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(doc.getField(DATE_BEG_ATTR).getValue()))));
				}
				if (doc.getField(DATE_END_ATTR) != null) {
					Element elDateEnd = document.createElement("конецПериода");
					rootElement.appendChild(elDateEnd);
					elDateEnd.appendChild(document.createTextNode(formaterDate.format(parserDate.parse(doc.getField(DATE_END_ATTR).getValue()))));
				}
			}
			String sono = "";
			if (isIONOffline) {
				sono = doc.getField(KNO2) == null ? "" : doc.getField(KNO2).getValue();
			} else {
				try {
					sono = getSONO();
				} catch (EDBException e) {
					CommonUtils.logMessage("Ошибка выборки организация для определения НО по месту нахождения", e, true);
				}
			}
			Element elKNOUch = document.createElement("НОПоМестуУчета");
			rootElement.appendChild(elKNOUch);
			elKNOUch.appendChild(document.createTextNode(sono));
			// The KNO field is read without a null check on the field itself, only on its value.
			String kno = doc.getField(KNO).getValue();
			if (kno == null) {
				kno = "";
			}
			Element elKNOSit = document.createElement("НОПоМестуНахождения");
			rootElement.appendChild(elKNOSit);
			elKNOSit.appendChild(document.createTextNode(kno));

			// записать в файл
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try {
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				transformer.setOutputProperty(OutputKeys.ENCODING,"windows-1251");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				document.normalize();
				DOMSource source = new DOMSource(document);
				StreamResult stream = new StreamResult(writer);
				try {
					transformer.transform(source, stream);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}
			} catch (TransformerConfigurationException e) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при формировании файла вложения:", e, true);
			return;
		} finally {
			writer.close();
		}
		try {
			createAttach(file, attach_info);
			// Сохранение документа
			DocumentFactory.getInstance().saveDocument(doc);
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка формирования вложения файла описания", e, true);
		}
	} 

	// Формирование файла описания для запроса ИОН в новом формате
	public void createDescrAttach4IONNewFormat() throws IOException {
		// Writes TR_ZAPION.xml for the answer type. The code element is written only when the
		// offline service code has a value. Errors other than XML configuration and transform
		// errors are not caught here and reach createDoc.
		File file = new File(System.getProperty("user.dir") + "\\TMP","TR_ZAPION.xml");
		if (file.exists()) {
			file.delete();
		}
		String kno2 = doc.getField(KNO2).getValue();
		BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file,true), "windows-1251"));
		try { 
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				CommonUtils.logMessage("Ошибка файла вложения в части формирования XML:", e, true);
			}
			Document document = documentBuilder.newDocument();
			Element rootElement = document.createElement("описание");
			document.appendChild(rootElement);
			String servCode = doc.getField(CODE_OF_SERVICE_OFF).getValue();
			if (servCode != null) {
				Element elCodeOfService = document.createElement("кодЗапроса");
				rootElement.appendChild(elCodeOfService);
				elCodeOfService.appendChild(document.createTextNode(servCode)); 
			}
			Element elKNOUch = document.createElement("НОПоМестуПредставления");
			rootElement.appendChild(elKNOUch);
			elKNOUch.appendChild(document.createTextNode(doc.getField(KNO).getValue()));
			Element elKNOSit = document.createElement("НОПоМестуНахождения");
			rootElement.appendChild(elKNOSit);
			elKNOSit.appendChild(document.createTextNode(kno2));
			// записать в файл
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			try {
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
				transformer.setOutputProperty(OutputKeys.ENCODING,"windows-1251");
				document.normalize();
				DOMSource source = new DOMSource(document);
				StreamResult stream = new StreamResult(writer);
				try {
					transformer.transform(source, stream);
				} catch (TransformerException e) {
					CommonUtils.logMessage("Ошибка создания XML-файла.:", e, true);
				}
			} catch (TransformerConfigurationException e) {
				CommonUtils.logMessage("Ошибка создания заголовков XML-файла:", e, true);
			}
		} finally {
			writer.close();
		}
		try {
			createAttach(file, attach_info);
			// Сохранение документа
			DocumentFactory.getInstance().saveDocument(doc);
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка формирования вложения файла описания", e, true);
		}
	} 
	
	/**
	 * Codes "1", "2" and "4" take the period from OnDD and RepYear, code "3" takes DDB and DDE,
	 * and any other code returns null.
	 */
	private String[] getPeriodByTypeOfService(String SvZapr) {
		if (SvZapr.equals("1") || SvZapr.equals("4")) {
			return getPeriodFromOnDateByYear();
		} else {
			if (SvZapr.equals("2")) {
				return getPeriodFromOnDateByYear();
			} else {
				if (SvZapr.equals("3")) {
					return getPeriod();
				} else {
					return null;
				}
			}
		}
	}
	
	private String[] getPeriod() {
		return new String[] {doc.getField(DATE_BEG_ATTR).getValue(), doc.getField(DATE_END_ATTR).getValue()};
	}

	/**
	 * An empty OnDD gives the whole RepYear, from 01.01 to 31.12. A value longer than five
	 * characters is used as a full date for both ends. A shorter value such as "dd.MM" has the
	 * year appended, giving "dd.MM.<RepYear>" twice.
	 */
	private String[] getPeriodFromOnDateByYear() {
		String onDate = doc.getField("OnDD").getValue();
		String year = doc.getField("RepYear").getValue();
		String begYear = "01.01";
		String endYear = "31.12";
		if (onDate == null || onDate.equals("")) {
			return new String[] {begYear+"."+year, endYear+"."+year};
		} else {
			if (onDate.length() > 5) {
				return new String[] {onDate, onDate};
			} else {
				return new String[] {onDate+"."+year, onDate+"."+year};
			}
		}
	}

	/**
	 * Adds the attachment to the current doc only; the caller must save the document. Every
	 * attachment gets the file name and the current exchange id as PACKET_ID.
	 */
	public void createAttach(File file, String attachTypeName) throws Exception {
		DocAttach docAttach = MNSUtils.getDocAttach(attachTypeName, true);
		docAttach.setDataFile(file);
		docAttach.setRemoveSource(false);
		docAttach.getData().setTextParam(AttachParams.FileName,file.getName());
		docAttach.getData().setTextParam("PACKET_ID", docExchangeID);
		doc.getContent().getAttaches().addAttach(docAttach);
	}	

	/**
	 * These hold document type system names, compared with doctype and with the created document's
	 * type.
	 */
	private static final String ATTACH_TYPE_QUERY_VIP = "MNS_QUERY";
	
	private static final String ATTACH_TYPE_QUERY_ION = "MNS_QRY_ION";
	
	private static final String ATTACH_TYPE_QUERY_ION_OFF = "MNS_QRY_ION_OFF";
	
	private static final String ATTACH_TYPE_ANSVER_ION ="MNS_ZAPR";
	
	private static final String ATTACH_TYPE_DOVER = "MNS_DOV";

	public String getSONO() throws EDBException {
		return ExchangeUtil.getSystemNameNO();
	}
	
	/**
	 * Reads the file as Cp866 and trims each line. result[0] takes the text after the first colon
	 * on lines with the date prefix, result[1] the same for the receiver prefix. The last match
	 * wins, a missing one stays null, and read errors are logged, returning whatever was found.
	 */
	public String[] readZGetParams(File file) { 
		String qryDate = "ВыпСформ:";
		String kno = "ИдПол:";
		String result[] = new String[2]; 
		try {
			BufferedReader br = new  BufferedReader(new InputStreamReader(new FileInputStream(file), "Cp866"));
			try {
				String str;
				while ((str = br.readLine()) != null) {
					str = str.trim();
					if (str.startsWith(qryDate)) {
						result[0] = str.substring(str.indexOf(":")+1);
					}
					if (str.startsWith(kno)) {
						result[1] = str.substring(str.indexOf(":")+1);
					}
				}
		} finally {
			br.close();
		}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка при чтении вложения (при формировании полей документа):",e, true);
		}
		return result;
	}

	public String getAttachType(){
		return attachTypeDefault;
	} 
	/**
	 * Проверка ИНН и наличия доверенности для налогоплательщика
	 * @param currentFileIn импортируемый файл
	 * @param check выполнять ли проверку
	 * @return результат проверки
	 */
	public boolean attachDover(File currentFileIn,boolean check) {
		boolean result = true;
		// Skipped, returning true, for the VIP query type or when check is false.
		if (!doctype.equals(ATTACH_TYPE_QUERY_VIP) && check) {
			String error = "";
			LocalOrg localOrg = Session.getSession().getCurrentOrg();
			try {
				// The check runs only for organisations where getISUP is true. The legal-entity
				// INN in the file is preferred, then the individual one, and when neither is found
				// a fixed placeholder text is used.
				if (MNSUtils.getISUP(localOrg.getSystemName())) {
					Log.info("Проверка ИНН");
					FindByRelDict find = new FindByRelDict();
					find.init("org_attrib", "SYSTEMNAME", localOrg.getSystemName() , "INN", true);
					List<Object> inn = find.search();
					String inn1 = MNSUtils.getParameter(currentFileIn, "ИННЮЛ", "Windows-1251");
					String inn2 = MNSUtils.getParameter(currentFileIn, "ИННФЛ", "Windows-1251");
					String innInFile = "ИНН не найден";
					if (inn1 != null && inn1.length() > 0) {
						innInFile = inn1;
					} else {
						if (inn2 != null && inn2.length() > 0) {
							innInFile = inn2;
						}
					}
					// An INN that belongs to the organisation itself passes. Otherwise the
					// taxpayer is looked up by INN, then a power of attorney by the taxpayer's id,
					// and either lookup coming back empty sets the error.
					if (innInFile.trim().length() != 0 && !inn.contains(innInFile)) {
						FindByRelDict findJur = new FindByRelDict();
						findJur.init("JUR_PERSON", "INN", innInFile , "ID", true);
						List<Object> idList = findJur.search();
						if (!idList.isEmpty()) {
							int idJur = (Integer)idList.get(0);
							FindByRelDict findPoa = new FindByRelDict();
							findPoa.init("POA", "PL_ID", String.valueOf(idJur) , "ID", true);
							List<Object> idPoa = findPoa.search();
							if (idPoa.isEmpty()) {
								error = "Не найдена доверенность для налогоплательщика ИНН: "+innInFile+"("+currentFileIn+")";
							} 
						} else {
								error = "Не найдена доверенность для налогоплательщика ИНН: "+innInFile+"("+currentFileIn+")";
						}
					}
				}
			} catch (Exception e) {
				CommonUtils.logMessage("Ошибка при выполнении проверки ИНН: ", e, true);
				error = "Ошибка при выполнении проверки ИНН";
			}
			// A missing power of attorney is first reported as refused, and result is false
			// whatever the later yes/no answer. Any other error depends only on the yes/no dialog.
			if (!error.equals("")) {
				if (error.startsWith("Не найдена доверенность для налогоплательщика ИНН")) {
					show_messag.showYes(error+"\nДокумент импортирован не будет!");
					result = false;
				} 
				if (!show_messag.showYesNo(error)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Gathers the INN, KPP and signer name for CreateDover and never throws: parse errors are
	 * logged and leave nulls. The NO2 code always comes from the file name.
	 */
	private ReportFileProperty getReportFileProperty(File file) {
		String inn = null;
		String kpp = null;
		String firstName = null;
		String lastName = null;
		String patronymic = null;
		try {
			if(!MNSUtils.isXMLFile(file)) {
				// This local parser hides the field, so the field set by realImport is left as it
				// is.
				MNSParser mns_parser=new MNSParser(file.getAbsolutePath());
				mns_parser.setFile(file);
				mns_parser.parse();
				int count_payers=mns_parser.getDocPayersSize();
				// When several payers exist, the last one's INN and KPP remain. The
				// comma-separated name is used only when it has at least three parts, taken as
				// last, first and middle name.
				for(int payer_id=0; payer_id < count_payers; payer_id++){
					MNSPayer current_payer= mns_parser.getMNSDocument().
							getPayers().get(payer_id);
					inn = current_payer.getINN();
					kpp = current_payer.getKPP();
					String fio = mns_parser.getMNSDocument().getUPFIO();
					if(fio != null) {
						String[] str = fio.split(",");
						if (str.length >= 3) {
							lastName = str[0];
							firstName = str[1];
							patronymic = str[2];
						}
					}
				}
			} else {
				// Files whose upper-cased name starts with IU_ZAPR are loaded as ION501 through
				// JAXB, which gives the INN and signer name but no KPP; other XML files go through
				// MNSXMLParser in Windows-1251.
				if(file.getName().toUpperCase().startsWith("IU_ZAPR")) {
					ION501 ion501 = XMLPersistence.load(ION501.class, file.getAbsolutePath());
					inn = ion501.getDocument().getSvNP().getNpJUL().getInnJUL();
					FIOType fio = ion501.getDocument().getPodpisant().getFio();
					firstName = fio.getImya();
					lastName = fio.getFamilia();
					patronymic = fio.getOtchestvo();
				} else {
					IMNSFileParser parser = new MNSXMLParser(file);
					parser.setCoding("Windows-1251");
					if(parser.parse()) {
						inn = parser.getINN();
						kpp = parser.getKPP();
						firstName = parser.getFirstNameUP();
						lastName = parser.getLastNameUP();
						patronymic = parser.getOtchestvoUP();
					}
				}
			}
		} catch (Exception ex) {
			Log.error("Ошибка разбора файла отчетности", ex);
		} 
		return new ReportFileProperty(inn, kpp, firstName, lastName, patronymic, MNSUtils.getNO2CodeFromFileName(file.getName()));
	}
}
