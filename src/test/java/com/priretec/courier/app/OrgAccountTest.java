package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.util.ConfigFactory;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The account settings of the current organisation (Модуль → Настройка учетной записи) open as the form of
 * its module's type FSS_ADDORG, filled from the organisation; an organisation of no module has no such form.
 */
class OrgAccountTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
        // another test may have made the module registry before the test home's settings were read
        ConfigFactory.getDefaultConfig().remove(OrgLoaderService.CONFIG_FILE_NAME_KEY);
        Field instance = OrgLoaderService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void accountSettingsOfTheModuleOrganisationOpenFilled() throws Exception {
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg org = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7700000340");
        try {
            Session.getSession().setCurrentOrg(org);
            CommonDocCommandsTest.perform("OrgPropertyEditAction");
            Dialog dlg = waitDialog(d -> "Настройка учетной записи".equals(d.getTitle()), "account settings");
            DocContent content = onEdt(() -> findAll(dlg, EditPanel.class).get(0).getDocContent());
            assertEquals("FSS_ADDORG", content.getType().getSystemName());
            assertEquals("7700000340", content.getField("SYSTEMNAME").getValue());
            assertEquals(org.getName(), content.getField("NAME").getValue());
            onEdt(() -> { // the dialog has no buttons: it is closed as a window
                dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            waitFor(() -> !dlg.isShowing(), "settings closed");
        } finally {
            Session.getSession().setCurrentOrg(before);
        }
    }

    @Test
    void organisationOfNoModuleHasNoAccountForm() throws Exception {
        CommonDocCommandsTest.perform("OrgPropertyEditAction");
        ExchangeJobsTest.answer("данный функционал не поддерживается");
    }
}
