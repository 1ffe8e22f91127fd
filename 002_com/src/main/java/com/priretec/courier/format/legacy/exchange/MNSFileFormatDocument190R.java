/*
 * Answers an incoming document packet with an IzOn receipt notice that createAnswerDoc builds
 * field by field. The notice lists each received file of type "документ" with its signatures, the
 * sender and recipient details and the moment of receipt. The answer is then written, attached,
 * linked, saved and addressed as in the application variant. The notice's IdFile comes from
 * getAttachFileName and generateTheRestOfFileName, which take the organization ID from the fourth
 * underscore-separated part of the received file's name. setMainDocState does nothing here, so
 * incoming documents keep their state.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.IzOn;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.izon.ObjectFactory;
import com.priretec.courier.format.legacy.format190R.IMNSDocument;
import com.priretec.courier.format.legacy.format190R.MNSPacketIn;
import com.priretec.courier.format.legacy.format190R.MNSSign;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSTaxOrderChecker;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.exceptions.EMNSDocumentPropertyUnknown;
import com.priretec.util.xml.XMLPersistence;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

public class MNSFileFormatDocument190R extends MNSFileFormatMain190R {

    @Override
    public String getExchangeTypeForAnswerDoc() {
        return "Документ";
    }

    @Override
    public String getTransactionTypeForAnswerDoc() {
        return "ИзвещениеДокументНП";
    }

    @Override
    public void setMainDocState(Doc doc, MNSDocumentProperty prop, List<Doc> docList) throws Exception {
        ;
    }

    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments, MNSPacketIn packet,
                                MNSDocumentProperty prop) throws Exception {
        DocType docType = Session.getCoreManager().getDocTypeManager().getType(getDocTypeDeliveryAdvice());
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);
        answerDoc.setName(new StringBuilder().append(getExchangeTypeForAnswerDoc()).append("->")
                .append(getTransactionTypeForAnswerDoc()).toString());

        // Unlike the application variant, the fourth field value comes from
        // getMNSDocTypeForAnswerDoc rather than getDocumentType.
        setFields(answerDoc, getExchangeTypeForAnswerDoc(), getTransactionTypeForAnswerDoc(), getMNSDocTypeForAnswerDoc());
        CommonUtils.changeOnwerByUser(answerDoc, doc.getOwner());

        if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
            FillGroup it = FillGroupManager.getInstance().getFillGroup(docType, "New");
            it.processDoc(answerDoc.getContent());
        }

        // Файл уведомления о получении документа будет содержать следующий набор данных:
        ObjectFactory objFactory = new ObjectFactory();
        IzOn deliveryAdvice = objFactory.createIzOn();
        deliveryAdvice.setDocument(objFactory.createIzOnDocument());

        // форма ЭД "Извещение о получении (ЭД)"
        deliveryAdvice.getDocument().setKnd("1167004");
        // Сведения об уведомлении об отправке документа
        deliveryAdvice.getDocument().setPodtvDok(objFactory.createSvUchObm());
        // The confirming party is the organization that owns the incoming document: its e-mail and
        // name, the INN of the session's current organization and a KPP resolved from the
        // document's DBID.
        deliveryAdvice.getDocument().getPodtvDok().setEmail(getEMailFromOrg(doc.getOrgOwned()));
        deliveryAdvice.getDocument().getPodtvDok().setJul(objFactory.createSvUchObmJul());
        deliveryAdvice.getDocument().getPodtvDok().getJul().setInnJul(MNSUtils.getInnBySystemName(Session.getSession().getCurrentOrg().getSystemName()));
        deliveryAdvice.getDocument().getPodtvDok().getJul().setKpp(MNSTaxOrderChecker.getKppSvNP(doc.getDBID()));
        deliveryAdvice.getDocument().getPodtvDok().getJul().setNaimOrg(doc.getOrgOwned().getName());

        // Сведения извещения о получении/не получении документа
        deliveryAdvice.getDocument().setSvIzveschG(objFactory.createIzOnDocumentSvIzveschG());
        // Both parts come from the same Date, so the date and time of receipt agree; the time uses
        // dots, so 14:05:09 becomes "14.05.09".
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH.mm.ss"); // 01.31.14
        Date currDate = new java.util.Date();
        deliveryAdvice.getDocument().getSvIzveschG().setDataPol(sdfDate.format(currDate));
        deliveryAdvice.getDocument().getSvIzveschG().setVremjaPol(sdfTime.format(currDate));

        String mainFileName = null;

        // Сведения о полученных файлах / документах началось
        for (IMNSDocument mnsDoc : packet.getDocuments()) {
            // Only packet entries whose type equals "документ" ignoring case are listed; each gets
            // its file name without extension and one Base64 entry per signature.
            if (mnsDoc.getType().equalsIgnoreCase(getDocumentType())) {
                IzOn.Document.SvIzveschG.SvPolFajl svPolFajl = objFactory.createIzOnDocumentSvIzveschGSvPolFajl();
                svPolFajl.setImjaPostFajl(MNSUtils.getFileNameWithoutExtention(mnsDoc.getOriginalFileName()));
                for (MNSSign sign : mnsDoc.getSigns()) {
                    svPolFajl.getEcpPolFajl().add(CommonUtils.encodeBase64(new ByteArrayInputStream(sign.getContent())));
                }
                deliveryAdvice.getDocument().getSvIzveschG().getSvPolFajl().add(svPolFajl);

                // If several entries match, the last one's name drives IdFile; if none match,
                // mainFileName stays null, and the org-ID step of the file name then throws a
                // NullPointerException on split.
                mainFileName = mnsDoc.getOriginalFileName();
            }
        }
        // Сведения о полученных файлах / документах закончилось

        // Сведения об организации-отправителе
        deliveryAdvice.getDocument().setOtprDok(objFactory.createSvUchObm());
        deliveryAdvice.getDocument().getOtprDok().setEmail(getEMailFromOrg(doc.getOrg()));

        // The sender's tax-office code is the configured code when this is the main org. Otherwise
        // the document's org system name is used when it is exactly four digits: "1234" becomes
        // KodNo, while "ABC1" is sent as a special operator with the communication identifier and
        // name.
        if (ExchangeUtil.isMainOrg()) {
            deliveryAdvice.getDocument().getOtprDok().setKodNo(ExchangeUtil.getSystemNameNO());
        } else {
            String orgDoc = doc.getOrg().getSystemName();
            boolean inRange = orgDoc.matches("\\d{4}");
            if (inRange) {
                deliveryAdvice.getDocument().getOtprDok().setKodNo(orgDoc);
            } else {
                deliveryAdvice.getDocument().getOtprDok().setSpecOperat(objFactory.createSvUchObmSpecOperat());
                deliveryAdvice.getDocument().getOtprDok().getSpecOperat().setIdenSos(ExchangeUtil.getCommunicationStatement());
                deliveryAdvice.getDocument().getOtprDok().getSpecOperat().setNaimOrg(ExchangeUtil.getCommunicationName());
            }
        }

        // Сведения об организации-получателе
        deliveryAdvice.getDocument().setPolDok(objFactory.createSvUchObm());
        // The recipient reuses the confirming party's e-mail and the very same Jul object, so both
        // blocks serialize identical organization data.
        deliveryAdvice.getDocument().getPolDok().setEmail(deliveryAdvice.getDocument().getPodtvDok().getEmail());
        deliveryAdvice.getDocument().getPolDok().setJul(deliveryAdvice.getDocument().getPodtvDok().getJul());

        // общие данные
        deliveryAdvice.setVersForm("5.01");
        deliveryAdvice.setVersProg("GNIVC Courier Corporation");
        // IdFile is reused below as the attachment's file name, with ".xml" appended.
        deliveryAdvice.setIdFile(getAttachFileName(ExchangeUtil.getSystemNameNO(), mainFileName, doc.getType().getSystemName()));

        // Needs the exchange fields set by setFields above; a missing property row aborts before
        // the temp file is created.
        MNSDocumentProperty mnsDocumentProperty =
                MNSDocumentProperty.getInstanceByFieldExchange(MNSUtils.getFieldsForExchange(answerDoc.getContent()));

        if (mnsDocumentProperty == null) {
            // произошла ошибка при настройке модели.
            throw new EMNSDocumentPropertyUnknown(
                    "Ошибка настройки модели! Нет необходимой записи в таблице MNSDocProperty ",
                    packet.getTransactionType(), answerDoc.getType().getSystemName());
        }

        // A failed save deletes the temp file and rethrows, so no stray file remains; on success
        // the attachment receives it with removeSource set.
        File answerFile = File.createTempFile("xml", null);
        try {
            XMLPersistence.save(deliveryAdvice, answerFile.getAbsolutePath(), "Windows-1251");
        } catch (Exception e) {
            answerFile.delete();
            throw e;
        }

        DocAttach docAttach = MNSUtils.getDocAttach(mnsDocumentProperty.getAttachType(), true);
        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);
        docAttach.getData().setTextParam("PACKET_ID", packet.getPacketID());
        MNSUtils.setMNSAttachParams(docAttach, packet, deliveryAdvice.getIdFile() + ".xml", null);

        answerDoc.getContent().getAttaches().addAttach(docAttach);

        CommonUtils.createLink(answerDoc, doc);

        // The lowest-DBID document with the packet's transaction ID is linked as well.
        Doc superMainDoc = null;
        for (Doc it : MNSUtils.getDocsByTransactionID(packet.getPacketID())) {
            if (superMainDoc == null || it.getDBID() < superMainDoc.getDBID()) {
                superMainDoc = it;
            }
        }
        if (superMainDoc != null) {
            CommonUtils.createLink(answerDoc, superMainDoc);
        }

        DocumentFactory.getInstance().saveDocument(answerDoc);

        ExternalOrg correspondent = Session.getCoreManager().getOrgManager()
                .getExternalOrgBySystemName(doc.getOrg().getSystemName());
        List<DocDestination> dest = new ArrayList<DocDestination>(1);
        dest.add(new DocDestination(correspondent));
        Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dest);

        for (Doc docToLink : jeDocuments) {
            // Here the two-way link goes to the first MNS_DOCCONFIRMATION document, not
            // MNS_CONFIRMATION as in the application variant.
            if (docToLink.getType().getSystemName().equalsIgnoreCase("MNS_DOCCONFIRMATION")) {
                CommonUtils.createLink(answerDoc, docToLink);
                CommonUtils.createLink(docToLink, answerDoc);
                break;
            }
        }
    }

    @Override
    protected String getAttachFileName(String codeNO, String mainFileName, String docType) throws SQLException {
        // Same prefix rule as the application variant: "AA_BB_rest" yields "IZ_AABB", and the name
        // must hold at least two underscores.
        String attachName = "IZ_";
        if (mainFileName != null) {
            int index = mainFileName.indexOf("_");
            attachName += mainFileName.substring(0, index);
            attachName += mainFileName.substring(index + 1, mainFileName.indexOf("_", index + 1));
        }
        // Passes mainFileName on so that the org ID part can be taken from it.
        return generateTheRestOfFileName(attachName, codeNO, mainFileName);
    }

    protected String getDocumentType() {
        return "документ";
    }

    // Идентификатор организации берётся из индекса [3] имени полученного файла
    public String generateTheRestOfFileName(String attachName, String codeNO, String mainFileName) {

        // The layout is prefix_codeNO_codeNO_orgID_yyyyMMdd_id, with codeNO written twice. For
        // prefix "IZ_AABB", codeNO "X" and name "AA_BB_CC_DD_EE", it gives "IZ_AABB_X_X_DD_", then
        // the current yyyyMMdd, "_" and an ID from MNSUUIDFactory.
        StringBuilder sb = new StringBuilder(attachName);
        sb.append("_");
        sb.append(codeNO);
        sb.append("_");
        sb.append(codeNO);
        sb.append("_");

        sb.append(getOrgIDFromDocFromPacket(mainFileName));

        sb.append("_");
        // Year, month and day come from one Date object.
        Date nameDate = new Date();
        sb.append(new SimpleDateFormat("yyyy").format(nameDate));
        sb.append(new SimpleDateFormat("MM").format(nameDate));
        sb.append(new SimpleDateFormat("dd").format(nameDate));
        sb.append("_");
        sb.append(MNSUUIDFactory.getID());
        return sb.toString();
    }

    public String getOrgIDFromDocFromPacket(String mainFileName) {
        // split("_") is zero-based, so index 3 is the fourth part: "AA_BB_CC_DD_EE" gives "DD". A
        // name with fewer than four parts throws ArrayIndexOutOfBoundsException, and a null name
        // throws NullPointerException.
        int orgIDIndex = 3;
        return mainFileName.split("_")[orgIDIndex];
    }

    public String getKno2FromInputFileName(String mainFileName) {
        // Index 4 is the fifth underscore-separated part, "EE" in "AA_BB_CC_DD_EE"; a name with
        // fewer than five parts throws ArrayIndexOutOfBoundsException.
        int knoIDIndex = 4;
        return mainFileName.split("_")[knoIDIndex];
    }

}
