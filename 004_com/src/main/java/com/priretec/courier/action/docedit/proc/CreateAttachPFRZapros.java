/*
 * Builds a small XML request from four document fields and attaches it to the document.
 * WriteZaprosXML writes one element per field into a temporary file and returns it. invoke then
 * puts that file into the first existing attachment, or creates an attachment of type "PFRЗапрос"
 * named запрос.xml when the document has none.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.priretec.core.xml.Dom;

public class CreateAttachPFRZapros extends AbstractEditProc {
	/**
	 * Names of the document fields read for the request.
	 */
	private final String ATTR_ZAPROS_CODEUPFR = "CODEUPFR";
	private final String ATTR_ZAPROS_REGNUM = "REGNUM";
	private final String ATTR_ZAPROS_KODOTVETA = "KodOtveta";
	private final String ATTR_ZAPROS_DATE = "DATE";
	
	public CreateAttachPFRZapros(){
		super("Формирование вложения запрос");
	}
	
	public CreateAttachPFRZapros(String title){
		super(title);
	}
	
	/**
	 * Записывает xml файл учитывая документ и возвращает файл,
	 * в который он записал. 
	 * @param docContent документ на основе которого формируется вложение
	 * @return возвращается сформированный файл вложения
	 * @throws ParserConfigurationException
	 * @throws TransformerException
	 * @throws IOException
	 */
	private File WriteZaprosXML(DocContent docContent) throws ParserConfigurationException, TransformerException, IOException{
		Document doc = Dom.create();
		// Child elements are appended in a fixed order: department code, registration number,
		// answer code, date.
		Element rootElement = doc.createElement("запрос");
		
		Element CODEUPFR = doc.createElement("кодУПФР");
		CODEUPFR.appendChild(doc.createTextNode(docContent.getField(ATTR_ZAPROS_CODEUPFR).getValue()));
		rootElement.appendChild(CODEUPFR);
		
		Element REGNUM = doc.createElement("регистрационныйНомерПлательщика");
		REGNUM.appendChild(doc.createTextNode(docContent.getField(ATTR_ZAPROS_REGNUM).getValue()));
		rootElement.appendChild(REGNUM);
		
		Element KodOtveta = doc.createElement("кодОтвета");
		KodOtveta.appendChild(doc.createTextNode(docContent.getField(ATTR_ZAPROS_KODOTVETA).getValue()));
		rootElement.appendChild(KodOtveta);
		
		Element toDate = doc.createElement("наДату");
		// The date field is converted from day.month.year to year-month-day followed by T00:00:00,
		// since the parsed date has no time part.
		SimpleDateFormat okFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = null;
		try {
			SimpleDateFormat oldFormat = new SimpleDateFormat("dd.MM.yyyy");
			date = oldFormat.parse(docContent.getField(ATTR_ZAPROS_DATE).getValue().trim());
		} catch (ParseException e) {
			Msg.logMessage("Не удается конвертировать дату: " + e);
		}
		toDate.appendChild(doc.createTextNode(date != null ? okFormat.format(date) : ""));
		rootElement.appendChild(toDate);
		
		doc.appendChild(rootElement);
		// A temporary file with this name prefix receives the XML and is returned for the
		// attachment.
		File f = CFile.createTempFileName("Запрос", null);
		Dom.write(doc, f);
		return f;
	}	
	
	@Override
	public void invoke(IEditActionAccess editAccess, DocContent docContent, String parameter) {
		File f = null;
		//записываем данные из документа в файл и возвращаем его
		try {
			// Each failure is only logged; f then stays null and is still passed to the attachment
			// step below.
			f = WriteZaprosXML(docContent);
		} catch (ParserConfigurationException e) {
			Msg.logStackTrace(e);
		} catch (TransformerException e) {
			Msg.logStackTrace(e);
		} catch (IOException e) {
			Msg.logStackTrace(e);
		}
		try {
			List<DocAttach> atList = docContent.getAttachList();
			//если хоть одно вложение есть перезаписываем его
			if(!atList.isEmpty()){
				DocAttach da = atList.get(0);
				da.setDataFile(f);
			} else {
			//если вложений нет, то создаем новое
				AttachType type = AttachBuilder.getInstance().findAttachType("PFRЗапрос");
				DocAttach da = type.createAttach(type.createData());
				da.setRemoveSource(true);
				da.setDataFile(f);
				// The file name parameter is set only on a newly created attachment; an existing
				// one keeps its own.
				da.getData().setTextParam(AttachParams.FileName, "запрос.xml");
				docContent.getAttaches().setAttach(da);
			}
		} catch (Exception e) {
			Msg.logStackTrace(e);
		}
		
	}
	
	
	
}
