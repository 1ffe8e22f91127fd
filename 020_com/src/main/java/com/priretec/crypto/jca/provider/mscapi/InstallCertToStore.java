package com.priretec.crypto.jca.provider.mscapi;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Загрузка сертификатов в хранилище<br>
 */
public class InstallCertToStore {

	/**
	 * Загрузка сертификата в хранилище
	 * @param cerfPath путь к папке с сертификатами, имя папки - имя хранилища
	 * @throws Exception в случае ошибки
	 */
	public static void execute(String cerfPath) throws Exception{
		// Null when the path is not a readable folder, and then nothing is installed.
		File[] storePatchFile = new File(cerfPath).listFiles();
		if(storePatchFile == null)
			return;
		
		for(int i=0; i<storePatchFile.length; i++) {
			File storeFile = storePatchFile[i];
			// Plain files at the top level are ignored. Each subfolder's name is used as the store
			// name.
			if(storeFile.isFile())
				continue;
			execute(storeFile.getName(), storeFile.listFiles());
		}
	}

	private static void execute(String storeName, File[] certFiles) throws Exception {
		boolean isAdd = false;
		MSCertificateStore msStore = null;
		try{	
			try{
				msStore = MSCertificateStore.openSystemStore(null, storeName);
			}catch (Exception ex) {
				throw new Exception("Ошибка открытия хранилища сертификатов:"+storeName);
			}
			List msCertificateSystemStoreList = msStore.getCertificateList();
			for(int i=0; i<certFiles.length; i++) {
				File certFile = certFiles[i];
				// The match is case-insensitive and looks anywhere in the name, so "a.cer.bak"
				// also qualifies.
				if(certFile.isFile() && (certFile.getName().toUpperCase().indexOf(".CER") != -1)){
					MSCertificate msCertificate = getCertificat(certFile);
					// Certificates already in the store, as judged by the list's contains, are not
					// added again.
					if(msCertificate!=null && !msCertificateSystemStoreList.contains(msCertificate)){
						msStore.addCertificate(msCertificate);
						isAdd = true;	
					}				
				}
			}
			
		}finally{
			// Commits only if something was added. The store is closed even when an exception was
			// thrown.
			if(msStore != null && isAdd)
				msStore.commit();
			if(msStore != null)
				msStore.close();
		}
	}

	private static MSCertificate getCertificat(File certFile) throws Exception{
		MSCertificateStore msStore = null;
		try{
			try{
				msStore = MSCertificateStore.openFileStore(null, certFile, false, true);
			}catch (Exception ex) {
				throw new Exception("Ошибка чтения файла сертификата: "+certFile);
			}
			List certList = msStore.getCertificateList();
			if(certList == null)
				return null;
			// Returns only the first certificate in the file, or null when it holds none.
			for(Iterator iterator=certList.iterator(); iterator.hasNext();){
				return (MSCertificate) iterator.next(); 
			}
			return null;
		}finally{
			if(msStore != null)
				msStore.close();
		}
		
	}

	public static void main(String [] arg){
		try{
			execute("C:\\Certs");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


}
