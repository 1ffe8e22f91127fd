/*
 * Copies configured files into directories that can depend on a document field, for documents of
 * one registration type. Each file entry gives a target directory, which may hold a {FIELD}
 * placeholder replaced by that field's value, and a source directory. The target file is emptied
 * or created first, then the source file's bytes are copied into it. A set of key fields can block
 * the copy: if any of them holds its configured value, nothing is copied. The two static maps
 * start with defaults and are replaced by init, so all instances share the entries from the last
 * init.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CopyFileFromCard extends AbstractEditProc {

	/**
	 * Document field name to value; a document whose field equals any of these values is skipped.
	 */
	private static Map<String, String> keyFields = new HashMap<String, String>(); 
	/**
	 * File name to a two-element list: index 0 is the target directory, index 1 the source
	 * directory.
	 */
	private static Map<String, List<String>> files = new HashMap<String, List<String>>(); 
	
	static {
		// Defaults in force until init runs: skip when CopyFile is "1", and copy upgrade.xml from
		// Clients\example\ into Clients\ plus the SYSTEMNAME_S value.
		keyFields.put("CopyFile", "1");
		List<String> file = new ArrayList<String>();
		file.add("Clients\\{SYSTEMNAME_S}\\");
		file.add("Clients\\example\\");
		files.put("upgrade.xml", file);
	}
	
	public CopyFileFromCard(){
		super("Копирование файлов");
	}

	public void init(Element xnode) {
		super.init(xnode);
		
		keyFields = new HashMap<String, String>();
		files = new HashMap<String, List<String>>();
		
		// Each files element supplies filename, indir (target, index 0) and outdir (source, index
		// 1); a repeated filename keeps the later entry.
		NodeList nodeList = xnode.getElementsByTagName("files");
		for (int i=0; i<nodeList.getLength(); i++){
			Element elem = (Element) nodeList.item(i);
			List<String> file = new ArrayList<String>();
			file.add(elem.getAttribute("indir"));
			file.add(elem.getAttribute("outdir"));
			files.put(elem.getAttribute("filename"), file);
		}
		nodeList = xnode.getElementsByTagName("keyfields");
		for (int i=0; i<nodeList.getLength(); i++){
			Element elem = (Element) nodeList.item(i);
			keyFields.put(elem.getAttribute("doc"), elem.getAttribute("value"));
		}
		
	}
	
	/**
	 * Создается файл с именем currentFileName, если он существует, то он 
	 * удаляется и создается другой пустой файл
	 * 
	 * Путь файла - currentInDir, чтоб взять путь копируемого файла
	 *            - {poleDocumenta} - заменяется значением поля документа
	 */
	@Override
	public void invoke(IEditActionAccess editAccess, DocContent docContent, String parameter) {
		
		copyFile(docContent);
		
	}	
	public void copyFile(DocContent docContent){

		// Only documents whose TYPEREG field equals this registration text are processed; a null
		// value skips everything.
		if (docContent.getField("TYPEREG").getValue() != null && docContent.getField("TYPEREG").getValue().equals("Регистрация Страхователя")){
			if (!checkField(docContent)){
				System.out.println("!checkField(doccontent) = RETURN");
				return;
			}
			
			Set setKey = files.keySet();
			Iterator iterator = setKey.iterator();
			
			// HashMap order is not fixed, so files are handled in no set order, and the first
			// failure prints its trace and stops the rest.
			while(iterator.hasNext()){
				
				String currentFileName = (String) iterator.next();
				ArrayList file = (ArrayList) files.get(currentFileName); 
				String currentInDir = (String)file.get(0);
				String currentOutDir = (String)file.get(1);
	
				try{
					// The target is prepared before the source is checked: created empty, or
					// deleted and recreated if it exists.
					File fileInDir = filePatch(docContent, currentInDir, currentFileName);
					if (!fileInDir.exists()){
						if (!fileInDir.createNewFile()) throw new Exception("Ошибка создания файла: " + fileInDir.getName());
					} else {
						if (fileInDir.delete()){
							if(!fileInDir.createNewFile()) throw new Exception("Ошибка удаления старого файла: " + fileInDir.getName());
						}
					}

					File fileOutDir = filePatch(docContent, currentOutDir, currentFileName);
					// A missing source is found only after the target was emptied, so that target
					// is left empty.
					if (!fileOutDir.exists()) throw new Exception("Файл с именем: " + fileOutDir + " не существует");
					copyFile(fileOutDir, fileInDir);
					
				} catch (Exception ex){
					ex.printStackTrace();
					return;
				}
			}
				
		}
		
	}
	
	/**
	 * Copies byte by byte through buffered streams; the output stream truncates the target and is
	 * closed before the input.
	 */
	private void copyFile(File sourceFile, File targetFile) throws IOException{
		
		BufferedInputStream is = new BufferedInputStream(
				new FileInputStream(sourceFile));
		try {
			BufferedOutputStream os = new BufferedOutputStream(
					new FileOutputStream(targetFile));
			try {
				int i;
				while ((i = is.read()) != -1) {
					os.write(i);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
		
	}
	
	private File filePatch(DocContent docContent, String currentInDir, String currentFileName){

		final String patch = getPatch(currentInDir);
		String patchNew;
		// Значит в patch передана абсолютная ссылка (D:\testfold\)
		if (patch.indexOf("{")==-1){
			if (!new File(patch).exists()) {
				new File(patch).mkdirs(); // создаем каталог, если его не существует
			}
			return new File(patch+currentFileName);

		// Передан путь Clients\{SYSTEMNAME_S}\
		} else {
			
			final String prefix = patch.substring(0, patch.indexOf("{")); // Clients\
			
			final String fieldName = patch.substring(patch.indexOf("{")+1, patch.indexOf("}")); // SYSTEMNAME_S
			final String fieldValue = docContent.getField(fieldName).getValue();
			
			final String suffix = patch.substring(patch.indexOf("}")+1); // \
			
			patchNew = prefix + fieldValue + suffix;
			// The substituted path must resolve inside the prefix directory; a value such as
			// "..\x" resolves outside and raises IllegalArgumentException, which copyFile catches,
			// printing the trace and stopping.
			if (!isInsideDir(new File(prefix), new File(patchNew))) {
				throw new IllegalArgumentException("Недопустимое значение поля " + fieldName + ": " + fieldValue);
			}
			if (!new File(patchNew).exists()) {
				new File(patchNew).mkdirs(); // создаем каталог, если его не существует
			}
			return new File(patchNew+currentFileName);
		}
		
	}
	
	
	/**
	 * Canonical paths resolve ".." segments; a trailing separator is added so that "C:\a\Clients2"
	 * is not taken as inside "C:\a\Clients". A resolution error counts as outside.
	 */
	private boolean isInsideDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			if (targetPath.equals(basePath)) {
				return true;
			}
			String baseWithSep = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(baseWithSep);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Example: "Clients\x\" with user.dir "D:\app" becomes "D:\app\Clients\x\"; a path with a
	 * drive colon is returned unchanged.
	 */
	private String getPatch(String currentInDir) {
		// A path with no ":" (no drive) is taken relative to user.dir.
		if (currentInDir.indexOf(":")==-1){ 
			return System.getProperty("user.dir") + File.separator + currentInDir;
		} else {
			return currentInDir;
		}
	}
	

	/**
	 * Returns false as soon as any configured field's document value equals its configured value,
	 * and true when none match or the map is empty.
	 */
	private boolean checkField(DocContent docContent){
		Set setKey = keyFields.keySet();
	    Iterator iterator = setKey.iterator(); 
		while(iterator.hasNext()){
		   String key = (String) iterator.next();
		   
		   if (keyFields.get(key).equals(docContent.getField(key).getValue())){
			   return false;
		   }
		}
		
	  /*Значит не совпало*/
	  return true;
	}
	
}
