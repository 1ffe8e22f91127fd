/*
 * Imports tax-authority exchange files chosen by the user and turns each into a stored document
 * with attachments. init turns a configuration element into a map from file-name regex to per-type
 * settings. importDoc then runs the steps in order: a user-count check, file selection, matching
 * names to settings (realImportFilesCfg), per-file checks (prepareTable), a result table, and
 * realImport, which takes each chosen file through importFile, createDescription and createDoc.
 * The fields ip, show_messag, fileProperty and realImportFilesCfg are set during importDoc and
 * read by the later steps, so init and importDoc must run before the other public methods.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.StringTools;
import com.priretec.util.xml.DOMTools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.check.CheckProcedure;
import ru.priretec.courier.deploy.nalog.exchange.infill.InFillProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.infilltable.InFillDocTableProcedureXML;
import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;
import ru.priretec.courier.deploy.util.ApplicationHelper;
import ru.priretec.courier.deploy.util.AttachCount;
import ru.priretec.courier.deploy.util.CreateDover;
import ru.priretec.courier.deploy.util.HashUtils;
import ru.priretec.courier.deploy.util.IdDoc;

public class MNSAppImport implements IImport{
    public long timeStart;
    private final Map<String, String> typeReportsMap = new HashMap<>(1);
    /**
	 * Созданный дискриптор для данного типа файлов
	 */
    private Map<String, DocTypeXMLCfg> DocTypeXMLCfgMap;
    
    /**
	 * Созданный дискриптор для файлов готовых к импорту
	 */
    private Map<String, DocTypeXMLCfg> realImportFilesCfg;
    /**
     * Static, so every instance shares it; the static block sets the default and getImportPath
     * replaces it when a saved folder still exists.
     */
    public static String importPath = null;

    public String tmpPath = "IMPORT";
    /**
     * Кодировка сообщений
     */
    public String coding = "Cp866";
    public String coding_info;

    public int attachCount;

    public AttachCount count_;
    public String year;

	// множитель для расчёта размера прогресс-бара
	private final static int SIZE = 4;
	

    /**
     * Assigned in importDoc and used by prepareTable, checkProc, realImport, the infill procedures
     * and createDoc, so those calls depend on importDoc having run first.
     */
    public IProgressIndicator ip;
    /**
     * Holds -1 until importDoc finishes, then the number of files imported in that run, or 0.
     */
    public int docCounter = -1;
    private  static final String PROP_PATH_KEY = "Path";
    public static String exchDescrAttachType = "MNSОписание файла обмена";
    public ShowMessage show_messag;
    private static final String attachTypeDefault = "MNSЗаявление";
    static {
        // Joins the working directory and Import with a backslash separator, for example a working
        // directory of C:\app gives C:\app\Import.
        importPath = new StringBuffer(System.getProperty("user.dir")).append("\\Import").toString();
    }
    /**
     * These four strings are used as keys in a file's check-error map, so each check adds at most
     * one message per file and a later message under the same key replaces an earlier one.
     */
    public String CHECK_INN_FLAG = "Проверка ИНН";
    public String CHECK_KODENO_FLAG = "Проверка кода НО";
    public String CHECK_DOV_FLAG = "Проверка наличия доверенности";
    public String CHECK_FIO_FLAG = "ФИО ФЛ уполномоченного представителя";
    
    /**
     * Maps a file name to the ReportFileProperty read from that file in prepareTable; createDoc
     * reads it again by the original file name to build the Dover. A new map is created on each
     * importDoc call.
     */
    private HashMap<String, ReportFileProperty> fileProperty;
    
    /**
     * Upper-cased file names that start with this prefix get separate handling in
     * checkCustomsUnionNeedsUP and isTransitNotSetted.
     */
    private String CUSTOMS_UNION_DOC_FILENAME_PREFIX = "ON_ZVLRPOK";  
    
    public MNSAppImport() {
    }

    @Override
    public void init(Element xnode) throws Exception {
        // Builds DocTypeXMLCfgMap, which importDoc and preparefileImportMap need, so init has to
        // be called before importDoc.
        prepareDocTypeXMLCfg(xnode);
    }
    
    
    @Override
    public int importDoc(final IProgressIndicator pi) throws Exception {
	    // A new map for each run, so file properties from an earlier import do not leak into this
	    // one.
	    fileProperty = new HashMap<>();
    	show_messag = new ShowMessage(pi);
        int usersSize = getUsersSize();
        		// Counts users that are not locked and checks the count against HashUtils; when
        		// the check fails, a message is shown and nothing is imported.
        		if(!HashUtils.getInstance().checkHash(usersSize)) {
        			show_messag.showYes("Превышено число пользователей, больше "+Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
                    return 0;
        		}
        ip = pi;
        // Loads the folder last used by this user into the static importPath, so the selection
        // dialog opens there.
        getImportPath();
        RepSelectFiles repSelectFiles = new RepSelectFiles(ip.getParentComponent());
        repSelectFiles.init(importPath, DocTypeXMLCfgMap);
        // invokeAndWait runs the selection dialog on the Swing event thread and blocks this thread
        // until it finishes; a null list means the user cancelled, and an empty list ends the run
        // with 0.
        SwingUtilities.invokeAndWait(repSelectFiles); 
        File[] flist = repSelectFiles.flist;
        if (flist == null) {
        	throw new EUserCancelled();
        }
        ip.setSize(flist.length * SIZE);
        if (flist.length == 0) {
            return 0;
        }
        // Saves the folder of the first selected file as the starting folder for next time; an
        // IOException from this save leaves importDoc.
        setImportPath(flist[0].getParent());
        
        preparefileImportMap(flist);
        try {
        	// Iterator.remove drops the settings of files that prepareTable did not accept, for
        	// example files that stayed read-only, so the result table sees only prepared files
        	// without a ConcurrentModificationException.
        	Map<String, FileAttributeHolder> preparedFilesMap = prepareTable(flist);
        	for (Iterator<String> iterator = realImportFilesCfg.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				if(preparedFilesMap.containsKey(key)) {
					continue;
				}
        		iterator.remove();
			}
        	ResultImportTable showtable;
        	if(preparedFilesMap.isEmpty()) {
        		return 0;
        	}
            // The owner window is cast to JFrame when it is one and to JDialog in every other
            // case, so the progress indicator's parent must sit in one of those two window types.
            Window parent = UITools.getComponentOwner(ip.getParentComponent());
            if (parent instanceof JFrame) {
            	showtable = new ResultImportTable((JFrame) parent, realImportFilesCfg, preparedFilesMap, ip, this.fileProperty);
            } else {
            	showtable = new ResultImportTable((JDialog) parent, realImportFilesCfg,  preparedFilesMap, ip, this.fileProperty);
            }

            Properties state = Session.getSession().getStateHolder();
            showtable.restoreState(state, "ResultImportTable");

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            int dx = showtable.getWidth();
            int dy = showtable.getHeight();
            showtable.setSize(dx, dy);

            // Centers the table on the screen, for example a 1920x1080 screen and an 800x600 table
            // give x = 560 and y = 240.
            int x = (screenSize.width - dx) / 2;
            int y = (screenSize.height - dy) / 2;
            showtable.setLocation(x, y);

            showtable.setVisible(true);
            
            showtable.saveState(state, "ResultImportTable");
            // The chosen files are read only after setVisible returns; a null or empty list gives
            // a count of 0 without importing.
            List<File> filesForImport = showtable.getImportedFilesList();
            if(filesForImport != null && filesForImport.size() > 0) {
            	docCounter = realImport(filesForImport);
            } else {
            	docCounter = 0;
            }
        } catch (IOException ioe) {
            CommonUtils.logMessage("Ошибка запуска результирующего окна отображаения", ioe, true);
            docCounter = 0;
        }
        return docCounter;
    }
    
    /**
     * Reads the Path key from the user's profile file and keeps the current importPath when the
     * value is missing, empty, or names a folder that does not exist, or when reading fails.
     */
    public void getImportPath() {
        File fileName = getDefaultPathFileName();
        try {
            ConfigProp conf = new ConfigProp(fileName.getPath());
            String path = conf.getProperty(PROP_PATH_KEY);
            if(path == null || path.length() == 0) return;
            if (!(new File(path)).exists()) return;
            importPath = path;
        } catch(IOException ioe) {
        }
    }

    /**
     * The returned File always points at path/name, but an existing file there is deleted while a
     * missing one is created empty, so whether the file exists afterwards depends on its state
     * before the call.
     */
    public static File fileAttachCreate(String path, String name) throws IOException {
        File file = new File(path, name);
        if (file.exists())
        	file.delete();
        else
        	file.createNewFile();
        return file;
    }
    
    /**
     * Imports one selected file and returns false on a handled failure. The name of the file
     * returned by unSetReadOnlyFile must equal the key used in realImportFilesCfg, because the
     * settings are looked up by it.
     */
    private boolean importFile(File file) throws Exception {
    	File currentFileIn;
    	try {
    		currentFileIn = FileUtil.unSetReadOnlyFile(file);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Ошибка переноса файла " + file + "в папку Tmp/Import",
					"Ошибка импорта", JOptionPane.ERROR_MESSAGE);
			return false;
		}
        MNSXMLParser mns_xmlparser = MNSUtils.getMNSXMLParser(currentFileIn);
        MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(currentFileIn);

		if (!FileUtil.checkAccessRights(currentFileIn)) {
			show_messag.showYes("Ошибка открытия файла: \" "
					+ currentFileIn.getName()
					+ "\" (Файл имеет атрибут только для чтения)");
			return false;
		}
		String fileAttachName_ = currentFileIn.getName();
		DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(fileAttachName_);

		AttachCount count_ = null;
		String fileAttachName;
		
		// When the settings ask for renaming, the file gets a number from AttachCount, which is
		// kept per document type, organization system name, and the two-digit year read from the
		// file.
		if (xmlcfg.isChangeName()) {
			String year = getYear(currentFileIn, xmlcfg.getCoding());
			count_ = new AttachCount(xmlcfg.getDocType(), Session.getSession()
					.getCurrentOrg().getSystemName(), year);
			count_.setCount();

			int attachCount = Integer.parseInt(count_.getCount());
            int countNumber = 3;
            int cutCount = 3;
		    boolean newFormat = false;
		    
            // A name whose last three characters parse as an integer is treated as the old format;
            // any other name, for example one ending in xml, is treated as the new format.
            try {
                String buff = fileAttachName_.substring(fileAttachName_.length() - 3);
                Integer.parseInt(buff);
            } catch (NumberFormatException ex) {
                newFormat = true;
            }

            if(newFormat) {
                countNumber = 6;
                cutCount = 10;
            }
			
			String endFileName = StringTools.padLeft(
					Integer.toString(attachCount),
					countNumber, '0');
			fileAttachName = new StringBuilder(fileAttachName_.substring(0,
					fileAttachName_.length() - cutCount)).append(endFileName)
					.toString();
            if (newFormat) {
                fileAttachName = new StringBuilder(fileAttachName).append(".").append(fileAttachName_.substring(fileAttachName_.length() - 3)).toString();
            }
		} else {
			fileAttachName = fileAttachName_;
		}

		Log.warn(new StringBuilder("Текущий файл: ").append(currentFileIn)
				.toString());

		String courPath = System.getProperty("user.dir");

		// The copy goes into the settings' tmpPath under the working directory, with a backslash
		// separator, and any existing file of that name is deleted first.
		File fileAttach = fileAttachCreate(
				new StringBuilder(courPath).append("\\")
						.append(xmlcfg.getTmpPath()).toString(),
				fileAttachName);
		try {
			FileUtil.transferFile(currentFileIn, fileAttach);
		} catch (IOException ioe) {
			Log.error("Операция прервана.", ioe);
			// A failed copy is logged and rethrown as a plain Exception, which ends realImport for
			// every file still left.
			throw new Exception("Операция прервана");
		}
		File description;
		try {
			// The description is built from the input file, not the copy, because
			// createDescription reads the original file name.
			description = createDescription(currentFileIn);
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания дескриптора для "
					+ fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}

		try {
			if (!createDoc(description, fileAttach, xmlcfg, count_,
					mns_txt_parser, mns_xmlparser, currentFileIn.getName())) {
				// When createDoc returns false, the copy and the description are removed here
				// before false is returned.
				fileAttach.delete();
				description.delete();
				Log.error("Ошибка при формировании документа для вложения "
						+ fileAttach.getAbsolutePath());
				CommonUtils.logMessage(
						"Ошибка при формировании документа для вложения "
								+ currentFileIn.getAbsolutePath(), null, true);
				return false;
			}
		} catch (Exception e) {
			CommonUtils.logMessage("Ошибка создания документа: (файл "
					+ fileAttach.getAbsolutePath() + " )", e, true);
			return false;
		}
		// On success both the source file in the import folder and its temporary copy are deleted,
		// so an imported file cannot be selected again from the same folder.
		currentFileIn.delete();
		fileAttach.delete();

		return true;
    }

    /**
     * Imports the chosen files one by one and returns how many succeeded. An exception thrown by
     * importFile ends the loop, and the files after it are not tried.
     */
    public int realImport(List<File> flist) throws Exception {
        ip.setProcessedInfo("Импорт файлов");
        ip.setSize(flist.size());
        int successfullyImported = 0;
        int fileIdx = 0;
        for (File file : flist) {
            if (importFile(file)) {
                successfullyImported++;
            }
            ip.setProgress(++fileIdx);
        }

        return successfullyImported;
    }

    /**
     * Reads the file line by line in the given charset and returns the two characters found 24
     * positions after the first colon on a line that starts with ИдДок: in any case. If several
     * lines match, the last one wins, and the result is an empty string when none match.
     */
    public String getYear(File fileRead, String coding) throws Exception {

        String year = "";
        BufferedReader print_read = new BufferedReader(new InputStreamReader(new FileInputStream(fileRead), coding));
        try {
        String s;
        while ((s = print_read.readLine()) != null) {
            if (s.length() > 6) {
            	/* В тэге :ИдДок: */
                if (s.substring(0, 6).equalsIgnoreCase("ИдДок:")) {
                	/*  берем значение после ":_дд_мм_гг_"  */
                    int beginindex = s.indexOf(":") + 24;
                    // Example: with the colon at index 5, the year is read from indexes 29 and 30,
                    // so the line needs at least 31 characters or an exception is thrown.
                    if (s.length() >= beginindex + 2) {
                        year = s.substring(beginindex, beginindex + 2);
                    } else {
                        throw new Exception("Идентификатор документа в файле заполнен неверно !");
                    }
                }
            }
        }
        return year;
        } finally {
        	print_read.close();
        }
    }
    
    /**
     * Creates the table fill procedure named in the holder by reflection through its no-argument
     * constructor, then calls init and execute. Exceptions are not caught here, so createDoc
     * deletes the document when they reach it.
     */
    public void infillDocTableFields(String docTypeName, Doc doc, InFillDocTableHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) throws Exception {
    	Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
    	InFillDocTableProcedureXML proc
    	= (InFillDocTableProcedureXML)  Class.forName(infillParam.getClassName()).newInstance();
		proc.init(doc, docTypeName, mnsXMLParser, infillParam.getElements(), infillParam.getTableName(), ip);
		proc.execute();
    }
    

    /**
     * As with the table fill, errors here are logged and rethrown, so createDoc's rollback for
     * field fill removes the document.
     */
    public void infillDocFields(String docTypeName, Doc doc, InFillDocHolder infillParam, MNSParser mnsParser, MNSXMLParser mnsXMLParser) {
    	Log.info("Запущена процедура заполнеия полей документа : "+infillParam.getName());
        try {
            // A new procedure instance is created on each call, and a class that is not an
            // InFillProcedureXML fails with a ClassCastException, which the catch below wraps.
            InFillProcedureXML proc
            = (InFillProcedureXML)
            Class.forName(infillParam.getClassName()).newInstance();
            proc.init(doc, mnsXMLParser, infillParam.getElements(), ip);
            proc.execute();
        } catch (Exception e) {
            CommonUtils.logMessage("Ошибка при выполнении процедуры заполнения полей документа: ", e, true);
            throw new RuntimeException("Ошибка при выполнении процедуры заполнения полей документа", e);
        }
    }
    
    /**
     * Example: 5 users of whom 2 are locked give 3.
     */
    public int getUsersSize() throws EDBException {
    	int count = 0;
    	List<User> users = Session.getCoreManager().getUserManager().getUserList();
	   for(User user : users) {
		   if(user.isLocked()) {
			   continue;
		   }
		   count++;
	   }	
	   return count;
    }

	/**
	 * Создание документа типа и записывает в бызу
	 *
	 * @param description    файл описания
	 * @param fileAttach     файл аттача в Tmp/Attach
	 * @param xmlcfg         дискриптор для данного типа файла
	 * @param count_         объект AttachCount
	 * @param parser         объект парсера для текстовых файлов
	 * @param xmlParser      объект парсера дляфайлов в xml формате
	 * @param originalFileName обычное название файла
	 * @return true если все создалось
	 * @throws Exception
	 */
    public boolean createDoc(File description, File fileAttach, DocTypeXMLCfg xmlcfg, AttachCount count_, MNSParser parser, MNSXMLParser xmlParser, String originalFileName) throws Exception {
        final DocType docType;
        try {
        	// The type name comes from the settings, which is mainDocType when configured, or else
        	// the element name. count_ is null for files that are not renamed, so the message then
        	// contains null.
        	docType = Session.getCoreManager().getDocTypeManager().getType(xmlcfg.getDocType());
        } catch (Exception e) {
        	throw new Exception(new StringBuilder("Ошибка получения типа документа (").append(count_).append(")").toString(), e);
        }
        final LocalOrg org = Session.getSession().getCurrentOrg();
        // The same package id is written to the main attachment, the description attachment and
        // the linked Dover document's attachment.
        final String packageId = MNSUUIDFactory.getID();
        
        final DocAttach newDoc_docAttach = MNSUtils.getDocAttach(xmlcfg.getFileAttacheType(), true);
        newDoc_docAttach.setDataFile(fileAttach);
        // setRemoveSource(false) keeps the temporary copy in place after saving, and importFile
        // deletes it itself at the end.
        newDoc_docAttach.setRemoveSource(false);        
        newDoc_docAttach.getData().setTextParam(AttachParams.FileName, fileAttach.getName());
        newDoc_docAttach.getData().setTextParam("PACKET_ID", packageId);

        final Doc doc = DocumentFactory.getInstance().createDocument(docType);
        doc.setOrg(org);
        try {
        	// The New fill group runs on the content before the attachment is added and the
        	// document is first saved.
        	FillGroupManager.getInstance().getFillGroup(docType, "New").processDoc(doc.getContent());
        } catch (FileNotFoundException e) {
            throw new Exception("Ошибка при выполнении процедур автозаполнения: ", e);
        }
        doc.getContent().getAttaches().addAttach(newDoc_docAttach);
        
        // This first save happens before the fill procedures run. If any of them throws, the saved
        // document is deleted and the exception goes back to importFile.
        DocumentFactory.getInstance().saveDocument(doc);
        
        if(!xmlcfg.getInfillDoc().isEmpty()) {
	        try {
	        for (InFillDocHolder infillParameters : xmlcfg.getInfillDoc()) {
	        	infillDocFields(xmlcfg.getRealDocType(), doc, infillParameters,parser, xmlParser);
	        }
	    	} catch (Exception ex) {
	    		DocumentFactory.getInstance().deleteDocument(doc, false);
	    		throw (ex);
	    	}
        }        
        if(!xmlcfg.getInfillTable().isEmpty()) {
	        try {
	        for (InFillDocTableHolder infillParameters : xmlcfg.getInfillTable()) {
	        	infillDocTableFields(xmlcfg.getRealDocType(), doc, infillParameters,parser, xmlParser);
	        }
	    	} catch (Exception ex) {
	    		DocumentFactory.getInstance().deleteDocument(doc, false);
	    		throw (ex);
	    	}
        }   
        doc.setName(doc.getType().getName());
        // Destinations come from the document when MNSUtils finds any. Otherwise defaults are set
        // only when ExchangeUtil.isMainOrg is true, and in every other case no destination is set.
        List<DocDestination> dest = MNSUtils.getDestination(doc);
        if(dest != null && dest.size() > 0) {
        	Session.getCoreManager().getDocDestinationManager().setDestinations(doc, dest);
        } else if (ExchangeUtil.isMainOrg()) {
        	Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
        }
        final DocAttach newDoc_docAttachInfo = MNSUtils.getDocAttach(xmlcfg.getInfoAttacheType());
        newDoc_docAttachInfo.setDataFile(description);
        // Unlike the main attachment, the description file is marked for removal, and it gets its
        // own new ID_FILE besides the shared package id.
        newDoc_docAttachInfo.setRemoveSource(true);
        newDoc_docAttachInfo.getData().setTextParam(AttachParams.FileName, description.getName());
        newDoc_docAttachInfo.getData().setTextParam("PACKET_ID", packageId);
        newDoc_docAttachInfo.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());
        doc.getContent().getAttaches().addAttach(newDoc_docAttachInfo);
        // When the type gives a blank name, the file type description from the settings is used as
        // the name instead.
        if (doc.getName() == null || doc.getName().matches("\\s*")) {
            doc.setName(xmlcfg.getDocTypeDescription());
        }

        DocumentFactory.getInstance().saveDocument(doc);
        
        // Stores the renamed attachment name under FILENAME for the saved document's DBID; a
        // failure deletes the document.
        try {
        	this.setExtendedDocAttributes(doc,fileAttach.getName());
        } catch (Exception e) {
        	DocumentFactory.getInstance().deleteDocument(doc, false);
        	throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
        }
        
		// Each distinct non-empty document id found among the XML payers is registered once
		// against the document's DBID, and repeated ids are skipped by the list check.
		List<String> idDocs = new ArrayList<String>(1);
		final int paerSize = xmlParser.getDocPayersSize();
		for (int i = 0; i < paerSize; i++) {
			final String docid = xmlParser.getIdDoc(xmlParser
					.getPayer(i));
			if (docid != null && !docid.equals("") && !idDocs.contains(docid)) {
				IdDoc.setIDFile(doc.getDBID(), docid);
				idDocs.add(docid);
			}
		}
        doc.setImported(true);
        final LocalOrg localOrg = Session.getSession().getCurrentOrg();
        try {
        	// Only when MNSUtils.getISUP is true for the current organization, a Dover is built
        	// from the file property recorded in prepareTable under the original file name. A
        	// resulting file becomes an MNS_DOV document that is linked to this one and gets the
        	// same destination rule.
        	if(MNSUtils.getISUP(localOrg.getSystemName())) {
        		ReportFileProperty reportFileProperty = this.fileProperty.get(originalFileName);
        		CreateDover createrDover = new CreateDover(UITools.getComponentOwner(ip.getParentComponent()), reportFileProperty, originalFileName, fileAttach.getName());
        		File doverFile = createrDover.execute();
        		if(doverFile != null) {
        			Doc linkDoc = createLinkDoc("MNS_DOV", doverFile, createrDover.getDover(), packageId);
        			MNSUtils.createLink(doc, linkDoc);
        			DocumentFactory.getInstance().saveDocument(doc);
        			if(dest != null && dest.size() > 0) {
        				Session.getCoreManager().getDocDestinationManager().setDestinations(linkDoc, dest);
        	        } else if (ExchangeUtil.isMainOrg()) {
        	        	Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(linkDoc);
        	        }
        		} 
        	}
        } catch (final Exception e){
        	CommonUtils.logMessage("Ошибка при поиске доверенности: ", e, true);
        }

        return true;
    }
    
    
    /**
     * Creates and saves a document of the given type carrying the file as its attachment. The
     * attachment type comes from MNSDocumentProperty for the type's system name, and getAttachType
     * supplies it when there is none. AddFileDoverMNS fills the fields from the Dover before the
     * save.
     */
    public Doc createLinkDoc(String docType, File file, Dover dover, String packageId) throws Exception {
    	DocType docTypePril = Session.getCoreManager().getDocTypeManager().getType(docType);
        Doc newDoc = DocumentFactory.getInstance().createDocument(docTypePril);
        MNSDocumentProperty mnsDocumentProperty = MNSDocumentProperty.getInstanceByJEDocType(docTypePril.getSystemName());
        String attachType = null;
        if(mnsDocumentProperty == null) {
        	attachType = getAttachType();
        } else {
        	attachType = mnsDocumentProperty.getAttachType();
        }
        newDoc.setName(newDoc.getType().getName());
        final DocAttach docAttach = MNSUtils.getDocAttach(attachType, true);
        docAttach.setRemoveSource(false);
        docAttach.setDataFile(file);
        docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
        docAttach.getData().setTextParam("PACKET_ID", packageId);
        newDoc.getContent().getAttaches().addAttach(docAttach);
        AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
        addFileDoverMNS.setDover(dover);
        addFileDoverMNS.infillDoc(newDoc);
        DocumentFactory.getInstance().saveDocument(newDoc);
        return newDoc;
    }
    

    /**
     * Returns null for any code that has no entry in typeReportsMap.
     */
    public String getNameByKnd(String knd) {
        return typeReportsMap.get(knd);
    }

    /**
     * Builds the description attachment from the KNO and NumDocNP read from the file name. An
     * empty KNO stops the import of this file with an exception.
     */
    public File createDescription(File formFile) throws Exception {
    	String kno = MNSUtils.getKNOFromFile(formFile.getName(), true);
    	if(kno.equals(""))
    	{
    		Log.error("Не возможно сформировать документ \"Заявление\"", null);
            throw new Exception("Не возможно сформировать документ \"Заявление\"");
    	}
    	ApplicationHelper appHelper = new ApplicationHelper(formFile);
    	MNSApplicatoionDescription appDescr = new MNSApplicatoionDescription(
    			MNSUtils.getKNOFromFile(formFile.getName(), true),
    			appHelper.getNumDocNP(),
                fileAttachCreate(CFile.getTmpDirectory().getPath(),
                		"TR_ZVLRPOK.xml"));
        return appDescr.createAttach();
    }



    /**
	 * Устанавливаем параметры расширенным аттрибутам
	 *
	 * @param doc  создавемый документ типа
	 * @param filename имя файла вложения
	 * @throws Exception
	 */
    public void setExtendedDocAttributes(Doc doc, String filename) throws Exception {
		// FILENAME is the only parameter written here.
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", filename);
		DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
    }
    
    /**
     * 
     * @param flist
     * @return
     * @throws Exception
     */
    public Map<String, FileAttributeHolder> prepareTable(File[] flist) throws Exception {
        // Builds one FileAttributeHolder per file, keyed by file name, for the result table. Files
        // that stay read-only only get a message and are left out, and for them the progress and
        // cancel steps are skipped as well.
        ip.setProcessedInfo("Подготовка списка файлов для отображаения");
        ip.setSize(flist.length);
        Map<String, FileAttributeHolder> fileAttr = new HashMap<String, FileAttributeHolder>(1);
        File currentFileIn;
        final LocalOrg localOrg = Session.getSession().getCurrentOrg();
        final String localOrgINN = MNSUtils.getInnBySystemName(localOrg.getSystemName());
        for (int i = 0; i < flist.length; i++) {
        	currentFileIn = flist[i];
        	
           
        	// Size and date are taken from the original file before unSetReadOnlyFile. A length of
        	// 2048 gives 2048 (байт). and the date is shown as day.month.year
        	// hours:minutes:seconds.
        	String fileSize = new BigDecimal(currentFileIn.length()).setScale(0, BigDecimal.ROUND_HALF_UP).toString() + " (байт).";
            SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String fileDate = formatter1.format(new Date(currentFileIn.lastModified()));
            currentFileIn = FileUtil.unSetReadOnlyFile(flist[i]);
            
            if (!FileUtil.checkAccessRights(currentFileIn)) {
                show_messag.showYes("Ошибка открытия файла: \" "+ currentFileIn.getName() + "\" (Файл имеет атрибут только для чтения)");
            } else {
            	// Every file that reaches this point must have matched a filemask in
            	// preparefileImportMap, because xmlcfg is used without a null test.
            	final DocTypeXMLCfg xmlcfg = realImportFilesCfg.get(currentFileIn.getName());
                final MNSXMLParser xmlParser = MNSUtils.getMNSXMLParser(currentFileIn);
                final MNSParser txtParser = MNSUtils.getMNSTXTParser(currentFileIn);
                final ApplicationHelper appHelper = new ApplicationHelper(currentFileIn);
                final ReportFileProperty reportFileProperty = appHelper.getReportFileProp();
                Map<String, String> fileCheckErrors;
                if(!xmlcfg.getChecks().isEmpty()) { 
                	// The configured checks run only when the settings list some; the INN, tax
                	// office code and Dover checks below then add their messages to the same map.
                	fileCheckErrors = checkProc(xmlcfg.getChecks(), currentFileIn, xmlParser, txtParser);
                } else { 
                	fileCheckErrors = new HashMap<String, String>(1);
                }
                // The property is stored before the checks, and createDoc later looks it up by
                // this name.
                this.fileProperty.put(currentFileIn.getName(), reportFileProperty);
                boolean isINNCheck = checkInn(currentFileIn, fileCheckErrors, localOrgINN);
                boolean isCodeNOCheck = checkCodeNO(currentFileIn, fileCheckErrors);
                // The return value is ignored; only the message it adds to the map affects the
                // file's status.
                checkDoverToUP(fileCheckErrors, localOrg, reportFileProperty);
                boolean isCustomsUnionNeedsUP = checkCustomsUnionNeedsUP(currentFileIn);
                boolean isCustomsUnionDisabledTransit = isTransitNotSetted(currentFileIn);
                
                // The second argument marks the file as passing only when no check added a
                // message. The holder gets the file as selected, while the key is the name of the
                // file returned by unSetReadOnlyFile.
                fileAttr.put(currentFileIn.getName(), new FileAttributeHolder(flist[i], fileCheckErrors == null || fileCheckErrors.isEmpty()
                        , fileDate, fileSize, this.checkOriginalFileName(currentFileIn.getName(), fileCheckErrors), isINNCheck, isCodeNOCheck, isCustomsUnionNeedsUP, isCustomsUnionDisabledTransit));
                ip.checkCancelled();
                ip.setProgress(i);
            }
        }
        return fileAttr;
    }
    
    /**
     * Проверяет код НО
     * 
     */
    public boolean checkCodeNO(final File currentFileIn, Map<String, String> fileCheckErrors) {
    	// Returns true only when the tax office code in the file name equals the system name of a
    	// cached external organization. A database error is logged and treated as not registered.
    	final String fileCodeNo = MNSUtils.getNOCodeFromFileName(currentFileIn.getName());
    	if(fileCodeNo.length() == 0) {
    		fileCheckErrors.put(CHECK_KODENO_FLAG, "Не найден Код Налогового органа в имени файла");
    		return false;
    	}
		try {
			for(ExternalOrg org : ExchangeUtil.getCacheExternalOrg()) {
				if(org.getSystemName().equals(fileCodeNo)) {
					return true;
				}
			}
		} catch (EDBException ex) {
			Log.error("Ошибка проверки кода НО", ex);
			
		}
		fileCheckErrors.put(CHECK_KODENO_FLAG, new StringBuilder("В имени файла указан не зарегистрированный в программе код налогового органа: ").append(fileCodeNo).append("!").toString());
				return false;
    }
    
    /**
     * Проверяет инн
     * 
     */
    public boolean checkInn(final File currentFileIn, Map<String, String> fileCheckErrors, String localOrgInn) {
    	// Example: when the INN in the file name differs from the current organization's INN, a
    	// message naming the file's INN is stored and false is returned; an INN that cannot be
    	// found gives its own message.
    	final String innFromFileName = MNSUtils.getInnFromFileName(currentFileIn.getName());
    	
    	if(innFromFileName.length() == 0) {
    		fileCheckErrors.put(CHECK_INN_FLAG, "Не найден ИНН в имени файла");
    		return false;
    	}
    	
    	if (!innFromFileName.equals(localOrgInn)) {
    		fileCheckErrors.put(CHECK_INN_FLAG, new StringBuilder("ИНН в имени файла: ").append(innFromFileName).append(" не соответствует ИНН организации").toString());
    		return false;
    	}		
    	return true;    	
    }    
    
     /**
     * Проверяет наличие доверенности для УП
     * 
     */
    public boolean checkDoverToUP(Map<String, String> fileCheckErrors, LocalOrg localOrg, ReportFileProperty reportFileProperty) {
    	boolean localIsUp = false;
    	try {
			// A directory error is logged and treated as getISUP being false. In that case, as for
			// any organization where getISUP is false, the check passes without adding a message.
			localIsUp = MNSUtils.getISUP(localOrg.getSystemName());
		} catch (SQLException ex) {
			Log.error("Ошибка работы со справочником", ex);
		}
    	if(!localIsUp) {
    		return true;
    	}
    	// When getISUP is true, reportFileProperty must not be null, and both KPP and INN must be
    	// present before the Dover search runs.
    	String kpp = reportFileProperty.getKpp();
    	String inn = reportFileProperty.getInn();
    	if(kpp == null || kpp.length() == 0) {
    		fileCheckErrors.put(CHECK_DOV_FLAG, "Не найден КПП в файле. Поиск доверенности невозможен!");
    		return false;
    	}
    	if(inn == null || inn.length() == 0) {
    		fileCheckErrors.put(CHECK_DOV_FLAG, "Не найден ИНН в файле. Поиск доверенности не возможен!");
    		return false;
    	}
    	try {
    		List<DoverProperty> dover = MNSUtils.getDover(reportFileProperty);
    		if(!dover.isEmpty()) {
    			return true;
    		}
    		// The message names the KPP, the INN, or both, depending on which search modes
    		// MNSUtils has enabled, and always adds the full FIO.
    		StringBuffer sb = new StringBuffer("Не найдено доверенностей для ");
    		if(MNSUtils.isFindToKPP()) {
    			sb.append(" КПП ").append(kpp);
    		}
    		if(MNSUtils.isFindToINN()) {
    			sb.append(" ИНН ").append(inn);
    		}
    		sb.append("\nФИО ФЛ УП: ").append(reportFileProperty.getFullFIO());
    		fileCheckErrors.put(CHECK_DOV_FLAG, sb.toString());
    		return false;
    	} catch(final Exception e) {
    		CommonUtils.logMessage("Ошибка при выполнении проверки наличия доверенности", e, true);
    		
    		StringBuffer msg = new StringBuffer("Ошибка при выполнении проверки наличия доверенности").append(e.getMessage());
    		fileCheckErrors.put(CHECK_DOV_FLAG, msg
    				.toString());
    		return false;
    	}
    }  
    
    
    /**
     * Проверяет оригинальное название файла
     * @param fileName
     * @param fileCheckErrors 
     * @return
     */
    private boolean checkOriginalFileName(String fileName, Map<String, String> fileCheckErrors) {
    	// Returns false when any stored message contains импортировался ранее and the upper-cased
    	// name has no .TXT, for example X.xml with such a message gives false and X.txt gives
    	// true.
    	boolean isOrignal = true;
    	Set<String> keySet = fileCheckErrors.keySet();
    	for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
			String keyValue =  iterator.next();
			if(fileCheckErrors.get(keyValue).lastIndexOf("импортировался ранее")!= -1 && fileName.toUpperCase().lastIndexOf(".TXT") == -1) {
				isOrignal = false;
			}
		}
    	return isOrignal;
    }
    

    public Map<String, String> checkProc(List<CheckHolder> checkList, File currentFileIn, MNSXMLParser xmlParser, MNSParser txtParser) {
    	Map<String, String> errorsMap = new HashMap<String, String>(1);
        try {
            // A structure check runs first: text files need a text parser, and XML files need an
            // XML parser that returns payers. A failure returns a single message without running
            // the configured checks, while an exception in this step is only logged and the checks
            // still run.
            if (!MNSUtils.isXMLFile(currentFileIn)) {
                if(txtParser == null) {
                	errorsMap.put("Проверка структуры файла:", new StringBuilder("Структура файла").append(currentFileIn).append("нарушена").toString());
                	return errorsMap;
                }
            } else {
                if(xmlParser == null) {
                	errorsMap.put("Проверка структуры файла:", new StringBuilder("Структура файла").append(currentFileIn).append("нарушена").toString());
                	return errorsMap;
                } else if(xmlParser.getPayers() == null) {
                	errorsMap.put("Проверка структуры файла:", new StringBuilder("Структура файла").append(currentFileIn).append("нарушена").toString());
                	return errorsMap;
                }
            }
        } catch (Exception ex) {
            CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
        }
        for (CheckHolder checkParameters : checkList) {
            ip.setProcessedInfo(checkParameters.getName());
            String checkName = checkParameters.getName();
            Log.info(new StringBuilder("Запущена процедура проверки: ").append(checkName).toString());
            try {
                final CheckProcedure proc = (CheckProcedure)
                        Class.forName(checkParameters.getClassName()).newInstance();
                // initAttachName is called before init, and each check class is created by
                // reflection.
                proc.initAttachName(currentFileIn.getName());
                proc.init(currentFileIn, checkParameters.getCheckElement(), ip, txtParser);
                String error = "";
                try {
                	// When check throws, error stays an empty string, which is not null, so it is
                	// still stored under the check name; only a null result counts as a pass.
                	error = proc.check();
                } catch (Exception ex) {
                	CommonUtils.logMessage(new StringBuilder("Возникла ошибка при проверке файла ").append(currentFileIn).append("\nИмпорт будет продолжен").toString(), ex, true);
                }
                if (error != null) {
                    errorsMap.put(checkName, error);
                }
            } catch (Exception ex) {
                CommonUtils.logMessage("Ошибка при выполнении процедуры проверки: ", ex, true);
                
                StringBuffer msg = new StringBuffer("Ошибка при выполнении процедуры проверки: ").append(ex.getMessage());
        		errorsMap.put(checkName, msg
        				.toString());
                // If a check cannot be created or initialised, its message is stored and the
                // remaining checks are skipped.
                return errorsMap;
            }
        }             
        return errorsMap;
    }


    /**
     * Builds DocTypeXMLCfgMap from the root's shared attributes plus one entry per element, keyed
     * by its filemask regex. Child nodes without attributes, such as text, are skipped.
     */
    private void prepareDocTypeXMLCfg(Element node) throws Exception {        
        DocTypeXMLCfgMap = new HashMap<String, DocTypeXMLCfg>(1);
        NodeList nodez = node.getChildNodes();
        DocTypeXMLCfg xmlcfg;
        String pattern;
        String configImportFile;
        Element elemImport;
        String mainDocType = node.getAttribute("mainDocType");
        String attachType = node.getAttribute("attachtype");
        String infoAttachType = node.getAttribute("infoattachtype");
        String infoattachcoding = node.getAttribute("infoattachcoding");
        String tmpPath = node.getAttribute("tmpPath");
        String coding = node.getAttribute("coding");
        for (int i = 0; i < nodez.getLength(); i++) {
        	pattern = null;
            Node nd = nodez.item(i);
            String nName = nd.getNodeName();
                if(nd.getAttributes() != null){
                    // getElementsByTagName searches all descendants of the root, not just nd, so
                    // each child with the name nName processes every element of that name.
                    // Repeated entries fall under the same filemask key, and the later one
                    // replaces the earlier.
                    NodeList nodes =  node.getElementsByTagName(nName);
                    int nodelen = nodes.getLength();
                    for (int j = 0; j < nodelen; j++) {
                        Node el = nodes.item(j);
                        NamedNodeMap attrs = el.getAttributes();
                        // The filetype attribute is read without a null test, so every such
                        // element must have it.
                        xmlcfg = new DocTypeXMLCfg(coding, infoattachcoding, tmpPath, attrs.getNamedItem("filetype").getNodeValue());
                        xmlcfg.setRealDocType(nName);
                        if(attrs.getNamedItem("filemask") != null) {
                        	pattern = attrs.getNamedItem("filemask").getNodeValue();
                            xmlcfg.setPattern(pattern);
                        }
                        configImportFile = attrs.getNamedItem("configImportFile") == null ? null : 
                        	attrs.getNamedItem("configImportFile").getNodeValue();
                        // Each element must name an import configuration file; without one, init
                        // fails with an exception that names the element.
                        if(configImportFile == null || configImportFile.length() == 0) {
                        	throw new Exception(new StringBuilder("Файл конфигурации импорта для ")
                        	.append(nName).append(" не задан!").toString());
                        }
                        // A non-empty mainDocType on the root overrides the document type for
                        // every element, while setRealDocType always keeps the element name.
                        if(mainDocType != null && mainDocType.length() != 0) {
                        	xmlcfg.setDocType(mainDocType);
                        } else {
                        	xmlcfg.setDocType(nName);
                        }
                        if(attrs.getNamedItem("filetype") != null){
                        	xmlcfg.setDocTypeDescription(attrs.getNamedItem("filetype").getNodeValue());
                        }

                        xmlcfg.setFileAttacheType(attachType);
                        xmlcfg.setInfoAttacheType(infoAttachType);
                        if(attrs.getNamedItem("changeName") != null){
                        	xmlcfg.setChangeName(Boolean.parseBoolean(attrs.getNamedItem("changeName").getNodeValue()));
                        }
                        if(attrs.getNamedItem("parseDoc") != null){
                        	xmlcfg.setParseDoc(Boolean.parseBoolean(attrs.getNamedItem("parseDoc").getNodeValue()));
                        }
                        if(attrs.getNamedItem("typeReport5x") != null){
                        	xmlcfg.setTypeReport5x(Boolean.parseBoolean(attrs.getNamedItem("typeReport5x").getNodeValue()));
                        }
                        
                        // The import configuration file is parsed once per element, and its root
                        // feeds the settings for info fill, field fill, table fill and checks.
                        elemImport = getFileImport(configImportFile);
                        xmlcfg.setInfillInfoMapParameters(elemImport);
                        xmlcfg.setInfillMapParameters(elemImport);
                        xmlcfg.setInfillTableMapParameters(elemImport);
                        xmlcfg.setCheckMapParameters(elemImport);
                        DocTypeXMLCfgMap.put(pattern, xmlcfg);
                    }
                }

        }
    }

    /**
     * Maps each selected file name to the settings whose filemask regex matches the whole name.
     * When several masks match, the last one met in the HashMap's unspecified order wins.
     */
    private void preparefileImportMap(File[] flist) {
    	ip.setProcessedInfo("Подготовка к импорту");
    	if(DocTypeXMLCfgMap.isEmpty()) {
    		return ;
    	}
    	realImportFilesCfg = new HashMap<String, DocTypeXMLCfg>(1);
    	String fName; //Имя файла
    	int fSize = flist.length;
		for (int i = 0; i < fSize; i++) {
			fName = flist[i].getName();
			for (Iterator<String> iterator = DocTypeXMLCfgMap.keySet().iterator(); iterator
					.hasNext();) {
				String pattern = iterator.next();
				if(fName.matches(pattern)) {
					realImportFilesCfg.put(fName, DocTypeXMLCfgMap.get(pattern));
				}
			}
	        ip.setProgress(i);
		}
    } 
    
    protected Element  getFileImport(String configImportFile) throws IOException, SAXException, ParserConfigurationException {
    	// The path from configImportFile is resolved against the working directory when it is
    	// relative.
    	Document xdoc = DOMTools.createDocument(false,new File(configImportFile));
    	return xdoc.getDocumentElement();
    }    
    
	/**
	 * Writes a new property set that holds only the Path key, so the saved file keeps just the
	 * last folder.
	 */
	public void setImportPath(String parent) throws IOException {
		File fileName = this.getDefaultPathFileName();
        ConfigProp conf = new ConfigProp();
	    conf.setProperty(PROP_PATH_KEY, parent);
        conf.save(fileName.getPath(),"Файл с последним выбранным каталогом для документа НБО");
	}
	
	/**
	 * The file sits at ProfileDir/<login name>/defualtAppPath.cfg, spelled as the code has it, so
	 * each user keeps a separate saved folder.
	 */
	public File getDefaultPathFileName() {
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        File userProfilePath = new File(profilePath, userName);
        return new File(userProfilePath, "defualtAppPath.cfg");
	}
	
	/**
	 * Returns the same value as attachTypeDefault; createLinkDoc uses it when no
	 * MNSDocumentProperty matches.
	 */
	public String getAttachType() {
		return "MNSЗаявление";
	}

	/**
	 * Returns the second four-digit group, or an empty string when the name fits neither pattern.
	 * NO_ABC_1234_5678_x.xml gives 5678, and O1234567890_123456789_12345678_x.txt gives the last
	 * four of the eight digits, 5678.
	 */
	public String getKno2FromNBOFile(File file) throws IOException {
		String patternVer45 = "^NO_[A-Za-z0-9]*_\\d{4}_(\\d{4})_.*[.][Xx][Mm][Ll]$";
		String patternVer23 = "^O\\d{10}_\\d{9}_\\d{4}(\\d{4})_.*[.][Tt][Xx][Tt]$";
		String result = "";
		String pattern;
		if (MNSUtils.isXMLFile(file)) {
			pattern = patternVer45;
		} else {
			pattern = patternVer23;
		}
		Pattern pat = Pattern.compile(pattern);
		Matcher matcher = pat.matcher(file.getName());
		if (matcher.matches()) {
			result = matcher.group(1);
		}
		return result;
	}
	
	/**
	 * Проверка флага УП для ON_ZVLRPOK
	 * @param currentFileIn
	 * @return
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 * @throws SQLException
	 */
	public boolean checkCustomsUnionNeedsUP(File currentFileIn) throws XMLStreamException, FileNotFoundException, SQLException {
		// Files without the ON_ZVLRPOK prefix always pass. For prefixed files the result is true
		// only when the file's need for a representative and the organization's getISUP value
		// agree: both true, or both false.
		if(!currentFileIn.getName().toUpperCase().startsWith(this.CUSTOMS_UNION_DOC_FILENAME_PREFIX)) {
			return true;
		}
		if(MNSUtils.checkFileForUPForCustomsUnionDoc(currentFileIn) || MNSUtils.checkFileForUPForCustomsUnionDocOther(currentFileIn)) {
			return MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName());
		} else {
			if(!MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())){
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Проверяет не будет ли отключен транзит документа
	 * @param currentFileIn
	 * @return
	 */
	public boolean isTransitNotSetted(File currentFileIn) {
		// Prefixed files always return true; for other files the result is whether the two KNO
		// values in the XML file name are equal.
		if(currentFileIn.getName().toUpperCase().startsWith(this.CUSTOMS_UNION_DOC_FILENAME_PREFIX)) {
			return true;
		} else {
			return MNSUtils.checkEqualityOfKNO1AndKNO2XmlNbo(currentFileIn.getName());
		}
	}
}
