/*
 * JAXB root for a tools configuration: program elements become ExternalProgram entries and script
 * elements become ExternalScript entries. The constructors that take a file store the path and
 * parse it at once. parse opens the file, has XMLPersistence build a separate ToolsConfig from it,
 * and copies that instance's two lists into this one. getToolsList then merges both kinds into one
 * list of ExternalToolsAdapter, with programs first.
 */
package com.priretec.script.ext;

import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

//---------------------------------------------------------
//  Корневой класс насторойки
//---------------------------------------------------------
@XmlRootElement(name="tools")
public class ToolsConfig
{
  /**
   * This field is read only by parse.
   */
  private File configFile;  
  /**
   * The lists start empty with capacity 2. parse replaces them with the loaded instance's lists
   * instead of adding to them, so a second parse discards the earlier entries.
   */
  private List<ExternalProgram> programList = new ArrayList<ExternalProgram>(2);
  private List<ExternalScript> scriptList = new ArrayList<ExternalScript>(2);
  


  //------------------------------------------------------------------------------------
  // Конструктор
  //------------------------------------------------------------------------------------
  public ToolsConfig()
  {
  }
    
    
  //------------------------------------------------------------------------------------
  // Конструктор
  //------------------------------------------------------------------------------------
  public ToolsConfig( String _configFile )
    throws ToolsException
  {
    setConfigFile( _configFile );
    parse();
  }
    


  //------------------------------------------------------------------------------------
  // Конструктор
  //------------------------------------------------------------------------------------
  public ToolsConfig( File _configFile )
    throws ToolsException
  {
    setConfigFile( _configFile );
    parse();
  }
  
  
  //------------------------------------------------------------------------------------
  // Устанавливает configFile
  //------------------------------------------------------------------------------------
  public void setConfigFile( String _configFile )
  {
    setConfigFile( new File( _configFile ) );  
  }
  
  
  //------------------------------------------------------------------------------------
  // Устанавливает configFile
  //------------------------------------------------------------------------------------
  public void setConfigFile( File _configFile )
  {
    configFile = _configFile;
  }
  
  
  //------------------------------------------------------------------------------------
  // Возвращает список внешних инструментов
  //------------------------------------------------------------------------------------
  public List<ExternalToolsAdapter> getToolsList()
  {
    
    // Returns a new list on each call, sized to hold both lists: for example, 2 programs and 1
    // script give three entries in that order. Adding to the result does not change this
    // configuration, but the tool objects themselves are shared.
    int size =  getProgramList().size() + getScriptList().size();
    List<ExternalToolsAdapter> result = new ArrayList<ExternalToolsAdapter>( size );
    
    result.addAll(getProgramList());
    result.addAll(getScriptList());
    return result;
  }
  
  
  public void setProgramList( List<ExternalProgram> programList )
  {
    this.programList = programList;
  }
  
  
  @XmlElement(name="program")
  public List<ExternalProgram> getProgramList()
  {
    return programList;
  }
  
  
  public void setScriptList( List<ExternalScript> scriptList )
  {
    this.scriptList = scriptList;
  }
  
  
  @XmlElement(name="script")
  public List<ExternalScript> getScriptList()
  {
    return scriptList;
  }

  
  //------------------------------------------------------------------------------------
  // производит разбор настроечного файла
  //------------------------------------------------------------------------------------
  public void parse()
    throws ToolsException
  {
    try
    {
      // Without a prior setConfigFile, configFile is null and opening fails; that error, a missing
      // file and malformed XML all end as the same ToolsException, with the original as its cause.
      InputStream is = new FileInputStream( configFile );
      try
      {
        ToolsConfig loaded = XMLPersistence.load( ToolsConfig.class, is );
        setProgramList( loaded.getProgramList() );
        setScriptList( loaded.getScriptList() );
      }
      finally
      {
        // Closed in finally so the stream is released even when loading throws.
        is.close();
      }
    }
    catch( Exception ex )
    {
      throw new ToolsException
        ( 
          "Неправильная конфигурация XML", ex 
        );
    }
  }
}
