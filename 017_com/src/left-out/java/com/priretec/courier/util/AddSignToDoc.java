/*
 * Signs a document, and optionally its linked documents, with the current organization's key for a
 * named signature level, then runs a signature check over all of them. The level and the dialog
 * parent live in static fields set by the five-argument addSignToDoc. The two-argument
 * addSignToDoc, getSignKey and Worker read those fields, so that entry must run first, and all
 * callers share the values. Signing takes the bytes of the first attachment that is not the
 * package description. It signs them with the key's algorithm and a recovered private key, and
 * saves the result as a Sign on the document.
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

public class AddSignToDoc
{
    /**
     * Overwritten by each call of the five-argument method; it is also the fallback value in
     * getSignLevel.
     */
    private static String SIGN_LEVEL;

    private static final String PACKAGE_DESC_FILE = "packageDescription.xml";

    private static Component parentComponent;

    /**
     * Подписывает документ в указанном уровне
     * @param doc Документ для подписи
     * @param signLevel Уровень подписи
     * @param parentComp Родительская компонента диалоговых окон
     * @param isSignLinkDocs  Если true, то будет сделана подписть присоединенных документов.
     * Иначе подписать только сам doc
     * @param isDialog  Если true, то будет запрос подтверждения подписи
     * @return true если документы подписаны, иначе false
     * @throws Exception
     */
    public static boolean addSignToDoc(Doc doc, String signLevel,
                Component parentComp, boolean isSignLinkDocs, boolean isDialog)
                throws Exception
    {
        // Must be set before getSignKey and the two-argument addSignToDoc, which both read it.
        SIGN_LEVEL = signLevel;

        parentComponent = parentComp;

        if (isDialog)
        {
            // run is called directly, so the confirmation dialog shows on the calling thread.
            Worker worker = new Worker();
            worker.run();
            // Cancelling or closing the dialog returns false before any key lookup.
            if (!worker.isSigns()) return false;
        }

        SignKey signKey = getSignKey();
        // getSignKey has already shown the error dialog in this case.
        if (signKey == null) return false;

        // A document already signed at this level is not signed again, but it is still added to
        // the check list.
        if (!PensUtil.checkDocSignLevel(doc, SIGN_LEVEL))
            addSignToDoc(doc, signKey);
        List docList = new ArrayList();
        docList.add(doc);

        if (isSignLinkDocs) // Если подписываем все вложенные файлы
        {
            for (Iterator it = doc.getContent().getLinkList().iterator(); it
                        .hasNext();)
            {
                Link link = (Link) it.next();
                if (link == null) continue;

                Doc linkDoc = link.getLinkDoc();
                if (linkDoc == null) continue;

                PFRDocumentProperty propLinkDoc = PFRDocumentProperty
                            .getInstanceByJEDocType(linkDoc.getType().getSystemName());
                if (propLinkDoc == null) continue;

                // Only linked documents whose type has a PFR property, that are not the main file
                // and whose type can be received are signed and checked. All others are skipped
                // silently.
                if (!propLinkDoc.isMainFile()
                            && linkDoc.getType().canBeReceived())
                {
                    if (!PensUtil.checkDocSignLevel(linkDoc, SIGN_LEVEL))
                        addSignToDoc(linkDoc, signKey);
                    docList.add(linkDoc);
                }
            }
        }

        // The check covers the main document plus each qualifying linked document, whether it was
        // signed now or earlier.
        DocSignCheckTask check = new DocSignCheckTask(null);
        check.checkDocList(new SessionKeyManager(), docList);
        return true;
    }

    /**
     * Ставит подпись на документ
     * @param doc Документ
     * @param signKey Используемый сертификат с ключем для подписи
     * @throws Exception
     */
    public static void addSignToDoc(Doc doc, SignKey signKey) throws Exception
    {
        // The guard is repeated so that direct callers also skip documents already signed at the
        // current level. It relies on SIGN_LEVEL being set by an earlier call.
        if (PensUtil.checkDocSignLevel(doc, SIGN_LEVEL)) return;

        byte[] data = getAtachedData(doc);
        // Reached when there are no attachments, or only packageDescription.xml.
        if (data == null)
            throw new Exception("Невозможно подписать документ. В документе нет вложения для подписи");
        byte[] signData = signContent(signKey, data);
        // The signature format comes from the owning organization's exchange agreement.
        Sign sign = new Sign(signData, signKey, doc.getOrgOwned()
                    .getExchangeAgreement().getSignFormat());
        sign.save(doc);
    }

    private static byte[] signContent(SignKey pfrSign, byte[] data)
                throws Exception
    {
        SignAlgorithm signAlgorithm = pfrSign.getSignAlgorithm();
        Signature signature = signAlgorithm.getSignature();
        Component parent = UITools.getActiveWindow();
        // A new recovery pair is built on each call, so the private key is recovered once per
        // signed document.
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        PrivateKeyRecovery keyRecovery = new PrivateKeyRecovery(
                    passwordRecovery);
        PrivateKey privateKey = keyRecovery.getPrivateSignKey(pfrSign);
        // The standard Signature sequence: initialize with the key, feed all the bytes, then
        // produce the signature.
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /**
     * Only the first attachment other than the package description is returned; later ones are
     * ignored. The name comparison ignores case.
     */
    private static byte[] getAtachedData(Doc doc) throws Exception
    {
        // Содержимое первого вложения, кроме описания пакета
        List docAttaches = doc.getContent().getAttachList();
        for (Iterator it = docAttaches.iterator(); it.hasNext();)
        {
            DocAttach att = (DocAttach) it.next();
            String fileName = att.getParam(AttachParam.getParam("FileName"))
                        .toString();
            if (fileName.toLowerCase().equalsIgnoreCase(PACKAGE_DESC_FILE))
                continue;
            return PensUtil.getFileContent(att.getDataFile());
        }
        return null;
    }

    /**
     * The configured default wins. Otherwise the level from the last call is returned, which is
     * null before any call.
     */
    public static String getSignLevel()
    {
        ConfigProp cf = ConfigProp.getDefaultConfig();
        return cf.getProperty("Sign.DefaultSignLevel", SIGN_LEVEL);
    }

    /**
     * Picks the first key-level entry whose level name matches, ignoring case, the name of the
     * level found for SIGN_LEVEL. Returns null after showing an error dialog when no entry
     * matches.
     */
    private static SignKey getSignKey() throws Exception
    {
        String message;

        // Делаем проверку на возможность подписи
        List orgSigns = SignKeyLevel.getListByOrg(LocalOrg.getCurrentOrg());
        Iterator it;
        SignKey pfrSign = null;
        for (it = orgSigns.iterator(); it.hasNext();)
        {
            SignKeyLevel skl = (SignKeyLevel) it.next();
            if (skl.getLevel().getName()
                        .equalsIgnoreCase(SignLevel.getSignLevelByName(
                        SIGN_LEVEL).getName()))
            {
                pfrSign = skl.getKey();
                break; // Есть ключ необходимого уровня
            }
        }
        if (pfrSign == null)
        {
            message = new StringBuffer().append(
                        "Невозможно подписать документ. У организации не "
                                + "установлен тип подписи: ").append(SIGN_LEVEL)
                        .toString();
            JOptionPane.showMessageDialog(parentComponent, message, "Ошибка",
                        JOptionPane.ERROR_MESSAGE);
        }
        return pfrSign;
    }

    /**
     * Holds the answer to the signing confirmation dialog.
     */
    static class Worker implements Runnable
    {
        private boolean isSigns;
        private Object[] optionsSign = {"ОК", "ОТМЕНА"};

        public void run()
        {
            String message = "Необходимо подписать документ";

            // With DEFAULT_OPTION and custom buttons the result is the button index. Only the
            // first button, index 0, equals YES_OPTION. The second button (1) or closing the
            // dialog (-1) gives false.
            isSigns = (JOptionPane.showOptionDialog(
                        UITools.getComponentOwner(AddSignToDoc.parentComponent),
                        message, "Внимание", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, optionsSign,
                        optionsSign[0]) == JOptionPane.YES_OPTION);
        }

        public boolean isSigns()
        {
            return isSigns;
        }

    }
}
