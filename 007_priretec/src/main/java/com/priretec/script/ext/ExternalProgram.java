/*
 * Runs a native program named by filename, with args appended after a space, and gives System.out
 * to Executor for both of its streams. By default it ignores a nonzero exit code and any failure
 * while the program runs.
 */
package com.priretec.script.ext;

import com.priretec.util.Executor;

import java.io.File;

//---------------------------------------------------------
// Класс ExternalProgram позволяет выполнить внешнюю программу
//---------------------------------------------------------
public class ExternalProgram extends ExternalToolsAdapter 
{
  protected boolean ignoreReturnCode = true;

  public void setIgnoreReturnCode(boolean _ignoreReturnCode)
  {
    ignoreReturnCode = _ignoreReturnCode;
  }

  
  public void execute()
    throws ToolsException
  {
    File exists = new File(filename);
    if(!exists.exists())
      throw new ToolsException("Внешняя программа ["+filename+"] не найдена");
    
    // The value stays -1 in the message when the failure happens before the program returns.
    int exitValue = -1;
    try
    {
      Executor exec = new Executor(System.out,System.out);
      exitValue = exec.exec(filename+(args!=null?" "+args:""));
      if(exitValue!=0&&!ignoreReturnCode)
        throw new ToolsException("Внешня программа вернула следующий код ошибки: "+exitValue);
        
    }
    catch (Exception ex)
    {
      // The ToolsException thrown above for a nonzero code also lands here and is wrapped again
      // with the exit code; with ignoreReturnCode set, any failure inside the try is swallowed.
      if(!ignoreReturnCode)
        throw new ToolsException("Произошла ошибка при выполнении внешней программы. "+ 
                                 "Код завершения "+exitValue+" \n"+
                                  "Дополнительно: "+ex,ex);
    }
    catch (Throwable tex)
    {
      if(!ignoreReturnCode)
        throw new ToolsException("Произошла серьёзная ошибка при выполнении внешней программы: "+tex,tex);
    }
  }
  
  
}
