/*
 * Checks how CryptoKeyInfo.validate judges a key on a given date, first against a lock and then
 * against its begin and end dates, and how a key and its lock reasons are turned into text. Each
 * test builds a fresh info from a key kind constant and sets only the dates and codes it needs.
 * Every date is a whole number of days from the single now field.
 */
package com.priretec.courier.crypto;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A key is checked on a date: a lock already in force refuses it first, then the validity period.
 */
class CryptoKeyInfoTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86 400 000, and the long literal keeps the
     * product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * JUnit creates a new instance for each test method, so all offsets within one test share this
     * one base time.
     */
    private final Date now = new Date();

    @Test
    void lockInForceRefusesKeyWithItsReason() {
        CryptoKeyInfo info = new CryptoKeyInfo(CryptoKeyInfo.SIGN_KEY);
        // The end date is a day in the past, so the key would also be expired now; expecting
        // KeyLockedException rather than CertificateExpiredException shows that the lock is
        // checked before the period.
        info.setEndDate(new Date(now.getTime() - DAY));
        info.setLockedCode(CryptoKeyInfo.COMPROMISE_KEY);
        // The lock started two days ago, so it is already in force now.
        info.setLockedDate(new Date(now.getTime() - 2 * DAY));

        KeyLockedException ex = assertThrows(KeyLockedException.class, () -> info.validate(now));
        // The message starts with the text the static lookup gives for the lock code, so the
        // exception carries the reason for the lock.
        assertTrue(ex.getMessage().startsWith(CryptoKeyInfo.getLockedDescription(CryptoKeyInfo.COMPROMISE_KEY)));
        // Before the lock date the key is still usable.
        assertDoesNotThrow(() -> info.validate(new Date(now.getTime() - 3 * DAY)));
    }

    @Test
    void validityPeriodBoundsTheKey() {
        CryptoKeyInfo info = new CryptoKeyInfo(CryptoKeyInfo.CIPHER_KEY);
        // The key is valid from now + 1 day to now + 3 days: now is before that range, now + 2 is
        // inside it, and now + 4 is after it.
        info.setBeginDate(new Date(now.getTime() + DAY));
        info.setEndDate(new Date(now.getTime() + 3 * DAY));

        assertThrows(CertificateNotYetValidException.class, () -> info.validate(now));
        assertDoesNotThrow(() -> info.validate(new Date(now.getTime() + 2 * DAY)));
        assertThrows(CertificateExpiredException.class, () -> info.validate(new Date(now.getTime() + 4 * DAY)));
    }

    @Test
    void keyWithOnlyAnEndDateShowsItsValidityPeriod() {
        CryptoKeyInfo info = new CryptoKeyInfo(CryptoKeyInfo.SIGN_KEY);
        // No begin date is set, so the text is expected to use the form that names only the end
        // date.
        info.setEndDate(new Date(now.getTime() + DAY));

        // The string itself is the failure message, so a mismatch shows the full text.
        assertTrue(info.toString().startsWith("Действителен по "), info.toString());
    }

    @Test
    void lockReasonConstantsShowTheirOwnDescription() {
        CryptoKeyInfo info = new CryptoKeyInfo(CryptoKeyInfo.SIGN_KEY);
        // The instance getter looks up the description of the code stored by setLockedCode, and
        // each constant is expected to map to its own text.
        info.setLockedCode(CryptoKeyInfo.COMPROMISE_CENTER);
        assertEquals("Компрометация центра сертификации", info.getLockedDescription());
        info.setLockedCode(CryptoKeyInfo.STOP_USE);
        assertEquals("Работа прекращена", info.getLockedDescription());
        info.setLockedCode(CryptoKeyInfo.HOLD_USE);
        assertEquals("Действие ключа приостановлено", info.getLockedDescription());
        // A lock with no reason is not shown as a compromised key, and the lock editor can select it.
        assertNotEquals(CryptoKeyInfo.getLockedDescription(CryptoKeyInfo.COMPROMISE_KEY),
                CryptoKeyInfo.getLockedDescription(CryptoKeyInfo.UNKNOW));
        // A round trip through setValue and getValue shows that the editor keeps UNKNOW as a
        // value.
        KeyLockInfoEditor editor = new KeyLockInfoEditor();
        editor.setValue(CryptoKeyInfo.UNKNOW);
        assertEquals(CryptoKeyInfo.UNKNOW, editor.getValue());
    }
}
