/*
 * Lays out dated folders and sometimes an upgrade.log in a temporary home, points an UpgradeStint
 * at them through a ConfigProp, and checks what the stint picks up. Each test creates its folders
 * and log before constructing the stint, because the assertions read its state right after the
 * constructor returns.
 */
package com.priretec.courier.update;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigProp;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which upgrade folders the updater takes: dated ones up to today that upgrade.log does not list;
 * with no upgrade.log at all, the folders found count as installed and none runs.
 */
class UpgradeStintTest {
    @TempDir
    File home;

    /**
     * Every path points into the temporary home, so neither test touches a real install; the
     * config file is created empty because only its path is given to the stint.
     */
    ConfigProp prop() throws Exception {
        File cfg = new File(home, "RUpdateJ.cfg");
        cfg.createNewFile();
        ConfigProp prop = new ConfigProp();
        prop.put("Upgrade.dir", new File(home, "Upgrade").getPath());
        prop.put("Upgrade.LogFile", new File(home, "upgrade.log").getPath());
        prop.put("Upgrade.config", cfg.getPath());
        prop.put("Upgrade.backup.dir", new File(home, "Upgrade/BackUp").getPath());
        return prop;
    }

    @Test
    void takesPastFoldersNotYetLoggedAndLeavesFutureOnes() throws Exception {
        new File(home, "Upgrade/01-01-2020.001").mkdirs();
        new File(home, "Upgrade/01-01-2020.002").mkdirs();
        // The year 2999 is after today, so this folder must stay out of newUpgrades.
        new File(home, "Upgrade/01-01-2999.001").mkdirs();
        // Only 01-01-2020.001 is logged, which leaves 01-01-2020.002 as the single new upgrade.
        Files.writeString(new File(home, "upgrade.log").toPath(), "01-01-2020.001\n");

        UpgradeStint stint = new UpgradeStint(prop());

        assertEquals("[01-01-2020.002]", stint.newUpgrades.toString());
        assertTrue(stint.isSkippedUpgrades(), "the logged folder still present is reported as skipped");
    }

    @Test
    void withoutLogFoundFoldersAreRecordedAsInstalled() throws Exception {
        new File(home, "Upgrade/01-01-2020.001").mkdirs();

        UpgradeStint stint = new UpgradeStint(prop());

        assertEquals(0, stint.totalStages());
        // With no log present, the stint writes one, listing the folder it found, and schedules no
        // stages.
        assertEquals("01-01-2020.001", Files.readString(new File(home, "upgrade.log").toPath()).trim());
    }
}
