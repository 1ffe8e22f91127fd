/*
 * Runs a script tool in a BSF language. The text of the file named by filename comes first, and
 * inline code from the code attribute is appended after it. The result runs through BSFScript with
 * a single bean "args" that holds the argument string. Every failure, including an unregistered
 * language or an unreadable file, is logged and rethrown as ToolsException.
 */
package com.priretec.script.ext;

import com.priretec.script.BSFScript;
import com.priretec.util.Msg;

import java.util.Hashtable;

import javax.xml.bind.annotation.XmlAttribute;

//---------------------------------------------------------
//  используется для вызова сценария, написанного на Javascript/VBScript/Perl/Python для
//  внешнего инструментального средства
//---------------------------------------------------------
public class ExternalScript extends ExternalToolsAdapter
{
  protected String language;
  protected String code;
  
  
  //------------------------------------------------------------------------------------
  // Устанавливает язык сценрия
  //------------------------------------------------------------------------------------
  @XmlAttribute(name="language")
  public void setLanguage(String _language)
  {
    language = _language;
  }
  
  //------------------------------------------------------------------------------------
  // Код сценария (хранится в XML)
  //------------------------------------------------------------------------------------
  @XmlAttribute(name="code")
  public void setCode(String _code)
  {
    code = _code;
  }
  
  //------------------------------------------------------------------------------------
  // Выполняет сценарий
  //------------------------------------------------------------------------------------
  public void execute()
    throws ToolsException
  {
    BSFScript script = new BSFScript();
    script.setLanguage(language);
    
    try
    { 
      if(filename!=null)
        script.setSrc(filename);
  
      
      if(code!=null&&!code.equals(""))
        script.addText(code);
       
      Hashtable<String, Object> beansTable = new Hashtable<String, Object>();
      // An empty string is used when args is unset, because a Hashtable rejects null values; the
      // name "args" passes the identifier check in addBeans.
      beansTable.put("args",args!=null?args:"");
      script.addBeans(beansTable);
      script.execute();
    }
    catch( Exception ex )
    {
      Msg.logStackTrace(ex);
      throw new ToolsException("Произошла ошибка при выполнении сценария: "+ex,ex);
    }
    catch( Throwable tex )
    {
      // Throwables that are not Exceptions, such as errors raised inside the engine, are also
      // wrapped, so callers only see ToolsException.
      Msg.logStackTrace(tex);
      throw new ToolsException("Произошла ошибка при выполнении сценария: "+tex,tex);
    }
  }
  
}
