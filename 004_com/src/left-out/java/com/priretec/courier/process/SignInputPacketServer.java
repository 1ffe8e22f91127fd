/*
 * Signs an incoming packet document: the user picks a signing key in a dialog for the current
 * organisation, and that key's signature is added to the document.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.util.AddSignToDoc;

import ru.priretec.pens.PensUtil;

public class SignInputPacketServer extends DocListProcess
{
	public boolean execute(Doc doc) throws Exception
    {
    	SignKey signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), getDefaultSignLevel(), 
											doc.getName());
    	return AddSignToDoc.addSignToDoc(doc, signKey, getRule().getActionAccess().getParentComponent(), true, false);
    }

    /**
     * Preselects the signer level in the key dialog; subclasses override it to offer a different
     * level.
     */
    protected String getDefaultSignLevel() {
    	return "представительПФР";
    }
}
