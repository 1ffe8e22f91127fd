/*
 * Keeps a per-user work time table loaded from a file whose path comes from WorkTimeConfig
 * (default worktime.cfg, placed under the session home if relative), with keywords replaced for
 * the user's login name. getWorkTimeTable reloads when the file's modification time changes and
 * hands out copies. save stores a copy and writes it back, and isCurrentTimeSelected checks the
 * current moment against the latest table.
 */
package com.priretec.courier.util;

import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserLoginKeywordsMap;
import com.priretec.ui.timetable.TimeTable;
import com.priretec.util.ConfigProp;
import com.priretec.util.KeywordSubst;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WorkTimeHelper {

    /** чей помощник */
    private User user;

    /** разрешенное рабочее время */
    private TimeTable workTimeTable;
    private long workTimeConfigTime;

    public WorkTimeHelper(User user) {
        this.user = user;
    }

    /**
     * Находит файл конфигурации разрешенного времени для этого пользователя и
     * создает из него TimeTable. Если не удастся создать TimeTable на основе
     * найденного файла или файл не найден, тогда создается пустой TimeTable.
     */
    public TimeTable getWorkTimeTable() {
        File timeTableCfgFile = getWorkTimeConfigFile();
        if (this.workTimeTable == null || this.workTimeConfigTime != timeTableCfgFile.lastModified()) {

            ConfigProp prop = ConfigProp.getDefaultConfig();
            // The slot size is read from the default config only on a reload, so a changed
            // WorkTimeResolution takes effect only once the file time changes too. An invalid
            // value is caught by building a throwaway TimeTable and is replaced by 30.
            int timeResolution = prop.getProperty("WorkTimeResolution", 30);
            try {
                // проверка на правильность значения
                new TimeTable(timeResolution);
            } catch (IllegalArgumentException ex) {
                Msg.message(Msg.ALERT, "Неверное значение в WorkTimeResolution (" + timeResolution + ')');
                timeResolution = 30;
            }
            try {
                ConfigProp timeTableCfg = new ConfigProp(timeTableCfgFile);
                String state = timeTableCfg.getProperty("TimeTable");
                this.workTimeTable = new TimeTable(timeResolution, state);
                this.workTimeConfigTime = timeTableCfgFile.lastModified();
            } catch (FileNotFoundException ignore) {
            } catch (IOException ex) {
                Msg.message(Msg.ALERT, "Ошибка чтения конфигурации рабочего времени из " + timeTableCfgFile);
                Msg.logStackTrace(ex);
            }
            // If loading failed but a table was loaded before, that older table is kept; only when
            // none exists is an empty one made with the chosen resolution.
            if (this.workTimeTable == null) {
                this.workTimeTable = new TimeTable(timeResolution);
            }
        }
        // A copy is returned so callers cannot change the cached table.
        return new TimeTable(this.workTimeTable);
    }

    /**
     * сохранит в нужном файле настройки разрешенного времени для этого пользователя
     */
    public void save(TimeTable _workTimeTable) {
        // workTimeConfigTime is not updated here, so the next getWorkTimeTable rereads the file
        // just written.
        this.workTimeTable = new TimeTable(_workTimeTable);
        File timeTableCfgFile = getWorkTimeConfigFile();
        ConfigProp timeTableCfg = new ConfigProp();
        timeTableCfg.setProperty("TimeTable", this.workTimeTable.toString());
        try {
            timeTableCfg.save(timeTableCfgFile.getPath(), "Work TimeTable");
        } catch (IOException ex) {
            Msg.message(Msg.ALERT, "Ошибка сохранения конфигурации рабочего времени в " + timeTableCfgFile);
            Msg.logStackTrace(ex);
        }

    }

    /**
     * @return - находится ли текущее время в выделенном в таблице времени
     */
    public boolean isCurrentTimeSelected() {
        return getWorkTimeTable().isCurrentTimeSelected();
    }

    private File getWorkTimeConfigFile() {
        String workTimeConfig = ConfigHelper.getInstance().getConfigFile("WorkTimeConfig", "worktime.cfg").getAbsolutePath();
        KeywordSubst keywordResolver = new KeywordSubst(new UserLoginKeywordsMap(user.getLoginName()));
        // Substitution runs on the whole absolute path, so keywords anywhere in it, including the
        // home directory part, are resolved for this user's login.
        workTimeConfig = keywordResolver.resolve(workTimeConfig);
        return new File(workTimeConfig);
    }

}
