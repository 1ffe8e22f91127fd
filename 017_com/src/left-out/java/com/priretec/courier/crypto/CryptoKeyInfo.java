/*
 * Holds one key's validity period and lock state, checks them against the current time, and saves
 * them through the DBMSObject base class. Every setter records a pending change event in a
 * per-property slot. save() first makes the lock date agree with the lock code, then stores the
 * object, and only then writes the pending events to the system history. The lock code also
 * carries an idle flag: the lock reason is offset by IDLE, so one int field holds both.
 */
package com.priretec.courier.crypto;

import com.priretec.beans.editors.KeyLockEditor;
import com.priretec.courier.app.Session;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CryptoKeyInfo extends DBMSObject implements Cloneable {

	/**
	 * Day.month.year pattern shared by getLockedDescription() and toString() for every date they
	 * print.
	 */
	static final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

	public static final int SIGN_KEY = 1;
	public static final int CIPHER_KEY = 2;

	/**
	 * Property indexes: each one selects both a slot in changeLog and a column name in
	 * propertyName, so all three must stay in step (five entries each).
	 */
	private static final int BEGIN_DATE = 0;
	private static final int END_DATE = 1;
	private static final int LOCKED_DATE = 2;
	private static final int LOCKED_CODE = 3;
	private static final int LOCKED_COMMENT = 4;
	
	private static final String[] propertyName = {
		"BEGIN_DATE", "END_DATE", "LOCKED_DATE", "LOCKED_CODE", "LOCKED_COMMENT"
	};

	/**
	 * Accepts only 0..4; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static String getPropertyName( int index ) {
		return propertyName[index];
	}

	/**
	 * Deletes every row of KeyInfo; failures are logged and swallowed, so callers cannot tell
	 * whether the delete happened.
	 */
	public static void clearInfo() {
		PreparedStatement st = null;
		try {
			DBMS dbms = DBMS.getSystemDBMS();
			st = dbms.prepareStatement( "DELETE FROM KeyInfo" );
			st.executeUpdate();
		}
		catch ( Exception e ) {
			Msg.logStackTrace( e );
		}
		finally {
			if (st != null) {
				try {
					st.close();
				} catch ( Exception e ) {
					Msg.logStackTrace( e );
				}
			}
		}
	}

	/**
	 * Runs the "ByKeyId" query under the prefix registered in the static block, passing the key id
	 * and then the key type as its parameters.
	 */
	public static CryptoKeyInfo getInfoForKey( int keyID, int type ) throws SQLException {
		return (CryptoKeyInfo)getDBMSObject( CryptoKeyInfo.class, "ByKeyId", new Object[] {
			new Integer(keyID), new Integer(type)
		} );
	}

	//*********************************************************************

	private static final int IDLE = 1000;	//	1000 + x

	/**
	 * Milliseconds in one day; validate() uses it as a grace period, and CryptoEngine uses it to
	 * build its warning window.
	 */
	static final long DAY_LEN = 1000 * 60 * 60 * 24;

	public static final int OK = 0;

	public static final int NO_BEGINING = -1;
	public static final int BE_FINISHED = -2;

	public static final int UNKNOW = 7;
	public static final int COMPROMISE_KEY = 1;
	public static final int COMPROMISE_CENTER = 2;
	public static final int CHANGE_MEMBER = 3;
	public static final int CHANGE_CERTIFICATE = 4;

	public static final int STOP_USE = 5;
	public static final int HOLD_USE = 6;

	public static final String[] LOCKED_DESCRIPTIONS = { "Не блокирован", "Ключ скомпрометирован",
		"Компрометация центра сертификации",
		"Смена принадлежности", "Заменён сертификат", "Работа прекращена", "Действие ключа приостановлено", "Ключ блокирован" };

	public CryptoKeyInfo() {
		this( SIGN_KEY );
	}

	public CryptoKeyInfo( int newType ) {
		super();
		keyType = newType;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate( Date value ) {
		Date tmp = beginDate;
		beginDate = value;
		firePropertyChange( BEGIN_DATE, tmp, beginDate );
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date value) {
		Date tmp = endDate;
		endDate = value;
		firePropertyChange( END_DATE, tmp, endDate );
	}

	public boolean isIdle() {
		if ( lockedCode >= IDLE ) return true;
		return false;
	}

	/**
	 * Does nothing on an unlocked key (code 0 or 1000), so hold() only marks keys that already
	 * have a reason; e.g. 1005 with value false becomes 5 + 0 = 5.
	 */
	public void setIdle(boolean value) {
		if ( isLocked() ) {
			int tmp = lockedCode;
			lockedCode = getLockedCode() + ( value ? IDLE : 0 );
			firePropertyChange( LOCKED_CODE, new Integer(tmp), new Integer(lockedCode) );
		}
	}

	public boolean isLocked() {
		// A bare IDLE (1000) counts as unlocked because no reason remains after the offset is
		// removed.
		if ( lockedCode == 0 || lockedCode == IDLE  ) return false;
		return true;
	}

	public int getLockedCode() {
		// Strips the idle offset: 1005 gives 5, and 1000 gives 0.
		return ( isIdle() ? lockedCode - IDLE : lockedCode );
	}

	public void setLockedCode(int value) {
		int tmp = lockedCode;
		// Keeps the idle flag when a reason is set: idle 1005 set to 3 becomes 1003, but setting 0
		// stores plain 0 and so also drops the flag.
		if ( isIdle() && value > 0 ) lockedCode = IDLE + value; 
		else lockedCode = value;
		firePropertyChange( LOCKED_CODE, new Integer(tmp), new Integer(lockedCode) );
	}

	public Date getLockedDate() {
		return lockedDate;
	}

	public void setLockedDate(Date value) {
		Date tmp = lockedDate;
		lockedDate = value;
		firePropertyChange( LOCKED_DATE, tmp, lockedDate );
	}

	public String getLockedComment() {
		return lockedComment;
	}

	public void setLockedComment(String value) {
		String tmp = lockedComment;
		lockedComment = value;
		firePropertyChange( LOCKED_COMMENT, tmp, lockedComment );
	}

	public void hold() {
		setIdle( true );
	}

	public int validate() {
		// A key with no dates and code 0 is valid without reading the clock.
		if ( endDate == null && beginDate == null && lockedCode == 0 ) return OK;
		
		long currentDate = new Date().getTime();
	
		// A lock counts only once its date has passed, and it wins over the date checks; the raw
		// field is returned, so an idle lock comes back as 1005, not 5. A code with no lock date
		// is not reported here.
		if ( lockedDate != null && (currentDate - lockedDate.getTime()) > 0 )
			return lockedCode;
	
		if ( beginDate != null && (currentDate - beginDate.getTime()) < 0 )
			return NO_BEGINING;
		// Expiry has one day of grace: with endDate at 10.01 00:00, the result is still OK until
		// 11.01 00:00.
		if ( endDate != null && (endDate.getTime() - currentDate + DAY_LEN) < 0 )
			return BE_FINISHED;
		
		return OK;
	}

	public boolean equals( Object obj ) {
		if (obj instanceof CryptoKeyInfo) {
			CryptoKeyInfo ki = (CryptoKeyInfo)obj;
			// Compares only lock code and the three dates; key id, type and comment do not take
			// part.
			if ( lockedCode == ki.lockedCode
				&& equalsDate( lockedDate, ki.lockedDate )
				&& equalsDate( beginDate, ki.beginDate )
				&& equalsDate( endDate, ki.endDate ) ) return true;

			return false;
		}
		return false;
	}

	private static final boolean equalsDate( Date d1, Date d2 ) {
		return ( d1 == null ? d2 == null : d1.equals(d2) );
	}

	public void save() throws SQLException {
		// The lock date is fixed up before storing so the saved row is consistent; history is
		// written after, so if super.save() throws, the pending events stay for the next save.
		ensureLockedCorrect();
		super.save();
		logChanges();
	}

	public int getOwnerId() {
		return keyId;
	}

	public int getOwnerType() {
		return keyType;
	}
	
	public static String getLockedDescription( int code ) {
		// Codes outside 0..7 (including idle values such as 1005) get the fallback text instead of
		// an exception.
		return ( code >=0 && code < LOCKED_DESCRIPTIONS.length )
			? LOCKED_DESCRIPTIONS[code]
			: "Не определен";
	}
	
	public String getLockedDescription() {
		int code = getLockedCode();
		StringBuffer result = new StringBuffer( getLockedDescription(code) );
		// Date and reason are appended only for a real lock with a known date; the comment needs
		// the date as well.
		if ( code > 0 && getLockedDate() != null ) {
			result.append(" (с ").append( format.format( getLockedDate() ) ).append(')');
			if ( getLockedComment() != null && getLockedComment().length() != 0 )
				result.append(" по причине '").append(getLockedComment()).append('\'');
		}
		return result.toString();
	}


	public String toString() {
		// An idle key shows only its lock text plus the not-used suffix, without the validity
		// period.
		if ( isIdle() ) return new StringBuffer( String.valueOf( KeyLockEditor.getLockedDescription(getLockedCode()) ) ).append(" - не используется").toString();

		StringBuffer sb = new StringBuffer();
		if ( beginDate != null || endDate != null ) {
			sb.append("Действителен");
			if ( beginDate != null ) {
				sb.append(" c ");
				sb.append(format.format(beginDate));
			}
			if ( endDate != null ) {
				sb.append(" по ");
				sb.append(format.format(endDate));
			}
			sb.append(" , ");
		}
		sb.append( KeyLockEditor.getLockedDescription(getLockedCode() ) );
		return sb.toString();
	}

	/**
	 * One slot per property index, created on the first change; transient, so pending events are
	 * not serialized.
	 */
	private transient CryptoKeyInfoChangeEvent[] changeLog;

	private void logChanges() {
		// Each entry that has changes is written with history event code 36 and cleared on
		// success; entries that fail stay and are retried on the next save().
		for ( int i=0; changeLog != null && i<changeLog.length; i++ )
			if ( changeLog[i] != null && changeLog[i].haveChanges() )
				try {
					EventsHistory.addSystemHistoryRecord(
						Session.getSessionID(),
						36,
						changeLog[i].getPropertyName(),
						changeLog[i].getValue() );
					changeLog[i] = null; // убираем - записано!
				}
				catch ( Exception e ) {
					Msg.logMessage( "Не удалось учесть изменения информации о ключе: "
						+ Session.getSessionID() + " "
						+ changeLog[i].getPropertyName() + " " + changeLog[i].getValue() );
					Msg.logStackTrace( e );
				}
	}

	private void firePropertyChange( int prop, Object oldValue, Object newValue) {
		if ( changeLog == null ) changeLog = new CryptoKeyInfoChangeEvent[5];
		// Repeated sets before a save merge into one event that keeps the first old value:
		// beginDate A→B→C is logged as A→C.
		CryptoKeyInfoChangeEvent old = changeLog[prop];
		CryptoKeyInfoChangeEvent evt;
		if ( old != null ) {
			evt = new CryptoKeyInfoChangeEvent( this, prop, old.getOldValue(), newValue );
		}
		else {
			evt = new CryptoKeyInfoChangeEvent( this, prop, oldValue, newValue );
		}
		changeLog[prop] = evt;
	}

	private void ensureLockedCorrect() {
		if ( isLocked() ) { // Если заблокирован
			// если не стоит дата - ставим текущую
			if ( lockedDate == null ) setLockedDate( new java.util.Date() );
		}
		else lockedDate = null; // если разблокирован - убираем дату
	}

	//**********************************************************************************************

	void setKeyId( int id ) {
		keyId = id;
	}
	
	/**
	 * Assigns the owning key and its type before saving, so the stored row is tied to that key.
	 */
	void save( int id, int type ) throws SQLException {
		this.keyId = id;
		this.keyType = type;
		save();
	}

	/**
	 * Returned by getOwnerId()/getOwnerType(); keyType is SIGN_KEY or CIPHER_KEY when built
	 * through the constructors.
	 */
	private int keyId;
	private int keyType;

	private Date beginDate;
	private Date endDate;
	private Date lockedDate;
	private int lockedCode;
	private String lockedComment;

	static {
		// Registers the query-name prefix that getInfoForKey's "ByKeyId" lookup is resolved under.
		registerQueryPrefix( CryptoKeyInfo.class, "CryptoKeyInfo", true );
	}
}
