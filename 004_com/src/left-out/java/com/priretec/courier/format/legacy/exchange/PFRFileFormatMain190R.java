/*
 * Builds outgoing exchange packages as ZIP archives and creates answer documents for received
 * packages. writeDoc drives the outbound path: it builds a PFRPacketOut, adds the main document
 * (zipped and/or encrypted as its PFRDocumentProperty says), lets addDocs2Packet add the sendable
 * linked documents and group them into a new SendBatch, then createZip writes every document, its
 * signatures and a signed packageDescription.xml to the stream. The correspondent and mainFileName
 * fields are set inside writeDoc and read later by createSendBatch and addLinkDocToSendBatch, so
 * those helpers depend on writeDoc running first. createAnswerDocs handles the inbound side by
 * building, linking, addressing and signing one answer document. Other helpers find a Swing
 * progress indicator and save and restore its state by reflection.
 */
package com.priretec.courier.format.legacy.exchange;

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
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SendBatch;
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
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.PrivateKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import ru.priretec.core.Files;
import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

/**
 * Per-call state lives in the correspondent and mainFileName fields, so two writeDoc calls running
 * at once on one instance would overwrite each other's values.
 */
public class PFRFileFormatMain190R implements IPFRFileFormat190R {

    /**
     * Passed as the last constructor argument of PFRSender in createZip.
     */
    private static final String ATTR_PROVIDER_TYPE = "Провайдер";
    /**
     * Name given to the temporary answer XML file in createAnswerDocs.
     */
    public static final String ATTR_ANSWER_FILE_NAME = "answerDoc.xml";

    /**
     * Null until writeDoc assigns it. createSendBatch uses it as the batch target, and
     * addDocs2Packet passes it on to choose which destination of a linked document joins the
     * batch.
     */
    protected Org correspondent;

    /**
     * Copied from the property in writeDoc (createFileName stores it there) and passed as the
     * third argument of new SendBatch.
     */
    protected String mainFileName;

    public PFRFileFormatMain190R() {
    }

    /**
     * Sign level for every key dialog and signature record in this class: the
     * "Sign.DefaultSignLevel" config value, falling back to getDefaultSignLevel.
     */
    public String getSignLevel() {
        ConfigProp cf = ConfigFactory.getDefaultConfig();
        return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
    }

    /**
     * Static, so getSignLevel always calls this class's version, even if a subclass declares a
     * static method with the same name.
     */
    protected static String getDefaultSignLevel() {
        return "руководитель";
    }

    /**
     * Works only on the attach at index 0, so the document needs at least one attach. id and the
     * packet's doc id go in as the last two parameters. Evicting the document from the cache after
     * saving means later lookups load the saved attach data and not the cached copy.
     */
    public void setAttachParam(Doc doc, String id, PFRPacketOut pfrPacket) throws Exception {
        DocAttachContent dac = doc.getContent().getAttaches();
        DocAttach docAttach = dac.getAttach(0);
        PensUtil.setPFRAttachParams(docAttach, null, null, id, pfrPacket.getDocId());
        // пересобираем содержимое вложений через копию
        DocAttachContent dacCopy = new DocAttachContent(doc);
        dacCopy.assign(dac);
        dac.assign(dacCopy);
        // Saved before the cache eviction below, so a reload sees the rebuilt attaches.
        dac.save();
        DocumentFactory.getInstance().removeDocumentFromCache(doc);
    }

    /**
     * Steps run in a fixed order: the main document is processed first because the packet id may
     * come from it. Only then are the fields set and linked documents added. Zip writing comes
     * last, so the package description covers every document.
     */
    @Override
    public void writeDoc(OutputStream os, Doc doc, Org correspondent, PFRDocumentProperty mainDocumentProp) throws Exception {
        PFRPacketOut pfrPacket = new PFRPacketOut(mainDocumentProp.getCryptoType(),
                mainDocumentProp.getTypeExchange(), mainDocumentProp.getTransactionType());
        String packetId = null;
        // Only the first attach is checked for a stored PACKET_ID. When one is found the packet
        // reuses it and setAttachParam is not called, so a resent document keeps the same packet
        // id.
        Iterator attachIterator = doc.getContent().getAttachList().iterator();
        if (attachIterator.hasNext()) {
            DocAttach da = (DocAttach) attachIterator.next();
            packetId = da.getData().getTextParam("PACKET_ID");
        }
        // Zipping and encryption of the main document happen here, before any linked document is
        // touched.
        PFRDocumentOut mainPFRDoc = getMainFPRDoc(doc, mainDocumentProp);
        pfrPacket.addDocument(mainPFRDoc);
        // An empty PACKET_ID counts the same as a missing one, so a new id is taken from the main
        // document.
        if (packetId != null && !packetId.isEmpty()) {
            pfrPacket.setDocId(packetId);
        } else {
            pfrPacket.setDocId(getPacketID(mainPFRDoc));
            setAttachParam(doc, mainPFRDoc.getId(), pfrPacket);
        }

        // These fields must be set before addDocs2Packet, which creates the SendBatch from them.
        this.correspondent = correspondent;
        mainFileName = mainDocumentProp.getMainFileName();
        addDocs2Packet(doc, pfrPacket);
        createZip(os, doc, mainDocumentProp, pfrPacket, correspondent);
    }

    /**
     * Overridable point for choosing the packet id; here it is taken from the main output
     * document.
     */
    public String getPacketID(PFRDocumentOut mainPFRDoc) {
        return mainPFRDoc.getPacketID();
    }

    /**
     * Depth-first search of the component tree, starting at the active window when no component is
     * given. Returns null when there is no window or no indicator. Every child visited is cast to
     * Container.
     */
    protected IProgressIndicator getProgress(Component mainComponent) {
        Component[] components;
        if (mainComponent == null) {
            Window window = UITools.getActiveWindow();
            if (window == null) {
                return null;
            }
            components = window.getComponents();
        } else {
            components = ((Container) mainComponent).getComponents();
        }
        for (Component component : components) {
            if (component instanceof IProgressIndicator) {
                return (IProgressIndicator) component;
            }
            IProgressIndicator progr = getProgress(component);
            if (progr != null) {
                return progr;
            }
        }
        return null;
    }

    /**
     * Like the two setters below, this ignores a null indicator, so callers can pass getProgress's
     * result directly when no window or indicator exists.
     */
    protected void setProgressInfo(IProgressIndicator progressInfo, String mess) {
        if (progressInfo == null) {
            return;
        }
        progressInfo.setProcessedInfo(mess);
    }

    protected void setProgressSize(IProgressIndicator progressInfo, int size) {
        if (progressInfo == null) {
            return;
        }
        progressInfo.setSize(size);
    }

    protected void setProgress(IProgressIndicator progressInfo, int progress) {
        if (progressInfo == null) {
            return;
        }
        progressInfo.setProgress(progress);
    }

    /**
     * Получить свойства прогресса
     *
     * @param progressIndicator
     * @return параметры свойств 0 - taskInfo 1 - progressBar
     * @throws IllegalAccessException
     */
    protected Object[] getProgressProperty(IProgressIndicator progressIndicator) throws IllegalAccessException {
        // A null indicator gives an empty array. setProgressProperty returns before reading args
        // when the indicator is null, so the pair stays consistent. A field that is not found
        // leaves its slot null.
        Object[] args = new Object[2];
        if (progressIndicator == null) {
            return new Object[0];
        }
        // getDeclaredFields sees only fields declared on the concrete class. Fields named taskInfo
        // or progress in a superclass are not captured.
        Field[] fields = progressIndicator.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("taskInfo")) {
                field.setAccessible(true);
                args[0] = field.get(progressIndicator);
            }
            if (field.getName().equals("progress")) {
                field.setAccessible(true);
                JProgressBar currentBar = (JProgressBar) field.get(progressIndicator);
                // The bar is copied because addDocs2Packet changes the live bar's size and value.
                // Keeping the same object would lose the old numbers. The minimum is copied but
                // never restored.
                JProgressBar snapshot = new JProgressBar(currentBar.getMinimum(), currentBar.getMaximum());
                snapshot.setValue(currentBar.getValue());
                args[1] = snapshot;
            }
        }
        return args;
    }

    /**
     * Установить свойства прогресса
     *
     * @param progressIndicator
     * @param args
     * @throws IllegalAccessException
     */
    protected void setProgressProperty(IProgressIndicator progressIndicator, Object[] args) throws IllegalAccessException {
        // args must come from getProgressProperty on an indicator of the same class: index 0 is
        // the taskInfo value and index 1 is a JProgressBar.
        if (progressIndicator == null) {
            return;
        }
        Field[] fields = progressIndicator.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("taskInfo")) {
                field.setAccessible(true);
                // taskInfo gets back the same object reference that was captured, not a copy.
                field.set(progressIndicator, args[0]);
            }
            if (field.getName().equals("progress")) {
                field.setAccessible(true);
                JProgressBar progressBar = (JProgressBar) args[1];
                JProgressBar progressBarUpdate = (JProgressBar) field.get(progressIndicator);
                // The existing bar is updated in place, so the component shown on screen stays the
                // same; only the maximum and the value are restored.
                progressBarUpdate.setMaximum(progressBar.getMaximum());
                progressBarUpdate.setValue(progressBar.getValue());
            }
        }
    }

    /**
     * Progress size is links + 1, and step 1 stands for the main document. Every link advances the
     * bar even when it is skipped. For example, 3 links give size 4 and progress values 1, 2, 3,
     * 4. The saved indicator state is restored at the end, but only if no exception is thrown.
     */
    protected SendBatch addDocs2Packet(Doc doc, PFRPacketOut pfrPacket) throws Exception {
        IProgressIndicator indicator = getProgress(null);
        int progress = 1;
        Object[] progressProp = getProgressProperty(indicator);
        setProgressInfo(indicator, "Шифрование документа " + doc.getType().getName());
        // The batch is created and saved before any link is checked, so it exists even when no
        // linked document qualifies.
        SendBatch sb = createSendBatch(doc);
        List<Link> linkDocs = PensUtil.getLinksDoc(doc);
        setProgressSize(indicator, linkDocs.size() + 1);
        setProgress(indicator, progress);
        for (Link link : linkDocs) {
            progress++;
            setProgress(indicator, progress);
            // A link is skipped when it is null, points to no document, has a type that cannot be
            // sent, or has no destinations.
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            if (!linkDoc.getType().canBeSended()) {
                continue;
            }
            List<DocDestination> linkDocDestinations = Session.getCoreManager().
                    getDocDestinationManager().getDestinations(linkDoc);
            if (linkDocDestinations == null || linkDocDestinations.size() == 0) {
                continue;
            }
            PFRDocumentProperty linkDocProperty = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
            // A linked document with a known property is skipped when the property keeps it out of
            // packets or when the main document's type cannot be sent. An unknown type (null
            // property) is still included.
            if (linkDocProperty != null && (!linkDocProperty.inPacket() || !doc.getType().canBeSended())) {
                continue;
            }
            // With a null property the content type is null and the flags below default to zipped
            // and encrypted.
            PFRDocumentOut linkOutDoc = new PFRDocumentOut(linkDoc, getContentByLinkDoc(linkDocProperty));
            // Attach params of the linked document are written before its content is processed,
            // using the packet id already fixed in writeDoc.
            setAttachParam(linkDoc, linkOutDoc.getId(), pfrPacket);

            boolean zipped = true, crypted = true;
            if (linkDocProperty != null) {
                zipped = linkDocProperty.isZipped();
                crypted = linkDocProperty.isCrypted();
            }
            linkOutDoc.setZipped(zipped);
            linkOutDoc.setCrypted(crypted);
            // When crypted is true this also seals the linked document.
            zipAndCryptContentFPRDoc(linkDoc, linkOutDoc, zipped, crypted);
            pfrPacket.addDocument(linkOutDoc);
            // Uses the correspondent field, so only the destination aimed at the current
            // correspondent is moved into this batch.
            addLinkDocToSendBatch(sb, linkDoc, correspondent);
        }
        setProgressProperty(indicator, progressProp);
        return sb;
    }

    /**
     * Only the first destination whose target equals the correspondent is handled. An older batch
     * held by that destination is deleted unless it is sb itself, the document is added to sb and
     * sealed, and the loop stops. If no destination matches, nothing changes.
     */
    protected void addLinkDocToSendBatch(SendBatch sb, Doc linkDoc, Org correspondent) throws Exception {
        for (DocDestination destination : Session.getCoreManager().getDocDestinationManager().getDestinations(linkDoc)) {
            SendBatch batch = destination.getBatch();
            if (!destination.getTargetOrg().equals(correspondent)) {
                continue;
            }
            if (batch != null) {
                if (!sb.equals(batch)) {
                    Session.getCoreManager().getSendBatchManager().deleteSendBatch(batch);
                }
            }
            Session.getCoreManager().getSendBatchManager().addDocument(sb, linkDoc);
            if (!linkDoc.isSealed()) {
                linkDoc.setSealed(true);
            }
            break;
        }
    }

    /**
     * Saved at once so addLinkDocToSendBatch can add documents to it. Org, correspondent and
     * mainFileName must already be set.
     */
    protected SendBatch createSendBatch(Doc doc) throws SQLException {
        SendBatch sb = new SendBatch(doc.getOrg(), correspondent, mainFileName);
        Session.getCoreManager().save(sb);
        return sb;
    }

    /**
     * Sender and correspondent names go through PensUtil.getOriginalPFRSystemName with the org
     * types from the property before they are placed on the packet.
     */
    protected void createZip(OutputStream os, Doc doc,
            PFRDocumentProperty mainDocumentProp,
            PFRPacketOut pfrPacket,
            Org correspondent) throws Exception {
        PFRSender pfrSender = new PFRSender(PensUtil.getOriginalPFRSystemName(doc.getOrg().getSystemName(),
                mainDocumentProp.getOrgType()),
                "Northwind",
                mainDocumentProp.getOrgType(), ATTR_PROVIDER_TYPE);
        PFRCorrespondent pfrCorrespondent = new PFRCorrespondent(PensUtil.getOriginalPFRSystemName(correspondent.getSystemName(), mainDocumentProp.getCorrespondentType()), mainDocumentProp.getCorrespondentType());
        pfrPacket.setSender(pfrSender);
        pfrPacket.setCorrespondent(pfrCorrespondent);
        // Closing the ZipOutputStream in finally also closes the caller's stream os.
        ZipOutputStream zos = new ZipOutputStream(os);
        try {
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            List documents = pfrPacket.getDocuments();
            // Entry order: each document's content followed by its signatures, then the
            // extra-files hook, and last the package description and its signature. The
            // description is built after all documents are added, so it can list them.
            for (Object document : documents) {
                PFRDocumentOut pfrDoc = (PFRDocumentOut) document;
                PensUtil.writeToZip(zos, pfrDoc.getFileName(), pfrDoc.getContent());
                for (PFRSign pfrSign : pfrDoc.getSigns()) {
                    PensUtil.writeToZip(zos, pfrSign.getFileName(), pfrSign.getContent());
                }
            }
            writeZipEntryOtherFiles(zos, pfrPacket);
            byte[] packageContent = getPackageDescriptionContent(pfrPacket);
            PensUtil.writeToZip(zos, "packageDescription.xml", packageContent);
            // The signature covers exactly the description bytes written just above. The key is
            // picked in a dialog for the document's org.
            PensUtil.writeToZip(zos, "packageDescription.sign", signContent(packageContent, doc.getOrg()));
        } catch (Exception e) {
            if (doc.isSealed()) {
                doc.setSealed(false);
            }
            for (Link link : doc.getContent().getLinkList()) {
                if (link == null) {
                    continue;
                }
                Doc linkDoc = link.getLinkDoc();
                if (linkDoc != null && linkDoc.isSealed()) {
                    linkDoc.setSealed(false);
                }
            }
            doc.getContent().getLinks().save();
            throw new Exception(e);
        } finally {
            // finish and close run on success and on failure.
            zos.finish();
            zos.close();
        }
    }

    /**
     * Empty hook. Subclasses can add ZIP entries here, and they land before the package
     * description.
     */
    protected void writeZipEntryOtherFiles(ZipOutputStream zos, PFRPacketOut pfrPacket) throws Exception {
    }

    /**
     * Needs a non-null property, unlike getContentByLinkDoc. Subclasses may also use mainDoc to
     * choose the content type.
     */
    protected String getContentByMainDoc(Doc mainDoc, PFRDocumentProperty pfrDocumentProperty) {
        return pfrDocumentProperty.getContentType();
    }

    /**
     * A linked document of unknown type gets a null content type.
     */
    protected String getContentByLinkDoc(PFRDocumentProperty pfrDocumentProperty) {
        return pfrDocumentProperty == null ? null : pfrDocumentProperty.getContentType();
    }

    /**
     * The property's flags are recorded on the output document and also drive its processing, so
     * what the document declares matches what its content is.
     */
    protected PFRDocumentOut getMainFPRDoc(Doc doc, PFRDocumentProperty pfrDocumentProperty) throws Exception {
        PFRDocumentOut mainOutDoucument = new PFRDocumentOut(doc, getContentByMainDoc(doc, pfrDocumentProperty));
        mainOutDoucument.setZipped(pfrDocumentProperty.isZipped());
        mainOutDoucument.setCrypted(pfrDocumentProperty.isCrypted());
        zipAndCryptContentFPRDoc(doc, mainOutDoucument, pfrDocumentProperty.isZipped(), pfrDocumentProperty.isCrypted());
        return mainOutDoucument;
    }

    /**
     * Signed output documents return early with their content untouched. Otherwise the attach file
     * is optionally zipped into a temporary file and then encrypted (which seals doc) or read as
     * is. The temporary zip is deleted in finally, even on failure; the attach file itself is
     * kept.
     */
    protected void zipAndCryptContentFPRDoc(Doc doc, PFRDocumentOut pfrDocumentOut, boolean zipped, boolean crypted) throws Exception {
        File zippedFile = null;
        try {
            if (pfrDocumentOut.isSign()) {
                return; //подписанный документ не обрабатывается
            }
            CommonCryptoUtil.setDocForEventHistory(doc);
            File file = pfrDocumentOut.getAttachFileName();
            if (zipped) {
                // The single ZIP entry is named after the output document's file name.
                zippedFile = zipFile(file, pfrDocumentOut.getFileName());
                file = zippedFile;
            }
            if (crypted) {
                pfrDocumentOut.setContent(CommonCryptoUtil.transforFileData(file));
                if (!doc.isSealed()) {
                    doc.setSealed(true);
                }
            } else {
                pfrDocumentOut.setContent(Files.read(file));
            }
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            throw ex;
        } finally {
            if (zippedFile != null) {
                zippedFile.delete();
            }
        }
    }

    /**
     * Builds the package description XML in memory so createZip can both write and sign the same
     * bytes.
     */
    protected byte[] getPackageDescriptionContent(PFRPacketOut pfrPacket) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Sax.write(new PFRPackageDescriptionSAXDriver(pfrPacket), os);
        return os.toByteArray();
    }

    /**
     * Builds a description document with random-UUID names ending in .bin. The XML is written to a
     * temporary file, zipped under the original name and encrypted as content. The signature is
     * made over the plain XML and not the encrypted bytes. Both temporary files are deleted in
     * finally blocks.
     */
    protected PFRDocumentOut getDescDocument(PFRPacketOut pfrPacket, Org org) throws Exception {
        PFRDocumentOut pfrDescDoc = new PFRDocumentOut();
        String uuid = UUIDString.getID();
        pfrDescDoc.setContentType("xml");
        pfrDescDoc.setFileName(uuid + ".bin");
        pfrDescDoc.setOriginalFileName(pfrDescDoc.getFileName());
        pfrDescDoc.setId(uuid);
        pfrDescDoc.setType("описаниеСведений");
        pfrDescDoc.setZipped(true);
        PFRDescriptionSAXDriver pfrDescriptionSAXDriver = new PFRDescriptionSAXDriver(pfrPacket);

        File description = Files.createTempFile(pfrDescDoc.getFileName());

        try {
            Sax.write(pfrDescriptionSAXDriver, description);
            // Read before zipping so that the signature below covers the uncompressed XML.
            byte[] descContent = Files.read(description);
            File descZipFile = zipFile(description, pfrDescDoc.getOriginalFileName());

            try {
                pfrDescDoc.setContent(CommonCryptoUtil.transforFileData(descZipFile));
            } finally {
                descZipFile.delete();
            }
            byte[] signContent = signContent(descContent, org);
            pfrDescDoc.setOriginalFileName(pfrDescDoc.getFileName());
            pfrDescDoc.addSign(new PFRSign(signContent, getSignLevel()));
        } finally {
            description.delete();
        }
        return pfrDescDoc;
    }

    /**
     * Reads the whole file into memory and writes it as a single compressed entry named fileName
     * into a new temporary file. The caller must delete the returned file.
     */
    protected File zipFile(File file, String fileName) throws Exception {
        byte[] content = Files.read(file);
        File zipFile = CFile.createTempFileName("zip", null);
        FileOutputStream os = new FileOutputStream(zipFile);
        ZipOutputStream zos = new ZipOutputStream(os);
        try {
            zos.setMethod(ZipOutputStream.DEFLATED);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            PensUtil.writeToZip(zos, fileName, content);
        } finally {
            zos.finish();
            zos.close();
            os.close();
        }
        return zipFile;
    }

    /**
     * Asks the user to choose a key for org at the current sign level. Any failure, from the
     * dialog or from signing, is wrapped in a new Exception.
     */
    protected byte[] signContent(byte[] content, Org org) throws Exception {
        try {
            SignKey signKey = PensUtil.getChooseKeyDialogResult(org, getSignLevel(), "Описание пакета");
            return signContent(content, signKey);
        } catch (Exception e) {
            throw new Exception(e);
        }

    }

    /**
     * Gets a JCA Signature from the key's algorithm. The private key comes from a
     * SessionKeyManager whose PasswordRecovery is tied to the active window, which may be null. It
     * then runs initSign, update and sign over the whole content.
     */
    protected byte[] signContent(byte[] content, SignKey signKey) throws Exception {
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

    /**
     * Side effect: stores the generated name in prop, and writeDoc later copies it into
     * mainFileName. Call this before writeDoc.
     */
    @Override
    public File createFileName(File dir, Doc doc, PFRDocumentProperty prop) throws Exception {
        File result = new File(dir, getUUIDFileName(dir, doc));
        prop.setMainFileName(result.getName());
        return result;
    }

    /**
     * Name format is from_to_uuid.zip. Each side keeps at most three dash-separated tokens, and
     * the third is dropped when it is 2 or 4 characters long. For example, org "101-202-3033" and
     * dir "077-011-555" give "101-202_077-011-555_<uuid>.zip". Tokens past the third are ignored.
     */
    @Override
    public String getUUIDFileName(File dir, Doc doc) throws Exception {
        String delim = "-";
        String uuid = UUIDString.getID();

        // The local part comes from the document's owning org; the correspondent part comes from
        // the directory name.
        String localOrgSystemName = doc.getOrgOwned().getSystemName();
        StringBuffer toOrg = new StringBuffer();
        StringBuffer fromOrg = new StringBuffer();

        //локальная часть
        StringTokenizer stFrom = new StringTokenizer(localOrgSystemName, "-");

        if (stFrom.hasMoreTokens()) {
            fromOrg.append(stFrom.nextToken());
        }
        if (stFrom.hasMoreTokens()) {
            fromOrg.append("-");
            fromOrg.append(stFrom.nextToken());
        }
        //последняя часть длиной 2 или 4 символа не включается
        if (stFrom.hasMoreTokens()) {
            String last = stFrom.nextToken();
            if (!(last.length() == 2 || last.length() == 4)) {
                fromOrg.append("-");
                fromOrg.append(last);
            }
        }

        //корреспондент
        StringTokenizer stTo = new StringTokenizer(dir.getName(), "-");
        if (stTo.hasMoreTokens()) {
            toOrg.append(stTo.nextToken());
        }
        if (stTo.hasMoreTokens()) {
            toOrg.append("-");
            toOrg.append(stTo.nextToken());
        }
        if (stTo.hasMoreTokens()) {
            String last = stTo.nextToken();
            if (!(last.length() == 2 || last.length() == 4)) {
                toOrg.append("-");
                toOrg.append(last);
            }
        }
        // StringTokenizer skips empty tokens, so toOrg is empty only when the directory name is
        // empty or all dashes. In that case the raw name is used. The local part has no such
        // fallback.
        if (toOrg.toString().length() == 0) {
            toOrg.append(dir.getName());
        }
        return new StringBuffer(fromOrg.toString()).append("_").append(toOrg).
                append("_").append(uuid).append(".zip").toString();

    }

    /**
     * Always returns a list of exactly one answer document, or throws.
     */
    @Override
    public List<Doc> createAnswerDocs(Doc doc, List jeDocuments, PFRPacketIn packet, PFRDocumentProperty prop, ZipFile zip) throws Exception {
        List<Doc> answerDocs = new ArrayList<Doc>(1);
        DocType docType = PfrDocType.fromSystemName("ANSWERDOC");
        Doc answerDoc = DocumentFactory.getInstance().createDocument(docType);
        // The "New" fill group is applied only if one is defined for the answer type.
        if (FillGroupManager.getInstance().isFillGroupExist(docType, "New")) {
            FillGroup fill = FillGroupManager.getInstance().getFillGroup(docType, "New");
            fill.processDoc(answerDoc.getContent());
        }

        List<PFRDocumentInfo> pfrDocInfo = new ArrayList<PFRDocumentInfo>(1);
        // params[0] and params[1] are used as given, and params[2] becomes true only when it
        // equals "1".
        String[] params = PensUtil.getDocInfoParam(doc);
        // The main document is listed unless its type is OPISSVED (any case). Linked documents are
        // listed unless they are ERRORDOC.
        if (!("OPISSVED".equalsIgnoreCase(doc.getType().getSystemName()))) {
            pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], params[2].equals("1")));
        }
        // A missing registration date falls back to the current time.
        Date dateIn = doc.getRegisterDate() == null ? new Date() : doc.getRegisterDate();
        String orgSystemName = doc.getOrg().getSystemName();
        for (Link link : doc.getContent().getLinkList()) {
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null || linkDoc.getType().getSystemName().equalsIgnoreCase("ERRORDOC")) {
                continue;
            }
            params = PensUtil.getDocInfoParam(linkDoc);
            pfrDocInfo.add(new PFRDocumentInfo(params[0], params[1], params[2].equals("1")));
        }
        PFRAnswerDocSAXDriver pfrAnswerDocSAXDriver = new PFRAnswerDocSAXDriver(pfrDocInfo, dateIn, orgSystemName);
        File answerFile = Files.createTempFile(ATTR_ANSWER_FILE_NAME);

        Sax.write(pfrAnswerDocSAXDriver, answerFile);
        PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType("ANSWERDOC");

        // Checked only after the answer XML is written. The exception carries the answer
        // document's type name.
        if (propAnswerDoc == null) {
            throw new EPFRDocumentPropertyUnknown(answerDoc.getType().getSystemName());
        }
        DocAttach docAttach = PensUtil.createDocAttach(propAnswerDoc.getAttachType());
        docAttach.setDataFile(answerFile);
        // The attach is told to remove its source file, so the temporary answer file is not
        // deleted here.
        docAttach.setRemoveSource(true);
        PensUtil.setPFRAttachParams(docAttach, answerFile.getName(), null, null, packet.getPacketID());
        answerDoc.getContent().getAttaches().addAttach(docAttach);
        // Linked to the incoming document and saved before destinations are set.
        CommonUtils.createLink(doc, answerDoc);
        DocumentFactory.getInstance().saveDocument(answerDoc);
        // The reply goes to the external org whose system name matches the incoming document's
        // org. This local variable hides the correspondent field.
        ExternalOrg correspondent = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(doc.getOrg().getSystemName());

        List<DocDestination> dest = new ArrayList<DocDestination>(1);
        dest.add(new DocDestination(correspondent));
        Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dest);

        // The key is chosen for the session's current org. The document moves to ToSend only when
        // a key exists and signing succeeds. A failed check there is logged and not rethrown.
        SignKey signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), getSignLevel(), "подтверждениеПолучения");
        if (signKey != null) {
            if (AddSignToDoc.addSignToDoc(answerDoc, signKey, null, false, false)) {
                try {
                    PensUtil.move2Folder(answerDoc, "ToSend");
                } catch (ECheckFailed ex) {
                    Msg.logStackTrace(ex);
                }
            }
        } else {
            // Without a key the document stays unsigned, and the warning is shown later on the
            // Swing event thread.
            SwingUtilities.invokeLater(new ShowMessage(answerDoc.getType().getName()));
        }
        // Registered in the cache whether or not signing succeeded.
        DocumentFactory.getInstance().registerDocumentInCache(answerDoc);

        answerDocs.add(answerDoc);
        return answerDocs;
    }

    /**
     * Runnable used with invokeLater so the dialog opens on the event thread.
     */
    class ShowMessage implements Runnable {

        private String docName;

        ShowMessage(String docName) {
            this.docName = docName;
        }

        @Override
        public void run() {
            // The user name is read when the task runs, not when the task is created.
            String msg = "Невозможно подписать документ \"" + docName + "\"!"
                    + "  У пользователя " + Session.getSession().getCurrentUser().getName()
                    + " не назначена подпись!";
            Msg.logMessage(msg);
            JOptionPane.showMessageDialog(null, msg, "Внимание", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * No-op here.
     */
    @Override
    public void setMainDocState(Doc doc, PFRDocumentProperty prop) throws Exception {
    }

    /**
     * No-op here.
     */
    @Override
    public void linkDocs(Doc mainDoc, PFRDocumentProperty prop) throws Exception {
    }

    /**
     * The attach type comes from the property alone.
     */
    @Override
    public String getAttachType(Doc doc, PFRDocumentIn pfrDocument, PFRDocumentProperty prop) throws Exception {
        return prop.getAttachType();
    }

    @Override
    public void setDefaultAttachName(Doc doc) throws Exception {
        setAttachName(doc, getDefaultAttachName());
    }

    /**
     * Renames only the first attach whose FileName parameter ends with ".bin". If no attach
     * matches, nothing changes.
     */
    public void setAttachName(Doc doc, String attachName) throws Exception {
        for (DocAttach att : doc.getContent().getAttachList()) {
            if (att.getData().getParam(AttachParam.getParam(AttachParams.FileName)).toString().endsWith(".bin")) {
                att.getData().setParam(AttachParams.FileName, attachName);
                return;
            }
        }
    }

    /**
     * Name applied by setDefaultAttachName.
     */
    protected String getDefaultAttachName() {
        return "opissved.xml";
    }

}
