/*
 * Builds the filter for a virtual subfolder from two semicolon-separated attributes: document type
 * system names and numeric state IDs. Each setter splits its string and passes every token to
 * addDocType or addState. These record the raw token and, when the session's managers resolve it,
 * also the matching DocType or DocState object. Lookup failures for types are shown in a message
 * box and logged rather than thrown, so the remaining tokens are still processed.
 */
package com.priretec.courier.model.config;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.ui.MsgBox;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAttribute;

import ru.priretec.core.Log;

public class SubFolderConfig {

    private String docType;
    private List<String> docTypesStr = new ArrayList<>(1);
    private List<DocType> docTypes;
    private String state;
    private List<String> statesStr = new ArrayList<>(1);
    private List<DocState> docStates;

    public SubFolderConfig() {
        this.docTypes = new ArrayList<>(1);
        this.docStates = new ArrayList<>(1);
    }

    @XmlAttribute(name = "docType")
    public String getDocType() {
        return docType;
    }

    /**
     * A second call appends tokens rather than replacing earlier ones. For "A;B" docTypesStr gains
     * two entries, and StringTokenizer skips empty pieces such as the gap in "A;;B".
     */
    public void setDocType(String docType) {
        this.docType = docType;
        if (docType != null) {
            StringTokenizer st = new StringTokenizer(docType, ";");
            while (st.hasMoreTokens()) {
                addDocType(st.nextToken());
            }
        }
    }

    @XmlAttribute(name = "state")
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
        if (state != null) {
            StringTokenizer st = new StringTokenizer(state, ";");
            while (st.hasMoreTokens()) {
                addState(st.nextToken());
            }
        }
    }

    /**
     * Relies on Session's core manager being available. An unknown name leaves only the raw string
     * recorded in docTypesStr.
     */
    public void addDocType(String docType) {
        docTypesStr.add(docType);
        try {
            DocType docTypes = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(docType);
            if (docTypes != null) {
                addDocTypes(docTypes);
            }
        } catch (Exception e) {
            String msg = "Ошибка построения списка виртуальных папок ";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
        }
    }

    public List<String> getDocTypesStr() {
        return docTypesStr;
    }

    public List<String> getStatesStr() {
        return statesStr;
    }

    /**
     * Only SQLException is caught here. A non-numeric token makes Integer.parseInt throw
     * NumberFormatException out through setState, after the raw token has already been added to
     * statesStr.
     */
    public void addState(String state) {
        statesStr.add(state);
        try {
            DocState docState = Session.getCoreManager().getStateManager().getDocStateByID(Integer.parseInt(state));
            if (docState != null) {
                addDocStates(docState);
            }
        } catch (SQLException e) {
            String msg = "Ошибка построения списка виртуальных папок ";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
        }
    }

    public List<DocType> getDocTypes() {
        return docTypes;
    }

    public void addDocTypes(DocType docType) {
        docTypes.add(docType);
    }

    public List<DocState> getDocStates() {
        return docStates;
    }

    public void addDocStates(DocState docState) {
        docStates.add(docState);
    }
}
