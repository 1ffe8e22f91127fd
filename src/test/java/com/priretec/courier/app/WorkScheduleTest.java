package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.ext.tools.script.Script;
import com.priretec.courier.schedule.DBMSSchedule;
import com.priretec.util.DBMSObjectFactory;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.priretec.schedule.AuthorityLevel;
import ru.priretec.schedule.ScheduleManager;

/**
 * A work schedule imported from a rules file as the admin's schedule list does is kept in the
 * database (DBMSSchedule), and the expression engine counts work days against it by its system name.
 */
class WorkScheduleTest {

    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
    }

    @AfterAll
    static void end() throws Exception {
        sql("DELETE FROM Schedule WHERE SystemName = 'SCHED_9560'");
    }

    @Test
    void workDaysAreCountedAgainstTheStoredSchedule() throws Exception {
        String rules = new File(CourierTestHome.dir(), "config/schedule.xml").getPath();
        ScheduleManager manager = ScheduleManager.getScheduleManager(AuthorityLevel.ADMIN, rules, null);
        manager.getScheduleEditor().readRulesFrom(rules, null);
        DBMSSchedule schedule = new DBMSSchedule();
        schedule.setScheduleManager(manager);
        schedule.setSystemName("SCHED_9560");
        DBMSObjectFactory.getInstance().save(Session.getCoreManager().getDBMS(), schedule);

        DBMSSchedule read = Session.getCoreManager().getScheduleManager().getScheduleBySystemName("SCHED_9560");
        assertEquals(schedule.getDBID(), read.getDBID());
        Script script = new Script();
        // Thursday 31.12.2026 plus one work day: 01.01.2027 is announced, then a weekend
        script.parse("calcworkdate(\"SCHED_9560\", date(\"31.12.2026\"), 1)");
        assertEquals("04.01.2027", new SimpleDateFormat("dd.MM.yyyy").format((java.util.Date) script.getValue()));
    }

    /** A new schedule keeps the name set before its rules, and its editor takes it with the rules. */
    @Test
    void nameSetBeforeTheRulesReachesTheEditor() throws Exception {
        String rules = new File(CourierTestHome.dir(), "config/schedule.xml").getPath();
        ScheduleManager manager = ScheduleManager.getScheduleManager(AuthorityLevel.ADMIN, rules, null);
        manager.getScheduleEditor().readRulesFrom(rules, null);
        DBMSSchedule schedule = new DBMSSchedule();
        schedule.setSystemName("SCHED_9561");
        schedule.setData(manager.getScheduleEditor().getRulesAsByteArray());
        assertEquals("SCHED_9561", schedule.getScheduleManager().getScheduleEditor().getSystemName());
    }
}
