/*
 * Puts a toolbar above a tabbed pane whose single tab holds a second tabbed pane with views of
 * correspondents, correspondent groups and mailing lists, each built on the system DBMS.
 * setCurrentComponent rebuilds the toolbar from the given component's actions and then appends the
 * close action supplied by the owner. The panel passes itself to both tabbed panes as their
 * IChangeComponent. The views are created during construction, and loadData then fills two of
 * them. Saving state also stores dictionary settings in the default configuration.
 */
package com.priretec.courier.action.handlers.util;

import com.priretec.courier.admin.AbonentGroupListView;
import com.priretec.courier.admin.ExternalOrgListView;
import com.priretec.courier.admin.RecipientListListView;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.RecipientList;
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
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AbonentsPanel extends JPanel implements IStateable, IChangeComponent
{
//--------------------------------- Instance Variables --------------------------------------------------------------
    private  IconToolBar                toolBar;
    /**
     * Supplied by the owner; every toolbar rebuild adds it as the last button.
     */
    private  Action                     closeAction;
    private  ExternalOrgListView        orgListView;
    private  RecipientListListView      recListView;
    private  AbonentGroupListView       agroupListView;
    private  ReactionTabbedPane         tp;

//-------------------------------------------------------------------------------------------------------------------
    public AbonentsPanel(Action _closeAction) throws Exception
    {
        super(new BorderLayout());
        closeAction = _closeAction;
        initComponents();
    }

//-------------------------------------------------------------------------------------------------------------------
    public void setCurrentComponent(Component comp)
    {
        // Clearing first keeps buttons from the previously shown component from piling up. A
        // component that is not IReactionContent, or whose action list is null, leaves only the
        // close action on the toolbar.
        toolBar.removeAll();

        if (comp instanceof IReactionContent)
        {
            final ActionList alist = ((IReactionContent)comp).getActionList();
            if (alist != null)
            {
                alist.addToToolBar(toolBar);
                toolBar.addSeparator();
            }
        }
        toolBar.add(closeAction);
    }

//-------------------------------------------------------------------------------------------------------------------
    protected void initComponents() throws Exception
    {
        // The toolbar must exist before setCurrentComponent runs at the end of this method, which
        // also needs orgListView to have been set by createExternalOrgPanel.
        add(toolBar = createToolBar(), BorderLayout.NORTH);           //ToolBar

        tp = new ReactionTabbedPane(this);
        tp.addTab("Корреспонденты", null, createExternalOrgPanel(), "Корреспонденты");
        tp.registerChangeListener();
        add(tp, BorderLayout.CENTER);
        // Starts with the correspondents view's actions, matching the first inner tab.
        setCurrentComponent(orgListView);
    }

//-------------------------------------------------------------------------------------------------------------------
    protected IconToolBar createToolBar()
    {
        final IconToolBar bar = new AdvancedToolBar();
        bar.setFloatable(false);
        bar.add(closeAction);
        return bar;
    }

  //----------------------------------------------------------------------------------------------------------------
    private JComponent createExternalOrgPanel() throws Exception
    {
        ReactionTabbedPane externalOrgPane = new ReactionTabbedPane(this);

        orgListView = new ExternalOrgListView(DBMS.getSystemDBMS());
        // The correspondents view is wrapped in a FilterAblePanel, while the group and
        // mailing-list views are added to their tabs directly.
        externalOrgPane.addTab(
            "Корреспонденты",
            null,
            new FilterAblePanel(orgListView),
            "Корреспонденты");

        agroupListView = new AbonentGroupListView(DBMS.getSystemDBMS());
        externalOrgPane.addTab(
            "Группы корреспондентов",
            null,
            agroupListView,
            "Группы корреспондентов");

        recListView = new RecipientListListView(DBMS.getSystemDBMS());
        externalOrgPane.addTab(
            "Списки рассылок",
            null,
            recListView,
            "Списки рассылок");

        externalOrgPane.registerChangeListener();
        return externalOrgPane;
    }

//-------------------------------------------------------------------------------------------------------------------
    void loadData() throws Exception
    {
        // Only the group and mailing-list views get lists here; the correspondents view gets only
        // the system DBMS when it is created.
        agroupListView.setList(AbonentGroup.getAbonentGroups());
        recListView.setList(RecipientList.getRecipientLists());
    }

//-------------------------------------------------------------------------------------------------------------------
    public void saveState(final Properties prop, final String part)
    {
        // Dictionary settings go to the default ConfigProp, not to the prop argument.
        saveDictionaryState();

        if (tp != null)
            tp.saveState(prop, new StringBuffer().append(part).append(".AdminTP").toString());
    }

//-------------------------------------------------------------------------------------------------------------------
    public void restoreState(final Properties prop, final String part)
    {
        if (tp != null)
            tp.restoreState(prop, new StringBuffer().append(part).append(".AdminTP").toString());
    }

//-------------------------------------------------------------------------------------------------------------------
    private void saveDictionaryState()
    {
        final ConfigProp prop = ConfigProp.getDefaultConfig();

        // Each save has its own try, so a failure in QuickReferens still lets DictRegistry save.
        // Errors are shown to the user and not rethrown.
        try
        {
            QuickReferens.saveQRefList(prop);
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage("Ошибка при сохранении настроек справочников:", ex);
        }

        try
        {
            DictRegistry.save(prop);
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage("Ошибка при сохранении настроек связанных справочников:", ex);
        }
    }
//-------------------------------------------------------------------------------------------------------------------
}
