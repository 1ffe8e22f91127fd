/*
 * Runs a BeanShell script named by filename. execute reads it from the class path, or else from
 * the file system, exposes the project, its properties and user beans as interpreter variables,
 * and evaluates it. Script errors go to fail, which builds a message from the line number, the
 * file, a trimmed reason and the path of an update.log beside the script, then throws
 * UpdateException with the underlying cause.
 */
package com.priretec.rupdate.pd.task.tasks;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;

/**
 * Исполнение сценариев BeanShell
 * 
 *
 */
public class BSHScript  extends Task {
    
    /**
     * Arguments: {0} line number, {1} script path, {2} reason, {3} log file path.
     */
    private final static String MSG = "Ошибка обработки сценария: строка {0} в файле {1} \n\tПричина: {2}\n" +
      "\tПодробности смотри в файле {3}";
    /**
     * Имя файла сценария
     */
    private String filename;
    
    /**
     * @param _filename устанавливает имя файла сценария
     */
    public void setFilename(String _filename) {
        filename = _filename;
    }

    /* (Non-Javadoc)
     * @see com.priretec.rupdate.pd.task.Task#execute()
     */
    @Override
    public void execute() throws UpdateException {
        
        //Собственно сценарий
        Interpreter interpreter = new Interpreter();
        try {
            // With no filename the task does nothing.
            if( null != filename) {
                log("Файл сценария "+filename);
                Reader script = readScript(filename);
                try {
                // The same properties object is bound under both names, so scripts using either
                // name see it.
                interpreter.set( "userProperies", project.getProperties());
                interpreter.set( "projectProperies", project.getProperties());
                interpreter.set( "project", project);
                interpreter.set( "userBeans", project.getUserBeans());
                interpreter.eval(script);
                } finally {
                    // Closed in finally whether evaluation succeeds or fails.
                    script.close();
                }
            }
        } catch (TargetError targetError) {
            // Must stay above the EvalError catch: TargetError is its subclass, and the reverse
            // order does not compile.
            fail(targetError);
        } catch (EvalError evalError) {
            fail(evalError);
        } catch (IOException ioException) {
            throw new UpdateException("Ошибка чтения файла сценария",ioException);
        }
    }

    private void fail(EvalError exc) throws UpdateException {
        Throwable cause = null;
        if (exc instanceof TargetError) {
            // For an exception thrown by script code, the cause is that exception itself and not
            // the interpreter's wrapper.
            cause = ((TargetError)exc).getTarget();
        } else { 
            cause= exc.getCause()!= null?exc.getCause():exc;
        }
        String sourceFile = exc.getErrorSourceFile();
        String textMessage = exc.getMessage();
        if (textMessage== null) {
            textMessage = exc.toString();
        }
        // Drops the leading source-file name and any spaces and colons after it: "up.bsh : : bad
        // token" with source "up.bsh" becomes "bad token".
        int index = textMessage.indexOf(sourceFile);
        if (index>=0) {
          index+=(sourceFile.length());
          int len = textMessage.length();
          for(;index<len;index++) {
              char c =textMessage.charAt(index);
              if (c!=' ' && c!=':') {
                break;
              }
          }
          textMessage= textMessage.substring(index);
        }
        // Both separator kinds become the platform one, and the field itself is changed; the part
        // before the last separator is the log directory, so "scripts/a.bsh" puts update.log under
        // "scripts", and a bare name uses ".".
        filename = filename.replace('/',File.separatorChar).replace('\\',File.separatorChar);
        int lastIndexOf = filename.lastIndexOf(File.separatorChar);
        // Имя файла без каталога - журнал ищем в текущем каталоге
        String path = lastIndexOf >= 0 ? filename.substring(0,lastIndexOf) : ".";
        String msg = MessageFormat.format(MSG, new Object[]{getErrorLineNumber(exc),filename,textMessage,path+File.separatorChar+"update.log"});
        throw new UpdateException(msg,cause);
    }

    private Integer getErrorLineNumber(EvalError exc) {
        try {
            return exc.getErrorLineNumber();
        } catch (NullPointerException e){
            return new Integer(-1);
        }
    }

    private Reader readScript(final String s) throws IOException {
        // Uses the thread's context class loader first, and this class's loader when the thread
        // has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = getClass().getClassLoader();
        }
        InputStream is = loader.getResourceAsStream(s);
        if (is == null) {
            log("Файл сценария не найден в ресурсах. Попробуем прочитать как файл.");

            is = new FileInputStream(s);
        }
        // Script bytes are always decoded as Cp1251, whatever the platform default is.
        return new BufferedReader(new InputStreamReader(is, "Cp1251"));
    }

}
