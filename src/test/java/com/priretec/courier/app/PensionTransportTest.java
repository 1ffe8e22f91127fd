package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.server.ExecutionContext;

/**
 * The pension transport procedure as the automation server runs it: nothing waits to be
 * sent, one packet waits in the business-mail folder of an insurer; it is handed on to the CSCP
 * route, logged in STAT_SEND_PACKET_LOG and removed from the business-mail folder.
 */
class PensionTransportTest {
    @TempDir
    File dir;

    @Test
    void incomingPacketIsHandedOnOnce() throws Exception {
        CourierTestHome.start();
        File in = new File(dir, "in/101-001-01-IN");
        in.mkdirs();
        File packet = new File(in, "PFR_087-001-000001_0001.zip");
        Files.write(packet.toPath(), new byte[] {'P', 'K', 5, 6});
        new File(dir, "cscpout").mkdirs();

        Map<String, String> args = new HashMap<>();
        args.put("in.routeDP", new File(dir, "in").getPath());
        args.put("in.routeCSCPDir", new File(dir, "route").getPath());
        args.put("out.routeCSCPDir", new File(dir, "cscpout").getPath());
        args.put("out.routeDP", new File(dir, "out").getPath());
        Procedure p = (Procedure) Class.forName("ru.priretec.courier.deploy.automate.TransportProcedure")
                .getDeclaredConstructor().newInstance();
        p.initialize(args);
        Object result = p.execute(new ExecutionContext() {
            public void progress(String message) {
            }

            public void progress(String message, int current, int total) {
            }
        }, new Object[0]);

        assertEquals("Отправлено: 0\nПринято: 1\n", result);
        assertFalse(packet.exists());
        assertEquals(1, CourierTestHome.rows("SELECT ORG_FROM FROM STAT_SEND_PACKET_LOG WHERE PACKET = ? AND ORG_TO = ?",
                packet.getName(), "087-001-000001").size());
    }
}
