/*
 * Imports declaration packets that the user picks. Each zip is unpacked beside itself, and its
 * declaration (XML or TXT), receipt XML and detached .p7s signatures are sorted by file name. The
 * taxpayer is found, or created, as an external correspondent by INN. init drives the work: it
 * reads importPath from the XML node, opens a multi-select file dialog and calls readPacket for
 * each readable file. readPacket extracts the archive, classifies the files and registers signer
 * certificates in a certificate store and as sign keys; addDocsToOrg then stores a packet document
 * linked to a declaration document and a receipt document, each with its sign block. The count
 * field grows by three for each completed packet, and importDoc returns it.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.check.parser.MNSParser;
import com.priretec.courier.exchange.parser.MNSXMLParser;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.mns.doc.MNSDocState;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.StreamPump;
import com.priretec.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertificateEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509Store;
import org.w3c.dom.Element;

import ru.priretec.core.Log;

/** Import MNS packet
 *
 */
public class MNSPacketImport implements IImport
{
    /**
     * Values of the MSCAPI.CertKeyStore.Type security property that addCertificateToStore
     * recognises, compared ignoring case; any other value makes it throw ProviderException.
     */
    private static final String FILE_STORE = "File";
    private static final String SYSTEM_STORE = "System";
    /**
     * Sign level names looked up with getSignLevelByName in addSignKeysToOrg. The first is given
     * to keys from taxpayer signatures, the second to keys from .kv.p7s and .fns.p7s signatures.
     */
    private static final String TAXPAYER_SIGN_LEVEL = "Налогоплательщик";
    private static final String INSPECTOR_SIGN_LEVEL = "Инспектор ФНС";

    /**
     * State id passed to MNSDocState.fromId for all three documents at the very end of
     * addDocsToOrg.
     */
    private final int DOC_STATE_ID = 6000;
    /**
     * StateHolder property that remembers the directory of the first readable file picked in init,
     * so the next dialog in chooseFiles opens there.
     */
    private final String CONFIGPROP = "MNS.PACKET.IMPORTPATH";
    /**
     * Declaration XML names: NO_, any text, then _4 digits_4 digits_19 digits_8 digits_, any text
     * and an .xml extension in any letter case. readPacket also rejects names ending .kv.xml or
     * .iv.xml even when they match.
     */
    private final String NBOXMLREGEXP = "^NO_.+_\\d{4}_\\d{4}_\\d{10}\\d{9}_\\d{8}_.+[.][xX][mM][lL]$";
    /**
     * Packet archives accepted by the chooser filter: either the NO_ pattern of NBOXMLREGEXP with
     * a .zip extension, or the O-prefixed digit pattern below.
     */
    private final String ZIPFILEREGEXP1 = "^NO_.+_\\d{4}_\\d{4}_\\d{10}\\d{9}_\\d{8}_.+[.][zZ][iI][pP]$";
    /**
     * O, 10 digits, then underscore-separated groups of 9, 8, 2 and 8 digits, with .zip in any
     * case; NBOTXTREGEXP is the same name with .txt, the text-format declaration.
     */
    private final String ZIPFILEREGEXP2 = "^O\\d{10}_\\d{9}_\\d{8}_\\d{2}_\\d{8}[.][zZ][iI][pP]$";
    private final String NBOTXTREGEXP = "^O\\d{10}_\\d{9}_\\d{8}_\\d{2}_\\d{8}[.][tT][xX][tT]$";

    /**
     * Directory taken from the init node's importPath attribute; the chooser falls back to it when
     * there is no readable remembered directory.
     */
    String importPath;
    /**
     * Incremented three times in addDocsToOrg for each packet and returned as-is by importDoc; it
     * is never reset, so repeated init calls on one instance keep adding to it.
     */
    int count = 0;

    static {
        // Registers the BouncyCastle provider once per class load, so the "BC" provider name used
        // by putSignBlock for CMS parsing and generation resolves; addProvider leaves an already
        // installed provider in place.
        Security.addProvider(new BouncyCastleProvider());
    }

    /** Add certificate to keystore.
     * 
     * @param msCert - certificate object
     * @param deleteKeyOrg - private key existance flag
     */
    private void addCertificateToStore(MSCertificate msCert, boolean deleteKeyOrg)
    {
        // With false the method does nothing; addCertToSystemStore, its caller in this class,
        // always passes true.
        if (!deleteKeyOrg) return;

        MSCertificateStore msStore;

        // The store kind comes from a JVM security property and defaults to the system store when
        // unset. Either way the store is named AddressBook: as a file it is resolved against the
        // working directory, and as a system store it is opened by that name.
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
        String storeName = "AddressBook";

        if (storeType == null) storeType = MNSPacketImport.SYSTEM_STORE;

        if (storeType.equalsIgnoreCase(MNSPacketImport.FILE_STORE))
            msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        else
        if (storeType.equalsIgnoreCase(MNSPacketImport.SYSTEM_STORE))
            msStore = MSCertificateStore.openSystemStore(null, storeName);
        else
        throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);

        // The certificate is added or replaces an existing copy, then the store is committed and
        // closed; an exception from either call skips close.
        msStore.addOrReplaceCertificate(msCert);
        msStore.commit();
        msStore.close();
    }

    /** Add certificate object to system certificate store.
     * 
     * @param mSCertificate - certificate object
     */
    private void addCertToSystemStore(MSCertificate mSCertificate)
    {
        // Null certificates are ignored; all others go into the store chosen by the
        // MSCAPI.CertKeyStore.Type property.
        if (mSCertificate == null) return;

        addCertificateToStore(mSCertificate, true);
    }

    /** Add document to Org.
     * 
     * @param org - correspondent for adding
     * @param declFile - nbo file with information about packet
     * @param kvFile - kv file with equittance on XML format
     */
    private void addDocsToOrg(Org org, File declFile, File kvFile, File zipFile, Map<String, SignBlock> signBlockMap) throws Exception 
    {
        // Three documents are built per packet: the packet itself carrying the zip, the
        // declaration (XML or TXT file) and the receipt (.kv.xml). All three go to the Income-type
        // subfolder of the current organisation's root folder but are assigned to the given
        // correspondent.
        Doc doc = DocumentFactory.getInstance().createDocument("MNS_PACKET", true);
        Doc declDoc = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
        Doc kvDoc = DocumentFactory.getInstance().createDocument("MNS_NOTICE_CORRECT", true);

        FolderType folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income");
        Folder moveTo = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(folderType);

// добавление заархивированного пакета в БД Курьера
        DocAttach packetAttach;
        // Each attachment gets its file name plus PACKET_ID and ID_FILE from separate getID calls;
        // nothing here makes these ids equal across the three documents.
        packetAttach = DocAttach.createDocAttach("MNSNotSign");
        packetAttach.setDataFile(zipFile);
        packetAttach.getData().setTextParam(AttachParams.FileName, zipFile.getName());
        packetAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID());
        packetAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

        doc.getContent().getAttaches().addAttach(packetAttach);

// определяем документу тип, состояние и организацию
        new MoveDoc(moveTo, false).execute(doc);
        doc.setOrg(org);         
        DocumentFactory.getInstance().saveDocument(doc);
//--

// добавление декларации в БД Курьера
        DocAttach declAttach;
        declAttach = DocAttach.createDocAttach("MNSдекларация");
        declAttach.setDataFile(declFile);
        declAttach.getData().setTextParam(AttachParams.FileName, declFile.getName());
        declAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID());
        declAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

        declDoc.getContent().getAttaches().addAttach(declAttach);

// определяем документу тип, состояние и организацию
        new MoveDoc(moveTo, false).execute(declDoc);
        declDoc.setOrg(org);   
        DocumentFactory.getInstance().saveDocument(declDoc);
//--

// добавление квитанции в БД Курьера
        DocAttach kvAttach;
        kvAttach = DocAttach.createDocAttach("MNSквитанцияОПриеме");
        kvAttach.setDataFile(kvFile);
        kvAttach.getData().setTextParam(AttachParams.FileName, kvFile.getName());
        kvAttach.getData().setTextParam("PACKET_ID", MNSUUIDFactory.getID());
        kvAttach.getData().setTextParam("ID_FILE", MNSUUIDFactory.getID());

        kvDoc.getContent().getAttaches().addAttach(kvAttach);

// определяем документу тип, состояние и организацию
        new MoveDoc(moveTo, false).execute(kvDoc);
        kvDoc.setOrg(org);   
        DocumentFactory.getInstance().saveDocument(kvDoc);
//--

// ставим связи между объектами.
        CommonUtils.createLink(doc, declDoc);
        CommonUtils.createLink(doc, kvDoc);
        DocumentFactory.getInstance().saveDocument(doc);

// заполняем блоки подписей и доверяем пользователю у которого курьер установлен.
        count++;
        SignBlock declSignBlock = signBlockMap.get("NBO");
        // The declaration is saved again before its DBID is read, so the sign block is tied to the
        // stored record. The block is then saved and attached as legacy signs before checkDocSign
        // runs on the document.
        DocumentFactory.getInstance().saveDocument(declDoc);
        declSignBlock.setDocDBID(declDoc.getDBID());
        Session.getCoreManager().save(declSignBlock);
        declDoc.getContent().getSigns().setLegacySigns(declSignBlock);

        CommonCryptoUtil.checkDocSign(declDoc);
//--

        count++;
        // Same sequence for the receipt, using the block filled from .kv.p7s files.
        SignBlock kvSignBlock = signBlockMap.get("KV");
        DocumentFactory.getInstance().saveDocument(kvDoc);
        kvSignBlock.setDocDBID(kvDoc.getDBID());
        Session.getCoreManager().save(kvSignBlock);
        kvDoc.getContent().getSigns().setLegacySigns(kvSignBlock);

        CommonCryptoUtil.checkDocSign(kvDoc);
//--

        doc.setState(MNSDocState.fromId(DOC_STATE_ID));
        declDoc.setState(MNSDocState.fromId(DOC_STATE_ID));
        kvDoc.setState(MNSDocState.fromId(DOC_STATE_ID));
        count++;
    }

    /** Add sign key to correspondeng and user database.
     * 
     * @param org - correspondent
     * @param msCert - certificate object
     * @param certSignKeyLevel - sign level
     * @throws UpdateException
     */
    protected void addSignKeysToOrg(Org org, MSCertificate msCert, String certSignKeyLevel) throws UpdateException 
    {
        SignLevel signLevel;
        try {
            // The level is looked up by its display name; an SQL failure becomes an
            // UpdateException that carries the level name.
            signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(certSignKeyLevel);
        }
        catch (SQLException ex) {
            throw new UpdateException("Ошибка получения типа подписи: " + certSignKeyLevel + "\n" + ex.getMessage());
        }

        List<SignKey> orgSignKeyList = new ArrayList<SignKey>();

        // One certificate yields two keys, one under the current organisation's algorithm and one
        // under the correspondent's; both are kept for the user access step below.
        List<SignKey> signKeyList = addSignKeyToDB(msCert, org);
        orgSignKeyList.addAll(signKeyList);
        for (SignKey signKey : signKeyList) {
            SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);

            List<SignKeyLevel> signKeyLevelList;
            try {
                // The org's level list is reloaded on every iteration, so the second key sees what
                // was written for the first, and the whole list, old entries included, is written
                // back each time.
                signKeyLevelList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
            }
            catch (SQLException ex) {
                throw new UpdateException("Ошибка при получении типов подписей у корреспондента: " + org.getSystemName() + "\n" + ex.getMessage());
            }

            boolean addSignLevel = true;
            // A pair counts as present when the key is equal and the level name matches ignoring
            // case; only then is it not appended, so re-importing the same certificate does not
            // grow the list.
            for (SignKeyLevel _signKeyLevel : signKeyLevelList) {
                if (_signKeyLevel.getKey().equals(signKey) && 
                        _signKeyLevel.getLevel().getName().equalsIgnoreCase(signLevel.getName())) {
                    addSignLevel = false;
                    break;
                }
            }
            if (addSignLevel) {
                signKeyLevelList.add(signKeyLevel);
            }

            try {
                Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeyLevelList);
            }
            catch (SQLException ex) {
                throw new UpdateException("Ошибка при установке типов подписей корреспонденту: " + org.getSystemName() + "\n" + ex.getMessage());
            }
        }

// если коренспондент является локальной организацией, то делаем NBO доверенного клиента,
        if (org instanceof LocalOrg) 
        {
            List<User> userList;
            try {
                // For a local organisation, every user returned by the user manager gets both new
                // keys added to the keys already granted.
                userList = Session.getCoreManager().getUserManager().getUserList();
            }
            catch (EDBException ex) {
                throw new UpdateException("Ошибка при получении списка пользователей!", ex);
            }

            for (User user : userList) 
            {
                List<SignKey> userKeys;
                try {
                    userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
                }
                catch (EDBException ex) {
                    throw new UpdateException("Ошибка при получении списка доступных ключей у пользователя " + user.getName() + "!", ex);
                }

                // The new keys are appended to the list getSignKeysByUser returned, and the
                // combined list is passed to setAccess for the SignKey object type.
                userKeys.addAll(orgSignKeyList);

                try {
                    AccessManager.setAccess(Session.getCoreManager().getDBMS(), "SignKey", user, userKeys);
                }
                catch (SQLException ex) {
                    throw new UpdateException("Ошибка при установке спика доступных ключей для пользователя " + user.getName() + "!", ex);
                }
            }
        }
    }

    /** Add sign key object to database.
     * 
     * @param msCert - certificate object
     * @param org - correspondent
     * @return - SignKey list
     * @throws UpdateException
     */
    protected List<SignKey> addSignKeyToDB(MSCertificate msCert, Org org) throws UpdateException 
    {
        // Name, public key reference (the certificate ID) and validity dates all come from the
        // certificate and are used for both keys created below.
        String certName = msCert.toString();
        String certPublicKeyRef = msCert.getID();
        Date beginDate = msCert.getValidFromDate();
        Date endDate = msCert.getValidToDate();

        List<SignKey> signKeyList = new ArrayList<SignKey>(1);

            // добавление подписи для собственной организации
            SignAlgorithm signAlg = Session.getSession().getCurrentOrg().getExchangeAgreement().getSignAlgorithm();
            // The current organisation's copy is stored with a leading dot in its name, so
            // certificate text X gives .X, while the correspondent's copy keeps X. getSignKey
            // looks keys up only by public key, algorithm name and provider, not by name.
            SignKey signKey = saveSignKey(signAlg, "." + certName, certPublicKeyRef, beginDate, endDate);
            signKeyList.add(signKey);
//--

            // добавление подписи для корреспондента
            signAlg = org.getExchangeAgreement().getSignAlgorithm();
            signKeyList.add(saveSignKey(signAlg, certName, certPublicKeyRef, beginDate, endDate));
//--

        return signKeyList;
    }

    /** Chooser for choosing files into importable directory.
     * 
     * @param importPathFile - importable directory
     * @return file array
     */
    private File[] chooseFiles(File importPathFile) 
    {
        JFileChooser fc;
        // A remembered directory from an earlier import is used when it can be read and is a
        // directory; otherwise the dialog starts in the configured import path.
        String importFileName =  Session.getSession().getStateHolder().getProperty(CONFIGPROP);
        if (importFileName!=null && new File(importFileName).canRead() && new File(importFileName).isDirectory()) {
            fc = new AdvancedFileChooser(importFileName);
        }
        else {
            fc = new AdvancedFileChooser(importPathFile);
        }
        fc.setFileSelectionMode(AdvancedFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(true);
        // Only archives matching either zip pattern are listed; directories are accepted so the
        // user can navigate.
        fc.setFileFilter(new FileFilter() {
            public boolean accept(File f) { 
            	if (f.getName().matches(ZIPFILEREGEXP1) || f.getName().matches(ZIPFILEREGEXP2) || f.isDirectory()) {
            		return true;
            	}
            	else {
            		return false;
            	}
            }
            public String getDescription() {
            	return "Пакет документов НБО";
            }
        });
        // The dialog's return code is not checked; whatever files are selected when it closes are
        // returned, and init iterates over them.
        fc.showOpenDialog(null);
        return fc.getSelectedFiles();
    }

    /** Clear temporary files.
     * 
     * @param unzipedFileSet - file set
     */
    private void clearTempFiles(Set<File> unzipedFileSet) 
    {
        // Failures of File.delete are ignored, and only extracted entries are removed; the chosen
        // zip stays in place.
        for (File unzipedFile : unzipedFileSet) {
            unzipedFile.delete();
        }
    }

    /** Extract zip file constents to temporary files.
     * 
     * @param zipFile - zip file
     * @return unziped files set
     */
    private Set<File> extractZipToTemp(File zipFile) throws IOException 
    {
        Set<File> unzipedFileSet = new HashSet<File>();
        // Entries are written next to the zip, in its parent directory rather than a temporary
        // one, and files with the same name there are overwritten.
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile));
        try {
            // The parent path gets a trailing separator so the prefix test accepts only paths
            // inside it: a base of /in/ accepts /in/a.xml but not /inbox/a.xml.
            String baseDir = new File(String.valueOf(zipFile.getParent())).getCanonicalPath();
            if (!baseDir.endsWith(File.separator)) {
                baseDir = baseDir + File.separator;
            }

            // Each entry is copied in 1024-byte chunks until read returns -1 at the end of that
            // entry. Only written files join the returned set, so cleanup deletes exactly those.
            ZipEntry zipEntry = zipInputStream.getNextEntry(); // get the zip file content
            while (zipEntry != null) {
                File outFile = new File(zipFile.getParent() + File.separator + zipEntry.getName());
                // entries that would land outside the packet directory are skipped
                if (outFile.getCanonicalPath().startsWith(baseDir)) {
                    FileOutputStream fs = new FileOutputStream(outFile);
                    try {
                        byte[] buf = new byte[1024];
                        int n;
                        while ((n = zipInputStream.read(buf, 0, 1024)) > -1)
                            fs.write(buf, 0, n);

                        unzipedFileSet.add(outFile);
                    }
                    finally {
                        fs.close();
                    }
                }
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.closeEntry();
        }
        finally {
            zipInputStream.close();
        }
        return unzipedFileSet;
    }

    /** Get certificate object from digital sign.
     * 
     * @param stream - input stream with digital sign data
     * @param closeStream - close stream flag
     * @return - certificate object list
     */
    private List<MSCertificate> getCertsListFromSign(InputStream stream, boolean closeStream) throws IOException 
    {
        OutputStream os;
        List<MSCertificate> certificateList;
        MSCertificateStore msStore = null;

        // The signature bytes are copied to a temporary file because the certificate store is
        // opened from a file; the file is deleted in finally whether or not reading succeeds.
        File certFile = File.createTempFile("cert", null);
        try {
            os = new FileOutputStream(certFile);
            try {
                // A copy failure is logged and rethrown as an IOException with the original as its
                // cause; flush and close still run.
                StreamPump.pumpStreams(stream, os);
            }
            catch (Exception ex) {
                Log.error("Ошибка при копировании потоков", ex);
                throw (IOException) new IOException(ex.getMessage()).initCause(ex);
            }
            finally {
                os.flush();
                os.close();
            }

            msStore = MSCertificateStore.openFileStore(null, certFile, false, false);
            certificateList = msStore.getCertificateList();
            // A null or empty list becomes a new empty list, so callers can loop without null
            // checks.
            if (certificateList == null || certificateList.isEmpty()) {
                return new ArrayList<MSCertificate>();
            }
        }
        finally {
            if (msStore != null) {
                msStore.close();
            }
            // The caller decides whether the stream is closed here; every caller in this class
            // passes true with a stream opened just for this call.
            if (closeStream) {
                stream.close();
            }
            if (certFile != null) {
                certFile.delete();
            }
        }

        return certificateList;
    }

    /** Get new file name for digital signature.
     *  (Look for signFile changing)
     * 
     * @param path
     * @param _fname
     * @return new file name
     */
    protected String getFileNameForNewSign(String path, String _fname) 
    {
        // Builds base_NNN.ext in the given directory, counting from zero until a name is free: for
        // a.p7s with a_000.p7s present, the result is a_001.p7s. With no dot, the whole name also
        // serves as the extension, so abc gives abc_000.abc.
        String fname = _fname;
        int index = fname.lastIndexOf('.');
        if (index >= 0) {
            fname = fname.substring(0, index);
        }

        int count = 0;
        for (;;) {
            String newName = fname + "_" + StringTools.padLeft(String.valueOf(count), 3, '0') + "." + _fname.substring(_fname.lastIndexOf('.')+1);
            File file = new File(path, newName);
            if (!file.exists()) {
                return newName;
            }
            count++;
        }
    }

    /** Get key information object for domenic db.
     *  (look for digital sign importer)
     * 
     * @param beginDate - date start
     * @param endDate - date stop
     * @return key information object
     */
    protected CryptoKeyInfo getKeyInfo(Date beginDate, Date endDate) 
    {
        // Only the validity dates are set; saveSignKey attaches this object to the key before
        // saving it.
        CryptoKeyInfo keyInfo = new CryptoKeyInfo();
        keyInfo.setBeginDate(beginDate);
        keyInfo.setEndDate(endDate);
        return keyInfo;
    }

    /** Get signature key object.
     * 
     * @param certSignName
     * @param certSignPublicKey
     * @param signAlgorithm
     * @return sign key object
     * @throws SQLException
     */
    protected SignKey getSignKey(String certSignName, String certSignPublicKey, SignAlgorithm signAlgorithm)
            throws SQLException
    {
        SignKey signKey;
        // получение или создание ключа подписи
        try {
            // Existing keys are matched by public key reference plus the algorithm's name and
            // provider; a not-found exception and a null result both lead to creating a new key.
            signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(certSignPublicKey, signAlgorithm.
                    getAlgName(), signAlgorithm.getProvider());
        }
        catch (EDBObjectNotFound ex) {
            signKey = null;
        }
        if (signKey == null) {
            // A new key gets the certificate name, the public key reference and the algorithm,
            // with an empty private key reference because only the public certificate is known; it
            // is not saved here.
            signKey = new SignKey();
            signKey.setName(certSignName);
            signKey.setPublicKeyRef(certSignPublicKey);
            signKey.setPrivateKeyRef(""); // no private key
            signKey.setAlgorithm(signAlgorithm);
        }
        return signKey;
    }

    /**
     * The import itself happens in init; this only reports count, which is zero until a packet
     * completes in addDocsToOrg.
     */
    public int importDoc(IProgressIndicator pi) throws Exception 
    {
        return count;
    }

    /**
     * Runs the whole import: it checks the node, ensures the import directory exists, lets the
     * user choose archives and reads each one. A null node or a missing importPath attribute ends
     * the call after at most a message, and an exception from readPacket stops the remaining
     * files.
     */
    public void init(Element xnode) throws Exception 
    {
        if (xnode == null) return;

        if (!xnode.hasAttribute("importPath")) {
          showInfoMessageAndWriteToLog("Неверно задан xml(параметр importPath)");
          return;
        }
        importPath = xnode.getAttribute("importPath");

        File importPathFile = new File(importPath);
        // An unreadable path is created with mkdir, which makes only one level; if that fails the
        // user is told and nothing is imported.
        if (importPathFile==null || !importPathFile.canRead()) {
            if (!importPathFile.mkdir()) {
              showInfoMessageAndWriteToLog("Неверно задан xml(файла-параметра importPath не существует)");
              return;
            }
        }
        File[] files = chooseFiles(importPathFile);
        boolean isFileDirSeted = false;
        // Only the first readable file's parent directory is stored in the property; unreadable
        // files are reported one by one and skipped.
        for (File file: files) {
            if (file.canRead()) {
                if (!isFileDirSeted) {
                    Session.getSession().getStateHolder().setProperty(CONFIGPROP, file.getParent());
                    isFileDirSeted = true;
                }
                readPacket(file);
            }
            else {
                showInfoMessageAndWriteToLog("Не удается прочитать файл: " + file.getName());
            }
        }
    }

    /** Put certificate object to certificate store.
     * 
     * @param signFile - digital signature file
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void putCertsFromP7SToSystemStore(File signFile) throws FileNotFoundException, IOException
    {
        // The stream is opened here and closed by getCertsListFromSign because true is passed.
        List<MSCertificate> mSCertificates = getCertsListFromSign(new FileInputStream(signFile), true);
        for (MSCertificate mSCertificate: mSCertificates) {
            addCertToSystemStore(mSCertificate);
        }
    }

    /** Put digital signature file to signature block.
     * 
     * @param signBlocksMap
     * @param signFile
     * @param type
     * @throws CertificateEncodingException
     * @throws Exception
     */
    private void putSignBlock(Map<String, SignBlock> signBlocksMap, File signFile, String type) throws CertificateEncodingException, Exception
    {
        // Certificates go into the certificate store first, then the same file is opened again and
        // parsed as CMS signed data.
        putCertsFromP7SToSystemStore(signFile);
        CMSSignedDataGenerator signGen = null;
        InputStream is = new FileInputStream(signFile);
        try {
            CMSSignedData signedData = new CMSSignedData(is);
            if (signedData != null) {
                SignerInformationStore signers = signedData.getSignerInfos();
                CertStore existingCerts = signedData.getCertificatesAndCRLs("Collection", "BC");
                X509Store x509Store = signedData.getAttributeCertificates("Collection", "BC");

                // Each signer whose certificate is among the embedded certificates is repackaged
                // alone, in a new signed-data object holding all embedded certificates, CRLs and
                // attribute certificates and just that signer. Its encoding is passed to
                // createSignBlockData for the block of the given type, once per signer; signers
                // without an embedded certificate are skipped.
                for (Iterator i = signers.getSigners().iterator(); i.hasNext();) {
                    SignerInformation signer = (SignerInformation) i.next();
                    Collection certCollection = existingCerts.getCertificates(signer.getSID());
                    if (!certCollection.isEmpty()) {
                        signGen = new CMSSignedDataGenerator();
                        signGen.addCertificatesAndCRLs(existingCerts);
                        signGen.addAttributeCertificates(x509Store);
                        List<SignerInformation> sig = new ArrayList<SignerInformation>();
                        sig.add(signer);
                        SignerInformationStore ss = new SignerInformationStore(sig);
                        signGen.addSigners(ss);
                        CMSSignedData generated =signGen.generate(null, null, false, "BC", true);
                        generated.getEncoded();
                        CommonUtils.createSignBlockData(signBlocksMap.get(type), new ByteArrayInputStream(generated.getEncoded()));
                    }
                }
            }
        }
        finally {
            is.close();
        }
    }

    /** Read packet file and import its documents.
     * @param zipFile - packet file
     * @throws Exception
     */
    private void readPacket(File zipFile) throws Exception
    {
        // Extraction runs before the try, so a failure there leaves nothing to clean up here. Once
        // it succeeds, the finally deletes every extracted file on every exit, including the early
        // returns below.
        Set<File> unzipedFileSet = extractZipToTemp(zipFile);
        try {

        // orgID stays 0 until a correspondent is found or created; 0 is treated as not found.
        int orgID = 0;
        String nameOrg = null;
        String inn = null;
        File declFile = null;
        File kvFile = null;

        Map<String, SignBlock> signBlocksMap = new HashMap<String, SignBlock>();
        SignAlgorithm sAlg = Session.getSession().getCurrentOrg().getExchangeAgreement().getSignAlgorithm();
        SignFormat sFormat = Session.getSession().getCurrentOrg().getExchangeAgreement().getSignFormat();

// обратите внимание, что сигнатура берется от "патченной" организации !
        setLegacySupportSignFormat(sFormat, true);
//--

        signBlocksMap.put("NBO", new SignBlock(sAlg, sFormat));
        // Both blocks exist from the start with the current organisation's algorithm and format,
        // so addDocsToOrg can fetch them even when a packet has no matching signature files.
        signBlocksMap.put("KV", new SignBlock(sAlg, sFormat));
        Set<File> inspectorSignFiles = new HashSet<File>();
        Set<File> taxpayerSignFiles = new HashSet<File>();
        // Files are classified by name. HashSet order is unspecified, so if several declarations
        // are present, the one seen last sets nameOrg, inn and declFile.
        for (File unzipedFile : unzipedFileSet) {
            String fileNameInLowerCase = unzipedFile.getName().toLowerCase();
            // XML declarations supply the organisation name and INN from the НаимОрг and ИННЮЛ
            // parameters. The regex test is case-sensitive on the NO_ prefix, while the .kv and
            // .iv exclusions use the lowercased name.
            if (unzipedFile.getName().matches(NBOXMLREGEXP) && 
            		!fileNameInLowerCase.endsWith(".kv.xml") && 
                    !fileNameInLowerCase.endsWith(".iv.xml")) {
                MNSXMLParser parser = new MNSXMLParser(unzipedFile);
                parser.parse();
                nameOrg = parser.getParam("НаимОрг");
                inn = parser.getParam("ИННЮЛ");
                declFile = unzipedFile;
            }
            else 
                if (unzipedFile.getName().matches(NBOTXTREGEXP)) {
                    MNSParser mns_txt_parser = MNSUtils.getMNSTXTParser(unzipedFile);
                    mns_txt_parser.parse();
                    if (mns_txt_parser.getMNSDocument().getPayers().size()>0) {
                        nameOrg = mns_txt_parser.getMNSDocument().getPayers().get(0).getPayerName();
                        inn = mns_txt_parser.getMNSDocument().getPayers().get(0).getINN();
                        declFile = unzipedFile;
                    }
                    else {
                        Log.info("Неверные данные в пакете. Отсутствуют корреспонденты");
                        return;
                    }
            }
            else 
                if (fileNameInLowerCase.endsWith(".kv.xml")) {
                    kvFile = unzipedFile;
            }
            else 
                if (fileNameInLowerCase.endsWith(".p7s")) {
                    if (fileNameInLowerCase.endsWith(".kv.p7s")) {
                        inspectorSignFiles.add(unzipedFile);
                        putSignBlock(signBlocksMap, unzipedFile, "KV");
                    }
                    else 
                        if (!fileNameInLowerCase.endsWith(".iv.p7s")) {
                            if (fileNameInLowerCase.endsWith(".fns.p7s")) {
                                inspectorSignFiles.add(unzipedFile);
                            }
                            else {
                                taxpayerSignFiles.add(unzipedFile);
                            }
                            putSignBlock(signBlocksMap, unzipedFile, "NBO");
                        }
                }
        }

        // A packet needs an INN, a declaration and a receipt; otherwise it is only logged and
        // skipped, with no message to the user.
        if (inn == null || declFile == null || kvFile == null) {
            Log.info("Неверные данные в пакете. Отсутствует декларация или квитанция");
            return;
        }
        // The correspondent is the first external org whose system name starts with the INN, so
        // INN 123 also matches a system name 1234. If none matches, a new external org is built
        // from the INN, the name and the current agreement, then saved to get its id.
        for (Org org: Session.getCoreManager().getOrgManager().getExternalOrgList()) {
            if (org.getSystemName().startsWith(inn)) {
                orgID = org.getDBID();
                break;
            }
        }
        if (orgID == 0) {
            ExternalOrg org = new ExternalOrg(inn, nameOrg, Session.getSession().getCurrentOrg().getExchangeAgreement());
            Session.getCoreManager().save(org);
            orgID = org.getDBID();
        }
        // Taxpayer certificates are registered before inspector ones, and the org is reloaded by
        // id for each certificate.
        for (File taxpayerSignFile : taxpayerSignFiles) {
            List<MSCertificate> mSCertificates = getCertsListFromSign(new FileInputStream(taxpayerSignFile), true);
            for (MSCertificate mSCertificate: mSCertificates) {
                String certSignKeyLevel = MNSPacketImport.TAXPAYER_SIGN_LEVEL;
                addSignKeysToOrg(Session.getCoreManager().getOrgManager().getOrg(orgID), mSCertificate, certSignKeyLevel);
            }
        }

        for (File inspectorSignFile : inspectorSignFiles) {
            List<MSCertificate> mSCertificates = getCertsListFromSign(new FileInputStream(inspectorSignFile), true);
            for (MSCertificate mSCertificate: mSCertificates) {
                String certSignKeyLevel = MNSPacketImport.INSPECTOR_SIGN_LEVEL;
                addSignKeysToOrg(Session.getCoreManager().getOrgManager().getOrg(orgID), mSCertificate, certSignKeyLevel);
            }

        }
        // Documents are created only after all signature keys are in place.
        addDocsToOrg(Session.getCoreManager().getOrgManager().getOrg(orgID), declFile, kvFile, zipFile, signBlocksMap);
        }
        finally {
            clearTempFiles(unzipedFileSet);
        }
    }

    /** Save signature key to digital db.
     * 
     * @param signAlgorithm - signature algoritm
     * @param certSignName
     * @param certSignPublicKey
     * @param beginDate
     * @param endDate
     * @throws UpdateException
     */
    protected SignKey saveSignKey(SignAlgorithm signAlgorithm, String certSignName, String certSignPublicKey, Date beginDate, Date endDate)
            throws UpdateException 
    {
        SignKey signKey;
        try {
            // Whether the key is found or new, its validity info is replaced by the certificate
            // dates and saved, so importing a known certificate again refreshes those dates.
            signKey = getSignKey(certSignName, certSignPublicKey, signAlgorithm);
        }
        catch (SQLException ex) {
            throw new UpdateException("Ошибка получения ключа подписи: " + ex.getMessage());
        }

// установка начальной и конечной даты действия ключа
        CryptoKeyInfo keyInfo = getKeyInfo(beginDate, endDate);
//--

        signKey.setInfo(keyInfo);

// сохранение ключа подписи в БД
        try {
            Session.getCoreManager().save(signKey);
        }
        catch (SQLException ex) {
            throw new UpdateException("Ошибка сохранеии ключа подписи: " + certSignName + "\n" + ex.getMessage());
        }
//--

        return signKey;
    }

    /**
     * Sets a field named legacySupport, matched ignoring case, on the given format object through
     * reflection, bypassing access checks. Only fields declared by the object's runtime class are
     * searched, not inherited ones, and if none matches the object is left unchanged. readPacket
     * passes the object returned by the agreement, which is changed in place.
     */
    private void setLegacySupportSignFormat(SignFormat signFormat, boolean value)
            throws IllegalAccessException
    {
        Field[] fields = signFormat.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equalsIgnoreCase("legacySupport")) {
                field.setAccessible(true);
                field.set(signFormat, value);
                break;
            }
        }
    }

    /**
     * Logs the message, then shows it in a modal dialog with no parent, which blocks the caller
     * until it is dismissed.
     */
    private void showInfoMessageAndWriteToLog(String message) {
      Log.info(message);
      JOptionPane.showMessageDialog(null, message);
    }
}
