/*
 * Loads a configuration file and hands out trimmed values from it. init must succeed before
 * getPropValue is called, since cp is only set there.
 */
package ru.priretec.pens.automate.task;

import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.IOException;

import ru.priretec.clf.Log;

public class AutomateConfig {

    private static final Log _logger = Log.getLogger(AutomateConfig.class.getName());

    private boolean isFile;
    private ConfigProp cp;

    public AutomateConfig() {
    }

    /**
     * Returns false when the file does not exist or cannot be read into ConfigProp; relative names
     * are resolved by getPath.
     */
    public boolean init(String filename) {
        _logger.fine("filename: " + filename);
        isFile = true;
        File configfile = new File(getPath(filename));
        _logger.fine("taskfile.getPath(): " + configfile.getPath());
        if (!configfile.exists()) {
            isFile = false;
            return isFile;
        }
        _logger.fine("taskfile.isFile: " + isFile);
        try {
            cp = new ConfigProp(configfile);
        } catch (IOException e) {
            return false;
        }
        return isFile;
    }

    public String getPropValue(String prop) {
        String value = cp.getProperty(prop);
        _logger.fine("prop: " + prop + " =" + value);
        // Missing and blank values are both reported as null, so callers need only one check.
        if (value == null || value.trim().length()==0) {
            return null;
        } else {
            return value.trim();
        }
    }

    private String getPath(String filename) {
        // A name without a colon is taken relative to the working directory and joined with a
        // backslash; any name containing a colon is used unchanged.
        if (filename.indexOf(":") == -1) {
            return (System.getProperty("user.dir") + "\\" + filename);
        } else {
            return filename;
        }
    }
}
