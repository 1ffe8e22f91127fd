/*
 * Looks up UI strings in the XML-backed Labels bundle, which is loaded once at class
 * initialisation for the default locale. A lookup with a locale loads that locale's bundle on each
 * call; a null locale uses the preloaded bundle. A missing key comes back wrapped in exclamation
 * marks instead of throwing.
 */
package com.priretec.courier.admin.income;

import com.priretec.util.xml.XMLResourceBundleControl;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Labels
{
  public static final String RESOURCE_BUNDLE_BASE_NAME = "com.priretec.courier.admin.income.Labels";

  private static final ResourceBundle LOCALE_SPECIFIC_BUNDLE;

  static  {
    LOCALE_SPECIFIC_BUNDLE = ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE_NAME, new XMLResourceBundleControl());
  }

  public static String getLabel(String key, Locale locale)
  {
    try {
      ResourceBundle bundle;
      if (locale != null)  {
        bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE_NAME, locale, new XMLResourceBundleControl());
      }
      else {
        bundle = LOCALE_SPECIFIC_BUNDLE;
      }
      return bundle.getString(key);
    }
    catch (MissingResourceException e)  {
      // E.g. a missing key "x.label" gives "!x.label!"; a missing bundle for the given locale also
      // lands here.
      return '!' + key + '!';
    }
  }

/**
 * возвращает просто строку
 * @param key String
 * @return String
 */
  public static String getLabel(String key)
  {
    try {
      return LOCALE_SPECIFIC_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)  {
      return '!' + key + '!';
    }
  }

}
