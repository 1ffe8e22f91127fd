/*
 * Edits a DocFieldOrText bean through an editable combo box, letting the user pick a listed item
 * or type free text. Each new selection, typed or chosen, passes through setSelectedItem, which
 * colors the text black when the list contains the value and blue when it does not, then maps
 * trimmed strings onto matching list elements. The inner editor reports every text edit back to
 * setSelectedItem, so the combo's selection follows the typed text. applyChanges writes the
 * outcome back to the bean: whether the list contains the value, and its text.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanCustomizer;
import com.priretec.ui.DocFieldComboBox;

import java.awt.Color;
import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class DocFieldOrTextBeanCustomizer extends DocFieldComboBox implements IBeanCustomizer {

	/**
	 * Stays null until init or setSource runs; getTitle returns an empty string meanwhile.
	 */
	DocFieldOrText source = null;

	public DocFieldOrTextBeanCustomizer() {
		setEditor(new XBasicComboBoxEditor());
	}

	public DocFieldOrTextBeanCustomizer(DocFieldOrText _source) {
		this();
		setSource(_source);
	}

	@Override
	public void init(Object bean, BeanDescriptor beanDesc, PropertyDescriptor[] propertyDesc, boolean _creationTime) throws Exception {
		if (bean instanceof DocFieldOrText) {
			setSource((DocFieldOrText) bean);
		} else
			throw new IllegalArgumentException("Объект должен быть экземпляром DocFieldOrText или его наследника");
	}

	@Override
	public void applyChanges(Object bean) throws Exception {
		Object value = getSelectedItem();
		// The field flag comes from contains() on the selected value, and a null selection stores
		// an empty text.
		source.setField(contains(value));
		source.setText(value != null ? value.toString() : "");
	}

	@Override
	public void rollbackChanges(Object bean) throws Exception {
	}

	@Override
	public String getTitle() {
		return source != null ? source.toString() : "";
	}

	@Override
	public void setBorderTitle() {
	}

	@Override
	public Component getComponent() {
		return this;
	}

	public DocFieldOrText getSource() {
		return source;
	}

	public void setSource(DocFieldOrText _source) {
		source = _source;
		// Routing through setSelectedItem also applies the black or blue coloring to the loaded
		// text.
		setSelectedItem(source.getText());
	}

	public void setModel(ComboBoxModel aModel) {
		super.setModel(aModel);
		// Each model replacement re-enables editing, so free text entry survives a model swap.
		setEditable(true);
	}

    public void setForeground(Color fg) {
        super.setForeground(fg);
        // Only an editable combo shows its text in the editor field, so the color is forwarded
        // there.
        if (isEditable()) {
            ComboBoxEditor editor = getEditor();
            if (editor != null) {
                Component component = editor.getEditorComponent();
                if (component != null)
                    component.setForeground(fg);
            }
        }
    }

	public DefaultComboBoxModel createDefaultComboBoxModel() {
		return new DefaultComboBoxModel<Object>();
	}

	/** проверяет, содержит ли список элементов заданный объект,
	 * и окрашивает текст в зависимости от результата
	 * @param aValue проверяемый объект
	 */
	protected boolean validate(Object aValue) {
		boolean valid = contains(aValue);
		setForeground(valid ? Color.black : Color.blue);
		return valid;
	}

	/** устанавливает выбранный объект; если текстовое представление
	 * совпадает с одним из элементов списка, выбирается этот элемент
	 * @param anObject новый выбранный объект
	 */
	public void setSelectedItem(Object anObject) {
		// Validation and coloring run for any value, but only strings are mapped. For example, "
		// Name " selects the element whose trimmed toString is "Name", so the element object is
		// selected, not the typed string.
		if (validate(anObject) && anObject instanceof String) {
			String string = ((String) anObject).trim();
			for (int i = 0; i < dataModel.getSize(); i++) {
				Object value = dataModel.getElementAt(i);
				if (string.equals(value.toString().trim())) {
					anObject = value;
					break;
				}
			}
		}
		// An unmatched value is stored as it is, which keeps typed free text as the selection.
		dataModel.setSelectedItem(anObject);
	}

	/** редактор комбобокса, обновляющий выбранный объект
	 * при каждом изменении текста в поле ввода
	 * (класс является внутренним, чтобы получить доступ
	 * к методам внешнего класса)
	 * @see BasicComboBoxEditor
	 */
	class XBasicComboBoxEditor extends BasicComboBoxEditor {

		public XBasicComboBoxEditor() {
			// Replaces the base editor's field with a nine-column text field.
			editor = new JTextField("", 9);
			editor.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				public void removeUpdate(DocumentEvent e) {
					changedUpdate(e);
				}
				public void changedUpdate(DocumentEvent e) {
					// Deferred so the selection update, which may rewrite the editor text, runs
					// after the document notification has finished.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setSelectedItem(editor.getText());
						}
					});
				}
			});
		}

	}

}
