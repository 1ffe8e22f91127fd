package com.priretec.courier.manager;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.priretec.license.IllegalLicenseException;

import org.junit.jupiter.api.Test;

/**
 * The licence check stays in force: a licence whose identifier is not the fingerprint of its own
 * class gives no limits and no validity.
 */
class LicenseManagerTest {

    @Test
    void licenceWithoutMatchingFingerprintIsRefused() {
        LicenseManager manager = new LicenseManager();
        assertThrows(IllegalLicenseException.class, manager::getLocalOrgLimit);
        assertThrows(IllegalLicenseException.class, manager::getExternalOrgLimit);
        assertThrows(IllegalLicenseException.class, manager::checkExpireTime);
    }
}
