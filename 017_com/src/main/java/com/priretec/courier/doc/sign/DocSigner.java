/*
 * Signs a document with one signing key, once for each signature format the document still needs.
 * The constructor recovers the private key first. addSignToDoc then gathers formats from the
 * exchange agreements of the document's destinations, or of its own organisation, and drops
 * formats this key has already signed. For each remaining format it either updates the shared
 * legacy sign block or creates and saves a separate signature, and each save runs in its own
 * database transaction. dispose unloads a cacheable private key and is the counterpart of the
 * preload done at construction.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.PrivateKeyRecovery;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.ILegacyDocSignFormat;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.ext.SignatureBlock;
import com.priretec.crypto.jca.keys.CacheableKey;
import com.priretec.util.DBMS;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Представляет механизм добавления подписи к документу, используя стандартные форматы подписи, 
 * описанные в библиотеке Я-Курьер. 
 */
public class DocSigner {

    /**
     * The key whose algorithm selects the formats and whose private part signs; it stays fixed for
     * the signer's life.
     */
    protected SignKey    key;
    /**
     * Set in the constructor by checkPrivateKey and reused for every format and document.
     */
    protected PrivateKey privateKey;

    public DocSigner(SignKey _key, IPasswordRecovery passwordRecovery) throws Exception {
        key = _key;
        checkPrivateKey(passwordRecovery);
    }

    /**
     * Добавление к документу одной или нескольких ЭЦП в соответствии с форматами подписи, 
     * зафиксированнми в пользовательских назначениях документа и параметрах подписи. 
     * @param doc Документ, к которому будет добавлена ЭЦП.  
     * @throws EIncompatibleSignAlgorithms Несоответствие алгоритма подписи (в параметрах 
     *         подписи) алгоритмам подписи, используемым в назначениях документа.
     * @throws Exception Любое другое исключение.
     */
    public void addSignToDoc(Doc doc) throws Exception {
        DocSignContent signsContent = doc.getContent().getSigns();

        Set signFormats = new HashSet();
        // getSignFormats may throw after it has already filled the set. Unless it is a database
        // error, the finally block still signs with the formats gathered, and then the exception
        // propagates. An exception thrown inside finally replaces it.
        try {
            getSignFormats(doc, signsContent, signFormats);
        } catch (SQLException ex) {
            // A database error discards all gathered formats, so the finally block signs nothing.
            signFormats.clear();
            throw ex;
        } finally {

            // processNormalSign returns true whenever it finishes, so once any normal format is
            // signed the flag stays true; legacy formats leave it unchanged.
            boolean normalSignAdded = false;
            Iterator it = signFormats.iterator();
            while (it.hasNext()) {
                SignFormat format = (SignFormat) it.next();
                // Legacy formats share one sign block per document; every other format gets its
                // own Sign.
                if (format.isLegacySupport()) {
                    processLegacySign(doc, format, signsContent);
                } else {
                    normalSignAdded = processNormalSign(doc, format);
                }
            }
            if (normalSignAdded) {
                /* обновляем список подписей, только если в данном запуске добавлена хоть одна обычная подпись */
                signsContent.setSigns(Sign.getSignList(doc));
            }
        }
    }

    private boolean processNormalSign(Doc doc, SignFormat format) throws Exception {

        // A fresh Signature engine for each format, initialised with this signer's private key.
        Signature engine = key.getSignAlgorithm().getSignature();
        try {
            // The random source is looked up by name among the installed providers; a name no
            // provider offers throws NoSuchAlgorithmException.
            engine.initSign(privateKey, SecureRandom.getInstance("DefaultRandom"));
        } catch (InvalidKeyException ex) {
            // Wrapped so that callers see a signing-specific exception instead of the JCA one.
            throw new ESignInitFailed(ex);
        }

    	Sign sign = getNormalSignForDoc(doc, engine, format);
        saveNormalSignToDB(doc, sign);
        
        return true;
    }

    private void processLegacySign(Doc doc, SignFormat format, DocSignContent signsContent) throws Exception {
        // Reuses the document's existing block so the new signature works on the data already in
        // it; a new block is created only when none exists.
        SignBlock sb = SignBlock.getSignBlock(doc);
        if (sb == null) {
            sb = new SignBlock(key.getSignAlgorithm(), format);
        }

        byte[] data = getLegacySignForDoc(sb, doc, format);
        sb.setData(data);
        saveLegacySignToDB(doc, sb);

        // After the block is saved, it replaces the legacy signs in the document content.
        signsContent.setLegacySigns(sb);
    }

    private byte[] getLegacySignForDoc(SignBlock sb, Doc doc, SignFormat format) throws Exception {
        
        ILegacyDocSignFormat docSignFormat = (ILegacyDocSignFormat) format.getDocSignFormat();
        String firstLine = sb.getFirstLine();
        // The first line is set by the first signer and kept in the block, so later signers sign
        // the same content.
        if (firstLine == null) {
            firstLine = docSignFormat.getFirstLine(doc);
            sb.setFirstLine(firstLine);
        }

        byte[] content = docSignFormat.getDocContent(doc, firstLine);

        SignatureBlock engine = key.getSignAlgorithm().getSignatureBlock();
        engine.initSign(privateKey, SecureRandom.getInstance("DefaultRandom"));
        engine.update(content);
        // sign receives the block's current data, which can be null for a new block, and its
        // result replaces that data in processLegacySign.
        byte[] data = engine.sign(sb.getData());
        new DocSignWriter("SignBlock.addSign").logSignData(format, content, data);
        return data;
    }

    private void saveLegacySignToDB(Doc doc, SignBlock sb) throws Exception {
        // запись подписи и сведений о подписании
        DBMS db = doc.getDBMS();
        // The commit is reached only if both saves succeed; closeTransaction runs in every case.
        db.openTransaction();
        try {
            sb.save(doc);
            new SignInfo(sb, key, null, true, "OK").add();
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    private void checkPrivateKey(IPasswordRecovery passwordRecovery) throws Exception {
        // Loads only when no key is held yet; it is called from the constructor.
        if (privateKey == null) {
            PrivateKeyRecovery privateKeyRecovery = new PrivateKeyRecovery(passwordRecovery);
            PrivateKey pkey = privateKeyRecovery.getPrivateSignKey(key);
            // Cacheable keys are loaded here, before signing, and dispose unloads them again.
            if (pkey instanceof CacheableKey) {
                ((CacheableKey) pkey).preloadKey();
            }
            privateKey = pkey;
        }
    }

    private void saveNormalSignToDB(Doc doc, Sign sign) throws Exception {
        // запись подписи
        DBMS db = doc.getDBMS();
        db.openTransaction();
        try {
            sign.save(doc);
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    private void getSignFormats(Doc doc, DocSignContent signsContent, Set signFormats)
                   throws SQLException, EIncompatibleSignAlgorithms {
                   
        List results = new ArrayList();
        
        // Each destination's target organisation adds its agreement's format only if the
        // agreement's algorithm equals the key's; otherwise the organisation is recorded as
        // incompatible.
        List destinations = doc.getDestinations();
        Iterator it=destinations.iterator();
        while (it.hasNext()){
        	DocDestination dest = (DocDestination) it.next();
        	ExchangeAgreement exchangeAgreement = dest.getTargetOrg().getExchangeAgreement();
            if (exchangeAgreement.getSignAlgorithm().equals(key.getSignAlgorithm())){
        		signFormats.add(exchangeAgreement.getSignFormat());
            }else{
            	results.add(dest.getTargetOrg());
            }
        }

        // With no matching destination, including the case of no destinations at all, the
        // agreement of the document's own organisation is tried.
        if (signFormats.isEmpty()) {
        	ExchangeAgreement exchangeAgreement = doc.getOrg().getExchangeAgreement();
        	if (exchangeAgreement.getSignAlgorithm().equals(key.getSignAlgorithm())){
                signFormats.add(exchangeAgreement.getSignFormat());
        	}
        }

        // Thrown before existing signs are removed, so it only means that no agreement matches the
        // key's algorithm.
        if (signFormats.isEmpty()) {
            throw new EIncompatibleSignAlgorithms("Не определены форматы подписи!");
        }

        // Formats already signed with this key are dropped. The set can become empty, and then
        // nothing new is signed.
        removeExistingSignFormats(signFormats, signsContent.iterator());

        String message=null;

        // Example: with 3 destinations that are all incompatible, the general message is used;
        // with 1 of 3 incompatible, that organisation's name is listed. In both cases the
        // exception comes after the set is filled, so addSignToDoc still signs with the compatible
        // formats.
        if (!results.isEmpty() && results.size()==destinations.size()){
        	message = "Алгоритм ЭЦП несовместим с настройками корреспондентов!";
        }else
            if (!results.isEmpty()){

            	StringBuffer sb = new StringBuffer ("Алгоритм ЭЦП несовместим с настройками следующих корреспондентов: ");

            	it=results.iterator();
            	while(it.hasNext()){
                    ExternalOrg externalOrg = (ExternalOrg)it.next();
                	sb.append('\n').append(externalOrg.getName());
                	// A comma follows every name except the last, and each name starts on a new
                	// line.
                	if (it.hasNext()){
                		sb.append(',');
                	}
            	}

            	message = sb.toString();
            }
        if (message!=null){
          	throw new EIncompatibleSignAlgorithms(message);
        }
    }

    private void removeExistingSignFormats(Set signFormats, Iterator existSignsIterator) {
        if (existSignsIterator != null) {
            while (existSignsIterator.hasNext()) {
                ISignInfo signInfo = (ISignInfo) existSignsIterator.next();
                // Only signatures made with this same key remove a format; signatures in the same
                // format by other keys do not.
                if (signInfo.getSignKey().equals(key)) {
                    signFormats.remove(signInfo.getSignFormat());
                }
            }
        }
    }

    public void dispose() throws Exception {
        // Only cacheable keys are unloaded; other keys are left as they are.
        if (privateKey != null) {
            if (privateKey instanceof CacheableKey) {
                ((CacheableKey)privateKey).unloadKey();
            }
        }
    }

    private Sign getNormalSignForDoc(Doc doc, Signature engine, SignFormat format) throws Exception {
        // The format decides which bytes of the document are signed, and these bytes are also
        // logged when sign-data logging is on.
        byte[] content = format.getDocContent(doc);
        engine.update(content);
        byte[] signData = engine.sign();
        new DocSignWriter("Sign.addSign").logSignData(format, content, signData);
        return new Sign(signData, key, format, true);
    }
}
