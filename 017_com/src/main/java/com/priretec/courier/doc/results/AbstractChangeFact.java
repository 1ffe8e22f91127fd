/*
 * Base record of one document state change to report. Subclasses supply the document ID and state
 * code; this class keeps the external state, comment, change time and a list of external
 * attributes. Defaults are DEFAULT_EXTSTATE, an empty comment and no date.
 */
package com.priretec.courier.doc.results;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Фиксированное изменение состояния документа:
 * - значение состояния документа, которое устанавливается
 * - медаты документа согласно его новому состоянию
 * - дата-время внесения измменения
 */
public abstract class AbstractChangeFact {
    public static final int DEFAULT_EXTSTATE = -1;
    private List externalDocAttributes;
    /**
     * значение внешнего состояния, которое
     * должно быть установлено при изменении
     * состояния.
     */
    private int extState;

    private String changeComment;
    private Date changeDate;

    protected AbstractChangeFact(){
        this.extState = DEFAULT_EXTSTATE;
        this.changeComment = "";
        this.changeDate = null;
    }

    /**
     * @return ID документа системы-создателя
     */
    public abstract int getDocID();

    public abstract int getState();

    public int getExtState() {
        return extState;
    }

    public void setExtState(int extState) {
        this.extState = extState;
    }

    public String getChangeComment() {
        return changeComment;
    }

    public void setChangeComment(String changeComment) {
        this.changeComment = changeComment;
    }

    public Date getChangeDate() {
        return changeDate;
    }
    
    public void setChangeDate(Date changeDate) {
        this.changeDate = changeDate;
    }

    public List getExternalDocAttributes() {
        // Created lazily on first access, so callers never receive null and
        // addExternalDocAttribute can append directly.
        if (externalDocAttributes == null){
            externalDocAttributes = new LinkedList();
        }
        return externalDocAttributes;
    }
    
    public void addExternalDocAttribute(ExternalDocAttribute extDocAttribute){
        List extendedDocAttributes = getExternalDocAttributes();
        extendedDocAttributes.add(extDocAttribute);
    }

    /**
     * Formats through java.sql.Timestamp, giving yyyy-mm-dd hh:mm:ss.fffffffff text that
     * Timestamp.valueOf parses back when the XML is read. The caller must pass a non-null date.
     */
    static String dateToString(Date date) {
        assert date != null;
        long time = date.getTime();
        Timestamp timestamp = new Timestamp(time);
        return timestamp.toString();
    }
}
