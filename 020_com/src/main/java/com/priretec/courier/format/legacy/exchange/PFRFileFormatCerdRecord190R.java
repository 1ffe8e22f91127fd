package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordAnswerSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordSAXReader;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.courier.util.CertPropertyObject;
import com.priretec.util.CFile;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Класс для работы с документами ПФР, содержащими регистрационную информацию (карта регистрации).
 * Сохраняет сертификаты клиента во вложения и создает документ - ответ.
 */
public class PFRFileFormatCerdRecord190R extends PFRFileFormatMain190R implements IPFRFileFormat190R
{
	/**
	 * Document type system name used to create the answer document and to look up its attachment
	 * properties.
	 */
	public static final String ATTR_ANSWER_DOC_TYPE		= "CARDRECORDANSWER";
	public static final String ATTR_ANSWER_FILE_NAME	= "cardRecordAnswer.xml";
    
    /**
     * System name of the attachment type that holds the client's registration XML;
     * getClientProperty looks for it.
     */
    private String cardRecordAttachType= "PFR" + "регистрационнаяИнформация";

    /**
     * Only a send batch is created; nothing is added to pfrPacket for this format.
     */
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception
	{
		return createSendBatch(doc);
	}

	protected String getDefaultAttachName()
	{
		return "регистрационнаяИнформация" + ".xml";
	}
	//после создания шлюзом документа создаем документ - ответ
	public void createAnswerDoc(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop) throws Exception
	{
        //читаем регистрационную информацию клиента
        PFRCardRecordSAXReader cardRiderProp = getClientProperty(doc);
		// The document must have a registration attachment, because getClientProperty returns null
		// when none is found.
		String systemNameCorrespondent = cardRiderProp.getSubjectId();
		String nameCorrespondent = cardRiderProp.getSubjectName();
		doc.getContent().getField("RegNoCorrespondent").setValue(systemNameCorrespondent);
        doc.getContent().getField("NameCorrespondent").setValue(nameCorrespondent);

        //вкладываем сертификаты клиента в документ
        List certList = cardRiderProp.getCertList();
		Iterator  iterator = certList.iterator();
        
        // Each certificate from the registration data becomes its own attachment on the incoming
        // document.
        while(iterator.hasNext())
        {
            CertPropertyObject object = (CertPropertyObject)iterator.next();
            addAttach(doc, object);
        }
		//создаем документ - ответ
        DocType docType = DocType.getType(ATTR_ANSWER_DOC_TYPE);
        // The fill group "New" is applied only when it is defined for the answer type, so the
        // answer can be left unfilled.
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);

				// заполняем
		if (FillGroup.isFillGroupExist(docType, "New"))
		{
			FillGroup fill = FillGroup.getFillGroup(docType, "New");
			fill.processDoc(answerDoc.getContent());
		}

		// получаем дату документа (дата регистрации исходника или текущая дата)
		Date dateIn = (doc.getRegisterDate() == null) ? new Date() : doc.getRegisterDate();

		//берем ID документа из первого вложения исходного запроса
		String pfrIdDoc = doc.getContent().getAttachList().get(0).getTextFromParam("ID_FILE");
		

		//формируем содержимое ответа
		PFRCardRecordAnswerSAXDriver pfrAnswerDocSAXDriver = new PFRCardRecordAnswerSAXDriver(pfrIdDoc, dateIn);
		//сохраняем файл SAX драйвера во временном каталоге
		File answerFile = new File("TMP", ATTR_ANSWER_FILE_NAME);
		// The answer is written in Windows-1251 to a fixed relative path, so every call writes the
		// same file name under "TMP".
		SAXTools.save(pfrAnswerDocSAXDriver, answerFile, "Windows-1251");

		//получить тип файла вложения
		PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType(ATTR_ANSWER_DOC_TYPE);
		// The answer type must have a registered PFR document property, or no attachment type can
		// be chosen.
		if (propAnswerDoc == null)
		{
			throw new EPFRDocumentPropertyUnknown(answerDoc.getType().getSystemName());
		}

		DocAttach docAttach = DocAttach.createDocAttach(propAnswerDoc.getAttachType());
		//записываем сгенерированный файл во вложение документа
		docAttach.setDataFile(answerFile);
		docAttach.setRemoveSource(true);

		//параметры вложения ответа: имя файла ответа и ID пакета
		PensUtil.setPFRAttachParams(docAttach, answerFile.getName(), null, null, packet.getPacketID());

		//привязываем подготовленное вложение к документу
		answerDoc.getContent().getAttaches().addAttach(docAttach);

		//прилинковать к полученному документу
		PensUtil.createLink(doc, answerDoc);
		// Destinations are set and the document is signed after this save, and this method does
		// not call save again.
		answerDoc.save();

		//подготовить адресата
		ExternalOrg correspondent = ExternalOrg.getExternalOrgBySystemName(doc.getOrg().getSystemName());
		List dest = new ArrayList(1);
		dest.add(new DocDestination(correspondent));
		answerDoc.setDestinations(dest);

		//подписать
		SignKey signKey = PensUtil.getChooseKeyDialogResult(LocalOrg.getCurrentOrg(), getSignLevel(),
			                                                "подтверждениеПролучения");
		// The answer moves to "ToSend" only when signing reports success; otherwise it stays in
		// its current folder.
		if (AddSignToDoc.addSignToDoc(answerDoc, signKey, null, false, false))
		{
			//переместить подписанный документ в папку отправки
			PensUtil.move2Folder(answerDoc, "ToSend");
		}
		// The answer is registered in the cache whether or not signing succeeded.
		DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
	}
    
    /**
     * Parses the registration attachment into a reader that holds the subject and certificates.
     * Returns null when the document has no attachment of the registration attachment type.
     */
    private PFRCardRecordSAXReader getClientProperty(Doc doc) throws Exception
    {
        DocAttach docAttaches = null;

        List attaches = doc.getContent().getAttachList();

        for (Iterator it = attaches.iterator(); it.hasNext(); )
        {
            DocAttach attach = (DocAttach) it.next();
            if(attach.getAttachType().getSystemName().equals(cardRecordAttachType))
            {
                docAttaches = attach;
                break;
            }
        }

	    if (docAttaches == null)
        {
            return null;
        }

        PFRCardRecordSAXReader cardReader=new PFRCardRecordSAXReader();

        //открываем поток имеющегося файла
		FileInputStream inputStream = new FileInputStream(docAttaches.getDataFile());

        try
        {
			//создаем SAX ридер
			XMLReader xmlReader = SAXTools.createReader(false, "");
			//назначаем обработчик регистрационной информации
			xmlReader.setContentHandler(cardReader);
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
			// A parse error is rethrown with its position, for example "** Parsing error, line 12,
			// uri null   <message>".
			String errText = new StringBuffer("** Parsing error").append(", line ").append(ex.getLineNumber()).append(", uri ").append(ex.getSystemId()).append("   ").append(ex.getMessage()).toString();

			throw new Exception(errText, ex);
		}

        return cardReader;
    }

    /**
     * Writes a PEM file for one certificate and adds it as a "PFRNotSignСертификат" attachment
     * named after the subject CN.
     */
    private void addAttach(Doc doc, CertPropertyObject certProp) throws Exception
    {
        PrintStream out = null;

        File certFile = CFile.createTempFile("Сертификат", ".cer");
        if(certFile.exists())
            certFile.delete();

		StringBuffer toFile;
		out = new PrintStream(new FileOutputStream(certFile));

		try
        {
			// The buffer holds the same PEM text as the file but with "\n" line ends, while
			// println uses the platform separator. The buffer is what gets parsed.
			toFile = new StringBuffer();
            toFile.append( "-----BEGIN CERTIFICATE-----").append("\n").append(certProp.getCertBase64()).append("\n").append("-----END CERTIFICATE-----").append("\n");

			out.println( "-----BEGIN CERTIFICATE-----");
			out.println( certProp.getCertBase64());
			out.println( "-----END CERTIFICATE-----");
		}
		finally
		{
			out.close();
        }
        
        CertificateFactory cf = CertificateFactory.getInstance( "X.509");
        // getBytes uses the default charset, which is enough because PEM text is ASCII.
        X509Certificate cert= (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(toFile.toString().getBytes()));

        String certName = cert.getSubjectDN().getName();
        // The CN value ends at a following ", OU", else at the next comma, else at the end. For example,
        // "CN=Client, OU=Unit, O=Org" gives "Client".
        int cnStart = certName.indexOf("CN=") + 3;
        int cnEnd = certName.indexOf(", OU", cnStart);
        if (cnEnd < 0)
            cnEnd = certName.indexOf(",", cnStart);
        if (cnEnd < 0)
            cnEnd = certName.length();
        certName = certName.substring(cnStart, cnEnd);

		DocAttach docAttach = DocAttach.createDocAttach("PFRNotSign" + "Сертификат");
        docAttach.setRemoveSource(true);
        docAttach.setDataFile(certFile);
		docAttach.setParamFromText("FileName", certName + ".cer");
        // The comment parameter is the display name of the attachment type.
        docAttach.setParamFromText("Comment", docAttach.getAttachType().getName());

		doc.getContent().getAttaches().addAttach(docAttach);
    }

}
