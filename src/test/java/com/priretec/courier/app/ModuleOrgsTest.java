package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.OrgLoaderService;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The seeded local organisations of modules MNS, STAT, EGRUL and FSS (data.sql of 002, 016, 018, 019) belong,
 * by the system name patterns of config/serviceConfig.xml, to their modules.
 */
class ModuleOrgsTest {

    @Test
    void eachSeededModuleOrganisationBelongsToItsModule() throws Exception {
        CourierTestHome.start();
        PensionModuleTest.moduleRegistry();
        Map<String, String> modules = Map.of("7701000250-770101001", "MNS", "PRIRETEC.01300300", "STAT",
                "EGRUL_Abonent", "EGRUL", "7700000340", "FSS");
        for (Map.Entry<String, String> e : modules.entrySet()) {
            LocalOrg org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(e.getKey());
            assertNotNull(org, e.getKey());
            assertEquals(e.getValue(), OrgLoaderService.getInstance().getModuleName(org), e.getKey());
        }
    }
}
