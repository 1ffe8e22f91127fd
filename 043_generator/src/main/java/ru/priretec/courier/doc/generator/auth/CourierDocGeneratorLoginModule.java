/*
 * Reuses the admin login module and changes only the message shown when the user lacks rights to
 * start the generator.
 */
package ru.priretec.courier.doc.generator.auth;

import com.priretec.courier.admin.auth.CourierAdminLoginModule;

/**
 * LoginModule для генератора документов
 * 
 * 
 */
public class CourierDocGeneratorLoginModule extends CourierAdminLoginModule {

	protected String getFailedLoginExceptionMessage() {
        return "У Вас нет полномочий для запуска модуля Генератора документов";
	}
}
