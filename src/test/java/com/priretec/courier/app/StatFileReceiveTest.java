/*
 * Checks that the statistics file transport moves a file the authority left under Route/<authority
 * system name>/<our system name> into the session's local route folder for that exchange. The
 * transport is given temporary route and mail folders. The authority is an unsaved ExternalOrg
 * with a unique system name. Then connect, exchange and disconnect are called in that order on the
 * registered transport.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.courier.si.transport.file.StatFileAccessContext;
import com.priretec.courier.si.transport.file.StatFileTransport;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics file transport, as the services file registers it, receiving from the
 * route folder of the communication server: what the authority left in route/<authority>/<ours>
 * comes into the local route folder (the sending side is StatFileTransportTest of the transport's
 * package).
 */
class StatFileReceiveTest {
    @TempDir
    File dir;

    @Test
    void answerOfTheAuthorityComesIntoTheLocalRouteFolder() throws Exception {
        CourierTestHome.start();
        LocalOrg org = Session.getSession().getCurrentOrg();
        ExternalOrg authority = new ExternalOrg();
        // System.nanoTime() gives the authority a fresh name on every run, so its folder in the
        // route tree cannot clash with files from earlier runs.
        authority.setSystemName("TOGS_" + System.nanoTime());
        File route = new File(dir, "Route");
        File answer = new File(route, authority.getSystemName() + "/" + org.getSystemName() + "/answer.zip");
        answer.getParentFile().mkdirs();
        Files.writeString(answer.toPath(), "ответ");

        StatFileTransport transport = (StatFileTransport) TransportTypeManager.getInstance().getTransport("StatFileTransport");
        StatFileAccessContext ctx = (StatFileAccessContext) transport.getDefaultContext();
        ctx.setCscpExchangePoint(route);
        ctx.setMailIn(new File(dir, "MAIL/IN"));
        ctx.setMailOut(new File(dir, "MAIL/OUT"));
        transport.setProgressIndicator(new NullProgressIndicator());
        transport.connect(null, org, Arrays.asList(authority), ctx, null);
        transport.exchange(new ArrayList<ExternalOrg>(Arrays.asList(authority)), false, true);
        transport.disconnect();

        // The source file is gone and its text arrives unchanged in the directory Session gives
        // for this exchange, so the transport moves the file rather than copying it.
        assertFalse(answer.exists());
        assertEquals("ответ", Files.readString(new File(Session.getRouteDirForExchange(authority, org), "answer.zip").toPath()));
    }
}
