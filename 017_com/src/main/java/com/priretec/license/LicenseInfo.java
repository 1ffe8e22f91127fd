package com.priretec.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Загружает класс лицензии по имени и выдаёт сведения о ней в виде текста. Подлинность лицензии
 * здесь не проверяется: это делают вызывающие по отпечатку класса.
 */
public class LicenseInfo {

	private final ILicense license;
	private final Locale locale;

	/**
	 * @param licenseClass полное имя класса лицензии
	 * @param locale язык дат в тексте сведений
	 * @throws IllegalLicenseException класс не найден или не является лицензией
	 */
	public LicenseInfo(String licenseClass, Locale locale) throws IllegalLicenseException {
		this.locale = locale;
		try {
			Object object = Class.forName(licenseClass).getDeclaredConstructor().newInstance();
			if (!(object instanceof ILicense))
				throw new IllegalLicenseException("Лицензия не определена!");
			license = (ILicense) object;
		}
		catch (IllegalLicenseException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new IllegalLicenseException("Лицензия не определена!", ex);
		}
	}

	public ILicense getLicense() {
		return license;
	}

	/**
	 * Текст сведений: получатель, владелец, дата выдачи и срок действия.
	 */
	public String getLicenseInfo() {
		DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, locale);
		StringBuffer sb = new StringBuffer("Лицензия");
		sb.append("\n   Получатель:    ").append(license.getResponce());
		sb.append("\n   Владелец:      ").append(license.getOwner());
		sb.append("\n   Выдана:        ").append(format.format(new Date(license.getIssueTime())));
		sb.append("\n   Действует до:  ");
		if (license.getExpireTime() == -1)
			sb.append("бессрочно");
		else
			sb.append(format.format(new Date(license.getExpireTime())));
		return sb.toString();
	}
}
