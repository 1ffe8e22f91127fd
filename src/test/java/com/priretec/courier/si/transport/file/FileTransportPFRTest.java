/*
 * Runs the FilePFR transport with an H2 database as the system DBMS: setUp opens it with the
 * courier query set, runs the util and courier schemas, inserts the insurer as a non-local Org row
 * and sets the route folder. Each test can add folders for the insurer through businessMailFolder,
 * then calls sendFiles or receiveFiles on a freshly connected transport and checks either the
 * moved packet or the refusal message with the packet left where it was. tearDown unsets the
 * system database and then closes the connection.
 */
package com.priretec.courier.si.transport.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.Transport;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.H2Support;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pension file transport, as the services file registers it: outgoing packets move
 * into the correspondent's "business mail" folder named in qref_OrgRecipient/qref_RecipientFolder,
 * incoming packets of a correspondent move from there into the route folder, and a correspondent
 * without such a folder, or a packet for another local organisation, is refused with the
 * transport's message.
 */
class FileTransportPFRTest {
    @TempDir
    File dir;

    private DBMS dbms;
    private LocalOrg upfr;
    private ExternalOrg insurer;

    @BeforeEach
    void setUp() throws Exception {
        // H2 settings for a database file inside the temporary folder.
        ConfigProp db = H2Support.dbConfig(dir);
        db.setProperty("Database.QuerySet", "com/priretec/courier/sql/queries.xml");
        dbms = new DBMS(db);
        dbms.openConnection();
        // The util schema runs before the courier schema.
        H2Support.runScript(dbms, "com/priretec/util/sql/schema.sql");
        H2Support.runScript(dbms, "com/priretec/courier/sql/schema.sql");
        // The insurer gets ID 2 and IsLocal 0; the local organisation gets no Org row.
        dbms.executeUpdateQuery("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (2, '087-001-000001', 'Страхователь', -1, 0)");
        DBMS.setSystemDBMS(dbms);
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty(Session.ROUTE_DIR_KEY, new File(dir, "Route").getPath());
        ConfigProp.setDefaultConfig(cfg);
        upfr = new LocalOrg();
        upfr.setSystemName("087-001-01");
        insurer = new ExternalOrg();
        insurer.setSystemName("087-001-000001");
    }

    @AfterEach
    void tearDown() throws Exception {
        DBMS.setSystemDBMS(null);
        dbms.closeConnection();
    }

    /**
     * Two rows joined by id: qref_OrgRecipient maps the system name to RecipientID, and
     * qref_RecipientFolder stores the in and out folders for that ID as path strings.
     */
    private void businessMailFolder(String systemName, int id, File in, File out) throws Exception {
        PreparedStatement st = dbms.prepareStatement("INSERT INTO qref_OrgRecipient (RecipientID, SystemName) VALUES (?, ?)");
        st.setInt(1, id);
        st.setString(2, systemName);
        st.executeUpdate();
        st.close();
        st = dbms.prepareStatement("INSERT INTO qref_RecipientFolder (ID, FolderIN, FolderOUT) VALUES (?, ?, ?)");
        st.setInt(1, id);
        st.setString(2, in.getPath());
        st.setString(3, out.getPath());
        st.executeUpdate();
        st.close();
    }

    /**
     * A new transport from the registry per call, connected with its default context, the local
     * organisation, the insurer as the only correspondent and a null password.
     */
    private FileTransportPFR connect() throws Exception {
        Transport<AccessContext> transport = TransportTypeManager.getInstance().getTransport("FilePFR");
        transport.connect(null, upfr, Arrays.asList(insurer), transport.getDefaultContext(), null);
        return (FileTransportPFR) transport;
    }

    /**
     * Writes a file into the route folder from upfr to the insurer, with its name as content.
     */
    private File outgoing(String name) throws Exception {
        File f = new File(Session.getRouteDirForExchange(upfr, insurer), name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), name);
        return f;
    }

    @Test
    void packetMovesToTheBusinessMailFolder() throws Exception {
        // The out folder exists beforehand, and sending moves the packet into the FolderOUT path.
        File out = new File(dir, "dp/out");
        out.mkdirs();
        // Any id works as long as both rows share it.
        businessMailFolder(insurer.getSystemName(), 7, new File(dir, "dp/in"), out);
        File packet = outgoing("087-001-01_087-001-000001_1.zip");

        connect().sendFiles(insurer);

        assertFalse(packet.exists());
        // Afterwards out holds exactly the one packet.
        assertEquals(Arrays.asList(packet.getName()), Arrays.asList(out.list()));
    }

    @Test
    void correspondentWithoutFolderIsRefused() throws Exception {
        // No folder rows exist for the insurer, so sendFiles has to fail with the message and
        // leave the packet in the route folder.
        File packet = outgoing("087-001-01_087-001-000001_2.zip");

        Exception e = assertThrows(Exception.class, () -> connect().sendFiles(insurer));

        assertTrue(e.getMessage().contains("не установлен каталог обмена"), e.getMessage());
        assertTrue(packet.isFile());
    }

    @Test
    void packetOfTheCorrespondentIsReceived() throws Exception {
        File in = new File(dir, "dp/in");
        in.mkdirs();
        businessMailFolder(insurer.getSystemName(), 7, in, new File(dir, "dp/out"));
        // The second part of the name, 087-001, is accepted for the local organisation 087-001-01,
        // while 087-002 in the last test is refused.
        File packet = new File(in, "087-001-000001_087-001_3.zip");
        Files.writeString(packet.toPath(), "packet");

        connect().receiveFiles(insurer);

        assertFalse(packet.exists());
        // The packet arrives in the route folder from the insurer to upfr, under the same name.
        assertTrue(new File(Session.getRouteDirForExchange(insurer, upfr), packet.getName()).isFile());
    }

    @Test
    void packetForAnotherLocalOrganisationIsRefused() throws Exception {
        File in = new File(dir, "dp/in");
        in.mkdirs();
        businessMailFolder(insurer.getSystemName(), 7, in, new File(dir, "dp/out"));
        File packet = new File(in, "087-001-000001_087-002_4.zip");
        Files.writeString(packet.toPath(), "packet");

        Exception e = assertThrows(Exception.class, () -> connect().receiveFiles(insurer));

        assertTrue(e.getMessage().contains("не для текущей локальной организации"), e.getMessage());
        // A refused packet stays in the insurer's in folder.
        assertTrue(packet.isFile());
    }
}
