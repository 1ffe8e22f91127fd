/*
 * Builds the correspondent administration panel: a toolbar on top and a tabbed pane below. The
 * tabbed pane's single tab holds a nested tabbed pane of correspondents, correspondent groups and
 * mailing lists. Both tabbed panes are built with this panel as their IChangeComponent, and
 * setCurrentComponent rebuilds the toolbar from the current component's actions plus the close
 * action. The owner must call loadData after construction to fill the group and mailing-list
 * views. saveState also stores dictionary settings in the default config.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.courier.admin.AbonentGroupListView;
import com.priretec.courier.admin.ExternalOrgListView;
import com.priretec.courier.admin.RecipientListListView;
import com.priretec.courier.app.Session;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.FilterAblePanel;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Панель управления участников документооборота.
*/
public class AbonentsPanel extends JPanel implements IStateable, IChangeComponent
{
    private IconToolBar toolBar;

    /**
     * Kept as the last toolbar button, whichever component is current.
     */
    private final Action closeAction;

    private ExternalOrgListView orgListView;

    private RecipientListListView recListView;
    private AbonentGroupListView agroupListView;

    private ReactionTabbedPane tp;

    public AbonentsPanel( Action _closeAction)
        throws Exception
    {
        super(new BorderLayout());

        closeAction = _closeAction;
        initComponents();
    }

    public void setCurrentComponent( Component comp)
    {
        // Clears every button so the previous component's actions do not pile up. A component that
        // is not an IReactionContent, or has no action list, gets only the close button.
        toolBar.removeAll();
        if( comp instanceof IReactionContent)
        {
            ActionList alist = ((IReactionContent)comp).getActionList();
            if( alist != null)
            {
                alist.addToToolBar( toolBar);
                toolBar.addSeparator();
            }
        }
        toolBar.add( closeAction);
    }

        protected void initComponents() throws Exception
        {
                // The toolbar must exist before the setCurrentComponent call below, which empties
                // it.
                add(toolBar = createToolBar(), BorderLayout.NORTH);

                tp = new ReactionTabbedPane(this);
                tp.addTab("Корреспонденты", null, createExternalOrgPanel(), "Корреспонденты");
                tp.registerChangeListener();
                add(tp, BorderLayout.CENTER);

                // orgListView is assigned inside createExternalOrgPanel, so this call must stay
                // after the tab is built; it shows the correspondent list's actions at start-up.
                setCurrentComponent(orgListView);
        }

        protected IconToolBar createToolBar()
        {
                IconToolBar bar = new AdvancedToolBar();
                bar.setFloatable( false);
                // setCurrentComponent removes this button and adds it back during initComponents.
                bar.add( closeAction);
                return bar;
        }

    private JComponent createExternalOrgPanel() throws Exception
    {
        ReactionTabbedPane externalOrgPane = new ReactionTabbedPane(this);

        orgListView = new ExternalOrgListView(DBMS.getSystemDBMS());
        externalOrgPane.addTab("Корреспонденты", null, new FilterAblePanel(orgListView), "Корреспонденты");

        //создание компонента списка групп корреспондентов
        agroupListView = new AbonentGroupListView( DBMS.getSystemDBMS());
        externalOrgPane.addTab("Группы корреспондентов", null ,agroupListView, "Группы корреспондентов");

        //создание компонента списка рассылок
        recListView = new RecipientListListView( DBMS.getSystemDBMS());
        externalOrgPane.addTab("Списки рассылок", null ,recListView, "Списки рассылок");
        externalOrgPane.registerChangeListener();
        return externalOrgPane;
    }

    void loadData()
        throws Exception
    {
        // Only the group and mailing-list views get their lists here; orgListView is given none.
        agroupListView.setList( Session.getCoreManager().getOrgManager().getAbonentGroups());
        recListView.setList( Session.getCoreManager().getOrgManager().getRecipientLists());
    }

    public void saveState( Properties prop, String part)
    {
        saveDictionaryState();
        // Tab state goes under part plus ".AdminTP"; a part of "abonents" gives
        // "abonents.AdminTP", the same key restoreState reads.
        if( tp != null)
            tp.saveState( prop, part + ".AdminTP");
    }

    public void restoreState( Properties prop, String part)
    {
        if( tp != null)
            tp.restoreState( prop, part + ".AdminTP");
    }

    private void saveDictionaryState()
    {
        // Each save has its own try, so a failure saving the quick reference list still lets the
        // linked-dictionary settings be saved, and each failure is shown to the user.
        ConfigProp prop = ConfigFactory.getDefaultConfig();
        try
        {
            QuickReferens.saveQRefList( prop);
        }
        catch( Exception ex)
        {
            MsgBox.showErrorMessage( "Ошибка при сохранении настроек справочников:", ex);
        }
        try
        {
            DictRegistry.save( prop);
        }
        catch( Exception ex)
        {
            MsgBox.showErrorMessage( "Ошибка при сохранении настроек связанных справочников:", ex);
        }
    }

}
