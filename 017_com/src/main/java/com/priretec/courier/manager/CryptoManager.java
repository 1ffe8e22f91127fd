/*
 * Gives access to crypto keys, crypto formats and crypto algorithms stored in the database, each
 * through its own provider created in the constructor. Every method passes the current getDBMS()
 * together with its arguments to one provider and returns that provider's result unchanged, with
 * no caching or checks here. Most list lookups declare EDBException, while single-item lookups and
 * the key-list update declare SQLException.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.format.CryptoFormat;
import com.priretec.courier.manager.provider.CryptoAlgorithmProvider;
import com.priretec.courier.manager.provider.CryptoFormatProvider;
import com.priretec.courier.manager.provider.CryptoKeyProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

/**
 * Класс предоставляет доступ к методам работы с криптоалгоритмами и ключами их использующими
 */
public class CryptoManager extends Manager
{
	// Providers
	private CryptoKeyProvider cryptoKeyProvider;
	private CryptoFormatProvider cryptoFormatProvider;
	private CryptoAlgorithmProvider cryptoAlgorithmProvider;
	
	/**
	 * Конструктор
	 */
	CryptoManager()
	{
		// Package-private constructor: only code in com.priretec.courier.manager can create this
		// manager, as CoreManager does.
		cryptoKeyProvider = new CryptoKeyProvider();
		cryptoFormatProvider = new CryptoFormatProvider();
		cryptoAlgorithmProvider = new CryptoAlgorithmProvider();
	}
	
	/**
	 * Возвращает список ключей
	 */
	public List<CryptoKey> getCryptoKeyList() throws EDBException
	{
		return cryptoKeyProvider.getCryptoKeyList(getDBMS());
	}
	
	/**
	 * Возвращает список ключей
	 */
	public List<CryptoKey> getFilteredCryptoKeyList(String cond) throws EDBException
	{
		// The cond string goes to the provider exactly as given; this manager neither builds nor
		// checks it.
		return cryptoKeyProvider.getFilteredCryptoKeyList(getDBMS(),cond);
	}
	
	
	/**
	 * Возвращает ключ
	 */
	public CryptoKey getCryptoKeyByID(int id) throws SQLException
	{
		// A key can be looked up by numeric id, by system name, by public key reference, or for a
		// local organisation and an algorithm; each form is a separate provider query.
		return cryptoKeyProvider.getCryptoKeyByID(getDBMS(), id);
	}
	
	/**
	 * Возвращает ключ
	 */
	public CryptoKey getCryptoKey(String systemName) throws SQLException
	{
		return cryptoKeyProvider.getCryptoKey(getDBMS(), systemName);
	}
	
	public CryptoKey getCryptoKeyByPublicKey(String publicKeyRef) throws SQLException
	{
		return cryptoKeyProvider.getCryptoKeyByPublicKey(getDBMS(),publicKeyRef);
	}
	
	public List<CryptoKey> getCryptoKeyListByAlgorithm(CryptoAlgorithm cryptoAlgorithm) throws SQLException
	{
		// Unlike the other key-list lookups, this one declares SQLException rather than
		// EDBException.
		return cryptoKeyProvider.getCryptoKeyListByAlgorithm(getDBMS(), cryptoAlgorithm);
	}
	
	/**
	 * Возвращает список форматов
	 */
	public List<CryptoFormat> getCryptoFormatList() throws EDBException
	{
		return cryptoFormatProvider.getCryptoFormatList(getDBMS());
	}
	
	/**
	 * Возвращает формат
	 */
	public CryptoFormat getCryptoFormatByID(int id) throws SQLException
	{
		return cryptoFormatProvider.getCryptoFormatByID(getDBMS(), id);
	}
	
	/**
	 * Возвращает формат
	 */
	public CryptoFormat getCryptoFormat(String systemName) throws SQLException
	{
		return cryptoFormatProvider.getCryptoFormat(getDBMS(), systemName);
	}
		
	/**
	 * Возвращает алгоритм
	 */
	public CryptoAlgorithm getCryptoAlgorithm(int id) throws SQLException
	{
		return cryptoAlgorithmProvider.getCryptoAlgorithm(getDBMS(), id);
	}
	
	/**
	 * Возвращает список алгоритмов
	 */
	public List<CryptoAlgorithm> getCryptoAlgorithmList() throws EDBException
	{
		return cryptoAlgorithmProvider.getCryptoAlgorithmList(getDBMS());
	}
	
	/**
	 * Возвращает список ключей, используемых организаци
	 */
	public List<CryptoKey> getCryptoKeyList(Org org) throws EDBException
	{
		// The three getCryptoKeyList overloads narrow the same provider lookup: all keys, the keys
		// of one organisation, or that organisation's keys for one algorithm.
		return cryptoKeyProvider.getCryptoKeyList(getDBMS(), org);
	}
	
	/**
	 * Возвращает список ключей, используемых организаци
	 */
	public List<CryptoKey> getCryptoKeyList(Org org,CryptoAlgorithm alg) throws EDBException
	{
		return cryptoKeyProvider.getCryptoKeyList(getDBMS(), org, alg);
	}
	
	/**
	 * Устанавливает список ключей, используемых организацией
	 */
	public void setCryptoKeyListByOrg(Org org, List<CryptoKey> keys) throws SQLException
	{
		// The name differs from the provider's: setCryptoKeyListByOrg here calls setCryptoKeyList
		// there, passing the organisation and its full key list in one call.
		cryptoKeyProvider.setCryptoKeyList(getDBMS(), org, keys);
	}
	
	public CryptoKey getCryptoKey(LocalOrg org, CryptoAlgorithm alg) throws SQLException
	{
		// This lookup takes a LocalOrg rather than any Org, so it applies only to local
		// organisations.
		return cryptoKeyProvider.getCryptoKey(getDBMS(),org, alg);
	}
}
