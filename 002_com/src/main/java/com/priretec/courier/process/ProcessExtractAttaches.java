/*
 * Saves the attachments of each document in a list, and of every document reachable from it
 * through links, into a folder the user picks once per run. The list-level execute asks for the
 * folder, stores it in selectedPath, and calls the single-document execute for each document until
 * the iterator ends or the progress indicator is cancelled. The single-document execute uses the
 * first attachment's file name to decide whether the old format applies. recursiveFindLink then
 * walks the links, visiting each DBID once through passedNodes, and extractAttaches hands each
 * attachment to saveAttach, which filters it and writes it.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.StringTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;

import ru.priretec.core.Log;

public class ProcessExtractAttaches extends DocListProcess {

	public IProgressIndicator pi;
	
	/**
	 * Target folder chosen in the list-level execute. It must be set before the single-document
	 * execute runs, because extraction reads it from here rather than from a parameter.
	 */
	String selectedPath;
	
	/**
	 * Both paths are made canonical so that .. parts and links are resolved before the check. A
	 * name that resolves to the folder itself, or to anywhere outside it, raises IOException; e.g.
	 * folder /out with name ../a.txt resolves to /a.txt, which is rejected.
	 */
	private static File resolveInDir(String dir, String name) throws IOException {
		File baseDir = new File(dir).getCanonicalFile();
		File target = new File(baseDir, name).getCanonicalFile();
		if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
			throw new IOException("Недопустимое имя файла вложения: " + name);
		}
		return target;
	}
	
	/**
	 * The stream is closed even if reading the data fails. A FileNotFoundException from opening
	 * the file is only logged, so saveAttach shows no message for it; other exceptions propagate
	 * to saveAttach.
	 */
	private void copyFileContent(DocAttach attach, File file) throws Exception{
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				attach.getData().readData(os);
			} finally {
				os.close();
			}
		} catch (FileNotFoundException fnfe) {
			Log.error("Файл вложения не записан: "+fnfe.getMessage(), fnfe);	
		}
	}

	/**
	 * Сохраняет вложение в каталог pathToSave; для файлов старого формата
	 * к имени добавляется признак _NO
	 */
	private void saveAttach(DocAttach attach, String pathToSave, boolean withTrFile, String signAttachFileName, boolean isOldFormatNotMainDoc){
		// These filters skip an attachment before anything is written: this attachment type, TR_
		// files unless withTrFile is set, any opis.xml, and .info files.
		if(attach.getAttachType().getSystemName().equals("MNSNotSignописаниеПакета")){
			return;
		}
		if(attach.getData().getTextParam(AttachParams.FileName).indexOf("TR_")!=-1 && !withTrFile){
			return;
		}
		if(attach.getData().getTextParam(AttachParams.FileName).toLowerCase().indexOf("opis.xml")!=-1){
			return;			
		}
		if(attach.getData().getTextParam(AttachParams.FileName).endsWith(".info")){
			return;			
		}
		// For .eml files the caller's arguments are overridden: the file always gets a numbered
		// name with no suffix, or the suffix NO for an old-format linked document.
		if(attach.getData().getTextParam(AttachParams.FileName).toLowerCase().endsWith(".eml")){
			withTrFile = true;
			signAttachFileName = null;
			if(isOldFormatNotMainDoc)
				signAttachFileName = "NO";
		}

		// Checked only after the filters, so a null folder skips silently without an error
		// message.
		if (pathToSave == null) return;

		try {

            if ( attach != null ){
            	String fname = attach.getData().getTextParam(AttachParams.FileName);
            	
            	if (withTrFile) { // подбираем свободное имя файла с порядковым номером
            		// Example: report.xml with suffix NO becomes report_000_NO.xml, or
            		// report_001_NO.xml if that name already exists in pathToSave.
            		fname=getFileNameForTrFile(pathToSave, fname, signAttachFileName);
            	}
            	// For an old-format linked document with a sign file name other than NO, _NO is
            	// inserted before the last extension, e.g. a.xml becomes a_NO.xml. This happens
            	// only when MNSUtils.getFileNameWithOneExt returns the name unchanged.
            	if (isOldFormatNotMainDoc) { //support old format
            		if(signAttachFileName!=null){
            			if(!signAttachFileName.equalsIgnoreCase("no")){
            				if(fname.equals(MNSUtils.getFileNameWithOneExt(fname))){
				            	int index = fname.lastIndexOf('.');
								if(index>=0){
									fname = fname.substring(0, index)+"_NO"+fname.substring(index);
								}
            				}
		            	}
            		}	
            	}
                File selectedFile = resolveInDir(pathToSave, fname);
                copyFileContent(attach, selectedFile);
            }

        } catch ( Exception ex ) {
            // Errors are shown once per attachment and not rethrown, so the remaining attachments
            // and documents are still processed.
            MsgBox.showErrorMessage ( UITools.getActiveWindow (), "Ошибка при сохранении вложения:", ex );
        }
	}

	/**
	 * распаковывает вложения дока, подробнее описано в теле метода
	 * @param doc
	 * @param pathToSave
	 * @param isOldFormatNotMainDoc
	 * @throws Exception
	 */
	private void extractAttaches(Doc doc, String pathToSave, boolean isOldFormatNotMainDoc) throws Exception{
		if(doc!=null){
			// An MNS_ERROR document with a transaction root saves every attachment under a
			// numbered name. Non-.eml attachments take the root's sign-needed file name as suffix.
			// All other documents save attachments under their own names, with TR_ files skipped.
			for (DocAttach docAttachIt : doc.getContent().getAttaches()) {
				//если это есть ошибка - будем его родителя использовать для подписных аттачей
				if(doc.getType().getSystemName().equalsIgnoreCase("MNS_ERROR")){
					// Looked up again for every attachment, so the transaction query runs once per
					// attachment of the error document.
					Doc superMainDoc = getSuperMainDoc(doc);
					if(superMainDoc !=null){
						//если есть предшествующий документ
						//то все файлы будут TR_ файлами
						if(docAttachIt.getData().getTextParam(AttachParams.FileName).toLowerCase().endsWith(".eml")){
							//.eml файлы сохраняем без файла-признака
							saveAttach(docAttachIt, pathToSave, true, null, isOldFormatNotMainDoc);
						}else{
							saveAttach(docAttachIt, pathToSave, true, getSignAttachFileName(superMainDoc), isOldFormatNotMainDoc);
						}
						
					}else{
						saveAttach(docAttachIt, pathToSave, false, null, isOldFormatNotMainDoc);
					}					
				}else{
					saveAttach(docAttachIt, pathToSave, false, null, isOldFormatNotMainDoc);					
				}
			}
		}
	}

	/**
	 * получаем документ с наименьшим DBID среди документов транзакции,
	 * найденной по PACKET_ID вложения; если транзакция не найдена - null
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	private static Doc getSuperMainDoc(Doc doc) throws Exception{
		
		Doc superMainDoc = null;
		List<Doc> docTransactionList = null;
    	// Each iteration overwrites the list, so only the last attachment's PACKET_ID is used.
    	// With no attachments the result stays null.
    	for(DocAttach dA : doc.getContent().getAttaches()){
    		docTransactionList = MNSUtils.getDocsByTransactionID(dA.getData().getTextParam("PACKET_ID"));
    	}
    	if(docTransactionList != null){
    		// Keeps the document with the smallest DBID; e.g. DBIDs 7, 3, 5 give 3. An empty list
    		// returns null.
    		for(Doc transDoc: docTransactionList){
    			if(superMainDoc!=null)
	    			if(transDoc.getDBID()>=superMainDoc.getDBID()){
	    				continue;
	    			}
				superMainDoc = transDoc;
    		}
    		return superMainDoc;
    	}
		
		return superMainDoc;
	}
	
	/**
	 * DBIDs already handled, cleared at the start of each single-document execute. A document
	 * linked from two list entries is therefore extracted once per entry.
	 */
	ArrayList<Integer> passedNodes = new ArrayList<Integer>();
	
	/**
	 * для всех документов и связанных с ним во входной папке
	 * вызываем метод, распаковывающий с него вложения
	 * 
	 * isOldFormat - если имя файла вложения соответствует шаблону старого формата
	 * @param doc
	 * @throws Exception
	 */
	private void recursiveFindLink(Doc doc, boolean isOldFormat) throws Exception{
		//рекурсия зацикливается, потому что документы бегают по ссылкам
		//туда-сюда, поэтому записываем в спец.массив
		if(!passedNodes.contains(doc.getDBID())){
			if(isOldFormat){
				// The document counts as the old-format main one when no linked document has a
				// smaller DBID. It is then extracted without the old-format naming; every other
				// document gets that naming.
				if(doc.getDBID() == getSuperMainDocOldFormat(doc).getDBID()){
					extractAttaches(doc, selectedPath, false);
				}else{
					extractAttaches(doc, selectedPath, true);
				}
			}else{
				extractAttaches(doc, selectedPath, false);
			}
			// The DBID is recorded before links are followed, which stops endless recursion
			// between documents that link to each other.
			passedNodes.add(doc.getDBID());
			List<Link> linkContent = doc.getContent().getLinks().getLinks();
			for (Link link : linkContent) {
				if(link == null)
					continue;
				Doc linkDoc = link.getLinkDoc();
				if(linkDoc == null)
					continue;
				recursiveFindLink (linkDoc, isOldFormat);
			}
		}
	}
	
	/**
	 * Returns the last linked document, in link order, whose DBID is smaller than doc's, or doc
	 * itself if there is none; e.g. doc 10 linked to 4, 12, 6 gives 6, not 4.
	 */
	private static Doc getSuperMainDocOldFormat(Doc doc) throws Exception{
		Doc superMainDoc = doc;
		for(Link link : doc.getContent().getLinkList()){
			if(link == null)
				continue;
			Doc linkDoc = link.getLinkDoc();
			if(linkDoc == null)
				continue;
			if(linkDoc.getDBID() < doc.getDBID())
				superMainDoc = linkDoc;
		}
		return superMainDoc;
	}
	
	public boolean execute(Doc doc) throws Exception {
		
		if ( doc == null )
            return false;
		
		try {
			//если формат старый или новый
			passedNodes.clear();
			// This needs at least one attachment; an empty list throws here, and the error is
			// wrapped into ECheckFailed below. The first attachment's name decides the format for
			// the whole linked group.
			String zipFileName = doc.getContent().getAttachList().get(0).getData().getTextParam(AttachParams.FileName);
			Object[] obj = MNSDocumentPropertyOldFormat.getPropertyByFileNamePattern(
					zipFileName, 1);
			boolean isOldFormat=false;
			if(obj != null)
				if(obj.length>0)
					isOldFormat=true;
			
			if(isOldFormat){
				//в старом формате сперва распакуем самый главный документ
				extractAttaches(getSuperMainDocOldFormat(doc), selectedPath, false);
			}
			recursiveFindLink (doc, isOldFormat);
		}	catch ( Exception ex ) {
            throw new ECheckFailed ( "Ошибка при распаковке вложений документа " + doc.getName() + "!\n" + ex.getMessage(), ex );
        }
        
        return true;
	}
	
	/**
	 * Исполнение процесса
	 * @param pi Индикатор процесса
	 * @param docIterator Итератор по списку документов
	 * @throws Exception ошибка возникшая при исполнении
	 */
	@Override
	public List<ProcessResult> execute(IProgressIndicator pi, DocIterator docIterator) throws Exception {
		// The run does nothing unless MNS.ExportDocMan equals true, ignoring case. A missing
		// setting is also logged.
		String useExportDocManXML = Session.getSession().getConfig().getProperty("MNS.ExportDocMan");
		if (useExportDocManXML == null) {
			Log.error("Конфигурационный параметр MNS.ExportDocMan задан не верно");
			return getProcessResult();
		}
		if(!useExportDocManXML.equalsIgnoreCase("true")) return getProcessResult();
		// The last chosen folder is kept in session state and used as the chooser's starting
		// folder. If it is absent, the working directory is used.
		String pathToSave = Session.getSession().getStateHolder().getProperty("MNS.ChoosedDir");
		if(pathToSave==null){
			pathToSave = System.getProperty("user.dir");
		}else{
			if(new File(pathToSave)==null)
				pathToSave = System.getProperty("user.dir");
		}

		final File dir = new File(pathToSave);
		JFileChooser chooser = new AdvancedFileChooser(dir);
		chooser.setFileSelectionMode ( JFileChooser.DIRECTORIES_ONLY );

		if (chooser.showSaveDialog(UITools.getActiveWindow()) == JFileChooser.CANCEL_OPTION)
			return getProcessResult();

		if (chooser.getSelectedFile() == null) return getProcessResult();

		String sel = chooser.getSelectedFile().getAbsolutePath();
		selectedPath = sel;

		Session.getSession().getStateHolder().setProperty("MNS.ChoosedDir", sel);

		int count = 0;
		// Each document's failure is recorded as a ProcessResult and the loop goes on. Progress is
		// the number of documents handled so far.
		while ( docIterator.hasNext() && (!pi.isCancelled()) ){
			Doc doc = docIterator.next();
			try {
				this.execute(doc);
            } catch ( Exception ex ) {
                fireProcessResult ( new ProcessResult( doc, ex ) );
            }
			count++;
			pi.setProgress(count);
		}
		return getProcessResult();
	}
	
	/**
	 * получает имя файла вложения, требующего подписи, у присланного doc
	 * @return
	 */
	private String getSignAttachFileName(Doc superMainDoc) throws Exception{
		// An empty string rather than null is returned, so getFileNameForTrFile still appends an
		// underscore suffix; e.g. a.xml becomes a_000_.xml.
		if(superMainDoc==null){
			return "";
		}
		DocAttach docAttach = MNSUtils.getSignNeededAttach(superMainDoc);
		if(docAttach==null)
			return "";
		return docAttach.getData().getTextParam(AttachParams.FileName);
	}

	/**
	 * Builds base_NNN[_suffix].ext with a zero-padded three-digit counter starting at 000 and
	 * returns the first name not present in path. The extension is the text after the last dot.
	 * With no dot, the whole name serves as both base and extension, e.g. data gives
	 * data_000.data.
	 */
	protected static String getFileNameForTrFile(String path, String _fname, String suffix) {
		String fname = _fname;
		int index = fname.lastIndexOf('.');
		if(index>=0){
			fname = fname.substring(0, index);
		}
		int count=0;
		while(true){
			String newName = "";
			if(suffix!=null){
				newName = fname+"_"+StringTools.padLeft(count+"", 3, '0')+"_"+suffix+"."+_fname.substring(_fname.lastIndexOf('.')+1);
			}else{
				newName = fname+"_"+StringTools.padLeft(count+"", 3, '0')+"."+_fname.substring(_fname.lastIndexOf('.')+1);
			}
			File newFile = new File(path, newName);
			if(!newFile.exists())
				return newName;
			count++;
		}
	}
}
