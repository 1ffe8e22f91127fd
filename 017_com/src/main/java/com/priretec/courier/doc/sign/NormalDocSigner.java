/*
 * Makes an ordinary digital signature over a document and stores it. getSignForDoc signs the bytes
 * that the sign format produces for the document, using the key's algorithm and the given private
 * key. saveSignToDB writes the resulting Sign to the database inside a transaction. updateContent
 * records the Sign in the document's signature content under the name "sign".
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.manager.CoreManager;
import com.priretec.util.DBMS;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Date;

public class NormalDocSigner extends AbstractDocSigner<Sign> {

    /**
     * Конструктор
     */
    public NormalDocSigner(SignKey key, PrivateKey privateKey) {
        super(key, privateKey);
        docSignWriter = new DocSignWriter("Sign.addSign");
    }

    @Override
    protected Sign getSignForDoc(final Doc doc, DocSignContent signsContent, final SignFormat format)
            throws Exception
    {
        // The signature engine comes from the key's own algorithm, so the private key passed to
        // the constructor must suit that algorithm.
        final Signature engine = key.getSignAlgorithm().getSignature();
        try {
            // A failure to get the "DefaultRandom" generator propagates as the method's Exception.
            // A key rejected by the engine is wrapped in ESignInitFailed instead.
            engine.initSign(privateKey, SecureRandom.getInstance("DefaultRandom"));
        } catch (InvalidKeyException ex) {//инициализация подписи не удалась
            throw new ESignInitFailed(ex);
        }
        // The bytes signed are whatever the format yields for this document, so different formats
        // can give different signatures for the same document.
        byte[] content = format.getDocContent(doc);
        engine.update(content);
        byte[] signData = engine.sign();
        // Both the signed bytes and the signature are passed to the log, and only when logging is
        // enabled.
        if (docSignWriter.isLogEnable()) {
            docSignWriter.logSignData(doc, format, content, signData);
        }
        return new Sign(signData, key, format, true);
    }

    @Override
    protected void saveSignToDB(final Doc doc, final Date signDate, Sign item) throws Exception {
        final CoreManager coreManager = Session.getCoreManager();
        final DBMS db = coreManager.getDBMS();
        db.openTransaction();
        try {
            // The date and the document's database id are set on the item before saving, so the
            // stored record is linked to its document.
            item.setDate(signDate);
            item.setDocDBID(doc.getDBID());
            coreManager.save(item);
            // The commit is reached only if the save succeeds. The finally block closes the
            // transaction in every case, so a failed save is closed without a commit.
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    @Override
    protected void updateContent(DocSignContent signsContent, Sign item) {
        signsContent.put("sign", item);
    }
}
