/*
 * Persists changes to document attributes reported as property-change events, then tells folders,
 * the event history and document listeners about them. propertyChange maps the property name to a
 * DocAttributes constant and branches on it. Each branch may save fields through the shared
 * AttributesProvider, may choose a history event type and text, and may flag a document-changed
 * event. After the switch the history entry is registered, and then the change event is fired. Any
 * IllegalArgumentException is swallowed, so that event is dropped. Any other exception is rethrown
 * unchecked.
 */
package com.priretec.courier.doc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.manager.provider.AttributesProvider;
import com.priretec.courier.process.history.DocHistoryEvent;
import com.priretec.courier.process.history.EventTypes;
import com.priretec.courier.process.history.EventsHistory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Внутренний слушатель событий внесения изменений в значения полей объектов документов.
 * Методы событий вызываются соответсвующими объектами, не нужно вызывать вручную
 */
public class InternalDocAttributeChangeListener implements PropertyChangeListener {
	
	/**
	 * DateFormat is not synchronized, so all listener calls lock this one shared instance.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();
	
	/**
	 * One provider per listener, shared by both save helpers.
	 */
	private final AttributesProvider provider = new AttributesProvider();
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Doc doc = (Doc) evt.getSource();
		Object newValue = evt.getNewValue();
		EventTypes eventType = null;
		boolean fireDocChanged = false;
		// Default history text is the new value's string, or empty for null; some branches replace
		// it.
		String value = newValue != null ? newValue.toString() : "";
		try {
			Object oldValue = evt.getOldValue();
			// The name must equal a constant exactly; otherwise valueOf throws
			// IllegalArgumentException and nothing is saved or fired.
			DocAttributes docAttribute = Enum.valueOf(DocAttributes.class, evt.getPropertyName());
			FolderManager folderManager = Session.getCoreManager().getFolderManager();
			switch (docAttribute) {
			case folder:
				eventType = EventTypes.MoveDoc;
				Folder oldFolder = (Folder) oldValue;
				if (oldFolder != null) {
					// The old folder is notified with code 1 and its path becomes the history
					// text, before the new folder is saved and notified with code 0.
					folderManager.fireFolderContentChanged(new FolderChangeEvent(oldFolder, 1, doc, true, folderManager.getValueIsAdjusting()));
					value = folderManager.getPathFromFolder(oldFolder);
				}
				Folder newFolder = (Folder) newValue;
				if (newFolder != null) {
					saveAttributeValue(doc, DocAttributes.folder, newValue);
					folderManager.fireFolderContentChanged(new FolderChangeEvent(newFolder, 0, doc, true, folderManager.getValueIsAdjusting()));
				}
				fireDocChanged = true;
				break;
			case exist:
				// Only a case-insensitive "true" gives true; a null value becomes "", so code 1 is
				// sent. This branch saves nothing and fires no change event.
				if(Boolean.valueOf(value)) {
					FolderChangeEvent event = new FolderChangeEvent(
							doc.getFolder(), 0, doc, true, folderManager.getValueIsAdjusting());
					folderManager.fireFolderContentChanged(event);
				} else {
					FolderChangeEvent event = new FolderChangeEvent(
							doc.getFolder(), 1, doc, true, folderManager.getValueIsAdjusting());
					folderManager.fireFolderContentChanged(event);
				}
				break;
			case name:
				eventType = EventTypes.RenameDoc;
				// Renaming also stamps lastModifyDate with the current time in the same save;
				// arguments alternate attribute and value.
				saveAttributeValues(doc, DocAttributes.name, newValue,
						DocAttributes.lastModifyDate, new Date());
				fireDocChanged = true;
				break;
			case archDate:
				saveAttributeValue(doc, DocAttributes.archDate, newValue);
				fireDocChanged = true;
				break;
			case lastCheckDate:
				// A null date skips the save and the history entry, but the change event still
				// fires.
				if (newValue != null) {
					eventType = EventTypes.CheckDoc;
					synchronized (DATE_FORMAT) { value = DATE_FORMAT.format((Date) newValue); }
					// The flag is read from the document's current state and stored together with
					// the date.
					saveAttributeValues(doc, DocAttributes.checked, doc.isChecked(),
							DocAttributes.lastCheckDate, newValue);
				}
				fireDocChanged = true;
				break;
			case lastPrintDate:
				if (newValue != null) {
					saveAttributeValues(doc, DocAttributes.printed,
							doc.isPrinted(), DocAttributes.lastPrintDate, newValue);
				}
				fireDocChanged = true;
				break;
			case lastExportDate:
				if (newValue != null) {
					eventType = EventTypes.ExportDoc;
					synchronized (DATE_FORMAT) { value = DATE_FORMAT.format((Date) newValue); }
					saveAttributeValues(doc, DocAttributes.exported, doc.isExported(),
							DocAttributes.lastExportDate, newValue);
				}
				fireDocChanged = true;
				break;
			case imported:
				saveAttributeValue(doc, DocAttributes.imported, newValue);
				fireDocChanged = true;
				break;
			case state:
				if (doc.isInfoCreated()) {
					eventType = EventTypes.ChangeDocState;
					// For example, a null old state and a new state named N give "Не установлен ->
					// N".
					value = (oldValue != null ? ((DocState) oldValue).getName() : "Не установлен") + " -> " + (newValue != null ? ((DocState) newValue).getName() : "");
					saveAttributeValue(doc, DocAttributes.state, newValue);
				}
				fireDocChanged = true;
				break;
			case stateReason:
				if (doc.isInfoCreated()) {
					try {
						DocumentFactory.getInstance().saveStateReason(doc, false);
					} catch (Exception e) {
						// Wrapping as SQLException sends the failure on to the outer catch, which
						// rethrows it unchecked.
						throw (SQLException) new SQLException("Ошибка сохранения описания статуса!").initCause(e);
					}
				}
				fireDocChanged = true;
				break;
			case signed:
				saveAttributeValue(doc, DocAttributes.signed, newValue);
				fireDocChanged = true;
				break;
			case allSigned:
				saveAttributeValue(doc, DocAttributes.allSigned, newValue);
				fireDocChanged = true;
				break;
			case containsAttaches:
				saveAttributeValue(doc, DocAttributes.containsAttaches, newValue);
				fireDocChanged = true;
				break;
			case linked:
				saveAttributeValue(doc, DocAttributes.linked, newValue);
				fireDocChanged = true;
				break;
			case sealed:
				saveAttributeValue(doc, DocAttributes.sealed, newValue);
				fireDocChanged = true;
				break;
			case owner:
				saveAttributeValue(doc, DocAttributes.owner, newValue);
				fireDocChanged = true;
				break;
			case org:
				saveAttributeValue(doc, DocAttributes.org, newValue);
				fireDocChanged = true;
				break;
			// Falls through to readOnly: both only fire the change event.
			case locked:
				// не сохраняются - эти атрибуты только в памяти
			case readOnly:
				fireDocChanged = true;
				break;
			case docReaded:
				fireDocChanged = true;
				// A single attribute-value pair passed to the varargs helper.
				saveAttributeValues(doc, DocAttributes.docReaded, newValue);
				break;
			default:
				break;
			}

			// exist, archDate and the other branches with no event type leave no history entry.
			if (eventType != null && doc.isInfoCreated()) {
				DocHistoryEvent event = new DocHistoryEvent(
						eventType, doc, true, value);
				EventsHistory.getInstance().registerEvent(event);
			}
			if (fireDocChanged) {
				// Carries the attribute name, both values and the document's current locked flag.
				DocChangeEvent event = new DocChangeEvent(doc,
						2, doc.isLocked(), false,
						docAttribute.toString(), oldValue, newValue);
				DocumentFactory.getInstance().fireDocChanged(event);
			}
		} catch(IllegalArgumentException ignore) {
		} catch (Exception ex) {
			// Checked save failures become unchecked because propertyChange cannot declare them.
			throw new RuntimeException(ex);
		}
	}
	
	private void saveAttributeValue(Doc doc,
			DocAttributes attribute, Object newValue) throws Exception {
		provider.saveDocumentField(doc.getDBMS(), doc, attribute, newValue);
	}
	
	/**
	 * attributesAndValues alternates attribute and value, as in (name, newValue, lastModifyDate,
	 * date).
	 */
	private void saveAttributeValues(Doc doc,
			Object... attributesAndValues) throws SQLException {
		provider.saveDocumentFields(doc.getDBMS(), doc, attributesAndValues);
	}	
}
