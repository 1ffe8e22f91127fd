package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.courier.si.transport.cscp.CSCPAccessContext;
import com.priretec.courier.si.transport.cscp.CSCPTransportEGRULAbonent;
import com.priretec.net.cscp.server.CSCPTestServer;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The register's CSCP transport of a subscriber (EG-02), as the services file registers it, over
 * the CSCP server of this project: the request goes to the register's folder through the
 * server's tmp folder, and of the answers waiting there only those named with the subscriber's
 * INN, KPP and number (EGRUL_ORG_PROPERTY) come back.
 */
class EGRULExchangeTest {
    @TempDir
    File dir;

    @Test
    void requestGoesOutAndOnlyOwnAnswerComesBack() throws Exception {
        CourierTestHome.start();
        try (Connection con = CourierTestHome.db(); Statement st = con.createStatement()) {
            st.executeUpdate("DELETE FROM EGRUL_ORG_PROPERTY");
            st.executeUpdate("INSERT INTO EGRUL_ORG_PROPERTY (ID, INN, KPP, UID) VALUES (1, '7701', '01', '77')");
        }
        String share = new File(dir, "share").getPath();
        CSCPTestServer server = new CSCPTestServer(dir, share + " = F\n" + share + "/%username% = RWCEF\n"
                + share + "/*/%username% = RWCEF\n", "ORG", "secret");
        try {
            LocalOrg org = Session.getSession().getCurrentOrg();
            ExternalOrg egrul = new ExternalOrg();
            egrul.setSystemName("EGRUL_ORG");
            File request = new File(Session.getRouteDirForExchange(org, egrul), "EGRUL_7701_01_77.xml");
            request.getParentFile().mkdirs();
            Files.writeString(request.toPath(), "запрос");
            File answers = new File(share, "EGRUL_ORG/ORG");
            answers.mkdirs();
            Files.writeString(new File(answers, "EGRUL_7701_01_77.xml").toPath(), "ответ");
            Files.writeString(new File(answers, "EGRUL_7702_02_78.xml").toPath(), "чужой ответ");

            CSCPTransportEGRULAbonent transport = (CSCPTransportEGRULAbonent) TransportTypeManager.getInstance()
                    .getTransport("CSCPEGRULAbonent");
            CSCPAccessContext ctx = transport.getDefaultContext();
            ctx.setServerAddress("127.0.0.1");
            ctx.setServerPort(server.start());
            ctx.setSep("/");
            ctx.setLoginScript("");
            ctx.setExchangePoint(share);
            transport.setProgressIndicator(new NullProgressIndicator());
            transport.connect(null, org, Arrays.asList(egrul), ctx, "secret");
            transport.exchange(new ArrayList<ExternalOrg>(Arrays.asList(egrul)), true, true);
            transport.disconnect();

            assertFalse(request.exists());
            assertEquals("запрос", Files.readString(new File(share, "ORG/EGRUL_ORG/EGRUL_7701_01_77.xml").toPath()));
            assertFalse(new File(share, "ORG/EGRUL_ORG/tmp/EGRUL_7701_01_77.xml").exists());
            assertEquals("ответ", Files.readString(
                    new File(Session.getRouteDirForExchange(egrul, org), "EGRUL_7701_01_77.xml").toPath()));
            assertTrue(new File(answers, "EGRUL_7702_02_78.xml").exists());
            assertFalse(new File(Session.getRouteDirForExchange(egrul, org), "EGRUL_7702_02_78.xml").exists());
        } finally {
            server.stop();
        }
    }
}
