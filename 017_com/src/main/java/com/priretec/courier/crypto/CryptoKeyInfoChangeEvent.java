/*
 * Property-change event for a CryptoKeyInfo, named by a field index and stamped with its creation
 * time. It can render the new value as text, with a Date going through CryptoKeyInfo.format.
 */
package com.priretec.courier.crypto;

import java.beans.PropertyChangeEvent;
import java.util.Date;

public class CryptoKeyInfoChangeEvent extends PropertyChangeEvent
{
	private Date eventTime;

	public CryptoKeyInfoChangeEvent(CryptoKeyInfo info, int field, Object oldValue, Object newValue)
	{
		super(info, CryptoKeyInfo.getPropertyName(field), oldValue, newValue);
		eventTime = new Date();
	}

	public Date getEventTime()
	{
		return eventTime;
	}

	public String getValue()
	{
		Object value = super.getNewValue();
		if ( value instanceof Date )
		{
			return CryptoKeyInfo.format.format((Date)value);
		}
		return value == null? "" : value.toString();
	}

	public boolean haveChanges()
	{
		Object value = getOldValue();
		// A null old value counts as changed only if the new value is non-null; otherwise equals
		// decides.
		return value == null? getNewValue() != null : !value.equals(getNewValue());
	}
}
