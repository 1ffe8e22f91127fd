package ru.priretec.backup.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Редактор строкового представления имени файла, изменяющий имя
 * при изменении дат архивируемого периода.
 * <p>
 * Описание алгоритма изменения имени файла см. ниже.
 * </p>
 */
public class StringFileChanger extends PropertyEditorSupport
        implements PropertyChangeListener, IOldValueKeeper {
    /**
     * No focus listener is attached, so typing fires no change; only setValue and propertyChange
     * do.
     */
    private JPanel panel = new MainPanel();
    private JTextField field = new JTextField();
    private FileNameChanger worker = new FileNameChanger();
    private Object oldValue;

    public StringFileChanger() {
        panel.add(field,BorderLayout.CENTER);
    }

    public boolean supportsCustomEditor() {
        return true;
    }

    public Component getCustomEditor() {
        return panel;
    }

    public Object getValue() {
        return field.getText();
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setValue(Object o) {
        // Same old-value rule as in StringEditor.
        oldValue = getValue();
        field.setText(o != null ? o.toString() : "");
        firePropertyChange();
    }

    /**
     * При изменении даты начала или окончания периода собирается
     * новое имя файла: измененная дата берется из нового значения
     * свойства, другая дата - из текущего имени файла, а в скобках
     * указывается текущее время. Итоговое имя форматируется шаблоном
     * "{0,date,yyyyMMdd}-{1,date,yyyyMMdd} ({2,date,yyyyMMddHHmmss}).zip".
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // If the name cannot be parsed, the original text's absolute path is set. Relative text
        // therefore still becomes absolute, and a change is fired.
        final File file = new File((String)getValue());
        setValue(worker.getChangedName(file,evt.getPropertyName(),evt.getNewValue()));
    }

    class MainPanel extends JPanel {
        MainPanel() { super(new BorderLayout()); }
        /**
         * Toggles only whether the field is editable.
         */
        public void setEnabled(boolean enabled) {
            field.setEditable(enabled);
        }
    }
}
