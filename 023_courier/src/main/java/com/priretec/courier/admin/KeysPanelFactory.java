/*
 * Supplies the admin panel for keys: a ReactionTabbedPane with two tabs, each a FilterAblePanel
 * around a key list view with a key-style legend at the bottom. getPanel builds everything from
 * the session's DBMS on its first call and returns the same pane on later calls. loadData and
 * registerPropertyChangeListener do nothing.
 */
package com.priretec.courier.admin;

import com.priretec.courier.admin.crypt.crypto.CryptoKeyListView;
import com.priretec.courier.admin.crypt.sign.SignKeyListView;
import com.priretec.courier.app.Session;
import com.priretec.ui.FilterAblePanel;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;
import com.priretec.util.DBMS;

import java.awt.Component;

import javax.swing.Icon;

public class KeysPanelFactory
        implements AdminPanelFactory {

    private ReactionTabbedPane keysPane;
    private SignKeyListView skeyListView;
    private CryptoKeyListView ckeyListView;


    public Icon getIcon() {
        return null;
    }


    public Component getPanel(IChangeComponent parent)
            throws Exception {
        // Built once; later calls, even with a different parent, return the first pane.
        if (keysPane == null) {
            DBMS dbms = Session.getCoreManager().getDBMS();
            keysPane = new ReactionTabbedPane(parent);
            skeyListView = new SignKeyListView(dbms);
            ckeyListView = new CryptoKeyListView(dbms);
            FilterAblePanel panel = new FilterAblePanel(skeyListView);
            // A new legend is requested for each tab because a Swing component can have only one
            // parent.
            panel.add(KeyStyleModel.getStyleDescription(), "South");
            keysPane.addTab("\u041A\u043B\u044E\u0447\u0438 \u043F\u043E\u0434\u043F\u0438\u0441\u0438", null, panel, "\u041A\u043B\u044E\u0447\u0438 \u0434\u043B\u044F \u043F\u043E\u0434\u043F\u0438\u0441\u0438");
            HelpManager.setHelpIDString(panel, "Topic_89");
            panel = new FilterAblePanel(ckeyListView);
            panel.add(KeyStyleModel.getStyleDescription(), "South");
            keysPane.addTab("\u041A\u043B\u044E\u0447\u0438 \u0448\u0438\u0444\u0440\u043E\u0432\u0430\u043D\u0438\u044F", null, panel, "\u041A\u043B\u044E\u0447\u0438 \u0434\u043B\u044F \u0448\u0438\u0444\u0440\u043E\u0432\u0430\u043D\u0438\u044F");
            HelpManager.setHelpIDString(panel, "Context_String_90");
            // Registered only after both tabs have been added.
            keysPane.registerChangeListener();
        }
        return keysPane;
    }


    public String getTitle() {
        return "\u041A\u043B\u044E\u0447\u0438";
    }

    public String getTooltip() {
        return "\u041A\u043B\u044E\u0447\u0438 \u0434\u043b\u044f \u043F\u043e\u0434\u043F\u0438\u0441\u0438 \u0438 \u0448\u0438\u0444\u0440\u043e\u0432\u0430\u043D\u0438\u044F";
    }

    public String getHelpID() {
        return "Topic_88";
    }

    public void loadData()
            throws Exception {
    }

    public void registerPropertyChangeListener(Component propertyChangeSupport) {
    }
}
