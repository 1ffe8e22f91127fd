/*
 * Creates an exchange agreement for a system name when the exchange manager's lookup of that name
 * throws SQLException. The new agreement points to a file format, sign format, sign algorithm,
 * crypto format and crypto algorithm. Each of these is found by the name given through the
 * setters, so those objects should be stored before this task runs.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.sql.SQLException;
import java.util.List;

public class AddExchangeAgreement extends Task {
	
	private String systemName;
	private String name;
	private String exchangeFormat;
	private String signFormat;
	private String signAlg;
	private String cryptoFormat;
	private String cryptoAlg;

	/**
	 * @param systemName the systemName to set
	 */
	public void setSystemname(String systemName) {
		this.systemName = systemName;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param exchangeFormat the exchangeFormat to set
	 */
	public void setExchangeformat(String exchangeFormat) {
		this.exchangeFormat = exchangeFormat;
	}

	/**
	 * @param signFormat the signFormat to set
	 */
	public void setSignformat(String signFormat) {
		this.signFormat = signFormat;
	}

	/**
	 * @param signAlg the signAlg to set
	 */
	public void setSignalg(String signAlg) {
		this.signAlg = signAlg;
	}

	/**
	 * @param cryptoFormat the cryptoFormat to set
	 */
	public void setCryptoformat(String cryptoFormat) {
		this.cryptoFormat = cryptoFormat;
	}

	/**
	 * @param cryptoAlg the cryptoAlg to set
	 */
	public void setCryptoalg(String cryptoAlg) {
		this.cryptoAlg = cryptoAlg;
	}

	@Override
	public void execute() throws UpdateException {
		
		try {
			Session.getCoreManager()
				.getExchangeManager().getExchangeAgreement(systemName);
		} catch (SQLException e) {
			// Any SQLException while resolving the linked objects or saving aborts the task with
			// UpdateException. Because save comes last, nothing is saved in that case.
			try {
				ExchangeAgreement ea = new ExchangeAgreement();
				
				ea.setName(name);
				ea.setSystemName(systemName);
				// The file format is looked up by system name, the same key that
				// AddDBExchangeFormat checks.
				ea.setFileFormat(Session.getCoreManager().getExchangeManager().getDBExchangeFormatBySystemName(exchangeFormat));
				ea.setSignFormat(Session.getCoreManager().getSignManager().getSignFormat(signFormat));
				ea.setSignAlgorithm(Session.getCoreManager().getSignManager().getSignAlgorithm(signAlg));
				ea.setCryptoFormat(Session.getCoreManager().getCryptoManager().getCryptoFormat(cryptoFormat));
				// getCryptoAlg can return null, in which case null is passed to
				// setCryptoAlgorithm.
				ea.setCryptoAlgorithm(getCryptoAlg());
				
				Session.getCoreManager().save(ea);
			} catch (SQLException e1) {
				throw new UpdateException(e1);
			}
		}
	}
	
	/**
	 * Scans the whole algorithm list, comparing algName with the cryptoalg value, and keeps the
	 * last match; returns null when none matches. Unlike the other lookups, a missing entry here
	 * does not throw.
	 */
	public CryptoAlgorithm getCryptoAlg() throws SQLException {
		
		CryptoAlgorithm ca = null;
		
		List caList = Session.getCoreManager()
		.getCryptoManager().getCryptoAlgorithmList();
		
		for (Object caObject : caList) {
			CryptoAlgorithm cryptoAlgorithm = (CryptoAlgorithm) caObject;
			if ( cryptoAlgorithm.getAlgName().equals( cryptoAlg ) ) {
				ca = cryptoAlgorithm;
			}
		}
		
		return ca;
		
	}

}
