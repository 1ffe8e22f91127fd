/*
 * Checked exception whose message is shown to the user when a search condition that already exists
 * is added again.
 */
package com.priretec.courier.search.search;

public class ConditionExistException extends Exception
{

	private static final long serialVersionUID = -8034463103724495058L;

	/**
	 * @param message
	 */
	public ConditionExistException(String message)
	{
		super(message);
	}
}
