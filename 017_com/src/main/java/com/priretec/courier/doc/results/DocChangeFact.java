/*
 * Change fact backed by a live Doc: the ID, state code and correspondent system name are read from
 * the Doc on every call, so setDoc must come before any of them.
 */
package com.priretec.courier.doc.results;

import com.priretec.courier.doc.Doc;

public class DocChangeFact extends AbstractChangeFact{

    private Doc doc;

    public DocChangeFact(){
        super();
    }

    public Doc getDoc() {
        return doc;
    }

    public void setDoc(Doc doc) {
        this.doc = doc;
    }

    public int getDocID() {
        return doc.getDBCreatorID();
    }

    public String getCorrespondentSystemName(){
        return doc.getOrg().getSystemName();
    }
    
    public int getState() {
        return doc.getState().getDBID();
    }


}
