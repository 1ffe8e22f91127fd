/*
 * Exercises the document generator in three ways: through the admin dialog's generator tab, which
 * must create ten text documents in the chosen folder; through its field-list XML reader; and
 * through its JAAS login entry. The admin test opens the dialog through the main frame's
 * AdminAction, finds its panels by type, and sets the target folder by restoring a saved state. It
 * then polls the database until the count grows. textDocs and dialog are the probes those waits
 * poll, and the current organisation is saved and put back around the run.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;

import com.priretec.courier.doc.security.UserPassword;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.URIParameter;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.priretec.courier.doc.generator.MainAdminPanel;
import ru.priretec.courier.doc.generator.TextGenerator;
import ru.priretec.courier.doc.generator.view.DocumentsGeneratorView;
import ru.priretec.courier.doc.generator.xml.FieldListReader;

/**
 * The generator panel as the admin dialog shows it creates text documents in bulk (F43-02, F43-04).
 */
class GeneratorJobsTest {

    /**
     * Counts every document whose type has the system name TEXT. The admin test compares this
     * count before and after generating, so documents left by earlier tests do not matter.
     */
    static long textDocs() throws Exception {
        return ((Number) CourierTestHome.rows("SELECT COUNT(*) FROM Doc INNER JOIN DocType ON Doc.DocType = DocType.ID"
                + " WHERE DocType.SystemName = ?", "TEXT").get(0).get(0)).longValue();
    }

    /**
     * Returns the first showing MainDialog among all open windows, or null, so the same probe
     * serves the waits for the dialog appearing and for it closing.
     */
    static MainDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof MainDialog && w.isShowing()) {
                return (MainDialog) w;
            }
        }
        return null;
    }

    @Test
    void adminGeneratorTabCreatesTenTextDocumentsInTheChosenFolder() throws Exception {
        MainFrame frame = CourierTestHome.start();
        long before = textDocs();
        // Called through invokeLater because the action shows a modal dialog, which would
        // otherwise block the test thread.
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> dialog() != null, "admin dialog");
        MainDialog dlg = onEdt(GeneratorJobsTest::dialog);
        // Remembered so the finally block can restore the organisation after it is cleared below.
        LocalOrg current = LocalOrg.getCurrentOrg();
        try {
            JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
            onEdt(() -> {
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    if (tabs.getTitleAt(i).startsWith("Генератор документов")) {
                        tabs.setSelectedIndex(i);
                    }
                }
            });
            MainAdminPanel panel = onEdt(() -> (MainAdminPanel) tabs.getSelectedComponent());
            onEdt(() -> findAll(panel, JTabbedPane.class).get(0).setSelectedIndex(1));
            DocumentsGeneratorView view = onEdt(() -> findAll(panel, DocumentsGeneratorView.class).get(0));
            // the destination folder as the panel's saved state names it
            Properties state = new Properties();
            // The key starts with the same "Test" prefix later handed to restoreState. The value
            // names an organisation and its Подготовка folder separated by a backslash, which is
            // the folder the final count checks.
            state.put("Test.DocumentsGenerator.FolderEditor", "Своя организация\\Подготовка");
            onEdt(() -> view.restoreState(state, "Test"));
            TextGenerator text = onEdt(() -> findAll(view, TextGenerator.class).get(0));
            // Ticks the text generator's first checkbox and types 10 into its first text field;
            // the waits below expect exactly before + 10 text documents.
            onEdt(() -> findAll(text, JCheckBox.class).get(0).doClick());
            type(onEdt(() -> findAll(text, JTextField.class).get(0)), "10");

            // the generator program and the admin client start with no current organisation
            LocalOrg.setCurrentOrg(null);
            click(dlg, "Создать");
            // The count alone can be reached while the progress dialog titled "Генерация
            // документов" is still open, so the next wait also polls until no such dialog is
            // showing before the placement check runs.
            DocumentJobsTest.waitShowing(() -> textDocs() == before + 10, "ten text documents");
            waitFor(() -> onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof java.awt.Dialog && w.isShowing() && "Генерация документов".equals(((java.awt.Dialog) w).getTitle())) {
                        return false;
                    }
                }
                return true;
            }), "generation finished");
            // Checks where the documents went by joining each document to its fields and its
            // folder, and counting those that have a PRICH field and sit in a folder named
            // Подготовка.
            assertEquals(before + 10, ((Number) CourierTestHome.rows("SELECT COUNT(*) FROM Doc INNER JOIN DocField ON DocField.Doc = Doc.ID"
                    + " INNER JOIN Folder ON Doc.Folder = Folder.ID WHERE DocField.Name = 'PRICH' AND Folder.Name = ?",
                    "Подготовка").get(0).get(0)).longValue());
        } finally {
            // The organisation is restored through the session, and the dialog is closed even
            // after a failure, so later tests cannot find a leftover MainDialog through the dialog
            // probe.
            Session.getSession().setCurrentOrg(current);
            click(dlg, "Закрыть");
            waitFor(() -> dialog() == null, "admin dialog closed");
        }
    }

    /** A field map written in capitals sets its field's value: its tags are read in any case. */
    @Test
    void fieldMapInCapitalsSetsTheFieldValue() throws Exception {
        CourierTestHome.start();
        // Parses a one-field list from an in-memory UTF-8 stream; the first parsed field must then
        // write its text into a new letter's Subject field.
        FieldListReader reader = new FieldListReader();
        reader.runParse(new ByteArrayInputStream("<FieldList><Field name=\"Subject\" type=\"char\">Выписка</Field></FieldList>"
                .getBytes(StandardCharsets.UTF_8)));
        Doc doc = DocumentFactory.getInstance().createDocument("LETTER", true);
        reader.getFieldList().get(0).setValueForDoc(doc, 1);
        assertEquals("Выписка", doc.getField("Subject").getValue());
    }

    /** F43-01: the generator's login entry lets administrators in and refuses the others with its message. */
    @Test
    void generatorLoginRefusesNonAdministrator() throws Exception {
        CourierTestHome.start();
        char[] pw = "user1".toCharArray();
        // The ordinary user is inserted only when missing, so a rerun against the same database
        // does not repeat ID 77. Its IsAdmin value of 0 is what the login entry must refuse.
        if (CourierTestHome.rows("SELECT ID FROM UserInfo WHERE LoginName = ?", "user1").isEmpty()) {
            try (var con = CourierTestHome.db(); var st = con.prepareStatement("INSERT INTO UserInfo (ID, LoginName, UserGroup, Name,"
                    + " IsAdmin, Locked, Markant, Password) VALUES (77, 'user1', 1, 'Пользователь', 0, 0, '', ?)")) {
                st.setString(1, UserPassword.hashPassword("user1", "", pw));
                st.executeUpdate();
            }
        }
        // The JAAS configuration is loaded from this classpath file rather than the system-wide
        // one, and its CourierDocGenerator entry decides which login modules run.
        URL config = GeneratorJobsTest.class.getClassLoader().getResource("ru/priretec/courier/doc/generator/auth/login.config");
        Configuration jaas = Configuration.getInstance("JavaLoginConfig", new URIParameter(config.toURI()));
        FailedLoginException ex = assertThrows(FailedLoginException.class,
                () -> new LoginContext("CourierDocGenerator", null, answer("user1", pw), jaas).login());
        assertEquals("У Вас нет полномочий для запуска модуля Генератора документов", ex.getMessage());
        new LoginContext("CourierDocGenerator", null, answer(CourierTestHome.USER, CourierTestHome.PASSWORD.toCharArray()), jaas).login();
    }

    /**
     * Answers each NameCallback and PasswordCallback with the given values and ignores all other
     * callback types, so the login modules run without any user interface.
     */
    static CallbackHandler answer(String name, char[] password) {
        return callbacks -> {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback) {
                    ((NameCallback) c).setName(name);
                } else if (c instanceof PasswordCallback) {
                    ((PasswordCallback) c).setPassword(password);
                }
            }
        };
    }
}
