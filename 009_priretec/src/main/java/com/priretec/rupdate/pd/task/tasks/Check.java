/*
 * Sets a project property when a file exists. execute requires non-empty file and property values,
 * then check resolves the file against the project base directory and passes it to checkFile. On a
 * true result the property gets value, or the string "true" when value is unset. CheckJARVersion
 * overrides checkFile to add a version condition.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.fs.Path;

import java.io.File;

public class Check extends AbstractCheck {
    private String file;
    /**
     * Value stored in the property on success; null stores "true".
     */
    private String value;

    public void setFile(String _file) {
        file = _file;
    }

    public String getFile() {
        return file;
    }

    public void setValue(String _value) {
        value = _value;
    }

    public void execute() throws UpdateException {
        if (getFile() == null || getFile().length() == 0) {
            throw new UpdateException("Необходимо установить значение для [file]");
        }

        if (getProperty() == null || getProperty().length() == 0) {
            throw new UpdateException("Необходимо установить значение для [property]");
        }

        // When the check fails, the property is left untouched rather than set to false.
        if (check()) {
            project.setProperty(getProperty(), value == null ? Boolean.TRUE.toString() : value);
        }
    }

    /**
     * Выполняет проверку
     * @throws UpdateException
     */
    protected boolean check() throws UpdateException {
        boolean result = false;

        // Repeats execute's empty-file guard, so check returns false when called without a file.
        if (file != null && file.length() != 0) {
            result = checkFile(Path.resolveFile(file, project.getBaseDir()));
        }

        return result;
    }

    protected boolean checkFile(File fileToCheck) throws UpdateException {
        // File.exists is also true for a directory, so a directory path passes this check.
        boolean fileExist = fileToCheck.exists();

        log("Файл [" + fileToCheck + (fileExist ? "] существует" : "] не существует"));

        return fileExist;
    }
}
