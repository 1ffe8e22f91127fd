/*
 * Signs a document, and optionally its linked secondary documents, with a key of the current
 * organisation, then checks the signatures. The public entry finds the sign level bound to the key
 * among the organisation's key levels, optionally asks the user to confirm, signs the first
 * attachment that is not the package description in each document still lacking that level, and
 * runs a DocSignCheckTask over the collected documents. The static fields SIGN_LEVEL and
 * parentComponent carry state between calls: the entry method sets them, and the two-argument
 * overload, getSignLevel, getSignKey and the dialog read whatever value the latest entry call
 * left.
 */
package com.priretec.courier.util;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.pens.PensUtil;

public class AddSignToDoc {
    private static String SIGN_LEVEL;
    private static final String PACKAGE_DESC_FILE = "packageDescription.xml";
    private static Component parentComponent;

    /**
     * Returns false when the user cancels, the key is null or no key level of the current
     * organisation matches it. Otherwise it returns true after checking the signatures.
     */
    public static boolean addSignToDoc(Doc doc, SignKey signKey, Component parentComp, boolean isSignLinkDocs, boolean isDialog) throws Exception {
        // Reset first so that a key with no matching level leaves it null and the method returns
        // false below.
        SIGN_LEVEL = null;
        List keyLevelList = LocalOrg.getCurrentOrg().getSignKeyLevelList();
        for (Iterator it = keyLevelList.iterator(); it.hasNext(); ) {
            SignKeyLevel keyLevel = (SignKeyLevel) it.next();
            // A null signKey never matches, so SIGN_LEVEL stays null.
            if (keyLevel.getKey().equals(signKey)) {
                // Получить тип подписи
                SIGN_LEVEL = keyLevel.getLevel().getName();
                break;
            }
        }
        // Stored before the dialog because Worker reads it to find the dialog's owner window.
        parentComponent = parentComp;
        if (isDialog) {
            Worker worker = new Worker();
            // run is called directly, so the modal dialog blocks the calling thread until the user
            // answers.
            worker.run();
            // The confirmation is shown before the key and level are checked, so the user may
            // confirm and still get false.
            if (!(worker.isSigns())) return false;                
        }
        if (signKey == null || SIGN_LEVEL == null) {
            return false;
        }

        if (!PensUtil.checkDocSignLevel(doc, SIGN_LEVEL)) {
            addSignToDoc(doc, signKey);
        }
        // The main document is always checked, even when it already carried the level and was not
        // re-signed.
        List docList = new ArrayList();
        docList.add(doc);
        if (isSignLinkDocs) {
            Iterator linkIt = doc.getContent().getLinkList().iterator();

            while (linkIt.hasNext()) {
                Link link = (Link) linkIt.next();
                if (link == null)continue;
                Doc linkDoc = link.getLinkDoc();
                
                if (linkDoc == null)continue;
                PFRDocumentProperty propLinkDoc = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
                // A linked document is included only if its PFR property is not a main file and
                // its type can be received; already signed ones are still added to the check list.
                if (propLinkDoc != null && !propLinkDoc.isMainFile() && linkDoc.getType().canBeReceived()) {
                    if (!PensUtil.checkDocSignLevel(linkDoc, SIGN_LEVEL)) {
                        addSignToDoc(linkDoc, signKey);
                    }
                    docList.add(linkDoc);
                }
            }
        }
        DocSignCheckTask check = new DocSignCheckTask(null);
        
        check.checkDocList(new SessionKeyManager(), docList);
        return true;
    }

    public static void addSignToDoc(Doc doc, SignKey signKey) throws
            Exception {
        // Returns early when the level is already present, so repeated calls do not sign twice.
        if (PensUtil.checkDocSignLevel(doc, SIGN_LEVEL)) return;
        byte[] data = getAtachedData(doc);
        if (data == null)
            throw new Exception("Невозможно подписать документ. В документе нет вложения для подписи");
        byte[] signData = signContent(signKey, data);
        // The signature format is taken from the exchange agreement of the organisation that owns
        // the document.
        Sign sign = new Sign(signData, signKey, doc.getOrgOwned().getExchangeAgreement().getSignFormat());
        List signList = new ArrayList();
        signList.add(sign);
        // Sets the content's sign list to a one-element list holding only the new signature before
        // saving it.
        doc.getContent().getSigns().setSigns(signList);
        sign.save(doc);
    }


    private static byte[] signContent(SignKey pfrSign, byte[] data) throws
            Exception {
        // Gets the private key through a password prompt parented to the active window, then signs
        // the bytes with the key's own algorithm.
        SignAlgorithm signAlgorithm = pfrSign.getSignAlgorithm();
        Signature signature = signAlgorithm.getSignature();
        Component parent = UITools.getActiveWindow();
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(passwordRecovery);
        PrivateKey privateKey = keyRecovery.getPrivateSignKey(pfrSign);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /**
     * Возвращает содержимое первого вложения документа, не являющегося
     * файлом описания пакета; на его основе создается цифровая подпись
     * @param doc Doc
     * @throws Exception
     * @return byte[]
     */
    private static byte[] getAtachedData(Doc doc) throws Exception {
        List docAttaches = doc.getContent().getAttachList();
        Iterator it = docAttaches.iterator();
        while (it.hasNext()) {
            DocAttach att = (DocAttach) it.next();

            String fileName = att.getParam(AttachParam.getParam(
                    "FileName")).toString();
            // Comparison ignores case, so "PackageDescription.XML" is skipped as well.
            if (!fileName.toLowerCase().equalsIgnoreCase(PACKAGE_DESC_FILE)) {
                return PensUtil.getFileContent(att.getDataFile());
            }
        }
        return null;
    }

    public static String getSignLevel() {
        // The configured Sign.DefaultSignLevel wins; SIGN_LEVEL is only the fallback when that
        // property is absent.
        ConfigProp cf = ConfigProp.getDefaultConfig();
        return cf.getProperty("Sign.DefaultSignLevel", SIGN_LEVEL);
    }

    
    private static SignKey getSignKey() throws Exception {
        // Picks the first key of the current organisation whose level name equals the level named
        // by SIGN_LEVEL; when none matches, it shows an error dialog and returns null.
        List orgSigns = SignKeyLevel.getListByOrg(LocalOrg.getCurrentOrg());
        SignKey pfrSign = null;
        for (Iterator it = orgSigns.iterator(); it.hasNext(); ) {
            SignKeyLevel skl = (SignKeyLevel) it.next();
            if (skl.getLevel().getName().equalsIgnoreCase(SignLevel.getSignLevelByName(SIGN_LEVEL).getName())) {
                pfrSign = skl.getKey();
                break;
            }
        }
        if (pfrSign == null) {
            String message = "Невозможно подписать документ. У организации не установлен тип подписи: " + SIGN_LEVEL;
            JOptionPane.showMessageDialog(parentComponent, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        return pfrSign;
    }

    /**
     * Asks the user to confirm signing with an OK/Cancel dialog; isSigns is true only for option
     * 0, so Cancel or closing the dialog gives false.
     */
    static class Worker implements Runnable {
        private boolean isSigns;

        private Object[] optionsSign = {"ОК", "ОТМЕНА"};

        public void run() {
            isSigns = JOptionPane.showOptionDialog(UITools.getComponentOwner(parentComponent),
                                "Необходимо подписать документ", "Внимание", JOptionPane.DEFAULT_OPTION,
                                JOptionPane.WARNING_MESSAGE, null, optionsSign, optionsSign[0]) == 0;
        }

        public boolean isSigns() {
            return isSigns;
        }
    }
}
