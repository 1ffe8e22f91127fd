/*
 * Packs a document and its qualifying linked documents into an outgoing zip packet, builds a
 * delivery-advice answer document for an incoming packet, and derives packet file names. writeDoc
 * resolves the main document's property into mainDocumentProp and initialises crypto for the
 * owning and correspondent organisations. It then fills a StatPacketOut with sender,
 * correspondent, the main document and linked documents, each zipped and encrypted as its property
 * says. createZip streams every document's content and signatures, then packageDescription.xml,
 * into the output stream. mainDocumentProp is shared state read by getMainStatDoc and
 * getContentByMainDoc, so writeDoc must set it before they run.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.legacy.fomat.StatCorrespondent;
import com.priretec.courier.format.legacy.fomat.StatDocumentIn;
import com.priretec.courier.format.legacy.fomat.StatDocumentOut;
import com.priretec.courier.format.legacy.fomat.StatPacketIn;
import com.priretec.courier.format.legacy.fomat.StatPacketOut;
import com.priretec.courier.format.legacy.fomat.StatSender;
import com.priretec.courier.format.legacy.fomat.StatSign;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DeliveryAdvice;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Document;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Documents;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Packet;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SignOperator;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SignProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.Subject;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SubjectType;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagFileName;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagValue;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.Msg;
import com.priretec.util.StreamPump;
import com.priretec.util.bin2ascii.BASE64Encoder;
import com.priretec.util.exception.ExceptionNoDocExeption;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.GUID;

/**
 * Each writeDoc call overwrites mainDocumentProp, and crypto set up by CommonCryptoUtil lives only
 * between initCrypto and disposeCrypto inside writeDoc, so cryptFile depends on being called
 * within that window.
 */
public class StatFileFormatMain implements IStatFileFormat, IProcessListener
{

    /**
     * Passed to StatSender as its fourth argument, the sender's provider type, for every packet
     * this class writes.
     */
    private final String ATTR_PROVIDER_TYPE = "оператор";

    /**
     * Attach file name given to the delivery-advice XML in createAnswerDoc.
     */
    private String ANSVER_ATTACH_FILE_NAME = "ansver.xml";

    /**
     * Set at the start of writeDoc; getMainStatDoc and getContentByMainDoc dereference it, so
     * calling them before it is set raises NullPointerException.
     */
    public StatDocumentProperty mainDocumentProp;

    /**
     * Reads the "Sign.DefaultSignLevel" key on every call and falls back to the exchange default;
     * getSignKeyByDirector matches key levels against it and getDescDocument stores it on the
     * description signature.
     */
    public String getSignLevel()
    {
        ConfigProp cf = ConfigProp.getDefaultConfig();
        return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
    }

    protected static String getDefaultSignLevel()
    {
        return ExchangeUtil.RESP_DEFOUFT_SIGN_LEVEL;
    }

    @Override
    public void writeDoc(OutputStream os, Doc doc, Org correspondent, StatDocumentProperty documentProp) throws Exception
    {
        try
        {
            // The property comes from the system name of the document's type, and every later step
            // reads packet types and zip/crypt flags from it.
            mainDocumentProp = getStatDocumentProperty(doc, correspondent.getSystemName());

            // Crypto must be ready before getMainStatDoc, because zipAndCryptContentStatDoc
            // reaches cryptFile, which delegates to CommonCryptoUtil; the correspondent is cast to
            // ExternalOrg, so any other Org kind fails here and is wrapped below.
            CommonCryptoUtil.initCrypto(doc.getOrgOwned(), (ExternalOrg) correspondent, 1);
            CommonCryptoUtil.setDocForEventHistory(doc);
            StatPacketOut statPacketOut = new StatPacketOut(mainDocumentProp.getCryptoType(),
                    mainDocumentProp.getExchangeType(), mainDocumentProp.getTransactionType());

            StatSender pfrSender = new StatSender(doc.getOrg().getSystemName(),
                    ExchangeUtil.getCommunicationStatement(), mainDocumentProp.getOrgType(), ATTR_PROVIDER_TYPE);

            StatCorrespondent pfrCorrespondent = new StatCorrespondent(correspondent.getSystemName(),
                    ExchangeUtil.getOrgTypeBySystemName(correspondent.getSystemName()));

            statPacketOut.setSender(pfrSender);
            statPacketOut.setCorrespondent(pfrCorrespondent);

            // The main document is added first, so its entries open the zip, and its packet ID
            // becomes the packet's ID before addDocs2Packet builds linked documents with
            // statPacket.getPacketId().
            StatDocumentOut mainStatDoc = getMainStatDoc(doc);
            statPacketOut.addDocument(mainStatDoc);
            statPacketOut.setPacketId(mainStatDoc.getPacketID());
            addDocs2Packet(doc, statPacketOut);

            // ZipOutputStream.close also closes the wrapped stream, so os is closed when this
            // returns or fails.
            createZip(os, statPacketOut);
        }
        catch (Exception ex)
        {
            Msg.logStackTrace(ex);
            // Any failure is logged and rethrown wrapped, keeping the original as the cause.
            throw new Exception(ex);
        }
        finally
        {
            // Runs on success and on failure, ending the crypto window opened above.
            CommonCryptoUtil.disposeCrypto();
        }
    }

    public StatDocumentProperty getStatDocumentProperty(Doc doc, String orgTo) throws Exception
    {
        // The property is chosen from the type's system name alone.
        return StatDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
    }

    public String getPacketID(StatDocumentOut mainStatDoc)
    {
        return mainStatDoc.getPacketID();
    }

    protected void addDocs2Packet(Doc doc, StatPacketOut statPacket) throws Exception
    {
        // A linked document joins the packet only when its link is non-null, its type can be sent,
        // it has at least one destination, its property says inPacket and the main document's type
        // can be sent. Example: of three links, a null one is skipped, one whose document has an
        // empty destination list is skipped, and a sendable one with destinations and an inPacket
        // property is added.
        for (Link link : Session.getCoreManager().getLinkManager().getLinks(doc))
        {
            if (link == null)
            {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc != null && linkDoc.getType().canBeSended() && linkDoc.getDestinations() != null
                    && linkDoc.getDestinations().size() != 0)
            {
                StatDocumentProperty linkDocProperty = StatDocumentProperty.getInstanceByJEDocType(linkDoc.getType()
                        .getSystemName());
                if (linkDocProperty.inPacket() && doc.getType().canBeSended())
                {
                    StatDocumentOut linkOutDoc = new StatDocumentOut(linkDoc,
                            getContentByLinkDoc(linkDocProperty, linkDoc), statPacket.getPacketId());

                    // Both flags start true and are replaced by the linked document's property
                    // values.
                    boolean zipped = true;
                    boolean crypted = true;

                    if (linkDocProperty != null)
                    {
                        zipped = linkDocProperty.isZipped();
                        crypted = linkDocProperty.isCrypted();
                    }
                    linkOutDoc.setZipped(zipped);
                    linkOutDoc.setCrypted(crypted);

                    // Content is filled before the document is added, so createZip and the package
                    // description see the final bytes.
                    zipAndCryptContentStatDoc(linkDoc, linkOutDoc, zipped, crypted);

                    statPacket.addDocument(linkOutDoc);
                }
            }
        }
    }

    protected void createZip(OutputStream os, StatPacketOut statPacket) throws Exception
    {
        // Entry order is each document's content followed by its signatures, then
        // writeZipEntryOtherFiles, then packageDescription.xml last. Documents are cast to
        // StatDocumentOut and signatures to StatSign, so other element types throw
        // ClassCastException.
        ZipOutputStream zos = new ZipOutputStream(os);
        try
        {
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);

            List documents = statPacket.getDocuments();
            for (Object document : documents)
            {
                StatDocumentOut statDoc = (StatDocumentOut) document;
                // writeZipEntry skips null or empty content, so a document without content
                // contributes only its signature entries.
                writeZipEntry(zos, statDoc.getFileName(), statDoc.getContent());
                List signs = statDoc.getSigns();
                for (Object sign : signs)
                {
                    StatSign pfrSign = (StatSign) sign;
                    writeZipEntry(zos, pfrSign.getFileName(), pfrSign.getContent());
                }
            }

            writeZipEntryOtherFiles(zos, statPacket);

            byte[] packageContent = getPackageDescriptionContent(statPacket);
            writeZipEntry(zos, "packageDescription.xml", packageContent);
        }
        finally
        {
            // finish and close run even if an entry fails, which also closes the caller's stream.
            zos.finish();
            zos.close();
        }
    }

    /**
     * Called after all document and signature entries and before packageDescription.xml, so
     * entries written by an override land between them; it writes nothing here.
     */
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, StatPacketOut pfrPacket) throws Exception
    {
    }

    /**
     * @param mainDoc document entity
     * @return content type of the main document
     */
    protected String getContentByMainDoc(Doc mainDoc)
    {
        // Depends on mainDocumentProp already being set by writeDoc.
        return mainDocumentProp.getContentType();
    }

    protected String getContentByLinkDoc(StatDocumentProperty linkDocStatDocumentProperty, Doc linkDoc)
    {
        // Linked documents take their content type from their own property, not from the main
        // document's.
        return linkDocStatDocumentProperty.getContentType();
    }

    protected StatDocumentOut getMainStatDoc(Doc doc) throws Exception
    {
        // Zip and crypt flags come from mainDocumentProp and are both stored on the output
        // document and used to build its content.
        StatDocumentOut mainOutDoucument = new StatDocumentOut(doc, getContentByMainDoc(doc));
        mainOutDoucument.setZipped(mainDocumentProp.isZipped());
        mainOutDoucument.setCrypted(mainDocumentProp.isCrypted());
        zipAndCryptContentStatDoc(doc, mainOutDoucument, mainDocumentProp.isZipped(), mainDocumentProp.isCrypted());
        return mainOutDoucument;
    }

    protected void zipAndCryptContentStatDoc(Doc doc, StatDocumentOut statDocumentOut, boolean zipped, boolean crypted)
            throws Exception
    {
        // Signature documents keep whatever content they already have and are neither zipped nor
        // encrypted.
        if (statDocumentOut.isSign())
        {
            return;
        }
        File file = statDocumentOut.getAttachFileName();
        File zip = null;
        // Zipping wraps the attach file in a temporary zip whose single entry is named by
        // getFileName, and that zip then stands in for the file. Example: zipped true, crypted
        // false makes the content the temp zip's bytes, and the zip is deleted in the finally
        // block.
        if (zipped)
        {
            file = zipFile(file, statDocumentOut.getFileName());
            // The zip is a temporary file that is removed as soon as its content is read.
            zip = file;
        }
        try
        {
            if (crypted)
            {
                statDocumentOut.setContent(cryptFile(file));
                // Marks the document passed in as sealed; for linked documents that is the linked
                // document, not the main one.
                doc.setSealed(true);
            }
            else
            {
                statDocumentOut.setContent(ExchangeUtil.getFileContent(file));
            }
        }
        finally
        {
            // Only the temporary zip is deleted; the original attach file is left in place.
            if (zip != null)
            {
                zip.delete();
            }
        }
    }

    protected byte[] getPackageDescriptionContent(StatPacketOut packet) throws Exception
    {
        // The header copies version, exchange type, transaction type and packet ID, then builds
        // three subjects: sender, sender system and recipient.
        OpisPacket opisPacket = new OpisPacket();

        opisPacket.setFormatVersion(packet.getVersion());
        opisPacket.setExchangeType(packet.getExchangeType());
        opisPacket.setTransactionType(packet.getTransactionType());
        opisPacket.setDocumentsID(packet.getPacketId());

        opisPacket.setSender(new SubjectType(packet.getSender().getSystemName(), packet.getSender().getType()));
        opisPacket.setSenderSystem(new SubjectType(packet.getSender().getSenderSystemName(), packet.getSender()
                .getSystemType()));
        opisPacket.setRecipient(new SubjectType(packet.getCorrespondent().getSystemName(), packet.getCorrespondent()
                .getType()));

        for (Object itDocument : packet.getDocuments())
        {
            StatDocumentOut document = (StatDocumentOut) itDocument;

            // A document with no content and no signatures is left out of the description. One
            // with signatures but no content is listed with its signature properties and no
            // content-file tag. Example: empty content and one signature gives an entry with one
            // SignProperty and no TagFileName.
            if (document.getContent() == null || document.getContent().length == 0)
            {
                if (document.getSigns().size() == 0)
                {
                    continue;
                }
            }
            DocumentPropertys documentProperty = new DocumentPropertys();
            documentProperty.setCrypted(document.isCrypted());
            documentProperty.setZipped(document.isZipped());
            documentProperty.setDocumentID(document.getId());
            documentProperty.setDocumentType(document.getType());
            documentProperty.setContentsType(document.getContentType());
            documentProperty.setFileNeme(document.getOriginalFileName());

            if (document.getContent() != null && document.getContent().length > 0)
            {
                documentProperty.setContentProperty(new TagFileName(document.getFileName()));
            }

            if (document.getSigns() != null && !document.getSigns().isEmpty())
            {
                for (Object itSign : document.getSigns())
                {
                    StatSign sign = (StatSign) itSign;
                    documentProperty.addSignProperty(new SignProperty(sign.getFileName(), sign.getType()));
                }
            }

            opisPacket.addDocument(documentProperty);
        }

        // The XML is saved in Windows-1251 under the relative directory "TMP", resolved against
        // the working directory, then read back as bytes.
        File packageDescription = new File("TMP", "packageDescription.xml");
        XMLPersistence.save(opisPacket, packageDescription.getAbsolutePath(), "Windows-1251");
        try
        {
            return ExchangeUtil.getFileContent(packageDescription);
        }
        finally
        {
            // The temporary description file is removed even if reading it back fails.
            packageDescription.delete();
        }
    }

    protected StatDocumentOut getDescDocument(StatPacketOut statPacket, Org org) throws Exception
    {
        StatDocumentOut statDescDoc = new StatDocumentOut();

        // One lowercase GUID serves as both the document ID and the base of its file name, e.g.
        // "<uuid>.bin".
        String uuid = GUID.createNew().plainLocase();

        statDescDoc.setContentType("xml");
        statDescDoc.setFileName(uuid + ".bin");
        statDescDoc.setOriginalFileName(statDescDoc.getFileName());
        statDescDoc.setId(uuid);
        statDescDoc.setType("описаниеОтчета");
        statDescDoc.setZipped(true);

        File description = new File("TMP", statDescDoc.getFileName());

        try
        {
            // The opis report is written to TMP/<uuid>.bin; its plain bytes are kept for signing
            // before the file is zipped and encrypted.
            ExchangeUtil.createOpisReport(statPacket, description);

            byte[] descContent = ExchangeUtil.getFileContent(description);

            // The zip holds one entry named after the original file name, here the same
            // "<uuid>.bin".
            File descZipFile = zipFile(description, statDescDoc.getOriginalFileName());

            try
            {
                // Content is the encrypted zip, so this needs the crypto window that cryptFile
                // relies on.
                statDescDoc.setContent(cryptFile(descZipFile));
            }
            finally
            {
                descZipFile.delete();
            }

            // The signature covers the unzipped, unencrypted report bytes, not the encrypted
            // content stored on the document.
            byte[] signContent = signContent(descContent, org);
            statDescDoc.setOriginalFileName(statDescDoc.getFileName());
            statDescDoc.addSign(new StatSign(signContent, getSignLevel()));
        }
        finally
        {
            // The report file is deleted here, and the temporary zip is deleted in the inner
            // finally block, so neither outlives the call.
            description.delete();
        }

        return statDescDoc;
    }

    protected File zipFile(File file, String fileName) throws Exception
    {
        // The whole source file is read into memory before it is written into the archive.
        byte[] content = ExchangeUtil.getFileContent(file);
        File zipFile;

        // With a null suffix, File.createTempFile uses ".tmp" in the default temp directory; the
        // caller owns the returned file and must delete it, as zipAndCryptContentStatDoc and
        // getDescDocument do.
        zipFile = File.createTempFile("zip", null);
        FileOutputStream os = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(os);
        try
        {
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            writeZipEntry(zos, fileName, content);
        }
        finally
        {
            zos.finish();
            zos.close();
            os.close();
        }
        return zipFile;
    }

    /**
     * @param file file instance
     * @return encrypted file content
     * @throws Exception on error
     */
    protected byte[] cryptFile(File file) throws Exception
    {
        // Uses the crypto state set by CommonCryptoUtil.initCrypto, so it belongs inside
        // writeDoc's crypto window.
        return CommonCryptoUtil.transforFileData(file);
    }

    // ========================================================================
    // Signing
    // ========================================================================

    /**
     * Signs content.
     * @param content source content
     * @param org     organization owning the sign keys
     * @return digital signature content
     * @throws Exception if local organization has no sign key configured
     */
    protected byte[] signContent(byte[] content, Org org) throws Exception
    {
        // A null or empty list of key levels for the organisation ends signing with an exception
        // before any key is picked.
        List<SignKeyLevel> signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);

        if (signKeyLevelList == null || signKeyLevelList.size() == 0)
        {
            throw new Exception("У локальной организации не настроен ни один ключ подписи!");
        }

        SignKey signKey = getSignKeyByDirector(signKeyLevelList);
        return signContent(content, signKey);
    }

    protected SignKey getSignKeyByDirector(List<? extends SignKeyLevel> signKeyLevelList)
    {
        SignKey signKey = null;

        // Takes the first level whose name equals getSignLevel(), ignoring case.
        for (SignKeyLevel signKeyLevel : signKeyLevelList)
        {
            if (signKeyLevel.getLevel().getName().equalsIgnoreCase(getSignLevel()))
            {
                signKey = signKeyLevel.getKey();
                break;
            }
        }

        // A single-entry list always yields that entry's key. With several entries and no match,
        // the first entry's key is used. Example: levels [A, B] with B configured gives B's key,
        // and with C configured gives A's key. An empty list reaches get(0) and throws
        // IndexOutOfBoundsException.
        if (signKeyLevelList.size() == 1)
        {
            signKey = signKeyLevelList.get(0).getKey();
        }
        else
        {
            if (signKey == null)
            {
                signKey = signKeyLevelList.get(0).getKey();
            }
        }
        return signKey;
    }

    /**
     * Signs content by SignKey.
     * @param content source content
     * @param signKey sign key
     * @return signature content
     * @throws Exception on signing error
     */
    protected byte[] signContent(byte[] content, SignKey signKey) throws Exception
    {
        // The key's algorithm must be a SignAlgorithm. The private key comes from a
        // SessionKeyManager built with a PasswordRecovery parented to the active window. The
        // standard initSign, update and sign sequence returns the raw signature bytes.
        SignAlgorithm signAlgorithm = (SignAlgorithm) signKey.getAlgorithm();
        Signature signature = signAlgorithm.getSignature();

        Component parent = UITools.getActiveWindow();
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);

        SessionKeyManager sessionKeyManager = new SessionKeyManager(passwordRecovery);
        PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(signKey);
        signature.initSign(privateKey);
        signature.update(content);

        return signature.sign();
    }

    protected void writeZipEntry(ZipOutputStream zos, String fileName, byte[] content) throws IOException
    {
        // Null or empty content writes no entry at all, which is how empty documents and
        // signatures drop out of the archives.
        if (content == null || content.length == 0)
        {
            return;
        }
        ZipEntry zipEntry = new ZipEntry(fileName);
        try
        {
            // A name already used in this zip makes putNextEntry throw ZipException, so document
            // and signature file names must be unique within a packet.
            zos.putNextEntry(zipEntry);

            ByteArrayInputStream is = new ByteArrayInputStream(content);
            try
            {
                StreamPump.pumpStreams(is, zos);
            }
            finally
            {
                is.close();
            }
        }
        finally
        {
            // closeEntry runs even if copying fails, so the stream is not left inside an open
            // entry.
            zos.closeEntry();
        }
    }

    /**
     * Creates doc archive file name
     * @param dir  file parent directory
     * @param doc  doc
     * @param prop document property
     * @return <code>object File</code> instance
     * @throws Exception on error
     */
    @Override
    public File createFileName(File dir, Doc doc, StatDocumentProperty prop) throws Exception
    {
        // The recipient part of the name comes from the target directory's name, and the sender
        // part from the document's owning organisation.
        String orgTo = getOrgTo(dir);
        String orgFrom = doc.getOrgOwned().getSystemName();
        String fileName = getUUIDFileName(dir, doc, orgTo, orgFrom, prop);
        return new File(dir, fileName);
    }

    protected String getOrgTo(File dir)
    {
        // Splits the directory name on '-' and keeps the first two tokens. A third token is kept
        // only if it is longer than two characters, and later tokens are dropped. StringTokenizer
        // skips empty tokens, so a name made only of dashes yields nothing and falls back to the
        // whole name. Examples: "ABC-123-XY" gives "ABC-123", "ABC-123-XYZ-9" gives "ABC-123-XYZ",
        // "---" gives "---".
        final String DELIM = "-";
        StringBuffer toOrg = new StringBuffer();
        StringTokenizer stTo = new StringTokenizer(dir.getName(), DELIM);
        if (stTo.hasMoreTokens())
        {
            toOrg.append(stTo.nextToken());
        }
        if (stTo.hasMoreTokens())
        {
            toOrg.append(DELIM);
            toOrg.append(stTo.nextToken());
        }
        if (stTo.hasMoreTokens())
        {
            String last = stTo.nextToken();
            if (last.length() > 2)
            {
                toOrg.append(DELIM);
                toOrg.append(last);
            }
        }
        if (toOrg.toString().length() == 0)
        {
            toOrg.append(dir.getName());
        }

        return toOrg.toString();
    }

    @Override
    public String getUUIDFileName(File dir, Doc doc, String orgTo, String orgFrom, StatDocumentProperty prop) throws Exception
    {
        // Produces STAT_<from>_<to>_<uuid>_<exchange>_<transaction>.zip. Example: from "F1", to
        // "T2" and a null property give "STAT_F1_T2_<uuid>_-1_-1.zip".
        String uuid = GUID.createNew().plainLocase();
        return new StringBuffer("STAT_")
                .append(orgFrom)
                .append("_")
                .append(orgTo)
                .append("_")
                .append(uuid)
                .append(appendExchangeTypeToFileName(prop))
                .append(".zip")
                .toString();
    }

    public StringBuffer appendExchangeTypeToFileName(StatDocumentProperty prop) throws Exception
    {
        // Each ID falls back to "-1" on its own, so a property with only an exchange ID gives
        // "_<id>_-1".
        String exchangeTypeID = (prop == null || prop.getExchangeTypeID() == null) ? "-1" : prop.getExchangeTypeID();

        String transactionTypeID = (prop == null || prop.getTransactionTypeID() == null) ? "-1" : prop.getTransactionTypeID();

        return new StringBuffer("_").append(exchangeTypeID).append("_").append(transactionTypeID);
    }

    @Override
    public void createAnswerDoc(ZipFile zip, OpisPacket opisPacket, Doc doc, List<Doc> jeDocuments,
            StatPacketIn packet, StatDocumentProperty prop) throws Exception
    {

        // The answer document gets the delivery-advice type, and the type's "New" fill group, when
        // one exists, is applied to its content before anything else is set.
        DocType docType = DocType.getType(ExchangeUtil.DOC_TYPE_STAT_DELIVERYADVICE);
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);
        if (FillGroup.isFillGroupExist(docType, "New"))
        {
            FillGroup fill = FillGroup.getFillGroup(docType, "New");
            fill.processDoc(answerDoc.getContent());
        }
        DeliveryAdvice deliveryAdvice = new DeliveryAdvice();
        Packet deliveryPacket = new Packet();

        // Sender and recipient are copied from the incoming description. Each display name is
        // looked up by system name in the organisation manager, and each subject also carries
        // ExchangeUtil's natural ID for that system name.
        String senderSystemName = opisPacket.getSender().getSubjectID();
        String senderType = opisPacket.getSender().getSubjectType();
        String senderName = Session.getCoreManager().getOrgManager().getOrgBySystemName(senderSystemName).getName();

        deliveryPacket.setSender(new Subject(new TagValue(senderSystemName), new TagValue(senderType), new TagValue(
                senderName), new TagValue(ExchangeUtil.getNaturalID(senderSystemName))));

        String recipientSystemName = opisPacket.getRecipient().getSubjectID();
        String recipientType = opisPacket.getRecipient().getSubjectType();
        String recipientName = Session.getCoreManager().getOrgManager().getOrgBySystemName(recipientSystemName).getName();

        deliveryPacket.setRecipient(new Subject(new TagValue(recipientSystemName), new TagValue(recipientType),
                new TagValue(recipientName), new TagValue(ExchangeUtil.getNaturalID(recipientSystemName))));

        Documents documentsDeliveryAdvice = new Documents();
        documentsDeliveryAdvice.setExchangeID(new TagValue(opisPacket.getDocumentsID()));

        List<DocumentPropertys> documentsProperty = opisPacket.getDocument();

        for (DocumentPropertys documentPropertys : documentsProperty)
        {
            // Description entries are excluded: both the text-description type and the same
            // report-description type getDescDocument assigns to its own description document.
            if (!documentPropertys.getDocumentType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_DESC_NAME)
                    && !documentPropertys.getDocumentType().equalsIgnoreCase("описаниеОтчета"))
            {
                Document document = new Document();
                document.setDocumentID(documentPropertys.getDocumentID());
                document.setDocumentType(documentPropertys.getDocumentType());
                List<SignProperty> signProperty = documentPropertys.getSignProperty();

                if (signProperty != null && !signProperty.isEmpty())
                {
                    for (SignProperty property : signProperty)
                    {
                        SignOperator signOperator = new SignOperator();
                        signOperator.setRole(property.getRole());
                        // Each signature file named in the description is read from the incoming
                        // zip and embedded base64-encoded in the advice.
                        signOperator.setSignContent(getSignContent(property.getFileName(), zip));
                        document.addSign(signOperator);
                    }
                }
                documentsDeliveryAdvice.addDocument(document);
            }
        }
        deliveryPacket.setDocuments(documentsDeliveryAdvice);
        deliveryAdvice.setPacket(deliveryPacket);

        // The advice XML is saved in Windows-1251 to a temp file, which becomes the attach's data
        // file with source removal enabled.
        File answerFile = File.createTempFile("xml", null);
        XMLPersistence.save(deliveryAdvice, answerFile.getAbsolutePath(), "Windows-1251");

        StatDocumentProperty statDocumentProperty = StatDocumentProperty
                .getInstanceByJEDocType(ExchangeUtil.DOC_TYPE_STAT_DELIVERYADVICE);

        DocAttach docAttach = StatUtils.getDocAttach(statDocumentProperty.getAttachType());

        docAttach.setDataFile(answerFile);
        docAttach.setRemoveSource(true);

        // The attach is named ANSVER_ATTACH_FILE_NAME and carries the incoming packet's ID.
        StatUtils.setStatAttachParams(docAttach, ANSVER_ATTACH_FILE_NAME, null, null, packet.getPacketID());

        answerDoc.getContent().getAttaches().addAttach(docAttach);

        // The exchange and transaction types echo those of the incoming packet.
        answerDoc.getField("EXCHANGE_TYPE").setValue(opisPacket.getExchangeType());
        answerDoc.getField("TRANSACTION_TYPE").setValue(opisPacket.getTransactionType());

        // The link to the incoming document is created before the answer is saved.
        ExchangeUtil.createLink(doc, answerDoc);

        answerDoc.save();

        // The single destination is the external organisation sharing the incoming document's
        // organisation system name, so the advice is addressed back to that organisation.
        ExternalOrg correspondent = Session.getCoreManager().getOrgManager()
                .getExternalOrgBySystemName(doc.getOrg().getSystemName());
        List<DocDestination> dest = new ArrayList<>(1);
        dest.add(new DocDestination(correspondent));

        answerDoc.setDestinations(dest);

        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);
    }

    public String getSignContent(String fileName, ZipFile zip) throws Exception
    {
        // The whole entry is read and base64-encoded. A name with no entry gives getEntry null,
        // and ZipFile.getInputStream then throws NullPointerException.
        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(zip.getEntry(fileName)));
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(ExchangeUtil.getFileContent(is));
    }

    @Override
    public void setMainDocState(Doc doc, StatDocumentProperty prop) throws Exception, ExceptionNoDocExeption
    {
    }

    @Override
    public void linkDocs(Doc mainDoc, StatDocumentProperty prop) throws Exception
    {
    }

    @Override
    public String getAttachType(Doc doc, StatDocumentIn statDocument, StatDocumentProperty prop) throws Exception
    {
        // The attach type comes from the property alone.
        return prop.getAttachType();
    }

    @Override
    public void setDefaultAttachName(Doc doc) throws Exception
    {
        // Renames the first ".bin" attach to getDefaultAttachName(), which is "opissved.xml"
        // unless overridden.
        setAttachName(doc, getDefaultAttachName());
    }

    @Override
    public void setMailDocField(Doc mainDoc, StatPacketIn packet) throws Exception
    {
    }

    /**
     * Задает имя первого вложения с расширением .bin.
     * @param doc        doc
     * @param attachName attach file name
     * @throws Exception on error
     */
    public void setAttachName(Doc doc, String attachName) throws Exception
    {
        // Attaches are checked in list order with a case-sensitive suffix test, and only the first
        // match is renamed; with no ".bin" attach nothing changes.
        List<DocAttach> attaches = doc.getContent().getAttachList();
        for (DocAttach attache : attaches)
        {
            if (attache.getData().getParam(AttachParam.getParam("FileName")).toString().endsWith(".bin"))
            {
                attache.getData().setTextParam(AttachParams.FileName, attachName);
                break;
            }
        }
    }

    /**
     * @return default attach file name
     */
    protected String getDefaultAttachName()
    {
        return "opissved.xml";
    }

    public void registerTaskError(String message, Exception ex)
    {
        // The message is logged first and the stack trace after it.
        Msg.logMessage(message);
        Msg.logStackTrace(ex);
    }

    public void registerTaskError(DocProcessResult result)
    {
        // The result's fail cause is wrapped in a new Exception so it can go through the
        // message-and-exception overload.
        registerTaskError(result.getResume(), new Exception(result.getFailCause()));
    }

    /**
     * Add attach to packet
     * @param doc        doc ref
     * @param docAttach  attach
     * @param statPacket packet
     * @throws Exception on error
     */
    protected void addAttachToPacket(Doc doc, DocAttach docAttach, StatPacketOut statPacket) throws Exception
    {

        // The property is found by appending "_NOT_SIGN_ATTACH" to the type's system name.
        // Example: type "REPORT" gives "REPORT_NOT_SIGN_ATTACH".
        StatDocumentProperty statAttachDocumentProperty = StatDocumentProperty.getInstanceByJEDocType(doc.getType()
                .getSystemName()
                + "_NOT_SIGN_ATTACH");
        StatDocumentOut statOutDoc = new StatDocumentOut(doc, docAttach, statAttachDocumentProperty,
                statPacket.getPacketId());

        statOutDoc.setZipped(statAttachDocumentProperty.isZipped());
        statOutDoc.setCrypted(statAttachDocumentProperty.isCrypted());

        // Zip and crypt flags are read back from the output document, so they match the property
        // values just set.
        zipAndCryptContentStatDoc(doc, statOutDoc, statOutDoc.isZipped(), statOutDoc.isCrypted());

        // Appended after the documents already in the packet, so its entries follow theirs in
        // createZip.
        statPacket.addDocument(statOutDoc);
    }
}
