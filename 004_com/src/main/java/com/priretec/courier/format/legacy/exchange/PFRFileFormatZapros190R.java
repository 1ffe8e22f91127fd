/*
 * Implements the 190R format for requests. For an incoming request, createAnswerDocs builds a
 * PFR_ZAPROS_ANSWER document with an XML receipt carrying the current time and the request's file
 * ID, links it to the packet documents and the request, addresses it to the request's org, may
 * sign both, and copies request XML values into the request's fields. For an outgoing request,
 * addDocs2Packet appends a signed, zipped and encrypted request description after the base packet
 * contents. Signature parsing is delegated to PFRFileFormat190R, with legacy sign-format support
 * switched on only while the SignBlock is built.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.jaxb.Zapros;
import com.priretec.courier.format.legacy.xml.jaxb.ZaprosAnswer;
import com.priretec.courier.format.legacy.xml.pfr.PFRZaprosSaxDriver;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.datatype.DatatypeFactory;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class PFRFileFormatZapros190R extends PFRFileFormatMain190R {

    /**
     * File name under which the receipt attachment is registered in its PFR attach parameters.
     */
    private static final String ATTR_ZAPROS_ANSWER_FILE_NAME = "запросКвитанция.xml";

	@Override
	@SuppressWarnings("unchecked")
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip)
    throws Exception {
        // A missing answer property fails with EPFRDocumentPropertyUnknown before any document is
        // created.
        PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("PFR_ZAPROS_ANSWER");
        if (propAnswerDoc == null) {
            throw new EPFRDocumentPropertyUnknown("PFR_ZAPROS_ANSWER");
        }
        DocType docTypeAnswer = PfrDocType.fromSystemName("PFR_ZAPROS_ANSWER");

        Doc answerDoc = DocumentFactory.getInstance().createDocument(docTypeAnswer);

        // fillgroup
        if (FillGroupManager.getInstance().isFillGroupExist(docTypeAnswer, "New")) {
            FillGroup fill = FillGroupManager.getInstance().getFillGroup(docTypeAnswer, "New");
            fill.processDoc(answerDoc.getContent());
        }

        // The receipt's document ID is the ID_FILE parameter of the request's first attachment.
        DocAttach mainDocAttach = doc.getContent().getAttaches().getAttach(0);
        String idDoc = (String)mainDocAttach.getData().getParam(AttachParam.getParam("ID_FILE"));
        DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType());

        File answerFile = CFile.createTempFileName("pfr_", "zaprosAnswer.xml");
        ZaprosAnswer zaprosAnswer = new ZaprosAnswer();
        Date date = new Date();
        // The time is formatted with ATTR_DATE_TIME_XML and parsed back into an
        // XMLGregorianCalendar, so that format must yield an XML lexical form or
        // newXMLGregorianCalendar throws IllegalArgumentException.
        String dateString = PensUtil.ATTR_DATE_TIME_XML.format(date);
        zaprosAnswer.setDateTimeIn(DatatypeFactory.newInstance().newXMLGregorianCalendar(dateString));
        zaprosAnswer.setDocId(idDoc);
        Jaxb.write(zaprosAnswer, answerFile);
        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);
        PensUtil.setPFRAttachParams(
                docAttach,
                ATTR_ZAPROS_ANSWER_FILE_NAME,
                null,
                null,
                packet.getPacketID());
        answerDoc.getContent().getAttaches().addAttach(docAttach);
        // The answer is saved before links are made; each packet document's links are saved here,
        // while the link from the request is only created.
        DocumentFactory.getInstance().saveDocument(answerDoc);
        // jeDocuments is a raw list and each element is cast to Doc, so any other element type
        // throws ClassCastException.
        for (Object jeDocument : jeDocuments) {
            Doc jeDoc = (Doc)jeDocument;
            CommonUtils.createLink(jeDoc, answerDoc);
            jeDoc.getContent().getLinks().save();
        }

        // связь запроса с квитанцией
        CommonUtils.createLink(doc, answerDoc);

        // отправляем той же организации, что была указана в документе запроса
        ExternalOrg corr = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName((doc.getOrg().getSystemName()));
        Session.getCoreManager().getDocDestinationManager()
        .setDestinations(answerDoc, Arrays.asList(new DocDestination(corr)));

        // Signing runs when Send.ShowSignChooseWindow is "false" (also the default when unset) or
        // the request is unsigned; with the property "true" and a signed request, neither document
        // is signed.
        if ("false".equalsIgnoreCase(ConfigFactory.getDefaultConfig().getProperty("Send.ShowSignChooseWindow", "false"))
                || doc.isSigned() == false) {
            SignKey signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), getSignLevel(), "запросКвитанция");
            try {

                // The answer moves to ToSend only when signing it returns true, and the request is
                // then signed with the same key; an exception from either call ends this step
                // without reaching the caller.
                if (AddSignToDoc.addSignToDoc(answerDoc, signKey, null, false, false)) {
                    PensUtil.move2Folder(answerDoc, "ToSend");
                }

                AddSignToDoc.addSignToDoc(doc, signKey, null, false, false);
            } catch (Exception e) {
            }
        }

        // add Document to cache
        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
        
        fillDocFields(doc);

        return Arrays.asList(answerDoc);
    }

    /**
     * Copies the UPFR code, org system name, answer code and date from every PFRЗапрос attachment
     * into the request's fields, so with several such attachments the last one wins; returns true
     * in every case that does not throw.
     */
    private boolean fillDocFields(Doc doc) throws Exception
    {
        List<DocAttach> attachList = doc.getContent().getAttachList();
        for (DocAttach attach : attachList)
        {
            if (!attach.getAttachType().getSystemName().equals("PFRЗапрос")) continue;
            
            Zapros zapros = Jaxb.read(Zapros.class, CommonUtils.getAttachDataFile(attach));
            doc.getContent().getField("CODEUPFR").setValue(zapros.getUpfrCode());
            doc.getContent().getField("REGNUM").setValue(zapros.getOrgSysName());
            doc.getContent().getField("KodOtveta").setValue(String.valueOf(zapros.getAnswerCode()));
            // The XML date goes through GregorianCalendar to a Date and is stored in JE_DATE_TIME
            // format.
            doc.getContent().getField("DATE").setValue(PensUtil.JE_DATE_TIME.format(zapros.getDate().toGregorianCalendar().getTime()));
        }
        
        return true;
    }

    @Override
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        // The base class fills the packet first; the description document is appended after its
        // contents.
        SendBatch sb = super.addDocs2Packet(doc, pfrPacket);

        PFRDocumentOut pfrMailInfoDescriptionDoc = new PFRDocumentOut();
        String uuid = UUIDString.getID();

        pfrMailInfoDescriptionDoc.setContentType("xml");
        // The stored and original file names are both the UUID plus ".bin", and the UUID also
        // serves as the document ID.
        pfrMailInfoDescriptionDoc.setFileName(uuid + ".bin");
        pfrMailInfoDescriptionDoc.setOriginalFileName(pfrMailInfoDescriptionDoc.getFileName());

        pfrMailInfoDescriptionDoc.setId(uuid);
        pfrMailInfoDescriptionDoc.setType("описаниеЗапроса");
        pfrMailInfoDescriptionDoc.setZipped(true);
        pfrMailInfoDescriptionDoc.setCrypted(true);

        ByteArrayOutputStream outputStreamInfo = new ByteArrayOutputStream();
        Sax.write(new PFRZaprosSaxDriver(), outputStreamInfo);
        // The description XML is packed as a single zip entry named OpisZapros.xml.
        pfrMailInfoDescriptionDoc.setContent(zipByte(outputStreamInfo.toByteArray(), "OpisZapros.xml"));

        // ключ
        SignKey signKey = null;
        try {
            // Any failure to choose a key is rethrown wrapped, aborting the packet.
            signKey = PensUtil.getChooseKeyDialogResult(doc.getOrgOwned(), getSignLevel(), "Описание запроса");
        } catch (Exception e) {
            throw new Exception(e);
        }

        String signType = getSignLevel();
        // The signature covers the raw XML bytes, not the zipped content.
        byte[] signMailInfoDescriptionContent = signContent(outputStreamInfo.toByteArray(), signKey);

        pfrMailInfoDescriptionDoc.addSign(new PFRSign(signMailInfoDescriptionContent, signType));
        // зашифровать
        pfrMailInfoDescriptionDoc.setContent(CommonCryptoUtil.transformContent(pfrMailInfoDescriptionDoc.getContent()));

        pfrPacket.addDocument(pfrMailInfoDescriptionDoc);

        return sb;
    }

    protected void setSigns2Doc(ExchangeAgreement agreement, List<PFRSign> signsList, Doc doc, boolean save) throws Exception {
        final SignFormat signFormat = agreement.getSignFormat();

        // Legacy support is switched on only around the SignBlock constructor and off again right
        // after; if the constructor throws, it is left on.
        new PFRFileFormat190R().setLegacySupportSignFormat(signFormat, true);
        final SignBlock signBlock = new SignBlock(agreement.getSignAlgorithm(), signFormat);
        new PFRFileFormat190R().setLegacySupportSignFormat(signFormat, false);

        //Заполнение данных подписей
        createSignBlockData(signBlock, signsList);

        doc.getContent().getSigns().setLegacySigns(signBlock);

        // Only when save is true is the block tied to the document's DB ID, stored, and checked
        // against the document.
        if (save) {
            signBlock.setDocDBID(doc.getDBID());
            Session.getCoreManager().save(signBlock);

            signBlock.checkSign(doc);
        }
    }

    protected void createSignBlockData(SignBlock signBlock, List<PFRSign> signsList) throws Exception {
        // Each signature is parsed from its own stream, which is closed even when parsing fails.
        for (PFRSign pfrSign : signsList) {
            byte[] signContent = pfrSign.getContent();
            ByteArrayInputStream bis = new ByteArrayInputStream(signContent);
            try {
                new PFRFileFormat190R().createSignBlockData(signBlock, bis);
            } finally {
                bis.close();
            }
        }
    }

    /**
     * Builds a one-entry zip at best compression; the bytes are taken only after close, which
     * writes the zip's central directory.
     */
    private byte[] zipByte(byte[] content, String fileName) throws Exception {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ZipOutputStream zos = new ZipOutputStream(bos);
        try {
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            PensUtil.writeToZip(zos, fileName, content);
        } finally {
            zos.close();
        }
        return bos.toByteArray();
    }

    @Override
    protected String getDefaultAttachName() {
        return "запрос.xml";
    }
}
