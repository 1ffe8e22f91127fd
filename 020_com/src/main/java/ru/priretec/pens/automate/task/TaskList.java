/*
 * Reads an automatic task file and keeps three settings from it: import system name, network name
 * and local organization. init resolves the file name and returns false when the file is missing;
 * otherwise it parses the file, and the values are then read through the getters. Read errors are
 * only printed, so init still returns true and the getters may return null.
 */
package ru.priretec.pens.automate.task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import ru.priretec.clf.Log;

/**
 * Класс для работы с файлом - автоматическое задание
 */

public class TaskList{

    private static final Log _logger = Log.getLogger(TaskList.class.getName());

    private boolean isFile;
    private String importName;
    private String networkName;
    private String localOrg;

    public TaskList() {
    }

    /**
     * Only importName is reset here; networkName and localOrg keep values from an earlier init
     * when the new file lacks those lines.
     */
    public boolean init(String filename) {
        importName = null;
        _logger.fine("filename: "+filename);
        isFile = true;
        File taskfile = new File(getPath(filename));
        _logger.fine("taskfile.getPath(): " + taskfile.getPath());
        if (!taskfile.exists()) {
            isFile = false;
            return isFile;
        }
        _logger.fine("taskfile.isFile: " + isFile);
        parse(taskfile);
        return isFile;
    }

    private void parse(File taskfile) {
        String line;
        BufferedReader br = null;
        try {
            try {
                // The file is decoded as windows-1251 whatever the platform default is.
                br = new BufferedReader (
                        new InputStreamReader(
                                new FileInputStream(taskfile),"windows-1251"));
                while ((line = br.readLine()) != null ) {
                    line = line.trim();
                    // Keywords are found anywhere in the trimmed line and checked in the order
                    // import, send, org, so a line containing several sets only the first of them.
                    // The value starts one character after the keyword, e.g. "import ABC" gives
                    // "ABC". Math.min keeps the start inside the line, so a bare "import" gives an
                    // empty value. A later matching line replaces an earlier value.
                    if ((line.length()!=0) && (line.indexOf("import") != -1)) {
                        setImportName(line.substring(Math.min(line.indexOf("import")+7, line.length())));
                    } else if ((line.length()!=0) && (line.indexOf("send") != -1)) {
                        setNetworkName(line.substring(Math.min(line.indexOf("send")+5, line.length())));
                    } else if ((line.length()!=0) && (line.indexOf("org") != -1)) {
                        setLocalOrg(line.substring(Math.min(line.indexOf("org")+4, line.length())));
                    }
                }
            } finally {
                // Closes the reader even when reading fails part way.
                if (br != null) {
                    br.close();
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace(System.out);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace(System.out);
        }
        catch (IOException e) {
            e.printStackTrace(System.out);
        }
    }

    public void setImportName(String value) {
        _logger.fine("setImportName: "+value);
        importName = value;
    }

    public String getImportName() {
        return importName;
    }

    public void setLocalOrg(String value) {
        _logger.fine("setLocalOrg: "+value);
        localOrg = value;
    }

    public String getLocalOrg() {
        return localOrg;
    }

    public void setNetworkName(String value) {
        _logger.fine("setNetworkName: "+value);
        networkName = value;
    }

    public String getNetworkName() {
        return networkName;
    }

    /**
     * Returns the outcome of the last init.
     */
    public boolean isFile(boolean flag){
        return isFile;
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
