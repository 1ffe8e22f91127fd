package com.priretec.courier.admin;

/**
 * Варианты свойств системы администрирования.
 */
public enum AdminSystemProperties
{
	/**
	 * Constant names serve as property keys; AdminHelpInit looks up AdminHelpSet by name().
	 */
	AdminHelpSet, AdminTitle, DefaultMenu, NewOrgDesc;
}
