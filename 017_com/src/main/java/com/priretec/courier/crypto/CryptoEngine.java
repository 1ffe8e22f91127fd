/*
 * Collects the ids of keys that are locked, not yet valid, or about to expire, separately for
 * encryption keys and signing keys. Each list comes from a named query run by exequteQuery, with
 * date bounds computed from the current time. Engines are cached per User through getEngineFor, so
 * repeated callers share one instance.
 */
package com.priretec.courier.crypto;

import com.priretec.courier.doc.User;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Получение списков "неправильных" ключей для пользователя
 */

public class CryptoEngine {

	/**
	 * Holds one engine per User key; entries are added but never removed.
	 */
	private static Map map = new HashMap();
	private User user;
		 
	public static CryptoEngine getEngineFor( User user ) {
		CryptoEngine engine = (CryptoEngine)map.get( user );
		if ( engine == null ) {
			engine = new CryptoEngine( user ); 
			map.put( user, engine );
		}
		return engine;
	}
	
	private CryptoEngine( User user ) {
		this.user = user;
	}
	
	/**
	 *  key_id для всех заблокированных ключей (крипто, сертификаты)
	 */
		
	public List getLocketCryptoKeysId() {
		List list = new ArrayList();
		exequteQuery( "CryptoKeyInfo.getInvalidCryptoByLocked", list, null, null );
		return list;
	}

	/**
 	 *  key_id для всех ключей (крипто, сертификаты), у которых begin_date > текущей даты
     */
	 
	public List getNoBeginCryptoKeysId() {
		List list = new ArrayList();
		// Current moment as the bound: keys whose begin date lies beyond it are returned.
		Date date = new Date( getCurrentTime(0) );
		exequteQuery( "CryptoKeyInfo.getInvalidCryptoByBeginDate", list, date, null );
		return list;
	}
	
	/**
	 *  key_id для всех ключей (крипто, сертификаты), срок действия которых заканчивается
	 *  в пределах периода уведомления об окончании срока действия ключей
	 */
	
	public List getEndCryptoKeysId() {
		List list = new ArrayList();
		// Warning window from now to now + warnDays × DAY_LEN; e.g. 10 days sets date1 ten days
		// ahead. date1 is bound before date2.
		Date date1 = new Date( getCurrentTime( CryptoKeyInfo.DAY_LEN * CryptoSettings.getSettings().getWarnExpirationDays() ) );
		Date date2 = new Date( getCurrentTime(0) );
		exequteQuery( "CryptoKeyInfo.getInvalidCryptoByEndDate", list, date1, date2 );
		return list;
	}
	
	/**
	 *  Подписи
	 */
	
	public List getLocketSignKeysId() {
		List list = new ArrayList();
		exequteQuery( "CryptoKeyInfo.getInvalidSignByLocked", list, null, null );
		return list;
	}

	public List getNoBeginSignKeysId() {
		List list = new ArrayList();
		Date date = new Date( getCurrentTime(0) );
		exequteQuery( "CryptoKeyInfo.getInvalidSignByBeginDate", list, date, null );
		return list;
	}
	
	public List getEndSignKeysId() {
		List list = new ArrayList();
		Date date1 = new Date( getCurrentTime( CryptoKeyInfo.DAY_LEN * CryptoSettings.getSettings().getWarnExpirationDays() ) );
		Date date2 = new Date( getCurrentTime(0) );
		exequteQuery( "CryptoKeyInfo.getInvalidSignByEndDate", list, date1, date2 );
		return list;
	}
	
	//**************************************************************
	
	ICryptoResult sign() {
		return null;
	}
	ICryptoResult checkSign() {
		return null;
	}
	ICryptoResult checkAllSign() {
		return null;
	}

	ICryptoResult encrypt() {
		return null;
	}
	ICryptoResult decrypt() {
		return null;
	}
	
	
	/**
	 * Binds the non-null dates from index 1 in order, then the current user's database id in the
	 * next slot; each row's first column is added as an Integer. Any error is logged, and the list
	 * keeps whatever was read before it.
	 */
	private void exequteQuery( String query, List list, Object date1, Object date2 ) {
		try {
			DBMS dbms = DBMS.getSystemDBMS();
			PreparedStatement stm = dbms.getStatement(query);
			try {
				int id = 1;
				if ( date1 != null ) stm.setDate( id++, (Date)date1 );
				if ( date2 != null ) stm.setDate( id++, (Date)date2 );
				stm.setInt( id++, User.getCurrentUser().getDBID() );
				ResultSet rs = stm.executeQuery();  
				try {
					while ( rs.next() ) 
						list.add( new Integer( rs.getInt(1) ) );
				}
				finally {
					rs.close();
				}
			}
			finally {
				stm.close();
			}
		}
		catch ( Exception e ) {
			Msg.logStackTrace(e);
		}
	}
	
	/**
	 * Current time in milliseconds shifted by deltaTime, which is 0 for the present moment.
	 */
	private long getCurrentTime( long deltaTime ) {
		return ( new java.util.Date() ).getTime() + deltaTime;
	}
	
	
}
