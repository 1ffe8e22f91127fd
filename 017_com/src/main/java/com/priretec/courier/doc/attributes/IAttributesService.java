/*
 * Adds to the attribute contract access to the backing AttributesEntity and document lifecycle
 * steps: initializing a new document, filling from a JDBC ResultSet, refreshing, saving and
 * deleting.
 */
package com.priretec.courier.doc.attributes;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface IAttributesService extends IAttributes {

    AttributesEntity getEntity();

    void setEntity(AttributesEntity entity);

    void setState(DocState state, String stateReason, boolean b) throws SQLException;

    /**
     * Overload of the three-argument setState, taking a state reason along with the state.
     */
    void setState(DocState state, String stateReason) throws SQLException;

    void initDocAttributes(DocType docType, int creatorBO, String docNumber);

    void fillDocInfo(ResultSet curRS) throws Exception;

    void refreshDocInfo() throws Exception;

    void realSaveDocInfo(boolean first) throws Exception;

    void delete() throws SQLException;
}
