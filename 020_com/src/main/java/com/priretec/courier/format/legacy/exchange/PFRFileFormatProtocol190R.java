/*
 * Handles the protocol document type in the 190R exchange: it builds outgoing packets from a
 * document's links, links a received packet's documents, creates a PROTOCOLANSWER reply and sets
 * states from protocol contents. linkDocs works over the docs collection held by the parent class.
 * addDocs2Packet adds VEDUPLPROTOCOL documents to both the packet and the send batch, using the
 * inherited correspondent field. createAnswerDoc saves the reply before setting its destination
 * and registering it in the document cache. setMainDocState parses the signed attachments and
 * passes the resulting state and file IDs to setStates.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRProtocolReader;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

/**
 * Протокол
 * 
 */
public class PFRFileFormatProtocol190R extends PFRFileFormatAnswerDoc190R {

  private final String ATTR_DOC_TYPE_IN_PACKET = "VEDUPLPROTOCOL";

  private final static String ATTR_DOC_TYPE_PROTOCOL_ANSWER = "PROTOCOLANSWER";

  private final static String ATTR_PROTOCOL_ANSWER_FILE_NAME = "ProtocolAnswer.xml";

  /**
   * Связывает каждый документ пакета с главным документом и с протоколами
   * VEDUPLPROTOCOL, связанными с главным документом. Если в пакете есть
   * опись сведений и с главным документом связан ответ на протокол, то опись
   * связывается с этим ответом.
   */
  @Override
  public void linkDocs(Doc mainDoc, PFRDocumentProperty prop)
      throws Exception {

    // With no packet documents nothing is linked, not even the OPISSVED document to the answer.
    if (docs.size() == 0) {
      return;
    }

    Doc opisSvedDoc = null;
    Doc answerDoc = null;

    for (Iterator e = docs.iterator(); e.hasNext();) {

      Doc doc = (Doc) e.next();

      // The main document's links are scanned again for each packet document. Every VEDUPLPROTOCOL
      // document found is linked to that document and its links are saved, and the PROTOCOLANSWER
      // document seen last is kept.
      for (Iterator i = mainDoc.getContent().getLinkList().iterator(); i
          .hasNext();) {

        Link link = (Link) i.next();
        if (link == null) {
          continue;
        }

        Doc linkDoc = link.getLinkDoc();
        if (linkDoc == null) {
          continue;
        }

        if (ATTR_DOC_TYPE_IN_PACKET.equalsIgnoreCase(linkDoc.getType()
            .getSystemName())) {
          PensUtil.createLink(linkDoc, doc);
          linkDoc.getContent().getLinks().save();
        }

        if (ATTR_DOC_TYPE_PROTOCOL_ANSWER.equalsIgnoreCase(linkDoc
            .getType().getSystemName())) {
          answerDoc = linkDoc;
        }

      }

      // Each packet document is also linked to the main document. If several are OPISSVED, only
      // the last one is linked to the answer below.
      PensUtil.createLink(mainDoc, doc);

      if ("OPISSVED".equalsIgnoreCase(doc.getType().getSystemName())) {
        opisSvedDoc = doc;
      }

    }

    // The OPISSVED-to-answer link is made only when both were found, and it is saved on the
    // OPISSVED side.
    if (opisSvedDoc != null && answerDoc != null) {
      PensUtil.createLink(opisSvedDoc, answerDoc);
      opisSvedDoc.getContent().getLinks().save();
    }

  }

  protected String getContentByMainDoc(Doc mainDoc,
      PFRDocumentProperty pfrDocumentProperty) {
    return this.getContentByDoc(mainDoc, pfrDocumentProperty);
  }

  /**
   * Maps the first attachment's FileName, lowercased, to a content type by extension: "Report.TXT"
   * gives "plain1251", ".xml" gives "xml" and ".html" gives "html". Any other extension, such as
   * ".htm", gives "unknown"; without attachments, the property's own content type is used.
   */
  protected String getContentByDoc(Doc doc,
      PFRDocumentProperty pfrDocumentProperty) {
    if (doc.getContent().getAttachList().size() == 0) {
      return pfrDocumentProperty.getContentType();
    }

    DocAttach docAttach = doc.getContent().getAttachList()
        .get(0);

    String fileName = ((String) docAttach.getParam(AttachParam
        .getParam("FileName"))).toLowerCase();
    if (fileName.endsWith(".xml")) {
      return "xml";
    }
    else if (fileName.endsWith(".txt")) {
      return "plain1251";
    }
    else if (fileName.endsWith(".html")) {
      return "html";
    }

    return "unknown";
  }

  /**
   * Метод используется в тех случаях, когда список документов в пакете
   * можно расширить данными, формируемыми в run-time.
   */
  @Override
  protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket)
      throws Exception {

    // The send batch is created up front and returned even if no link adds to it.
    SendBatch sb = this.createSendBatch(doc);

    List links = Link.getLinkList(doc);
    for (Iterator i = links.iterator(); i.hasNext();) {

      Link link = (Link) i.next();
      if (link == null) {
        continue;
      }

      Doc linkDoc = link.getLinkDoc();
      if (linkDoc == null) {
        continue;
      }

      DocType linkDocType = linkDoc.getType();
      PFRDocumentProperty pfrDocumentProperty = PFRDocumentProperty
          .getInstanceByJEDocType(linkDoc.getType().getSystemName());

      // Linked documents whose type has no PFR property are left out of the packet entirely.
      if (pfrDocumentProperty == null) {
        continue;
      }
      // Receivable in-packet documents other than VEDUPLPROTOCOL go into the packet as signed
      // output documents, but are not added to the send batch.
      if (linkDocType.canBeReceived() && pfrDocumentProperty.inPacket()
          && !linkDocType.getSystemName().equalsIgnoreCase(
              "VEDUPLPROTOCOL")) {

        PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(
            linkDoc, pfrDocumentProperty);
        if (linkOutDoc != null
            && linkDocType.getSystemName().equalsIgnoreCase("ZAPISKA")) {
          // Обозначаем документ как вложение в пакет
          linkOutDoc.setAttachment(true);
        }

        if (linkOutDoc != null) {
          // They are added only when their state is the one with ID 9, the same ID setMainDocState
          // assigns when a protocol validates.
          if (linkDoc.getState().equals(DocState.getDocStateByID(9))) {
            pfrPacket.addDocument(linkOutDoc);
          }
        }

      }
      else if (pfrDocumentProperty.inPacket()
          && linkDocType.getSystemName().equalsIgnoreCase(
              "VEDUPLPROTOCOL")) {
        // VEDUPLPROTOCOL documents need only be in-packet, not receivable. They get a content type
        // from getContentByDoc and are zipped and encrypted as their property says, or both when
        // no property is found, before going into the packet and the send batch.
        PFRDocumentOut linkOutDoc = new PFRDocumentOut(linkDoc,
            getContentByDoc(linkDoc, pfrDocumentProperty));
        setAttachParam(linkDoc, linkOutDoc.getId(), pfrPacket);

        PFRDocumentProperty linkDocProp = PFRDocumentProperty
            .getInstanceByJEDocType(linkDocType.getSystemName());

        boolean zipped = true;
        boolean crypted = true;
        if (linkDocProp != null) {
          zipped = linkDocProp.isZipped();
          crypted = linkDocProp.isCrypted();
        }

        linkOutDoc.setZipped(zipped);
        linkOutDoc.setCrypted(crypted);

        zipAndCryptContentFPRDoc(linkDoc, linkOutDoc, zipped, crypted);

        pfrPacket.addDocument(linkOutDoc);
        this.addLinkDocToSendBatch(sb, linkDoc, correspondent);
      }

    }

    return sb;

  }

  public void createAnswerDoc(Doc doc, List jeDocuments,
      PFRPacketIn packet, PFRDocumentProperty prop) throws Exception {

    // A missing PROTOCOLANSWER property stops the reply with EPFRDocumentPropertyUnknown before
    // any document is created.
    PFRDocumentProperty propAnswerDoc = PFRDocumentProperty
        .getInstanceByJEDocType(ATTR_DOC_TYPE_PROTOCOL_ANSWER);

    if (propAnswerDoc == null) {
      throw new EPFRDocumentPropertyUnknown(ATTR_DOC_TYPE_PROTOCOL_ANSWER);
    }

    DocType docTypeAnswer = DocType
        .getDocTypeBySystemName(ATTR_DOC_TYPE_PROTOCOL_ANSWER);

    Doc answerDoc = DocumentFactory.getInstance().createDocument(
        docTypeAnswer);

    // Заполняем ответ, если есть fillgroup для этого типа документа.
    if (FillGroup.isFillGroupExist(docTypeAnswer, "New")) {
      FillGroup fill = FillGroup.getFillGroup(docTypeAnswer, "New");
      fill.processDoc(answerDoc.getContent());
    }

    // The reply's attachment reuses the incoming document's first data file with remove-source
    // turned off. It is named ProtocolAnswer.xml and tagged with the incoming packet's ID.
    DocAttach docAttach = DocAttach.createDocAttach(prop.getAttachType());
    docAttach.setDataFile(doc.getContent().getAttachList()
        .get(0).getDataFile());
    docAttach.setRemoveSource(false);

    PensUtil.setPFRAttachParams(docAttach, ATTR_PROTOCOL_ANSWER_FILE_NAME,
        null, null, packet.getPacketID());

    answerDoc.getContent().getAttaches().addAttach(docAttach);

    // The reply is linked to every document from the packet before it is first saved, and the
    // incoming document is linked to it after.
    for (Iterator i = jeDocuments.iterator(); i.hasNext();) {
      Doc jeDoc = (Doc) i.next();
      PensUtil.createLink(answerDoc, jeDoc);
    }

    answerDoc.save();
    PensUtil.createLink(doc, answerDoc);

    // Проставляет получателя входящего документа на отправителя
    // исходящего.
    ExternalOrg correspondent = ExternalOrg.getExternalOrgBySystemName(doc
        .getOrg().getSystemName());
    // The single destination is the external organization whose system name equals that of the
    // incoming document's organization; it is set after the save.
    List dest = new ArrayList(1);
    dest.add(new DocDestination(correspondent));

    answerDoc.setDestinations(dest);

    // добавляем ответ в кеш документов
    DocumentFactory.getInstance().registerDocumentInCache(answerDoc);

  }

  /**
   * Проверяет ответы сервера и присваевает статус создавшему на основании
   * всех ответов для созданных PFRPackeOut
   * 
   * @param doc
   * @param prop
   * @throws Exception
   */
  public void setMainDocState(Doc doc, PFRDocumentProperty prop)
      throws Exception {

    // PFRNotSignAttach attachments are skipped. One reader takes every parsed attachment, and its
    // validity and file IDs are read only after all of them are parsed.
    PFRProtocolReader pfrReader = new PFRProtocolReader();

    for (Iterator i = doc.getContent().getAttachList().iterator(); i
        .hasNext();) {

      DocAttach docAttach = (DocAttach) i.next();

      if (docAttach instanceof PFRNotSignAttach) {
        continue;
      }

      FileInputStream inputStream = new FileInputStream(docAttach
          .getDataFile());
      try {
        XMLReader xmlReader = SAXTools.createReader(false, "");
        xmlReader.setContentHandler(pfrReader);
        try {
          SAXTools.parse(xmlReader, inputStream);
        }
        finally {
          inputStream.close();
        }
      }
      catch (SAXParseException ex) {
        // Parse errors are rethrown with the line and URI of the failure, keeping the SAX
        // exception as cause.
        throw new Exception("** Parsing error" + ", line "
            + ex.getLineNumber() + ", uri " + ex.getSystemId() + "   "
            + ex.getMessage(), ex);
      }

    }

    // State 9 is chosen when the reader reports the protocol valid, 6 otherwise.
    int state;
    if (pfrReader.isValidate()) {
      state = 9;
    }
    else {
      state = 6;
    }

    DocState docState = DocState.getDocStateByID(state);
    List filesId = pfrReader.getIdFiles();

    // The first attachment's ID_FILE value is added to the reader's ID list, so setStates receives
    // it together with the IDs read from the protocol.
    DocAttach mainDocAttach = doc.getContent().getAttachList()
        .get(0);

    String pfrId = (String) mainDocAttach.getParam(AttachParam
        .getParam("ID_FILE"));

    filesId.add(pfrId);

    setStates(docState, filesId);

  }

  @Override
  public File createFileName(File dir, Doc doc,
      PFRDocumentProperty prop) throws Exception {
    return super.createFileName(dir, doc, prop);
  }

  @Override
  protected String getDefaultAttachName() {
    return "protocol.xml";
  }

}
