/*
 * Each test makes a working directory holding an H2 database built from two schema scripts,
 * installs it as the system DBMS, points Upgrade.dir at a folder inside it, and makes sure module
 * COMMON is known at version 1.0. It then places an update zip in a source: a shared folder, a
 * site served by the JDK HttpServer, or a CSCP test server. The transport is fetched from
 * TransportTypeManager by system name, its default context is aimed at that source, and it is
 * connected with no organisations. apply runs the exchange's steps, and the test checks the
 * unpacked file in the upgrade folder.
 */
package com.priretec.courier.si.transport.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.model.ModuleInfo;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.H2Support;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.priretec.courier.util.update.jxb.UpdateInfo;

/**
 * The update transports registered as transport types find an update in a shared folder or,
 * through updateinfo.xml, on an HTTP server, download it and unpack it into the upgrade folder, as
 * their exchange does after the user agrees.
 */
public class SelfUpdateTest {

    /**
     * Created under the current working directory rather than the system temp folder; no code here
     * deletes it.
     */
    private File dir;
    private File upgrade;

    @BeforeEach
    public void setUp() throws Exception {
        dir = Files.createTempDirectory(new File(".").toPath(), "update").toFile();
        DBMS dbms = H2Support.open(dir);
        // Both schema scripts are run before the database is installed as the system DBMS, ahead
        // of any service use.
        H2Support.runScript(dbms, "com/priretec/courier/sql/schema.sql");
        H2Support.runScript(dbms, "com/priretec/courier/model/sql/schema.sql");
        DBMS.setSystemDBMS(dbms);
        upgrade = new File(dir, "Upgrade");
        // The unpack target: every assertion reads its result from this folder.
        ConfigFactory.getDefaultConfig().setProperty("Upgrade.dir", upgrade.getPath());
        // COMMON is added only when it is not yet known, so repeated setUp calls don't register it
        // twice. The HTTP test expects one update from three listed entries, and the one unpacked
        // is COMMON's entry with oldVersion 1.0.
        if (OrgLoaderService.getVersionModuleBySystemName("COMMON") == null) {
            OrgLoaderService.modulesInfo.addModuleInfo(new ModuleInfo("COMMON", "Общие модули", "1.0", "1", ""));
        }
    }

    /**
     * The update reads the service settings outside a working folder (no modules): they are forgotten before it, and after
     * it for the later tests' program, which reads them again from its own.
     */
    @BeforeAll
    @AfterAll
    public static void forgetServiceSettings() throws Exception {
        // Reflection sets the static field to null; setAccessible lets it be written whatever its
        // declared access.
        Field instance = OrgLoaderService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void updateFromSharedFolderIsUnpackedAndTakenAway() throws Exception {
        File shared = new File(dir, "shared");
        shared.mkdirs();
        // The entry name is Cyrillic. The assertion finds lib/новый.txt, so the unpacking decodes
        // names in the same Cp866 charset updateZip writes them in.
        File zip = updateZip(new File(shared, "upd1.zip"), "lib/новый.txt", "версия 1.1");

        UpdateFileTransport transport = (UpdateFileTransport) TransportTypeManager.getInstance().getTypeBySystemName("UpdateFile").getTransport();
        FileAccessContext context = transport.getDefaultContext();
        context.setExchangePoint(shared);
        // No local org, an empty correspondent list and an empty last argument: the update
        // transports need no organisations.
        transport.connect(null, null, new ArrayList<ExternalOrg>(), context, "");
        apply(transport);

        assertEquals("версия 1.1", Files.readString(new File(upgrade, "lib/новый.txt").toPath(), StandardCharsets.UTF_8));
        // After unpacking, the zip is removed from the shared folder.
        assertFalse(zip.exists());
    }

    @Test
    public void updateReplacesTheFileAnEarlierUpdateLeftInTheUpgradeFolder() throws Exception {
        File shared = new File(dir, "shared");
        shared.mkdirs();
        updateZip(new File(shared, "upd2.zip"), "lib/новый.txt", "версия 1.2");
        // An earlier version sits at the same path, and the update must overwrite it.
        File earlier = new File(upgrade, "lib/новый.txt");
        earlier.getParentFile().mkdirs();
        Files.writeString(earlier.toPath(), "версия 1.1", StandardCharsets.UTF_8);

        UpdateFileTransport transport = (UpdateFileTransport) TransportTypeManager.getInstance().getTypeBySystemName("UpdateFile").getTransport();
        FileAccessContext context = transport.getDefaultContext();
        context.setExchangePoint(shared);
        transport.connect(null, null, new ArrayList<ExternalOrg>(), context, "");
        apply(transport);

        assertEquals("версия 1.2", Files.readString(earlier.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void updateNamedInUpdateInfoIsFetchedOverHttp() throws Exception {
        File site = new File(dir, "site/upd");
        site.mkdirs();
        updateZip(new File(site, "common-1.1.zip"), "bin/run.txt", "1.1");
        // The listing holds a PFR entry, which is not registered in setUp, and two COMMON entries.
        // Only common-1.1.zip exists on the site.
        Files.writeString(new File(site, "updateinfo.xml").toPath(),
                "<updateInfo><updateModule name=\"PFR\"><updateInfo file=\"pfr.zip\" oldVersion=\"1.0\" newVersion=\"2.0\"/></updateModule>"
                + "<updateModule name=\"COMMON\"><updateInfo file=\"common-1.1.zip\" oldVersion=\"1.0\" newVersion=\"1.1\"/>"
                + "<updateInfo file=\"common-0.9.zip\" oldVersion=\"0.9\" newVersion=\"1.0\"/></updateModule></updateInfo>",
                StandardCharsets.UTF_8);
        final File root = new File(dir, "site");
        // Port 0 picks a free port, which is read back at 423.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Maps each request path onto the files under site. Missing files get 404. A length of -1
        // tells HttpServer there is no body, while 0 would mean chunked, so empty replies use -1.
        server.createContext("/", exchange -> {
            File f = new File(root, exchange.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            UpdateHTTPTransport transport = (UpdateHTTPTransport) TransportTypeManager.getInstance().getTypeBySystemName("UpdateHTTP").getTransport();
            HTTPAccessContext context = transport.getDefaultContext();
            context.setServerAddress("127.0.0.1");
            context.setServerPort(server.getAddress().getPort());
            context.setExchangePoint("upd");
            transport.connect(null, null, new ArrayList<ExternalOrg>(), context, "");
            List<UpdateInfo> updates = apply(transport);
            // Only the COMMON 1.0-to-1.1 entry is taken.
            assertEquals(1, updates.size());
        } finally {
            server.stop(0);
        }
        assertEquals("1.1", Files.readString(new File(upgrade, "bin/run.txt").toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void updateNamedInUpdateInfoIsFetchedFromCscpServer() throws Exception {
        File site = new File(dir, "share/upd");
        site.mkdirs();
        updateZip(new File(site, "common-1.1.zip"), "bin/cscp.txt", "1.1");
        Files.writeString(new File(site, "updateinfo.xml").toPath(), "<updateInfo><updateModule name=\"COMMON\">"
                + "<updateInfo file=\"common-1.1.zip\" oldVersion=\"1.0\" newVersion=\"1.1\"/></updateModule></updateInfo>",
                StandardCharsets.UTF_8);
        // Backslashes become forward slashes to match the "/" separator set at 450 and the paths
        // in the server's rule lines.
        String share = new File(dir, "share").getPath().replace('\\', '/');
        // The server gets one access-rule line for the share and one for its upd folder, plus the
        // login it accepts.
        com.priretec.net.cscp.server.CSCPTestServer server = new com.priretec.net.cscp.server.CSCPTestServer(dir,
                share + " = F\n" + share + "/upd = RWCEF\n", "UPDATE_USER", "UPDATE_USER");
        try {
            UpdateCSCPTransport transport = (UpdateCSCPTransport) TransportTypeManager.getInstance().getTypeBySystemName("UpdateCSCP").getTransport();
            CSCPAccessContext context = transport.getDefaultContext();
            context.setServerAddress("127.0.0.1");
            // start returns the port the server listens on.
            context.setServerPort(server.start());
            context.setSep("/");
            context.setExchangePoint(share + "/upd");
            transport.connect(null, null, new ArrayList<ExternalOrg>(), context, "");
            assertEquals(1, apply(transport).size());
        } finally {
            server.stop();
        }
        assertEquals("1.1", Files.readString(new File(upgrade, "bin/cscp.txt").toPath(), StandardCharsets.UTF_8));
    }

    /**
     * The order matters. getUpdateFilesInfo fills the list from the source folder,
     * receiveUpdateFiles fetches those files into the receive folder, and unZipFilesUpgrade
     * unpacks them into the upgrade folder. Each step uses what the one before produced. The list
     * is returned so tests can count the updates.
     */
    private static List<UpdateInfo> apply(AbstractUpdateTransport<?> transport) throws Exception {
        List<UpdateInfo> updates = new ArrayList<UpdateInfo>();
        transport.getUpdateFilesInfo(transport.getSourceDir(), updates);
        File receiveDir = transport.getReceiveDir();
        transport.receiveUpdateFiles(updates, receiveDir);
        transport.unZipFilesUpgrade(updates, receiveDir);
        transport.disconnect();
        return updates;
    }

    private static File updateZip(File file, String entry, String text) throws Exception {
        // Entry names are encoded in Cp866 while the content is written as UTF-8 bytes, which the
        // tests read back as UTF-8.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file), java.nio.charset.Charset.forName("Cp866"));
        try {
            zos.putNextEntry(new ZipEntry(entry));
            zos.write(text.getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        } finally {
            zos.close();
        }
        return file;
    }
}
