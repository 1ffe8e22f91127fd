/*
 * Collects script source from files and text, gathers named objects, and runs the whole source
 * through Apache BSF in the chosen language. A caller sets the language, appends code with setSrc
 * and addText in the order it should appear, adds beans, and then calls execute. execute creates a
 * fresh BSFManager, declares each bean and evaluates the joined source once.
 */
package com.priretec.script;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

/**
 * Предоставляет возможность выполнения сценария на Perl, JavaScript и др. Вызов 
 * интерпретатора.
 */
public class BSFScript
{
  //** язык сценариев *//
  private String language;
  //** код сценариев *//
  private String script = "";
  //** бины (т.к. объекты) *//
  private Hashtable<String, Object> beans = new Hashtable<String, Object>();
  
  
  //---------------------------------------------------------------------------
  // Добавляет бины
  //---------------------------------------------------------------------------
  public void addBeans( Hashtable<String, Object> table )
  {
    // Keys that are not valid Java identifiers are skipped silently: "args" is kept while "", "2x"
    // or "my-bean" are dropped, and a key already present has its value replaced.
    for( Enumeration<String> e=table.keys(); e.hasMoreElements(); )
    {
      String key = e.nextElement();
      
      //-- проверяет валидность имени бина --//
      boolean isValid = (key.length() > 0 && Character.isJavaIdentifierStart(key.charAt(0)));
      for( int i=1; isValid && i < key.length(); i++ )
        isValid = Character.isJavaIdentifierPart(key.charAt(i));
      
      if(isValid)
        beans.put(key,table.get(key));
    }
  }
  
  //---------------------------------------------------------------------------
  // Выполняет скрипт
  //---------------------------------------------------------------------------
  public void execute() throws ScriptException
  {
    // Checked before a manager is created, so an unregistered language fails with ScriptException
    // rather than a BSF error.
    if(!BSFManager.isLanguageRegistered(language))
      throw new ScriptException("Неизвестный язык ["+language+"]");
      
    try
    {
      BSFManager manager = new BSFManager();
      for(Enumeration e=beans.keys();e.hasMoreElements();)
      {
        String key= (String) e.nextElement();
        Object value = beans.get(key);
        // Each bean is declared with its runtime class; a Hashtable cannot hold null values, so
        // getClass always has an object here.
        manager.declareBean(key,value,value.getClass());
      }
      // "<cmd>" is the source name BSF uses in its error reports, with line and column set to 0.
      manager.exec(language ,"<cmd>",0,0,script);
    }
    catch (BSFException be)
    {
      Exception ex = be;
      Throwable te = be.getTargetException();
      // When BSF wraps an Exception thrown by the script, that exception is passed on instead, so
      // its own message reaches the caller; any other throwable leaves the BSFException as the
      // wrapped cause.
      if(te!=null&& (te instanceof Exception))
        ex = (Exception)te;
      throw new ScriptException(ex);
    }  
  }
  
  //---------------------------------------------------------------------------
  // Устанавливает язык сценариев
  //---------------------------------------------------------------------------
  public void setLanguage( String _language )
  {
    language = _language;
  }
  
  //---------------------------------------------------------------------------
  // Читает сценарий из файла с заданным именем
  //---------------------------------------------------------------------------
  public void setSrc( String fileName )
  throws ScriptException
  { 
    File file = new File( fileName);
    setSrc(file);
  }
  
  
  //---------------------------------------------------------------------------
  // Устанавливает имя файла со сценарием и читает файл со сценарием
  //---------------------------------------------------------------------------
  public void setSrc( File _file )
  throws ScriptException
  {
    File file = _file;
                  
    if(!file.exists())
      throw new ScriptException("Файл сценария ["+file+"] не найден.");
      
    // The buffer is sized from the file length, and the bytes are decoded with the platform
    // default charset.
    byte[] data = new byte[(int)file.length()];
    try
    {
      FileInputStream inStream = new FileInputStream( file );
      inStream.read(data);
      inStream.close();
    }
    catch( IOException ex )
    {
      throw new ScriptException("Произошла ошибка при чтении файла со сценарием: "+ex,ex);
    }
    
    // File content is appended to any code already held, so calling setSrc twice joins both files
    // into one script.
    script = script + new String(data);
         
  }

  //---------------------------------------------------------------------------
  // Добавлет код к скрипту
  //---------------------------------------------------------------------------
  public void addText( String _script ) 
  {
    // Text is appended with no separator, so "a=1" followed by "b=2" becomes "a=1b=2" unless the
    // text carries its own line break.
    script = script + _script; 
  }
  
}
