/*
 * Loads the FileEGRUL transport through TransportTypeManager and checks that sendFiles moves a
 * packet from the route folder for EGRUL and 7701_01 into ExchangePoint/EGRUL/7701_01 with its
 * content unchanged. Only the route folder is configured; the exchange point is set on the default
 * context before connect.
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
 * The register's file transport, as the services file registers it: a request packet of
 * the local organisation moves into the exchange point's folder of sender and recipient.
 */
class FileTransportEGRULTest {
    @TempDir
    File dir;

    @Test
    void requestMovesToTheExchangePoint() throws Exception {
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty(Session.ROUTE_DIR_KEY, new File(dir, "Route").getPath());
        ConfigProp.setDefaultConfig(cfg);
        LocalOrg org = new LocalOrg();
        org.setSystemName("EGRUL");
        ExternalOrg office = new ExternalOrg();
        office.setSystemName("7701_01");
        // The packet lies in the route folder from the local organisation to the office, where
        // sendFiles picks it up.
        File packet = new File(Session.getRouteDirForExchange(org, office), "EGRUL_7701_01_1.xml");
        packet.getParentFile().mkdirs();
        Files.writeString(packet.toPath(), "запрос");

        // Looked up by the type's system name in the registered transports.
        Transport transport = TransportTypeManager.getInstance().getTransport("FileEGRUL");
        FileAccessContext context = (FileAccessContext) transport.getDefaultContext();
        context.setExchangePoint(new File(dir, "ExchangePoint"));
        transport.connect(null, org, Arrays.asList(office), context, null);
        ((FileTransportEGRUL) transport).sendFiles(office);

        assertFalse(packet.exists());
        // The destination is the exchange point, then the sender's system name, then the
        // recipient's, with the original file name kept.
        assertEquals("запрос", Files.readString(new File(dir, "ExchangePoint/EGRUL/7701_01/EGRUL_7701_01_1.xml").toPath()));
    }
}
