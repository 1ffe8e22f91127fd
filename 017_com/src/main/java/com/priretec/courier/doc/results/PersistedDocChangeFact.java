/*
 * Holds one persisted change of a document's state: the document id, the results log id, the
 * correspondent system name and the state code, each set and read through plain accessors with no
 * checks.
 */
package com.priretec.courier.doc.results;

/**
 * Представление факта изменения состояния документа в контексте сохранения информации 
 * об изменении состояния в БД  
 */
public class PersistedDocChangeFact extends AbstractChangeFact {

    /**
     * Read through getDocID and written through setDocId; the two accessor names differ in case.
     */
    private int    docId;
    private int    resultsLogID;
    private String correspondentSystemName;
    private int    state;

    public PersistedDocChangeFact() {
        super();
    }

    public int getDocID() {
        return docId;
    }

    public int getState() {
        return state;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public void setCorrespondentSystemName(String corrSystemName) {
        this.correspondentSystemName = corrSystemName;
    }

    public String getCorrespondentSystemName() {
        return correspondentSystemName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setResultsLogID(int resultsLogID) {
        this.resultsLogID = resultsLogID;
    }

    public int getResultsLogID() {
        return resultsLogID;
    }
}
