/*
 * Adds a version test to the inherited file check. Once that check passes, it reads the
 * Specification-Version attribute from the JAR manifest. The result is true only if that value
 * equals the configured comparewith value, ignoring case.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.jar.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;

public class Jar extends Check {
    private String version;
    
    public void setComparewith(String _version) {
        version = _version;
    }
    
    @Override
    protected boolean checkFile(File fileToCheck) throws UpdateException {
        boolean result = super.checkFile(fileToCheck);
        // The manifest is opened only when the inherited check succeeded; a false result is
        // returned unchanged.
        if (result) {
            try {
                log("Определение версии JAR-файла " + fileToCheck);
                PackageInfo pi = new PackageInfo(fileToCheck.getAbsolutePath());
                String jarVersion = pi.getManifestAttributeValue(Attributes.Name.SPECIFICATION_VERSION.toString());
                log("Версия JAR-файла " + jarVersion);
                // Example: manifest "1.2.0" with comparewith "1.2.0" gives true, while "1.2" with
                // "1.2.0" gives false.
                result = jarVersion.equalsIgnoreCase(this.version);
            } catch (IOException ex) {
                throw new UpdateException("Произошла ошибка при обращении к файлу: " + fileToCheck);
            }
        }
        
        return result;
    }
    
}
