/*
 * Checks the statistics file transport obtained by name from TransportTypeManager. A packet is
 * written into the route folder for STAT to office 4500. The context is given a comm server route
 * folder and mail in and out folders, and the transport is connected and then sent. The packet
 * must leave its source and reappear, content intact, under COMMSRV/Route/STAT/4500 with the same
 * name.
 */
package com.priretec.courier.si.transport.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.courier.si.transport.Transport;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics file transport, as the services file registers it: a report packet of the
 * local organisation moves into the comm server's route folder of sender and recipient.
 */
class StatFileTransportTest {
    @TempDir
    File dir;

    @Test
    void reportPacketMovesToTheCommServerRoute() throws Exception {
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty(Session.ROUTE_DIR_KEY, new File(dir, "Route").getPath());
        ConfigProp.setDefaultConfig(cfg);
        LocalOrg org = new LocalOrg();
        org.setSystemName("STAT");
        ExternalOrg office = new ExternalOrg();
        office.setSystemName("4500");
        // The file name is kept unchanged at the destination, which the final assertion relies on
        // through getName.
        File packet = new File(Session.getRouteDirForExchange(org, office), "0601001_12345678_2026_11.zip");
        packet.getParentFile().mkdirs();
        Files.writeString(packet.toPath(), "отчёт");

        // Looking the transport up by type name also checks the registration: the casts at 157 and
        // 162 would throw ClassCastException if a different class were registered.
        Transport transport = TransportTypeManager.getInstance().getTransport("StatFileTransport");
        StatFileAccessContext context = (StatFileAccessContext) transport.getDefaultContext();
        context.setCscpExchangePoint(new File(dir, "COMMSRV/Route"));
        context.setMailIn(new File(dir, "MailIn"));
        context.setMailOut(new File(dir, "MailOut"));
        // connect comes before send, and office is the only correspondent both here and in send.
        transport.connect(null, org, Arrays.asList(office), context, null);
        ((StatFileTransport) transport).send(Arrays.asList(office));

        assertFalse(packet.exists());
        // Files.writeString and readString both default to UTF-8, so the Cyrillic content
        // round-trips unchanged.
        assertEquals("отчёт", Files.readString(new File(dir, "COMMSRV/Route/STAT/4500/" + packet.getName()).toPath()));
    }
}
