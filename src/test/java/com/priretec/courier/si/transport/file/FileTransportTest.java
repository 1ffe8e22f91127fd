/*
 * Tests a transport that exchanges files through a shared folder. setUp points the route folder
 * setting at a fresh temp directory and installs that config as the default before any route
 * folder is resolved. Each test writes marker files into route or shared subfolders, connects a
 * transport for BANK with CLIENT as its only correspondent, runs exchange, and checks where each
 * file ended up.
 */
package com.priretec.courier.si.transport.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.si.transport.ITransportListener;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exchange through a shared folder: the outgoing files of the local organisation move to
 * exchangePoint/<sender>/<receiver>, and the files the correspondent left there move into the
 * local route folder, with a listener event for each received file.
 */
class FileTransportTest {
    /**
     * JUnit makes a new directory for each test and removes it afterwards, so the tests share no
     * files.
     */
    @TempDir
    File dir;

    /**
     * The exchange point. Per the assertions, files go into share/<sender>/<receiver>.
     */
    private File shared;
    private LocalOrg bank;
    private ExternalOrg client;
    /**
     * Never passed to connect, so it stays outside the transport's network.
     */
    private ExternalOrg stranger;

    @BeforeEach
    void setUp() {
        ConfigProp cfg = new ConfigProp();
        // The route root lives inside the temp directory, so every route folder a test asks for is
        // fresh.
        cfg.setProperty(Session.ROUTE_DIR_KEY, new File(dir, "Route").getPath());
        ConfigProp.setDefaultConfig(cfg);
        shared = new File(dir, "share");
        bank = new LocalOrg();
        bank.setSystemName("BANK");
        client = new ExternalOrg();
        client.setSystemName("CLIENT");
        stranger = new ExternalOrg();
        stranger.setSystemName("OTHER");
    }

    /**
     * Makes the parent folders, writes the file's own name as its content and returns the file so
     * callers can check it later. The mkdirs result is ignored, so a folder that can't be made
     * surfaces as a FileWriter IOException.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Writer w = new FileWriter(file);
        try {
            w.write(file.getName());
        } finally {
            w.close();
        }
        return file;
    }

    /**
     * The exchange point must be set on the transport's default context before connect. BANK
     * connects with CLIENT alone, and the other arguments are left null.
     */
    private FileTransport connect() throws Exception {
        FileTransport transport = new FileTransport();
        FileAccessContext ctx = (FileAccessContext) transport.getDefaultContext();
        ctx.setExchangePoint(shared);
        transport.connect(null, bank, Arrays.asList(client), ctx, null);
        return transport;
    }

    @Test
    void filesTravelBothWaysThroughTheSharedFolder() throws Exception {
        // The outgoing file lies in BANK's route folder for CLIENT.
        File outgoing = write(new File(Session.getRouteDirForExchange(bank, client), "doc1.xml"));
        // The file CLIENT left lies in share/CLIENT/BANK, with the sender's folder first.
        File left = write(new File(shared, "CLIENT" + File.separator + "BANK" + File.separator + "doc2.xml"));
        final List<File> received = new ArrayList<File>();

        FileTransport transport = connect();
        // Only fileReceived records anything; the other callbacks are deliberately empty.
        transport.addTransportListener(new ITransportListener() {
            public void fileReceived(File file, Org fromOrg, LocalOrg toOrg) {
                received.add(file);
            }
            public void fileNotReceived(File file, Org fromOrg, LocalOrg toOrg, String errorDesc) {
            }
            public void fileSended(File file, LocalOrg fromOrg, Org toOrg) {
            }
            public void fileDelivered(File file, LocalOrg fromOrg, Org toOrg) {
            }
        });
        // A mutable copy is passed because exchange may remove entries from the list, as the
        // second test shows.
        transport.exchange(new ArrayList<ExternalOrg>(Arrays.asList(client)), true, true);
        transport.disconnect();

        // The file is moved rather than copied: it is gone from the route folder and present in
        // share/BANK/CLIENT.
        assertFalse(outgoing.exists());
        assertTrue(new File(shared, "BANK" + File.separator + "CLIENT" + File.separator + "doc1.xml").isFile());
        assertFalse(left.exists());
        File arrived = new File(Session.getRouteDirForExchange(client, bank), "doc2.xml");
        assertTrue(arrived.isFile());
        // Exactly one event is fired, and it carries the file at its new place in the
        // CLIENT-to-BANK route folder, not the shared copy.
        assertEquals(Arrays.asList(arrived), received);
    }

    @Test
    void anOrganisationOutsideTheNetworkIsLeftOut() throws Exception {
        File outgoing = write(new File(Session.getRouteDirForExchange(bank, stranger), "doc3.xml"));
        List<ExternalOrg> route = new ArrayList<ExternalOrg>(Arrays.asList(client, stranger));

        connect().exchange(route, true, false);

        assertEquals(Arrays.asList(client), route);
        // The file stays in the route folder, and no share/BANK/OTHER folder is created.
        assertTrue(outgoing.isFile());
        assertFalse(new File(shared, "BANK" + File.separator + "OTHER").exists());
    }
}
