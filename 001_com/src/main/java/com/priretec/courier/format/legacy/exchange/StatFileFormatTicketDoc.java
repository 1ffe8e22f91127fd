/*
 * Handles incoming tickets, the answers to statistics reports. It adds nothing of its own to an
 * outgoing packet and passes answer creation to a new StatFileFormatMain. setMainDocState reads
 * the packet ID from the ticket's first attach and finds the documents sent in that packet.
 * setStates then moves each report among them to the configured state and links it to the ticket.
 * getStatDocumentProperty picks the processing-result or the check-result property, depending on
 * whether the linked report has a clarification document linked to it.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.fomat.StatPacketOut;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.exception.ExceptionNoDocExeption;

import java.util.List;
import java.util.zip.ZipFile;

/**
 * Класс для работы с квитанциями
 *
 */
public class StatFileFormatTicketDoc extends StatFileFormatAnswerDoc {

  /**
   * Left empty, so a ticket contributes no documents of its own to an outgoing packet.
   */
  @Override
  protected void addDocs2Packet(Doc doc, StatPacketOut statPacket) throws Exception {
  }

  @Override
  public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List jeDocuments, StatPacketIn packet,
      StatDocumentProperty prop) throws Exception {
    StatFileFormatMain statFileFormatMain = new StatFileFormatMain();
    statFileFormatMain.createAnswerDoc(zip, opisPacket, doc, jeDocuments, packet, prop);
  }

  @Override
  public void setMainDocState(Doc doc, StatDocumentProperty prop) throws Exception, ExceptionNoDocExeption {
    // When the property has no configured state, nothing changes. Otherwise the state is resolved
    // by its ID, and the packet ID is read from the ticket's first attach, so the ticket needs at
    // least one attach.
    Integer state = prop.getMainDocState();
    if (state == null) {
      return;
    }
    DocState docState = Session.getCoreManager().getStateManager().getDocStateByID(state);
    String packetID = doc.getContent().getAttachList().get(0).getData().getTextParam("PACKET_ID");
    List<Integer> docsId = ExchangeUtil.getDocIdByPacketId(packetID);
    setStates(docState, docsId, doc, packetID);
  }

  protected void setStates(DocState docState, List<Integer> docsID, Doc doc, String packetID) throws Exception,
      ExceptionNoDocExeption {
    // A document that cannot be found throws, and any documents after it in the list are not
    // updated. Documents that are not reports are skipped without error.
    for (Integer docID : docsID) {
      Doc findDoc = ExchangeUtil.getDoc(docID);
      if (findDoc == null) {
        throw new ExceptionNoDocExeption("Принят ответ, на не отправляемый документ. ID документооборота: " + packetID
            + " не найдент !");
      }
      if (!findDoc.getType().getSystemName().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_REPORT)) {
        continue;
      } else {
        findDoc.setState(docState);
        ExchangeUtil.createLink(doc, findDoc);
      }
    }
  }

  @Override
  public StatDocumentProperty getStatDocumentProperty(Doc doc, String orgTo) throws Exception {
    boolean isSpecify = false;
    // Only the first linked report is examined, because the outer break runs after the first link
    // whose document is a report, whether or not a clarification was found. For example, with
    // links R1 (no clarification) then R2 (with one), the check-result property is chosen.
    List<Link> linkContent = Session.getCoreManager().getLinkManager().getLinks(doc);
    for (Link link : linkContent) {
      Doc linkDoc = link.getLinkDoc();
      if (linkDoc == null || !linkDoc.getType().getSystemName().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_REPORT)) {
        continue;
      }
      List<Link> linkContentReportDoc = Session.getCoreManager().getLinkManager().getLinks(linkDoc);
      for (Link linkRepor : linkContentReportDoc) {
        Doc linkReportDoc = linkRepor.getLinkDoc();
        if (linkReportDoc == null
            || !linkReportDoc.getType().getSystemName().equals(ExchangeUtil.DOC_TYPE_STAT_REPORT_SPECIFY)) {
          continue;
        } else {
          isSpecify = true;
          break;
        }
      }
      break;
    }
    // Both lookups use the fixed document type отчетСтат and the ticket's own type system name;
    // only the exchange type differs.
    if (isSpecify) {
      return StatDocumentProperty.getInstanceByJEDocTypeAndExchangeTypeAndTransactionType(
          "отчетСтат", "результатОбработки", doc.getType()
              .getSystemName());
    } else {
      return StatDocumentProperty.getInstanceByJEDocTypeAndExchangeTypeAndTransactionType(
          "отчетСтат", "результатПроверки", doc.getType()
              .getSystemName());
    }
  }

  @Override
  protected String getDefaultAttachName() {
    return "tecket.xml";
  }
}
