/*
 * The contract for reading and writing a document's attributes. It follows AttributesEntity's
 * getters and setters but offers no int-id accessors except the database key, and adds an
 * owning-organization lookup. Many setters declare SQLException, so an implementation may do
 * database work while setting a value. Callers have to handle those checked exceptions, while
 * every getter except getOrgOwned declares none.
 */
package com.priretec.courier.doc.attributes;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;

import java.sql.SQLException;
import java.util.Date;

public interface IAttributes {

    boolean isExist();

    void setExist(boolean idExist);

    int getDBID();

    void setDBID(int dbID);

    DocType getDocType();

    void setDocType(DocType docType);

    /**
     * Returns a LocalOrg, a separate type from getOrg's Org, and is the only getter declared to
     * throw an exception.
     */
    LocalOrg getOrgOwned() throws Exception;

    Org getOrg();

    void setOrg(Org org) throws SQLException;

    int getDbCreatorID();

    void setDbCreatorID(int dbCreatorID);

    Date getCreateDate();

    void setCreateDate(Date createDate);

    Date getRegisterDate();

    void setRegisterDate(Date registerDate);

    Date getLastCheckDate();

    void setLastCheckDate(Date lastCheckDate);

    Date getLastPrintDate();

    void setLastPrintDate(Date lastPrintDate);

    Date getLastModifyDate();

    void setLastModifyDate(Date lastModifyDate);

    Date getLastExportDate();

    void setLastExportDate(Date lastExportDate);

    Date getArchDate();

    void setArchDate(Date archDate) throws SQLException;

    String getName();

    void setName(String name) throws SQLException;

    boolean isChecked();

    void setChecked(boolean checked) throws SQLException;

    boolean isPrinted();

    void setPrinted(boolean printed) throws SQLException;

    boolean isExported();

    void setExported(boolean exported) throws SQLException;

    boolean isImported();

    void setImported(boolean imported) throws SQLException;

    boolean isContainsAttaches();

    void setContainsAttaches(boolean containsAttaches) throws SQLException;

    boolean isLinked();

    void setLinked(boolean linked) throws SQLException;

    boolean isSigned();

    /**
     * The only setter here declared with the broad Exception instead of SQLException.
     */
    void setSigned(boolean signed) throws Exception;

    boolean isAllSigned();

    void setAllSigned(boolean allSigned) throws SQLException;

    boolean isSealed();

    void setSealed(boolean sealed) throws SQLException;

    Folder getFolder();

    /**
     * Like setDocType, setDbCreatorID, setStateReason and every date setter except setArchDate,
     * this declares no checked exception.
     */
    void setFolder(Folder folder);

    User getOwner();

    void setOwner(User owner) throws SQLException;

    DocState getState();

    void setState(DocState state) throws SQLException;

    String getStateReason();

    void setStateReason(String stateReason);

    boolean isStateReasonChanged();

    void setStateReasonChanged(boolean stateReasonChanged);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);
}
