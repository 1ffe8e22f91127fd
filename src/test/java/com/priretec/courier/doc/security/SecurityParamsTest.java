/*
 * Runs the SecurityParams command-line encoder with System.out captured and stores the printed
 * value under the SecurityParams key of a fresh default ConfigProp. It then checks that
 * getDefaultParameters decodes the same password length, day limit and login history limit. The
 * global default config is swapped in for the test and restored in finally.
 */
package com.priretec.courier.doc.security;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.ConfigProp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The encoder prints the policy as the value of the SecurityParams setting, and the program
 * reads that setting back as the same policy.
 */
class SecurityParamsTest {

    /**
     * Returns the trimmed text after the first "params= " marker in what main prints; System.out
     * is restored even if main throws.
     */
    static String encodedBy(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            SecurityParams.main(args);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString(StandardCharsets.UTF_8);
        return printed.substring(printed.indexOf("params= ") + "params= ".length()).trim();
    }

    @Test
    void printedPolicyIsReadBackFromTheSetting() throws Exception {
        ConfigProp before = ConfigProp.getDefaultConfig();
        try {
            ConfigProp prop = new ConfigProp();
            // The arguments follow the order of the getters asserted below: password length 8, day
            // limit 30, login history limit 3.
            prop.setProperty("SecurityParams", encodedBy("8", "30", "3"));
            ConfigProp.setDefaultConfig(prop);

            SecurityParams params = SecurityParams.getDefaultParameters();
            assertEquals(8, params.getPassLength());
            assertEquals(30, params.getDayLimit());
            assertEquals(3, params.getLoginHistoryLimit());

            // without the three numbers the defaults are printed
            assertEquals(5, SecurityParams.decode(encodedBy()).getLoginHistoryLimit());
            ConfigProp.setDefaultConfig(new ConfigProp());
            assertNull(SecurityParams.getDefaultParameters(), "no setting, no policy");
        } finally {
            ConfigProp.setDefaultConfig(before);
        }
    }
}
