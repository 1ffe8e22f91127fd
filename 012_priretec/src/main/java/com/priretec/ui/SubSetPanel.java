package com.priretec.ui;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.DoubleClickAction;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.ui.layout.OutBorderLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.EventHandler;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

 /**
  * SubSetPanel - класс является набором трех списков: левый содержит -
  * доступные элементы, правый - выбранный набор, а средний - панель с кнопками:
  * "добавить", "удалить", "добавить всё", "удалить всё".
  * SubSetPanel может использоваться для управления элементов некоторого
  * списка.
  * 
  * @see JPanel
  * @see BorderLayout
  */
public class SubSetPanel<T> extends JPanel {
	private static final long serialVersionUID = 7342975212040603726L;

	/** Производит действия кнопок. */
	protected ActionList actionList = new ActionList();

	/** Заголовок для левого списка. */
	private JLabel availNameLabel;
	/** Заголовок для правого списка. */
	private JLabel setNameLabel;

	/** Модель левого списка (доступные элементы). */
	protected DefaultListModel availList;
	/** Модель правого списка (выбранный набор). */
	protected DefaultListModel setList;

	/** Левый список. */
	protected JList availView;
	/** Правый список. */
	protected JList setView;

	/**
	 * Field initializers run in declaration order before any constructor body, so these exist when
	 * init registers them.
	 */
	private IconAction addAction = new Add();
	private IconAction addAllAction = new AddAll();
	private IconAction removeAction = new Remove();
	private IconAction removeAllAction = new RemoveAll();

	/**
	 * addAction and removeAction are already set here. These listeners keep the original actions
	 * even if setAddAction or setRemoveAction later replace the fields.
	 */
	protected final DoubleClickAction removeDoubleClickListener = new DoubleClickAction(removeAction);
	protected final DoubleClickAction addDoubleClickListener = new DoubleClickAction(addAction);

	protected IconToolBar bar;

	/**
	 * Конструктор (автоматически устанавливаются модели списков).
	 * 
	 * @param availName название левого списка.
	 * @param setName название правого списка.
	 * @param _availList модель для левого списка.
	 * @param _setList модель для правого списка.
	 * @param avail объекты для левого списка.
	 * @param set объекты для правого списка.
	 */
	public SubSetPanel(String availName, String setName, DefaultListModel _availList, DefaultListModel _setList, List<T> avail, List<T> set) {
		this(availName, setName);

		// The right list is filled first so setAvailList can skip elements already in it. At this
		// point availList is still null, so setDataList removes nothing from the left.
		setDataList(_setList, set);
		setAvailList(_availList, avail);
	}
	
	/**
	 * Конструктор.
	 * 
	 * @param availName название левого списка.
	 * @param setName название правого списка.
	 * @param avail объекты для левого списка.
	 * @param set объекты для правого списка.
	 */
	public SubSetPanel(String availName, String setName, List<T> avail, List<T> set) {
		this(availName, setName);

		setDataList(set);
		setAvailList(avail);
	}

	/**
	 * Конструктор.
	 * 
	 * @param availName название левого списка.
	 * @param setName название правого списка.
	 */
	public SubSetPanel(String availName, String setName) {
		super(new OutBorderLayout());

		init(availName, setName);
	}
	/**
	 * Skips init. The views and models stay null until a subclass calls init itself.
	 */
	SubSetPanel() {
		super(new OutBorderLayout());
	}

	protected void init(String availName, String setName) {
		// The views must exist before additionalSetsForLists, initActionList and the panel
		// builders, which all use them.
		setView = new JList<T>();
		availView = new JList<T>();

		additionalSetsForLists();

		// Must precede fillToolbar, which builds the buttons from actionList.
		initActionList();

		bar = new IconToolBar(SwingConstants.VERTICAL);
		bar.setFloatable(false);
		bar.setShowTexts(false);

		fillToolbar();

		add(createLeftPanel(availName), "West");
		add(bar, "Center");
		add(createRightPanel(setName), "East");

		// With an empty property name, EventHandler passes the whole ListSelectionEvent to the
		// named method. The handlers are found by name through reflection, so they must stay
		// public and keep their names.
		setView.addListSelectionListener(EventHandler.create(ListSelectionListener.class, this, "setViewValueChanged", ""));
		availView.addListSelectionListener(EventHandler.create(ListSelectionListener.class, this, "availViewValueChanged", ""));
	}
	
	/**
	 * При изменении выбора в левом списке, выделение элементов из правого
	 * списка снимается.
	 * 
	 * @param evt событие изменения выбора.
	 */
	public void availViewValueChanged(ListSelectionEvent evt) {
		// Only a non-empty selection clears the other list. That clearing fires the other handler
		// with an empty selection, which only rechecks the buttons, so the two handlers do not
		// loop.
		if (!((JList<?>) evt.getSource()).isSelectionEmpty()) {
			setView.clearSelection();

			availView.requestFocus();
		}

		checkButtonsStates();
	}

	/**
	 * При изменении выбора в правом списке, выделение элементов из левого
	 * списка снимается.
	 * 
	 * @param evt событие изменения выбора.
	 */
	public void setViewValueChanged(ListSelectionEvent evt) {
		if (!((JList<?>) evt.getSource()).isSelectionEmpty()) {
			availView.clearSelection();

			setView.requestFocus();
		}

		checkButtonsStates();
	}

	protected JComponent createLeftPanel(String availName) {
		JPanel p = new JPanel(new BorderLayout());

		availNameLabel = new javax.swing.JLabel(availName);

		p.add(availNameLabel, "North");
		p.add(new JScrollPane(availView), "Center");

		return p;
	}

	protected JComponent createRightPanel(String setName) {
		JPanel p = new JPanel(new BorderLayout());

		setNameLabel = new JLabel(setName);

		p.add(setNameLabel, "North");
		p.add(new JScrollPane(setView), "Center");

		return p;
	}

	protected void additionalSetsForLists() {
		setView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// A double-click on the right list removes and on the left list adds.
		setView.addMouseListener(removeDoubleClickListener);
		availView.addMouseListener(addDoubleClickListener);
	}

	/** Заполняет список действий. */
	protected void initActionList() {
		actionList.addAction(addAction);
		actionList.addAction(addAllAction);
		actionList.addAction(removeAction);
		actionList.addAction(removeAllAction);
		// SubVectorPanel appends its move actions after this null entry.
		actionList.addAction(null);
	}
	/** Очистить все списки. */
	public void clearLists() {
		// Both models must already be set by setDataList and setAvailList.
		availList.removeAllElements();
		setList.removeAllElements();
	}

	/**
	 * Установить данные в список для набора.
	 * 
	 * @param set объекты для правого списка.
	 */
	public void setDataList(List<T> set) {
		setDataList(new DefaultListModel(), set);
	}

	/**
	 * Установить данные в список для набора.
	 * 
	 * @param _setList модель для правого списка.
	 * @param set объекты для правого списка.
	 */
	public void setDataList(DefaultListModel _setList, List<T> set) {
		// The given model is used as is, so elements it already holds stay. setView must exist, so
		// init must have run.
		setList = _setList;

		for (T o : set) {
			if (availList != null) {
				// removeElement drops only the first element equal to o.
				availList.removeElement(o);
			}

			setList.addElement(o);
		}

		setView.setModel(setList);
	}

	/**
	 * Установить данные в список доступных элементов.
	 * 
	 * @param avail объекты для левого списка.
	 */
	public void setAvailList(List<T> avail) {
		setAvailList(new DefaultListModel(), avail);
	}

	/**
	 * Установить данные в список доступных элементов.
	 * 
	 * @param _availList модель для левого списка.
	 * @param avail объекты для левого списка.
	 */
	public void setAvailList(DefaultListModel _availList, List<T> avail) {
		availList = _availList;

		for (T o : avail) {
			// Elements already in the right model by equals are not added, so with the right list
			// set first an element is never in both lists.
			if (setList == null || !setList.contains(o)) {
				availList.addElement(o);
			}
		}

		availView.setModel(availList);

		// Selecting the first row fires availViewValueChanged, which enables the add buttons. An
		// empty list leaves nothing selected.
		if (availList.size() > 0) {
			availView.setSelectedIndex(0);
		}
	}

	protected void fillToolbar() {
		// Cleared first so that calling again does not duplicate buttons.
		bar.removeAll();

		actionList.addToToolBar(bar);
	}

	/**
	 * Установить отображатель для элементов каждого из списка. Два списка
	 * используют одинаковые рендерера.
	 * 
	 * @param render отображатель.
	 */
	public void setCellRenderer(ListCellRenderer render) {
		availView.setCellRenderer(render);
		setView.setCellRenderer(render);
	}

	/** Добавить выбранные элементы из левого списка в правый. */
	protected void addInSelected() {
		// A disabled panel ignores both the button and the double-click.
		if (isEnabled()) {
			Object[] sel = availView.getSelectedValues();

			if (sel != null) {
				int[] selectedIndices = new int[sel.length];

				for (int i = 0; i < sel.length; i++) {
					if (sel[i] != null) {
						availList.removeElement(sel[i]);
						setList.addElement(sel[i]);

						// Looked up after adding, by the first equal element, so the moved items
						// end up selected in the right list.
						selectedIndices[i] = setList.indexOf(sel[i]);
					}
				}

				// Selecting in the right list clears the left selection through
				// setViewValueChanged.
				setView.setSelectedIndices(selectedIndices);

				fireSelectedChanged();
			}
		}
	}

	/** Добавить все элементы из левого списка в правый. */
	protected void addAllInSelected() {
		// Copied before the left model is emptied, so the elements can still be moved afterwards.
		Object[] availArray = availList.toArray();

		if (availArray != null) {
			availList.removeAllElements();

			for (Object o : availArray) {
				setList.addElement(o);
			}

			// Selects every row of the right list, not only the added ones.
			setView.setSelectionInterval(0, setList.size() - 1);

			fireSelectedChanged();
		}
	}

	/** Удалить выбранные элементы из правого списка. */
	protected void removeFromSelected() {
		if (isEnabled()) {
			Object[] sel = setView.getSelectedValues();

			int[] selectedIndices = new int[sel.length];

			for (int i = 0; i < sel.length; i++) {
				if (sel[i] != null) {
					setList.removeElement(sel[i]);
					// Returned elements go to the end of the left list, not back to their earlier
					// place.
					availList.addElement(sel[i]);

					selectedIndices[i] = availList.indexOf(sel[i]);
				}
			}

			availView.setSelectedIndices(selectedIndices);

			fireSelectedChanged();
		}
	}

	/** Удалить все элементы из правого списка. */
	protected void removeAllFromSelected() {
		Object[] setArray = setList.toArray();

		if (setArray != null) {
			// Iterates a copy, so removing from setList does not disturb the loop.
			for (Object o : setArray) {
				availList.addElement(o);

				setList.removeElement(o);
			}

			availView.setSelectionInterval(0, availList.size() - 1);

			fireSelectedChanged();
		}
	}

	/**
	 * Получить список действий кнопок.
	 * 
	 * @see ActionList
	 */
	public ActionList getActionList() {
		return actionList;
	}

	protected IconAction getAddAction() {
		return addAction;
	}

	/**
	 * Replaces only this field. The entry already in actionList and the double-click listener keep
	 * the earlier action, while checkButtonsStates switches the new one. The setters below behave
	 * the same way.
	 */
	protected void setAddAction(IconAction addAction) {
		this.addAction = addAction;
	}

	protected IconAction getAddAllAction() {
		return addAllAction;
	}

	protected void setAddAllAction(IconAction addAllAction) {
		this.addAllAction = addAllAction;
	}

	protected IconAction getRemoveAction() {
		return removeAction;
	}

	protected void setRemoveAction(IconAction removeAction) {
		this.removeAction = removeAction;
	}

	protected IconAction getRemoveAllAction() {
		return removeAllAction;
	}

	protected void setRemoveAllAction(IconAction removeAllAction) {
		this.removeAllAction = removeAllAction;
	}

	class Add extends IconAction {
		private static final long serialVersionUID = 9033035228966101090L;

		Add() {
			super("Добавить", "Добавить", "com/priretec/ui/image/", "right.gif");

			// Starts disabled until the left list has a selection.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			addInSelected();
		}
	}

	class AddAll extends IconAction {
		private static final long serialVersionUID = 5878885417599166275L;

		AddAll() {
			super("Добавить все", "Добавить все", "com/priretec/ui/image/", "allright.gif");

			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			addAllInSelected();
		}
	}

	class Remove extends IconAction {
		private static final long serialVersionUID = 892386131552224769L;

		Remove() {
			super("Удалить", "Удалить", "com/priretec/ui/image/", "left.gif");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			removeFromSelected();
		}
	}

	class RemoveAll extends IconAction {
		private static final long serialVersionUID = -1714284554923810295L;

		RemoveAll() {
			super("Удалить все", "Удалить все", "com/priretec/ui/image/", "allleft.gif");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			removeAllFromSelected();
		}
	}

	/**
	 * Получить выбранные элементы из правого списка.
	 * 
	 * @return список с выбранными элементами.
	 */
	public List<T> getSelectedElements() {
		// A new list in right-list order, so changing it does not touch the model.
		final List<T> v = new ArrayList<T>();
		@SuppressWarnings("rawtypes")
		Enumeration e = setList.elements();

		while (e.hasMoreElements()) {
			@SuppressWarnings("unchecked")
			final T o = (T)e.nextElement();

			v.add(o);
		}

		return v;
	}

	/**
	 * Добавить прослушиватель для изменения в правом списке. При каждом
	 * добавлении, удалении элементов из правого списка генерируется событие.
	 * 
	 * @see SubVectorPanelChangeListener
	 * @see SubVectorPanelChangeEvent
	 */
	public void addSelectedChangeListener(SubVectorPanelChangeListener l) {
		listenerList.add(SubVectorPanelChangeListener.class, l);
	}

	/**
	 * Удалить прослушиватель для изменения в правом списке.
	 * 
	 * @see SubVectorPanelChangeListener
	 * @see SubVectorPanelChangeEvent
	 */
	public void removeSelectedChangeListener(SubVectorPanelChangeListener l) {
		listenerList.remove(SubVectorPanelChangeListener.class, l);
	}

	/**
	 * Сигнал, который посылается при изменении (добавлении или удалении)
	 * элементов в правом списке. Сигнал также отсылается после перемещения
	 * этих элементов. При отсылке сигнала вызывается метод
	 * selectedChanged всех слушателей.
	 */
	public void fireSelectedChanged() {
		SubVectorPanelChangeListener[] listeners = listenerList.getListeners(SubVectorPanelChangeListener.class);
		SubVectorPanelChangeEvent e = new SubVectorPanelChangeEvent(SubSetPanel.this);

		// Walks the array backwards, so the listener added last is notified first.
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].selectedChanged(e);
		}
	}

	/**
	 * Проверить на пустоту или заполненность правого списка.
	 * 
	 * @return true, если правый список пустой, иначе false.
	 */
	public boolean isSelectedEmpty() {
		return setList.isEmpty();
	}

	/**
	 * Проверить, выбран ли элемент из левого списка.
	 * 
	 * @return true, если выбран элемент, иначе false.
	 */
	private boolean isAvailListSelected() {
		return !availView.isSelectionEmpty();
	}

	/**
	 * Проверить, выбран ли элемент из правого списка.
	 * 
	 * @return true, если выбран элемент, иначе false.
	 */
	protected boolean isSetListSelected() {
		return !setView.isSelectionEmpty();
	}

	/**
	 * Проверить все кнопки, исходы из состояния списков, которые кнопки
	 * обрабатывают. У кнопок "Добавить" и "Добавить всё" проверяется, выбран ли
	 * элемент из левого списка. У кнопок "Удалить" и "Удалить всё"
	 * проверяется, выбран ли элемент из правого списка.
	 */
	protected void checkButtonsStates() {
		// When disabled, the buttons keep the state that setEnabled gave them through the action
		// list.
		if (isEnabled()) {
			boolean isAvailSelected = isAvailListSelected();

			addAction.setEnabled(isAvailSelected);
			addAllAction.setEnabled(isAvailSelected);

			boolean isSetListSelected = isSetListSelected();

			removeAction.setEnabled(isSetListSelected);
			removeAllAction.setEnabled(isSetListSelected);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The action list is switched first, and checkButtonsStates then narrows the buttons when
		// enabling.
		super.setEnabled(enabled);
		availView.setEnabled(enabled);
		availNameLabel.setEnabled(enabled);
		setView.setEnabled(enabled);
		setNameLabel.setEnabled(enabled);
		getActionList().setEnabled(enabled);
		checkButtonsStates();
	}
}
