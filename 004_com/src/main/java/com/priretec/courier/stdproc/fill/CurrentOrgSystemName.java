/*
 * Fills a document field with the current session organisation's system name, shortened to at most
 * 14 characters.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;

public class CurrentOrgSystemName extends AbstractFillProc
{

    public CurrentOrgSystemName() {
        this("Системное имя организации");
    }

    public CurrentOrgSystemName(String name) {
        super(name);
    }

    public void fillDoc(DocContent docContent, String fieldName) throws Exception
    {
    	// A 20-character name keeps characters 0 to 13, giving 14 characters; a name of 14
    	// characters or fewer is stored unchanged.
    	if(Session.getSession().getCurrentOrg().getSystemName().length()>14)
    		docContent.getField(fieldName).setValue(Session.getSession().getCurrentOrg().getSystemName().substring(0,14));
    	else
    		docContent.getField(fieldName).setValue(Session.getSession().getCurrentOrg().getSystemName());      
    }
}
