/*
 * Extends the file check so the property is set only when the JAR exists and the
 * Implementation-Version attribute in its manifest equals the configured version, ignoring case.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.jar.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;

/**
 * Проверяет версию файла
 */
public class CheckJARVersion extends Check {

    /**
     * Expected version, set through setValidversion.
     */
    private String version;
    
    public void setValidversion(String _version) {
        version = _version;
    }
    
    protected boolean checkFile(File fileToCheck) throws UpdateException {

        log("Определение версии файла " + fileToCheck);
        
        // The existence check runs first, so a missing file returns false without opening the JAR.
        boolean result = super.checkFile(fileToCheck);

        if (result) {

            try {

                log("Определение версии JAR-файла " + fileToCheck);
                // читаем версию
                PackageInfo pi = new PackageInfo(fileToCheck.getAbsolutePath());

                String jarVersion = pi.getManifestAttributeValue(Attributes.Name.IMPLEMENTATION_VERSION.toString());

                log("Версия JAR-файла " + jarVersion);

                // Case-insensitive comparison; an unset expected version never matches, because
                // equalsIgnoreCase(null) is false.
                result = jarVersion.equalsIgnoreCase(version);
            } catch (IOException e) {
                // Read errors become UpdateException naming the file, without the original
                // exception attached.
                throw new UpdateException("Произошла ошибка при обращении к файлу: " + fileToCheck);
            }
        }

        return result;
    }

}
