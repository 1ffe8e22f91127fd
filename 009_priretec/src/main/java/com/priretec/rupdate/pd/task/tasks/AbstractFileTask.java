/*
 * Base for tasks that walk a directory tree. Setters take a base directory and comma- or
 * space-separated include and exclude patterns. getDirScanner turns them into a DirScaner rooted
 * at that directory, resolved with the project base directory, so every setter must run before it
 * is called.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.fs.DirScaner;
import com.priretec.util.fs.Path;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Абстрактный класс с общими методами работы с файловой системой
 * 
 *
 */
public abstract class AbstractFileTask extends Task {

    protected boolean useDefaultExcludes = true;
    /**
     * Нечувствительность к регистру имён каталогов
     */
    private boolean caseInsensitive = true;
    protected String dir;
    protected String includes;
    protected String excludes;
    /**
     * Patterns parsed by setIncludes; stays null until a non-empty value is set.
     */
    private List<String> inclist;
    private List<String> exclist;
    
    public void setIncludes(String _includes) {
        this.includes = _includes;
        if (this.includes!=null && includes.length() > 0) {
            StringTokenizer tok = new StringTokenizer(includes, ", ", false);
            inclist = new ArrayList<String>();
            while (tok.hasMoreTokens()) {
                inclist.add(tok.nextToken());
            }
        }
    }
    public void setExcludes(String _excludes) {
        this.excludes = _excludes;
        if (this.excludes!=null && excludes.length() > 0) {
            StringTokenizer tok = new StringTokenizer(excludes, ", ", false);
            exclist = new ArrayList<String>();
            while (tok.hasMoreTokens()) {
                exclist.add(tok.nextToken());
            }
        }
    }

    public void setUsedefaultexcludes(boolean _useDefaultExcludes) {
        this.useDefaultExcludes = _useDefaultExcludes;
    }

    /**
     * Устанавливает базовый каталог
     */
    public void setDir(String _dir) {
        this.dir = _dir;
    }

    /**
     * @return базовый каталог
     */
    public String getDir() {
        return this.dir;
    }

    /**
     * Задаёт чувствительность к регистру имён каталогов
     * @param caseInsensitive 
     */
    public void setCaseinsensitive(boolean caseInsensitive) {
      this.caseInsensitive=caseInsensitive;
    }

    /**
     * @return сканер, настроенный согласно параметрам задания
     */
    protected DirScaner getDirScanner() {
        // Project properties in dir are expanded, and the result is stored back into dir, so
        // getDir and later calls see the expanded value.
        dir=project.resolveProperty(dir);
        DirScaner ds = new DirScaner();
        ds.setCaseInsensitive(caseInsensitive);
        log("Чувствительность к регистру имен каталогов - "+caseInsensitive);
        // The expanded dir is resolved together with the project base directory before it becomes
        // the scanner root.
        File baseDir=Path.resolveFile(dir, project.getBaseDir());
        log("Определяем рабочий каталог - "+baseDir);
        ds.setBasedir(baseDir);
        // Patterns are passed on only when the list is non-empty; otherwise the scanner's own
        // include and exclude settings are left untouched.
        if (this.inclist != null && inclist.size() > 0) {
          ds.setIncludes(inclist.toArray(new String[0]));
          log("Установили список включаемых элементов - "+inclist);
        }
        if (this.exclist != null && exclist.size() > 0) {
          ds.setExcludes(exclist.toArray(new String[0]));
          log("Установили список исключаемых элементов - "+exclist);
        }
        return ds;
    }
}
