package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.util.ConfigFactory;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The seeded local organisations of modules MNS, STAT, EGRUL and FSS (data.sql of 002, 016, 018, 019) belong,
 * by the system name patterns of config/serviceConfig.xml, to their modules. The registry finds that file by
 * its default name in GlobalConfigDir, which the test home gives as an absolute folder.
 */
class ModuleOrgsTest {

    @Test
    void eachSeededModuleOrganisationBelongsToItsModule() throws Exception {
        CourierTestHome.start();
        ConfigFactory.getDefaultConfig().remove(OrgLoaderService.CONFIG_FILE_NAME_KEY);
        Field instance = OrgLoaderService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Map<String, String> modules = Map.of("7701000250-770101001", "MNS", "PRIRETEC.01300300", "STAT",
                "EGRUL_Abonent", "EGRUL", "7700000340", "FSS");
        for (Map.Entry<String, String> e : modules.entrySet()) {
            LocalOrg org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(e.getKey());
            assertNotNull(org, e.getKey());
            assertEquals(e.getValue(), OrgLoaderService.getInstance().getModuleName(org), e.getKey());
        }
    }
}
