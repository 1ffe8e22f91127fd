/*
 * Lets the user pick certificate files from the directory of the last used certificate. It imports
 * each certificate whose issuer the verifier accepts into the configured certificate store and the
 * sign key register, then appends one table row per imported key. init maps each key-info name to
 * a document column. invoke adds a blank row and calls setValueFromFile, which shows the selection
 * window and passes each chosen file to copyCertificatesStoreToDefaultStore. That static method
 * appends one map per accepted certificate to the static signKeyList, which invoke resets first;
 * setValueFromFile then copies these maps into consecutive rows.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.ExtensionFileFilter;

import java.awt.Window;
import java.io.File;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.Security;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.courier.deploy.pens.table.TableFormSelectCertFiles;
import ru.priretec.pens.PensUtil;

/**
 * Обработка нажатия на кнопку открытия таблицы ключей электронной подписи с
 * заполнением из сертификата, находящегося на диске.
 *
 */
public class ImportKeyFromFile extends AbstractEditProc {

    /**
     * Maps each key-info name (the constants below) to the document column that receives it; an
     * empty column name means that value is not written.
     */
    private Map<String, String> docTableFields;
    private JTable table;
    private IEditActionAccess acc;
    private String docTableName = "";
    /**
     * Written into the ForCrypt column of every row filled; true only when the forCrypt attribute
     * is exactly "true".
     */
    private boolean forCrypt = false;
    private static String PUBLICKEYREF = "key";
    private static String NAME = "keyName";
    private static String NAME_ALG = "algName";
    private static String BEGIN_USE_DATE = "beginDate";
    private static String END_USE_DATE = "endDate";
    private static String LOCKED_CODE = "lockedCode";
    /**
     * Static and shared: invoke replaces it with a new list and
     * copyCertificatesStoreToDefaultStore appends to it, so that static method needs invoke to
     * have created the list first.
     */
    private static List<Map> signKeyList;
    /**
     * Values of the store-type security property, plus the store name used when no name property
     * is set.
     */
    private static final String SYSTEM_STORE = "System";
    private static final String FILE_STORE = "File";
    private static final String ATTR_DEFAULT_STORE = "MY";

    public ImportKeyFromFile() {
        super("Заполнение таблицы с ключами подписи из файла");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        docTableName = xnode.getAttribute("docTableName");
        forCrypt = xnode.getAttribute("forCrypt").equals("true");
        docTableFields = new HashMap<String, String>(1);
        // DOM getAttribute returns an empty string rather than null for a missing attribute, so
        // the first test holds and all six names are put, with "" for absent attributes;
        // setValueFromFile skips those when writing.
        if (xnode.getAttribute(PUBLICKEYREF) != null
                || xnode.getAttribute(PUBLICKEYREF).length() > 0) {
            docTableFields.put(PUBLICKEYREF,
                    xnode.getAttribute(PUBLICKEYREF));
        }
        if (xnode.getAttribute(NAME) != null
                || xnode.getAttribute(NAME).length() > 0) {
            docTableFields.put(NAME,
                    xnode.getAttribute(NAME));
        }
        if (xnode.getAttribute(NAME_ALG) != null
                || xnode.getAttribute(NAME_ALG).length() > 0) {
            docTableFields.put(NAME_ALG,
                    xnode.getAttribute(NAME_ALG));
        }
        if (xnode.getAttribute(BEGIN_USE_DATE) != null
                || xnode.getAttribute(BEGIN_USE_DATE).length() > 0) {
            docTableFields.put(BEGIN_USE_DATE,
                    xnode.getAttribute(BEGIN_USE_DATE));
        }
        if (xnode.getAttribute(END_USE_DATE) != null
                || xnode.getAttribute(END_USE_DATE).length() > 0) {
            docTableFields.put(END_USE_DATE,
                    xnode.getAttribute(END_USE_DATE));
        }
        if (xnode.getAttribute(LOCKED_CODE) != null
                || xnode.getAttribute(LOCKED_CODE).length() > 0) {
            docTableFields.put(LOCKED_CODE,
                    xnode.getAttribute(LOCKED_CODE));
        }
    }

    @Override
    public void invoke(IEditActionAccess iEditActionAccess, DocContent docContent, String actionKey) {
        // Reset on each invocation, so rows come only from certificates imported this time.
        signKeyList = new ArrayList<Map>(1);
        acc = iEditActionAccess;
        IDocTableView tableView = acc.getTableView(docTableName);
        table = (JTable) tableView.getComponent();
        DocTableModel tableModel = (DocTableModel) table.getModel();
        // The new blank row takes the first key; rowIndex is its index, e.g. 3 when the table had
        // 3 rows.
        tableModel.addRow();
        int rowIndex = table.getModel().getRowCount() - 1;
        try {
            setValueFromFile(rowIndex, docTableFields);
        } catch (Exception ex) {
            // Removes the blank row and any rows already filled in this call, so a failed import
            // leaves the table as it was.
            while (tableModel.getRowCount() > rowIndex) {
                tableModel.removeRow(rowIndex);
            }
            MsgBox.showErrorMessage(table, "Ошибка при доступе к файлу", ex);
        }
    }

    private void setValueFromFile(int rowIndex, Map<String, String> tableField) throws Exception {
        int rowIndex_ = rowIndex;
        // Starts the chooser in the directory of the last used certificate; if that path is a
        // file, its parent directory is used.
        File wrkPath = PensUtil.certFile;
        if (!wrkPath.isDirectory()) {
            wrkPath = wrkPath.getParentFile();
        }
        Window owner;
        if (acc == null) {
            owner = UITools.getActiveWindow();
        } else {
            owner = UITools.getComponentOwner(acc.getParentComponent());
        }
        TableFormSelectCertFiles window = new TableFormSelectCertFiles(owner, "Выбор сертификатов ", wrkPath);
        // Only files ending in crt, crl or cer are offered, and the same filter is applied again
        // to the returned selection.
        window.showWindow(wrkPath.listFiles((java.io.FileFilter) new ExtensionFileFilter(new String[]{"crt", "crl", "cer"})));
        List<File> listFiles = window.getReturnListFiles(new ExtensionFileFilter(new String[]{"crt", "crl", "cer"}));
        for (File cert : listFiles) {
            // Files are imported one after another; an exception from any file ends the loop and
            // reaches the handler in invoke, which removes the new rows.
            PensUtil.setCertFile(cert.getPath());
            copyCertificatesStoreToDefaultStore(cert);
        }
        // Each map fills row rowIndex_, then a new row is appended and the index moves on. Trace:
        // a table with 3 rows and two keys has rows 3 and 4 filled, and row 5 is appended empty
        // and later removed, leaving 5 rows.
        Iterator iterator = signKeyList.iterator();
        while (iterator.hasNext()) {
            Map keyInfo = (Map) iterator.next();
            Set set = tableField.keySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
                String dict = (String) iter.next();
                String doc = tableField.get(dict);
                // Only the entry whose name equals dict matches, so each column is written once
                // per name; a null value or an empty column name leaves the cell unchanged.
                for (String info : tableField.keySet()) {
                    if (dict.equals(info)) {
                        String value = (String) keyInfo.get(info);
                        if (value != null && !doc.equals("")) {
                            ((DocTableModel) table.getModel()).setValue(value, rowIndex_, doc);
                        }
                    }
                }
                ((DocTableModel) table.getModel()).setValue(forCrypt, rowIndex_, "ForCrypt");
            }
            ((DocTableModel) table.getModel()).addRow();
            rowIndex_++;
        }
        // The row appended after the last key stays empty and is removed; so is the initial blank
        // row when no certificate was accepted.
        if (((DocTableModel) table.getModel()).getRow(rowIndex_).isEmpty()) {
            ((DocTableModel) table.getModel()).removeRow(rowIndex_);
        }
    }

    /**
     * Копирует сертификаты из указанного хранилища в хранилище по-умолчанию.
     *
     * @param fileStore - файл с сертификатами
     * @throws SQLException
     * @throws KeyStoreException
     * @throws Exception
     */
    public static void copyCertificatesStoreToDefaultStore(File fileStore)
            throws SQLException, KeyStoreException, Exception {
        MSCertificateStore msStore = null;
        MSCertificateStore store = null;

        try {
            // Dates go into the row as day.month.year text; a missing validity date becomes an
            // empty string.
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
            // The target store comes from security properties: type File opens the named file,
            // type System the named system store. The defaults are System and MY, and any other
            // type fails.
            String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
            String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
            if (storeType == null) {
                storeType = SYSTEM_STORE;
            }
            if (storeName == null) {
                storeName = ATTR_DEFAULT_STORE;
            }
            if (storeType.equalsIgnoreCase(FILE_STORE)) {
                msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
            } else if (storeType.equalsIgnoreCase(SYSTEM_STORE)) {
                msStore = MSCertificateStore.openSystemStore(null, storeName);
            } else {
                throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
            }
            // The chosen certificate file is opened as a second store so its certificates can be
            // listed.
            store = MSCertificateStore.openFileStore(null, fileStore, false, true);
            List<MSCertificate> listCert = store.getCertificateList();
            Iterator iterator = listCert.iterator();
            while (iterator.hasNext()) {
                MSCertificate cert = (MSCertificate) iterator.next();
                CertificateCenterVerifer certCenterVerifer = CertificateCenterVerifer.instance();
                // Only certificates accepted by the verifier are recorded and added to the target
                // store; for any other, the user is told the issuer is unknown and the loop goes
                // on.
                if (certCenterVerifer.ensureMyOrganization(cert)) {
                    Map<String, String> keyInfo = new HashMap<String, String>(1);
                    // Returns the existing key when one already matches the certificate, so a
                    // repeated import does not create a second key, yet a row is still produced.
                    SignKey key = addNewSignKey(cert);
                    keyInfo.put(PUBLICKEYREF, key.getPublicKeyRef());
                    keyInfo.put(NAME, key.getName());
                    keyInfo.put(NAME_ALG, ((SignAlgorithm) key.getAlgorithm()).getName());
                    if (cert.getValidFromDate() == null) {
                        keyInfo.put(BEGIN_USE_DATE, "");
                    } else {
                        keyInfo.put(BEGIN_USE_DATE, DATE_FORMAT.format(cert.getValidFromDate()));
                    }
                    if (cert.getValidToDate() == null) {
                        keyInfo.put(END_USE_DATE, "");
                    } else {
                        keyInfo.put(END_USE_DATE, DATE_FORMAT.format(cert.getValidToDate()));
                    }
                    keyInfo.put(LOCKED_CODE, Integer.toString(key.getInfo().getLockedCode()));
                    signKeyList.add(keyInfo);
                    msStore.addOrReplaceCertificate(cert);
                } else {
                    JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Неизвестная организация, выдавшая сертификат!");
                }
            }
            // Changes reach the target store only through this commit after the loop; an exception
            // before it skips the commit, though both stores are still closed in finally.
            msStore.commit();
        } catch (Exception e) {
            // Any failure, including the unknown-type error, is rethrown wrapped in a plain
            // Exception.
            throw new Exception(e);
        } finally {
            if (store != null) {
                store.close();
            }
            if (msStore != null) {
                msStore.close();
            }
        }
    }

    /**
     * Добавляет ключ подписи с используемым алгоритмом, — GOST_3410_01_ASN
     * &mdash; если такого ключа еще нет.
     *
     * @param certificate - сертификат с публичным ключом
     * @return сохраненный ключ
     * @throws KeyStoreException
     * @throws SQLException
     */
    public static SignKey addNewSignKey(MSCertificate certificate)
            throws KeyStoreException, SQLException {
        // Looks up the named default algorithm through the session's sign manager and delegates to
        // the two-argument form.
        SignAlgorithm signAlg = Session.getCoreManager().getSignManager().
                getSignAlgorithm("GOST_3410_01_ASN");
        return addNewSignKey(certificate, signAlg);
    }

    /**
     * Добавляет ключ подписи с указанным алгоритмом, если такого ключа еще нет.
     *
     * @param certificate - сертификат с публичным ключом
     * @param signAlg - алгоритм подписи
     * @return сохраненный ключ
     * @throws KeyStoreException
     * @throws SQLException
     */
    public static SignKey addNewSignKey(MSCertificate certificate, SignAlgorithm signAlg)
            throws KeyStoreException, SQLException {
        String idKey = certificate.getID();
        SignKey searchKey;
        try {
            // A key is matched by certificate ID together with algorithm name and provider;
            // not-found is turned into null rather than propagated.
            searchKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(
                    idKey, signAlg.getAlgName(), signAlg.getProvider());
        } catch (EDBObjectNotFound ex) {
            searchKey = null;
        }
        //не добавляем, если уже есть
        if (searchKey != null) {
            return searchKey;
        }
        SignKey key = new SignKey();
        key.setName(certificate.getSubjectName());
        key.setPublicKeyRef(idKey);
        // Only the public part comes from a certificate, so the private key reference is left
        // empty.
        key.setPrivateKeyRef("");
        key.setAlgorithm(signAlg);
        key.getInfo().setBeginDate(certificate.getValidFromDate());
        key.getInfo().setEndDate(certificate.getValidToDate());
        // Saved through the core manager before returning, so the caller can read the stored key's
        // info, such as its locked code.
        Session.getCoreManager().save(key);
        return key;
    }
}
