/*
 * Sorts relative path names against include and exclude pattern lists, keeping separate lists for
 * files and directories. A name that matches no include goes to the not-included list. A name that
 * matches an include and an exclude goes to the excluded list, and every other name goes to the
 * included list. Patterns are normalised to the platform separator and gain "**" when they end in
 * a separator. Each match is delegated to RE.
 */
package com.priretec.util.fs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FileNameChecker {
    /**
     * When true, both the pattern and the name are upper-cased before matching.
     */
    boolean caseInsensitive = false;
    private String aIncludes[]; // образцы включаемых файлов/каталогов
    private String aExcludes[]; // образцы исключаемых файлов/каталогов
    /**
     * Filled by dirCheck and fileCheck and cleared by reset; the getters copy them into new arrays
     * in the order the names were checked.
     */
    private List filesIncluded;
    private List filesNotIncluded;
    private List filesExcluded;
    private List dirsIncluded;
    private List dirsNotIncluded;
    private List dirsExcluded;

    public FileNameChecker() {
        initArrays();
        // The empty string reaches setIncludes(String[]) as null, so by default the only include
        // pattern is "**" and there are no excludes.
        setIncludes("");
        setExcludes("");
    }

    public FileNameChecker(String included, String excluded) {
        initArrays();
        setIncludes(included);
        setExcludes(excluded);
    }

    /**
     * Clears only the results; the patterns and the case flag are kept.
     */
    public void reset() {
        filesIncluded.clear();
        filesNotIncluded.clear();
        filesExcluded.clear();
        dirsIncluded.clear();
        dirsNotIncluded.clear();
        dirsExcluded.clear();
    }

    private void initArrays() {
        filesIncluded = new ArrayList(1);
        filesNotIncluded = new ArrayList(1);
        filesExcluded = new ArrayList(1);
        dirsIncluded = new ArrayList(1);
        dirsNotIncluded = new ArrayList(1);
        dirsExcluded = new ArrayList(1);
    }

    public void dirCheck(String name) {
        // Includes are tested first, so a name that matches no include is never tested against the
        // excludes.
        if (isIncluded(name)) {
            if (!isExcluded(name)) {
                dirsIncluded.add(name);
            } else {
                dirsExcluded.add(name);
            }
        } else {
            dirsNotIncluded.add(name);
        }
    }

    public void fileCheck(String name) {
        if (isIncluded(name)) {
            if (!isExcluded(name)) {
                filesIncluded.add(name);
            } else {
                filesExcluded.add(name);
            }
        } else {
            filesNotIncluded.add(name);
        }
    }

    public void setIncludes(String[] _includes) {
        if (_includes == null || _includes.length == 0) {
            // A null or empty array falls back to the single pattern "**".
            aIncludes = new String[1];
            aIncludes[0] = "**";
        } else {
            aIncludes = new String[_includes.length];
            for (int i = 0; i < _includes.length; i++) {
                // Example: "build/" becomes "build" + separator + "**".
                String pattern = _includes[i].replace('/', File.separatorChar).replace('\\', File.separatorChar);
                if (pattern.endsWith(File.separator)) {
                    pattern += "**";
                }
                aIncludes[i] = pattern;
            }
        }
    }

    public void setIncludes(String includes) {
        if (includes == null || includes.length() == 0) {
            setIncludes((String[]) null);
        } else {
            List includesList = parseString(includes);
            // When parsing yields no tokens, as with ", ,", the previous include patterns stay
            // unchanged.
            if (includesList != null && includesList.size() > 0) {
                setIncludes((String[]) includesList.toArray(new String[0]));
            }
        }
    }

    public void setExcludes(String excludes) {
        if (excludes == null || excludes.length() == 0) {
            setExcludes((String[]) null);
        } else {
            List excludesList = parseString(excludes);
            if (excludesList != null && excludesList.size() > 0) {
                setExcludes((String[]) excludesList.toArray(new String[0]));
            }
        }
    }

    public void setExcludes(String[] _excludes) {
        if (_excludes == null) {
            // A null argument gives an empty array, so isExcluded returns false for every name.
            aExcludes = new String[0];
        } else {
            aExcludes = new String[_excludes.length];
            for (int i = 0; i < _excludes.length; i++) {
                String pattern = _excludes[i].replace('/', File.separatorChar).replace('\\', File.separatorChar);
                if (pattern.endsWith(File.separator)) {
                    pattern += "**";
                }
                aExcludes[i] = pattern;
            }
        }
    }

    public void setCaseInsensitive(boolean _caseInsensitive) {
        caseInsensitive = _caseInsensitive;
    }

    /**
     * @return Признак игнорирования регистра
     */
    public boolean getCaseInsensitive() {
        return caseInsensitive;
    }

    /**
     * Splits on both commas and spaces, so "*.java, *.txt" gives two patterns; null or empty input
     * returns null.
     */
    private List parseString(String str) {
        List includesList = null;
        if (str != null && str.length() > 0) {
            StringTokenizer tok = new StringTokenizer(str, ", ", false);
            includesList = new ArrayList();
            while (tok.hasMoreTokens()) {
                includesList.add(tok.nextToken());
            }
        }
        return includesList;
    }

    public String[] getIncludedFiles() {
        String[] result = new String[filesIncluded.size()];
        filesIncluded.toArray(result);
        return result;
    }

    public String[] getExcludedFiles() {
        String[] result = new String[filesExcluded.size()];
        filesExcluded.toArray(result);
        return result;
    }

    public String[] getIncludedDirectories() {
        String[] result = new String[dirsIncluded.size()];
        dirsIncluded.toArray(result);
        return result;
    }

    public String[] getExcludedDirectories() {
        String[] result = new String[dirsExcluded.size()];
        dirsExcluded.toArray(result);
        return result;
    }

    public void addDefaultExcludes() {
    }

    /**
     * Проверяет имя файла на совпадение с образцом файлов для включения
     */
    public boolean isIncluded(String search) {
        if (aIncludes != null) {
            for (int i = 0; i < aIncludes.length; i++) {
                // Returns true at the first matching pattern, so the order of the patterns does
                // not change the result.
                if (matchPath(aIncludes[i], search)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Проверяет имя файла на совпадение с образцом файлов для исключения
     */
    public boolean isExcluded(String search) {
        if (aExcludes != null) {
            for (int i = 0; i < aExcludes.length; i++) {
                if (matchPath(aExcludes[i], search)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new RE is built from the pattern on every call, after both strings are upper-cased when
     * caseInsensitive is set.
     */
    private boolean matchPath(String pattern, String search) {
        String patternToProcess = pattern;
        String searchToProcess = search;
        if (caseInsensitive) {
            patternToProcess = pattern.toUpperCase();
            searchToProcess = search.toUpperCase();
        }
        RE re = new RE(patternToProcess);
        return re.match(searchToProcess);
    }

    /**
     * Prints the result of matching one sample pattern against one sample name.
     */
    public static void main(String[] args){
        FileNameChecker checker=new FileNameChecker();
        System.out.println("checker.matchPath()= "+checker.matchPath("*2*.tx*","d:\test2zxcvz.txte"));
    }
}
