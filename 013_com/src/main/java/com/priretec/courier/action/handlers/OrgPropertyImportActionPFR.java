/*
 * Import handler whose empty constructor adds nothing to the base class behavior.
 */
package com.priretec.courier.action.handlers;

public class OrgPropertyImportActionPFR extends OrgPropertyImportActionBase {


    public OrgPropertyImportActionPFR() {
    }
    
}
