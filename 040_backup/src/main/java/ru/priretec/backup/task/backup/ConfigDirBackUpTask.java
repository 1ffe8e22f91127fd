/*
 * Backs up the program's configuration directory, named by the "GlobalConfigDir" setting (default
 * "Config") under the working directory.
 */
package ru.priretec.backup.task.backup;

import com.priretec.util.ConfigProp;

import java.io.File;

import ru.priretec.backup.task.AbstractFileTask;

public class ConfigDirBackUpTask extends AbstractFileTask{

    public ConfigDirBackUpTask() {
        super("ConfigDir");
        String dirName = ConfigProp.getDefaultConfig().getProperty("GlobalConfigDir", "Config");
        // For example, working directory /opt/app with no setting gives the source
        // /opt/app/Config.
        setSource(new File(System.getProperty("user.dir"), dirName).getAbsolutePath());
    }

    public String toString() {
        return "Конфигурация программы";
    }

}
