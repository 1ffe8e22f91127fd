/*
 * Command-line tool that registers the PriretecMSCAPI provider and opens the system store "My". It
 * logs each certificate in that store with its private key link, then saves the store with
 * saveToSST to the file named by the first argument. Finally it reopens that file as a store and
 * logs its content. Both stores are closed in finally blocks, the file store before the My store.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.io.File;
import java.security.Security;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

public class CopyMYStoreToFile {
    private static final Log LOGGER = Log.getLogger(CopyMYStoreToFile.class.getName());

    public static void main(String[] args) throws Exception {
        // Without an argument the tool only logs the usage line and returns normally.
        if (args.length < 1) {
            LOGGER.warning("usage: java CopyMYStoreToFile <fileName>");
        } else {
            new CopyMYStoreToFile().execute(args[0]);
        }
    }

    private void execute(String fileName) throws Exception {
        // determine store file
        File storeFile = new File(fileName);

        // add provider
        Security.addProvider(new PriretecMSCAPI());

        // open MY store
        MSCertificateStore myStore = MSCertificateStore.openSystemStore(null, "My");
        try {
            LOGGER.info("My store: " + myStore);
            showContent(myStore);

            // save MY into file
            LOGGER.info("Saving " + myStore + " to " + storeFile);
            // The file is written before it is reopened below, so the second listing shows what
            // the file actually holds.
            myStore.saveToSST(storeFile, true);
            LOGGER.info("");

            // show file content
            MSCertificateStore fileStore = MSCertificateStore.openFileStore(null, storeFile, false, true);
            try {
                LOGGER.info("File store: " + fileStore);
                showContent(fileStore);
            } finally {
                fileStore.close();
            }
        } finally {
            myStore.close();
        }
    }

    /**
     * Uses a raw List and Iterator, so each element is cast to MSCertificate. A null link is
     * logged as the text "null" through string concatenation.
     */
    static void showContent(MSCertificateStore store) throws Exception {
        List certList = store.getCertificateList();
        Iterator ci = certList.iterator();
        while (ci.hasNext()) {
            MSCertificate cert = (MSCertificate) ci.next();
            LOGGER.info(cert.toString());
            MSCertificate.PrivateKeyLink link = cert.getPrivateKeyLink();
            LOGGER.info("Private key link: " + link);
        }
    }
}
