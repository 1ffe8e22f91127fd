/*
 * Holds the string keys that administration code uses to look up localized messages in the Courier
 * resource bundles. The interface has only constants, so classes can refer to them or implement it
 * to use them unqualified.
 */
package com.priretec.courier.admin;

/**
 * Поддержка локализованных сообщений на различных языках пакета Courier и его расширений.
 */
public interface AdminMessagesKeys
{
	// здесь перечисляются все строковые ключи для ресурсных пакетов Courier, используемые
	// в интерфейсе администрирования

	public static final String ERROR = "Error";
	/**
	 * Most constants have a value equal to their own name, so the bundle entry uses that same text
	 * as its key.
	 */
	public static final String OWNED_DOCS_PATTERN = "OWNED_DOCS_PATTERN";
	public static final String BELONG_DOCS_PATTERN = "BELONG_DOCS_PATTERN";

	public static final String OWNED_RULES_PATTERN = "OWNED_RULES_PATTERN";
	public static final String OWNED_GROUPS_PATTERN = "OWNED_GROUPS_PATTERN";
	public static final String OWNED_USER_PATTERN = "OWNED_USER_PATTERN";

	/**
	 * This value does not match the constant name. Bundle entries must use the value exactly as
	 * written, not the constant name.
	 */
	public static final String NO_LICENSE = "NO_LOCENSE";

	public static final String LICENSES_NUMBER_EXCEEDED = "LICENSES_NUMBER_EXCEEDED";

	public static final String LINK_TYPE_IN_USE = "LINK_TYPE_IN_USE";
	public static final String NEW_LIST = "NEW_LIST";
	public static final String HAVE_ASSIGNED_DOC_TYPES = "HAVE_ASSIGNED_DOC_TYPES";
	public static final String ROUTE_IN_USE = "ROUTE_IN_USE";
	public static final String TITLE_IN_USE = "TITLE_IN_USE";

	/**
	 * Tooltip keys, one for each of the user, document type and organization entries.
	 */
	public static final String USER_TOOLTIP = "USER_TOOLTIP";
	public static final String DOCTYPE_TOOLTIP = "DOCTYPE_TOOLTIP";
	public static final String ORG_TOOLTIP = "ORG_TOOLTIP";

	/**
	 * Keys with the UserRouteView_ prefix group that view's messages under one prefix, so they
	 * cannot clash with other keys in the bundle.
	 */
	public static final String UserRouteView_ERROR_GET_DOC_TYPE_LIST = "UserRouteView_ERROR_GET_DOC_TYPE_LIST";
	public static final String UserRouteView_SELECT_DOC_TYPE = "UserRouteView_SELECT_DOC_TYPE";
	public static final String UserRouteView_QUERY_TITLE = "UserRouteView_QUERY_TITLE";
	public static final String UserRouteView_ERROR_ADD_DOC_TYPES = "UserRouteView_ERROR_ADD_DOC_TYPES";
	public static final String UserRouteView_ADD_DOC_TYPE = "UserRouteView_ADD_DOC_TYPE";
	public static final String UserRouteView_NO_DOC_TYPE_SELECTED = "UserRouteView_NO_DOC_TYPE_SELECTED";
	public static final String UserRouteView_ERROR_ADD_ROUTE = "UserRouteView_ERROR_ADD_ROUTE";
	public static final String UserRouteView_ADD_FOR_DOC_TYPE_TOOLTIP = "UserRouteView_ADD_FOR_DOC_TYPE_TOOLTIP";
	public static final String UserRouteView_ADD_FOR_DOC_TYPE = "UserRouteView_ADD_FOR_DOC_TYPE";
	public static final String UserRouteView_ADD_EXTERNAL_ORG = "UserRouteView_ADD_EXTERNAL_ORG";
	public static final String UserRouteView_NO_USER_SELECTED = "UserRouteView_NO_USER_SELECTED";
}
