/*
 * Edits a path string through a text field and a "..." button that opens a file chooser, acting as
 * a JavaBeans property editor whose custom editor is the panel. The field text is the value
 * itself: getValue reads it, and setValue writes it after saving the previous text as the old
 * value. Typing, focus loss and setValue all lead to check, which fires a property change only
 * when the old text and the current text are both non-empty and differ.
 */
package ru.priretec.backup.utils;

import com.priretec.ui.AdvancedFileChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyEditorSupport;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StringFileEditor extends PropertyEditorSupport implements IOldValueKeeper, DocumentListener{
    protected JPanel panel;
    protected JTextField field = new JTextField();
    protected JButton button = new JButton("...");
    protected String title;
    protected int mode;
    /**
     * Holds the text from the latest setValue or focus gain; check compares against it.
     */
    private Object oldValue;

    public StringFileEditor() {
        this("Выберите файл", "Выбор файла", JFileChooser.FILES_ONLY);
    }

    public StringFileEditor(String _title, String _toolTipText, int _mode) {
        super();
        title = _title;
        mode = _mode;

        // Overridable hook that must assign panel before the adds below, since they would fail on
        // a null panel.
        initMainPanel();
        field.addFocusListener(new CheckText());
        field.getDocument().addDocumentListener(this);

        button.setToolTipText(_toolTipText);
        button.addActionListener(new ButtonHandler());

        panel.add(field, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
    }
    class MainPanel extends JPanel {
        MainPanel() {
            super(new BorderLayout());
        }
        /**
         * Toggles field editability and the button rather than the panel's own enabled state, so
         * the path stays readable while disabled.
         */
        public void setEnabled(boolean enabled) {
            field.setEditable(enabled);
            button.setEnabled(enabled);
        }
    }
    class ButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            choose();
        }
    }
    protected void choose() {
        JFileChooser chooser = new AdvancedFileChooser();
        chooser.setFileSelectionMode(mode);
        chooser.setDialogTitle(title);
        // The chooser opens at the current text made absolute; an empty field resolves to the
        // working directory.
        File f = new File(getValue().toString());
        chooser.setSelectedFile(f.getAbsoluteFile());
        int ret = chooser.showOpenDialog(panel);
        if (ret == JFileChooser.APPROVE_OPTION) {
            File dir = chooser.getSelectedFile();
            if(dir != null) setValue(dir);
        }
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
    public Object getOldValue(){
        return oldValue;
    }
    public void setValue(Object o) {
        // setText raises document events that run check, so one call can fire twice: going from
        // "a" to "b", the removal leaves an empty text and check does not fire, the insert of "b"
        // fires, and then the explicit fire follows.
        oldValue = getValue();

        String s = (o == null ? "" : o.toString());
        field.setText(s);
        firePropertyChange();
    }
    protected void initMainPanel(){
        panel = new MainPanel();
    }
    public void insertUpdate(DocumentEvent e) {
        check();
    }
    public void removeUpdate(DocumentEvent e) {
          check();
    }
    public void changedUpdate(DocumentEvent e) {
        check();
    }
    private void check() {
        if (!((String)oldValue).isEmpty() &&
            !((String)getValue()).isEmpty() &&
             !oldValue.equals(getValue()) &&
             !field.getText().equals(oldValue)){
                firePropertyChange();
            }
    }
    private class CheckText implements FocusListener {
        public void focusGained(FocusEvent e) {
            oldValue = getValue();
        }
        public void focusLost(FocusEvent e) {
            check();
        }
    }
}
