/*
 * Update task that copies, or with move set moves, every certificate from a source MS CAPI
 * certificate store into a destination store. Attribute setters fill the fields; execute then
 * opens the source read-only and the destination writable (created if requested), adds or replaces
 * each certificate, deletes it from the source when moving, and commits the destination. Failures
 * are rethrown as UpdateException or only logged, depending on breakOnError.
 */
package com.priretec.courier.update.tasks;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.io.File;
import java.security.ProviderException;
import java.security.Security;
import java.util.Iterator;
import java.util.List;

/**
 * &lt;CopyCertificate
 *      [breakOnError=<[true|false]>]
 *      src=<source certstore>
 *      dst=<destination certstore>
 *      [move=<[true|false]>]
 * &gt;
 * 
 * Source and destination certstores may be named by strings <source certstore>, 
 * <destination certstore> correspondingly:
 *      "MY" - system store named "MY" (windows, registry-based)
 *      "System" - system store named "System" (windows, registry-based)
 *      "CourierStore" - special string, meaning current courier certstore
 *      Otherwise attribute value is considered to be path to file-based certstore.
 * 
 */

public class CopyCertificate extends Task {
	private static final String ATTR_COURIER_STORE = "CourierStore";
	private static final String SYSTEM_STORE = "System";
	private static final String FILE_STORE = "File";
	private static final String ATTR_MY_STORE = "MY";
	
	/**
	 * Defaults: errors stop the update, certificates are copied rather than moved, and a missing
	 * destination file is not created.
	 */
	private boolean breakOnError = true;
	private String src, dst;
	private boolean move = false;
	private boolean create = false;
	
	public void setBreakonerror(boolean breakOnError){
		this.breakOnError = breakOnError; 
	}
	
	public void setSrc(String src){
		this.src = src;
	}
	
	public void setDst(String dst){
		this.dst = dst;
	}
	
	public void setMove(String move){
		// Only "true", in any letter case, turns moving on; any other text leaves it off.
		this.move = move.equalsIgnoreCase("true");
	}
	
	public void setCreate(String create){
		this.create = create.equalsIgnoreCase("true");
	}

	protected MSCertificateStore openSrcStore(){
		return openStore(src, true, false);
	}
	
	protected MSCertificateStore openDstStore(){
		return openStore(dst, false, create);
	}
	
	protected MSCertificateStore openStore(String store, boolean readOnly, boolean create){
		MSCertificateStore msStore;
		// "CourierStore" is resolved from the security properties MSCAPI.CertKeyStore.Type and
		// .Name; with neither set it becomes the system store "MY".
		if (store.equalsIgnoreCase(ATTR_COURIER_STORE)){
			String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type");
			String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name");
			if (storeType == null) storeType = SYSTEM_STORE;
			if (storeName == null) storeName = ATTR_MY_STORE;
			// A "File" type treats the store name as a file path; any type other than File or
			// System raises ProviderException.
			if (storeType.equalsIgnoreCase(FILE_STORE))
				msStore = MSCertificateStore.openFileStore(null, new File(storeName), create, readOnly);
			else if (storeType.equalsIgnoreCase(SYSTEM_STORE))
				msStore = MSCertificateStore.openSystemStore(null, storeName);
			else throw new ProviderException("Неизвестный тип хранилища сертификатов: "+storeType);
		} else {
			File storeFile = new File(store); 
			// An existing path opens as a file store, and a missing path does so only when
			// creation is allowed on a writable store; otherwise the text is tried as a system
			// store name, for example "MY" when no file of that name exists.
			if (storeFile.exists() || create && !readOnly) {
				msStore = MSCertificateStore.openFileStore(null, storeFile,  create, readOnly);
			} else try {
				msStore = MSCertificateStore.openSystemStore(null, store);
				// A null store is turned into an exception so that it is reported the same way as
				// a failed open.
				if (msStore == null) throw new Exception();
			} catch (Exception ex){
				throw new ProviderException("Неизвестное хранилище сертификатов: "+store);
			}
		}
		return msStore;
	}
	
	public void execute() throws UpdateException {
		MSCertificateStore srcStore = null, dstStore = null;
		try {
			srcStore = openSrcStore();
			dstStore = openDstStore();
			List listCert = srcStore.getCertificateList();
			for(Iterator it = listCert.iterator(); it.hasNext();){
				MSCertificate cert = (MSCertificate) it.next(); 
				dstStore.addOrReplaceCertificate(cert);
				// The certificate is added to the destination before it is removed from the
				// source.
				if (move)cert.deleteFromStore();
			}
			srcStore.close();
			dstStore.commit();
			dstStore.close();
		} catch (Exception ex){
			// With breakOnError off the error is only logged at level 1 and the task returns
			// normally.
			if (breakOnError) throw new UpdateException("Произошла ошибка при выполнении копирования серфтификатов: "+ex, ex);
			else log("Произошла ошибка при выполнении копирования серфтификатов: "+ex.getMessage(), 1);			
		} finally {
			// Closes whichever stores were opened, also when an exception interrupted the explicit
			// close calls above.
			if (srcStore != null) srcStore.close();
			if (dstStore != null) dstStore.close();
		}
	}
}
