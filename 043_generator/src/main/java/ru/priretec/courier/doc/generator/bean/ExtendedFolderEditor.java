package ru.priretec.courier.doc.generator.bean;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.IStateable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Редактор папки
 * 
 * 
 */
public class ExtendedFolderEditor implements PropertyEditor, IStateable {

	/**
	 * Редактор для папки
	 */
	private FolderCustomEditor editor;

	/**
	 * Текущая папка
	 */
	private Folder folder;

	/**
	 * Тип папки, необходимо отфильтровать
	 */
	private FolderType folderType;

	/**
	 * Слушатель изменений
	 */
	private PropertyChangeListener listener;

	/**
	 * Параметры для восстановления состояния
	 */
	private Properties prop;

	/**
	 * Параметры для восстановления состояния
	 */
	private String part;

	/**
	 * Устанавливает значение для редактируемой папки
	 * 
	 * @param param
	 *            новое значение
	 * @see java.beans.PropertyEditor#setValue(java.lang.Object)
	 */
	public void setValue(Object param) {
		// With a type filter set, a folder of any other type is turned into null. Listeners are
		// notified in every case, and the custom editor is updated after that.
		if (param != null && folderType != null
				&& !((Folder) param).getType().equals(folderType)) {
			folder = null;
		} else {
			folder = (Folder) param;
		}

		fire();
		if (editor != null) {
			editor.setFolder(folder);
		}
	}

	/**
	 * Получает текущее значение для редактируемой папки.
	 * 
	 * @return Object
	 * @see java.beans.PropertyEditor#getValue()
	 */
	public Object getValue() {
		// Once the custom editor exists, its text is the source of truth, and the folder is
		// resolved again from the path on every call.
		if (editor != null) {
			folder = editor.getFolder();
		}
		return folder;
	}

	/**
	 * Возвращает false
	 * 
	 * @return boolean
	 * @see java.beans.PropertyEditor#isPaintable()
	 */
	public boolean isPaintable() {
		return false;
	}

	/**
	 * Не выполняет ни одной операции
	 * 
	 * @see java.beans.PropertyEditor#paintValue(java.awt.Graphics,
	 *      java.awt.Rectangle)
	 */
	public void paintValue(Graphics gfx, Rectangle box) {
	}

	/**
	 * Возвращает пустую строку
	 * 
	 * @return String
	 * @see java.beans.PropertyEditor#getJavaInitializationString()
	 */
	public String getJavaInitializationString() {
		return "";
	}

	/**
	 * Возвращает пусть к текущей папке
	 * 
	 * @return String
	 * @see java.beans.PropertyEditor#getAsText()
	 */
	public String getAsText() {
		// Uses the cached folder, not the custom editor's text.
		return getPathFromFolder(folder);
	}

	/**
	 * Устанавливает текущую папку по пути; если папка не найдена, текущая
	 * папка становится null.
	 * 
	 * @param text
	 *            новый путь
	 * 
	 * @see java.beans.PropertyEditor#setAsText(java.lang.String)
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		// Neither notifies the listener nor updates the custom editor.
		folder = getFolderFromPath(text);
	}

	/**
	 * Поддерживаемые тэги, возвращает null
	 * 
	 * @return String []
	 * @see java.beans.PropertyEditor#getTags()
	 */
	public String[] getTags() {
		return null;
	}

	/**
	 * Возвращает настраиваемый графический пользовательский интерфейс для папки
	 * 
	 * @return Component
	 * @see java.beans.PropertyEditor#getCustomEditor()
	 */
	public Component getCustomEditor() {
		if (editor == null) {
			// The editor is created lazily, so state passed to restoreState earlier is applied
			// here.
			editor = new FolderCustomEditor(this, folder, folderType);
            // восстанавливаем свойства папок
            editor.restoreState(prop, part);
		}
		return editor;
	}

	/**
	 * Всегда возвращает true, потому что редактор нашей папки обеспечивает
	 * настраиваемый UI.
	 * 
	 * @return boolean
	 * @see java.beans.PropertyEditor#supportsCustomEditor()
	 */
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * Добавляет слушателя Property Change
	 * 
	 * @param pListener
	 *            The listener to add for Property change events
	 * @see java.beans.PropertyEditor#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener pListener) {
		// Only one listener is kept. Adding a listener replaces the previous one, and removing one
		// clears whichever is registered.
		listener = pListener;
	}

	/**
	 * Remove a Property Change listener
	 * 
	 * @param pListener
	 *            The listener to remove
	 * @see java.beans.PropertyEditor#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener pListener) {
		listener = null;
	}

	/**
	 * Fire the Property Change Event to listeners
	 */
	private void fire() {
		if (listener != null) {
			// The old value is always null.
			listener.propertyChange(new PropertyChangeEvent(this, "???", null,
					folder));
		}
	}

	/**
	 * Устанавливает тип папки. Папками, которые задано только из этого типа.
	 * 
	 * @param newFolderType
	 *            The the folder type setter
	 */
	public void setFolderType(FolderType newFolderType) {
		this.folderType = newFolderType;
	}

	/**
	 * Получает тип папки
	 * 
	 * @return FolderType
	 * 
	 * @see FolderType
	 */
	public FolderType getFolderType() {
		return this.folderType;
	}

	/**
	 * Вычисляет пусть к папке
	 * 
	 * @param f
	 *            папка, путь к которой вычисляется
	 * @return String рекурсивно путь к папке
	 */
	public String getPathFromFolder(IFolder f) {
		// If no folder is set yet, the folder passed in becomes the current one as a side effect.
		if (folder == null)
			folder = (Folder) f;
		// Segments are joined root first with backslashes: root "Org" with child "In" gives
		// "Org\In".
		StringBuffer path = new StringBuffer(10);

		if (f != null) {
			String pathFromParentFolder = getPathFromFolder(f.getParentFolder());

			path.append(pathFromParentFolder);

			if (pathFromParentFolder.length() != 0) {
				path.append("\\");
			}

			path.append(f.getName());
		}

		return (path.toString());
	}

	/**
	 * Определяет папку из пути.
	 * 
	 * @param text
	 *            путь к папке
	 * @return Folder - папка, путь к папке
	 * @see Folder
	 */
	public Folder getFolderFromPath(String text) {
		Folder folder = null;

		// Null or empty text gives null. The first segment must equal the root folder name of one
		// of the user's local organizations, and the rest is looked up below that root. Text
		// without a backslash makes substring throw, so the result is null. Any exception yields
		// null.
		if ((text != null) && (text.length() != 0)) {

			try {
				text = replaceSeparator(text);
				List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(
								Session.getSession().getCurrentUser());
				for (LocalOrg localOrg: orgs) {
					Folder rootFolder = localOrg.getRootFolder();
					String name = rootFolder.getName();
					int index = text.indexOf("\\");
					String firstName = text.substring(0, index);
					String nextPath = text
							.substring(index
									+ "\\".length());
					if (name.equals(firstName)) {
						folder = rootFolder.getSubFolder(nextPath);
						if (folder != null) {
							return folder;
						}
					}
				}
			} catch (Exception ignore) {
				return null;
			}
		}
		return folder;
	}

	/**
	 * Converts the platform separator to a backslash, so "Org/In" becomes "Org\In" where the
	 * separator is '/'.
	 */
	protected String replaceSeparator(String text) {
		char fileSeparator = File.separatorChar;
		char folderSeparator = "\\".charAt(0);
		String replacedStr = text;
		if (fileSeparator != folderSeparator) {
			replacedStr = text.replace(fileSeparator, folderSeparator);
		}
		return replacedStr;
	}

	/**
	 * Вызывает текущий редактор каталога Пользовательский интерфейс для сохранения
	 * свойств
	 * 
	 * @param pProp
	 *            ссылка на объект Properties
	 * @param pPart
	 *            accessory-char, с которым сохранять свойства
	 */
	public void saveState(Properties pProp, String pPart) {
		// Nothing is saved until the custom editor has been created.
		if (editor != null) {
			editor.saveState(pProp, pPart);
		}
	}

	/**
	 * Вызывает текущий редактор каталогов для восстановления состояния
	 * пользовательского интерфейса
	 * 
	 * @param pProp
	 *            ссылка на объект Properties
	 * @param pPart
	 *            accessory-char, с которым сохранять свойства
	 */
	public void restoreState(Properties pProp, String pPart) {

		// Kept so that a custom editor created later still receives this state.
		prop = pProp;
		part = pPart;

		if (editor != null) {
			editor.restoreState(prop, part);
		}
	}

}
