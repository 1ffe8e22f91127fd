/*
 * Handles card-record packets. Outgoing packets of this format get no extra documents, and the
 * property lookup uses only the recipient's organisation type and the document type. For an
 * incoming packet whose sender has the TOGS organisation type, the card record is regenerated into
 * a file and checked. If it passes, it is turned into a new document addressed to every external
 * organisation of the "Респонденты" group. setMailDocField parses the main document's card record
 * and writes each subject's data and a certificate summary into its fields and table.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.docedit.proc.CardRecordUtils;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.fomat.StatPacketOut;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.xml.stat.jaxb.StatCardrecord;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SubjectStatCardrecord;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagCharArrayValue;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class StatFileFormatCardRecordDoc extends StatFileFormatMain {

    /**
     * Сервис - организации не получают CardRECORD
     * 
     * @throws Exception
     */
    @Override
    protected void addDocs2Packet(Doc doc, StatPacketOut statPacketOut) throws Exception {
    }

    /**
     * Возвращает настройки формата исходящего документа по атрибутам главного документа
     * 
     * @param doc
     *            главный (основной) документ
     * @param orgTo
     *            организация получатель (для которой собирается пакет)
     */
    public StatDocumentProperty getStatDocumentProperty(Doc doc, String orgTo) throws Exception {
        // Exchange and transaction types play no part in this lookup, unlike in the
        // answer-document format.
        return StatDocumentProperty.getInstanceByJEDocTypeAndCorrespondentType(ExchangeUtil
                .getOrgTypeBySystemName(orgTo), doc.getType().getSystemName());
    }

    /**
     * Должен создать документ и вложить в него ответные пакеты для отправки адресату
     * 
     * @param zip
     *            сохраненный zip файл
     * @param opisPacket
     *            разобранное описание пакета
     * @param docPacket
     *            созданный пакет для сохранения в базу
     * @param jeDocuments
     *            созданные документы предназначения для отправки адресату
     * @param packet
     *            сохраненный пакет
     * @param prop
     *            атрибутивность пакета
     * @throws Exception
     */
    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc docPacket, List<Doc> jeDocuments,
                                StatPacketIn packet, StatDocumentProperty prop) throws Exception {
        // The base handling runs first for every sender; the card-record document is only created
        // in addition to it.
        super.createAnswerDoc(zip, opisPacket, docPacket, jeDocuments, packet, prop);

        // Only packets whose sender subject type equals the TOGS type, ignoring case, produce a
        // new document.
        if (opisPacket.getSender().getSubjectType().equalsIgnoreCase(ExchangeUtil.TOGS_ORG_TYPE)) {
            CardRecordUtils cardRecordUtils = new CardRecordUtils();
            File file;
            // The attachment stream is closed before the generated file is checked or used.
            try (InputStream in = cardRecordUtils.getAttachIs(docPacket)) {
                file = cardRecordUtils.generateCardRecordFile(in);
            }
            // A null file means nothing was generated, so no document is created.
            if (file == null)
                return;
            // A rejected file is deleted so it does not stay on disk. The result of delete is not
            // checked.
            if (!checkCardRecordType(file)) {
                file.delete();
                return;
            }
            Doc newDoc = cardRecordUtils.createDoc(file);

            ArrayList<DocDestination> destination = new ArrayList<DocDestination>();
            // Destinations are all external organisations of the group. An empty group leaves the
            // new document with an empty destination list.
            List<ExternalOrg> externalOrgList = Session.getCoreManager().getOrgManager().getExternalOrgs(
                    Session.getCoreManager().getOrgManager().getAbonentGroup("Респонденты"));
            for (ExternalOrg externalOrg : externalOrgList) {
                destination.add(new DocDestination(externalOrg));
            }
            newDoc.setDestinations(destination);

        }
    }

    /**
     * Проверяет является ли CardRecord полным и если нет отменяет дальнейшую обработку
     */
    private boolean checkCardRecordType(File file) throws Exception {
        StatCardrecord cardrecord;
        try (FileInputStream in = new FileInputStream(file)) {
            cardrecord = XMLPersistence.load(StatCardrecord.class, in);
        }
        // Returns false at the first subject that has the respondent type or whose ID matches a
        // locally known organisation. Only when no subject matches, including an empty list, is
        // the record accepted.
        for (SubjectStatCardrecord tmpSubjectStatCardRecord : cardrecord.getSubjectStatCardrecordList()
                .getSubjectStatCardrecord()) {
            if (tmpSubjectStatCardRecord.getSubjectType().equalsIgnoreCase(ExchangeUtil.RESP_ORG_TYPE))
                return false;
            if (Session.getCoreManager().getOrgManager().getOrgBySystemName(tmpSubjectStatCardRecord.getSubjectID()) != null)
                return false;
        }
        return true;
    }

    @Override
    public void setMailDocField(Doc mainDoc, StatPacketIn packetIn) throws Exception {
        // One CardRecordUtils instance accumulates certificate info across all subjects, so the
        // same instance must be used until setTableData.
        CardRecordUtils cardRecordUtils = new CardRecordUtils();
        try (InputStream in = cardRecordUtils.getAttachIs(mainDoc)) {
            cardRecordUtils.parseFile(in);
        }
        StatCardrecord cardrecord = cardRecordUtils.getStatCardrecord();
        for (SubjectStatCardrecord tmpSubjectStatCardRecord : cardrecord.getSubjectStatCardrecordList()
                .getSubjectStatCardrecord()) {

            // Maps certificate ID to subject name; a repeated ID keeps the later name.
            Map certInfo = new HashMap<>();
            for (TagCharArrayValue tagCharArrayValue : tmpSubjectStatCardRecord.getCertBASE64()) {
                MSCertificate tempCert = cardRecordUtils.getMSCertificate(tagCharArrayValue);
                certInfo.put(tempCert.getID(), tempCert.getSubjectName());
            }
            cardRecordUtils.setDocField(tmpSubjectStatCardRecord, mainDoc);
            // The active flag is true only for the text "true" in any letter case; any other value
            // gives false.
            cardRecordUtils.addCertInfo(tmpSubjectStatCardRecord.getSubjectID(), tmpSubjectStatCardRecord
                    .getSubjectName(), certInfo, tmpSubjectStatCardRecord.getActiv().equalsIgnoreCase("true"));
        }
        // Runs once after all subjects, writing the accumulated certificate list into the
        // document's table.
        cardRecordUtils.setTableData(cardRecordUtils.getCertInfoList(), mainDoc);
    }
}
