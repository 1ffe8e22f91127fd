/*
 * Checks the module registry against a temporary H2 database and a serviceConfig.xml written anew
 * for each test. setUp builds both schemas, installs the database as the system one and points the
 * registry's config key at the file, so every OrgLoaderService is created only after it. The first
 * test matches single organisations and groups them per module; the second turns the
 * multi-organisation setting on and expects the matching organisations merged into one holder.
 * tearDown removes only that setting; the system database and the config path stay set until the
 * next setUp replaces them.
 */
package com.priretec.courier.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.view.model.IModuleHolder;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.H2Support;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The module registry reads serviceConfig.xml: an organisation belongs to a module when its whole
 * system name matches the module's pattern; with several organisations per module allowed, they
 * share one entry.
 */
public class OrgLoaderServiceTest {

    /**
     * Two modules: the PFR pattern takes PFR_ followed by one or more digits, the MNS pattern is
     * the bare text MNS, so MNS_01 fits neither when the whole name has to match.
     */
    private static final String CONFIG = "<serviceConfig>"
            + "<moduleConfig name=\"Пенсионный фонд\" moduleName=\"PFR\" orgNamePattern=\"PFR_[0-9]+\"/>"
            + "<moduleConfig name=\"Налоговая\" moduleName=\"MNS\" orgNamePattern=\"MNS\"/>"
            + "</serviceConfig>";

    private final LocalOrg pfr1 = org("PFR_01");
    private final LocalOrg pfr2 = org("PFR_02");
    private final LocalOrg mnsBranch = org("MNS_01");

    @BeforeEach
    public void setUp() throws Exception {
        // The folder is made inside the working directory, and the config key later gets only its
        // name plus the file name, a relative path that resolves only from that directory.
        File dir = Files.createTempDirectory(new File(".").toPath(), "modules").toFile();
        DBMS dbms = H2Support.open(dir);
        // The common courier schema runs before the model's own schema.
        H2Support.runScript(dbms, "com/priretec/courier/sql/schema.sql");
        H2Support.runScript(dbms, "com/priretec/courier/model/sql/schema.sql");
        DBMS.setSystemDBMS(dbms);
        File config = new File(dir, "serviceConfig.xml");
        Files.writeString(config.toPath(), CONFIG, StandardCharsets.UTF_8);
        ConfigFactory.getDefaultConfig().setProperty(OrgLoaderService.CONFIG_FILE_NAME_KEY, dir.getName() + "/serviceConfig.xml");
    }

    @AfterEach
    public void tearDown() {
        ConfigFactory.getDefaultConfig().remove("Comon.isMultiOrg");
    }

    @Test
    public void organisationBelongsToModuleOnlyByWholeName() {
        OrgLoaderService service = new OrgLoaderService();

        // PFR_01 fits PFR_[0-9]+ entirely, while MNS_01 only begins with MNS, so it gets no module
        // and null comes back.
        assertEquals("PFR", service.getModuleName(pfr1));
        assertNull(service.getModuleName(mnsBranch));
        // Of the three organisations only the two PFR ones have a module, so one module comes
        // back, shown by its display name through toString and holding one holder per
        // organisation: two.
        List<IModuleHolder> modules = service.getModules(Arrays.asList(pfr1, mnsBranch, pfr2));
        assertEquals(1, modules.size());
        assertEquals("Пенсионный фонд", modules.get(0).toString());
        assertEquals(2, modules.get(0).getLocalOrgHolders().size());
    }

    @Test
    public void multiOrgModuleHoldsItsOrganisationsTogether() {
        // Set before the service is created and removed in tearDown, so the first test runs with
        // the default.
        ConfigFactory.getDefaultConfig().setProperty("Comon.isMultiOrg", "true");
        OrgLoaderService service = new OrgLoaderService();

        List<IModuleHolder> modules = service.getModules(Arrays.asList(pfr1, mnsBranch, pfr2));

        assertEquals(1, modules.size());
        assertEquals(1, modules.get(0).getLocalOrgHolders().size());
        // The single holder is an OrgData listing the PFR organisations in their input order, with
        // MNS_01 left out.
        assertEquals(Arrays.asList(pfr1, pfr2), ((OrgData) modules.get(0).getLocalOrgHolders().get(0)).getOrgs());
    }

    private static LocalOrg org(String systemName) {
        LocalOrg org = new LocalOrg();
        org.setSystemName(systemName);
        return org;
    }
}
