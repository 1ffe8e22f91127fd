/*
 * Prepares documents for sending by the MNS route. A document counts as main when its type's
 * MNSDocumentProperty says so. getAtachedData returns the content of its first attachment that is
 * not the package description. getSignContent signs bytes with the private key of the given sign
 * key, obtained through a session key manager that can ask the user for a password.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.io.File;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Iterator;

import ru.priretec.core.Log;

public class SendPrepareActionMNS extends SendPrepareActionBase
{
	
	private static final String  PACKAGE_DESC_FILE = "packageDescription.xml";
	

	/**
	 * Any lookup failure is logged and treated as not main.
	 */
	public boolean isMainDoc(Doc doc)
	{
	    
		try {
		    return MNSDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName()).isMainFile();
	    } catch (Exception e) {
	    	Log.error("Ошибка првоерки документа на главность", e);
	    	return false;
	    }
	}
	
	// возвращаем только первое приложение, кроме описания пакета
	public byte[] getAtachedData(Doc doc) throws Exception
	{
		// Returns on the first attachment other than packageDescription.xml; null when there is
		// none.
		for ( Iterator<?> it = doc.getContent().getAttachList().iterator(); it.hasNext(); )
		{
			DocAttach d = (DocAttach) it.next();
			String fName = d.getData().getTextParam(AttachParams.FileName);
			
			// The name comparison ignores case.
			if (fName.toLowerCase().equalsIgnoreCase(PACKAGE_DESC_FILE))
				continue;
			File file = MNSUtils.getAttachDataFile(d);
			try
			{
			return FileUtil.getFileContent(file);
			}
			finally
			{
				// The temporary data file is deleted even when reading it throws.
				file.delete();
			}
		}
		return null;
	}
	
	public byte[] getSignContent(SignKey signKey, byte[] data) throws Exception
	{
	    SignAlgorithm algorithm = (SignAlgorithm)signKey.getAlgorithm();
        Signature signature = algorithm.getSignature();

        // The active window becomes the parent of any password prompt.
        Component parent = UITools.getActiveWindow();
        PasswordRecovery passwordRecovery = new PasswordRecovery(parent);
        SessionKeyManager  sessionKeyManager = new SessionKeyManager(passwordRecovery);
        
        PrivateKey privateKey = sessionKeyManager.getNotCheckedPrivateKey(signKey);

        // JCA requires this order: init with the private key, feed the data, then sign.
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
	}
	
}
