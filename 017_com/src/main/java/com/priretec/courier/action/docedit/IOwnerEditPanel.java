/*
 * Lets an owner give a panel its document (which may throw), flag modification, and fetch a print
 * Action.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.Doc;

import javax.swing.Action;

public interface IOwnerEditPanel {
    
    void setDoc(Doc ownedDoc) throws Exception;
    
    void setModified(boolean isModified);
    
    Action getPrintAction() ;
}
