package com.priretec.courier.admin.license;

import com.priretec.courier.doc.ICourierLicense;

/**
 * Расширение, предоставляющее лицензионную информацию.
 * Класс просто возвращает вкратце информацию о лицензии.
 */

final public class License implements ICourierLicense{


	/**
	 * Время выдачи лицензии
	 */
	public long getIssueTime() {
		return 1197406800000L;
	}

	/**
	 * Время окончания срока действия
	 */
	public long getExpireTime() {
		
		// Лицензия вечная
		return -1;	
	}

	/**
	 * Текстовая информация о владельце
	 */
	public String getOwner(){
		return "АРМ \"Страхователь\"";
	}
	
	/**
	 * Текстовая информация о получателе
	 */
	
	public String getResponce(){
		return "Компания-Пример";
	}

	/**
	 * Уникальный в рамках сказанной выше информации идентификатор лицензии, 
	 * по которому она может быть найдена (занесена в БД)
	 */
	public String getLicenseIdentifier(){
		// The identifier is kept in LicenseID, and its package-private getter requires this class
		// to stay in the same package.
		return LicenseID.getID();
	}

	/**
	 * Limits are constants, and the stateless class reports identical values from every instance.
	 */
	public int getLocalOrgLimit() {
		return 1;
	}

	public int getExternalOrgLimit() {
		return 2;
	}


}
