/*
 * Holds the settings that every external tool shares: file name, description, display label and
 * argument string. JAXB exposes all of them as XML attributes through the annotated getters.
 * Subclasses read the protected fields directly in execute. toString returns the computed label,
 * so the label is the text shown wherever a tool is turned into a string.
 */
package com.priretec.script.ext;

import javax.xml.bind.annotation.XmlAttribute;

//---------------------------------------------------------
// Класс содержит общую информацию для вызова внешнего инструментального средства.
//---------------------------------------------------------
public abstract class ExternalToolsAdapter implements ITools
{
  //* имя файла (для VBS сценария, внешней программы) *//
  protected String filename;
  //* описание *//
  protected String description;
  //** используется для отображения *//
  protected String label;
  //* аргументы командной строки *//
  protected String args;


  //------------------------------------------------------------------------------------
  // имя файла
  //------------------------------------------------------------------------------------
  public void setFilename(String _filename)
  {
    filename = _filename;
  }
  

  /**
   * JAXB pairs each annotated getter with the setter of the same property, so the XML attribute
   * "desc" fills description through setDescription.
   */
  @XmlAttribute(name="filename")
  public String getFilename()
  {
    return filename;
  }
  
  //------------------------------------------------------------------------------------
  // устанавливает описание ( -desc)
  //------------------------------------------------------------------------------------
  public void setDescription( String _description )
  {
    description = _description;
  }
  
  //------------------------------------------------------------------------------------
  //  описание
  //------------------------------------------------------------------------------------
  @XmlAttribute(name="desc")
  public String getDescription()
  {
    return description;
  }
  
  //------------------------------------------------------------------------------------
  // Устанавливает имя для отображения
  //------------------------------------------------------------------------------------
  public void setLabel(String _label)
  {
    label = _label;
  }
  
  
  @XmlAttribute(name="label")
  public String getLabel()
  {
    // Falls back from label to description to filename: with label null and description "Build" it
    // returns "Build", and with all three null it returns null.
    return (label!=null)?label:(description!=null)?description:filename;
  }
  
  //------------------------------------------------------------------------------------
  // аргументы командной строки
  //------------------------------------------------------------------------------------
  public void setArgs(String _args)
  {
    args = _args;
  }
  
  @XmlAttribute(name="args")
  public String getArgs()
  {
    return args;
  }
  
  
  //------------------------------------------------------------------------------------
  // Выводит label
  //------------------------------------------------------------------------------------
  public String toString()
  {
    // May return null when label, description and filename are all unset.
    return getLabel();
  }
  
}
