/*
 * Keeps actions in step with what the user has selected. A document selection event enables or
 * disables named actions and relabels some of them, based on the current folder's type system name
 * and the chosen documents. A folder selection event turns the sign actions off and sets labels by
 * folder type alone. Each change goes out as an ActionChangeEvent to every ActionChangeListener
 * registered with the session's listener manager, walked from last to first. The document path
 * also marks each selected document read-only unless the folder is a signing folder.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.ui.event.ActionChangeEvent;
import com.priretec.ui.event.ActionChangeListener;
import com.priretec.util.MoveDocUtils;

import java.util.List;

public class CommonDocSelectionChangeListiner implements DocSelectionListener,
		FolderSelectionListener {

	/*
	 * @seecom.priretec.courier.app.event.DocSelectionListener#docSelectionChanged(com.priretec.courier.app.event.DocSelectionEvent)
	 */
	public void docSelectionChanged(DocSelectionEvent event) {
		// Either value may be null; actionChangeEvent maps a null folder to an empty type string.
		actionChangeEvent(event.getSelectedDocs(), event.getCurrentFolder());
	}

	/*
	 * @seecom.priretec.courier.app.event.FolderSelectionListener#folderSelectionChanged(com.priretec.courier.app.event.FolderSelectionEvent)
	 */
	public void folderSelectionChanged(FolderSelectionEvent event) {

		ActionChangeListener listeners[] =
			Session.getListenerManager().getListeners(ActionChangeListener.class);

		for (int i = listeners.length-1; i >= 0; i--) {
			// The event source must be a Folder. Its type is recomputed on every pass, though it
			// is the same for each listener.
			String folderType = ((Folder)event.getSource()).getType().getSystemName();
			// Passing false sends both helpers into their disable branch, so every sign action is
			// switched off on a folder change whatever the type.
			changeAddSignAction(folderType, listeners[i], false);
			changeDelAction(folderType, listeners[i], false);

			// Only these folder types are relabelled; any other type keeps whatever labels were
			// set last.
			if (folderType.equalsIgnoreCase("Income")) {
				changeActionName(listeners[i], "DeleteDocActionAISONBO", "Удалить");
				changeActionName(listeners[i], "CommonMoveToSendAction", "Обработать/Архивировать");
			} else if (folderType.equalsIgnoreCase("Sended")) {
	            changeActionName(listeners[i], "CommonMoveToSendAction", "Выполнить архивирование");
			} else 	if (folderType.equalsIgnoreCase("ToSign") || folderType.equalsIgnoreCase("Draft")){
	            changeActionName(listeners[i], "CommonMoveToSendAction", "Переместить для отправки");
			}
		}
	}

	/**
	 * Меняем состояние действий в соответствии с текущим состоянием для выбранной папки и выделенных документов
	 */
	protected void actionChangeEvent(List<Doc> docs, Folder folder) {


		// A null folder gives an empty type string, and its name check below also uses an empty
		// string, so every folder-based flag is false.
		String folderType = folder != null?(folder).getType().getSystemName() : "";

		boolean isSelectedDocs = docs != null && !docs.isEmpty();
		boolean isSelectedDocsOne = docs != null && docs.size() == 1;
		// The flags nest. A signing folder (Draft, ToSign, or a folder with the specific name)
		// also counts as a move folder, and every move folder counts for both delete variants.
		// ToSend adds only to plain delete, and Income adds only to the AISONBO delete.
		boolean isFolderSign = folderType.equalsIgnoreCase("Draft") || folderType.equalsIgnoreCase("ToSign") || (folder == null?"":folder.getName()).equalsIgnoreCase("Регистрационные карты");
		boolean isFolderMove = isFolderSign || folderType.equalsIgnoreCase("Trash") || folderType.equalsIgnoreCase("Delayed");
		boolean isFolderDelete = isFolderMove || folderType.equalsIgnoreCase("ToSend");
		boolean isFolderDeleteAISONBO = isFolderMove || folderType.equalsIgnoreCase("Income");

		boolean isHeadDocToDocList = MoveDocUtils.isHeadDocInDocList(docs);
		boolean haveMailAttach = haveMailAttach(docs);

		ActionChangeListener listeners[] =
			Session.getListenerManager().getListeners(ActionChangeListener.class);

		// Example: Draft folder with two selected documents that are not all text enclosures.
		// Add/delete sign are enabled, and CommonMoveToSendAction depends only on
		// isHeadDocToDocList, because isAllSigned treats several documents as signed.
		for (int i = listeners.length-1; i >= 0; i--) {
			changeAddSignAction(folderType, listeners[i], isSelectedDocs && !onlyMailAttach(docs));
			changeDelAction(folderType, listeners[i], isSelectedDocs && !onlyMailAttach(docs));


			// isAllSigned comes last in the chain, so && short-circuiting guarantees a non-empty
			// list when it reads the first element.
			changeAction(listeners[i], "CommonMoveToSendAction", isSelectedDocs && !folderType.equalsIgnoreCase("Delayed") && !folderType.equalsIgnoreCase("Archive") && !folderType.equalsIgnoreCase("ToSend") && isHeadDocToDocList && isAllSigned(docs));
			changeAction(listeners[i], "DeleteDocAction", isSelectedDocs && isFolderDelete && (isHeadDocToDocList || haveMailAttach));
			changeAction(listeners[i], "DeleteDocActionAISONBO", isSelectedDocs && isFolderDeleteAISONBO && isHeadDocToDocList);
			changeAction(listeners[i], "OpenAttachAction", isSelectedDocs);
			changeAction(listeners[i], "DocProcessOpenAction", isFolderSign);

			// сбрасываем признак возможности редактирования документов
			if (docs != null) {
				// Runs once per listener with the same outcome each time: signing folders leave
				// documents editable, and all others force read-only.
				for (Doc doc : docs){
					if (!isFolderSign)
						doc.setReadOnly(true);
					else
						doc.setReadOnly(false);
				}
			}

			if (folderType.equalsIgnoreCase("Income")) {
				//AISO/NBO
				if (getDocState(docs) == 6000) {
					changeActionName(listeners[i], "DeleteDocActionAISONBO", "    Удалить     ");
				} else if (getDocState(docs) == 12 || getDocState(docs) == 6006){
					changeActionName(listeners[i], "CommonMoveToSendAction", "    Выполнить обработку      ");
				} else {
					changeActionName(listeners[i], "CommonMoveToSendAction", "Выполнить архивирование");
				}
			} else if (folderType.equalsIgnoreCase("Sended")) {
	            changeActionName(listeners[i], "CommonMoveToSendAction", "Выполнить архивирование");
			} else 	if (folderType.equalsIgnoreCase("ToSign") || folderType.equalsIgnoreCase("Draft")){
	            changeActionName(listeners[i], "CommonMoveToSendAction", "Переместить для отправки");
			}
		}
	}


	/**
	 * Each call sets all three delete-sign actions together, enabling them only for Draft or
	 * ToSign folders with a qualifying selection. No stale state survives from an earlier folder.
	 */
	protected void changeDelAction(String folderType, ActionChangeListener listener, boolean isSelectedDocs) {
		if (  (folderType.equalsIgnoreCase("Draft") || folderType.equalsIgnoreCase("ToSign")) && isSelectedDocs) {
			// 	document sign action
			changeAction(listener, "DelSignAction", true);
			changeAction(listener, "DelAllSignAction", true);
			changeAction(listener, "SignListDelSignAction", true);
		} else {
			changeAction(listener, "DelSignAction", false);
			changeAction(listener, "DelAllSignAction", false);
			changeAction(listener, "SignListDelSignAction", false);
		}
	}


	/**
	 * The add-sign pair is disabled for Trash, Archive, Sended, Income and ToSend or when the flag
	 * is false. It is enabled for any other type, including the empty type of a null folder.
	 */
	protected void changeAddSignAction(String folderType, ActionChangeListener listener, boolean isSelectedDocs) {
		if (folderType.equalsIgnoreCase("Trash") || folderType.equalsIgnoreCase("Archive") || folderType.equalsIgnoreCase("Sended") || folderType.equalsIgnoreCase("Income") ||	folderType.equalsIgnoreCase("ToSend") || !isSelectedDocs) {
			changeAction(listener, "DocProcessAddSignAction", false);
			changeAction(listener, "AddSignAction", false);
		} else {
			changeAction(listener, "DocProcessAddSignAction", true);
			changeAction(listener, "AddSignAction", true);
		}
	}




	/*
	 * Checks if the document is signed (several selected documents count as signed)
	 */
	private boolean isAllSigned(List<Doc> docs) {
		// Expects a non-empty list; the only caller reaches this after confirming a selection.
		return docs.size() > 1 || docs.get(0).isAllSigned();
	}




	/**
	 * Returns the database ID of the first document's state, or 0 for a null or empty list.
	 */
	private int getDocState(List<Doc> docs) {
		if (docs != null && !docs.isEmpty())
			return docs.get(0).getState().getDBID();
		else
			return 0;
	}

	/**
	 * Определение есть ли в списке документов документы MailAttach
	 */
	private boolean haveMailAttach(List<Doc> listDocs){
		if (listDocs == null)
			return false;
		for (Doc doc : listDocs){
			// A document counts as a mail attachment when its type system name ends with
			// TEXTENCLOSURE in any letter case.
			if (doc.getType().getSystemName().toUpperCase().endsWith("TEXTENCLOSURE"))
				return true;
		}
		return false;
	}

	/**
	 * Определение состоит ли список документов из одних документов MailAttach
	 */
	private boolean onlyMailAttach(List<Doc> listDocs){
		if (listDocs == null)
			return false;
		// A null list gives false but an empty list gives true, because the loop finds no
		// counterexample; callers guard this with isSelectedDocs.
		for (Doc doc : listDocs){
			if (!doc.getType().getSystemName().toUpperCase().endsWith("TEXTENCLOSURE"))
				return false;
		}
		return true;
	}

	/**
	 * Wraps the flag in an ActionChangeEvent with this object as source and code 0.
	 */
	private void changeAction(ActionChangeListener listener , String actionName, boolean value){
		listener.changeAction(
			new ActionChangeEvent(
				this,
				0,
				actionName,
				value));
	}

	/**
	 * Same shape as changeAction, but with code 2 and a label string in place of the flag.
	 */
	private void changeActionName(ActionChangeListener listener, String actionName, String name) {
			listener.changeAction(
			new ActionChangeEvent(
				this,
				2,
				actionName,
				name));
	}
}
