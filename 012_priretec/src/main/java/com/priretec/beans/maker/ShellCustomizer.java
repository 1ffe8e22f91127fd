/*
 * Edits the object held by a Shell through the PropertyEditor registered for the shell's class,
 * shown in a labelled one-row form. init must run before applyChanges: it picks the editor, seeds
 * it with the current or a newly created object, and lays out the form. applyChanges then stores
 * the editor's value back into the shell.
 */
package com.priretec.beans.maker;

import com.priretec.beans.IBeanCustomizer;
import com.priretec.beans.editors.NullEditor;
import com.priretec.beans.views.PropertyView;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Универсальный настроечный интерфейс оболочки.
 */
public class ShellCustomizer implements IBeanCustomizer {
    // текущий компонент представления.
    protected JPanel rootPanel = new JPanel( new GridBagLayout());

    protected Shell         shell;
    protected PropertyEditor editor;

    // внутренние методы реализации диалога

    public void applyChanges(Object bean) throws Exception {
        try {
            // If init has not run, editor is null, and the exception is caught and printed.
            // Storing through setObject also resets the shell's class to the value's runtime
            // class, or to null.
            Object o = editor.getValue();
            // получаем объект
            ((Shell)bean).setObject( o );
        } catch ( Exception ex ) {
            System.err.println( ex.toString() );
        }
    }

    public void rollbackChanges(Object bean) throws Exception {
    }

    /**
     * Создает форму для ввода значений в бин.
     */
    public Component getComponent() {
        return rootPanel;
    }

    public String getTitle() {
        // No title is provided; setBorderTitle passes this null to the TitledBorder.
        return null;
    }

    public void init(Object bean, BeanDescriptor beanDesc,
        PropertyDescriptor[] propertyDesc, boolean _creationTime) throws Exception {

        shell = (Shell)bean;
        Class valueType = shell.getCore();
        String displayName = "\u0417\u043d\u0430\u0447\u0435\u043d\u0438\u0435";

        // ищем спец-редактор
        editor = PropertyEditorManager.findEditor( valueType );
        // When no editor is registered for the class, NullEditor is used and no value is seeded.
        if ( editor == null ) {
            editor = new NullEditor();
        }
        else {
            // получаем текущий объект
            Object object = shell.getObject();
            // When the shell holds no object, a new instance is tried; if that fails, the editor
            // is left without a value.
            if ( object == null ) {
                try {
                    //создаем
                    object = valueType.newInstance();
                } catch ( Exception ignore ) {
                }
            }
            if ( object != null ) {
                // устанавливаем в редактор
                editor.setValue( object );
            }
        }

        // The descriptor named object binds to getObject and setObject on the bean's class.
        PropertyDescriptor descriptor = new PropertyDescriptor( "object", bean.getClass() );
        descriptor.setDisplayName( displayName );
        Component view = PropertyView.getPropertyView( descriptor, editor, true );

        JLabel label = new JLabel( displayName );
        label.setLabelFor( view );

        // накладываем на форму
        GridBagConstraints gbc = new GridBagConstraints();
        // The label takes one cell at the top left; the editor view fills the rest of the row and
        // takes the extra width.
        gbc.anchor = gbc.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 2, 2, 2);
        rootPanel.add( label, gbc);

        gbc = new GridBagConstraints();
        gbc.anchor = gbc.NORTH;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = gbc.HORIZONTAL;
        rootPanel.add( view, gbc);
    }

    public void setBorderTitle() {
        rootPanel.setBorder( new TitledBorder( getTitle() ) );
    }

} // class ShellCustomizer
