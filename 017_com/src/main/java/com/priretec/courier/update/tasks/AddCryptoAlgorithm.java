/*
 * Adds a crypto algorithm record unless one with the same algName is already stored; the five
 * setters supply the values for a new record.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.sql.SQLException;
import java.util.List;

public class AddCryptoAlgorithm extends Task {
	
	private String name;
	private String privateKeyFactory;
	private String publicKeyStore;
	private String cryptoProvider;
	private String algName;
	
	/**
	 * @param algName the algName to set
	 */
	public void setAlgname(String algName) {
		this.algName = algName;
	}
	/**
	 * @param cryptoProvider the cryptoProvider to set
	 */
	public void setCryptoprovider(String cryptoProvider) {
		this.cryptoProvider = cryptoProvider;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param privateKeyFactory the privateKeyFactory to set
	 */
	public void setPrivatekeyfactory(String privateKeyFactory) {
		this.privateKeyFactory = privateKeyFactory;
	}
	/**
	 * @param publicKeyStore the publicKeyStore to set
	 */
	public void setPublickeystore(String publicKeyStore) {
		this.publicKeyStore = publicKeyStore;
	}

	@Override
	public void execute() throws UpdateException {
					
		CryptoAlgorithm ca = null;
			
		try {
			// A failure while reading the list aborts the task before anything is written.
			List caList = Session.getCoreManager()
				.getCryptoManager().getCryptoAlgorithmList();
				
			// All stored algorithms are scanned by algName and the last match is kept. An existing
			// record is left as it is, even if its other fields differ from the values set here.
			for (Object caObject : caList) {
				CryptoAlgorithm cryptoAlgorithm = (CryptoAlgorithm) caObject;
				if ( cryptoAlgorithm.getAlgName().equals( algName ) ) {
					ca = cryptoAlgorithm;
				}
			}
		} catch (SQLException e) {
			throw new UpdateException(e);
		}
		
		// The name, provider, key factory and key store values are used only here; a save failure
		// is wrapped in UpdateException.
		if (ca == null) {
			ca = new CryptoAlgorithm();
				
			ca.setAlgName(algName);
			ca.setName(name);
			ca.setProvider(cryptoProvider);
			ca.setPrivateKF(privateKeyFactory);
			ca.setPublicKS(publicKeyStore);
				
			try {
				Session.getCoreManager().save(ca);
			} catch (SQLException e) {
				throw new UpdateException(e);
			}
		}

	}

}
