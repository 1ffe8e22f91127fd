/*
 * Builds, on the first getPanel call, a tabbed admin pane with two list views over the session
 * DBMS: one for sign variant sets and one for sign levels, each with its own help topic. Later
 * calls return the same pane. loadData fills both views from the session's sign manager, so
 * getPanel must run before it, or the view fields are still null.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.courier.admin.AdminPanelFactory;
import com.priretec.courier.app.Session;
import com.priretec.courier.manager.SignManager;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;

import java.awt.Component;

import javax.swing.Icon;

//    Фабрика панели с вариантами наборов подписей и типами подписей.
//    Панель создается при первом обращении.



public class SignPanelFactory implements AdminPanelFactory {

    /**
     * Cached pane that stays null until getPanel first builds it; the two view fields are set in
     * the same step.
     */
    private ReactionTabbedPane signPane;
    private SignVariantListView svarListView;
    private SignLevelListView slevelListView;

    public SignPanelFactory() {
    }

// Пиктограмма не задана
    public Icon getIcon() {
        return null;
    }

    // Фабричный метод
    public Component getPanel(IChangeComponent parent) throws Exception {
        // Only the first call uses parent; after that the cached pane is returned unchanged.
        if (signPane == null) {
            signPane = new ReactionTabbedPane(parent);
            svarListView = new SignVariantListView(Session.getCoreManager().getDBMS());
            signPane.addTab("Варианты наборов", null,
                    svarListView, "Варианты наборов подписей");
            HelpManager.setHelpIDString(svarListView, "Context_String_83");
            slevelListView = new SignLevelListView(Session.getCoreManager().getDBMS());
            signPane.addTab("T\u0438\u043f\u044b", null,
                    slevelListView, "Типы подписей");
            HelpManager.setHelpIDString(slevelListView, "Topic_86");

            signPane.registerChangeListener();
        }
        return signPane;
    }

    public String getTitle() {
        return "Варианты подписей";
    }

    public String getTooltip() {
        return "Варианты наборов и типы подписей";
    }

    public String getHelpID() {
        return "Topic_82";
    }

    public void registerPropertyChangeListener(
            Component propertyChangeSupport) {
        // не используется
    }

    /**
     * Загружает данные.
     */
    public void loadData() throws Exception {
        // Both lists are read through the sign manager of the current session's core manager.
        SignManager signManager = Session.getCoreManager().getSignManager();
        svarListView.setList(signManager.getSignVariantList());
        slevelListView.setList(signManager.getSignLevelList());
    }
}
