/*
 * Handles error packets. Outgoing packets get, after the base content, the first attachment of the
 * error-description type when one exists. For an incoming main document, setMailDocField copies
 * the error text and the sender and exchange data from its attachments into document fields.
 * setMainDocState finds the local documents listed in the error-description attachment, links them
 * to the main document and saves those links. It then moves documents of the current organisation
 * to the configured state. No answer document is built for this format.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.fomat.StatPacketOut;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.xml.stat.jaxb.ErrorDesc;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.exception.ExceptionNoDocExeption;
import com.priretec.util.xml.XMLPersistence;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class StatFileFormatErrorDoc extends StatFileFormatMain {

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
    }

    /**
     * Добавляет в пакет вложение с описанием ошибок, если оно есть
     * 
     * @throws Exception
     */
    @Override
    protected void addDocs2Packet(Doc doc, StatPacketOut statPacketOut) throws Exception {
        // Base content is added first, so the error description comes after it in the packet.
        super.addDocs2Packet(doc, statPacketOut);
        DocAttach docAttach = addDescErrorPacketAttach(doc);
        if (docAttach != null) {
            addAttachToPacket(doc, docAttach, statPacketOut);
        }
    }

    /**
     * Возвращает вложение с описанием ошибок или null, если его нет
     */
    private DocAttach addDescErrorPacketAttach(Doc doc) throws EUnknownAttachType, SQLException {
        // Only searches and adds nothing itself. The first attachment with the error-description
        // type is returned and later ones are ignored; null is returned when there is none.
        List<DocAttach> list = StatUtils.getDocAttaches(doc);
        DocAttach descErrorAttach = null;
        for (DocAttach tmp_docAttach : list) {
            if (tmp_docAttach.getAttachType().getSystemName().equals(ExchangeUtil.DOC_ATTACH_TYPE_ERROR_DESC)) {
                descErrorAttach = tmp_docAttach;
                break;
            }
        }
        return descErrorAttach;
    }

    /**
     * Парсит архив с ошибками, достает описание ошибок и заносит в основной документ
     */
    @Override
    public void setMailDocField(Doc mainDoc, StatPacketIn packIn) throws Exception {
        List<DocAttach> list = mainDoc.getContent().getAttachList();
        // Each attachment is handled by its type. Several attachments of one type overwrite the
        // same fields, so the last one decides.
        for (DocAttach tmp_docAttach : list) {
            if (tmp_docAttach.getAttachType().getSystemName().equals(ExchangeUtil.DOC_ATTACH_TYPE_ERROR)) {
                // The stream is closed in finally even when parsing fails, and such a failure ends
                // the whole call.
                FileInputStream in = new FileInputStream(StatUtils.getAttachDataFile(tmp_docAttach));
                ErrorDesc errorDesc;
                try {
                    errorDesc = XMLPersistence.load(ErrorDesc.class, in);
                } finally {
                    in.close();
                }

                String error = errorDesc.getError().getValue();
                // The ERROR field must exist on the main document.
                mainDoc.getField("ERROR").setValue(error);
            } else if (tmp_docAttach.getAttachType().getSystemName().equals(ExchangeUtil.DOC_ATTACH_TYPE_ERROR_DESC)) {
                // заполняем поля главного документа
                FileInputStream in = new FileInputStream(StatUtils.getAttachDataFile(tmp_docAttach));
                OpisPacket opisPacket;
                try {
                    opisPacket = XMLPersistence.load(OpisPacket.class, in);
                } finally {
                    in.close();
                }
                // The default text stays when the sender ID is unknown or the lookup fails for any
                // reason, because the exception is swallowed.
                String orgName = "Неизвестная организация";
                try {
                    orgName = Session.getCoreManager().getOrgManager().getOrgBySystemName(opisPacket.getSender().getSubjectID())
                            .getName();
                } catch (Exception ex) {
                }

                // The sender ID is stored even when no organisation was found for it.
                mainDoc.getField("ORG_SYSTEM_NAME").setValue(opisPacket.getSender().getSubjectID());
                mainDoc.getField("ORG_NAME").setValue(orgName);

                // Identifier and type names of the original exchange are copied unchanged from the
                // packet description.
                mainDoc.getField("EXCHANGE_ID").setValue(opisPacket.getDocumentsID());
                mainDoc.getField("EXCHANGE_NAME").setValue(opisPacket.getExchangeType());
                mainDoc.getField("TRANSACTION_NAME").setValue(opisPacket.getTransactionType());
            }
        }
    }

    /**
     * Должен установить главному документу статус установленный в конфигурационном файле
     * 
     * @param doc
     *            главный документ
     * @param prop
     *            атрибутивность пакета
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public void setMainDocState(Doc doc, StatDocumentProperty prop) throws ExceptionNoDocExeption, Exception {
        // A null main-doc state in prop ends the call before anything is linked or changed.
        StatDocumentProperty sdp = prop;

        DocState state = null;
        Integer mainDocState = sdp.getMainDocState();
        if (mainDocState == null)
            return;
        state = Session.getCoreManager().getStateManager().getDocStateByID(mainDocState);
        List<DocAttach> list = doc.getContent().getAttachList();
        for (DocAttach itDocAttach : list) {
            // Only error-description attachments are read for document IDs; all others are
            // skipped.
            if (!itDocAttach.getAttachType().getSystemName().equals(ExchangeUtil.DOC_ATTACH_TYPE_ERROR_DESC)) {
                continue;
            }

            List<String> docsId = new ArrayList<String>();
            for (DocumentPropertys d : loadDocument(itDocAttach)) {
                if (d.getDocumentID() != null)
                    docsId.add(d.getDocumentID());
            }
            for (Object aFilesId : docsId) {
                String statId = (String) aFilesId;
                List docId = ExchangeUtil.getDocIdByStatId(statId);
                // Unlike the answer-document handling, an unknown statistical ID is skipped rather
                // than treated as an error.
                if (docId.isEmpty()) {
                    continue;
                }
                for (Object aDocId : docId) {
                    Integer statDocId = (Integer) aDocId;
                    Doc findDoc = ExchangeUtil.getDoc(statDocId);
                    // A listed database ID without a document still aborts the call with
                    // ExceptionNoDocExeption.
                    if (findDoc == null) {
                        throw new ExceptionNoDocExeption("Принят ответ, на не отправляемый документ. Документ с ID " +
                                statDocId + " не найдент !");
                    }
                    // Linking happens before the organisation check, so documents of other
                    // organisations are linked but keep their state.
                    linkFindDocs(doc, findDoc);
                    if (!findDoc.getOrg().equals(Session.getSession().getCurrentOrg())) {
                        continue;
                    }
                    setStates(state, findDoc);
                }
            }
        }
    }

    protected List<DocumentPropertys> loadDocument(DocAttach itDocAttach) throws Exception {
        FileInputStream in = new FileInputStream(StatUtils.getAttachDataFile(itDocAttach));
        OpisPacket advice;
        try {
            advice = XMLPersistence.load(OpisPacket.class, in);
        } finally {
            in.close();
        }
        // The descriptions of the packet's documents are returned directly instead of being kept
        // in a field.
        return advice.getDocument();
    }

    protected void linkFindDocs(Doc mainDocument, Doc foundDocument) throws Exception {
        ExchangeUtil.createLink(mainDocument, foundDocument);
        // The found document's links are saved right after the link is created.
        foundDocument.getContent().getLinks().save();
    }

    protected void setStates(DocState state, Doc doc) throws Exception {
        // Only documents of the current organisation are changed.
        if (!doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
            return;
        }
        // Any different state is applied with no ordering rule, so a document can move to a lower
        // state id. The same state id is left as is.
        if (doc.getState().getDBID() == state.getDBID())
            return;
        doc.setState(state);
    }
}
