/*
 * Administrator panel with a toolbar on top and a tabbed pane whose tabs come from
 * AdminPanelFactory services found by ServiceLoader, optionally narrowed by the first
 * IAdminPanelFactoryFilter service. When the selected tab changes, setCurrentComponent rebuilds
 * the toolbar from that tab's actions. Property changes from the tab panels are re-fired with this
 * panel as the source. Data loading goes to the factories that produced tabs, and state saving
 * goes to the holder that tracks the tabbed pane.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.StateableHolder;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.swing.Action;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements IStateable, IChangeComponent, PropertyChangeListener {

    private static final long serialVersionUID = -2126870914484796607L;

    private IconToolBar toolBar;
    private Action closeAction;

    /**
     * Factories that actually produced a tab, in tab order; loadData walks this list.
     */
    private List<AdminPanelFactory> registeredFactories = new ArrayList<AdminPanelFactory>(16);

    /**
     * Tracks the tabbed pane under the suffix ".AdminTP", so its state is saved and restored with
     * the part name given by the caller.
     */
    private StateableHolder stateableHolder = new StateableHolder();

    public MainPanel(Action closeAction) throws Exception {
        super(new BorderLayout());
        this.closeAction = closeAction;
        initComponents();
    }

    /**
     * The toolbar is rebuilt from scratch: the tab's actions (if it is an IReactionContent with a
     * non-null list), then a separator, and the close action last, so close is present for every
     * tab.
     */
    @Override
    public void setCurrentComponent(Component comp) {
        toolBar.removeAll();
        if (comp instanceof IReactionContent) {
            ActionList alist = ((IReactionContent) comp).getActionList();
            if (alist != null) {
                alist.addToToolBar(toolBar);
                toolBar.addSeparator();
            }
        }
        toolBar.add(closeAction);
    }

    protected void initComponents() throws Exception {
        HelpManager.setHelpIDString(this, "Topic_62");
        add(toolBar = createToolBar(), BorderLayout.NORTH);

        ReactionTabbedPane tp = new ReactionTabbedPane(this);
        stateableHolder.registryStateable(tp, ".AdminTP");
        add(tp, BorderLayout.CENTER);

        // Stays empty when no filter service exists, and an empty list means every factory is
        // accepted; only the first filter found is consulted.
        List<String> includePanels = new ArrayList<>(1);
        ServiceLoader<IAdminPanelFactoryFilter> filterLoader = ServiceLoader.load(IAdminPanelFactoryFilter.class);
        Iterator<IAdminPanelFactoryFilter> filterIterator = filterLoader.iterator();
        if (filterIterator.hasNext()) {
            IAdminPanelFactoryFilter factoryFilter = filterIterator.next();
            if (factoryFilter != null) {
                includePanels.addAll(factoryFilter.getFilterList(Session.getSession().getConfig()));
            }
        }

        ServiceLoader<AdminPanelFactory> loader = ServiceLoader.load(AdminPanelFactory.class);
        Component panel = null;
        for (AdminPanelFactory factory : loader) {
            // Matches on fully qualified class names: with the list ["a.b.UsersFactory"], only a
            // factory of exactly that class gets a tab.
            if (!includePanels.isEmpty() && !includePanels.contains(factory.getClass().getName())) {
                continue;
            }
            panel = factory.getPanel(this);
            // Both the panel and its factory report to this panel, which relays their events in
            // propertyChange.
            panel.addPropertyChangeListener(this);
            factory.registerPropertyChangeListener(this);
            HelpManager.setHelpIDString(panel, factory.getHelpID());
            tp.addTab(factory.getTitle(), factory.getIcon(), panel, factory.getTooltip());
            registeredFactories.add(factory);
        }

        tp.registerChangeListener();
        // With no tabs, the toolbar keeps only the close action added by createToolBar.
        if (tp.getTabCount() != 0) {
            setCurrentComponent(tp.getComponentAt(0));
        }
    }

    protected IconToolBar createToolBar() {
        IconToolBar bar = new AdvancedToolBar();
        bar.setFloatable(false);
        bar.add(closeAction);
        return bar;
    }

    /**
     * Loads data in tab order; an exception from one factory stops the loop, and the later
     * factories are not loaded.
     */
    void loadData() throws Exception {
        for (AdminPanelFactory factory : registeredFactories) {
            factory.loadData();
        }
    }

    @Override
    public void saveState(Properties prop, String part) {
        stateableHolder.saveState(prop, part);
    }

    @Override
    public void restoreState(Properties prop, String part) {
        stateableHolder.restoreState(prop, part);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Standard Component behaviour applies: nothing is fired when the old and new values are
        // both non-null and equal.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }
}
