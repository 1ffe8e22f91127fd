/*
 * Supplies the PFR\XSL folder under the working directory and picks a per-document-type stylesheet
 * inside it.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.ui.action.IActionAccess;

import java.io.File;

public class ViewXMLAttachToHTMLPFR implements IViewXMLAttachToHTMLHolder {
	
    
    protected String ATTR_PATH_XSL=System.getProperty("user.dir")+"\\PFR\\XSL";
    private File xsl_patch;
	@Override
	public File getXslPath() {
		// getXSLFileName builds its path on this field. Until this method runs the field is null,
		// and the stylesheet name then resolves against the working directory.
		xsl_patch=new File(ATTR_PATH_XSL);
		return xsl_patch;
	}
	
	@Override
	public File getXSLFileName(IActionAccess acc) {
		// The name is upper-cased and then lower-cased, so the file is the lowercase system type
		// name plus ".xsl". The access must be an IDocActionAccess.
		String typeName=((IDocActionAccess)acc).getCurrentDoc().getType().getSystemName().toUpperCase();
		return new File(xsl_patch, typeName.toLowerCase()+".xsl");
	}

}
