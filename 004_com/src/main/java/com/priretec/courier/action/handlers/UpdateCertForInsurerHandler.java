/*
 * Builds a certificate-replacement update package for the insurer side of a chosen PFR division
 * and sends it out as documents. `execute` asks for an organisation from the "УПФР" abonent group
 * and for a certificate file. `prepareUpdate` then makes a fresh dated, numbered folder, copies
 * the templates into it, adds the certificate and writes the organisation's system name into
 * AddKeys.ini and checkoldcorr.bsh. It zips the folder and creates a text document with two
 * enclosures, upgrade.xml and upgrade.zip, addressed to the abonent group named after the chosen
 * organisation. If that step fails the folder is removed; otherwise only those two files are left.
 * Paths are joined with backslashes, in Windows style.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class UpdateCertForInsurerHandler extends Handler {
    public DBMS db = DBMS.getSystemDBMS();
	
	public UpdateCertForInsurerHandler(IActionAccess _acc) {
		super(_acc);
		
	}

	public void execute() {
		try {
  			File wrkPath = new File(System.getProperty("user.dir"));
            // 1) Каталог, где содержатся файлы обновления
  			File updateRootPath = new File(wrkPath.getAbsolutePath()+"\\"+"Clients\\ObnovSertYPFR");
            // 2) Каталог, где содержатся заготовки для файлов обновления
  			File templPath = new File(wrkPath.getAbsolutePath()+"\\"+"Clients\\ObnovSertYPFR\\template");
  			
  			// Получаем мапу значений из группы абонентов УПФР
 		    Map UPFRMap = getInsurerListFromDict();  		    
 		    // The dialog choices are the organisations' display names. They come from a HashMap,
 		    // so their order is not fixed, and an empty group makes `selectionValues[0]` throw
 		    // into the generic error branch below.
 		    Object[] selectionValues = prepareListOfChoice(UPFRMap);
 		    
 			// диалог с выбором УПФР
  		    setDefaultsBtnsName(true);
 		    Object selection = JOptionPane.showInputDialog(null, 
 		    											   "Участок УПФР:", 
 		    											   "Обновление для Страхователя по замене сертификата УПФР", 
 		    											   JOptionPane.QUESTION_MESSAGE, 
 		    											   null, 
 		    											   selectionValues, 
 		    											   selectionValues[0]);
 		    setDefaultsBtnsName(false);
 		    
 		    // Пользователь ничего не выбрал
 		    if (selection == null){
 				JOptionPane.showMessageDialog(null, 
						  					  "Подготовка обновления сертификатов для страхователя отменена", 
						  					  "Действие отменено пользователем", 
						  					  JOptionPane.INFORMATION_MESSAGE);
 		    	return;
 		    }

 		    File certFile = null;
 		    // Turns the chosen display name back into the system name. That system name names the
 		    // destination subfolder and is the text written into the template files.
 		    String sysNameUPFR = (String)UPFRMap.get(selection);
 			JFileChooser fileopen = new AdvancedFileChooser();
 			fileopen.setFileFilter(new FileFilter(){
 				public boolean accept(File f) {
 					if (f.getName().toLowerCase().endsWith(".cer")
 						|| f.getName().toLowerCase().endsWith(".crt")
 						|| f.isDirectory())
 							return true;
 					return false;
 				}

 				public String getDescription() {
 					return "Файлы сертификатов ключей";
 				}                          	
 			});
 			fileopen.setMultiSelectionEnabled(false);
 			fileopen.setCurrentDirectory(wrkPath);
 			int ret = fileopen.showDialog(null, "Открыть файл");
             if (ret == JFileChooser.APPROVE_OPTION) {
                 certFile = fileopen.getSelectedFile();           		
             } else if (ret == JFileChooser.CANCEL_OPTION) {
         		JOptionPane.showMessageDialog(null, 
									  "Подготовка обновления сертификатов для страхователя отменена", 
									  "Действие отменено пользователем", 
									  JOptionPane.INFORMATION_MESSAGE);
         		return;           		
             }

             // Запускаем процедуру подготовки обновления
             prepareUpdate(templPath, new File(updateRootPath.getAbsolutePath()+"\\"+sysNameUPFR), certFile, sysNameUPFR, selection.toString());
			
		} catch (SQLException sqle) {
			MsgBox.showErrorMessage("Ошибка доступа к справочнику. Значения не найдены или справочник не заполнен", sqle);
			return;
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка обработки.", e);
			return;
		}
	}
	
	// запрос на получение данных для мапы
	protected Map getInsurerListFromDict() throws SQLException{
		// The map is keyed by display name, so two organisations with the same name collapse into
		// one entry, and the one read last wins.
		AbonentGroup ag = Session.getCoreManager().getOrgManager().getAbonentGroup("УПФР");
		Map<String, String> resMap =  new HashMap<String, String>();
		List<ExternalOrg> upfrList = Session.getCoreManager().getOrgManager().getExternalOrgs(ag);
		for(ExternalOrg corr : upfrList)
		{
			 String sName = corr.getSystemName();
			 String name = corr.getName(); 		
			resMap.put(name, sName);
		}
		return resMap;
	}
	
	// подготовка значений для выбора в диалоговом окне
	protected Object[] prepareListOfChoice(Map values){
		Set keys = values.keySet(); 
		return keys.toArray();
		
	}
	// Формирование подкаталога обновления
	protected String datePattern4Update(Date date){

    	// Gives two-digit day and month and a four-digit year, joined by hyphens. That string is
    	// the first part of each update folder name.
    	SimpleDateFormat formatter = new SimpleDateFormat ("dd-MM-yyyy");
    	
		return formatter.format(date);
	}
	
	// Упаковка каталога в zip архив
	protected void zipDir(String directory, ZipOutputStream zos, String path) throws IOException {
		// Entries are named from `path` plus the file name, and `path` grows with each subfolder.
		// From the top-level prefix ".\\" a file Certs\cert.cer becomes the entry
		// ".\Certs/cert.cer".
		File zipDir = new File(directory);
		
		// get a listing of the directory content
		String[] dirList = zipDir.list();
		byte[] readBuffer = new byte[2156];
		int bytesIn = 0;
		// loop through dirList, and zip the files
		for(int i=0; i<dirList.length; i++) {
		  File f = new File(zipDir, dirList[i]);
		  if(f.isDirectory()) {
		    // if the file is directory, call the function recursively
				String filePath = f.getPath();
				zipDir(filePath, zos, path+f.getName()+"/");
		  } else 
			  // не архивируем документы и файлы обновления сертификатов
			  if (f.isFile() && 
					  (f.getName().endsWith(".xml") 
							  || f.getName().endsWith(".doc") 
							  || f.getName().endsWith(".zip") )) {
						continue;
		  } else{
		    /*
		     * if we reached here, the File object f was not a directory
		     * create a FileInputStream on top of f
		     */
		    FileInputStream fis = new FileInputStream(f);
		      // create a new zip entry
		    try {
		    	ZipEntry anEntry = new ZipEntry(path+f.getName());
		    	//place the zip entry in the ZipOutputStream object
			    zos.putNextEntry(anEntry);
			    //now write the content of the file to the ZipOutputStream
			    bytesIn = fis.read(readBuffer);
		        while(bytesIn != -1) {
				  zos.write(readBuffer, 0, bytesIn);
				  bytesIn = fis.read(readBuffer);
		        }
		    }
		    finally{
		    //close the Stream
		       fis.close();
		    }
		  }
		} //end of for loop
	}
	// Рекурсивное копирование каталога
	protected void copyDir(File src, File dst) throws IOException
	{
		// Missing destination folders are created on the way down. Plain files go through
		// `CFile.copyFile`, under the same child names.
		if ( src.isDirectory() ) {
			if ( dst.exists()==false ) {
				dst.mkdirs();
			}
			String[] children = src.list();
			for ( int i=0; i<children.length; i++ ) {
				copyDir(new File(src, children[i]), new File(dst, children[i]));
			}
		} else {
			CFile.copyFile(src, dst);
		}
	}
	
	// Подготовка к формированию обновления
	 protected void prepareUpdate(File src, File dst, File certFile, String org, String orgFullName) throws Exception
	    {
		 	// создание каталога для обновления сертификата
		 	String dirPartDateUpgrade = datePattern4Update(new Date());
	    	String dirDst = new StringBuffer(dst.getAbsolutePath()).toString();
		 	int count = 1;
		 	// `count++` hands over its old value, so .001 is tried first, then .002 and so on
		 	// until a folder name that does not exist yet is found.
		 	String dirUpgrade = getDirUpgradeName(dirPartDateUpgrade, dirDst, count++ );
		 	File upgrade = new File(dirUpgrade);
		 	while ( upgrade.exists() ) 
		 		upgrade = new File(getDirUpgradeName(dirPartDateUpgrade, dirDst, count++ ));
		 	
		 	// Путь к заменяемому сертификату
		 	String dirUpgCerts = new StringBuffer(upgrade.getAbsolutePath()).append("\\Certs").toString();
		 	// Имя архива обновления
		 	String archUpgrade = new StringBuffer(upgrade.getAbsolutePath()).append("\\").append(archive).toString();
		 	// Копирование заготовок в подготовленный каталог
	    	copyDir( new File(src.getAbsolutePath()), upgrade);
	    	
	    	// Переименование и копирование заменяемого сертификата
	    	CFile.copyFile(certFile, new File(dirUpgCerts, "cert.cer")); 
	    	
	    	// Подготовка файла AddKeys.ini
	    	File iniFile = new File(dirUpgCerts, "AddKeys.ini");
	    	prepareAddKeys(iniFile, org);
	    // Подготовка файла checkoldcorr.bsh
	    	File bshFile = new File(upgrade, "checkoldcorr.bsh");
	    	prepareBSHScript(bshFile, org);
	    	
	  // Архивация каталога с файлами
	    zipDir(archUpgrade, upgrade);
	  // файл конфигурации обновления
	    File resultUpgCfg = new File(upgrade.toString()+"\\"+"upgrade.xml");
	    // Создать документы
	    try{
	    	// Any failure here deletes the whole update folder and the original error is passed on.
	    	createDocs(new File(archUpgrade), resultUpgCfg, orgFullName, upgrade.getName());
	    } catch (Exception e){
	    	deleteDirectory(upgrade);
	    	throw e;
	    }
	    // удаление файлов, кроме конфигурации и архива обновления
	    List<File> excludedFileList = new ArrayList<File>(1);
	    excludedFileList.add(resultUpgCfg);
	    excludedFileList.add(new File(archUpgrade));
	    deleteDirectoryWithExcludedFiles(upgrade, excludedFileList);
	 }

	private static String getDirUpgradeName (String dirPartDateUpgrade, String dirDst, int count){
	    // With the date part D and count 7 this gives <dst>\D.007; the count is padded to three
	    // digits with zeros.
	    return new StringBuffer(dirDst).append("\\").append(dirPartDateUpgrade).append('.').append(StringTools.padLeft(String.valueOf(count), 3, '0')).toString();
	}
	    
	 // Подготовка файла AddKeys.ini
	 public void prepareAddKeys(File file, String org) throws IOException
	    {
	        // The file is copied to a .tmp beside it and the original is deleted, so the rewrite
	        // reads from the copy and writes a new file under the first name.
	        File tmpFile = new File(file.getAbsolutePath() + ".tmp");

	        CFile.copyFile(file, tmpFile);
	        file.delete();
	        
	        // The copy is read and written as Cp1251, so Cyrillic text in the template keeps its
	        // bytes.
	        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile.getAbsolutePath()), "Cp1251"));
	        BufferedWriter  writer = null;
	        try {
	            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()), "Cp1251"));
	     
	            String line;
	            while((line = in.readLine()) != null) {  
	            	 // Each occurrence of "ORG" on every line is replaced with the organisation's
	            	 // system name. `replaceAll` also treats the replacement text specially, so $
	            	 // and backslash in it carry meaning.
	            	 String newLine = line.replaceAll("ORG", org);
	            	 writer.write(newLine); 
	            	 writer.newLine();
	            	}
	        } finally {
	            // The nested finally blocks close the reader and delete the .tmp even when the
	            // writer fails to close.
	            try {
	                if (writer != null) writer.close();
	            } finally {
	                in.close();
	                tmpFile.delete();
	            }
	        }
	    }
	 
	 // Подготовка файла checkoldcorr.bsh
	    public void prepareBSHScript(File file, String org) throws IOException {
	        File tmpFile = new File(file.getAbsolutePath() + ".tmp");

	        CFile.copyFile(file, tmpFile);
	        file.delete();
	        
	        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile.getAbsolutePath()), "windows-1251"));
	        BufferedWriter  writer = null;
	        try {
	            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()), "windows-1251"));
	     
	            String line;
	            while((line = in.readLine()) != null) {  
	            	 // Only a line holding this exact oldCorr1 assignment changes, and it keeps
	            	 // its form with the new value: for org ABC it becomes String oldCorr1 =
	            	 // "ABC";. The dots in the pattern are regex wildcards.
	            	 String newLine = line.replaceAll("String oldCorr1 = \"088-025-06\";", 
	            			 							new StringBuilder("String oldCorr1 = \"").append(org).append("\";").toString() );
	            	 writer.write(newLine); 
	            	 writer.newLine();
	            	}
	        } finally {
	            try {
	                if (writer != null) writer.close();
	            } finally {
	                in.close();
	            }
	        }
	        tmpFile.delete();
	    }
	 
    public void zipDir(String zipFileName, File dirObj) throws IOException {
    	// The archive is written inside the folder it packs; the .zip filter in the recursive
    	// overload keeps it from packing itself. The finally block closes the stream even when
    	// packing fails.
    	ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
    	try {
    		zipDir(dirObj.getAbsolutePath(), out, ".\\");
    	} finally {
    		out.close();
    	}
    }
    /* create new documents, and save it */
    protected void createDocs(File archive, File xml, String orgFullName, String upgName) throws Exception
	{
    	// The recipient group is looked up by the organisation's display name, not the "УПФР"
    	// group used to fill the dialog, and an empty group stops the method before any document
    	// is created.
    	AbonentGroup ag = Session.getCoreManager().getOrgManager().getAbonentGroup(orgFullName);
    	
    	if (Session.getCoreManager().getOrgManager().getExternalOrgs(ag).isEmpty())
    		throw new Exception("Группа корреспондентов пуста.");
    	
		DocumentFactory docFactory = DocumentFactory.getInstance();
		
		final DocType docType = PfrDocType.fromSystemName("TEXT");
		final DocType enclosureType = PfrDocType.fromSystemName("TEXTENCLOSURE");
		
		// All three documents are created before the try, so a failure here leaves nothing to
		// delete.
		Doc doc = docFactory.createDocument(docType); 
		Doc enclosureXML = docFactory.createDocument(enclosureType);
		Doc enclosureZIP = docFactory.createDocument(enclosureType);
		try {
		docFactory.saveDocument(doc);
		docFactory.saveDocument(enclosureXML);
		docFactory.saveDocument(enclosureZIP);
		StringBuffer subj = new StringBuffer("Обновление ");
		
		docFactory.registerDocumentInCache(doc);
		docFactory.registerDocumentInCache(enclosureXML);
		docFactory.registerDocumentInCache(enclosureZIP);
		
		// `subj` is one shared buffer. With upgName U, the subject is "Обновление U", and the body
		// goes on from it: "Обновление U. Смена сертификата специалиста <orgFullName>".
		String subject = subj.append(upgName).toString();
		String bodyMsg = subj.append(". Смена сертификата специалиста ").append(orgFullName).toString();
			
		doc.getField("PRICH").setValue(bodyMsg);
        doc.getField("TEXTSUBJECT").setValue(subject);
        doc.getField("TEXTCATEGORY").setValue("Рассылка");
        
        docFactory.saveDocument(doc);
        docFactory.saveDocument(enclosureXML);
        docFactory.saveDocument(enclosureZIP);
		
		// сохраним текст сообщения
		PensUtil.createTextDocAttach(doc.getContent());
		// сохраним вложения 
		createAttachement(enclosureXML, xml);
		// The XML and the zip each get their own enclosure document, one file per enclosure.
		createAttachement(enclosureZIP, archive);
		
		// заполняем адресатов
		setDestination(doc, ag);
		setDestination(enclosureXML, ag);
		setDestination(enclosureZIP, ag);
		docFactory.saveDocument(doc);
		docFactory.saveDocument(enclosureXML);
		docFactory.saveDocument(enclosureZIP);
		
		// сохраним связи
		CommonUtils.createLink(doc, enclosureXML);
		CommonUtils.createLink(doc, enclosureZIP);
		doc.getContent().getLinks().save();
        enclosureXML.getContent().getLinks().save();
        enclosureZIP.getContent().getLinks().save();
        
        // подтвердим изменения
        docFactory.saveDocument(enclosureXML);
        docFactory.saveDocument(enclosureZIP);
        docFactory.saveDocument(doc);
		} catch (Exception e) {
			// Deleting each of the three documents is tried separately, and delete errors are
			// swallowed, so the first exception is the one rethrown.
			for (Doc d : new Doc[] {doc, enclosureXML, enclosureZIP}) {
				try {
					deleteDoc(d);
				} catch (Exception ignored) {
				}
			}
			throw e;
		}
        
	}
    private void setDestination(Doc doc, AbonentGroup abGrp) throws Exception
    {
    	try{
    		List<ExternalOrg> abList = Session.getCoreManager().getOrgManager().getExternalOrgs(abGrp);
        	// Recipients are added only when the document has none yet. Each organisation in the
        	// group becomes one destination.
        	if (doc.getDestinations().isEmpty()){
        		List<DocDestination> destList = new ArrayList<DocDestination>(1);
        		for ( ExternalOrg extOrg : abList)
        		{
        			DocDestination dest = new DocDestination(extOrg);
        			destList.add(dest);
        		}
        		Session.getCoreManager().getDocDestinationManager().setDestinations(doc, destList);
    		}
    	} catch (SQLException sqle){
    		// On a database error the document is deleted here, and the generic exception then
    		// reaches the cleanup in `createDocs`, which tries to delete it again and ignores any
    		// error.
    		deleteDoc(doc);
    		throw new Exception("Невозможно выбрать корреспондентов.");
    	}
    	
    }
    /** Вставка файла в виде вложения */
    protected void createAttachement(Doc doc, File file) throws Exception
	{
 		DocAttach docAttach = PensUtil.createDocAttach("PFRписьмоПриложение");

 		docAttach.setRemoveSource(false);
 		docAttach.setDataFile(file);

 		// The file name fills the FileName parameter. The attachment type's name fills the Comment
 		// parameter and is passed to `setPFRAttachParams` as well.
 		docAttach.getData().setTextParam(AttachParams.FileName, file.getName());
 		docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());

 		PensUtil.setPFRAttachParams(docAttach, file.getName(), docAttach.getAttachType().getName(), null, (String) null);

 		doc.getContent().getAttaches().addAttach(docAttach);
 		// The document is saved right after each attachment is added.
 		DocumentFactory.getInstance().saveDocument(doc);
 	}
    public boolean deleteDirectory(File path) {
		// Deletion is depth-first, since a folder must be empty before `delete` succeeds. The
		// result reflects only the top folder, and it is false when the path does not exist.
		if( path.exists() ) {
		    File[] files = path.listFiles();
		    for(int i=0; i<files.length; i++) {
		       if(files[i].isDirectory()) {
		         deleteDirectory(files[i]);
		       }
		       else {
		         files[i].delete();
		       }
		    }
		  }
		  return(path.delete());
		}
    public boolean deleteDirectoryWithExcludedFiles(File path, List excludedFiles) {
		if( path.exists() ) {
		    File[] files = path.listFiles();
		    for(int i=0; i<files.length; i++) {
		       // Subfolders are removed whole, whatever the exclusion list holds. An excluded file
		       // that stays makes the final `delete` of the folder fail, so the folder is kept and
		       // false is returned.
		       if(files[i].isDirectory()) {
		         deleteDirectory(files[i]);
		       }
		       else 
		    	   if ( excludedFiles.isEmpty() ) {
		    	         files[i].delete();
		    	   } else
		    		   if ( excludedFiles.contains(files[i])) continue;
		    		   else files[i].delete();
		      
		    }
		  }
		  return(path.delete());
		}
    // Установка надписей кнопок в сообщениях JOptionPane
    public void setDefaultsBtnsName(boolean useNewValues){
    	// Both branches write the same Cancel, No and Yes labels and differ only in the OK text.
    	// The values go into the global UIManager, so they apply to every later JOptionPane.
    	if (!useNewValues){
    		UIManager.put("OptionPane.cancelButtonText", "Отмена");
    		UIManager.put("OptionPane.noButtonText", "Нет");
    		UIManager.put("OptionPane.okButtonText", "OK");
    		UIManager.put("OptionPane.yesButtonText", "Да");
    	}
       	else{
    		UIManager.put("OptionPane.cancelButtonText", "Отмена");
    		UIManager.put("OptionPane.noButtonText", "Нет");
    		UIManager.put("OptionPane.okButtonText", "Продолжить");
    		UIManager.put("OptionPane.yesButtonText", "Да");
    	}
       	}
    /* Удаляем документ с вложениями, линками */
    public void deleteDoc(Doc doc) throws Exception{
    	// Links and attachments are cleared from the content before the document itself is
    	// deleted.
    	doc.getContent().getLinkList().clear();
		doc.getContent().clearAttaches();
		DocumentFactory.getInstance().deleteDocument(doc, true);
    	
    }
    
    // имя архива обновления
    public static final String archive = "upgrade.zip";

}
