/*
 * Recursively walks a base directory and passes each entry's path, relative to that directory, to
 * a FileNameChecker that sorts names into included, excluded and not-included lists. Set the base
 * directory and patterns first, then call scan, then read the results through the getters. Each
 * scan clears the results of the previous one.
 */
package com.priretec.util.fs;

import java.io.File;

public class DirScaner {
    private File basedir;
    private FileNameChecker fileNameChecker;

    public DirScaner() {
        fileNameChecker = new FileNameChecker();
    }

    public void setBasedir(String basedir) {
        // Both slash kinds become the platform separator, so "a/b" and "a\\b" name the same
        // directory.
        setBasedir(new File(basedir.replace('/', File.separatorChar).replace('\\', File.separatorChar)));

    }

    public void setBasedir(File _basedir) {
        basedir = _basedir;
    }

    public File getBasedir() {
        return basedir;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        fileNameChecker.setCaseInsensitive(caseInsensitive);
    }

    public void setIncludes(String[] _includes) {
        fileNameChecker.setIncludes(_includes);
    }

    public void setIncludes(String includes) {
        fileNameChecker.setIncludes(includes);
    }

    public void setExcludes(String excludes) {
        fileNameChecker.setExcludes(excludes);
    }

    public void setExcludes(String[] _excludes) {
        fileNameChecker.setExcludes(_excludes);
    }

    /**
     * Throws IllegalStateException when the base directory is unset, does not exist or is not a
     * directory.
     */
    public void scan() {
        if (basedir == null) {
            throw new IllegalStateException("Не установлен базовый каталог");
        }
        if (!basedir.exists()) {
            throw new IllegalStateException("Базовый каталог не существует: " + basedir);
        }
        if (!basedir.isDirectory()) {
            throw new IllegalStateException("Указанный базовый каталог не является директорием: " + basedir);
        }
        // Without this reset, results from earlier scans would accumulate in the checker's lists.
        fileNameChecker.reset();
        scanDir(basedir, "");
    }

    /**
     * nestedPath is the relative prefix ending in a separator: it is "" at the top, so file x
     * inside sub is checked as "sub" + separator + "x". Directories are descended whether or not
     * they matched, so the contents of an excluded directory are still checked one by one.
     */
    private void scanDir(File dir, String nestedPath) {
        String files[] = dir.list();
        // dir.list() returns null when the directory cannot be read, and such a directory is
        // skipped.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String name = nestedPath + files[i];
                File file = new File(dir, files[i]);
                if (file.isDirectory()) {
                    fileNameChecker.dirCheck(name);
                    scanDir(file, name + File.separator);
                } else if (file.isFile()) {
                    fileNameChecker.fileCheck(name);
                }
            }
        }
    }

    public String[] getIncludedFiles() {
        return fileNameChecker.getIncludedFiles();
    }

    public String[] getExcludedFiles() {
        return fileNameChecker.getExcludedFiles();
    }

    public String[] getIncludedDirectories() {
        return fileNameChecker.getIncludedDirectories();
    }

    public String[] getExcludedDirectories() {
        return fileNameChecker.getExcludedDirectories();
    }

    public void addDefaultExcludes() {
        fileNameChecker.addDefaultExcludes();
    }
}
