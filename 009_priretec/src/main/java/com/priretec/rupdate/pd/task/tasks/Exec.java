/*
 * Runs one external command line through Executor, sending both of its output streams to
 * System.out. A non-zero exit code or an exception during the run becomes UpdateException only
 * when break-on-error is set; otherwise the task just ends.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.Executor;

public class Exec extends Task {
    String command;
    
    public void setCommand(String _command) {
        this.command = _command;
    }

    @Override
    public void execute() throws UpdateException {
        try {
            Executor exec = new Executor(System.out, System.out);
            log("Выполняем команду: " + this.command);
            int exitValue = exec.exec(this.command);            
            if (exitValue!=0 && isBreakOnError()) {
                throw new UpdateException("Внешняя программа вернула следующий код ошибки: " + exitValue);
            }
        } catch (UpdateException ex) {
            // The exit-code error is rethrown unchanged so the generic handler below does not wrap
            // it a second time.
            throw ex;
        } catch (Exception ex) {
            if (isBreakOnError()) {
                throw new UpdateException("Произошла ошибка при выполнении внешней программы: " + ex, ex);
            }
        }
    }    
    
}
