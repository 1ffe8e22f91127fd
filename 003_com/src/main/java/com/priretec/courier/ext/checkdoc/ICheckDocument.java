package com.priretec.courier.ext.checkdoc;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;

/**
 * Check performed on a whole document.
 */
public interface ICheckDocument
{
    /**
     * Checks the document.
     *
     * @param doc checked document
     * @throws com.priretec.courier.proc.check.ECheckFailed
     *          if the document does not pass the check
     */
    void checkDoc(Doc doc) throws ECheckFailed;
}
