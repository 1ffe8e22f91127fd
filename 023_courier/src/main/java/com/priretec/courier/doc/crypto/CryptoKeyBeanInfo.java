/*
 * Bean metadata for CryptoKey built on AbstractKeyBeanInfo, supplying its display names. Column 1
 * gets its own description and CryptoAlgorithmEditor as its editor; every other column defers to
 * the base class.
 */
package com.priretec.courier.doc.crypto;

import com.priretec.courier.crypto.AbstractKeyBeanInfo;

public class CryptoKeyBeanInfo extends AbstractKeyBeanInfo {
    private static final Class<?> beanClass = CryptoKey.class;

    public Class<?> getBeanClass() {return beanClass;}

    public String displayName() {return "Ключ шифрования";}

    public String listDisplayName() {return "Ключи шифрования";}

    protected String getShortDescription(int column) {
        if (column == 1) {
            return "Алгоритм шифрования";
        }
        return super.getShortDescription(column);
    }

    protected Class<?> getEditorClass(int column) {
        // Column 1 is edited through the algorithm list; constructing that editor calls into
        // Session to fetch the list.
        if (column == 1) {
            return CryptoAlgorithmEditor.class;
        }
        return super.getEditorClass(column);
    }
}
