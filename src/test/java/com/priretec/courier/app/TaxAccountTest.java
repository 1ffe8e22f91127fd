package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.util.ConfigFactory;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The account settings of the tax organisation open as the form MNS_ADDORG, whose import
 * from the subscriber's registration file (OrgPropertyImportActionMNS, ImportFromInfoFile) fills the form from the
 * file up to its first certificate, which goes to the Windows certificate store; its save (OrgPropertySaveHandlerMNS)
 * asks before it adds the account and stops at that store.
 */
class TaxAccountTest {

    static final String REGISTRATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RRegistration><COMPANY>"
            + "<CMPTYPE>abonent</CMPTYPE><CMPNAME>Абонент 9700</CMPNAME><CMPVIEW>"
            + "<ABNSYSTEMCODE>OLD-7701009700-1</ABNSYSTEMCODE><ABNINNCODE>7701009700</ABNINNCODE><ABNMAIL>a9700@example.org</ABNMAIL>"
            + "<ABNPSW>p9700</ABNPSW><POSTMAIL>sos@mail9700.example.org</POSTMAIL><AGSPOSTCERTIF>MIIB</AGSPOSTCERTIF>"
            + "</CMPVIEW></COMPANY></RRegistration>";

    @TempDir
    Path temp;

    @BeforeAll
    static void start() throws Exception {
        OrgAccountTest.start();
        new File("TMP").mkdirs(); // the import writes its files to TMP of the working folder, as in home/
    }

    @Test
    void registrationFileFillsTheTaxAccountFormUpToTheCertificateStore() throws Exception {
        File info = temp.resolve("abonent9700.xml").toFile();
        Files.writeString(info.toPath(), REGISTRATION, StandardCharsets.UTF_8);
        importAccount("3", info, false);
    }

    @Test
    void encodedRegistrationFileIsChosenAmongTheImportSources() throws Exception {
        File info = temp.resolve("abonent9701.info").toFile();
        Files.writeString(info.toPath(), Base64.getMimeEncoder().encodeToString(REGISTRATION.getBytes(StandardCharsets.UTF_8)));
        importAccount("1;3", info, true);
    }

    @Test
    void savingANewTaxAccountAsksAndStopsAtTheCertificateStore() throws Exception {
        LocalOrg before = Session.getSession().getCurrentOrg();
        try {
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001"));
            CommonDocCommandsTest.perform("OrgPropertyEditAction");
            Dialog dlg = waitDialog(d -> "Настройка учетной записи".equals(d.getTitle()), "account settings");
            DocContent content = onEdt(() -> findAll(dlg, EditPanel.class).get(0).getDocContent());
            onEdt(() -> {
                content.getField("SYSTEMNAME").setValue("7701009702_770101001");
                content.getField("NAME").setValue("Абонент 9702");
                content.getField("INN").setValue("7701009702");
            });
            AbstractButton save = onEdt(() -> findAll(dlg, AbstractButton.class).stream()
                    .filter(b -> "Сохранить учетную запись".equals(b.getToolTipText())).findFirst().get());
            SwingUtilities.invokeLater(save::doClick);
            ExchangeJobsTest.answer("Будет добавлена новая учетная запись для абонента:\nАбонент 9702 ( ИНН 7701009702 )");
            // the Windows certificate store is missing here: the save says so and stops before it stores anything
            Dialog store = ExchangeJobsTest.shown("MSCertKeyStore");
            click(store, "OK");
            waitFor(() -> !store.isShowing(), "error closed");
            onEdt(() -> {
                dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            waitFor(() -> !dlg.isShowing(), "settings closed");
            assertTrue(CourierTestHome.rows("SELECT ID FROM Org WHERE SystemName = ?", "7701009702_770101001").isEmpty());
        } finally {
            Session.getSession().setCurrentOrg(before);
        }
    }

    private static void importAccount(String types, File info, boolean chooseSource) throws Exception {
        LocalOrg before = Session.getSession().getCurrentOrg();
        ConfigFactory.getDefaultConfig().setProperty("MNS.Import.Abonent.Type", types);
        ConfigFactory.getDefaultConfig().setProperty("MNS.SosCode", "abc");
        try {
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001"));
            CommonDocCommandsTest.perform("OrgPropertyEditAction");
            Dialog dlg = waitDialog(d -> "Настройка учетной записи".equals(d.getTitle()), "account settings");
            DocContent content = onEdt(() -> findAll(dlg, EditPanel.class).get(0).getDocContent());
            assertEquals("MNS_ADDORG", content.getType().getSystemName());
            AbstractButton importButton = onEdt(() -> findAll(dlg, AbstractButton.class).stream()
                    .filter(b -> "Импорт настроек учетной записи".equals(b.getToolTipText())).findFirst().get());
            AtomicReference<Object> end = new AtomicReference<>();
            SwingUtilities.invokeLater(() -> {
                try {
                    importButton.doClick();
                    end.set("import ended without stopping");
                } catch (Throwable e) {
                    end.set(e);
                }
            });
            if (chooseSource) {
                Dialog source = waitDialog(d -> "Выбор источника импорта".equals(d.getTitle()) && d.isShowing(), "import source");
                onEdt(() -> findAll(source, JComboBox.class).get(0).setSelectedItem("Файл регистрационных данных абонента"));
                click(source, "OK");
            }
            Dialog chooserDlg = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty() && d.isShowing(), "registration file dialog");
            onEdt(() -> {
                JFileChooser chooser = findAll(chooserDlg, JFileChooser.class).get(0);
                chooser.setSelectedFile(info);
                chooser.approveSelection();
            });
            waitFor(() -> end.get() != null, "import stopped");
            // the mail server's certificate goes to the Windows certificate store, whose native library is missing here
            assertTrue(end.get() instanceof LinkageError, String.valueOf(end.get()));
            assertEquals("Абонент 9700|7701009700|abc-7701009700-1|sos@mail9700.example.org|mail9700.example.org|a9700@example.org|p9700",
                    onEdt(() -> String.join("|", content.getField("NAME").getValue(), content.getField("INN").getValue(),
                            content.getField("ORG_ID").getValue(), content.getField("PSEMAIL").getValue(),
                            content.getField("POSTSERV").getValue(), content.getField("USER").getValue(),
                            content.getField("USERPASSWORD").getValue())));
            assertEquals(0, (int) onEdt(() -> content.getTable("certsos").getRowCount()));
            onEdt(() -> {
                dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            waitFor(() -> !dlg.isShowing(), "settings closed");
        } finally {
            ConfigFactory.getDefaultConfig().remove("MNS.Import.Abonent.Type");
            ConfigFactory.getDefaultConfig().remove("MNS.SosCode");
            Session.getSession().setCurrentOrg(before);
        }
    }
}
