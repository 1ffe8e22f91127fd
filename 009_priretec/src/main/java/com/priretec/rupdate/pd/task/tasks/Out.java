/*
 * Writes a message after expanding project properties in it. If a filename is set, the message is
 * appended to that file, resolved against the project base directory; otherwise it goes to
 * standard output. A failure writing the file is reported as UpdateException.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.fs.Path;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

public class Out extends Task {

    private String message;
    private String filename;


    public void setMessage(String _message) {
        this.message = _message;
    }

    public void setFilename(String _filename) {
        this.filename = _filename;
    }

    @Override
    public void execute() throws UpdateException {        

        // The expanded text replaces the stored message, so running the task again expands text
        // that was already expanded.
        this.message = project.resolveProperty(this.message);
        if (this.filename != null) {
            this.outToFile(this.filename, this.message);
        } else {
            this.outToStream(System.out, this.message);
        }
    }



    private void outToFile(String _filename, String _message) throws UpdateException {
        try {
            File file = Path.resolveFile(_filename, project.getBaseDir());            
            // The true argument opens the file in append mode, which keeps earlier content. No
            // line separator is added, unlike the println used for standard output.
            FileWriter fwriter = new FileWriter(file.getPath(), true);
            try {
                log("Вывод сообщения: " + _message, 3);
                fwriter.write(_message);
            } finally {
                // Closing in finally releases the file even if write fails; an exception from
                // close is caught below like a write failure.
                fwriter.close();
            }
        } catch (IOException ex) {
            throw new UpdateException("Произошла ошибка при выводе в файл: " + _filename, ex);
        }
    }


    private void outToStream(PrintStream out, String _message) {                 
        log("Вывод сообщения: " + _message, 3);
        out.println(_message);
    }
}
