/*
 * Checked exception for an invalid parameter that can carry the index of the affected tab;
 * tabIndex stays 0 unless given.
 */
package com.priretec.courier.admin;

public class BadParameterException extends Exception 
	{
		private int tabIndex;

		public BadParameterException()
			{
				this("Неверный параметр");
			}
			
		public BadParameterException(String msg)
			{
				super(msg);
			}

		public BadParameterException(String msg, int tabIndex)
			{
				super(msg);
				this.tabIndex = tabIndex;
			};

		public int getTabIndex() {return tabIndex;};
	}
