/*
 * Starts the client through the test home and checks the main window it reaches: its menus, the
 * Open toolbar button, the filter and sort boxes, the status bar, the document list, the browse
 * tree's root and the administrator title, plus the logon event in EventsHistory. A second test
 * logs in directly through a JAAS LoginContext with a wrong password and expects both the refusal
 * with its message and an event row.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.filterui.ComparatorListPane;
import com.priretec.courier.filterui.FilterListPane;
import com.priretec.courier.view.browsetree.BrowseTreeView;
import com.priretec.ui.StatusBar;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

/** The main client starts through its login dialog to the main window; a wrong password is refused. */
class MainTest {

    @Test
    void startsThroughLoginToMainWindow() throws Exception {
        // CourierTestHome.start goes through the login dialog and returns the main window.
        MainFrame frame = CourierTestHome.start();

        List<String> menus = onEdt(() -> {
            // Menu texts are collected on the event thread; the check needs only that the expected
            // menus are among them.
            List<String> names = new ArrayList<>();
            JMenuBar bar = frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                names.add(bar.getMenu(i).getText());
            }
            return names;
        });
        assertTrue(menus.containsAll(List.of("Файл", "Документ", "Вид", "Настройки", "Справка")), menus.toString());
        JToolBar toolBar = onEdt(() -> findAll(frame, JToolBar.class).get(0));
        assertNotNull(onEdt(() -> button(toolBar, "Открыть")));
        assertFalse(onEdt(() -> findAll(frame, FilterListPane.class)).isEmpty(), "filter box");
        assertFalse(onEdt(() -> findAll(frame, ComparatorListPane.class)).isEmpty(), "sort box");
        assertFalse(onEdt(() -> findAll(frame, StatusBar.class)).isEmpty(), "status bar");
        assertNotNull(onEdt(() -> findAll(frame, StorageView.class).get(0).getFolderView()), "document list");
        BrowseTreeView tree = onEdt(() -> findAll(frame, BrowseTreeView.class).get(0));
        // Row 0 of the browse tree is its root node.
        assertEquals("Своя организация", onEdt(() -> String.valueOf(tree.getPathForRow(0).getLastPathComponent())));
        assertTrue(frame.getTitle().endsWith("(Администратор)"), frame.getTitle());
        // the logon is in the event history
        assertFalse(CourierTestHome.rows("SELECT ID FROM EventsHistory WHERE EventType = 19 AND UserName = ?",
                CourierTestHome.USER).isEmpty());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        // Started first so the database the login checks against is set up.
        CourierTestHome.start();
        // The handler answers the name and password prompts; any other callback is left
        // unanswered.
        LoginContext login = new LoginContext("Courier", callbacks -> {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback) {
                    ((NameCallback) c).setName(CourierTestHome.USER);
                } else if (c instanceof PasswordCallback) {
                    ((PasswordCallback) c).setPassword("wrong".toCharArray());
                }
            }
        });
        // The login must fail with the user-facing message, and a row with event type 21 for the
        // user must then exist in EventsHistory.
        FailedLoginException ex = assertThrows(FailedLoginException.class, login::login);
        assertEquals("Неверное имя пользователя или пароль", ex.getMessage());
        assertFalse(CourierTestHome.rows("SELECT ID FROM EventsHistory WHERE EventType = 21 AND UserName = ?",
                CourierTestHome.USER).isEmpty());
    }
}
