/*
 * Tests the update-package editor's three tasks and its organisation list against the shared test
 * home. seed puts a department (UPD_9830) and its subdepartment (UPD_9831) into Org, qref_zak_pok
 * and qref_sendroute. Each task is then built from config(), loaded, given chosen organisations
 * and saved, after which entry() reads the files it packed into each organisation's update.zip
 * under home/updates. The routing and certificate tests first clear earlier update documents with
 * deleteUpdates so that QUERY_UPDATES sees only their own, and cleanUp removes the seeded rows and
 * the updates tree.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigProp;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.security.auth.x500.X500Principal;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.priretec.gz.tools.beans.SelectiveBeanListEditView;
import ru.priretec.gz.tools.updates.beans.Certificate;
import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.updates.regioncertexport.RegionCertExportTask;
import ru.priretec.gz.tools.updates.regionorgcreator.RegionOrgCreatorTask;
import ru.priretec.gz.tools.updates.routingorgcreator.RoutingTask;

/**
 * The three tasks of the update-package editor with its shipped settings (config/UpdatesEditor) on a department
 * (code ending in 000) and its subdepartment, both in qref_zak_pok, the subdepartment routed through the department.
 */
class UpdatesEditorTest {

    /**
     * Gives one row per destination of an UPGRADE document sent to either seeded organisation,
     * sorted by system name, so [[UPD_9830], [UPD_9831]] means exactly one update for each.
     */
    private static final String QUERY_UPDATES = "SELECT o.SystemName FROM Doc d JOIN Destination t ON t.Doc = d.ID"
            + " JOIN Org o ON o.ID = t.TargetOrg JOIN DocType y ON y.ID = d.DocType"
            + " WHERE y.SystemName = 'UPGRADE' AND o.ID IN (9830, 9831) ORDER BY o.SystemName";

    /**
     * Set once in seed and read by every test, by config() and by cleanUp.
     */
    private static File home;

    @BeforeAll
    static void seed() throws Exception {
        // The test home is started before any SQL is run against it.
        CourierTestHome.start();
        home = CourierTestHome.dir();
        // The subdepartment has two route rows, its own at range 3 and the department's at range
        // 2, and that second row is what makes UPD_9830 its owner in the routing and certificate
        // tests.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9830, 'UPD_9830', 'Управление 9830', -1, 0)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9831, 'UPD_9831', 'Отдел 9831', -1, 0)",
                "INSERT INTO qref_zak_pok (KOD, NAME, SYSTEMNAME, INN, LS) VALUES ('9830000', 'Управление 9830', 'UPD_9830', '7700009830', 'LS9830')",
                "INSERT INTO qref_zak_pok (KOD, NAME, SYSTEMNAME, INN, LS) VALUES ('9830001', 'Отдел 9831', 'UPD_9831', '7700009831', 'LS9831')",
                "INSERT INTO qref_sendroute (CLIENTCODE, SYSTEMNAME, RANGE) VALUES ('9830000', 'UPD_9830', 2)",
                "INSERT INTO qref_sendroute (CLIENTCODE, SYSTEMNAME, RANGE) VALUES ('9830001', 'UPD_9831', 3)",
                "INSERT INTO qref_sendroute (CLIENTCODE, SYSTEMNAME, RANGE) VALUES ('9830001', 'UPD_9830', 2)");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Finds the documents through the Destination rows of 9830 and 9831, so it runs before
        // those organisations are deleted.
        deleteUpdates();
        sql("DELETE FROM qref_sendroute WHERE CLIENTCODE IN ('9830000', '9830001')",
                "DELETE FROM qref_zak_pok WHERE KOD IN ('9830000', '9830001')", "DELETE FROM Org WHERE ID IN (9830, 9831)");
        // Removes the storage and backup trees that the tasks wrote.
        delete(new File(home, "updates"));
    }

    /** The shipped settings with their paths taken from the test home. */
    private static Properties config() throws Exception {
        // A new ConfigProp is read on each call, so a property that one test overrides never
        // reaches another.
        Properties config = new ConfigProp(new File(home, "config/UpdatesEditor/updateseditor.properties").getPath());
        for (String key : config.stringPropertyNames()) {
            // Only these keys are re-rooted under home, for example a value config/x becomes
            // home/config/x, and all other settings stay as shipped.
            if (key.endsWith(".file") || key.endsWith(".directory") || key.endsWith(".cryptoconfig")) {
                config.setProperty(key, new File(home, config.getProperty(key)).getPath());
            }
        }
        return config;
    }

    @Test
    void abonentsTaskWritesEachOrganisationsFileByItsLevel() throws Exception {
        RegionOrgCreatorTask task = new RegionOrgCreatorTask(config());
        task.load();
        // The UPD_983 prefix limits the save to the two seeded organisations.
        task.setOrganizations(task.getAvailableOrganizations().stream()
                .filter(o -> o.getSystemname().startsWith("UPD_983")).toList());
        task.save();
        File storage = new File(home, "updates/regionorg/storage");
        // Each organisation's folder is named by its system name and KOD, joined by an underscore.
        String department = entry(new File(storage, "UPD_9830_9830000"), "abonent.txt");
        assertTrue(department.contains("LEVEL=DEPARTMENT\nSYSTEMNAME=UPD_9830\nKOD=9830000\nNAME=Управление 9830\nINN=7700009830"), department);
        String sub = entry(new File(storage, "UPD_9831_9830001"), "abonent.txt");
        assertTrue(sub.contains("LEVEL=SUBDEPARTMENT\nSYSTEMNAME=UPD_9831"), sub);
        // a second save keeps the first storage as a backup
        task.save();
        assertEquals(1, new File(home, "updates/regionorg/backup").list().length);
    }

    @Test
    void routingTaskWritesTheRouteIntoEveryCentreOnItAndMakesTheirUpdates() throws Exception {
        deleteUpdates();
        RoutingTask task = new RoutingTask(config());
        task.load();
        // Reads the organisations chosen by an earlier save (organizations.xml), which the reload
        // at the end of the test depends on.
        task.loadState();
        Organization sub = task.findAvailableOrganization("UPD_9831", "9830001");
        assertEquals(List.of("UPD_9830"), sub.getOwners().stream().map(Organization::getSystemname).toList());
        task.setOrganizations(List.of(sub));
        task.save();
        File storage = new File(home, "updates/routing/storage");
        for (String dir : List.of("UPD_9831_9830001", "UPD_9830_9830000")) {
            // Both folders hold the subdepartment's own route row, 9830001;UPD_9831;3, because the
            // route is written into every centre along it.
            assertEquals("9830001;UPD_9831;3\n", entry(new File(storage, dir), "route.txt"));
        }
        // One update document for the subdepartment and one for its owner department.
        assertEquals(List.of(List.of("UPD_9830"), List.of("UPD_9831")), rows(QUERY_UPDATES));
        assertEquals(List.of(List.of("update.zip")), rows("SELECT p.ParamValue FROM AttachParam p JOIN Attach a ON a.ID = p.Attach"
                + " JOIN Destination t ON t.Doc = a.Doc WHERE t.TargetOrg = 9831 AND p.Name = 'FileName'"));
        // the chosen organisations are kept and come back on the next start
        String saved = Files.readString(new File(home, "updates/routing/organizations.xml").toPath());
        assertTrue(saved.contains("SYSTEM-NAME=\"UPD_9831\"") && saved.contains("KOD=\"9830001\""), saved);
        RoutingTask next = new RoutingTask(config());
        next.load();
        next.loadState();
        // Relies on Organization equality, since the reloaded instance is a different object.
        assertEquals(List.of(sub), next.getOrganizations());
    }

    /**
     * The certificates come from the Windows store (MSCAPI) that the settings name; here the store is the default empty one
     * and the chosen organisation's certificate is given by hand.
     */
    @Test
    void certificateTaskSendsTheChosenCertificatesToTheOwnersOfItsOrganisation() throws Exception {
        deleteUpdates();
        Properties config = config();
        config.setProperty("regioncertexport.publickeystore", "");
        RegionCertExportTask task = new RegionCertExportTask(config);
        task.load();
        Organization sub = task.findAvailableOrganization("UPD_9831", "9830001");
        // A self-signed certificate made by certificate(), given by hand because the store is
        // empty.
        Certificate certificate = new Certificate("cert-9830", certificate(), "GOST");
        task.setOrganizations(List.of(sub));
        task.setOrganizationsCertificates(Map.of(sub, List.of(certificate)));
        task.save();
        // Expected line: system name, alias, serial and expiry date as dd.MM.yyyy, e.g.
        // UPD_9831;cert-9830;9830;<the date a year from now>.
        String line = "UPD_9831;cert-9830;" + certificate.getSerialNumber() + ";"
                + new java.text.SimpleDateFormat("dd.MM.yyyy").format(certificate.getNotAfter());
        File storage = new File(home, "updates/certexport/storage");
        for (String dir : List.of("UPD_9831_9830001", "UPD_9830_9830000", "ORG")) {
            // The ORG folder holds certificates.txt as a plain file, while each organisation
            // folder holds it inside update.zip.
            assertEquals(line, dir.equals("ORG") ? Files.readString(new File(storage, "ORG/certificates.txt").toPath())
                    : entry(new File(storage, dir), "certificates.txt"));
        }
        assertEquals(List.of(List.of("UPD_9830"), List.of("UPD_9831")), rows(QUERY_UPDATES));
    }

    /**
     * The editor's list of chosen organisations (as RoutingComponent shows it) scrolled down: a right click on a row selects
     * that row, so the popup's Delete removes it and not the row selected before.
     */
    @Test
    void rightClickOnTheScrolledListOfOrganisationsSelectsTheClickedRow() throws Exception {
        List<Organization> data = new ArrayList<>();
        // Forty rows cannot all fit in a 300 by 200 frame, so row 30 can only be reached by
        // scrolling.
        for (int i = 0; i < 40; i++) {
            data.add(new Organization("Отдел " + i, "98302" + i, "UPD_2" + i, null, null, null, null, null, null, null, null, null, 1));
        }
        SelectiveBeanListEditView<Organization> view = onEdt(() -> new SelectiveBeanListEditView<>(Organization.class, List.of(), data));
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.add(view);
            f.setSize(300, 200);
            f.setVisible(true);
            return f;
        });
        try {
            int[] selected = onEdt(() -> {
                JTable table = (JTable) view.getViewport().getView();
                Rectangle cell = table.getCellRect(30, 0, true);
                table.scrollRectToVisible(cell);
                // Row 0 is selected first, so a click that leaves the old selection in place would
                // show up as {0} rather than {30}.
                table.setRowSelectionInterval(0, 0);
                // A button-3 press marked as a popup trigger at a point inside row 30, in table
                // coordinates, which are still valid after the scroll.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cell.x + 5,
                        cell.y + 5, 1, true, MouseEvent.BUTTON3));
                return view.getSelectedRows();
            });
            assertArrayEquals(new int[] {30}, selected);
        } finally {
            onEdt(() -> {
                // Closes the popup opened by the press before the frame is disposed.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                frame.dispose();
            });
        }
    }

    /** A file of an update: the task moves the organisation's files into its update.zip. */
    private static String entry(File dir, String name) throws Exception {
        // Opens dir/update.zip and decodes the named entry as UTF-8; the try closes the zip even
        // when the entry is missing.
        try (ZipFile zip = new ZipFile(new File(dir, "update.zip"))) {
            return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static X509Certificate certificate() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // This serial is what the certificate test expects in its line.
        generator.setSerialNumber(BigInteger.valueOf(9830));
        generator.setSubjectDN(new X500Principal("EMAILADDRESS=dept9831@example.org, CN=Отдел 9831, OU=Отдел, O=Управление 9830, L=Город, C=RU"));
        // The issuer is the same as the subject, so the certificate is self-signed with the pair's
        // private key.
        generator.setIssuerDN(new X500Principal("EMAILADDRESS=dept9831@example.org, CN=Отдел 9831, OU=Отдел, O=Управление 9830, L=Город, C=RU"));
        generator.setNotBefore(new Date());
        // Valid for 365 days of 86,400,000 ms each, starting now.
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(pair.getPrivate());
    }

    private static void deleteUpdates() throws Exception {
        // Each document addressed to either organisation is taken once, and its attaches, stored
        // attach data and fields are deleted before the Doc row itself.
        for (List<Object> row : rows("SELECT DISTINCT t.Doc FROM Destination t WHERE t.TargetOrg IN (9830, 9831)")) {
            Object id = row.get(0);
            sql("DELETE FROM Attach WHERE Doc = " + id, "DELETE FROM AttachStore WHERE DocID = " + id,
                    "DELETE FROM DocField WHERE Doc = " + id, "DELETE FROM Doc WHERE ID = " + id);
        }
    }

    /**
     * Depth-first delete: listFiles returns null for a plain file or a missing path, which ends
     * the recursion, and a directory's contents go first because a directory is only deleted once
     * it is empty.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
