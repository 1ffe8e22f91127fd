/*
 * Declares three legacy-signature queries: one takes a Doc and returns a boolean, and two may
 * throw SQLException.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SignFormat;

import java.sql.SQLException;

public interface ISignDocUtils {
    boolean isLegacySign(Doc doc);
    
    SignKey getLecacySignKey(SignKey signKey) throws SQLException;
    
    SignFormat getLegacySignFormat() throws SQLException;
}
