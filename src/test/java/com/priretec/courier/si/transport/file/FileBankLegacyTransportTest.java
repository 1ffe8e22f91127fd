/*
 * Runs FileBankLegacyTransport against folders in a temporary directory: the route folder comes
 * from the default config, and the income folder and the outgone base folder are set on its access
 * context. Three files are written: one going to CLIENT, one in the income folder starting with
 * client in lower case, and one for OTHER. After connect, exchange and disconnect the test checks
 * where the files moved and that the listener heard of exactly one received file.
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Legacy bank-client directories: outgoing files go to a folder per correspondent, incoming
 * ones are picked from the one income folder by the correspondent's name.
 */
class FileBankLegacyTransportTest {
    @TempDir
    File dir;

    /**
     * Writes the file's own name as its content, so each file is non-empty and has different
     * content.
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

    @Test
    void filesGoToTheCorrespondentsFolderAndComeFromTheIncomeFolderByName() throws Exception {
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty(Session.ROUTE_DIR_KEY, new File(dir, "Route").getPath());
        ConfigProp.setDefaultConfig(cfg);
        LocalOrg bank = new LocalOrg();
        bank.setSystemName("BANK");
        ExternalOrg client = new ExternalOrg();
        client.setSystemName("CLIENT");
        // Only the income folder is made here, by write; the test expects the transport to make
        // the correspondent's folder under out.
        File income = new File(dir, "in");
        File out = new File(dir, "out");
        File outgoing = write(new File(Session.getRouteDirForExchange(bank, client), "pay.001"));
        // The name starts with client while the system name is CLIENT, and the test expects the
        // file picked up, so the prefix matches regardless of case.
        File forClient = write(new File(income, "client.002"));
        // OTHER is no correspondent of this exchange, so this file has to stay in the income
        // folder.
        File forOther = write(new File(income, "OTHER.003"));

        FileBankLegacyTransport transport = new FileBankLegacyTransport();
        FileBankLegacyAccessContext ctx = (FileBankLegacyAccessContext) transport.getDefaultContext();
        ctx.setIncomeDir(income);
        ctx.setOutgoneBaseDir(out);
        // The first argument and the password are null; the access context carries the folders.
        transport.connect(null, bank, Arrays.asList(client), ctx, null);
        final List<File> received = new ArrayList<File>();
        // Only fileReceived records anything; the other events are ignored.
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
        transport.exchange(new ArrayList<ExternalOrg>(Arrays.asList(client)), true, true);
        transport.disconnect();

        assertFalse(outgoing.exists());
        // The outgoing file lands in out/CLIENT, the folder named by the correspondent's system
        // name.
        assertTrue(new File(out, "CLIENT" + File.separator + "pay.001").isFile());
        assertFalse(forClient.exists());
        File arrived = new File(Session.getRouteDirForExchange(client, bank), "client.002");
        // The listener gets the file's new place in the route folder, not its old place in the
        // income folder, and only that one file.
        assertEquals(Arrays.asList(arrived), received);
        assertTrue(forOther.isFile());
    }
}
