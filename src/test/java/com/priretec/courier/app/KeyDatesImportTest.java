package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.security.KeyStoreException;

import org.junit.jupiter.api.Test;

/**
 * The import "Сроки действия ключей" of exchange/imports.xml reads the keys of the database and then
 * opens the certificate store of the MPRO provider, which this machine has not: the import stops there with
 * the store's name.
 */
class KeyDatesImportTest {

    @Test
    void importStopsAtTheMissingCertificateStore() throws Exception {
        CourierTestHome.start();
        KeyStoreException e = assertThrows(KeyStoreException.class,
                () -> ImportSystem.getImportSystem("Сроки действия ключей").importDoc(new NullProgressIndicator()));
        assertTrue(e.getMessage().contains("MPROCertKeyStore"), e.getMessage());
    }
}
