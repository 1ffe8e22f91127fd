/*
 * Checks a log folder for a failed-package flag and, if the flag is set, builds and saves a new
 * document of type DOCLOG with result.txt attached. createDocLog first calls isErrorFile. It then
 * looks up the type, fills the new document with the "New" fill group, adds the attachment and
 * saves. Every failure is turned into a returned message instead of being thrown, so an empty
 * string means either no errors were flagged or the log document was saved.
 */
package ru.priretec.bk;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ESaveFailure;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.proc.fill.FillGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ProgramCheckIS  {

//	 лог по ошибкам
	private static final String ATTR_FILENAME_CHECK = "check_fl.txt";
//	 лог по ошибкам
	private static final String ATTR_FILENAME_RESULT = "result.txt";

//	 Статус пакета
	private static final String	ATTR_PACK_IS_NOT_OK 	= "1";
	
//	 тип документа - лог по ошибкам в PFR
	private static final String ATTR_ERROR_DOC_TYPE = "DOCLOG";

//	Cp866
	private static final String ATTR_CP_FILE = "Cp866";

	private static final String ATTR_COMMENT_FOR_FILENAME = "Файл с ошибками от ПФР";

	private static final String ATTR_ATTACH_TYPE = "BinaryFileРезультат обработки в ПФР";;
	
	private static final boolean removeSourceFile = false;

	/**
	 * Проверка на ошибки в пакете
	 * 
	 * @throws Exception
	 */
	public static boolean isErrorFile(String pathLog) throws Exception{
		boolean retValue = false;
		File log = new File(pathLog, ATTR_FILENAME_CHECK);
		BufferedReader bufferReader = new BufferedReader (new InputStreamReader (new FileInputStream(log), ATTR_CP_FILE));
		// Only the first line of check_fl.txt, read as Cp866, is checked. "1..." gives true,
		// "0..." gives false, and an empty file gives false. A missing file makes FileInputStream
		// throw, and that exception propagates to the caller.
		String buff = bufferReader.readLine();
		if(buff == null || buff.length() == 0) {
			retValue = false;
		}
		else if (buff.substring(0,1).equals(ATTR_PACK_IS_NOT_OK)) {
			retValue = true;
		}
		bufferReader.close();
		return retValue;
	}

    /**
     * создание электронного документа с ошибками от ПФР
     *
     * @param pathLog путь к папке с текстовым файлом
     * @return строку с описанием ошибки или пусту строку если ошибка ошибок не обноружено
     */
	public static String createDocLog(String pathLog) {
		try {
			// Any failure while reading the flag file, including a missing file, is returned as
			// its message.
			if(!isErrorFile(pathLog)){
				return "";
			}
		} catch (Exception ex) {
			return ex.getMessage();
		}
		
		Doc docLog = null;
		DocType docType = null;
		try {
			docType = DocType.getType(ATTR_ERROR_DOC_TYPE);
		} catch (EUnknownDocType ex) {
			return ex.getMessage();
		}

		// getType can throw for an unknown name, and a null result is also reported as text.
		if (docType == null) {
			return "DocType = null";
		}
		
		docLog = new Doc(docType);

		FillGroup fill = null;
		try {
			// The fill group runs on the new document's content before the attachment is added.
			fill = FillGroup.getFillGroup(docType, "New");
			fill.processDoc(docLog.getContent());
		} catch(Exception ex) {
			return ex.getMessage();
		}
		
		try {
			addDocAttach(docLog, pathLog);
		} catch(Exception ex) {
			return ex.getMessage();
		}

		try {
			// Saving is reached only after the fill and the attachment have both succeeded.
			docLog.save();
		} catch(ESaveFailure ex) {
			return ex.getMessage();
		}

		return "";
	}

	/**
	 * Добавление вложения
	 * @throws Exception 
	 */
	private static void addDocAttach(Doc docLog, String pathLog) 
			throws Exception {
		String attachType = ATTR_ATTACH_TYPE;
		File file = new File(pathLog, ATTR_FILENAME_RESULT);
		AttachType attType = AttachType.getAttachType(ATTR_ATTACH_TYPE);
		attType.registerType();
		AttachData attData = attType.createData();
		attData.setRemoveSource(removeSourceFile);
		attData.setDataFile(file);
		// The attachment's FileName is "result.txt" and its Comment is the fixed text from
		// ATTR_COMMENT_FOR_FILENAME.
		attData.setParamFromText("FileName", file.getName());
		attData.setParamFromText("Comment", ATTR_COMMENT_FOR_FILENAME);
        DocAttach attach = attType.createAttach(attData);
        List list = docLog.getContent().getAttachList();
        // A null list is replaced with a new one. The attachment is appended and the list is set
        // back, so attachments already in the list are kept.
        if(list == null){
            list = new ArrayList();
        }
        list.add(attach);
        docLog.getContent().setAttachList(list);
	}
}
