/*
 * Brings the database structure up to a requested version by running SQL scripts from a directory,
 * inside the transaction opened by the inherited execute. setToversion must run first: it parses
 * the target database ID and version. transactionExecute then reads the Versioning row through
 * getDBVersions. Next it picks the scripts whose version range fits between the current and target
 * versions and whose names are not in the done log, and runs them through Sql. Finally it records
 * their names and writes the target version back to Versioning. The fields filled by getDBVersions
 * are shared state that the file filter later reads.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.tasks.Sql;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateDB extends AbstractDBUpdateTask
{
    /**
     * Запросы к таблице версий
     */
    private static final String
            UPDATE_VERSION_QUERY = "UPDATE Versioning SET StructureMajor=?, StructureMinor=?",
            SELECT_VERSION_QUERY = "SELECT StructureMajor, StructureMinor, DatabaseID FROM Versioning";
    /**
     * Имя файла с выполненными sql файлами
     */
    private static final String sqlLogFileName = "dbupdate.log";
    /**
     * Директория с файлами sql относительно базового каталога проекта
     */
    private String sqlDirName = "Database/Update";
    /**
     * Идентификатор рабочей базы данных
     */
    private String actualDatabaseID;
    /**
     * Идентификатор базы данных, для которой предназначено обновление
     */
    private String targetDatabaseID;
    /**
     * версия структуры, к которой должны привести к базу данных
     */
    private Double structureVersionTo;
    /**
     * версии структуры, выполненные до обновления
     */
    private Double structureVersionDB;
    /**
     * Файлы sql, которые были выполнены ранее
     */
    private ConfigProp doneFileNames;

    public void setSqldir(String _dirname)
    {
        // A null or empty value keeps the default directory, which is resolved against the project
        // base directory.
        if (_dirname == null || _dirname.equals(""))
            return;
        sqlDirName = _dirname;
    }

    public void setToversion(String toversion)
    {
        // Expects "id.major.minor"; e.g. "main.3.2" gives targetDatabaseID "main" and
        // structureVersionTo 3.2, while a parse failure is only logged and leaves both fields
        // unchanged.
        MessageFormat mf = new MessageFormat("{0}.{1}.{2}");
        try
        {
            Object[] objects = mf.parse(toversion);
            targetDatabaseID=objects[0].toString();
            structureVersionTo = new Double(objects[1] + "." + objects[2]);
            log("structureVersionTo: " + structureVersionTo);
        }
        catch (ParseException e)
        {
            log("Неверный формат: " + toversion, 0);
        }
    }

    public String getTargetDatabaseID()
    {
        return targetDatabaseID;
    }

    public Double getStructureVersionTo()
    {
        return structureVersionTo;
    }

    @Override
    public void transactionExecute() throws UpdateException
    {
        // False means no script runs and Versioning is left untouched: the version is already
        // reached, or no version row exists.
        if (!getDBVersions())
        {
            return;
        }
        try
        {
            // Must come before the file list is built, because filtering against already executed
            // names dereferences this field.
            doneFileNames = getDoneFileNames();
            List<File> list = getFileListToExecute();
            // null only when the directory cannot be listed, which fails the task before the
            // version is raised. An empty list still goes through Sql.
            if (list != null)
            {
                // Scripts run in the order of the sorted list.
                Sql sql = new Sql();
                sql.setProject(getProject());
                sql.setFiles(list);
                sql.setBeginTrans(true);
                sql.setSystemDB(true);
                sql.execute();
                // Names are recorded only after execute returns without an exception.
                saveDoneFileNames(list);
            }
            else
                throw new UpdateException("Не удалось прочитать каталог обновлений: " + sqlDirName);
            // Runs even when no scripts were pending, so the stored version is still raised to the
            // target.
            setVersions(db);
        }
        catch (UpdateException ex)
        {
            // UpdateException passes through unchanged; any other exception is wrapped so callers
            // see one type.
            throw ex;
        }
        catch (Exception e)
        {
            throw new UpdateException(e);
        }
    }

    private void saveDoneFileNames(List<File> list) throws FileNotFoundException, IOException
    {
        for (File file : list)
        {
            // Merges the new names into the set loaded earlier, so the file written below holds
            // old and new entries.
            doneFileNames.put(file.getName(), "Done");
            log("Запомнили '" + file.getName() + "'");
        }
        File sqlLog = new File(new File(project.getProperty("courier.dir"), "Config"), sqlLogFileName);
        // FileOutputStream overwrites the whole log with the merged set.
        OutputStream os = new FileOutputStream(sqlLog);
        try
        {
            doneFileNames.store(os, "Done updates");
            os.flush();
            log("Сохранили информацию о выполненных скриптах в '" + sqlLog.getAbsolutePath() + "'");
        }
        finally
        {
            os.close();
        }
    }

    /**
     * Проверяем версию базы данных, нужно ли вообще делать обновление структуры
     *
     * @return <code>true</code> если нужно выполнить обоновление, или <code>false</code> если не нужно
     */
    private boolean getDBVersions() throws UpdateException
    {
        boolean result = true;
        try
        {
            Statement stmt = db.getStatement();
            try
            {
                ResultSet rs = stmt.executeQuery(SELECT_VERSION_QUERY);
                if (rs == null)
                {
                    return false;
                }
                try
                {
                    int structureMajorDB, structureMinorDB;
                    // Only the first row counts; an empty table falls to the else branch and skips
                    // the update.
                    if (rs.next())
                    {
                        structureMajorDB = rs.getInt(1);
                        structureMinorDB = rs.getInt(2);
                        log("structureMajorDB: " + structureMajorDB + ", structureMinorDB: " + structureMinorDB);
                        // E.g. major 3 and minor 1 become 3.1.
                        structureVersionDB = new Double(structureMajorDB + "." + structureMinorDB);
                        // Setting false does not return early: the database ID check below still
                        // runs and can throw even when no update is needed.
                        if (structureVersionTo <= structureVersionDB)
                        {
                            log("База данных уже обновлена до необходимой версии");
                            result = false;
                        }
                        actualDatabaseID = rs.getString(3);
                        // Case-insensitive comparison, so "MAIN" matches "main".
                        if (!targetDatabaseID.equalsIgnoreCase(actualDatabaseID))
                        {
                            throw new UpdateException("Несоответствие баз данных: нужна <" + targetDatabaseID + ">, рабочая <" + actualDatabaseID + ">");
                        }
                    }
                    else
                    {
                        result = false; // нет информации о структурной версии
                    }
                }
                finally
                {
                    rs.close();
                }
            }
            finally
            {
                stmt.close();
            }
            return result;
        }
        catch (SQLException ex)
        {
            // SQL failures become UpdateException, which transactionExecute rethrows unchanged.
            throw new UpdateException("Ошибка при проверке версии базы данных", ex);
        }
    }

    /**
     * Обновляем информацую в таблице <code>Versioning</code>, устанавливаем значения структурной(структура таблиц и т.д.)
     * для обновленной БД
     *
     * @throws UpdateException при проблемах с выполнением запроса к БД
     */
    private void setVersions(DBMS db) throws UpdateException
    {
        // The Double's text is split back into its parts, e.g. 3.2 becomes "3.2" and then major 3,
        // minor 2.
        String strStructureVersionTo = structureVersionTo.toString();
        try
        {
            MessageFormat mf = new MessageFormat("{0}.{1}");
            Object[] objects = mf.parse(strStructureVersionTo);
            PreparedStatement stmt = db.prepareStatement(UPDATE_VERSION_QUERY);
            try
            {
                int structureMajor = Integer.valueOf(objects[0].toString());
                stmt.setInt(1, structureMajor);
                int structureMinor = Integer.valueOf(objects[1].toString());
                stmt.setInt(2, structureMinor);
                int result = stmt.executeUpdate();
                // Commits here as well as in the inherited execute, which commits again after
                // transactionExecute returns.
                db.commitTransaction();
                String message = result > 0 ? "Успешно обновили информацию о версии БД" : "Не обновили информацию о версии БД";
                // Level 3 when at least one row changed, 0 when none did.
                int level = result > 0 ? 3 : 0;
                log(message, level);
            }
            finally
            {
                stmt.close();
            }
        }
        catch (ParseException e)
        {
            // A parse failure is only logged, so the task still succeeds without writing the
            // version.
            log("Неверный формат необходимой версии: " + strStructureVersionTo, 0);
        }
        catch (SQLException ex)
        {
            throw new UpdateException("Ошибка при попытке выполнить обновление версии базы данных", ex);
        }
    }

    /**
     * Получаем все файлы обновления структуры базы данных для этой версии
     *
     * @return Список файлов, соответствующих версиям структуры, или <code>null</code>, если каталог недоступен
     */
    private List<File> getFileListToExecute()
    {
        // Creating a missing directory lets listFiles return an empty array instead of null.
        File sqldir = new File(project.getBaseDir(), sqlDirName);
        if (!sqldir.exists())
        {
            sqldir.mkdirs();
        }
        // The filter uses actualDatabaseID and structureVersionDB, so getDBVersions must have run
        // first.
        File[] list = sqldir.listFiles(new CheckVersionFilter(actualDatabaseID, structureVersionDB, structureVersionTo));
        if (list == null)
            return null;
        List<File> result = new ArrayList<File>(list.length);
        for (int i = 0; i < list.length; i++)
        {
            /** Если запись не существует, значит нужно выполнить этот файл */
            Object exist = doneFileNames.get(list[i].getName());
            // A file name found in the done log is skipped even if the script file itself changed.
            if (exist == null)
                result.add(list[i]);
        }

        // File's natural order compares pathnames as strings, so scripts run in lexicographic name
        // order.
        Collections.sort(result);
        return result;
    }

    /**
     * создаем объект для презентации списка выполненных файлов или считываем его из файла, если он существует
     *
     * @return список выполненных файлов обновления
     */
    private ConfigProp getDoneFileNames() throws Exception
    {
        try
        {
            // Same path that saveDoneFileNames writes to.
            File sqlLog = new File(new File(project.getProperty("courier.dir"), "Config"), sqlLogFileName);
            log("Файл '" + sqlLog + (sqlLog.exists() ? "' существует" : "' не существует"));
            return new ConfigProp(sqlLog);
        }
        catch (FileNotFoundException e)
        {
            // With an empty set, every matching script counts as not yet executed.
            return new ConfigProp();
        }
    }

    /**
     * Filter files according to the structure version
     */
    class CheckVersionFilter implements FileFilter
    {
        /**
         * Matches names like "main_3.1-3.2.sql": database name, start version and end version.
         */
        private final MessageFormat mf = new MessageFormat("{0}_{1}-{2}.sql");

        private final String databaseName;
        private final Double existStructureVersion;
        private final Double destStructureVersion;


        public CheckVersionFilter(String databaseName, Double existStructureVersion, Double destStructureVersion)
        {
            this.databaseName = databaseName;
            this.existStructureVersion = existStructureVersion;
            this.destStructureVersion = destStructureVersion;
        }

        public boolean accept(File f)
        {
            boolean sqlFile;
            // Rejects entries that are hidden and not regular files.
            if (!f.isFile() && f.isHidden())
            {
                return false;
            }
            String fileName = f.getName();
            // Both sides are lowercased, so the prefix test ignores case and the parse works on
            // the lowercased name.
            String name = fileName.toLowerCase();
            String databaseName = this.databaseName.toLowerCase();
            // Selects all file with extension 'sql' and name start with the specify database name and underscore
            sqlFile = name.startsWith(databaseName + '_') && name.endsWith(".sql");
            if (sqlFile)
            {
                try
                {
                    // E.g. "main_3.1-3.2.sql" gives from 3.1 and to 3.2; with database version 3.1
                    // and target 3.2 it is accepted, while "main_3.0-3.1.sql" is rejected because
                    // 3.0 < 3.1.
                    Object[] obj = mf.parse(name);
                    Double fileStructureFrom = new Double(obj[1].toString());
                    Double fileStructureTo = new Double(obj[2].toString());
                    /** Выбираем файлы, у которых начальная версия не меньше текущей, а конечная не больше требуемой */
                    sqlFile = (fileStructureFrom >= existStructureVersion) & (fileStructureTo <= destStructureVersion);
                }
                catch (ParseException e)
                {
                    // Names that fail to parse or hold non-numeric versions are skipped silently
                    // rather than failing the update.
                    sqlFile = false;
                }
                catch (NumberFormatException exc)
                {
                    sqlFile = false;
                }
            }
            log(sqlFile ? "Файл <" + fileName + "> соответствует структуре" : "Файл <" + fileName + "> не соответствует структуре");
            return sqlFile;
        }
    }
}
