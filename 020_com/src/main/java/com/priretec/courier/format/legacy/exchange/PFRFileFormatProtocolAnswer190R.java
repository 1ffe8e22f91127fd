/*
 * Handles the protocol answer type of the 190R exchange. writeDoc builds an outgoing packet from
 * the main document plus its linked PROTOCOL and VEDUPLPROTOCOL documents, writes it as a zip to
 * the stream, then unseals linked documents that cannot be sent. On receipt, linkDocs reads the
 * packet ID from the answer's package description and links the matching PROTOCOL and OPISSVED
 * documents to the answer. Through addLinksToMainDocs and findMainLinkDoc, it also links the
 * answer to the main files those documents point to. Creating an answer document and setting the
 * main state do nothing here.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.XMLReader;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatProtocolAnswer190R extends
    PFRFileFormatMain190R {

  @Override
  public void writeDoc(OutputStream os, Doc doc, Org correspondent,
      PFRDocumentProperty mainDocumentProp) throws Exception {

    // The correspondent must be an ExternalOrg, since it is cast for the crypto setup.
    this.initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent);

    PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp
        .getCryptoType(), mainDocumentProp.getTypeExchange(),
        mainDocumentProp.getTransactionType());

    PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
    pfrPacket.setDocId(getPacketID(mainPFRDoc));
    setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);

    // The correspondent field is set before addDocs2Packet, which reads it when adding documents
    // to the send batch.
    this.correspondent = correspondent;

    mainFileName = mainDocumentProp.getMainFileName();

    this.addDocs2Packet(doc, pfrPacket);
    System.out.println("Документов в пакете:" + pfrPacket.getDocuments().size());
    createZip(os, doc, mainDocumentProp, pfrPacket, correspondent);

    // Linked documents whose type cannot be sent are unsealed after the zip is written. Index i is
    // used on both Link.getLinkList(doc) and the content's links, so both must list links in the
    // same order.
    for (int i = 0; i < Link.getLinkList(doc).size(); i++) {
      Doc linkDoc = ((Link)Link.getLinkList(doc).get(i)).getLinkDoc();
      if (!linkDoc.getType().canBeSended()) {
        doc.getContent().getLinks().getLink(i).getLinkDoc().setSealed(false);
      }
    }
  }

  /**
   * Unlike the protocol format, ".xml" is not mapped here: "answer.xml" gives "unknown", while
   * ".txt" gives "plain1251" and ".html" gives "html".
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

    if (fileName.endsWith(".txt")) {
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

    SendBatch sb = createSendBatch(doc);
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

      // Only receivable, in-packet PROTOCOL or VEDUPLPROTOCOL documents with a known property are
      // taken; the rest are skipped.
      if (linkDocType.canBeReceived() && pfrDocumentProperty != null && pfrDocumentProperty.inPacket()
          && (linkDocType.getSystemName().equalsIgnoreCase("PROTOCOL") || linkDocType
              .getSystemName().equalsIgnoreCase("VEDUPLPROTOCOL"))) {

        PFRDocumentOut linkOutDoc = PensUtil.getPfrLinkDocOutSign(
            linkDoc, pfrDocumentProperty);
        if (linkOutDoc != null) {
          // The content type from the attachment name replaces whatever the signed output document
          // had.
          linkOutDoc.setContentType(getContentByDoc(linkDoc,
              pfrDocumentProperty));

          pfrPacket.addDocument(linkOutDoc);
          this.addLinkDocToSendBatch(sb, linkDoc, this.correspondent);
        }

      }
    }

    return sb;

  }

  public void createAnswerDoc(Doc doc, List jeDocuments,
      PFRPacketIn packet, PFRDocumentProperty prop) throws Exception {
  }

  public void setMainDocState(Doc doc, PFRDocumentProperty prop)
      throws Exception {
  }

  public void linkDocs(Doc mainDoc, PFRDocumentProperty prop)
      throws Exception {

    List linkDocs = new ArrayList();
    // The received answer's first attachment is read as a package description to get the ID of the
    // packet it answers.
    DocAttach docAttach = mainDoc.getContent()
        .getAttachList().get(0);

    PFRPackageDescriptionReader packageDescriptionReader = new PFRPackageDescriptionReader();

    ByteArrayInputStream inputStream = PensUtil
        .getInputStream(new FileInputStream(docAttach.getDataFile()));
    try {
      XMLReader xmlReader = SAXTools.createReader(false, "");
      xmlReader.setContentHandler(packageDescriptionReader);
      try {
        SAXTools.parse(xmlReader, inputStream);
      }
      finally {
        inputStream.close();
      }
    }
    catch (org.xml.sax.SAXParseException ex) {
      throw new Exception("** Parsing error" + ", line "
          + ex.getLineNumber() + ", uri " + ex.getSystemId() + "   "
          + ex.getMessage(), ex);
    }

    String packetID = packageDescriptionReader.getPacketId();

    // Each document ID recorded for that packet must resolve to a document, or receipt fails. Only
    // PROTOCOL and OPISSVED documents are linked and collected.
    List docId = PensUtil.getDocIdByPFRPacketId(packetID);
    for (Iterator iterator = docId.iterator(); iterator.hasNext();) {

      Integer pfrDocId = (Integer) iterator.next();
      Doc findDoc = PensUtil.getDoc(pfrDocId);

      if (findDoc == null) {
        throw new Exception("Принят ответ, на не отправляемый документ. Документ с ID "
            + pfrDocId + " не найдент !");
      }

      if (findDoc.getType().getSystemName().equalsIgnoreCase("PROTOCOL") || findDoc.getType().getSystemName().equalsIgnoreCase("OPISSVED")) {
        PensUtil.createLink(mainDoc, findDoc);
        findDoc.getContent().getLinks().save();
        linkDocs.add(findDoc);
      }
    }

    addLinksToMainDocs(mainDoc, linkDocs);
  }

  /**
   * Links the received document to main files found through at most two collected documents: the
   * first receivable one and the first sendable one. It stops once both are seen, and a document
   * that is both counts for both at once.
   */
  private void addLinksToMainDocs(Doc recieveDoc, List linkDocs)
      throws Exception {
    boolean findInputDoc = false, findOutputDoc = false;
    for (Iterator iterator = linkDocs.iterator(); iterator.hasNext();) {
      Doc doc = (Doc) iterator.next();
      if (doc == null) {
        continue;
      }

      if (doc.getType().canBeReceived() && !findInputDoc) {
        // если обрабатываем получаемый документ
        findInputDoc = true;

        linkToMainDoc(recieveDoc, doc);
      }

      if (doc.getType().canBeSended() && !findOutputDoc) {
        // если обрабатываем отправляемый документ
        findOutputDoc = true;

        linkToMainDoc(recieveDoc, doc);
      }

      if (findInputDoc && findOutputDoc) {
        // если все нужное найдено выходим
        return;
      }

    }
  }

  protected void linkToMainDoc(Doc recieveDoc, Doc doc) throws Exception {
    Doc linkDoc = findMainLinkDoc(doc, recieveDoc);
    if (linkDoc != null) {
      PensUtil.createLink(recieveDoc, linkDoc);
      linkDoc.getContent().getLinks().save();

    }
  }

  /**
   * Returns the first linked document, other than the received one, whose property marks it as a
   * main file and whose type has the same receivable and sendable flags as doc; otherwise it
   * returns null. For example, a receivable, non-sendable PROTOCOL matches only a receivable,
   * non-sendable main file.
   */
  protected Doc findMainLinkDoc(Doc doc, Doc recieveDoc)
      throws Exception {
    for (Iterator iterator = Link.getLinkList(doc).iterator(); iterator
        .hasNext();) {

      Link link = (Link) iterator.next();

      if (link == null) {
        continue;
      }

      Doc linkDoc = link.getLinkDoc();
      if (linkDoc == null) {
        continue;
      }

      PFRDocumentProperty prop = PFRDocumentProperty
          .getInstanceByJEDocType(linkDoc.getType().getSystemName());

      if (prop != null && prop.isMainFile()
          && !linkDoc.equals(recieveDoc)
          && linkDoc.getType().canBeReceived() == doc.getType()
              .canBeReceived()
          && linkDoc.getType().canBeSended() == doc.getType()
              .canBeSended()) {
        return linkDoc;
      }
    }

    return null;
  }

  @Override
  protected String getDefaultAttachName() {
    return "ProtocolAnswer.xml";
  }
}
