package ru.priretec.gz.tools.beans;

import com.priretec.beans.BeanEditDlg;
import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import ru.priretec.gz.tools.beans.event.BeanListEvent;
import ru.priretec.gz.tools.beans.event.BeanListListener;
import ru.priretec.gz.tools.util.Messages;

/**
 * Компонент для просмотра и редактирования списка Bean объектов.
 * 
 * @param <T>
 *            класс Bean объектов, с которыми работать
 */
public class BeanListEditView<T extends Bean> extends JScrollPane implements IStateable, IReactionContent
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 5707571058776798515L;

    /**
     * класс Bean объектов, с которыми работать
     */
    protected Class<T> beanClass;

    /**
     * табличная модель для данных
     */
    protected DefaultBeanTableModel<T> tableModel;

    /**
     * редактируемая таблица с данными
     */
    protected BeanTable<T> table;

    /**
     * список слушателей
     */
    protected EventListenerList listeners;

    /**
     * список Swing action для данного компонента
     */
    protected ActionList actionList;

    /**
     * строка с количеством строк таблицы
     */
    protected JLabel countLabel;

    /**
     * панель для отображения количества строк таблицы
     */
    protected JPanel countPanel;

    /**
     * контекстное меню для таблицы
     */
    protected AdvancedPopupMenu popupMenu;

    /**
     * имя запоминаемого состояния
     */
    protected String stateName;

    /**
     * свойство, содержащее запоминаемое состояние
     */
    protected Properties state;

    /**
     * действие для редактирования Bean объекта
     */
    protected Action editAction;

    /**
     * действие для добавления Bean объекта
     */
    protected Action addAction;

    /**
     * действие для удаления Bean объекта
     */
    protected Action deleteAction;

    /**
     * разрешено ли редактировать элементы
     */
    protected boolean editEnabled;

    /**
     * разрешено ли добавлять новые элементы в список
     */
    protected boolean addEnabled;

    /**
     * разрешено ли удалять из списка элементы
     */
    protected boolean deleteEnabled;

    /**
     * Создает новый объект для просмотра и редактирования.
     * 
     * @param beanClass
     *            класс Bean объектов, с которыми работать
     * @throws Exception
     */
    public BeanListEditView(Class<T> beanClass) throws Exception
    {
        // Starts with no initial data, so the model is built from a null list.
        this(beanClass, null);
    }

    /**
     * Создает новый объект для просмотра и редактирования.
     * 
     * @param beanClass
     *            класс Bean объектов, с которыми работать
     * @param data
     *            данные для редактирования
     * @throws Exception
     */
    public BeanListEditView(Class<T> beanClass, List<T> data) throws Exception
    {
        // All three actions are created by default.
        this(beanClass, data, true, true, true);
    }

    /**
     * Создает новый объект для просмотра и редактирования.
     * 
     * @param beanClass
     *            класс Bean объектов, с которыми работать
     * @param data
     *            данные для редактирования
     * @param hasEditAction
     *            иметь ли действие редактирования
     * @param hasAddAction
     *            иметь ли действие добавления
     * @param hasDeleteAction
     *            иметь ли действие удаления
     * @throws Exception
     */
    public BeanListEditView(Class<T> beanClass, List<T> data, boolean hasEditAction, boolean hasAddAction,
            boolean hasDeleteAction) throws Exception
    {
        super();

        // beanClass is set first because initTable and createBean read it.
        this.beanClass = beanClass;

        listeners = new EventListenerList();

        initialize(data, hasEditAction, hasAddAction, hasDeleteAction);
    }

    /**
     * Устанавливает возможность редактирования компонента.
     * 
     * @param enabled
     *            true - возможно редактирование, false - невозможно
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // All three action flags follow the component state. Re-enabling also restores edit and
        // delete according to the current selection.
        setEnabledActions(enabled, enabled, enabled);
        table.setEnabled(enabled);
    }

    /**
     * Сохранение состояния.
     * 
     * @param prop
     *            свойство, содержащее состояние
     * @param part
     *            часть состояния в свойстве
     */
    public void saveState(Properties prop, String part)
    {
        // Only the table layout is saved here. Dialog state goes into the Properties kept by
        // restoreState.
        table.saveState(prop, part + ".BeanTable");
    }

    /**
     * Восстановление состояния.
     * 
     * @param prop
     *            свойство, содержащее состояние
     * @param part
     *            часть состояния в свойстве
     */
    public void restoreState(Properties prop, String part)
    {
        // Keeping prop and part lets the add and edit dialogs later restore and save under part +
        // ".AddDialog" or ".EditDialog". Until this is called, the dialogs keep no state.
        state = prop;
        stateName = part;

        table.restoreState(prop, part + ".BeanTable");

    }

    /**
     * Возвращает, проверяются ли бины на повторение.
     * 
     * @return true - бины проверяются, false - бины не проверяются
     */
    public boolean isNonRecurringBeans()
    {
        return tableModel.isNonRecurringBeans();
    }

    /**
     * Устанавливает флаг неповторяющихся бинов.
     * 
     * @param nonRecurringBeans
     *            true - нет повторяющихся бинов, false - повторяющиеся бины
     *            есть.
     */
    public void setNonRecurringBeans(boolean nonRecurringBeans)
    {
        // Duplicate checking is left entirely to the model.
        tableModel.setNonRecurringBeans(nonRecurringBeans);
    }

    /**
     * Возвращает список действий.
     * 
     * @return список действий
     */
    public ActionList getActionList()
    {
        return actionList;
    }

    /**
     * Возвращает панель, отображающую количество строк таблицы.
     * 
     * @return панель, отображающая количество строк таблицы
     */
    public JPanel getCountPanel()
    {
        return countPanel;
    }

    /**
     * Возвращает объект.
     * 
     * @param rowIndex
     *            номер строки в таблице
     * @return объект.
     */
    public T getBean(int rowIndex)
    {
        // rowIndex is a model index, not a view index.
        return tableModel.getBean(rowIndex);
    }

    /**
     * Возвращает все объекты в списке.
     * 
     * @return все объекты в списке
     */
    public List<T> getBeans()
    {
        return tableModel.getData();
    }

    /**
     * Добавляет объект в список.
     * 
     * @param bean
     *            добавляемый объект
     */
    public void addBean(T bean)
    {
        int row;
        List<T> beans = getBeans();
        // A null data list counts as empty, so the bean goes to row 0. Otherwise it is appended
        // after the last row.
        row = beans == null ? 0 : beans.size();

        insertBean(row, bean);
    }

    /**
     * Вставляет объект в список в указанную позицию.
     * 
     * @param row
     *            позиция, куда вставить объект
     * @param bean
     *            вставляемый объект
     */
    public void insertBean(int row, T bean)
    {
        // Listeners are told before and after the model change, with the same row in both events.
        fireBeanInsert(row);
        tableModel.insertBean(row, bean);
        fireBeanInserted(row);
    }

    /**
     * Удаляет объект из списка.
     * 
     * @param row
     *            позиция удаляемого объекта
     */
    public void deleteBean(int row)
    {
        fireBeanDelete(row);
        // After removal, the index in the second event may hold another bean or be past the end of
        // the list.
        tableModel.deleteBean(row);
        fireBeanDeleted(row);
    }

    /**
     * Устанавливает объект в список в указанную позицию.
     * 
     * @param row
     *            позиция, куда установить объект
     * @param bean
     *            устанавливаемый объект
     */
    public void setBean(int row, T bean)
    {
        fireBeanUpdate(row);
        // Replaces the bean at the row. Listeners see the old bean in the first event and the new
        // one in the second.
        tableModel.setBean(row, bean);
        fireBeanUpdated(row);
    }

    /**
     * Устанавливает все объекты в списке.
     * 
     * @param beans список объектов
     */
    public void setBeans(List<T> beans)
    {
        // Replaces all data without any BeanListListener notification. Only table model listeners
        // react.
        tableModel.setData(beans);
    }

    /**
     * Возвращает все выделенные объекты в списке.
     * 
     * @return все выделенные объекты в списке
     * 
     */
    public List<T> getSelectedBeans()
    {
        // Model indices are used, so the beans match even when the view order differs from the
        // model.
        int[] rows = getSelectedModelRows();

        int count = rows.length;

        List<T> beans = new ArrayList<T>(count);
        for (int i = 0; i < count; i++)
        {
            int row = rows[i];
            T bean = getBean(row);
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Добавляет слушателя, изменяющего выделение строк таблицы.
     * 
     * @param l
     *            слушатель выделения строк
     * 
     */
    public void addSelectionListener(ListSelectionListener l)
    {
        // Events from the selection model refer to view rows, not model rows.
        table.getSelectionModel().addListSelectionListener(l);
    }

    /**
     * Удаляет слушателя, изменяющего выделение строк таблицы.
     * 
     * @param l
     *            слушатель выделения строк
     */
    public void removeSelectionListener(ListSelectionListener l)
    {
        table.getSelectionModel().removeListSelectionListener(l);
    }

    /**
     * Добавляет слушателя, изменяющего объекты в списке.
     * 
     * @param l
     *            слушатель изменения объектов в списке
     */
    public void addBeanListListener(BeanListListener l)
    {
        listeners.add(BeanListListener.class, l);
    }

    /**
     * Удаляет слушателя, изменяющего объекты в списке.
     * 
     * @param l
     *            слушатель изменения объектов в списке
     */
    public void removeBeanListListener(BeanListListener l)
    {
        listeners.remove(BeanListListener.class, l);
    }

    /**
     * Возвращает слушателей, изменяющих объекты в списке.
     * 
     * @return слушатели изменения объектов в списке
     */
    public BeanListListener[] getBeanListListeners()
    {
        return listeners.getListeners(BeanListListener.class);
    }

    /**
     * Вызывает всех слушателей, что список изменяится.
     * 
     * @param row
     *            позиция, где вставить объект
     */
    public void fireBeanInsert(int row)
    {
        // The last event argument tells the six notifications apart: INSERT and INSERTED are before
        // and after an insert, UPDATE and UPDATED an update, DELETE and DELETED a delete.
        fireBeanChanged(new BeanListEvent(this, row, BeanListEvent.ALL_COLUMNS, BeanListEvent.INSERT));
    }

    /**
     * Вызывает всех слушателей, что список был изменен.
     * 
     * @param row
     *            позиция, где вставить объект
     */
    public void fireBeanInserted(int row)
    {
        fireBeanChanged(new BeanListEvent(this, row, BeanListEvent.ALL_COLUMNS, BeanListEvent.INSERTED));
    }

    /**
     * Вызывает всех слушателей, что список изменяется.
     * 
     * @param row
     *            позиция изменяемого объекта
     */
    public void fireBeanUpdate(int row)
    {
        fireBeanChanged(new BeanListEvent(this, row, BeanListEvent.ALL_COLUMNS, BeanListEvent.UPDATE));
    }

    /**
     * Вызывает всех слушателей, что список был изменен.
     * 
     * @param row
     *            позиция изменённого объекта
     */
    public void fireBeanUpdated(int row)
    {
        fireBeanChanged(new BeanListEvent(this, row, BeanListEvent.ALL_COLUMNS, BeanListEvent.UPDATED));
    }

    /**
     * Вызывает всех слушателей, что список изменяется.
     * 
     * @param row
     *            позиция, где удалить объект
     */
    public void fireBeanDelete(int row)
    {
        fireBeanChanged(new BeanListEvent(this, row, BeanListEvent.ALL_COLUMNS, BeanListEvent.DELETE));
    }

    /**
     * Вызывает всех слушателей, что список был изменен.
     * 
     * @param row
     *            позиция, где удалить объект
     */
    public void fireBeanDeleted(int row)
    {
        fireBeanChanged(new BeanListEvent(this, row, BeanListEvent.ALL_COLUMNS, BeanListEvent.DELETED));
    }

    /**
     * Вызывает всех слушателей, что список был изменен.
     * 
     * @param e
     *            событие об изменении списка
     */
    public void fireBeanChanged(BeanListEvent e)
    {
        // Guaranteed to return a non-null array
        Object[] list = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = list.length - 2; i >= 0; i -= 2)
        {
            // The listener array holds class/listener pairs. Stepping by two from the end visits
            // only the class entries and notifies the most recently added listener first.
            if (list[i] == BeanListListener.class)
            {
                ((BeanListListener) list[i + 1]).listChanged(e);
            }
        }
    }

    /**
     * Устанавливает возможность действий редактирования списка, добавления
     * нового объекта и удаления.
     * 
     * @param editEnabled
     *            true - редактирование возможно, false - невозможно
     * @param addEnabled
     *            true - добавление возможно, false - невозможно
     * @param deleteEnabled
     *            true - удаление возможно, false - невозможно
     */
    public void setEnabledActions(boolean editEnabled, boolean addEnabled, boolean deleteEnabled)
    {
        // The flags are stored before selection narrows them, so later selection and table changes
        // reapply the caller's limits.
        this.editEnabled = editEnabled;
        this.addEnabled = addEnabled;
        this.deleteEnabled = deleteEnabled;

        if (editAction != null)
        {
            editAction.setEnabled(editEnabled);
        }
        if (addAction != null)
        {
            addAction.setEnabled(addEnabled);
        }
        if (deleteAction != null)
        {
            deleteAction.setEnabled(deleteEnabled);
        }

        // Selection further restricts the actions. Edit needs exactly one selected row and delete
        // needs at least one. Add never depends on selection.
        int[] rows = getSelectedModelRows();

        boolean multiSelection = (rows.length > 1);
        boolean noSelection = (rows.length == 0);

        if (editEnabled && editAction != null)
        {
            editAction.setEnabled(!multiSelection && !noSelection);
        }
        if (deleteEnabled && deleteAction != null)
        {
            deleteAction.setEnabled(!noSelection);
        }
    }

    /**
     * Возвращает выделенные строки таблицы.
     * 
     * @return выделенные строки таблицы
     */
    public int[] getSelectedRows()
    {
        // These are view indices. Use getSelectedModelRows for anything that indexes the model.
        return table.getSelectedRows();
    }

    /**
     * Возвращает выделенные строки с точки зрения модели данных.
     * 
     * @return выделенные строки с точки зрения модели данных
     */
    public int[] getSelectedModelRows()
    {
        return table.getSelectedModelRows();
    }

    /**
     * Инициализация компонента.
     * 
     * @param data
     *            данные для редактирования
     * @param hasEditAction
     *            иметь ли действие редактирования
     * @param hasAddAction
     *            иметь ли действие добавления
     * @param hasDeleteAction
     *            иметь ли действие удаления
     * @throws Exception
     */
    protected void initialize(List<T> data, boolean hasEditAction, boolean hasAddAction, boolean hasDeleteAction)
            throws Exception
    {
        // Order matters. setEnabledActions reads the table selection, the popup menu is filled
        // from actionList, and the count panel reads the table model.
        initTable(data);
        initActions(hasEditAction, hasAddAction, hasDeleteAction);
        initPopupMenu();
        initCountPanel();

        // Starts with all actions allowed. With nothing selected yet, edit and delete are disabled
        // at once.
        setEnabledActions(true, true, true);
    }

    /**
     * Инициализация таблицы вывода данных.
     * 
     * @param data
     *            данные для редактирования
     * @throws Exception
     */
    protected void initTable(List<T> data) throws Exception
    {
        tableModel = new DefaultBeanTableModel<T>(beanClass, data);
        // Every model change refreshes the action states and the row count.
        tableModel.addTableModelListener(new TableListener());

        TableMouseListener mouseListener = new TableMouseListener();
        table = new BeanTable<T>(tableModel);
        table.addMouseListener(mouseListener);
        // The listener is also registered on the scroll pane, so clicks in the empty area below
        // the rows open the popup too.
        addMouseListener(mouseListener);

        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(new TableSelectionListener());
        // Several rows may be selected. That is why edit is disabled for a multi-row selection
        // while delete is not.
        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        setViewportView(table);
    }

    /**
     * Инициализация действий для компонента.
     * 
     * @param hasEditAction
     *            иметь ли действие редактирования
     * @param hasAddAction
     *            иметь ли действие добавления
     * @param hasDeleteAction
     *            иметь ли действие удаления
     */
    protected void initActions(boolean hasEditAction, boolean hasAddAction, boolean hasDeleteAction)
    {
        actionList = new ActionList();

        if (hasEditAction)
        {
            editAction = new EditAction();
            actionList.addAction(editAction);
        }

        if (hasAddAction)
        {
            addAction = new AddAction();
            actionList.addAction(addAction);
        }

        if (hasDeleteAction)
        {
            deleteAction = new DeleteAction();
            actionList.addAction(deleteAction);
        }
    }

    /**
     * Инициализация контекстного меню.
     */
    protected void initPopupMenu()
    {
        popupMenu = new AdvancedPopupMenu();

        // initActions always creates actionList. With no actions it is empty, and so is the menu.
        if (actionList != null)
        {
            actionList.addToPopupMenu(popupMenu);
        }

        popupMenu.pack();
    }

    /**
     * Инициализация панели, отображающей количество строк таблицы.
     */
    protected void initCountPanel()
    {
        JLabel label = new JLabel(Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.count"));
        countLabel = new JLabel();
        countPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // countLabel must exist before this call, so the label shows the current row count from
        // the start.
        changeCount();

        countPanel.add(label);
        countPanel.add(countLabel);
    }

    /**
     * Создает новый объект.
     * 
     * @return новый объект
     * @throws Exception
     */
    protected T createBean() throws Exception
    {
        // beanClass needs an accessible no-argument constructor. Any failure is shown in the add
        // error box.
        return beanClass.newInstance();
    }

    /**
     * Создает диалоговое окно для добавления объекта.
     * 
     * @param bean
     *            добавляемый объект
     * @return диалоговое окно для добавления объекта
     * @throws Exception
     */
    protected OKCancelDlg createAddDialog(T bean) throws Exception
    {
        // Any owner that is not a Frame is cast to Dialog.
        Window parent = UITools.getComponentOwner(this);
        return (parent instanceof Frame) ? new BeanEditDlg((Frame) parent, bean, true, true) : new BeanEditDlg(
                (Dialog) parent, bean, true, true);
    }

    /**
     * Создает диалоговое окно для редактирования объекта.
     * 
     * @param bean
     *            редактируемый объект
     * @return диалоговое окно для редактирования объекта
     * @throws Exception
     */
    protected OKCancelDlg createEditDialog(T bean) throws Exception
    {
        Window parent = UITools.getComponentOwner(this);
        // Same as the add dialog except for the last flag passed to BeanEditDlg.
        return (parent instanceof Frame) ? new BeanEditDlg((Frame) parent, bean, true, false) : new BeanEditDlg(
                (Dialog) parent, bean, true, false);
    }

    /**
     * Обработка действия по добавлению объекта в список.
     * 
     * @param event
     *            событие
     */
    protected void addActionEvent(ActionEvent event)
    {
        try
        {
            T bean = createBean();
            OKCancelDlg addDialog = createAddDialog(bean);

            // Dialog state is kept only after restoreState has given this view a Properties
            // object.
            if (state != null)
            {
                addDialog.restoreState(state, stateName + ".AddDialog");
            }

            addDialog.setVisible(true);

            if (state != null)
            {
                // The state is saved even when the dialog is cancelled.
                addDialog.saveState(state, stateName + ".AddDialog");
            }

            // Only status RET_OK adds the bean. Any other result discards the new instance.
            if (addDialog.getReturnStatus() != OKCancelDlg.RET_OK)
            {
                return;
            }

            addBean(bean);
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage(this,
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.addActionEvent.error"), ex);
        }
    }

    /**
     * Обработка действия, по редактированию объекта в списке.
     * 
     * @param event
     *            событие
     */
    protected void editActionEvent(ActionEvent event)
    {
        try
        {
            int[] rows = getSelectedModelRows();

            // Edit works on exactly one row. A double click reaches this method without any
            // selection check of its own.
            if (rows.length != 1)
            {
                // Ну не один объект выделен
                return;
            }

            int row = rows[0];
            T bean = getBean(row);

            // No BeanListListener event is fired for an edit made through this dialog.
            OKCancelDlg editDialog = createEditDialog(bean);

            if (state != null)
            {
                editDialog.restoreState(state, stateName + ".EditDialog");
            }

            editDialog.setVisible(true);

            if (state != null)
            {
                editDialog.saveState(state, stateName + ".EditDialog");
            }
        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage(this,
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.editActionEvent.error"), ex);
        }
    }

    /**
     * Обработка действия, по удалению объектов из списка.
     * 
     * @param event
     *            событие
     */
    protected void deleteActionEvent(ActionEvent event)
    {
        try
        {
            int[] rows = getSelectedModelRows();

            int rowsCount = rows.length;
            // With nothing selected, no confirmation is shown.
            if (rowsCount == 0)
            {
                return;
            }

            // Any answer but Yes, including closing the dialog, cancels the deletion.
            if (JOptionPane.showConfirmDialog(
                    UITools.getActiveWindow(),
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.deleteActionEvent.confirm.message"),
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.deleteActionEvent.confirm.title"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
                return;
            }

            // Deleting from the highest index down keeps the remaining indices valid. For example,
            // selected rows {5, 2, 7} are removed as 7, 5, 2.
            Arrays.sort(rows);

            for (int i = rows.length - 1; i >= 0; i--)
            {
                int row = rows[i];
                deleteBean(row);
            }

        }
        catch (Exception ex)
        {
            MsgBox.showErrorMessage(this,
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.deleteActionEvent.error"), ex);
        }
    }

    /**
     * Обработка события отображения контекстного меню.
     * 
     * @param event
     *            событие
     */
    protected void mousePopupEvent(MouseEvent event)
    {
        // A disabled view shows no popup.
        if (!isEnabled())
        {
            return;
        }

        Point mouseP = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), table);
        Point tableP = new Point(0, 0);

        int tableW = table.getWidth();
        int tableH = table.getHeight();

        // Only a click strictly inside the table bounds can change the selection. Elsewhere the
        // menu opens with the selection unchanged.
        if (mouseP.x > tableP.x && mouseP.x < tableP.x + tableW && mouseP.y > tableP.y && mouseP.y < tableP.y + tableH)
        {
            // Нажатие мыши произошло на таблице
            int[] rows = getSelectedRows();
            // rowAtPoint and getSelectedRows both use view indices, so they can be compared
            // directly.
            int row = table.rowAtPoint(mouseP);
            boolean rowSelected;

            if (rows.length == 0)
            {
                rowSelected = false;
            }
            else
            {
                // binarySearch needs a sorted array.
                Arrays.sort(rows);
                rowSelected = Arrays.binarySearch(rows, row) >= 0;
            }

            // Right-clicking an unselected row selects only that row. Right-clicking a selected
            // row keeps a multi-row selection, so it can be deleted as a whole.
            if (!rowSelected)
            {
                table.setRowSelectionInterval(row, row);
            }
        }

        popupMenu.show(table, event.getX(), event.getY());
    }

    /**
     * Обработка события двойного клика мышью.
     * 
     * @param event
     *            событие
     */
    protected void mouseDoubleClickedEvent(MouseEvent event)
    {
        // A disabled view ignores double clicks, just as it ignores popups.
        if (!isEnabled())
        {
            return;
        }

        // Without an edit action, a double click does nothing.
        if (editAction == null)
        {
            return;
        }

        ActionEvent actionEvent = new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED, "edit",
                event.getWhen(), event.getModifiers());

        // The action is called directly, so its enabled state is not checked. editActionEvent
        // still ignores anything but a single selected row.
        editAction.actionPerformed(actionEvent);

    }

    /**
     * Обработка события изменения выделения таблицы.
     * 
     * @param event
     *            событие
     */
    protected void selectionChangedEvent(ListSelectionEvent event)
    {
        // Reapplies the current flags, limited to actions that exist, against the new selection.
        setEnabledActions(editEnabled && editAction != null, addEnabled && addAction != null, deleteEnabled
                && deleteAction != null);
    }

    /**
     * Обработка события изменения элементов таблицы.
     * 
     * @param event
     *            событие
     */
    protected void tableChangedEvent(TableModelEvent event)
    {
        // Inserting or deleting rows changes the selection, so the action states are recalculated
        // along with the count.
        setEnabledActions(editEnabled && editAction != null, addEnabled && addAction != null, deleteEnabled
                && deleteAction != null);

        changeCount();
    }

    /**
     * Изменение количества элементов в список.
     */
    protected void changeCount()
    {
        // The count is the model's row count.
        String count = String.valueOf(tableModel.getRowCount());
        countLabel.setText(count);
    }

    /**
     * Действие по редактированию выделенных объектов.
     * 
     */
    protected class EditAction extends IconAction
    {

        /**
         * Создает новое действие.
         */
        public EditAction()
        {
            super(
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.EditAction.title"),
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.EditAction.tooltip"),
                    "com/priretec/ui/image/", "property.gif");
        }

        /**
         * Обработчик действия.
         * 
         * @param e
         *            событие
         */
        public void actionPerformed(ActionEvent e)
        {
            editActionEvent(e);
        }
    }

    /**
     * Действие по добавлению объектов в список.
     */
    protected class AddAction extends IconAction
    {

        /**
         * Создает новое действие.
         */
        public AddAction()
        {
            super(Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.AddAction.title"),
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.AddAction.tooltip"),
                    "com/priretec/ui/image/", "add.gif");
        }

        /**
         * Обработчик действия.
         * 
         * @param e
         *            событие
         */
        public void actionPerformed(ActionEvent e)
        {
            addActionEvent(e);
        }
    }

    /**
     * Действие по удалению объектов из списка.
     * 
     */
    protected class DeleteAction extends IconAction
    {

        /**
         * Создает новое действие.
         */
        public DeleteAction()
        {
            super(
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.DeleteAction.title"),
                    Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.DeleteAction.tooltip"),
                    "com/priretec/ui/image/", "delete.gif");
        }

        /**
         * Обработчик действия.
         * 
         * @param e
         *            событие
         */
        public void actionPerformed(ActionEvent e)
        {
            deleteActionEvent(e);
        }
    }

    /**
     * Обрабатывает события двойного клика мышью и отображения контекстного
     * меню.
     * 
     */
    protected class TableMouseListener extends MousePopupAdapter
    {

        /**
         * Обработчик события отображения контекстного меню.
         * 
         * @param evt
         *            событие
         */
        public void mousePopup(MouseEvent evt)
        {
            mousePopupEvent(evt);
        }

        /**
         * Обработчик события двойного клика мышью.
         * 
         * @param evt
         *            событие
         */
        public void mouseDoubleClicked(MouseEvent evt)
        {
            mouseDoubleClickedEvent(evt);
        }
    }

    /**
     * Обработчик событий изменения выделения таблицы.
     * 
     */
    protected class TableSelectionListener implements ListSelectionListener
    {

        /**
         * Обработчик события изменения выделения таблицы.
         * 
         * @param e
         *            событие
         */
        public void valueChanged(ListSelectionEvent e)
        {
            selectionChangedEvent(e);
        }
    }

    /**
     * Обработчик событий изменения данных таблицы.
     * 
     */
    protected class TableListener implements TableModelListener
    {

        /**
         * Обработчик события изменения данных таблицы.
         * 
         * @param e
         *            событие
         */
        public void tableChanged(TableModelEvent e)
        {
            tableChangedEvent(e);
        }
    }
}
