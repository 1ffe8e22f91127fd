package com.priretec.courier.action.docedit;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Factory of java.util.Locale objects.
 */
class LocaleFactory {

	/**
	 * Constructor for a LocaleFactory.
	 */
	LocaleFactory() {
	}

	/**
	 * Returns Locale object.
	 */
	Locale getLocale(String localeCode) {
		 // A null code gives a null locale.
		 Locale locale = null;
		if (localeCode != null) {
			 // A code matching a Locale constant name, such as "FRANCE", returns that constant.
			 locale = findAppropriateLocale(localeCode);
			if (locale == null) {
				locale = createLocale(localeCode);
			}
		}
		return locale;
	}

	/**
	 * Returns Locale object created according passed code.
	 */
	private Locale createLocale(String localeCode) {
		 // The same code serves as language and country, e.g. "ru" gives ru_RU.
		 String lang = localeCode.toLowerCase();
		 String country = localeCode.toUpperCase();
		 return new Locale(lang, country);
	}

	/**
	 * Tries to return appropriate
	 * static constant Locale object for
	 * the given locale code.
	 * Returns null if no appropriate constant found.
	 */
	private Locale findAppropriateLocale(String localeCode) {
		 Locale result = null;
		try {
			 Class clazz = Locale.class;
			 Field f = clazz.getDeclaredField(localeCode);
			result = (Locale) f.get(null);
		} catch (Exception ignore) {
			//we'll create custom object here now
		}
		return result;
	}
}
