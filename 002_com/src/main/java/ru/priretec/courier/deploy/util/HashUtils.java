package ru.priretec.courier.deploy.util;

import com.priretec.courier.manager.LicenseManager;

import ru.priretec.core.Log;

/**
 * Проверка числа пользователей по лицензии: число рабочих мест читается из лицензии
 * (LicenseManager, с проверкой ее отпечатка). Лицензия, которую прочесть нельзя, дает 0 мест,
 * и проверка не проходит.
 */
public class HashUtils {

	private static final HashUtils instance = new HashUtils();

	private HashUtils() {
	}

	public static HashUtils getInstance() {
		return instance;
	}

	/**
	 * Число рабочих мест по лицензии, 0 - если лицензия не прочитана или не действительна.
	 */
	public int getLicensCount() {
		try {
			return new LicenseManager().getLocalOrgLimit();
		} catch (Exception e) {
			Log.error("Лицензия не определена", e);
			return 0;
		}
	}

	/**
	 * true, если пользователей меньше, чем рабочих мест по лицензии.
	 */
	public boolean checkHash(int usersSize) {
		return usersSize < getLicensCount();
	}
}
