/*
 * Runs SQL script files through one ScriptExecutor and commits once after the last of them.
 * execute takes the scripts from the semicolon-separated filename or, if that is null, from files,
 * and passes each to executeFile. executeFile drops comment lines, resolves project properties and
 * hands the remaining lines to the executor. The executor is kept in a field shared with rollback
 * and cleanup.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.BackupManager;
import com.priretec.rupdate.pd.project.IBackUpTask;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.tools.dbupdate.ScriptExecutor;
import com.priretec.util.fs.Path;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * выполнение sql-сценариев.
 */
public class Sql extends Task implements IBackUpTask {

    /**
     * When set, this takes precedence over files, and each path in it is resolved against the
     * project base directory.
     */
    private String filename;
    private ScriptExecutor sqlexec;
    /**
     * When false, the first executed file opens the transaction with its own lines and sets this
     * to true. Later files, and later runs of the same instance, then skip that step.
     */
    private boolean beginTrans;
    private List<File> files;
    private boolean systemDB;

    /**
     * Конструктор по умолчанию.
     */
    public Sql() {
        setBreakonerror(true);
    }

    /**
     * Имена исполняемых sql-скриптов.
     *
     * @param _filename имена исполняемых sql-скриптов.
     */
    public void setFilename(String _filename) {
        filename = _filename;
    }

    /**
     * Набор sql-скробтов к исполнению.
     *
     * @param files набор sql-скробтов.
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    /**
     * Начинать выполнение одной общей транзакцией.
     *
     * @param beginTrans начинать выполнение одной общей транзакцией.
     */
    public void setBeginTrans(boolean beginTrans) {
        this.beginTrans = beginTrans;
    }

    /**
     * Работать с системной базой.
     *
     * @param systemDB работать с системной базой.
     */
    public void setSystemDB(boolean systemDB) {
        this.systemDB = systemDB;
    }

    /**
     * An empty string or empty list is a configuration error, but when both are null no script
     * runs and commit is still called. On failure the exception is rethrown wrapped when
     * breakOnError is set. Otherwise it is only logged at level 1, and the method returns without
     * committing.
     */
    @Override
    public void execute() throws UpdateException {
        if ((filename != null && filename.isEmpty())
                || (files != null && files.isEmpty())) {
            throw new UpdateException("Ошибка конфигурации: "
                    + "не заданы имена файлов");
        }
        try {
            // The executor is assigned before registration, so rollback and cleanup, which ignore
            // a null executor, act on this instance.
            sqlexec = new ScriptExecutor();
            BackupManager.getInstance().register(this);
            // The system database gets a transaction opened with a single CONNECT line; if
            // beginTrans is false, the first file opens another one through executeFile.
            if (systemDB) {
                List<String> scriptLines = new ArrayList<>();
                scriptLines.add("CONNECT SystemDBMS();");
                sqlexec.beginTrans(scriptLines);
            }
            if (filename != null) {
                // For example, "a.sql;sub/b.sql" yields two files, executed in that order.
                String[] fileNames = filename.split(";");
                for (String fileName : fileNames) {
                    File file = Path.resolveFile(fileName, project.getBaseDir());
                    executeFile(file);
                }
            } else if (files != null) {
                for (File file : files) {
                    executeFile(file);
                }
            }
            sqlexec.commit();
        } catch (Exception ex) {
            if (isBreakOnError()) {
                throw new UpdateException("Произошла ошибка "
                        + "при выполнении sql-сценария: " + ex, ex);
            } else {
                log("Произошла ошибка "
                        + "при выполнении sql-сценария: " + ex.getMessage(),
                        1);
            }
        }
    }

    /**
     * Обработка файла со sql-сценарием.
     *
     * @param file файл со sql-сценарием.
     * @throws FileNotFoundException файл не найден.
     * @throws IOException чтение с ошибкой.
     * @throws Exception ошибка SQL.
     */
    protected void executeFile(File file) throws FileNotFoundException,
            IOException, Exception {
        log("Выполняем скрипт '" + file.getName() + "'");
        List<String> scriptLines = new ArrayList<>();
        BufferedReader br;
        String line;
        br = new BufferedReader(new FileReader(file));
        try {
            while ((line = br.readLine()) != null) {
                // Only prefixes at column 0 count. An indented "--" comment is kept, while any
                // line starting with "rem", such as "remove", is dropped.
                if (line.length() == 0 || line.startsWith("--")
                        || line.startsWith("rem")) {
                    continue;
                }
                line = project.resolveProperty(line);
                scriptLines.add(line);
            }
        } finally {
            br.close();
        }
        if (!beginTrans) {
            beginTrans = true;
            sqlexec.beginTrans(scriptLines);
        }
        sqlexec.execute(scriptLines);
    }

    @Override
    public void cleanup() throws UpdateException {
        // The field is nulled only after a successful close, so a repeated cleanup does nothing;
        // if close throws, the field stays set.
        if (sqlexec != null) {
            try {
                sqlexec.close();
            } catch (Exception e) {
                throw new UpdateException(e);
            }
            sqlexec = null;
        }
    }

    @Override
    public void rollback() throws UpdateException {
        // Rollback leaves the executor in place, so cleanup can still close it.
        if (sqlexec != null) {
            try {
                sqlexec.rollback();
            } catch (Exception e) {
                throw new UpdateException(e);
            }
        }
    }
}
