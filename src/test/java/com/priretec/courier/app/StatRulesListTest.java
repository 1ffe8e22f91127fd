package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The statistics import "Список правил (Статистика)" writes the rules of the current
 * organisation's folders (each with the organisation, its access groups and its title) to
 * TMP/rulesSetup.xml.
 */
class StatRulesListTest {

    @Test
    void rulesOfTheOrganisationsFoldersAreListed() throws Exception {
        CourierTestHome.start();
        File file = new File("TMP", "rulesSetup.xml");
        file.getParentFile().mkdirs();
        assertEquals(1, ImportSystem.getImportSystem("Список правил (Статистика)").importDoc(new NullProgressIndicator()));
        String xml = Files.readString(file.toPath(), Charset.forName("Windows-1251"));
        assertTrue(xml.contains("<add orgName=\"ORG\">") && xml.contains("<param name=\"title\" value=\"Удалить (Статистика)\"/>"), xml);
    }
}
