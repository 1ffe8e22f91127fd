/*
 * Checks that CryptoTestSupport.start puts crypto settings into the Security properties and fills
 * ProviderInfo's list with SUN, SunJCE and Priretec and their key, cipher and random services. The
 * second test points loadProviders at temporary providers.xml files naming providers that cannot
 * load. Its finally block reloads the home providers.xml, so the provider list other tests see is
 * back to normal.
 */
package com.priretec.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.crypto.jca.registry.ItemInfo;
import com.priretec.crypto.jca.registry.KeyPairGeneratorInfo;
import com.priretec.crypto.jca.registry.ProviderInfo;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoInitTest {

    /**
     * Names are kept in list order, so the assertions check order as well as content.
     */
    private static List<String> names(List<? extends ItemInfo> items) {
        List<String> result = new ArrayList<String>();
        for (ItemInfo item : items) {
            result.add(item.getName());
        }
        return result;
    }

    @Test
    void startStintAppliesCryptoSettingsAndRegistersTheProviders() throws Exception {
        CryptoTestSupport.start();

        assertEquals("Keys/signpub.ks", Security.getProperty("Priretec.PublicKey.SignStoreFileName"));
        Vector<ProviderInfo> providers = ProviderInfo.getProviders();
        assertEquals(List.of("SUN", "SunJCE", "Priretec"), names(providers));

        ProviderInfo sun = providers.get(0);
        assertSame(Security.getProvider("SUN"), sun.getProvider());
        // an installed provider with no info attribute takes the provider's own
        assertEquals(sun.getProvider().getInfo(), sun.getInfo());
        assertTrue(sun.isForSigning());
        // SUN's first key pair generator allows 512 to 1024 bits in steps of 64, which is nine
        // sizes: 512, 576 and so on up to 1024.
        KeyPairGeneratorInfo dsa = sun.getKeyPairGeneratorList().get(0);
        assertEquals(512, dsa.getKeyMinSize());
        assertEquals(1024, dsa.getKeyMaxSize());
        assertEquals(64, dsa.getStep());
        // The sizes of SunJCE's first cipher come back as strings.
        assertEquals(List.of("112", "168"), providers.get(1).getCipherList().get(0).getSizesList());

        ProviderInfo priretec = providers.get(2);
        assertSame(Security.getProvider("Priretec"), priretec.getProvider());
        assertEquals(List.of("CryptoZip", "None"), names(priretec.getFileCipherList()));
        // The DefaultRandom algorithm is served by the Priretec provider.
        assertEquals("Priretec", SecureRandom.getInstance("DefaultRandom").getProvider().getName());
    }

    @Test
    void providerThatCannotBeLoadedStopsTheStint(@TempDir Path tmp) throws Exception {
        CryptoTestSupport.start();
        File xml = tmp.resolve("providers.xml").toFile();
        ConfigProp prop = new ConfigProp();
        // CryptoProviders names the temporary file, which is rewritten for each case below.
        prop.setProperty("CryptoProviders", xml.getPath());
        try {
            // masterclass names a class that does not exist.
            Files.writeString(xml.toPath(), "<providers><provider name=\"Nowhere\" masterclass=\"com.priretec.NoSuchProvider\"/></providers>",
                    StandardCharsets.UTF_8);
            // the provider's error comes out of the reflective constructor call
            Throwable missing = assertThrows(InvocationTargetException.class, () -> ProviderInfo.loadProviders(prop)).getCause();
            assertTrue(missing.getMessage().contains("com.priretec.NoSuchProvider"), missing.getMessage());

            // the Windows CryptoAPI provider needs its native library
            Files.writeString(xml.toPath(), "<providers><provider name=\"PriretecMSCAPI\" "
                    + "masterclass=\"com.priretec.crypto.jca.provider.mscapi.PriretecMSCAPI\"/></providers>", StandardCharsets.UTF_8);
            Throwable nativeLib = assertThrows(InvocationTargetException.class, () -> ProviderInfo.loadProviders(prop)).getCause();
            // The cause's message names the jcamscapi library that could not be loaded.
            assertTrue(nativeLib.getMessage().contains("jcamscapi"), nativeLib.getMessage());
            // A provider that fails to load is not left registered.
            assertNull(Security.getProvider("PriretecMSCAPI"));
        } finally {
            // The home list is resolved through basedir, or the working directory when basedir is
            // unset.
            ProviderInfo.loadProviders(homeProviders());
        }
    }

    private static ConfigProp homeProviders() {
        ConfigProp prop = new ConfigProp();
        prop.setProperty("CryptoProviders",
                new File(System.getProperty("basedir", "."), "home/config/providers.xml").getAbsolutePath());
        return prop;
    }
}
