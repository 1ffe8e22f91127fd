/*
 * An abstract split pane with one list on the left and two stacked lists on the right, each backed
 * by a RouteListModel, which subclasses fill and filter. The constructor builds the three lists
 * and asks the subclass for tooltips, selection listeners and whether to show filters. It then
 * wraps the right-hand lists in titled filter panels and creates the add and remove actions. A
 * mouse click records in currentListType which list was used and enables the actions to match. The
 * actions and filter panels call the subclass's add, remove and filter hooks, and doFilter gives
 * those hooks a common way to narrow a list and update its tooltip.
 */
package com.priretec.ui.route;

import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;

public abstract class RouteView<T> extends StateableSplitPane implements IReactionContent
{
    private static final long serialVersionUID = 41144327669231522L;
    /**
     * Icon directory handed to both actions when they are created.
     */
    private String iconDir;

    /**
     * The three values stored in currentListType to tell which list was last clicked.
     */
    protected static final int LEFT_VIEW          = 1;
    protected static final int RIGHT_SIDE_TOP_VIEW = 2;
    protected static final int RIGHT_SIDE_BOTTOM_VIEW = 3;

    protected JList leftView;
    protected JList rightSideTopView;
    protected JList rightSideBottomView;
    protected ActionList actionList;

    protected RouteListModel leftSideModel;
    protected RouteListModel rightSideTopModel;
    protected RouteListModel rightSideBottomModel;

    protected IconAction removeAction;
    protected IconAction addAction;
    /**
     * Set by the mouse listener on every click or popup; anableActions reads it to decide which
     * actions are enabled.
     */
    protected int currentListType;
    /**
     * Properties last given to restoreState; null until then.
     */
    protected Properties state;
    private String topViewTitle;
    private String bottomViewTitle;

    public RouteView(String _iconDir, String _topViewTitle, String _bottomViewTitle)
        throws Exception
    {
        super(JSplitPane.HORIZONTAL_SPLIT, true);
        iconDir = _iconDir;
        topViewTitle = _topViewTitle;
        bottomViewTitle = _bottomViewTitle;

        leftSideModel = new RouteListModel();
        leftView = new JList(leftSideModel);
        // Only the left list is limited to one selected row; the right-hand lists keep the JList
        // default.
        leftView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        leftView.addMouseListener(new MouseClickListener(LEFT_VIEW));
        // These abstract getters run inside this constructor, before any field of the subclass is
        // initialised, so their implementations must not depend on such fields.
        leftView.setToolTipText(getToolTipForLeftView());
        leftView.addListSelectionListener(getSelectionListenerForLeftView());

        rightSideTopModel = new RouteListModel();
        rightSideTopView = new JList(rightSideTopModel);
        rightSideTopView.addMouseListener(new MouseClickListener(RIGHT_SIDE_TOP_VIEW));
        rightSideTopView.setToolTipText(getToolTipForTopView());
        rightSideTopView.addListSelectionListener(getSelectionListenerForTopView());

        rightSideBottomModel = new RouteListModel();
        rightSideBottomView = new JList(rightSideBottomModel);
        rightSideBottomView.addMouseListener(new MouseClickListener(RIGHT_SIDE_BOTTOM_VIEW));
        rightSideBottomView.setToolTipText(getToolTipForBottomView());
        rightSideBottomView.addListSelectionListener(getSelectionListenerForBottomView());

        // The lists and titles must already exist here, because the filter panels' constructors
        // wrap rightSideTopView and rightSideBottomView and read the titles.
        StateableSplitPane rightSide = new StateableSplitPane(JSplitPane.VERTICAL_SPLIT, true,
                                                       new RightSideTopFilterPanel(),
                                                       new RightSideBottomFilterPanel());

        setLeftComponent(new JScrollPane(leftView));
        setRightComponent(rightSide);

        // The actions are created last; the mouse listeners only reach them once events arrive.
        initActions();
    }

    protected void initActions()
    {
        actionList = new ActionList();

        // The fields keep these two actions so that anableActions can enable and disable them.
        actionList.addAction(addAction = new AddAction());
        actionList.addAction(null);
        actionList.addAction(removeAction = new RemoveAction());
    }

    public abstract void setMainList( List<T> mainList ) throws Exception ;

    protected abstract boolean isShowTopViewFilter();

    protected abstract boolean isShowBottomViewFilter();

    protected abstract String getToolTipForLeftView();

    protected abstract String getToolTipForTopView();

    protected abstract String getToolTipForBottomView();

    protected abstract ListSelectionListener getSelectionListenerForLeftView();

    protected abstract ListSelectionListener getSelectionListenerForTopView();

    protected abstract ListSelectionListener getSelectionListenerForBottomView();

    public void setActionList(ActionList _actionList)
    {
        // Only the popup's contents change; addAction and removeAction still refer to the actions
        // from initActions, and those are the ones the mouse listener enables.
        actionList = _actionList;
    }

    public ActionList getActionList()
    {
        return actionList;
    }

    public void restoreState(Properties prop, String part)
    {
        // Kept before delegating so that subclasses can read the same properties later.
        state = prop;
        super.restoreState(prop, part);
    }

    protected void setToolTipText(JList view, String initStr)
    {
        StringBuffer toolTipText = new StringBuffer(initStr);
        int modelSize = view.getModel().getSize();
        // The count is added only for a non-empty list, e.g. "Routes" with 4 items becomes "Routes
        // (4)".
        if (modelSize > 0)
        {
            toolTipText.append(" (").append(modelSize).append(')');
        }
        view.setToolTipText(toolTipText.toString());
    }
    
    protected void doFilter( Collection<?> fullList, String filterValue, JList view, RouteListModel listModel, StringBuffer toolTipText )
    {
        try
        {
            // An empty filter restores the full list, sorted by setList, and shows its plain
            // count; the selection is left as it was.
            if (filterValue.length() == 0)
            {
                listModel.setList(fullList);
                setToolTipText(view,toolTipText.toString());
                return; 
            }
            List<Object> filteredList = new ArrayList<Object>();
            Iterator<?> it = fullList.iterator();
            while (it.hasNext())
            {
                Object o = it.next();
                // A match is a substring of the lower-cased toString; filterValue is not
                // lower-cased here, but the filter panels pass it in lower case already.
                String str = o.toString().toLowerCase();
                if (str.indexOf(filterValue) != -1)
                {
                    filteredList.add(o);
                }
            }
            listModel.setList(filteredList);

            // This appends to the caller's buffer, e.g. "Routes" with 3 matches becomes "Routes
            // (Отобрано: 3)".
            toolTipText.append(" (Отобрано: ").append(filteredList.size() + ")");
            view.setToolTipText(toolTipText.toString());

            // Because setList sorts, index 0 selects the first match in natural order.
            if (filteredList.size() > 0)
            {
                view.setSelectedIndex(0);
            }
            else
            {
                view.clearSelection();
            }
        }
        catch (Exception e)
        {
            // Any failure, including sorting elements that cannot be compared, is shown in an
            // error box instead of being thrown.
            MsgBox.showErrorMessage(RouteView.this, "Ошибка при попытке отображения списка: ", e);
        }
    }

    protected abstract void applyFilterForRightSideTopView( String filterValue );
    protected abstract void applyFilterForRightSideBottomView( String filterValue );
    protected abstract void add() throws Exception;
    protected abstract void remove() throws Exception;

    class MouseClickListener extends MousePopupAdapter
    {
        /**
         * One of LEFT_VIEW, RIGHT_SIDE_TOP_VIEW or RIGHT_SIDE_BOTTOM_VIEW, fixed when the listener
         * is attached to its list.
         */
        private int listType;

        MouseClickListener(int _listType)
        {
            listType = _listType;
        }

        public void mouseClicked(MouseEvent evt)
        {
            currentListType = listType;
            JList currentListView = (JList)evt.getSource();
            // A plain click only updates which actions are enabled; no menu appears.
            anableActions(currentListView.getModel().getSize());
        }

        public void mousePopup(MouseEvent evt)
        {
            currentListType = listType;
            showMenu(evt);
        }

        private void showMenu(MouseEvent evt)
        {
            JList currentListView = (JList)evt.getSource();
            // текущий размер списка
            int modelSize = currentListView.getModel().getSize();
            // установка доступности операций
            anableActions(modelSize);
            Object[] selected = currentListView.getSelectedValues();
            // This reads as (list not empty and nothing selected) or exactly one item selected;
            // then the row under the pointer becomes the selection, while two or more selected
            // items are kept as they are.
            if (modelSize != 0 && selected.length == 0 || selected.length == 1)
            {
                // если правой кнопкой мышки нажали на незаселекченный элемент
                // то заселекчиваем
                int selIndex = currentListView.locationToIndex(evt.getPoint());
                currentListView.setSelectedIndex(selIndex);
            }
            JPopupMenu menu = new AdvancedPopupMenu();
            // A new menu is built on each popup from whatever actionList holds at that moment.
            actionList.addToPopupMenu(menu);
            menu.pack();
            menu.show(currentListView, evt.getX(), evt.getY());
        }

        private void anableActions(int modelSize)
        {
            // удалять можно только не из левого списка и при наличии
            // потенциально удаляемых значений
            removeAction.setEnabled( modelSize!=0 && currentListType !=LEFT_VIEW );
            // другие действия в зависимости от источника вызова
            switch (currentListType )
            {
                case LEFT_VIEW:
                    addAction.setEnabled(false);
                    break;
                case RIGHT_SIDE_TOP_VIEW:
                    addAction.setEnabled(true);
                    break;
                case RIGHT_SIDE_BOTTOM_VIEW:
                    // From the bottom list, add is enabled only while something is selected in the
                    // top list.
                    addAction.setEnabled(rightSideTopView.getSelectedValues().length != 0);
                    break;
            }
        }
    }

    protected class AddAction extends IconAction
    {
        private static final long serialVersionUID = -1599880201370010585L;

        public AddAction()
        {
            super("Добавить", "Добавить", iconDir, "add.gif");
            // Disabled until a click or popup on one of the lists enables it.
            setEnabled(false);
        }

        /**
         * @param view the view the action works on; it is this action's own view
         */
        public AddAction(RouteView<T> view)
        {
            this();
        }

        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                // Failures are shown in an error box over this view and are not passed on.
                add();
            }
            catch (Exception ex)
            {
                MsgBox.showErrorMessage(RouteView.this, "Ошибка при добавлении", ex);
            }
        }
    }

    protected class RemoveAction extends IconAction
    {
        private static final long serialVersionUID = 10674661083353783L;

        public RemoveAction()
        {
            super("Удалить", "Удалить выделенный элемент", iconDir, "delete.gif");
            setEnabled(false);
        }

        /**
         * @param view the view the action works on; it is this action's own view
         */
        public RemoveAction(RouteView<T> view)
        {
            this();
        }

        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                // Failures are shown in an error box over this view and are not passed on.
                remove();
            } catch (Exception ex) {
                MsgBox.showErrorMessage(RouteView.this, "Ошибка при удалении", ex);
            }
        }
    }

    abstract class FilterPanel extends JPanel implements FilteredList
    {
        private static final long serialVersionUID = -6649084397776154838L;
        
        FilterConditionInputPanel conditionPanel;

        FilterPanel(JList listView, String title, boolean showFilter)
        {
            super( new BorderLayout() );
            setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), title));
            // The filter field sits above the list only when showFilter is true.
            if( showFilter )
                add( getFilterPanel(), BorderLayout.NORTH );
            add(new JScrollPane(listView), BorderLayout.CENTER);
        }

        public boolean isFilterAble()
        {
            return true;
        }

        public FilterConditionInputPanel getFilterPanel()
        {
            // Each call creates a new input panel and replaces conditionPanel; applyFilter reads
            // conditionPanel, so it needs this to have run, which the constructor does only when
            // the filter is shown.
            return conditionPanel = new FilterConditionInputPanel(new FilterAction( this ));
        }
    }

    class RightSideTopFilterPanel extends FilterPanel
    {
        private static final long serialVersionUID = -4727079206586917000L;

        RightSideTopFilterPanel()
        {
            super(rightSideTopView, topViewTitle, isShowTopViewFilter());
        }
        
        public void applyFilter()
        {
            // The condition is lower-cased to match the lower-cased element text that doFilter
            // searches.
            applyFilterForRightSideTopView( conditionPanel.getFilterCondition().toLowerCase() );
        }
    }

    class RightSideBottomFilterPanel extends FilterPanel
    {
        private static final long serialVersionUID = 7038385594965692564L;

        RightSideBottomFilterPanel()
        {
            super(rightSideBottomView, bottomViewTitle, isShowBottomViewFilter());
        }
        
        public void applyFilter()
        {
            // The condition is lower-cased to match the lower-cased element text that doFilter
            // searches.
            applyFilterForRightSideBottomView( conditionPanel.getFilterCondition().toLowerCase() );
        }
    }
}
