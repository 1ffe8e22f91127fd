package com.priretec.license;

/**
 * Лицензия: сведения о выдаче, сроке действия и идентификатор, по которому проверяется её
 * подлинность.
 */
public interface ILicense {

	/**
	 * Время выдачи лицензии (миллисекунды от начала эпохи)
	 */
	public long getIssueTime();

	/**
	 * Время окончания срока действия; -1 - лицензия бессрочная
	 */
	public long getExpireTime();

	/**
	 * Текстовая информация о владельце
	 */
	public String getOwner();

	/**
	 * Текстовая информация о получателе
	 */
	public String getResponce();

	/**
	 * Идентификатор лицензии
	 */
	public String getLicenseIdentifier();
}
