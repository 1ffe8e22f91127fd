/*
 * Adds a sign algorithm unless the sign manager already finds one by algName. An SQLException from
 * that lookup is taken as absence, and a new algorithm is built from the five setter values and
 * saved. An algorithm that is found is left unchanged.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.sql.SQLException;

public class AddSignAlg extends Task {
	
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
		
		SignAlgorithm sa = null;
	
		try {
			// This is a direct lookup by algName rather than a scan of the list; any SQLException,
			// not only a missing entry, leads to creation.
			sa = Session.getCoreManager()
				.getSignManager().getSignAlgorithm(algName);
		} catch (SQLException e) {
			
			 sa = new SignAlgorithm();
			
			sa.setAlgName(algName);
			sa.setName(name);
			sa.setPrivateKF(privateKeyFactory);
			sa.setPublicKS(publicKeyStore);
			sa.setProvider(cryptoProvider);
			
			try {
				// A save failure aborts the task as UpdateException.
				Session.getCoreManager().save(sa);
			} catch (SQLException e1) {
				throw new UpdateException(e1);
			}
		}
		
	}

}
