/*
 * Wraps another read handler and, once it has handled a read document, verifies that document's
 * signatures. A legacy sign block, if the document has one, is checked by PensUtil.checkDocSign.
 * Each regular sign is verified against the bytes that its sign format produces from the document,
 * using the public key from a new SessionKeyManager. The result is stored on the sign and saved.
 * Bad documents are only passed on to the wrapped handler.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.sign.ESignInitFailed;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.List;

import ru.priretec.pens.PensUtil;

public class PFRDocReadHandler implements IDocReadHandler {

    /**
     * Wrapped handler; both callbacks call it before doing anything else.
     */
    private IDocReadHandler rh;

    PFRDocReadHandler(IDocReadHandler rh) {
        this.rh = rh;
    }

    @Override
    public void docReaded(Doc doc) throws Exception {
        // Delegation runs first, so an exception from the wrapped handler leaves every signature
        // of the document unchecked.
        rh.docReaded(doc);

        SessionKeyManager keyManager = new SessionKeyManager();

        processLegacySigns(Session.getCoreManager().getSignManager().getSignBlock(doc), doc);
        processNormalSigns(Session.getCoreManager().getSignManager().getSignList(doc), doc, keyManager);
    }

    @Override
    public void badDocReaded(Doc doc, List causeErrors) throws Exception {
        rh.badDocReaded(doc, causeErrors);
    }

    private void processLegacySigns(SignBlock sb, Doc doc) throws Exception {
        if (sb != null) {
            PensUtil.checkDocSign(doc);
        }
    }

    /**
     * Document bytes are cached only while consecutive signs share a format: for formats A, A, B,
     * A the content is built three times, because only the previous sign's format is compared. The
     * key lookup sits outside the try, so a failure there ends the loop and skips the later signs
     * and the setSigns call.
     */
    private void processNormalSigns(List<Sign> signs, Doc doc, SessionKeyManager keyManager) throws Exception {
        byte[] docContent = null;
        SignFormat currentSignFormat = null;

        for (Sign sign : signs) {
            PublicKey publicKey = keyManager.getPublicKey(sign.getSignKey());

            if (currentSignFormat == null || !currentSignFormat.equals(sign.getSignFormat())) {
                currentSignFormat = sign.getSignFormat();
                docContent = null;
            }

            try {
                if (docContent == null) {
                    docContent = currentSignFormat.getDocContent(doc);
                }

                checkSign(docContent, sign, publicKey);
            } catch (Exception ex) {
                // an error with one sign does not stop checking the others
            }
        }

        // An empty list leaves the document's existing sign list untouched.
        if (!signs.isEmpty()) {
            doc.getContent().getSigns().setSigns(signs);
        }
    }

    /**
     * The finally block marks and saves the sign even when verify throws; res then stays false and
     * the exception still reaches processNormalSigns, where it is swallowed.
     */
    private void checkSign(byte[] docContent, Sign sign, PublicKey publicKey) throws Exception {

        boolean res = false;

        try {
            res = verify(docContent, sign.getSignAlgorithm(), sign.getData(), publicKey);
        } finally {
            sign.setChecked(res);
            Session.getCoreManager().save(sign);
        }
    }

    private boolean verify(byte[] content, SignAlgorithm signAlgorithm, byte[] signData, PublicKey publicKey) throws Exception {

        Signature engine = signAlgorithm.getSignature();

        try {
            engine.initVerify(publicKey);
        } catch (InvalidKeyException ex) {
            throw new ESignInitFailed(ex);
        }

        engine.update(content);

        return engine.verify(signData);
    }
}
