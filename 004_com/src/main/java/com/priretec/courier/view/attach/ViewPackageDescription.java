/*
 * Shows a package description file as a form by applying packageDescription.xsl from the XSL
 * folder of ViewXMLAttachToHTMLPFR.
 */
package com.priretec.courier.view.attach;

import com.priretec.ui.MsgBox;

import java.io.File;
import java.io.IOException;

import ru.priretec.core.Log;

public class ViewPackageDescription extends ViewXMLAttachToHTML {
	@Override
	public void execute() throws Exception {
		File packageFile= new File(parameter);
		
		ViewXMLAttachToHTMLPFR xmlHolder=new ViewXMLAttachToHTMLPFR();
		File xslPath=xmlHolder.getXslPath();
		File exportXslFile=new File(xslPath,"packageDescription.xsl");

		try {
			viewInForm(xslPath, packageFile, exportXslFile);
		} catch (IOException e) {
			String errorMessage="Ошибка просмотра описания пакета";
			MsgBox.showErrorMessage(errorMessage, e);
			Log.error(errorMessage, e);
		}
		
	}

}
