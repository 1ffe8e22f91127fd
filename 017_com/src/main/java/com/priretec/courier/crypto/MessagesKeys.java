/*
 * Holds the bundle keys for the locked signing-key and encryption-key messages, each in a variant
 * with and without organization details, shared by lookups and Messages_ru.
 */
package com.priretec.courier.crypto;

public interface MessagesKeys {
    // CourierCertificateValidator
    String CourierCertificateValidator_LOCKED_SIGN_KEY_FOR_ORG = "CourierCertificateValidator.LOCKED_SIGN_KEY_FOR_ORG";
    String CourierCertificateValidator_LOCKED_SIGN_KEY = "CourierCertificateValidator.LOCKED_SIGN_KEY";
    String CourierCertificateValidator_LOCKED_CRYPTO_KEY_FOR_ORG = "CourierCertificateValidator.LOCKED_CRYPTO_KEY_FOR_ORG";
    String CourierCertificateValidator_LOCKED_CRYPTO_KEY = "CourierCertificateValidator.LOCKED_CRYPTO_KEY";
}
