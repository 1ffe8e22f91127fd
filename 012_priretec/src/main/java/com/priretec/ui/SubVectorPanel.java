package com.priretec.ui;

import com.priretec.ui.action.IconAction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * Adds up and down buttons that reorder the right list. Every move is reported through
 * fireSelectedChanged.
 */
public class SubVectorPanel<T> extends SubSetPanel<T> {
	private static final long serialVersionUID = -1486489154569712215L;

	private IconAction moveUp;
	private IconAction moveDown;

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
	public SubVectorPanel(String availName, String setName, DefaultListModel _availList, DefaultListModel _setList, List<T> avail, List<T> set) {
		super(availName, setName, _availList, _setList, avail, set);
	}

	/**
	 * Конструктор.
	 * 
	 * @param availName название левого списка.
	 * @param setName название правого списка.
	 * @param avail объекты для левого списка.
	 * @param set объекты для правого списка.
	 */
	public SubVectorPanel(String availName, String setName, List<T> avail, List<T> set) {
		super(availName, setName, avail, set);
	}

	/**
	 * Конструктор.
	 * 
	 * @param availName название левого списка.
	 * @param setName название правого списка.
	 */
	public SubVectorPanel(String availName, String setName) {
		super(availName, setName);
	}

	/**
	 * Leaves init to a subclass, like the package-private SubSetPanel constructor.
	 */
	SubVectorPanel() {
	}

	/** Заполняет список действий, добавляя перемещение вверх и вниз. */
	@Override
	protected void initActionList() {
		super.initActionList();

		// This runs from the superclass constructor, before this class's field initializers.
		// moveUp and moveDown have no initializers, so the values set here survive.
		moveUp = new MoveUp();

		actionList.addAction(moveUp);

		moveDown = new MoveDown();

		actionList.addAction(moveDown);

		// The views already exist here, but the toolbar is not yet built.
		checkButtonsStates();
	}

	class MoveUp extends IconAction {
		private static final long serialVersionUID = -4326720816254030612L;

		MoveUp() {
			super("Вверх", "Вверх", "com/priretec/ui/image/", "up.gif");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			int[] selectedIndices = setView.getSelectedIndices();

			// Indices come in ascending order, so if the first row is already at the top nothing
			// moves. Otherwise the rows move top-down, and selection {2,3} becomes {1,2}.
			if (selectedIndices[0] < 1) {
				return;
			}

			for (int i = 0; i < selectedIndices.length; i++) {
				final int index = selectedIndices[i];

				moveElementUp(setList, index);

				selectedIndices[i]--;
			}

			setView.setSelectedIndices(selectedIndices);

			fireSelectedChanged();
		}

		private void moveElementUp(DefaultListModel listModel, int index) {
			if (index < 1) {
				return;
			}

			final Object selectedObject = listModel.getElementAt(index);
			final Object neighbour = listModel.getElementAt(index - 1);

			listModel.set(index - 1, selectedObject);
			listModel.set(index, neighbour);
		}
	}

	class MoveDown extends IconAction {
		private static final long serialVersionUID = 8590339488059526610L;

		MoveDown() {
			super("Вниз", "Вниз", "com/priretec/ui/image/", "down.gif");
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			final int[] selectedIndices = setView.getSelectedIndices();
			final int lastIndex = setList.size() - 1;
			final int lastSelectedIndex = selectedIndices.length - 1;

			// Rows move from the last upward, so each swap lands in a slot no earlier swap
			// touched. Selection {3,4} in a list of six becomes {4,5}.
			if (selectedIndices[lastSelectedIndex] == lastIndex) {
				return;
			}

			for (int i = lastSelectedIndex; i >= 0; i--) {
				final int index = selectedIndices[i];

				moveElementDown(setList, index);

				selectedIndices[i]++;
			}

			setView.setSelectedIndices(selectedIndices);

			fireSelectedChanged();
		}

		private void moveElementDown(DefaultListModel listModel, int index) {
			if (index == listModel.size() - 1) {
				return;
			}

			final Object selectedObject = listModel.getElementAt(index);
			final Object neighbour = listModel.getElementAt(index + 1);

			listModel.set(index + 1, selectedObject);
			listModel.set(index, neighbour);
		}
	}

	/**
	 * Проверить все кнопки, исходы из состояния списков, которые кнопки
	 * обрабатывают. У кнопок "Добавить" и "Добавить всё" проверяется, выбран ли
	 * элемент из левого списка. У кнопок "Удалить" и "Удалить всё"
	 * проверяется, выбран ли элемент из правого списка. У кнопок "Вверх" и
	 * "Вниз" проверяется, выбран ли элемент из правого списка и не первый ли
	 * это элемент (для "Вверх") или последний ли (для "Вниз").
	 */
	@Override
	protected void checkButtonsStates() {
		super.checkButtonsStates();

		final boolean isSetListSelected = isSetListSelected();
		final int modelSize = setView.getModel().getSize();
		// Moving is offered only for exactly one selected row, not at the top for up or at the
		// bottom for down.
		boolean canMoveUp = isSetListSelected && setView.getSelectedIndex() != 0 && setView.getSelectedIndices().length == 1;
		boolean canMoveDown = isSetListSelected && setView.getSelectedIndices().length == 1 && setView.getSelectedIndex() != modelSize - 1;

		// Null until initActionList has run.
		if (moveUp != null) {
			moveUp.setEnabled(canMoveUp);
		}

		if (moveDown != null) {
			moveDown.setEnabled(canMoveDown);
		}
	}
}
