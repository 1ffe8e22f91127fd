/*
 * Provides the property view for a container parameter: a panel of add, delete, move-up and
 * move-down buttons whose actions edit the container's children directly. The resized and ordered
 * flags decide which buttons are shown, and setSelected enables them for the chosen child. Adding
 * runs dialogs that build an object through a Shell, while deleting and moving remove and reinsert
 * children. Each action then selects the affected node later on the event thread, through the
 * selection model reached via container.getMother().
 */
package com.priretec.beans.parameters;

import com.priretec.beans.BeanEditDlg;
import com.priretec.beans.ExBeanEditDlg;
import com.priretec.beans.editors.NullEditor;
import com.priretec.beans.maker.ClassMaker;
import com.priretec.beans.maker.Shell;
import com.priretec.beans.views.IPropertyView;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyEditor;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class ContainerEditor extends JPanel implements IPropertyView {

	private static final long serialVersionUID = 1225727346602741355L;

	/**
	 * Backs getValue and setValue; the constructor creates it as a NullEditor seeded with the
	 * container's value.
	 */
	protected PropertyEditor editor;
	protected ContainerParameter container;
	protected Parameter selected;

	/**
	 * Both flags start false, so the panel built by the constructor holds no buttons until
	 * setResized or setOrdered turns one on.
	 */
	protected boolean ordered;
	protected boolean resized;

	protected JButton add, delete, up, down;


	public ContainerEditor(ContainerParameter _container) {
		super(new BorderLayout());
		container = _container;
		editor = new NullEditor();
		editor.setValue(_container.getValue());
		add = createButton(new AddAction(container));
		delete = createButton(new DeleteAction(container));
		up = createButton(new MoveUpAction(container));
		down = createButton(new MoveDownAction(container));
		createButtonPanel();
	}

	protected JButton createButton(Action _action) {
		JButton button = new JButton(_action);
		Icon icon = (Icon) _action.getValue("SmallIcon");
		// Buttons are made square on the smaller icon side, so a 16 by 20 icon gives a 16 by 16
		// button.
		int w = Math.min(icon.getIconWidth(), icon.getIconHeight());
		button.setSize(w, w);
		button.setPreferredSize(button.getSize());
		return button;
	}

	protected void createButtonPanel() {
		// The panel is rebuilt from scratch on each flag change; delete, up and down start
		// disabled until setSelected enables them.
		removeAll();
		JPanel buttonPanel = new JPanel(new GridLayout(1, 4));
		if (resized) {
			buttonPanel.add(add);
			buttonPanel.add(delete);
			delete.setEnabled(false);
		}
		if (ordered) {
			buttonPanel.add(up);
			up.setEnabled(false);
			buttonPanel.add(down);
			down.setEnabled(false);
		}
		add(buttonPanel, BorderLayout.EAST);
	}

	public boolean isResized() {
		return resized;
	}

	public void setResized(boolean _resized) {
		if (resized != _resized) {
			resized = _resized;
			createButtonPanel();
		}
	}

	public boolean isOrdered() {
		return ordered;
	}

	public void setOrdered(boolean _ordered) {
		if (ordered != _ordered) {
			ordered = _ordered;
			createButtonPanel();
		}
	}

	public Component getComponent() {
		return this;
	}

	public PropertyEditor getEditor() {
		return editor;
	}

	public Object getValue() {
		return editor.getValue();
	}

	public void setValue(Object _value) {
		editor.setValue(_value);
	}

	public Parameter getSelected() {
		return selected;
	}

	protected void setSelected(Parameter _selected) {
		selected = _selected;
		// Buttons are enabled only for a node whose isSelected is true; with three children, index
		// 0 enables delete and down, and index 2 enables delete and up.
		boolean sel = selected != null ? selected.isSelected() : false;
		int index = selected != null ? container.getIndex(selected) : -1;
		int size = container.getChildCount();
		delete.setEnabled(sel);
		up.setEnabled(sel && index > 0);
		down.setEnabled(sel && index < size - 1);
	}

	protected OKCancelDlg createEditDlg(Window _owner, Object _bean) throws Exception {
		return new BeanEditDlg(_owner, _bean, true, "com.priretec.beans.BeanEditDlg.5", null);
	}

	protected OKCancelDlg createAddDlg(Object _mother, Object _bean) throws Exception {
		// Returns null when the event source is not a Component; otherwise any owner that is not a
		// Frame is cast to Dialog.
		if (!Component.class.isInstance(_mother)) return null;
		Window owner = UITools.getComponentOwner((Component) _mother);
		if (owner instanceof Frame) return createAddDlg((Frame) owner, _bean);
		else return createAddDlg((Dialog) owner, _bean);
	}

	/**
	 * Wraps the bean in a ClassMaker, so _bean must be a Shell.
	 */
	protected OKCancelDlg createAddDlg(Dialog _owner, Object _bean) throws Exception {
		return new ExBeanEditDlg(_owner, new ClassMaker((Shell)_bean), true, true, "com.priretec.beans.ExBeanEditDlg.5", null);
	}

	protected OKCancelDlg createAddDlg(Frame _owner, Object _bean) throws Exception {
		return new ExBeanEditDlg(_owner, new ClassMaker((Shell)_bean), true, true, "com.priretec.beans.ExBeanEditDlg.5", null);
	}

	protected OKCancelDlg createEditDlg(Object _mother, Object _bean) throws Exception {
		if (!Component.class.isInstance(_mother)) return null;
		Window owner = UITools.getComponentOwner((Component) _mother);
		// Both branches resolve to the Window overload, the most specific match for a Frame or a
		// Dialog argument.
		if (owner instanceof Frame) return createEditDlg((Frame) owner, _bean);
		else return createEditDlg((Dialog) owner, _bean);
	}

	protected void selectParameter(final Parameter _p) {
		// Selection runs on the event thread after the current handler returns; a
		// NullPointerException raised there is printed, not thrown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					TreePath path = new TreePath((Object[])_p.getPath());
					container.getMother().getSelectionModel().setSelectionPath(path);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class AddAction extends IconAction {
		ContainerParameter container;
		public AddAction(ContainerParameter _container) {
			super("", "Добавить новую запись", "com/priretec/ui/image/", "add.gif");
			container = _container;
		}
		Parameter parameter = null;
		public void actionPerformed(ActionEvent _action) {
			try {
				Object value;
				// A map entry needs two objects: the key is created first, cancelling it skips the
				// value dialog, and the two are then paired in a CoupleParameter.
				if (container instanceof MapParameter) {
					value = createObject(_action, "ключа", ((MapParameter) container).getKeyClass());
					if (value != null) {
						Object value2 = createObject(_action, "значения", ((MapParameter) container).getValueClass());
						if (value2 != null) {
							CoupleParameter cp = new CoupleParameter(value, value2);
							container.add(cp);
							selectParameter(cp);
						}
					}
				} else {
					value = createObject(_action, "", container.getContentClass());
					if (value != null) {
						parameter = Parameters.lookFor(value);
						container.add(parameter);
						selectParameter(parameter);
					}
				}
			} catch (Exception e) {
				// Any failure, including the type check in createObject, is reported in an error
				// box for the event's source component.
				MsgBox.showErrorMessage((Component)_action.getSource(), "Ошибка добавления:", e);
			}
		}
		/**
		 * @param _action - принятое событие
		 * @param _kind - дополнение к заголовку диалога
		 * @param _class - тип создаваемого объекта; если null, тип выбирается в диалоге
		 * @return созданный объект или null, если создание отменено
		 * @throws Exception если созданный объект не соответствует типу
		 */
		protected Object createObject(ActionEvent _action, String _kind, Class _class) throws Exception {
			Object result;
			Shell maker = new Shell(_class);
			// With a null class the add dialog runs first, and cancelling it returns null before
			// any edit dialog opens.
			if (_class == null) {
				OKCancelDlg dlg = createAddDlg(_action.getSource(), maker);
				dlg.setTitle("Создание "+_kind);
				dlg.setVisible(true);
				if (dlg.getReturnStatus() != OKCancelDlg.RET_OK) return null;
			}
			// The edit dialog opens only when the shell holds no object yet, and its result counts
			// only on status RET_OK.
			if (maker.getObject() != null) {
				result = maker.getObject();
			} else {
				OKCancelDlg dlg = createEditDlg(_action.getSource(), maker);
				dlg.setTitle("Редактирование "+_kind);
				dlg.setVisible(true);
				if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
					result = maker.getObject();
				} else {
					result = null;
				}
			}
			// A result that is not an instance of the requested class raises an exception instead
			// of being added; with a null class any result passes.
			if (result != null && _class != null &&
					!_class.isAssignableFrom(result.getClass()))
					throw new Exception("Нет редактора соответствующего данному типу ("+_class+")");
			return result;
		}
	}

	class DeleteAction extends IconAction {
		ContainerParameter container;
		public DeleteAction(ContainerParameter _container) {
			super("", "Удалить выделенную запись", "com/priretec/ui/image/", "delete.gif");
			container = _container;
		}
		public void actionPerformed(ActionEvent _action) {
			// Acts only when the selected node is a direct child of this container.
			if (selected != null && selected.getParent() == container) {
				int i = container.getIndex(selected);
				((Parameter)selected.getParent()).remove(selected);
				// The node that slid into the freed index is selected next: deleting index 1 of
				// three children selects the former third child, and deleting the last one selects
				// the container and calls container.updateEditor(null).
				if (i < container.getChildCount()) selectParameter((Parameter) container.getChildAt(i));
				else {
					selectParameter(container);
					container.updateEditor(null);
				}
			}
		}
	}
	class MoveUpAction extends IconAction {
		ContainerParameter container;
		public MoveUpAction(ContainerParameter _container) {
			super("", "Переместить вверх", "com/priretec/ui/image/", "prev.gif");
			container = _container;
		}
		public void actionPerformed(ActionEvent _action) {
			if (selected != null && selected.getParent() == container) {
				int i = container.getIndex(selected);
				((Parameter)selected.getParent()).remove(selected);
				// The node is removed, then reinserted one slot earlier, so index 2 goes to 1;
				// index 0 would give -1, which setSelected rules out by disabling the up button.
				container.insert(selected, --i);
				selectParameter(selected);
			}
		}
	}
	class MoveDownAction extends IconAction {
		ContainerParameter container;
		public MoveDownAction(ContainerParameter _container) {
			super("", "Переместить вниз", "com/priretec/ui/image/", "next.gif");
			container = _container;
		}
		public void actionPerformed(ActionEvent _action) {
			if (selected != null && selected.getParent() == container) {
				int i = container.getIndex(selected);
				((Parameter)selected.getParent()).remove(selected);
				// After removal the later indices shift down by one, so inserting at i + 1 lands
				// one place lower: moving a in a, b, c gives b, a, c. The disabled down button
				// keeps the last child out.
				container.insert(selected, ++i);
				selectParameter(selected);
			}
		}
	}

}
