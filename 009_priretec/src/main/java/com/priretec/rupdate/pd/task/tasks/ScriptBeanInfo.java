/*
 * Describes the three write-only properties of Script for the JavaBeans Introspector. It also
 * attaches the allowed script language names to the language descriptor, where
 * Script.PropertyValidator reads them under the key LANGUAGES.
 */
package com.priretec.rupdate.pd.task.tasks;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ScriptBeanInfo extends SimpleBeanInfo {

  private static final Class<Script> BEAN_CLASS = Script.class;
  static String[] LANGUAGES = {
      "javascript",
      "jpython",
      "javaclass",
      "java",
  };

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // A null read method makes each property write-only. Marking language as constrained flags
      // its setter as vetoable.
      PropertyDescriptor language = new PropertyDescriptor(
          "language", BEAN_CLASS,
          null, "setLanguage");
      language.setConstrained(true);
      language.setValue("LANGUAGES", LANGUAGES);
      PropertyDescriptor filename = new PropertyDescriptor(
          "filename", BEAN_CLASS,
          null, "setFilename");
      PropertyDescriptor code = new PropertyDescriptor(
          "code", BEAN_CLASS,
          null, "setCode");

      PropertyDescriptor[] pds = {language, filename, code};
      return pds;
    } catch (IntrospectionException ex) {
      throw new Error(ex.toString());
    }
  }

}
