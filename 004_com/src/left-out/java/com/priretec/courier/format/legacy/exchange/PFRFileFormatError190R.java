/*
 * Processes a received error answer to a PFR packet and builds the outgoing packet that reports
 * it. setMainDocState picks the package description and the error text from the received
 * document's attaches. processFile then fills the sender and error fields and classifies the error
 * from a config file. Depending on the error, it may also create a copy addressed to the initiator
 * or a registration card record. Documents named in the failed package are set to state 4, and
 * those of five types are gathered in the shared docs list, which linkDocs later links to the main
 * document. addDocs2Packet zips the stored package description into the outgoing packet.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.docedit.proc.CreateSetupFilesFromCard;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.fomat190r.IPFRDocument;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.jaxb.AnswerError;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordFromCardSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionReader;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.util.udc.UDCUtil;
import com.priretec.courier.xml.jaxb.errorproperty.ErrorProperty;
import com.priretec.courier.xml.jaxb.errorproperty.ErrorPropertys;
import com.priretec.courier.xml.jaxb.errorproperty.SearchStrings;
import com.priretec.util.CFile;
import com.priretec.util.EDBException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import ru.priretec.core.Files;
import ru.priretec.core.xml.Jaxb;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pfr.packet.PackageDescription;

/**
 * Error-answer variant of the 190R PFR format: it fills the hooks of PFRFileFormatMain190R for
 * sending, reading and linking.
 */
public class PFRFileFormatError190R extends PFRFileFormatMain190R {
  /**
   * Filled by processFile while matched documents are set to state 4, and read by linkDocs; it
   * lives as long as this instance.
   */
  protected final List<Doc> docs;
  
  private static final String ERROR_ATTACH_TYPEE = "PFRОшибка при приеме";
  
  /**
   * Static, so it is shared by all instances; the constructor and each processFile call rebuild it
   * from that instance's udcName. It matches either "ddd-ddd-dddddd_ddd-ddd" or udcName followed
   * by "_ddd-ddd", then "_", any 32 characters, "." and "zip" in any letter case.
   */
  private static Pattern packetNamePattern;
  
  private static final String PARAM_NAME_CONFFILE = "ErrorProperty.config.file";
  
  private static final String attachType = "PFRрегистрационнаяИнформация";
  
  /**
   * The current org's system name when that org is a UDC, otherwise the system name of the local
   * org's correspondent UDC.
   */
  private String udcName = "";
  
  /**
   * Set by processFile from the error text; fillErrorType and the card-record check compare it
   * with the current org's system name.
   */
  private String errorInitiator = "";
  
  /**
   * Needs a session with a current org, because udcName and the pattern are resolved here.
   */
  public PFRFileFormatError190R() throws EDBException {
    this.docs = new ArrayList<Doc>();
    this.udcName = UDCUtil.isUDC(Session.getSession().getCurrentOrg().getSystemName()) ? Session.getSession().getCurrentOrg().getSystemName() : UDCUtil.getCorrespondentUDCByLocalOrg().getSystemName();
    packetNamePattern = Pattern.compile("((\\d{3}-\\d{3}-\\d{6}_\\d{3}-\\d{3})|(" + this.udcName + "_\\d{3}-\\d{3}))(_)(.{32})(\\.)((z|Z)(i|I)(p|P)) ");
  }
  
  @Override
  public void setAttachParam(Doc doc, String id, PFRPacketOut pfrPacket) throws Exception {
    for (DocAttach docAttach : doc.getContent().getAttachList()) {
      if (docAttach.getAttachType().equals(AttachBuilder.getInstance().findAttachType("PFRОшибка при приеме"))) {
        docAttach.getData().setTextParam(AttachParam.getParam("ID_FILE"), id);
        List<DocAttach> docAttachList = doc.getContent().getAttachList();
        docAttach.save(doc.getDBMS(), doc, docAttachList.size() + 1);
      } 
    } 
  }
  
  @Override
  protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
    SendBatch sendBatch = createSendBatch(doc);
    PFRDocumentOut descriptionDoc = new PFRDocumentOut();
    String uuid = UUIDString.getID();
    descriptionDoc.setContentType("xml");
    descriptionDoc.setFileName(uuid + ".bin");
    descriptionDoc.setOriginalFileName(descriptionDoc.getFileName());
    descriptionDoc.setId(uuid);
    descriptionDoc.setType("описаниеОшибочногоПакета");
    descriptionDoc.setZipped(true);
    descriptionDoc.setCrypted(false);
    File fileAttach = null;
    // Only the first "PFRNotSignОписание транспортного контейнера" attach is used; if there is
    // none, the exception below stops the send.
    for (DocAttach docAttach : doc.getContent().getAttachList()) {
      if (docAttach.getAttachType().equals(AttachBuilder.getInstance().findAttachType("PFRNotSignОписание транспортного контейнера"))) {
        fileAttach = CommonUtils.getAttachDataFile(docAttach);
        break;
      } 
    } 
    if (fileAttach == null)
      throw new Exception("Отсутствует файл описания пакета"); 
    // The packet content is the zipped copy, with the original file name as the entry name.
    fileAttach = zipFile(fileAttach, descriptionDoc.getOriginalFileName());
    descriptionDoc.setContent(Files.read(fileAttach));
    pfrPacket.addDocument(descriptionDoc);
    return sendBatch;
  }
  
  @Override
  public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
    File fileDesc = null;
    String mess = null;
    // A "PFRNotSign" attach holds the package description, any other one the error answer
    for (DocAttach docAttach : doc.getContent().getAttachList()) {
      if (docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign")) {
        fileDesc = CommonUtils.getAttachDataFile(docAttach);
        continue;
      } 
      mess = getMessageFromFile(CommonUtils.getAttachDataFile(docAttach));
    } 
    if (fileDesc == null)
      throw new Exception("В пакете отсутствует файл с документом \"описаниеОшибочногоПакета\""); 
    processFile(doc, fileDesc, mess);
  }
  
  /**
   * Parses the file as an AnswerError XML document and returns only its description text.
   */
  public static String getMessageFromFile(File dataFile) throws Exception {
    return ((AnswerError)Jaxb.read(AnswerError.class, dataFile)).getDescription();
  }
  
  protected void processFile(Doc doc, File dataFile, String mess) throws Exception {
    // Any exception in this block is caught and ignored, so the sender fields and document states
    // below are still processed.
    try {
      if (mess != null) {
        packetNamePattern = Pattern.compile("((\\d{3}-\\d{3}-\\d{6}_\\d{3}-\\d{3})|(" + this.udcName + "_\\d{3}-\\d{3}))(_)(.{32})(\\.)((z|Z)(i|I)(p|P))");
        // With mess "...123-456-789012_123-456_<32 chars>.ZIP..." the first alternative matches,
        // and group() returns the whole file name. If nothing matches, the name stays "Пакет не
        // определен".
        Matcher matcher = packetNamePattern.matcher(mess);
        String packetName = "Пакет не определен";
        if (matcher.find())
          packetName = matcher.group(); 
        // Each field is written only if the document type has it; the same check guards every
        // field set in this class.
        if (doc.getContent().getFields().have("ERRORPACKETNAME"))
          doc.getContent().getField("ERRORPACKETNAME").setValue(packetName); 
        if (doc.getContent().getFields().have("ERRORDESC"))
          doc.getContent().getField("ERRORDESC").setValue(mess); 
      } 
    } catch (Exception ex) {}
    // dataFile is the package description; its packet header supplies the sender's system name.
    PFRPackageDescriptionReader pfrPackageDescriptionReader = PackageDescription.read(dataFile);
    PFRPacketIn pfrPacketIn = pfrPackageDescriptionReader.getPacket();
    String senderId = pfrPacketIn.getSender().getSystemName();
    String senderName = "Организация не определена";
    // A failed org lookup is ignored, so the default name "Организация не определена" stays.
    try {
      senderName = Session.getCoreManager().getOrgManager().getOrgBySystemName(senderId).getName();
    } catch (Exception exception) {}
    if (doc.getContent().getFields().have("SENDERSYSTEMNAME"))
      doc.getContent().getField("SENDERSYSTEMNAME").setValue(senderId); 
    if (doc.getContent().getFields().have("SENDERNAME"))
      doc.getContent().getField("SENDERNAME").setValue(senderName); 
    if (mess != null && mess.indexOf(":") != -1 && mess.indexOf("_") >= mess.indexOf(":") + 2) {
      // The initiator is the text from two characters past the first ":" up to the first "_".
      // "Ошибка: 123-456_x" gives "123-456". The first "_" must lie at least two characters past
      // the first ":", otherwise the error type is left undefined.
      this.errorInitiator = mess.substring(mess.indexOf(":") + 2, mess.indexOf("_"));
      if (doc.getContent().getFields().have("ERRORTYPE"))
        fillErrorType(mess, doc); 
      // A card record is sent only when the text contains the MSCryptoError "Not our message"
      // message, the current org is a UDC and the initiator is another org.
      if (mess.indexOf("com.priretec.crypto.jca.provider.mscapi.MSCryptoError: Not our message") != -1 && UDCUtil.isUDC(Session.getSession().getCurrentOrg().getSystemName()) && 
        !Session.getSession().getCurrentOrg().getSystemName().equals(this.errorInitiator))
        createCardRecord(doc, this.errorInitiator); 
    } else if (doc.getContent().getFields().have("ERRORTYPE")) {
      doc.getContent().getField("ERRORTYPE").setValue("Ошибка не определена");
    } 
    // The packet's documents are iterated untyped, and each is cast to PFRDocumentIn to get its
    // PFR id.
    Iterator documentsIterator = pfrPacketIn.getDocuments().iterator();
    IPFRDocument ipfDocument;
    PFRDocumentIn pfrDocument;
    while (documentsIterator.hasNext()) {
      ipfDocument = (IPFRDocument)documentsIterator.next();
      pfrDocument = (PFRDocumentIn)ipfDocument;
      // All local documents sharing that PFR id are updated; an id with no matches changes
      // nothing.
      DocIterator pfrDocIt = PensUtil.getDocsByPFRDocId(pfrDocument.getId());
      while (pfrDocIt.hasNext()) {
        Doc findDoc = (Doc)pfrDocIt.next();
        if (findDoc == null)
          throw new Exception("Документ не найден !"); 
        // Each found document gets the state with id 4, with the error text passed along (it may
        // be null).
        findDoc.setState(Session.getCoreManager().getStateManager().getDocStateByID(4), mess);
        // Only these five document types are kept for linking; other found documents are only
        // given the new state.
        if ("OPISSVED".equalsIgnoreCase(findDoc.getType().getSystemName()) || "PROTOCOL".equalsIgnoreCase(findDoc.getType().getSystemName()) || "PFR_ZAPROS".equalsIgnoreCase(findDoc.getType().getSystemName()) || "CARDRECORD".equalsIgnoreCase(findDoc.getType().getSystemName()) || "TEXT".equalsIgnoreCase(findDoc.getType().getSystemName()))
          this.docs.add(findDoc); 
      } 
    } 
  }
  
  @Override
  public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
    if (this.docs.isEmpty())
      return; 
    for (Doc doc : this.docs) {
      PensUtil.createLink(mainDoc, doc);
      doc.getContent().resetContent();
    } 
  }
  
  @Override
  public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
    return new ArrayList<Doc>(0);
  }
  
  @Override
  protected String getDefaultAttachName() {
    return "error.xml";
  }
  
  /**
   * Builds a description attach that keeps its source file and is named "packageDescription.xml".
   * Its comment is the attach type name and it carries packetID. It is only appended to the
   * in-memory attach list; the caller saves the document.
   */
  protected void addDescriptionAttach(Doc doc, File descFile, String packetID) throws Exception {
    DocAttach docAttach = PensUtil.createDocAttach("PFRNotSignОписание транспортного контейнера");
    docAttach.setRemoveSource(false);
    docAttach.setDataFile(descFile);
    PensUtil.setPFRAttachParams(docAttach, "packageDescription.xml", docAttach.getAttachType().getName(), null, packetID);
    List<DocAttach> list = doc.getContent().getAttachList();
    // A document with no attach list gets a new list, which is set back on the content below.
    if (list == null)
      list = new ArrayList<DocAttach>(); 
    list.add(docAttach);
    doc.getContent().setAttachList(list);
  }
  
  private void fillErrorType(String mess, Doc doc) throws Exception {
    // The rules file path comes from the session property "ErrorProperty.config.file", with "" as
    // the default.
    ErrorPropertys errorProps = (ErrorPropertys)Jaxb.read(ErrorPropertys.class, new File(Session.getSession().getConfig().getProperty("ErrorProperty.config.file", "")));
    for (ErrorProperty errorprop : errorProps.getErrorProperty()) {
      // A rule matches only if every one of its search strings occurs in mess. For example,
      // ["MSCryptoError", "Not our message"] matches a text containing both; a rule with no search
      // strings matches any text.
      boolean found = true;
      SearchStrings searchStrings = errorprop.getSearchStrings();
      for (String searchString : searchStrings.getSearchString()) {
        if (mess.indexOf(searchString) == -1) {
          found = false;
          break;
        } 
      } 
      if (found) {
        String shortMessage = errorprop.getShortErrorMessage();
        doc.getContent().getField("ERRORTYPE").setValue(shortMessage);
        // On the first match the short message becomes the error type. A copy for the initiator is
        // made only when the rule asks for it and the initiator is not the current org; the copy's
        // description is the rule's change message.
        if (errorprop.isCreateErrorPacket() && 
          !Session.getSession().getCurrentOrg().getSystemName().equals(this.errorInitiator))
          createErrorForAbonent(doc, this.errorInitiator, errorprop.getChangeErrorMessage()); 
        return;
      } 
    } 
    // With no matching rule, the error is marked undefined and a copy is still sent to the
    // initiator, carrying the unchanged ERRORDESC text. This branch does not check whether the
    // initiator is the current org.
    doc.getContent().getField("ERRORTYPE").setValue("Ошибка не определена");
    createErrorForAbonent(doc, this.errorInitiator, doc.getField("ERRORDESC").getValue());
  }
  
  private void createErrorForAbonent(Doc doc, String insurerSystemName, String newErrorMessage) throws Exception {
    // The copy starts with no attaches and is rebuilt from the original's attaches in the loop
    // below.
    Doc copyDoc = DocumentFactory.getInstance().copyDocument(doc);
    DocContent dc = copyDoc.getContent();
    dc.clearAttaches();
    for (DocAttach docAttachCopy : doc.getContent().getAttachList()) {
      // Attaches whose FileName ends in ".bin" are treated as the error answer; every other attach
      // is added back as a package description with its PACKET_ID.
      if (docAttachCopy.getData().getParam(AttachParam.getParam("FileName")).toString().endsWith(".bin")) {
        DocAttach docAttachNew = docAttachCopy.copy();
        // The answer is copied to a new temp file, so the rewrite below leaves the original
        // attach's file untouched.
        File newAttachFile = CFile.createTempFileName("new_", CommonUtils.getAttachDataFile(docAttachNew).getName());
        CFile.copyFile(CommonUtils.getAttachDataFile(docAttachNew), newAttachFile);
        // A null or empty message keeps the original description in both the XML and ERRORDESC.
        if (newErrorMessage != null && newErrorMessage.length() != 0) {
          AnswerError answerError = (AnswerError)Jaxb.read(AnswerError.class, newAttachFile);
          answerError.setDescription(newErrorMessage);
          Jaxb.write(answerError, newAttachFile);
          if (dc.getFields().have("ERRORDESC"))
            dc.getField("ERRORDESC").setValue(newErrorMessage); 
        } 
        docAttachNew.setDataFile(newAttachFile);
        docAttachNew.getData().setParam("FileName", getDefaultAttachName());
        dc.addAttach(docAttachNew);
        continue;
      } 
      File attachFile = CommonUtils.getAttachDataFile(docAttachCopy);
      addDescriptionAttach(copyDoc, attachFile, docAttachCopy.getData().getTextParam("PACKET_ID"));
    } 
    // The copy is saved, addressed to the initiator's external org, saved again, linked to doc and
    // then moved to "ToSend".
    DocumentFactory.getInstance().saveDocument(copyDoc);
    Session.getCoreManager().getDocDestinationManager().addDestination(copyDoc, new DocDestination(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(insurerSystemName)));
    DocumentFactory.getInstance().saveDocument(copyDoc);
    PensUtil.createLink(doc, copyDoc);
    PensUtil.move2Folder(copyDoc, "ToSend");
  }
  
  private void createCardRecord(Doc doc, String insurerSystemName) throws Exception {
    // The new CARDRECORD document is first filled by the "New" fill group of its type, and then
    // its registration type is set to "Регистрация УПФР".
    Doc cardRecord = new Doc(DocType.getDocTypeBySystemName("CARDRECORD"));
    FillGroup.getFillGroup(cardRecord.getType(), "New").processDoc(cardRecord.getContent());
    CreateSetupFilesFromCard createSetupFiles = new CreateSetupFilesFromCard();
    cardRecord.getContent().getField(createSetupFiles.TYPE_REG_FIELD).setValue("Регистрация УПФР");
    // The UPFR is the external org whose name equals that of the initiator's first abonent group;
    // an initiator with no groups makes get(0) throw.
    AbonentGroup ag = (AbonentGroup)Session.getCoreManager().getOrgManager().getAbonentGroups(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(insurerSystemName)).get(0);
    ExternalOrg upfr = Session.getCoreManager().getOrgManager().getExternalOrgByName(ag.getName());
    cardRecord.getContent().getField(createSetupFiles.UPR_SYSTEMNAME_FIELD).setValue(upfr.getSystemName());
    cardRecord.getContent().getField(createSetupFiles.UPR_NAME_FIELD).setValue(upfr.getName());
    IDocTable certs = cardRecord.getContent().getTable(createSetupFiles.CERTS_TABLE_NAME);
    // Each crypto key of the UPFR becomes one certificate row, with its name, its public key
    // reference and ForCrypt set to true.
    Iterator keyIterator = Session.getCoreManager().getCryptoManager().getCryptoKeyList(upfr).iterator();
    while (keyIterator.hasNext()) {
      CryptoKey key = (CryptoKey)keyIterator.next();
      certs.addRow();
      // addRow appends, so the new row is at index getRowCount() - 1.
      ITableRow row = certs.getRow(certs.getRowCount() - 1);
      row.setValue(key.getName(), "CertName");
      row.setValue(key.getPublicKeyRef(), "CertID");
      row.setValue(Boolean.valueOf(true), "ForCrypt");
    } 
    DocumentFactory.getInstance().saveDocument(cardRecord);
    // The attach is generated from the saved card's content, and addAttachToCardRecord saves the
    // card again itself.
    addAttachToCardRecord(cardRecord.getContent());
    Session.getCoreManager().getDocDestinationManager().addDestination(cardRecord, new DocDestination(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(insurerSystemName)));
    DocumentFactory.getInstance().saveDocument(cardRecord);
    PensUtil.createLink(doc, cardRecord);
    // An empty list is passed together with the "провайдер" and "регистрационнаяИнформация" names
    // before the card is moved to "ToSend".
    PensUtil.sendProtokols(new ArrayList(), cardRecord, "провайдер", "регистрационнаяИнформация");
    PensUtil.move2Folder(cardRecord, "ToSend");
  }
  
  /**
   * Writes the card's content to a new XML file. If the document already has attaches, that file
   * replaces the data of the first one; otherwise a new "регистрационнаяИнформация.xml" attach is
   * added. The owning document is saved in both cases.
   */
  public static void addAttachToCardRecord(DocContent docContent) throws Exception {
    File file = generateAttach(docContent);
    if (docContent.getAttaches().size() != 0) {
      docContent.getAttaches().getAttach(0).setDataFile(file);
    } else {
      DocAttach docAttach = PensUtil.createDocAttach("PFRрегистрационнаяИнформация");
      docAttach.setRemoveSource(false);
      docAttach.setDataFile(file);
      docAttach.getData().setTextParam(AttachParams.FileName, "регистрационнаяИнформация.xml");
      docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());
      docContent.getAttaches().addAttach(docAttach);
    } 
    DocumentFactory.getInstance().saveDocument(docContent.getOwnedDoc());
  }
  
  /**
   * Creates a temp file and writes the card content into it through a SAX driver built from that
   * content.
   */
  private static File generateAttach(DocContent docContent) throws Exception {
    File file = CFile.createTempFileName("регистрационная Информация", null);
    Sax.write(new PFRCardRecordFromCardSAXDriver(docContent), file);
    return file;
  }
}
