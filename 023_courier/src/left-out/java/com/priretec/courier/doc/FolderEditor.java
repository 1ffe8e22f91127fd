package com.priretec.courier.doc;

import com.priretec.courier.app.Session;
import com.priretec.ui.IStateable;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.sql.SQLException;
import java.util.Properties;

/**
 *
 * Редактор значений папки
 *
 * @see Folder
 */
public class FolderEditor implements PropertyEditor, IStateable {

    /**
     * Редактируемое значение
     */
    protected Folder folder;

    /**
     * Тип папки
     */
    protected FolderType folderType;

    /**
     * Слушатель изменений
     */
    private PropertyChangeListener listener;

    /**
     * Пользовательский редактор
     */
    protected FolderCustomEditor editor;

    /**
     * Свойства, используемые для сохранения/восстановления состояния
     */
    protected Properties prop;

    /**
     * Часть свойств, используемых для сохранения/восстановления состояния
     */
    protected String part;

    /**
     * {@inheritDoc}
     */
    public void setValue(Object value) {
        // The old value is captured before the field is replaced so the change event can carry
        // both values.
        Folder oldValue = folder;

        // Any non-Folder value fails here with ClassCastException; null is accepted and clears the
        // value.
        folder = (Folder) value;

        // The listener is notified even if no custom editor has been created yet.
        fire(oldValue, folder);

        if (editor != null) {
            editor.setFolder(folder);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getValue() {
        // Once a custom editor exists, its current selection replaces the stored folder, so later
        // reads return what the user picked there.
        if (editor != null) {
            folder = editor.getFolder();
        }

        return folder;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPaintable() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void paintValue(Graphics gfx, Rectangle box) {
    }

    /**
     * {@inheritDoc}
     */
    public String getJavaInitializationString() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    public String getAsText() {
        // The text form is the folder's path as given by the folder manager; setAsText does the
        // reverse lookup.
        return Session.getCoreManager().getFolderManager().getPathFromFolder(folder);
    }

    /**
     * {@inheritDoc}
     */
    public void setAsText(String text) throws IllegalArgumentException {
        // Like setValue, this fires a change event and updates an open custom editor.
        setValue(Session.getCoreManager().getFolderManager().getFolderFromPath(text));
    }

    /**
     * {@inheritDoc}
     */
    public String[] getTags() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Component getCustomEditor() {
        // The custom editor is built once, on first request, and picks up any state passed earlier
        // through saveState or restoreState.
        if (editor == null) {
            editor = new FolderCustomEditor(folder, getFolderType());
            editor.restoreState(prop, part);
        }

        return editor;
    }

    /**
     * {@inheritDoc}
     */
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // Only one listener is kept; adding a second replaces the first.
        listener = l;
    }

    /**
     * {@inheritDoc}
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        // Clears the single listener whatever l is.
        addPropertyChangeListener(null);
    }

    /**
     * Вызывает все {@link PropertyChangeListener}'ы
     *
     * @param oldValue папка до
     * @param newValue папка после
     */
    private void fire(Folder oldValue, Folder newValue) {
        if (listener != null) {
            listener.propertyChange(new PropertyChangeEvent(this, "folder", oldValue, newValue));
        }
    }

    /**
     * Возвращает {@link FolderType} редактируемой папки
     *
     * @return тип папки
     */
    public FolderType getFolderType() {
        return folderType;
    }

    /**
     * Возвращает {@link FolderType} редактируемой папки по системному имени
     *
     * @param folderTypeName системное имя типа папки
     * @return тип папки
     */
    protected FolderType getFolderType(String folderTypeName) {
        // The type is looked up once and cached. After an SQLException the error is shown and null
        // is returned, and the next call tries again.
        if (folderType == null) {
            try {
                folderType = Session.getCoreManager().getFolderManager().getFolderTypeBySystemName(folderTypeName);
            } catch (SQLException e) {
                Msg.error("Ошибка получения типа папки: " + folderTypeName, e);
            }
        }

        return folderType;
    }

    /**
     * {@inheritDoc}
     */
    public void saveState(Properties prop, String part) {
        // Kept so that a custom editor created later can restore from the same properties.
        this.prop = prop;
        this.part = part;

        if (editor != null) {
            editor.saveState(this.prop, this.part);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void restoreState(Properties prop, String part) {
        this.prop = prop;
        this.part = part;

        if (editor != null) {
            editor.restoreState(this.prop, this.part);
        }
    }

}
