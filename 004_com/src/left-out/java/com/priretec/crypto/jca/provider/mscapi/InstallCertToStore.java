/*
 * Copies certificate files into Windows system certificate stores, using one subfolder per store,
 * with the subfolder's name taken as the store name. The public execute lists the top folder and
 * passes each subfolder's files to the private execute. That method opens the named system store
 * and reads its current list. It adds each ".CER" file's certificate that the list does not
 * already contain, and commits only if at least one was added. getCertificat opens a single file
 * as a temporary file store and returns its first certificate, or null.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Добавление списка сертификатов в системное хранилище сертификатов.
 * Перед запуском указать путь где хранятся сертификаты в private final static String CERTS_FOLDER_PATCH = "C:\\Certs";
 */
public class InstallCertToStore {
	// путь где хранятся сертификаты
	private final static String CERTS_FOLDER_PATCH = "C:\\Certs";
	
	public InstallCertToStore() {
	}
	
	public static void execute(String cerfPath) throws Exception {
		File[] storePatchFile = new File(cerfPath).listFiles();
		// listFiles returns null when the path is missing or is not a folder, so nothing is
		// installed.
		if (storePatchFile == null) {
			return;
		}
		
		for (File storeFile: storePatchFile) {
			if (storeFile.isFile()) {
				continue;
			}
			
			execute(storeFile.getName(), storeFile.listFiles());
		}
	}
		
	private static void execute(String storeName, File[] certFiles) throws Exception {
		MSCertificateStore msStore = null;
		boolean isAdd = false;
		try {
			try{
				msStore = MSCertificateStore.openSystemStore(null, storeName);
			}catch (Exception ex) {
				throw new Exception("Ошибка открытия хранилища сертификатов:" + storeName);
			}
			
			List msCertificateSystemStoreList = msStore.getCertificateList();
			
			for (File certFile : certFiles) {
				// The check is case-insensitive and matches ".CER" anywhere in the name, so both
				// "a.cer" and "a.cer.bak" pass.
				if (certFile.isFile() && certFile.getName().toUpperCase().indexOf(".CER") != -1){
					MSCertificate msCertificate = getCertificat(certFile);
					if (msCertificate != null && !msCertificateSystemStoreList.contains(msCertificate)) {
						msStore.addCertificate(msCertificate);
						isAdd = true;
					}
				}
			}
		}
		finally {
			// The commit is skipped when nothing was added, and the finally block still closes the
			// store even after an exception.
			if (msStore != null && isAdd) {
				msStore.commit();
			}
			if (msStore != null) {
				msStore.close();
			}
		}
	}
	
	private static MSCertificate getCertificat(File certFile) throws Exception {
		MSCertificateStore msStore = null;
		try {
			try {
				msStore = MSCertificateStore.openFileStore(null, certFile, false, true);
			}catch (Exception ex) {
				throw new Exception ("Ошибка чтения файла сертификата: " + certFile);
			}
			List certList = msStore.getCertificateList();
			if (certList == null) {
				return null;
			}
			Iterator iterator = certList.iterator();
			
			// The loop returns on its first pass, so only the first certificate in a file is used.
			while (iterator.hasNext()) {
				Object aCertList = iterator.next();
				return (MSCertificate) aCertList;
			}
			return null;
		}finally {
			if (msStore != null) {
				msStore.close();
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			execute(CERTS_FOLDER_PATCH);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
