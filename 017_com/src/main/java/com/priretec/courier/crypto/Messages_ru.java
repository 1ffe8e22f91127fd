/*
 * Russian ListResourceBundle mapping each MessagesKeys constant to a message pattern with numbered
 * placeholders. The organization variants take five arguments, {0} to {4}, and the others three,
 * {0} to {2}; getContents hands the table to ListResourceBundle, which builds its lookup from it.
 */
package com.priretec.courier.crypto;

import java.util.ListResourceBundle;

public class Messages_ru extends ListResourceBundle {
    private Object[][] contents = new Object[][] {

        // CourierCertificateValidator
        {MessagesKeys.CourierCertificateValidator_LOCKED_SIGN_KEY_FOR_ORG,
        "У организации <{0}> <{1}> ключ подписи <{2}> <{3}> блокирован <{4}>"},
        {MessagesKeys.CourierCertificateValidator_LOCKED_SIGN_KEY,
        "Ключ подписи <{0}> <{1}> блокирован <{2}>"},
        {MessagesKeys.CourierCertificateValidator_LOCKED_CRYPTO_KEY_FOR_ORG,
        "У организации <{0}> <{1}> ключ шифрования <{2}> <{3}> блокирован <{4}>"},
        {MessagesKeys.CourierCertificateValidator_LOCKED_CRYPTO_KEY,
        "Ключ шифрования <{0}> <{1}> блокирован <{2}>"}
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
