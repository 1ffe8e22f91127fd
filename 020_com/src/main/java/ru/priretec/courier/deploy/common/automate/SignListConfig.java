package ru.priretec.courier.deploy.common.automate;

import java.util.ArrayList;
import java.util.List;

public class SignListConfig
{
	/**
	 * Starts empty rather than null. The setter stores the caller's list reference as given, null
	 * included.
	 */
	private List signList = new ArrayList();
	
	/**
	 * @param list The signList to set.
	 */
	public void setSignList(List list)
	{
		signList = list;
	}
	
	/**
	 * @return Returns the signList.
	 */
	public List getSignList()
	{
		return signList;
	}
	
}
