/*
 * Login module for the backup tool; it inherits all of CourierAdminLoginModule's behaviour and
 * only replaces the failure message.
 */
package ru.priretec.backup.auth;

import com.priretec.courier.admin.auth.CourierAdminLoginModule;

public class CourierBackUPLoginModule extends CourierAdminLoginModule {

	@Override
	protected String getFailedLoginExceptionMessage() {
		return "У Вас нет полномочий для запуска модуля Резервного копирования";
	}

}
