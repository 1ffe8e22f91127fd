/*
 * Checks, for specs of type CourierCheckKeySpec that carry both a key and a date, that the key's
 * info validates at that date. Any other spec, or a missing key or date, returns without a check.
 * A KeyLockedException is turned into an error whose message names the owning organization when
 * one is found. Signing keys raise ENotValidSign and all other keys raise ECheckFailed.
 */
package com.priretec.courier.crypto;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.ENotValidSign;
import com.priretec.crypto.jca.ext.DefaultCertificateValidator;
import com.priretec.util.EDBException;

import java.security.spec.KeySpec;
import java.util.Date;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Валидатор сертификатов для нашей БД.
 * 
 */
public class CourierCertificateValidator extends DefaultCertificateValidator {
    
    /**
     * Logger used to record the start and end of each key check.
     */
    private static final Log LOGGER = Log.getLogger(
            CourierCertificateValidator.class.getName());
    
    public CourierCertificateValidator() {
    }

    public void checkCertificateChain(KeySpec spec) throws Exception {
        if (spec instanceof CourierCheckKeySpec) {
            CourierCheckKeySpec keySpec = (CourierCheckKeySpec)spec;
            Date checkDate = keySpec.getCheckDate();
            AbstractKey<?> key = keySpec.getKey();
            // A missing date or key makes the method return normally, so the chain is not
            // rejected.
            if (checkDate == null || key == null) {
                return;
            }
            boolean isSignKey = key instanceof SignKey;
            try {
                LOGGER.info("\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c <" + key
                        + "> \u043d\u0430 \u043f\u0440\u043e\u0441\u0440\u043e\u0447\u0435\u043d\u043d\u043e\u0441\u0442\u044c \u0438 \u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0443...");
                // Only KeyLockedException is caught below, so any other failure from validate
                // reaches the caller unchanged.
                key.getInfo().validate(checkDate);
                LOGGER.info("\u0412\u0441\u0435 \u0445\u043e\u0440\u043e\u0448\u043e!");
            } catch (KeyLockedException e) {
                if (isSignKey) {
                    // initCause keeps the lock exception as the cause, and the cast is needed
                    // because initCause returns Throwable.
                    String msg = handleSignKeyLockedException((SignKey) key, e);
                    throw (ENotValidSign) new ENotValidSign(msg).initCause(e);
                } else {
                    // Any key that is not a SignKey is treated as a CryptoKey here.
                    String msg = handleCryptoKeyLockedException((CryptoKey) key, e);
                    throw (ECheckFailed) new ECheckFailed(msg).initCause(e);
                }
            }
        }
    }
    
    private String handleSignKeyLockedException(SignKey signKey, KeyLockedException ex) throws EDBException {
        // Only the first owning organization is named, even if several own the key. With no owner,
        // a shorter message without the organization fields is used.
        List<Org> orgs = Session.getCoreManager().getOrgManager().getOrgsOwned(signKey);
        String msg;
        if (!orgs.isEmpty()) {
            Org keyOrg = orgs.get(0);
            // The message arguments are the organization's system name and name, the key text, its
            // public key reference and the lock message.
            msg = Messages.getString("CourierCertificateValidator.LOCKED_SIGN_KEY_FOR_ORG",
                keyOrg.getSystemName(), keyOrg.getName(),
                signKey.toString(), signKey.getPublicKeyRef(), ex.getMessage());
        } else {
            msg = Messages.getString("CourierCertificateValidator.LOCKED_SIGN_KEY",
                signKey.toString(), signKey.getPublicKeyRef(), ex.getMessage());
        }
        return msg;
    }
    
    /**
     * Works like the sign-key handler, but uses the crypto-key message keys.
     */
    private String handleCryptoKeyLockedException(CryptoKey cryptoKey, KeyLockedException ex) throws EDBException {
        List<Org> orgs = Session.getCoreManager().getOrgManager().getOrgsOwned(cryptoKey);
        String msg;
        if (!orgs.isEmpty()) {
            Org keyOrg = orgs.get(0);
            msg = Messages.getString("CourierCertificateValidator.LOCKED_CRYPTO_KEY_FOR_ORG",
                keyOrg.getSystemName(), keyOrg.getName(),
                cryptoKey.toString(), cryptoKey.getPublicKeyRef(), ex.getMessage());
        } else {
            msg = Messages.getString("CourierCertificateValidator.LOCKED_CRYPTO_KEY",
                cryptoKey.toString(), cryptoKey.getPublicKeyRef(), ex.getMessage());
        }
        return msg;
    }
    
}
