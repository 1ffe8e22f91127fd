/*
 * Runs real CSCP transports, loaded from home/config/transports.xml, against a CSCPTestServer on
 * the loopback address with all files under a temporary folder. setUp makes the route folder, the
 * share path, the server user BANK and the two organisations; the server starts only inside
 * exchange and is stopped in tearDown. Each test lays out outgoing files in the route folder and
 * incoming ones on the share, runs connect, exchange and disconnect, and then checks where every
 * file ended up.
 */
package com.priretec.courier.si.transport.cscp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportType;
import com.priretec.net.cscp.server.CSCPTestServer;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exchange through the CSCP server, over the dial-up stand-in or not: the local
 * organisation logs in, its outgoing files go to exchangePoint/<sender>/<receiver> on the server
 * and the files left for it come into the local route folder and leave the server.
 */
class CSCPTransportTest {
    @TempDir
    File dir;

    private CSCPTestServer server;
    private String share;
    private LocalOrg bank;
    private ExternalOrg client;

    @BeforeEach
    void setUp() throws IOException {
        // A new default config per test with only the route folder set;
        // Session.getRouteDirForExchange builds its folders under it.
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty(Session.ROUTE_DIR_KEY, new File(dir, "Route").getPath());
        ConfigProp.setDefaultConfig(cfg);
        share = new File(dir, "share").getPath();
        server = new CSCPTestServer(dir, share + " = F\n" + share + "/%username% = RWCEF\n" + share
                + "/*/%username% = RWCEF\n", "BANK", "secret");
        bank = new LocalOrg();
        bank.setSystemName("BANK");
        client = new ExternalOrg();
        client.setSystemName("CLIENT");
    }

    @AfterEach
    void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Creates the parent folders, then writes the text with the platform's default charset.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Writer w = new FileWriter(file);
        try {
            w.write(text);
        } finally {
            w.close();
        }
        return file;
    }

    /** The transport of the type as home/config/transports.xml registers it */
    private static AbstractCSCPTransport transport(String type) throws Exception {
        // The types file is found under the basedir system property, or the working directory when
        // it is unset.
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty("TransportType.ConfigFileName",
                new File(System.getProperty("basedir", "."), "home/config/transports.xml").getPath());
        // loadTypeList fills the type registry that getTypeBySystemName then searches; the found
        // type's transport is cast to AbstractCSCPTransport.
        TransportType.loadTypeList(cfg);
        return (AbstractCSCPTransport) TransportType.getTypeBySystemName(type).getTransport();
    }

    private void exchange(AbstractCSCPTransport transport, CSCPBaseAccessContext ctx) throws Exception {
        // server.start() returns the port it listens on, and the context takes the loopback
        // address with that port and / as the separator of share paths.
        ctx.setServerAddress("127.0.0.1");
        ctx.setServerPort(server.start());
        ctx.setSep("/");
        // Logs in as BANK with CLIENT as the only correspondent; the password has to match the one
        // the server was made with.
        transport.connect(null, bank, Arrays.asList(client), ctx, "secret");
        transport.exchange(new ArrayList<ExternalOrg>(Arrays.asList(client)), true, true);
        transport.disconnect();
    }

    @Test
    void filesTravelBothWaysThroughTheServer() throws Exception {
        // One file goes from BANK to CLIENT through the route folder, and one waits on the share
        // under CLIENT/BANK.
        File outgoing = write(new File(Session.getRouteDirForExchange(bank, client), "doc1.xml"), "doc1");
        File left = write(new File(share, "CLIENT/BANK/doc2.xml"), "doc2");
        AbstractCSCPTransport transport = transport("CSCP");
        CSCPAccessContext ctx = (CSCPAccessContext) transport.getDefaultContext();
        ctx.setExchangePoint(share);
        ctx.setLoginScript("");
        ctx.setUseDUN(true);
        ctx.setDUNEntryName("CSCP");
        // A progress indicator that shows nothing, so no window is needed.
        transport.setProgressIndicator(new NullProgressIndicator());

        exchange(transport, ctx);

        // Afterwards the local outgoing file is gone, it lies under BANK/CLIENT on the server with
        // no copy left in tmp, and the incoming file has left the server and arrived in the route
        // folder from CLIENT to BANK with its content.
        assertFalse(outgoing.exists());
        assertTrue(new File(share, "BANK/CLIENT/doc1.xml").isFile());
        assertFalse(new File(share, "BANK/CLIENT/tmp/doc1.xml").exists());
        assertFalse(left.exists());
        assertEquals("doc2", new String(Files.readAllBytes(
                new File(Session.getRouteDirForExchange(client, bank), "doc2.xml").toPath())));
    }

    @Test
    void anUploadCutShortGoesOnFromWhereItStopped() throws Exception {
        // The local file has 10 bytes and tmp already holds the first 4; with packets of at most 4
        // bytes only the remaining 6 have to go, and the finished file must read 0123456789, with
        // no byte doubled or lost.
        write(new File(Session.getRouteDirForExchange(bank, client), "doc1.xml"), "0123456789");
        write(new File(share, "BANK/CLIENT/tmp/doc1.xml"), "0123");
        AbstractCSCPTransport transport = transport("CSCP");
        CSCPAccessContext ctx = (CSCPAccessContext) transport.getDefaultContext();
        ctx.setExchangePoint(share);
        ctx.setLoginScript("");
        ctx.setPacketSize(4);

        exchange(transport, ctx);

        File sent = new File(share, "BANK/CLIENT/doc1.xml");
        assertEquals("0123456789", new String(Files.readAllBytes(sent.toPath())));
    }

    @Test
    void loginScriptDrivesLeadTheJournalledTransportToItsFolders() throws Exception {
        // The script maps I: and O: to share/%LOGIN_NAME%/in and /out, with CRLF line ends and a ;
        // comment line; logged in as BANK this gives share/BANK/in for sending and share/BANK/out
        // for receiving.
        write(new File(share, "BANK/login.scr"), "; folders of the user\r\nMAP I:=" + share
                + "/%LOGIN_NAME%/in\r\nMAP O:=" + share + "/%LOGIN_NAME%/out\r\n");
        File outgoing = write(new File(Session.getRouteDirForExchange(bank, client), "doc1.xml"), "doc1");
        write(new File(share, "BANK/out/doc2.xml"), "doc2");
        AbstractCSCPTransport transport = transport("CSCPComp");
        CSCPCompAccessContext ctx = (CSCPCompAccessContext) transport.getDefaultContext();
        ctx.setLoginScript(share + "/BANK/login.scr");
        // I:/log goes through the I: mapping to share/BANK/in/log, where the journal BANK.LOG is
        // read below.
        ctx.setServerLogDir("I:/log");

        exchange(transport, ctx);

        assertFalse(outgoing.exists());
        assertTrue(new File(share, "BANK/in/doc1.xml").isFile());
        assertTrue(new File(Session.getRouteDirForExchange(client, bank), "doc2.xml").isFile());
        // The journal is read as Cp866; the sent file's line comes first, then the received one
        // after a CRLF, each holding the file name and a #.
        String journal = new String(Files.readAllBytes(new File(share, "BANK/in/log/BANK.LOG").toPath()),
                "Cp866");
        assertTrue(journal.startsWith("Передан файл: doc1.xml      # "), journal);
        assertTrue(journal.contains("\r\nПринят файл: doc2.xml      # "), journal);
    }
}
