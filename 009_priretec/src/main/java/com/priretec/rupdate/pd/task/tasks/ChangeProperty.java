/*
 * Sets the value of a key in a "key=value" text file. execute resolves filename against the
 * project base directory, registers a backup task holding the file with BackupManager, and then
 * calls replace. replace rewrites the file through a temporary file and passes each non-empty line
 * to processLine, which swaps the value and raises the changed flag. If no line changed by the end
 * of input, replace appends the description and a "search = replace" line. ChangeFile reuses
 * execute and overrides replace.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.CFile;
import com.priretec.util.fs.Path;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Изменение значения параметра в файле
 */
public class ChangeProperty extends Replace {

    /**
     * Set by processLine on a replacement and read at end of input to decide whether to append the
     * key. Nothing here clears it, so once it is true it stays true for this instance.
     */
    protected boolean changed;

    @Override
    public void execute() throws UpdateException {

        try {
            // filename is resolved against the project base directory, as in the other file
            // tasks.
            File file = Path.resolveFile(filename, project.getBaseDir());

            log("Обработка файла " + file);

            // The backup task is created, registered and given the file before replace rewrites
            // it.
            BackUpTask backUp = new BackUpTask();
            backUp.setProject(project);
            backUp.setTaskName("ChangePropertyBackUp");
            BackupManager.getInstance().register(backUp);
            backUp.registerFile(file);

            replace(file);

        } catch (IOException ex) {
            // IOExceptions from resolving, backing up or rewriting are all wrapped with the
            // configured file name.
            throw new UpdateException("Произошла ошибка доступа к файлу: " + filename, ex);
        }
    }

    protected void replace(File file) throws IOException, UpdateException {

        // The temporary file is created in the target's own directory.
        File temp = CFile.createTempFile("replace", null, file.getParentFile());

        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), encoding));

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
                try {

                    String line = null;
                    while (true) {

                        line = br.readLine();

                        if (line == null) {
                            // At end of input, if no line had its value replaced, the key is
                            // appended. E.g. search "port" with replace "8080" adds "port = 8080",
                            // preceded by the description when one is set.
                            if (!isChanged()) {
                                if (description != null) {
                                    // The output already ends with a line break, so this newLine
                                    // leaves a blank line before the description.
                                    bw.newLine();
                                    bw.write(description);

                                    log("Запись в " + file.getName() + ": " + description, 3);
                                }
                                bw.newLine();
                                // A null replace gives an empty value, e.g. "port = ".
                                String strToWrite = search + " = " + (replace == null ? "" : replace);
                                bw.write(strToWrite);
                            }
                            break;
                        }

                        // Empty lines bypass processLine and are written back as bare line breaks.
                        if (line.length() != 0) {

                            bw.write(processLine(line));
                            // Logs the original line, not the processed one.
                            log("Запись в " + file.getName() + ": " + line, 3);
                        }
                        bw.newLine();
                    }

                } finally {
                    br.close();
                }

            } finally {

                bw.close();
            }

            // A failed delete is only logged; the rename below then fails and throws.
            if (file.exists() && !file.delete()) {
                log("Ошибка: файл '" + file + "' не удален!", 0);
            }

            // Uses File.renameTo, and a false result ends the task with UpdateException.
            if (!temp.renameTo(file)) {
                throw new UpdateException("Ошибка: файл '" + file + "' не переименован!");
            }

        } finally {
            // Removes the temporary file if it is left after an exception or a failed rename;
            // after a successful rename it no longer exists.
            if (temp.exists() && !temp.delete()) {
                log("Ошибка: файл '" + temp + "' не удален!", 0);
            }
        }
    }

    @Override
    protected String processLine(String originLine) {
        // The search text may appear anywhere in the line, in the key, the value or a comment, and
        // the line still counts as a match.
        int index = originLine.indexOf(search);
        if (index == -1) {
            return originLine;
        }

        StringBuffer buffer = new StringBuffer();

        // Only the first '=' separates key from value. Lines without '=' are returned unchanged
        // and do not set changed.
        int equalCharIndex = originLine.indexOf("=");
        if (equalCharIndex == -1) {
            return originLine;
        }

        // Keeps everything up to and including the first '=' and replaces the rest. E.g.
        // "host=old" with replace "new" becomes "host=new", and "a = b=c" becomes "a =new".
        buffer.append(originLine.substring(0, equalCharIndex + 1));
        buffer.append(replace == null ? "" : replace);

        // Every matching line is rewritten, not only the first.
        setChanged(true);

        log("Замена значения: " + originLine + " --> " + buffer.toString(), 3);

        return buffer.toString();
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
