/*
 * Names one print layout of a document type: a display name plus a form file and a page config
 * file in one directory. Variants are equal and hashed by name ignoring case, and they sort with
 * the DEFAULT_NAME variant first.
 */
package com.priretec.courier.view.docview.form;

import java.io.File;

public class PrintFormVariant implements Comparable<PrintFormVariant>
{
  public static final String DEFAULT_NAME = "По умолчанию";

  private String name;
  private String formFileName;
  private String configFileName;
  private File path;

  public PrintFormVariant(String name, File path, String formFileName, String configFileName)
  {
    this.path = path;
    this.formFileName = formFileName;
    this.configFileName = configFileName;
    this.name = name;
  }

  @Override
  public String toString()
  {
    return name;
  }

  @Override
  public boolean equals(Object obj)
  {
     // Compares against obj's toString, so a plain String holding the name also matches.
     return name.equalsIgnoreCase(obj.toString());
  }

  @Override
  public int hashCode()
  {
    int h = 0;
    for (int i = 0; i < name.length(); i++)
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
    return h;
  }

  public int compareTo(PrintFormVariant other)
  {
    if (this==other)
      return 0;
    // The check is by reference, so only a name that is the DEFAULT_NAME constant itself sorts
    // first.
    if (name==DEFAULT_NAME)
      return -1;
    PrintFormVariant v = other;
    if (v.name==DEFAULT_NAME)
      return 1;
    return name.compareToIgnoreCase(v.name);
  }

  public File getFormFile()
  {
    return new File(path, formFileName);
  }

  public File getConfigFile()
  {
    return new File(path, configFileName);
  }

}
