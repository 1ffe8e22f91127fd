package com.priretec.courier.crypto;

import com.priretec.courier.app.Session;
import com.priretec.courier.manager.keepassistent.CryptoKeyInfoKeepAssistent;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.Msg;
import com.priretec.util.db.annotation.RegItemDefinition;

import java.sql.PreparedStatement;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

@RegItemDefinition(queryPrefix="CryptoKeyInfo",
                   useCache=true,
                   assistent=CryptoKeyInfoKeepAssistent.class)
public class CryptoKeyInfo extends DBMSObject implements Cloneable
{
	static final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

	/** Тип для информации о ключе подписи */
	public static final int SIGN_KEY = 1;
	/** Тип для информации о ключе шифрования */
	public static final int CIPHER_KEY = 2;

	/**
	 * Indexes into propertyName and changeLog; the two must stay in the same order.
	 */
	private static final int BEGIN_DATE = 0, END_DATE = 1;
	private static final int LOCKED_DATE = 2, LOCKED_CODE = 3, LOCKED_COMMENT = 4;
	private static final String[] propertyName =	{"BEGIN_DATE", "END_DATE", "LOCKED_DATE", "LOCKED_CODE", "LOCKED_COMMENT"};

	public static String getPropertyName(int field)
	{
		return propertyName[field];
	}

	/**
	 * Indexed directly by the lock code with the idle offset removed; index 0 means not locked.
	 */
	public static final String[] LOCKED_DESCRIPTIONS =
		{"Не блокирован" ,
		"Ключ скомпрометирован" ,
		"Компрометация центра сертификации" ,
		"Смена принадлежности" ,
		"Заменён сертификат" ,
		"Работа прекращена" ,
		"Действие ключа приостановлено" ,
		"Ключ блокирован" } ;
	/**
	 * Added on top of a lock reason to mark the key as idle while keeping the reason. For example,
	 * reason 2 while idle is stored as 1002, and getLockedCode() returns 2.
	 */
	private static final int IDLE = 1000;
	static final long DAY_LEN = 24 * 60 * 60 * 1000;

	/** Информация корректна */
	public static final int OK = 0;
	/** До начала действия */
	public static final int NO_BEGINING = -1;
	/** После окончания действия */
	public static final int BE_FINISHED = -2;
	/** Без указания причины */
	public static final int UNKNOW = 7;
	/** Ключ скомпрометирован */
	public static final int COMPROMISE_KEY = 1;
	/** Компрометация центра сертификации */
	public static final int COMPROMISE_CENTER = 2;
	/** Смена принадлежности */
	public static final int CHANGE_MEMBER = 3;
	/** Заменён сертификат */
	public static final int CHANGE_CERTIFICATE = 4;
	/** Работа прекращена */
	public static final int STOP_USE = 5;
	/** Действие ключа приостановлено */
	public static final int HOLD_USE = 6;

	/** KeyId ключа, описываемого данной информацией */
	private int keyId;
	/** KeyType типа описываемого ключа */
	private int keyType;
	/** Начало действия сертификата */
	private Date beginDate;
	/** Конец действия сертификата */
	private Date endDate;
	/** Дата блокировки */
	private Date lockedDate;
	/** Причина блокировки */
	private int lockedCode;
	/** Комментарий к причине блокировки */
	private String lockedComment;
	/** Кодированный сертификат ключа */
	private byte[] encode;

	private transient CryptoKeyInfoChangeEvent[] changeLog;

	/**
	 * Удаление всей инфы о ключах!!
	*/
	public static void clearInfo()
	{
		PreparedStatement ps = null;
		try
		{
			// Removes every row of KeyInfo, not just the rows for one key. Errors are logged and
			// not rethrown.
			ps = DBMS.getSystemDBMS().prepareStatement("DELETE FROM KeyInfo");
			ps.executeUpdate();
		}
		catch(Exception ex)
		{
			Msg.logStackTrace(ex);
		}
		finally
		{
			if(ps != null)
				try { ps.close(); }
				catch(Exception ex) { Msg.logStackTrace(ex); }
		}
	}

	/**
	* Загрузка инфы для одного ключа
	* @param keyId - id ключа
	* @param keyType - тип ключа
	*/
	public static CryptoKeyInfo getInfoForKey(int keyId, int keyType) throws SQLException
	{
		return (CryptoKeyInfo)getDBMSObject(CryptoKeyInfo.class, "ByKeyId", new Object[]{new Integer(keyId), new Integer(keyType)});
	}

	public CryptoKeyInfo()
	{
		this(SIGN_KEY);
	}

	public CryptoKeyInfo(int type)
	{
		this.keyType = type;
	}

	/**
	* Начало действия сертификата
	*/
	public Date getBeginDate()
	{
		return beginDate;
	}
	public void setBeginDate(Date begin)
	{
		Date oldValue = beginDate;
		beginDate = begin;
		firePropertyChange(BEGIN_DATE, oldValue, beginDate);
	}

	/**
	* Конец действия сертификата
	*/
	public Date getEndDate()
	{
		return endDate;
	}
	public void setEndDate(Date endDate)
	{
		Date oldValue = this.endDate;
		this.endDate = endDate;
		firePropertyChange(END_DATE, oldValue, this.endDate);
	}

	/**
	* true - ключ заблокирован с кодом занятости
	*/
	public boolean isIdle()
	{
		if(this.lockedCode >= IDLE)
			return true;
		else
			return false;
	}
	/**
	* true - ключ заблокирован с кодом занятости
	* изм-е статуса с уведомлением слушателей
	*/
	public void setIdle(boolean idle)
	{
		// Only a locked key can be marked idle or un-idled; for an unlocked key this is a no-op.
		if(isLocked())
		{
			int oldValue = this.lockedCode;
			// getLockedCode() strips any existing offset first, so repeated calls never stack it.
			// With 1002, setIdle(false) gives 2 and setIdle(true) gives 1002 again.
			this.lockedCode = getLockedCode() + (idle ? IDLE : 0);
			firePropertyChange(LOCKED_CODE, new Integer(oldValue), new Integer(this.lockedCode));
		}
	}

	public boolean isLocked()
	{
		// A stored 0 or a bare 1000 (idle with no reason) both count as not locked. Any other
		// value, including a negative one, counts as locked.
		if((lockedCode == 0) || (lockedCode == IDLE))
			return false;
		else
			return true;
	}

	public int getLockedCode()
	{
		return isIdle() ? lockedCode - IDLE : lockedCode;
	}
	public void setLockedCode(int code)
	{
		int oldValue = lockedCode;
		// While idle, a positive code keeps the offset: 1002 plus setLockedCode(5) gives 1005. A
		// code of zero or less drops the idle mark as well.
		if(!isIdle() || code <= 0)
			lockedCode = code;
		else
			lockedCode = IDLE + code;
		firePropertyChange(LOCKED_CODE, new Integer(oldValue), new Integer(lockedCode));
	}

	public Date getLockedDate()
	{
		return lockedDate;
	}
	/**
	* Установка даты блокировки
	*/
	public void setLockedDate(Date lockedDate)
	{
		Date oldValue = this.lockedDate;
		this.lockedDate = lockedDate;
		firePropertyChange(LOCKED_DATE, oldValue, this.lockedDate);
	}

	public String getLockedComment()
	{
		return lockedComment;
	}
	/**
	* Установка комментария к причине блокировки
	*/
	public void setLockedComment(String comment)
	{
		String oldValue = this.lockedComment;
		this.lockedComment = comment;
		firePropertyChange(LOCKED_COMMENT, oldValue, this.lockedComment);
	}

	/**
	* Блокировка с кодом занятости
	*/
	public void hold()
	{
		setIdle(true);
	}
	/**
	* Проверка корректности информации о ключе по датам действия и блокировки
	* @return условный код корректности информации
	*<br> OK - информация соответствует текущей дате
	*<br> NO_BEGINING - <code> currentDate - beginDate < 0 </code>
	*<br> BE_FINISHED - <code> endDate - currentDate < 0 </code>
	*<br> иначе - код блокировки ключа
	*/
	public int validate()
	{
		// A record with no dates and no lock is treated as valid without reading the clock.
		if(this.endDate == null && this.beginDate == null && this.lockedCode == 0)
			return OK;

		long currentDate = new Date().getTime();
		// The lock is checked before the validity period and wins once its date has passed. The
		// raw stored code is returned, so an idle key yields a value of 1000 or more. A lock dated
		// in the future is ignored here.
		if(lockedDate != null && currentDate - lockedDate.getTime() > 0)
			return this.lockedCode;

		if(beginDate != null && currentDate - beginDate.getTime() < 0)
			return NO_BEGINING;

		if(endDate != null && endDate.getTime() < currentDate)
			return BE_FINISHED;

		return OK;
	}

	/**
	* Проверка ключа на дату: блокировка, начало и окончание действия
	* @throws KeyLockedException ключ блокирован к этой дате
	* @throws CertificateNotYetValidException до начала действия
	* @throws CertificateExpiredException после окончания действия
	*/
	public void validate(Date checkDate) throws CertificateException
	{
		long date = checkDate.getTime();
		// Same order as validate(): a lock already in force wins over the validity period.
		if(lockedDate != null && date - lockedDate.getTime() > 0)
			throw new KeyLockedException(getLockedDescription());

		if(beginDate != null && date - beginDate.getTime() < 0)
			throw new CertificateNotYetValidException("Ключ действует с " + format.format(beginDate));

		if(endDate != null && endDate.getTime() < date)
			throw new CertificateExpiredException("Срок действия ключа истёк " + format.format(endDate));
	}

	public byte[] getEncode()
	{
		return encode;
	}

	public void setEncode(byte[] encode)
	{
		this.encode = encode;
	}

	public void setOwnerType(int type)
	{
		keyType = type;
	}

	/**
	 * A copy of the dates and the lock, kept by the key dialogs to restore a rejected edit.
	 */
	public Object clone()
	{
		try
		{
			CryptoKeyInfo copy = (CryptoKeyInfo)super.clone();
			if(changeLog != null)
				copy.changeLog = changeLog.clone();
			return copy;
		}
		catch(CloneNotSupportedException ex)
		{
			throw new InternalError(ex);
		}
	}

	public boolean equals(Object o)
	{
		if(o instanceof CryptoKeyInfo)
		{
			CryptoKeyInfo ki = (CryptoKeyInfo)o;
			// Compares only the lock code and the three dates; key id, key type and comment are
			// ignored.
			if(lockedCode == ki.lockedCode && equalsDate(lockedDate, ki.lockedDate)
				&& equalsDate(beginDate, ki.beginDate) && equalsDate(endDate, ki.endDate))
				return true;
		}
		return false;
	}

	public void save() throws SQLException
	{
		// Runs before the write so a locked record is stored with a lock date. History is written
		// only after super.save() returns, so a failed save logs nothing.
		ensureLockedCorrect();
		super.save();
		logChanges();
	}

	public int getOwnerId()
	{
		return keyId;
	}

	public int getOwnerType()
	{
		return keyType;
	}

	/**
	* @param code - причина блокировки
	* @return расшифровка причины блокировки ключа
	*/
	public static String getLockedDescription(int code)
	{
		// Codes outside the table fall back to a fixed "undefined" text instead of throwing.
		return code >= 0 && code < LOCKED_DESCRIPTIONS.length ? LOCKED_DESCRIPTIONS[code] : "Не определен";
	}

	/**
	* @return расшифровка причины блокировки ключа
	*/
	public String getLockedDescription()
	{
		int code = getLockedCode();
		StringBuffer result = new StringBuffer(getLockedDescription(code));
		// The date and comment are added only for a real lock reason.
		if(code > 0 && getLockedDate() != null)
		{
			result.append(" (с ").append(format.format(getLockedDate())).append(')');
			if(getLockedComment() != null && getLockedComment().length() != 0)
				result.append(" по причине '").append(getLockedComment()).append('\'');
		}
		return result.toString();
	}

	public String toString()
	{
		if(isIdle())
			return new StringBuffer(String.valueOf(getLockedDescription(getLockedCode())))
				.append(" - не используется").toString();
		StringBuffer sb = new StringBuffer();
		// The validity period is shown when either date is set.
		if(this.beginDate != null || this.endDate != null)
		{
			sb.append("Действителен");
			if(beginDate != null)
			{
				sb.append(" c ");
				sb.append(format.format(beginDate));
			}
			if(this.endDate != null)
			{
				sb.append(" по ");
				sb.append(format.format(this.endDate ));
			}
			sb.append(" , ");
		}
		sb.append(getLockedDescription(getLockedCode()));
		return sb.toString();
	}

	public void logChanges()
	{
		for(int i=0; changeLog != null && i < changeLog.length; i++)
		{
			if(changeLog[i] != null && changeLog[i].haveChanges())
			{

				try
				{
					EventsHistory.addSystemHistoryRecord(Session.getSessionID(), EventType.CHANGE_KEY_INFO,
												changeLog[i].getPropertyName(), changeLog[i].getValue());
					// Logged entries are dropped. An entry that failed to log stays and is tried
					// again on the next save.
					changeLog[i] = null;
				}
				catch(Exception ex)
				{
					Msg.logMessage("Не удалось учесть изменения информации о ключе: "+Session.getSessionID()
										+ " "+ changeLog[i].getPropertyName() + " "+changeLog[i].getValue());
					Msg.logStackTrace(ex);
				}
			}
		}

	}

	private void firePropertyChange(int propertyType, Object oldValue, Object newValue)
	{
		CryptoKeyInfoChangeEvent evt;
		// One slot per property index, sized LOCKED_COMMENT + 1 = 5.
		if(changeLog == null)
			changeLog = new CryptoKeyInfoChangeEvent[LOCKED_COMMENT + 1];
		CryptoKeyInfoChangeEvent old = changeLog[propertyType];
		// A second change before save keeps the first old value, so the log spans from the last
		// save to now.
		if(old != null)
			evt = new CryptoKeyInfoChangeEvent(this, propertyType, old.getOldValue(), newValue);
		else
			evt = new CryptoKeyInfoChangeEvent(this, propertyType, oldValue, newValue);

		changeLog[propertyType] = evt;
	}
	private void ensureLockedCorrect()
	{
		if(isLocked())
		{
			if(lockedDate == null)
				setLockedDate(new Date());
		}
		else
		{
			// Cleared directly rather than through setLockedDate, so clearing the date adds no
			// history entry.
			lockedDate = null;
		}
	}
	public void setKeyId(int id)
		{keyId = id;}
	/**
	 * Sets the owner before saving so the row is written for this key id and type.
	 */
	void save(int id, int type) throws SQLException
		{keyId = id; keyType = type; save();}

	private static final boolean equalsDate(Date d1, Date d2)
		{return d1 == null ? d2 == null : d1.equals(d2);}
}
