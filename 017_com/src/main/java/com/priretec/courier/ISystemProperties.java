/*
 * Holds string constants that name groups of the application's system properties. Each value is
 * the exact key text, so editing a value changes the key itself, not just the constant.
 */
package com.priretec.courier;

/**
 * Названия групп системных свойств приложения.
 */
public interface ISystemProperties {

	public static final String MENU_DESC = "MenuDesc";
	public static final String PROCESS_INCOME_NAME = "ProcessIncomeName";
	public static final String CACHE_DESCRIPTION = "CacheDescription";
	public static final String KEY_SHOW_ATTRIBUTE_TABS = "ShowAttributeTabs";
	public static final String COUNT_EXCHANGE = "countExchange";
	public static final String SEPARATE_SIGN_FROM_CHECK = "SeparateSignFromCheck";
	
}    // ISystemProperties
