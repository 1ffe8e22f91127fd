/*
 * Builds an outgoing exchange packet for a document and writes it to a stream as a ZIP archive,
 * and creates the reply document for an incoming packet. writeDoc calls initCrypto to set up the
 * cipher and the correspondent's public keys. It then turns the main document and each sendable
 * linked document into a PFRDocumentOut whose content is zipped and/or encrypted through temp
 * files. Finally createZip writes every document, its signatures and a signed package description.
 * The fields fc and publicKeys are set only by initCrypto and read by cryptFile, so initCrypto
 * must run before any content is encrypted.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.fomat190r.PFRCorrespondent;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentIn;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketIn;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.fomat190r.PFRSender;
import com.priretec.courier.format.legacy.fomat190r.PFRSign;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerDocSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRDescriptionSAXDriver;
import com.priretec.courier.format.legacy.xml.pfr.PFRPackageDescriptionSAXDriver;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.crypto.jca.ext.FileCipher;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.SAXTools;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.priretec.pens.PensUtil;

public class PFRFileFormatMain190R implements IPFRFileFormat190R {

  /**
   * Correspondent public keys recovered in initCrypto; every cryptFile call passes them to the
   * cipher as the recipients.
   */
  private PublicKey[] publicKeys;
  /**
   * File cipher set up in initCrypto with our private key; cryptFile needs it to be set first.
   */
  private FileCipher fc;
  /**
   * Provider-type value handed to PFRSender in createZip.
   */
  private final String ATTR_PROVIDER_TYPE = "Провайдер";
  /**
   * System name of the answer document type, used both to create the answer document and to look
   * up its PFRDocumentProperty.
   */
  public static final String ATTR_ANSWER_DOC_TYPE = "ANSWERDOC";
  /**
   * Name of the temp file under "TMP" that holds the answer XML before it becomes an attachment.
   */
  public final String ATTR_ANSWER_FILE_NAME = "answerDoc.xml";

  /**
   * The key is Sign.DefaultSignLevel in the default config, falling back to getDefaultSignLevel.
   * getSignKeyByDirector compares key level names to this value case-insensitively, and
   * getDescDocument labels its signature with it.
   */
  public String getSignLevel() {
    ConfigProp cf = ConfigProp.getDefaultConfig();
    return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
  }

  /**
   * Read only when the config has no value; being static, it is hidden rather than overridden by
   * subclasses.
   */
  protected static String getDefaultSignLevel() {
    return "руководитель";
  }

  public PFRFileFormatMain190R() {
    super();
  }

  /**
   * setAttachParam
   *
   * @param doc Doc
   * @param id String
   * @param pfrPacket PFRPacketOut
   * @throws Exception
   */
  public void setAttachParam(Doc doc, String id, PFRPacketOut pfrPacket) throws
      Exception {

    // Assumes the document has at least one attachment and uses the first one, stamping it with
    // the PFR document id and the packet id already set on pfrPacket.
    DocAttach docAttach = (DocAttach) doc.getContent().getAttachList().get(0);
    PensUtil.setPFRAttachParams(docAttach, null, null, id,
                                pfrPacket.getDocId());

    // The save index is one past the number of attachments stored for the document, e.g. with 2
    // stored the attachment is saved with 3.
    List docAttachList = DocAttach.getAttachList(doc.getDBMS(), doc.getDBID());
    docAttach.save(doc.getDBMS(), doc, docAttachList.size() + 1);
  }

  /**
   * writeDoc
   *
   * @param os OutputStream
   * @param doc Doc
   * @param correspondent Org
   * @param mainDocumentProp PFRDocumentProperty
   * @throws Exception
   */
  public void writeDoc(OutputStream os, Doc doc, Org correspondent,
                       PFRDocumentProperty mainDocumentProp) throws Exception {
    // Must come first: zipAndCryptContentFPRDoc, reached from getMainFPRDoc and addDocs2Packet,
    // encrypts with the cipher and keys set here. The correspondent must be an ExternalOrg.
    initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent);

    PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp.getCryptoType(),
        mainDocumentProp.getTypeExchange(),
        mainDocumentProp.getTransactionType());

    // The packet id is taken from the main document and set before setAttachParam, because
    // setAttachParam reads it back from pfrPacket.
    PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
    pfrPacket.addDocument(mainPFRDoc);
    pfrPacket.setDocId( getPacketID(mainPFRDoc) );
    setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);

    // Linked documents are appended after the main one, so the main document's entries come first
    // in the archive.
    addDocs2Packet(doc, pfrPacket);

    createZip(os, doc, mainDocumentProp, pfrPacket);
  }


  public String getPacketID(PFRDocumentOut mainPFRDoc) {
    return mainPFRDoc.getPacketID();
  }

  protected void addDocs2Packet(Doc doc,PFRPacketOut pfrPacket)
      throws Exception {
    // Each link passes several filters; only documents that survive all of them get prepared and
    // added to the packet.
    List links = Link.getLinkList(doc);
    for (Iterator iterator = links.iterator(); iterator.hasNext(); ) {
      Link link = (Link) iterator.next();
      if (link == null)
        continue;
      Doc linkDoc = link.getLinkDoc();
      // Skips null links and documents whose type cannot be sent or that have no destinations.
      if (linkDoc == null || !linkDoc.getType().canBeSended()
          || linkDoc.getDestinations() == null ||
          linkDoc.getDestinations().size() == 0)
        continue;
      // May be null when no property is registered for the linked document's type; later steps
      // treat null as "defaults".
      PFRDocumentProperty linkDocProperty = PFRDocumentProperty.
          getInstanceByJEDocType(linkDoc.getType().getSystemName());
      // Links with a property are also skipped when the main document's own type can't be sent,
      // so then only the main document goes into the packet. Links without one pass.
      if (linkDocProperty != null && (!linkDocProperty.inPacket()
          || !doc.getType().canBeSended()))
        continue;
      // Content type is null when the link has no property (see getContentByLinkDoc).
      PFRDocumentOut linkOutDoc = new PFRDocumentOut(linkDoc,
          getContentByLinkDoc(linkDoc, linkDocProperty));

      // Linked attachments are stamped with the same packet id as the main document.
      setAttachParam(linkDoc, linkOutDoc.getId(), pfrPacket);

      // Without a property, a linked document is both zipped and encrypted.
      boolean zipped = true;
      boolean crypted = true;
      if (linkDocProperty != null) {
        zipped = linkDocProperty.isZipped();
        crypted = linkDocProperty.isCrypted();
      }
      linkOutDoc.setZipped(zipped);
      linkOutDoc.setCrypted(crypted);
      zipAndCryptContentFPRDoc(linkDoc, linkOutDoc, zipped, crypted);

      pfrPacket.addDocument(linkOutDoc);
    }
  }

  /**
   * createZip
   *
   * @param os OutputStream
   * @param doc Doc
   * @param mainDocumentProp PFRDocumentProperty
   * @param pfrPacket PFRPacketOut
   * @throws Exception
   */
  protected void createZip(OutputStream os, Doc doc,
                           PFRDocumentProperty mainDocumentProp,
                           PFRPacketOut pfrPacket) throws Exception {
    // Sender comes from the document's org, and the correspondent from the target org of the first
    // destination, so at least one destination is required.
    PFRSender pfrSender = new PFRSender(
        PensUtil.getOriginalPFRSystemName(doc.getOrg().getSystemName(),
                                          mainDocumentProp.getOrgType()),
        "Priretec", mainDocumentProp.getOrgType(), ATTR_PROVIDER_TYPE);
    PFRCorrespondent pfrCorrespondent = new PFRCorrespondent(PensUtil.
        getOriginalPFRSystemName( ( (DocDestination) doc.getDestinations().
                                   get(0)).
                                  getTargetOrg().getSystemName(),
                                  mainDocumentProp.getCorrespondentType()),
        mainDocumentProp.getCorrespondentType());
    pfrPacket.setSender(pfrSender);
    pfrPacket.setCorrespondent(pfrCorrespondent);

    // Entry order is each document's content followed by its signatures, then any extra files from
    // the hook, then packageDescription.xml and its signature. The description is generated only
    // after sender and correspondent are set, because it is built from the packet.
    ZipOutputStream zos = new ZipOutputStream(os);
    try {
      zos.setMethod(ZipOutputStream.DEFLATED);
      zos.setLevel(Deflater.BEST_COMPRESSION);

      List documents = pfrPacket.getDocuments();
      for (Iterator it = documents.iterator(); it.hasNext(); ) {
        PFRDocumentOut pfrDoc = (PFRDocumentOut) it.next();
        // writeZipEntry writes nothing for null or empty content, so such documents or signatures
        // leave no entry.
        writeZipEntry(zos, pfrDoc.getFileName(), pfrDoc.getContent());
        List signs = pfrDoc.getSigns();
        for (Iterator itSigns = signs.iterator(); itSigns.hasNext(); ) {
          PFRSign pfrSign = (PFRSign) itSigns.next();
          writeZipEntry(zos, pfrSign.getFileName(), pfrSign.getContent());
        }
      }

      writeZipEntryOtherFiles(zos, pfrPacket);

      // The signature is computed over the same bytes that are written as packageDescription.xml.
      byte[] packageContent = getPackageDescriptionContent(pfrPacket);
      writeZipEntry(zos, "packageDescription.xml", packageContent);
      writeZipEntry(zos, "packageDescription.sign",
                    signContent(packageContent, doc.getOrg()));

    }
    finally {
      // Runs even on failure; closing the ZipOutputStream also closes the caller's stream.
      zos.finish();
      zos.close();
    }

  }

  /**
   * writeZipEntryOtherFiles
   *
   * @param zos ZipOutputStream
   * @param pfrPacket PFRPacketOut
   * @throws Exception
   */
  protected void writeZipEntryOtherFiles(ZipOutputStream zos,
                                         PFRPacketOut pfrPacket) throws
      Exception {
  }

  /**
   * Unlike the link variant, this needs a non-null property.
   */
  protected String getContentByMainDoc(Doc mainDoc,
                                       PFRDocumentProperty pfrDocumentProperty) {
    return pfrDocumentProperty.getContentType();
  }

  protected String getContentByLinkDoc(Doc linkDoc,
                                       PFRDocumentProperty pfrDocumentProperty) {
    // Null-safe because linked documents may have no property.
    return pfrDocumentProperty == null ? null : pfrDocumentProperty.getContentType();
  }

  /**
   * getMainFPRDoc
   *
   * @param doc Doc
   * @param pfrDocumentProperty PFRDocumentProperty
   * @return PFRDocumentOut
   * @throws Exception
   */
  protected PFRDocumentOut getMainFPRDoc(Doc doc,
                                         PFRDocumentProperty
                                         pfrDocumentProperty)
      throws Exception {
    // Content is zipped and/or encrypted according to the main document's property.
    PFRDocumentOut mainOutDoucument = new PFRDocumentOut(doc,
        getContentByMainDoc(doc, pfrDocumentProperty));
    mainOutDoucument.setZipped(pfrDocumentProperty.isZipped());
    mainOutDoucument.setCrypted(pfrDocumentProperty.isCrypted());
    zipAndCryptContentFPRDoc(doc, mainOutDoucument,
                             pfrDocumentProperty.isZipped() ,
                             pfrDocumentProperty.isCrypted());
    return mainOutDoucument;
  }

  /**
   * zipAndCryptContentFPRDoc
   *
   * @param doc Doc
   * @param pfrDocumentOut PFRDocumentOut
   * @param zipped boolean
   * @param crypted boolean
   * @throws Exception
   */
  protected void zipAndCryptContentFPRDoc(Doc doc,
                                          PFRDocumentOut pfrDocumentOut,
                                          boolean zipped,
                                          boolean crypted) throws Exception {
    // Signature documents are left as they are; no content is set for them here.
    if (pfrDocumentOut.isSign())
      return;

    // When zipping, a temp archive holding one entry named after the original file replaces the
    // attachment file as the source. Only that temp file is deleted, never the attachment itself.
    File file = pfrDocumentOut.getAttachFileName();
    if (zipped) {
      file = zipFile(file, pfrDocumentOut.getOriginalFileName());
    }
    try {
      if (crypted) {
        pfrDocumentOut.setContent(cryptFile(file));
        // Encrypting marks the source document sealed; e.g. zipped=true and crypted=false gives
        // plain zip bytes and leaves the document unsealed.
        doc.setSealed(true);
      }
      else {
        pfrDocumentOut.setContent(PensUtil.getFileContent(file));
      }
    }
    finally {
      if (zipped)
        file.delete();
    }
  }

  /**
   * The description XML is written in Windows-1251 to a fixed file under the relative "TMP"
   * directory, read back into memory and then deleted.
   */
  protected byte[] getPackageDescriptionContent(PFRPacketOut pfrPacket) throws
      Exception {
    PFRPackageDescriptionSAXDriver pfrPackageDescriptionSAXDriver = new
        PFRPackageDescriptionSAXDriver(pfrPacket);
    File packageDescription = new File("TMP", "packageDescription.xml");
    SAXTools.save(pfrPackageDescriptionSAXDriver, packageDescription, "Windows-1251");
    try {
      return PensUtil.getFileContent(packageDescription);
    }
    finally {
      packageDescription.delete();
    }
  }

  /**
   * Builds a description document named and identified by a fresh UUIDString id plus ".bin". Its
   * content is the XML, zipped and then encrypted, while its signature covers the plain XML bytes
   * read before zipping. Temp files are removed in the finally blocks.
   */
  protected PFRDocumentOut getDescDocument(PFRPacketOut pfrPacket, Org org) throws
      Exception {

    PFRDocumentOut pfrDescDoc = new PFRDocumentOut();
    String uuid = UUIDString.getID();

    pfrDescDoc.setContentType("xml");
    pfrDescDoc.setFileName(uuid + ".bin");
    pfrDescDoc.setOriginalFileName(pfrDescDoc.getFileName());
    pfrDescDoc.setId(uuid);
    pfrDescDoc.setType("описаниеСведений");
    pfrDescDoc.setZipped(true);

    PFRDescriptionSAXDriver pfrDescriptionSAXDriver = new
        PFRDescriptionSAXDriver(pfrPacket);

    File description = new File("TMP", pfrDescDoc.getFileName());

    try {

      SAXTools.save(pfrDescriptionSAXDriver, description, "Windows-1251");
      byte[] descContent = PensUtil.getFileContent(description);

      // The zip entry gets the original file name, which equals the ".bin" file name here.
      File descZipFile = zipFile(description, pfrDescDoc.getOriginalFileName());

      try {
        pfrDescDoc.setContent(cryptFile(descZipFile));
      }
      finally {
        descZipFile.delete();
      }
      byte[] signContent = signContent(descContent, org);
      pfrDescDoc.setOriginalFileName(pfrDescDoc.getFileName());
      pfrDescDoc.addSign(new PFRSign(signContent, getSignLevel()));

      return pfrDescDoc;

    }

    finally {
      description.delete();
    }
  }

  /**
   * zipFile
   *
   * @param file File
   * @param fileName String
   * @return File
   * @throws Exception
   */
  protected File zipFile(File file, String fileName) throws Exception {
    // The whole file is read into memory and stored as a single entry in a new temp file; deleting
    // that file is the caller's job.
    byte[] content = PensUtil.getFileContent(file);

    File zipFile = File.createTempFile("zip", null);
    FileOutputStream os = new FileOutputStream(zipFile);

    ZipOutputStream zos = new ZipOutputStream(os);
    try {
      zos.setMethod(ZipOutputStream.DEFLATED);
      zos.setLevel(Deflater.BEST_COMPRESSION);
      writeZipEntry(zos, fileName, content);
    }
    finally {
      zos.finish();
      zos.close();
      os.close();
    }

    return zipFile;
  }

  protected void initCrypto(LocalOrg from, ExternalOrg correspondent) throws
      Exception {

    // The crypto algorithm comes from our org's exchange agreement and selects both the
    // correspondent's keys and our fallback key.
    ExchangeAgreement exchangeAgreement = from.getExchangeAgreement();

    CryptoAlgorithm alg = exchangeAgreement.getCryptoAlgorithm();
    List theirKeys = correspondent.getCryptoKeyList(alg);
    // The current user's preferred crypto key wins; otherwise the org's key for the algorithm is
    // used.
    CryptoKey ourkey = User.getCurrentUser().getPreferredCryptoKey();
    if (ourkey==null) ourkey = from.getCryptoKey(alg);
    Component parent = UITools.getActiveWindow();
    // Key recovery may ask for a password, with the active window as the dialog parent.
    PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
    PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);
    publicKeys = keyRecovery.getPublicCryptoKeys(theirKeys);
    PrivateKey privateKey = keyRecovery.getPrivateCryptoKey(ourkey);

    fc = PFRCryptoFormat.getCryptoFormat().getFileCipher();
    fc.setCipherAlgorithm(alg.getAlgName());
    fc.init(1, privateKey);

  }

  /**
   * The temp file is deleted right after creation so that transform writes to a fresh path. The
   * encrypted bytes are read back and the file is deleted in finally.
   */
  protected byte[] cryptFile(File file) throws Exception {

    File encryptedFile = File.createTempFile("crypt", null);
    if (encryptedFile.exists())
      encryptedFile.delete();
    fc.transform(file, encryptedFile, this.publicKeys);
    try {
      return PensUtil.getFileContent(encryptedFile);
    }
    finally {
      encryptedFile.delete();
    }

  }

  /**
   * Fails when the org has no sign key levels at all; otherwise getSignKeyByDirector picks the
   * key.
   */
  protected byte[] signContent(byte[] content, Org org) throws Exception {
    List signKeyLevelList = org.getSignKeyLevelList();
    if (signKeyLevelList == null || signKeyLevelList.size() == 0) {
      throw new Exception(
          "У локальной организации не настроен ни один ключ подписи!");
    }

    SignKey signKey = getSignKeyByDirector(signKeyLevelList);
    return signContent(content, signKey);
  }

  /**
   * getSignKeyByDirector
   *
   * @param signKeyLevelList List
   * @return SignKey
   */
  protected SignKey getSignKeyByDirector(List signKeyLevelList) {
      // The first level whose name matches getSignLevel is used, but only when the list has more
      // than one entry; otherwise the first entry wins. E.g. [A, B-matching] gives B, [A] gives A
      // even without a match, and [A, C] with no match gives A.
      SignKey signKey = null;
      for (Iterator it = signKeyLevelList.iterator(); it.hasNext(); ) {
        SignKeyLevel keyLevel = (SignKeyLevel) it.next();
        if (keyLevel.getLevel().getName().equalsIgnoreCase(getSignLevel())
            ) {
          signKey = keyLevel.getKey();
          break;
        }
      }

      if (signKeyLevelList.size() != 1
          && signKey != null) {
        return signKey;
      }
      return ( (SignKeyLevel) signKeyLevelList.get(0)).getKey();
  }

  /**
   * Obtains a Signature from the key's algorithm and recovers the private key, possibly with a
   * password prompt, then signs the whole content in one update.
   */
  protected byte[] signContent(byte[] content, SignKey signKey) throws
      Exception {
    SignAlgorithm signAlgorithm = signKey.getSignAlgorithm();
    Signature signature = signAlgorithm.getSignature();
    Component parent = UITools.getActiveWindow();
    PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
    PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);

    PrivateKey privateKey = keyRecovery.getPrivateSignKey(signKey);

    signature.initSign(privateKey);
    signature.update(content);
    return signature.sign();
  }

  protected void writeZipEntry(ZipOutputStream zos, String fileName,
                               byte[] content) throws IOException {
    // Null or empty content produces no entry at all, not an empty entry.
    if (content == null || content.length == 0)
      return;

    ZipEntry zipEntry = new ZipEntry(fileName);
    try {
      zos.putNextEntry(zipEntry);

      ByteArrayInputStream is = new ByteArrayInputStream(content);
      try {
        StreamPump.pumpStreams(is, zos);
      }
      finally {
        is.close();
      }

    }
    finally {

      // The entry is closed even when pumping fails, so the stream can still be finished by the
      // caller.
      zos.closeEntry();
    }
  }

  /**
   * createFileName
   *
   * @param dir File
   * @param doc Doc
   * @param prop PFRDocumentProperty
   * @throws Exception
   * @return File
   */

  public File createFileName(File dir, Doc doc,
                             PFRDocumentProperty prop) throws Exception {
    // The file is placed in dir with a name built by getUUIDFileName.
    return new File(dir, this.getUUIDFileName(dir, doc));
  }

  /**
   * getUUIDFileName
   *
   * @param dir File
   * @param doc Doc
   * @throws Exception
   * @return String
   */
  public String getUUIDFileName(File dir, Doc doc) throws Exception {
    // The name has the form from_to_uuid.zip. Each org part keeps the first two hyphen tokens,
    // plus the third only if it is longer than two characters. E.g. local org "101-202-ABC" and
    // dir "303-404-5" give "101-202-ABC_303-404_<uuid>.zip"; tokens after the third are dropped.
    final String delim = "-";
    final String uuid = UUIDString.getID();
    final String localOrgSystemName = doc.getOrgOwned().getSystemName();

    StringBuffer toOrg = new StringBuffer();
    StringBuffer fromOrg = new StringBuffer();

    StringTokenizer stFrom = new StringTokenizer(localOrgSystemName, delim);
    if (stFrom.hasMoreTokens()) {
      fromOrg.append(stFrom.nextToken());
    }
    if (stFrom.hasMoreTokens()) {
      fromOrg.append(delim);
      fromOrg.append(stFrom.nextToken());
    }
    if (stFrom.hasMoreTokens()) {
      String last = stFrom.nextToken();
      if (last.length() > 2) {
        fromOrg.append(delim);
        fromOrg.append(last);
      }
    }

    StringTokenizer stTo = new StringTokenizer(dir.getName(), delim);
    if (stTo.hasMoreTokens()) {
      toOrg.append(stTo.nextToken());
    }
    if (stTo.hasMoreTokens()) {
      toOrg.append(delim);
      toOrg.append(stTo.nextToken());
    }
    if (stTo.hasMoreTokens()) {
      String last = stTo.nextToken();
      if (last.length() > 2) {
        toOrg.append(delim);
        toOrg.append(last);
      }
    }
    // Only when the dir name yields no tokens (empty or all hyphens, e.g. "---") is the raw name
    // used. The from part has no such fallback and can be empty, leaving a leading "_".
    if (toOrg.toString().length() == 0) {
      toOrg.append(dir.getName());
    }

    return new StringBuffer(fromOrg.toString()).append("_").append(toOrg).
        append("_").
        append(uuid).append(".zip").toString();

  }

  /**
   * createAnswerDoc
   *
   * @param doc Doc
   * @param jeDocuments List
   * @param packet PFRPacketIn
   * @param prop PFRDocumentProperty
   * @throws Exception
   */
  public void createAnswerDoc(Doc doc, List jeDocuments,
                              PFRPacketIn packet,
                              PFRDocumentProperty prop) throws
      Exception {

    // Creates an empty answer document and runs its "New" fill group when one exists.
    DocType docType = DocType.getType(ATTR_ANSWER_DOC_TYPE);
    Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);

    if (FillGroup.isFillGroupExist(docType, "New")) {
      FillGroup fill = FillGroup.getFillGroup(docType, "New");
      fill.processDoc(answerDoc.getContent());
    }

    List pfrDocInfo = new ArrayList();
    // The third parameter becomes a flag that is true only when it equals "1".
    String[] params = PensUtil.getDocInfoParam(doc);
    if (!"OPISSVED".equalsIgnoreCase(doc.getType().getSystemName())) { //OPISSVED документ не добавляется в список
      pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1],
                                         params[2].equals("1")));
    }
    // Falls back to the current time when the incoming document is unregistered.
    Date dateIn = doc.getRegisterDate()==null? new Date():doc.getRegisterDate();
    String orgSystemName = doc.getOrg().getSystemName();
    List linkContent = doc.getContent().getLinkList();
    // Every non-null linked document is listed, with no sendability check here.
    for (Iterator iterator = linkContent.iterator(); iterator.hasNext(); ) {
      Link link = (Link) iterator.next();
      if (link == null)
        continue;
      Doc linkDoc = link.getLinkDoc();
      if (linkDoc == null)
        continue;
      params = PensUtil.getDocInfoParam(linkDoc);
      pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1],
                                         params[2].equals("1")));
    }

    PFRAnswerDocSAXDriver pfrAnswerDocSAXDriver = new PFRAnswerDocSAXDriver(
        pfrDocInfo, dateIn, orgSystemName);
    // The answer XML goes to a fixed temp file; setRemoveSource later hands that file over to the
    // attachment.
    File answerFile = new File("TMP", ATTR_ANSWER_FILE_NAME);
    SAXTools.save(pfrAnswerDocSAXDriver, answerFile, "Windows-1251");

    PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.
        getInstanceByJEDocType(ATTR_ANSWER_DOC_TYPE);
    // The answer type must have a property; otherwise this throws after the XML file has already
    // been written.
    if (propAnswerDoc == null) {
      throw new EPFRDocumentPropertyUnknown(answerDoc.getType().getSystemName());
    }

    // The attachment type comes from the incoming document's property, not from propAnswerDoc. The
    // packet id comes from the incoming packet.
    DocAttach docAttach = DocAttach.createDocAttach(prop.getAttachType());
    docAttach.setDataFile(answerFile);
    docAttach.setRemoveSource(true);
    PensUtil.setPFRAttachParams(docAttach, answerFile.getName(), null, null,
                                packet.getPacketID());
    answerDoc.getContent().getAttaches().addAttach(docAttach);

    // Linked and saved first; the destination, the external org with the same system name as the
    // incoming document's org, is set afterwards and then the document is cached.
    PensUtil.createLink(doc, answerDoc);
    answerDoc.save();

    ExternalOrg correspondent = ExternalOrg.getExternalOrgBySystemName(doc.getOrg().getSystemName()); // получаем корреспондента
    List dest = new ArrayList(1);
    dest.add(new DocDestination(correspondent));
    answerDoc.setDestinations(dest);

    DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
  }

  public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws
      Exception {}

  public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
  }

  /**
   * Ignores doc and pfrDocument and returns the property's attachment type.
   */
  public String getAttachType(Doc doc, PFRDocumentIn pfrDocument,
                              PFRDocumentProperty prop) throws Exception {
    return prop.getAttachType();
  }

  /**
   * The name comes from the overridable getDefaultAttachName.
   */
  public void setDefaultAttachName(Doc doc) throws Exception {
  setAttachName(doc, getDefaultAttachName() );
  }

  /**
   * Renames only the first attachment whose FileName ends in ".bin", fires one change event and
   * stops; with no match nothing changes.
   */
  public void setAttachName(Doc doc, String attachName) throws Exception {
    List attaches = doc.getContent().getAttachList();
    for (Iterator iterator = attaches.iterator(); iterator.hasNext(); ) {
      DocAttach att = (DocAttach) iterator.next();
      if (
          att.getParam(AttachParam.getParam("FileName")).
          toString().endsWith(".bin")) {
        //искомое вложение
        att.setParamFromText("FileName", attachName);
        doc.getContent().getAttaches().fireAttachChanged();
        return;
      }
    }
  }

  /**
   * Subclasses override this to change the name set by setDefaultAttachName.
   */
  protected String getDefaultAttachName()  {
    return "opissved.xml";
  }
}
