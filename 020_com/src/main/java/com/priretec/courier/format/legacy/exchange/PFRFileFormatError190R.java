package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorReader;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Класс для входящего документа "Ошибка при приеме" источника "ПФР"
 */
public class PFRFileFormatError190R extends PFRFileFormatMain190R
{
	/**
	 * Filled by processFile and read by linkDocs. Nothing in this class removes entries.
	 */
	protected final List docs;

	public PFRFileFormatError190R()
	{
		this.docs = new ArrayList();
	}

	/**
	 * Attachment type whose attachments receive the ID_FILE parameter in setAttachParam.
	 */
	private static final String ERROR_ATTACH_TYPEE 		= "PFR" + "Ошибка при приеме";

	private final String DESC_ATTACH_TYPEE		= "PFRNotSign" + "Описание транспортного контейнера";

	public void setAttachParam(Doc doc, String id, PFRPacketOut pfrPacket) throws Exception
	{
		List docAttachs = doc.getContent().getAttachList();

		for (Iterator iterator = docAttachs.iterator(); iterator.hasNext();)
		{
			DocAttach docAttach = (DocAttach) iterator.next();

			if (docAttach.getAttachType().equals(AttachType.getAttachType(PFRFileFormatError190R.ERROR_ATTACH_TYPEE)))
			{
				docAttach.addParam(AttachParam.getParam("ID_FILE"), id);

				List docAttachList = DocAttach.getAttachList(doc.getDBMS(), doc.getDBID());
				// The position passed to save is one past the number of attachments currently
				// stored for the document. The stored list is reread for each matching attachment.
				docAttach.save(doc.getDBMS(), doc, docAttachList.size()+1);
			}
		}
	}

	/**
	 * Метод добавления к пакету упакованного файла описания ошибочного пакета
	 * @param doc Doc - документ, добавляемый к пакету
	 * @param pfrPacket PFRPacketOut - целевой пакет
	 * @return SendBatch - созданный для документа SendBatch
	 * @exception Exception - у документа нет файла описания пакета
	 */
	protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception
	{
		SendBatch sb = createSendBatch(doc);

		PFRDocumentOut descriptionDoc = new PFRDocumentOut();

		// The same UUID gives both the id and the file name, for example "abc" becomes "abc.bin".
		String uuid = UUIDString.getID();
		descriptionDoc.setContentType("xml");
		descriptionDoc.setFileName(uuid + ".bin");
		// The original name equals the generated ".bin" name and is passed to zipFile.
		descriptionDoc.setOriginalFileName(descriptionDoc.getFileName());
		descriptionDoc.setId(uuid);
		descriptionDoc.setType("описаниеОшибочногоПакета");
		descriptionDoc.setZipped(true);
		descriptionDoc.setCrypted(false);

		File file = null;
		//получить список вложений в документе
		List docAttachs = doc.getContent().getAttachList();

		for (Iterator iterator = docAttachs.iterator(); iterator.hasNext();)
		{
			DocAttach docAttach = (DocAttach) iterator.next();
			//нашли тип файла вложения
			if (docAttach.getAttachType().equals(AttachType.getAttachType(DESC_ATTACH_TYPEE)))
			{
				file = docAttach.getDataFile();
				// Only the first description attachment is used.
				break;
			}
		}
		//нет файла вложения
		if (file == null)
		{
			throw new Exception("Отсутствует файл описания пакета");
		}

		//упаковываем файл описания
		file = zipFile(file, descriptionDoc.getOriginalFileName());

		descriptionDoc.setContent(PensUtil.getFileContent(file));

		pfrPacket.addDocument(descriptionDoc);

		return sb;
	}

	/**
	 * Метод установки статуса документу
	 * @param prop PFRDocumentProperty - описание одного документа внутри пакета ПФР
	 * @param doc Doc - исходный документ
	 * @throws Exception произошла ошибка
	 */
	public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception
	{
		// Every PFRNotSignAttach counts as the package description, and every other attachment is
		// parsed as an error message. When several match, the last of each kind wins. mess stays
		// null when the document has no other attachments.
		File fileDesc = null;
		String mess = null;

		for (Iterator it = doc.getContent().getAttachList().iterator(); it.hasNext();)
		{
			DocAttach docAtt = (DocAttach) it.next();

			if (docAtt instanceof PFRNotSignAttach)
			{
				fileDesc = docAtt.getDataFile();
			}
			else
			{
				// Every non-description attachment must be valid XML, or the whole call fails.
				mess = getMessageFromFile(docAtt.getDataFile());
			}
		}

		if (fileDesc == null)
		{
			throw new Exception("У документа отсутствует описание пакета!");
		}

		processFile(doc, fileDesc, mess);
	}

	public static String getMessageFromFile(File dataFile) throws Exception
	{
		PFRAnswerErrorReader pfrAnswerErrorReader = new PFRAnswerErrorReader();

		//открываем поток имеющегося файла
		FileInputStream inputStream = new FileInputStream(dataFile);

		try
		{
			//создаем SAX ридер
			XMLReader xmlReader = SAXTools.createReader(false, "");
			//назначаем обработчик сообщения об ошибке
			xmlReader.setContentHandler(pfrAnswerErrorReader);
			//запускаем разбор документа
			try
			{
				SAXTools.parse(xmlReader, inputStream);
			}
			finally
			{
				inputStream.close();
			}
		}
		catch (SAXParseException ex)
		{
			String errText = new StringBuffer("** Parsing error").append(", line ").append(ex.getLineNumber()).append(", uri ").append(ex.getSystemId()).append("   ").append(ex.getMessage()).toString();

			throw new Exception(errText, ex);
		}

		return pfrAnswerErrorReader.getError();
	}

	/**
	 * Читает описание пакета, меняет состояния связанных документов и запоминает часть из них для перелинковки
	 *
	 * @param doc Doc - полученный документ
	 * @param dataFile File - файл описания пакета
	 * @param mess String - сообщение об ошибке
	 * @throws Exception когда произошла ошибка при обработке
	 */
	protected void processFile(Doc doc, File dataFile, String mess) throws Exception
	{
		PFRPackageDescriptionReader pfrPackageDescriptionReader = new PFRPackageDescriptionReader();

		//открываем поток имеющегося файла
		ByteArrayInputStream inputStream = PensUtil.getInputStream(new FileInputStream(dataFile));

		try
		{
			//создаем SAX ридер
			XMLReader xmlReader = SAXTools.createReader(false, "");
			//описываем ридер класса, выполняющего работу с описанием пакета
			xmlReader.setContentHandler(pfrPackageDescriptionReader);
			//запускаем разбор документа
			try
			{
				SAXTools.parse(xmlReader, inputStream);
			}
			finally
			{
				inputStream.close();
			}
		}
		catch (SAXParseException ex)
		{
			String errText = new StringBuffer("** Parsing error").append(", line ").append(ex.getLineNumber()).append(", uri ").append(ex.getSystemId()).append("   ").append(ex.getMessage()).toString();

			throw new Exception(errText, ex);
		}

		// получить список документов пакета
		PFRPacketIn pfrPacketIn = pfrPackageDescriptionReader.getPacket();
		// Every local document that maps to a PFR document id in the package gets state 6 with the
		// message.
		for (Iterator it = pfrPacketIn.getDocuments().iterator(); it.hasNext();)
		{
			PFRDocumentIn pfrDocument = (PFRDocumentIn) it.next();

			// найти все документы, которые связаны с документом пакета
			List docId = PensUtil.getDocIdByPFRId(pfrDocument.getId());

			for (Iterator docIdIterator = docId.iterator(); docIdIterator.hasNext();)
			{
				Integer pfrDocId = (Integer) docIdIterator.next();

				//получаем документ по ID
				Doc findDoc = PensUtil.getDoc(pfrDocId);

				if (findDoc == null)
				{
					// An exception here stops the loop, and states already set on earlier
					// documents are kept.
					throw new Exception("Документ с ID " + pfrDocId + " не найден !");
				}

				//установили статус ошибочного документу
				findDoc.setState(DocState.getDocStateByID(6), mess);

				//Если документ относится к типам OPISSVED, PROTOCOL или TEXT,
				//то запоминаем его для последующей перелинковки
				if ("OPISSVED".equalsIgnoreCase(findDoc.getType().getSystemName()) || "PROTOCOL".equalsIgnoreCase(findDoc.getType().getSystemName()) || "TEXT".equalsIgnoreCase(findDoc.getType().getSystemName()))
				{
					// Only these types are kept for relinking; other matched documents are only
					// marked.
					docs.add(findDoc);
				}
			}
		}
	}

	/**
	 * Метод линковки
	 * @param mainDoc Doc - полученный документ
	 * @param prop PFRDocumentProperty - описание документа
	 * @throws Exception нельзя перелинковать
	 */
	public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception
	{
		if (docs.size() == 0)
			return;
		for (Iterator it = docs.iterator(); it.hasNext();)
		{
			Doc doc = (Doc) it.next();

			// Links go from the received document to each collected document and are saved on the
			// collected document's side.
			PensUtil.createLink(mainDoc, doc);

			doc.getContent().getLinks().save();
		}
	}

	/**
	 * The error format produces no answer document.
	 */
	public void createAnswerDoc(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop) throws Exception
	{
	}

	protected String getDefaultAttachName()
	{
		return "error.xml";
	}

}
