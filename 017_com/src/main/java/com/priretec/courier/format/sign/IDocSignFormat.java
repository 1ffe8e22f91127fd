/*
 * Declares a contract for turning a Doc into a byte array.
 */
package com.priretec.courier.format.sign;

import com.priretec.courier.doc.Doc;

public interface IDocSignFormat {
    /**
     * Any checked exception may escape, so callers must handle Exception.
     */
    byte[] getDocContent(Doc doc) throws Exception;
}
