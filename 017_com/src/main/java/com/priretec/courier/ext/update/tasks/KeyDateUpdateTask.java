package com.priretec.courier.ext.update.tasks;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mpro.MPROCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.Msg;

import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** Обновление дат начала и конца действия ключей.*/

public class KeyDateUpdateTask extends Task {

	public static void main(String[] args) {
		new KeyDateUpdateTask().updateCryptoKeys();
	}
	
	@Override
	public void execute () {
		System.out.println("Key date update start....\n");
		boolean validate = CryptoSettings.getSettings().mustValidate();
		CryptoSettings.getSettings().setValidable(false);
		CryptoKeyInfo.clearInfo();
		try {
			updateCryptoKeys();
		}
		finally {
			CryptoSettings.getSettings().setValidable(validate);
		}
	}
	
	public List updateCryptoKeys () {
		List errors = new ArrayList();
		
		List keyList = getCryptoKeys();
		Msg.logMessage("Update "+keyList.size()+" CRYPTO keys...\n");
		updateKeyFields(keyList, errors);
		
		keyList = getSignKeys();
		Msg.logMessage("Update "+keyList.size()+" SIGN keys...\n");
		updateKeyFields(keyList, errors);
		
		Msg.logMessage("Update stoped with "+errors.size()+" ERRORS.\n");
		return errors;
	}
	
	private List getCryptoKeys () {
		List list = new ArrayList();
		try {
			list.addAll(CryptoKey.getCryptoKeyList());
		}
		catch (Exception ex) {
			Msg.logMessage("Get crypto key list error: "+ex+"\n");
			throw new RuntimeException("Get crypto key list error", ex);
		}
		return list;
	}
	
	private List getSignKeys () {
		List list = new ArrayList();
		try {
			list.addAll(SignKey.getSignKeyList());
		}
		catch (Exception ex) {
			Msg.logMessage("Get sign key list error: "+ex+"\n");
			throw new RuntimeException("Get sign key list error", ex);
		}
		return list;
	}
	
	private void updateKeyFields (List keyList, List errors) {
		Date begin = null;
		Date end = null;
		int i = 0;
		for (Iterator it=keyList.iterator(); it.hasNext(); ) {
			AbstractKey key = (AbstractKey) it.next();
			CryptoKeyInfo inf = key.getInfo();
			Msg.logMessage(""+(i)+" key update <"+key.getName()+">...\n");
			try {
				// по умолчанию сохраняются текущие даты ключа
				begin = inf.getBeginDate();
				end = inf.getEndDate();
				Key publicKey = key.getPublicKey(null);
				if (publicKey instanceof MSCertKey) {
					/// Если даты не установлены, берём их из сертификата
					if (inf.getBeginDate()==null || inf.getEndDate()==null) {
						MSCertificate certificate = ((MSCertKey)publicKey).getCertificate();
						if (certificate!=null) {
							begin = certificate.getValidFromDate();
							end = certificate.getValidToDate();
						}
					}
				}
				else if (publicKey instanceof MPROCertificate) {
					begin = ((MPROCertificate)publicKey).getNotBefore();
					end = ((MPROCertificate)publicKey).getNotAfter();
				}
				else {
					begin=null;
					end=null;
				}
				Msg.logMessage("  set date:\n" +
					"\t"+begin+"\n" +
					"\t"+end+"\n");
				inf.setBeginDate(begin);
				inf.setEndDate(end);
				inf.save();
				Msg.logMessage("...saved!\n\n");
			}
			catch (Exception ex) {
				KeyUpdateError err = new KeyUpdateError(key, ex.getMessage());
				errors.add(err);
				Msg.logMessage("---"+err+"\n");
			}
			i++;
		}
	}

	class KeyUpdateError {
		private AbstractKey key;
		private String error;
		
		public KeyUpdateError (AbstractKey key, String error) {
			this.key = key;
			this.error = error;
		}
		
				
		public String toString () {
			return "ERROR update: <"+this.key.getName()+"> "+this.error;
		}
	}
}
