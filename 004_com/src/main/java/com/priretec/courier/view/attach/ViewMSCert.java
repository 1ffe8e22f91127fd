/*
 * Copies a certificate file into a TMP folder under the working directory, opens that copy as a
 * certificate store, and shows a view dialog for the first certificate in it. Any failure is
 * logged with the source path and rethrown.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.process.AttachProcess;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.util.CFile;

import java.io.File;

import ru.priretec.core.Log;

public class ViewMSCert extends AttachProcess {
	@Override
    public void execute() throws Exception {
		try{		
			File sourceFile=new File(parameter);
			// The path is relative, so it resolves against the working directory. The store is
			// opened on this copy, not on the source file.
			File certFile=new File("TMP\\"+sourceFile.getName());
			certFile.getParentFile().mkdirs();
			CFile.copyFile(sourceFile, certFile);
			certFile.deleteOnExit();
		    
			MSCertificateStore certStore=MSCertificateStore.openFileStore(null, certFile, false, true);
			// A null certificate list ends the call quietly, with no dialog.
			if (certStore.getCertificateList()==null) return;
			
			MSCertificate cert=certStore.getCertificateList().get(0);
		
			if (cert!=null)
				cert.showViewDialog();
		}catch(Exception ex){
			Log.error("Ошибка просмотра сертификата "+parameter, ex);
			throw ex;
		}
		
	}
}
