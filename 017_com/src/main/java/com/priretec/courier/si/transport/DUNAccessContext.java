/*
 * Holds dial-up settings for reaching a transport network: whether to dial, a phone book entry
 * name, credentials, attempts per number, the pause between attempts in seconds, and a list of
 * numbers. DUNTransport reads these while connecting. It takes numbers one at a time through
 * getNextNumber and reports the number that answered through setSuccessPhone, and both calls
 * delegate to the PhoneNumberList.
 */
package com.priretec.courier.si.transport;

import com.priretec.net.dun.pd.Credentials;
import com.priretec.net.dun.pd.DUNException;
import com.priretec.net.dun.pd.DUNSystem;
import com.priretec.net.dun.pd.PhoneBook;
import com.priretec.net.dun.pd.PhoneBookEntry;
import com.priretec.net.dun.pd.PhoneNumber;

/**
* Контекст доступа к сети передачи с дозвоном по телефонным номерам.
*/
public class DUNAccessContext extends AccessContext
{
    private boolean useDUN;
    private String dunEntryName;
    private String dunUserName;
    private String dunPassword;
    private int maxAttempts;
    private int pauseBetweenAttempts;
    private PhoneNumberList phoneList;
    
    /**
     * Fixed version id of the serialized form; changing it makes contexts serialized earlier
     * unreadable.
     */
    static final long serialVersionUID = 4445744402251790786L;
	
	/**
	 * useDUN is not touched here, so it keeps its current value.
	 */
	public void setDefaults()
	{
		dunEntryName = "";
		dunUserName = "";
		dunPassword = "";
		maxAttempts = 10;
		pauseBetweenAttempts = 15;
		phoneList = new PhoneNumberList();
	}
    
	public boolean isUseDUN()
	{
		return useDUN;
	}

	public void setUseDUN(boolean _useDUN)
	{
		useDUN = _useDUN;
	}

	public String getDUNEntryName()
	{
		return dunEntryName;
	}

	public void setDUNEntryName(String _dunEntryName)
	{
		dunEntryName = _dunEntryName;
	}

	public String getDUNUserName()
	{
		return dunUserName;
	}

	public void setDUNUserName(String _dunUserName)
	{
		dunUserName = _dunUserName;
	}

	public String getDUNPassword()
	{
		return dunPassword;
	}

	public void setDUNPassword(String _dunPassword)
	{
		dunPassword = _dunPassword;
	}

	public int getMaxAttempts()
	{
		return maxAttempts;
	}

	public void setMaxAttempts(int _maxAttempts)
	{
		maxAttempts = _maxAttempts;
	}

	public int getPauseBetweenAttempts()
	{
		return pauseBetweenAttempts;	
	}

	public void setPauseBetweenAttempts(int _pauseBetweenAttempts)
	{
		pauseBetweenAttempts = _pauseBetweenAttempts;
	}

	public PhoneNumberList getPhoneList()
	{
		return phoneList;
	}

	public void setPhoneList(PhoneNumberList _phoneList)
	{
		phoneList = _phoneList;
	}

	/**
	 * Looks the entry up by name in the system's default phone book on every call.
	 */
	public PhoneBookEntry getDUNEntry()
		throws DUNException
	{
		PhoneBook book =
			DUNSystem.getInstance().getDefaultPhoneBook();
		return book.getEntry(dunEntryName);
	}

	public Credentials getDUNCredentials()
	{
		return new Credentials(dunUserName, dunPassword);
	}

	public PhoneNumber getNextNumber()
	{
		// A null from the list gives null here, which DUNTransport turns into an empty number
		// suffix.
		String phone = phoneList.getNextNumber();
		if(phone == null)
			return null;
		else
			return new PhoneNumber(phone);
	}

	/**
	* Вызывается, если дозвонились до данного номера.
	*/
	public void setSuccessPhone(PhoneNumber phone)
	{
		// Null is ignored, so a connection made without a number leaves the list as it is.
		if(phone != null)
			phoneList.setSuccessPhone(phone.getNumber());
	}

}
