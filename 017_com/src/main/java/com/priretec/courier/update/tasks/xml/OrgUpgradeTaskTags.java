package com.priretec.courier.update.tasks.xml;

/**
 * Интерфейс, описывающий теги xml задачи для обновления организации. 
 * 
 */
public interface OrgUpgradeTaskTags {

	/**
	 * Root element that wraps all organisations in one document.
	 */
	public final static String TAG_ADD = "add";
	
	//Общие данные для локальной, внешней организации 
	public final static String TAG_EXTERNAL_ORG = "externalOrg";
	public final static String TAG_LOCAL_ORG = "localOrg";
	public final static String ATTR_REPLACE_ORG = "replaceOrg";
	public final static String ATTR_ORG_SYSTEM_NAME="orgSystemName";
	/**
	 * Shares the value "name" with ATTR_NAME_DICT_FIELD; they differ only by the element they
	 * appear on.
	 */
	public final static String ATTR_ORG_NAME="name";
	public final static String ATTR_EXCH_AGREMENT="exchangeAgreement";
	public final static String ATTR_IS_WEB_CLIENT="isWebClient";
	public final static String ATTR_EMAIL="email"; 
	
	//Свойства для локальной организации
	//Символьное имя группы пользователей для групповой папки
	public final static String TAG_ORG_FOLDER_ACCESS = "orgFolderAccess";
	/**
	 * ATTR_GROUP_NAME and ATTR_ABONENT_GROUP_NAME are both "groupName"; the enclosing tag tells
	 * them apart.
	 */
	public final static String ATTR_GROUP_NAME = "groupName";
	
	//Символьное имя пользователя
	public final static String TAG_ORG_USER_ACCESS = "orgUserAccess";
	public final static String ATTR_USER_NAME = "userSystemName";
	
	//Символьное имя абонентской группы 
	public final static String TAG_ABONENT_GROUP = "abonentGroup";
	public final static String ATTR_ABONENT_GROUP_NAME = "groupName";
	
	//Свойства описывающие ключ подписи 
	public final static String TAG_ADD_SIGN = "addSign";
	public final static String ATTR_SIGN_TYPE="type";
	public final static String ATTR_CERT_FILE="certFile";
	public final static String ATTR_IS_CRYPTO="isCrypto";
	public final static String ATTR_USERS="user";
	
	//Свойства справочников:
	public final static String TAG_ADD_DICT = "addDict";
	public final static String ATTR_DICT="dict";
	public final static String TAG_FIELDS="fields";
	public final static String ATTR_NAME_DICT_FIELD="name";
	public final static String ATTR_VALUE_DICT_FIELD="value";
	
	
}
