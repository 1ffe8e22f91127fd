/*
 * Handles incoming delivery-advice packets. For the main document of such a packet, it reads each
 * attachment as a DeliveryAdvice and collects the statistical IDs of the documents listed there.
 * It then finds the local documents sent under those IDs. Each found document passes through a
 * field hook that does nothing here and is linked to the main document. When it belongs to the
 * current organisation, it also gets the main-document state configured in StatDocumentProperty,
 * subject to the ordering rules in setStates. loadDocument fills the shared documents field, which
 * setMainDocState reads right after each call.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DeliveryAdvice;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Document;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.util.StatUtils;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.exception.ExceptionNoDocExeption;
import com.priretec.util.xml.XMLPersistence;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class StatFileFormatAnswerDoc extends StatFileFormatMain {
    /**
     * Уведомление
     */
    protected List<Document> documents;

    /**
     * Фактическая дата и время получения документа
     */
    protected String receivDate;

    protected String getDefaultAttachName() {
        return "answerDoc.xml";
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
    }

    /**
     * Должен установить главному документу статус установленный в конфигурационном файле
     * 
     * @param doc
     *            главный документ
     * @param prop
     *            атрибутивность пакета
     * @throws com.priretec.util.exception.ExceptionNoDocExeption
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public void setMainDocState(Doc doc, StatDocumentProperty prop) throws ExceptionNoDocExeption, Exception {
        // prop must not be null. A null main-doc state in it ends the call before any link is made
        // or any state is changed.
        StatDocumentProperty sdp = prop;

        DocState state = null;
        Integer mainDocState = sdp.getMainDocState();
        if (mainDocState == null)
            return;
        // The state is resolved once and reused for every found document.
        state = Session.getCoreManager().getStateManager().getDocStateByID(mainDocState);
        List<DocAttach> list = doc.getContent().getAttachList();
        for (DocAttach itDocAttach : list) {
            // Attachments whose type has the base system name StatNotSign are skipped. Every other
            // attachment is parsed as a DeliveryAdvice, and a read or parse failure ends the whole
            // call.
            if (itDocAttach.getAttachType().getBaseSystemName().equals("StatNotSign"))
                continue;
            // Replaces the documents field with this attachment's list, which the loop below
            // reads.
            loadDocument(itDocAttach);

            List<String> docsId = new ArrayList<String>();
            for (Document d : documents) {
                // Entries without a document ID are dropped, so an advice listing only such
                // entries changes nothing.
                if (d.getDocumentID() != null)
                    docsId.add(d.getDocumentID());
            }
            for (Object aFilesId : docsId) {
                String statId = (String) aFilesId;
                List docId = ExchangeUtil.getDocIdByStatId(statId);
                // A statistical ID with no matching sent document aborts processing with
                // ExceptionNoDocExeption. Documents already handled for earlier IDs keep their
                // links and states.
                if (docId.isEmpty()) {
                    throw new ExceptionNoDocExeption(
                            "Принят ответ, на не отправляемый документ. Ид. документа: " + statId);
                }
                // One statistical ID can map to several local documents, and each is handled in
                // turn.
                for (Object aDocId : docId) {
                    Integer statDocId = (Integer) aDocId;
                    Doc findDoc = ExchangeUtil.getDoc(statDocId);
                    if (findDoc == null) {
                        throw new ExceptionNoDocExeption("Принят ответ, на не отправляемый документ. Документ с ID " +
                                statDocId + " не найдент !");
                    }
                    // Fields are set and the link is created before the organisation check.
                    // Documents of other organisations are therefore still linked to the main
                    // document; only their state is left alone.
                    setFields(findDoc);
                    linkFindDocs(doc, findDoc);
                    if (!findDoc.getOrg().equals(Session.getSession().getCurrentOrg())) {
                        continue;
                    }
                    setStates(state, findDoc);
                }
            }
        }
    }

    protected void loadDocument(DocAttach itDocAttach) throws Exception {
        // The stream is closed in the finally block even when parsing throws. In that case the
        // documents field keeps its previous value.
        FileInputStream in = new FileInputStream(StatUtils.getAttachDataFile(itDocAttach));
        DeliveryAdvice advice;
        try {
            advice = XMLPersistence.load(DeliveryAdvice.class, in);
        } finally {
            in.close();
        }
        // Stored in the field rather than returned; setMainDocState reads it immediately after
        // this call.
        documents = advice.getPacket().getDocuments().getDocument();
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
        // Both fields must exist on the document. Their values feed the lookup together with the
        // recipient's organisation type and the document type's system name.
        String exchangeType = doc.getField("EXCHANGE_TYPE").getValue();

        String transactionType = getTransactionType(doc.getField("TRANSACTION_TYPE").getValue(), exchangeType);

        return StatDocumentProperty
                .getInstanceByJEDocTypeAndExchangeTypeAndTransactionTypeAndCorrespondentType(exchangeType,
                        transactionType, ExchangeUtil.getOrgTypeBySystemName(orgTo), doc.getType().getSystemName());
    }

    public String getTransactionType(String base, String exchangeType) {
        String transactionType = base;
        // base must not be null. A mail transaction under one of the three listed exchange types,
        // or a card-record transaction, becomes "извещение". A report, a confirmation, or a mail
        // transaction under any other exchange type becomes the confirmation constant. Anything
        // else gets "извещение" appended, so a base of "X" returns "Xизвещение".
        if (transactionType.equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TRANSACTION_TYPE_MAIL) &&
                (exchangeType.equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_RESP_TYPE) ||
                        exchangeType.equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TOGS_TYPE) ||
                        exchangeType.equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_RESP_SOS_TYPE))) {
            transactionType = "извещение";
        } else if (transactionType.equalsIgnoreCase(ExchangeUtil.DOC_TYPE_CARDRECORD_TRANSACTION_TYPE)) {
            transactionType = "извещение";
        } else if (transactionType.equalsIgnoreCase("отчет")
                || transactionType.equalsIgnoreCase(ExchangeUtil.TAG_TRANSACTION_TYPE_COMNFIRMATION)
                || transactionType.equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TRANSACTION_TYPE_MAIL)) {
            transactionType = ExchangeUtil.TAG_TRANSACTION_TYPE_COMNFIRMATION;
        } else {
            transactionType += "извещение";
        }
        return transactionType;
    }

    protected void setStates(DocState state, Doc doc) throws Exception {
        // Documents of other organisations are not changed here, even when a caller skips its own
        // check.
        if (!doc.getOrg().equals(Session.getSession().getCurrentOrg())) {
            return;
        }
        int oldState = doc.getState().getDBID();
        // Documents in state 4 or 6 keep their state whatever the new one is.
        if (oldState == 6 || oldState == 4) {
            return;
        }
        DocState thisState = state;
        // The state only moves forward: with old 10 and new 20 it becomes 20, while with old 20
        // and new 10 it stays 20. A document in state 2004 is the exception and takes any new
        // state, so old 2004 with new 10 gives 10.
        if (oldState >= state.getDBID() && doc.getState().getDBID() != 2004) {
            return;
        }
        // New state 2004 is not applied over any state from 2000 up. Old 2001 with new 2004 stays
        // 2001, while old 100 with new 2004 becomes 2004.
        if (thisState.getDBID() == 2004 && oldState >= 2000) {
            return;
        }
        doc.setState(thisState);
    }

    /**
     * Должен прилинковать документы обрабатываемый пакет и найденный по статистическому номеру документ. После этого
     * выполняется обновление состояния найденного при помощи метода <code>setStates</code>
     * 
     * @param mainDocument
     *            главный документ обрабатываемого пакета
     * @param foundDocument
     *            найденный по статистическому номеру документ
     * @throws Exception
     */
    protected void linkFindDocs(Doc mainDocument, Doc foundDocument) throws Exception {
        // Only the link is created here. Unlike the error-document handling, no explicit save of
        // the found document's links follows.
        ExchangeUtil.createLink(mainDocument, foundDocument);
    }

    /**
     * Does nothing in this class. setMainDocState calls it for each found document before linking,
     * so an overriding subclass can fill fields there.
     */
    protected void setFields(Doc foundDocument) throws Exception {
    }
}
