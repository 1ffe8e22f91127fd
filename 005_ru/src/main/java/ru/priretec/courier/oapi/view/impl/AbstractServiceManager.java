/*
 * Adapts a window's own selection and action sources to the OAPI ServiceManager contract and
 * rebroadcasts selection changes to OAPI listeners. Subclasses supply raw UI data through the five
 * abstract hooks. The public methods wrap those results as Document, Folder and OAPI action
 * objects, resolved against a repository built from the session's current organization. When the
 * application reports a folder or document change, the matching fire method builds one event per
 * listener type, and only when that type has listeners. It then hands that same event to each
 * listener of the type.
 */
package ru.priretec.courier.oapi.view.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.FolderSelectionEvent;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.MultiAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.event.EventListenerList;

import ru.priretec.courier.oapi.Document;
import ru.priretec.courier.oapi.Folder;
import ru.priretec.courier.oapi.Repository;
import ru.priretec.courier.oapi.action.OAPIAction;
import ru.priretec.courier.oapi.action.OAPIActionList;
import ru.priretec.courier.oapi.action.OAPIMultiAction;
import ru.priretec.courier.oapi.action.impl.ActionImpl;
import ru.priretec.courier.oapi.action.impl.ActionListImpl;
import ru.priretec.courier.oapi.action.impl.MultiActionImpl;
import ru.priretec.courier.oapi.impl.DocumentImpl;
import ru.priretec.courier.oapi.impl.InternalErrorException;
import ru.priretec.courier.oapi.impl.RepOrgImpl;
import ru.priretec.courier.oapi.view.ServiceManager;
import ru.priretec.courier.oapi.view.event.DocumentSelectionEvent;
import ru.priretec.courier.oapi.view.event.DocumentSelectionListener;
import ru.priretec.courier.oapi.view.event.SystemFolderSelectionEvent;
import ru.priretec.courier.oapi.view.event.SystemFolderSelectionListener;

/**
 * Implements the application's two selection listener interfaces so a subclass can subscribe
 * itself to a UI source; both callbacks ignore the event content and re-read state through the
 * hooks.
 */
public abstract class AbstractServiceManager implements ServiceManager, FolderSelectionListener, DocSelectionListener {

	protected AbstractServiceManager() {
	}

	/**
	 * A new RepOrgImpl is made on every call, wrapping whatever organization the session holds at
	 * that moment, so a change of organization is seen by the next lookup.
	 */
	protected Repository getCurrentRepository() throws InternalErrorException {
	    return new RepOrgImpl(Session.getSession().getCurrentOrg());
    }

	// FolderSelectionListener

	public void folderSelectionChanged(FolderSelectionEvent evt) {
		// The InternalErrorException is printed and swallowed, so the code dispatching the
		// application event is never interrupted by it.
		try {
			fireFolderSelectionChanged();
		} catch (InternalErrorException ex) {
			ex.printStackTrace();
		}
	}

	// DocSelectionListener

	public void docSelectionChanged(DocSelectionEvent evt) {
		try {
			fireDocSelectionChanged();
		} catch (InternalErrorException ex) {
			ex.printStackTrace();
		}
	}

    /**
     * One list holds every listener kind, each entry tagged with the interface class it was added
     * under; getListeners returns only entries of the requested class, and a listener added twice
     * is notified twice.
     */
    protected EventListenerList listenerList = new EventListenerList();

    // DocumentSelectionListener

    @Override
	public void addDocumentSelectionListener(DocumentSelectionListener listener) {
        listenerList.add(DocumentSelectionListener.class, listener);
    }

	@Override
	public void removeDocumentSelectionListener(DocumentSelectionListener listener) {
        listenerList.remove(DocumentSelectionListener.class, listener);
    }

	// DocSelectionListener

	@Override
	public void addDocSelectionListener(ru.priretec.courier.oapi.view.event.DocSelectionListener listener) {
        // Two interfaces named DocSelectionListener are in play, the application one this class
        // implements and the OAPI one here, so the OAPI one is written out in full.
        listenerList.add(ru.priretec.courier.oapi.view.event.DocSelectionListener.class, listener);
    }

	@Override
	public void removeDocSelectionListener(ru.priretec.courier.oapi.view.event.DocSelectionListener listener) {
        listenerList.remove(ru.priretec.courier.oapi.view.event.DocSelectionListener.class, listener);
    }

	/**
	 * OAPI DocSelectionListeners are notified before DocumentSelectionListeners; if building the
	 * Document set then fails, the first group has already been told and the exception reaches the
	 * caller.
	 */
	@Override
	public void fireDocSelectionChanged() throws InternalErrorException {
	    // DocSelectionListener
	    processDocSelectionListeners();

        // DocumentSelectionListener
        processDocumentSelectionListeners();
	}

	private void processDocumentSelectionListeners() throws InternalErrorException {
        DocumentSelectionEvent docEventOAPI = null;
        Object[] documentListeners = listenerList.getListeners(DocumentSelectionListener.class);
        for (int i = 0; i < documentListeners.length; i++) {
        	Object documentListener = documentListeners[i];
            // The event is built lazily inside the loop: with no listeners getSelectedDocs and its
            // repository lookup never run, and with three listeners it runs once and all three
            // share the event.
            if (docEventOAPI == null) {
            	docEventOAPI = new DocumentSelectionEvent(this, getSelectedDocs());
            }
            ((DocumentSelectionListener)documentListener).documentSelectionChanged(docEventOAPI);
        }
    }

	private void processDocSelectionListeners() {
	    ru.priretec.courier.oapi.view.event.DocSelectionEvent docEventUI = null;
	    Object[] docListeners = listenerList.getListeners(ru.priretec.courier.oapi.view.event.DocSelectionListener.class);
        for (int i = 0; i < docListeners.length; i++) {
            Object docListener = docListeners[i];
            if (docEventUI == null) {
            	Collection<Doc> docs = getSelectedDocsUI();
            	// A null from the hook becomes an empty collection, so these listeners always
            	// receive a set.
            	if (docs == null) {
            		docs = new ArrayList<Doc>();
            	}
                // Copying into a HashSet drops entries that Doc.equals treats as equal and
                // detaches the event from the hook's collection; a selection [a, a, b] arrives as
                // two documents.
                docEventUI = new ru.priretec.courier.oapi.view.event.DocSelectionEvent(this, new HashSet<Doc>(docs));
            }
            ((ru.priretec.courier.oapi.view.event.DocSelectionListener)docListener).docSelectionChanged(docEventUI);
        }
    }

	public void addSystemFolderSelectionListener(SystemFolderSelectionListener listener) {
        listenerList.add(SystemFolderSelectionListener.class, listener);
    }

	public void removeSystemFolderSelectionListener(SystemFolderSelectionListener listener) {
        listenerList.remove(SystemFolderSelectionListener.class, listener);
    }

	@Override
	public void addFolderSelectionListener(ru.priretec.courier.oapi.view.event.FolderSelectionListener listener) {
        listenerList.add(ru.priretec.courier.oapi.view.event.FolderSelectionListener.class, listener);
    }

	@Override
	public void removeFolderSelectionListener(ru.priretec.courier.oapi.view.event.FolderSelectionListener listener) {
        listenerList.remove(ru.priretec.courier.oapi.view.event.FolderSelectionListener.class, listener);
    }

	/**
	 * System folder listeners go first and get the raw UI folder; OAPI folder listeners follow and
	 * get the repository-resolved Folder, the only step here that can raise
	 * InternalErrorException.
	 */
	@Override
	public void fireFolderSelectionChanged() throws InternalErrorException {
		// SystemFolderSelectionListener
		processSystemFolderSelectionListeners();

        // FolderSelectionListener
		processFolderSelectionListeners();
	}

	private void processFolderSelectionListeners() throws InternalErrorException {
        ru.priretec.courier.oapi.view.event.FolderSelectionEvent folderEventOAPI = null;
        Object[] folderListeners = listenerList.getListeners(ru.priretec.courier.oapi.view.event.FolderSelectionListener.class);
        for (int i = 0; i < folderListeners.length; i++) {
            Object listener = folderListeners[i];
            if (folderEventOAPI == null) {
            	folderEventOAPI = new ru.priretec.courier.oapi.view.event.FolderSelectionEvent(this, getCurrentFolder());
            }
            ((ru.priretec.courier.oapi.view.event.FolderSelectionListener)listener).folderSelectionChanged(folderEventOAPI);
        }
    }

	private void processSystemFolderSelectionListeners() {
		SystemFolderSelectionEvent folderEventUI = null;
        Object[] sysFolderListeners = listenerList.getListeners(SystemFolderSelectionListener.class);
        for (int i = 0; i < sysFolderListeners.length; i++) {
            Object listener = sysFolderListeners[i];
            if (folderEventUI == null) {
            	folderEventUI = new SystemFolderSelectionEvent(this, getCurrentFolderUI());
            }
            ((SystemFolderSelectionListener)listener).systemFolderSelectionChanged(folderEventUI);
        }
    }

	/**
	 * A MultiAction becomes MultiActionImpl, any other Action becomes ActionImpl, and an unknown
	 * id gives null.
	 */
	@Override
	public OAPIAction getAction(String id) {
		Action actionUI = getActionUI(id);
		OAPIAction action = null;
		if (actionUI != null) {
			if (actionUI instanceof MultiAction) {
				action = new MultiActionImpl((MultiAction) actionUI);
			} else {
				action = new ActionImpl(actionUI);
			}
		}
		return action;
	}

	@Override
	public OAPIMultiAction getMultiAction(String id) {
		Action action = getActionUI(id);
		MultiActionImpl result = null;
		// instanceof is false for null, so both an unknown id and a plain action give null.
		if (action instanceof MultiAction) {
			result = new MultiActionImpl((MultiAction) action);
		}
		return result;
	}

	@Override
	public OAPIActionList getActionList(String id) {
		ActionList actionList = getActionListUI(id);
		ActionListImpl result = null;
		if (actionList != null) {
			result = new ActionListImpl(actionList);
		}
		return result;
	}

	/**
	 * Unlike getAction, only MultiAction and IconAction are wrapped; null or any other Action kind
	 * gives null. MultiAction is tested first, so it wins if both match.
	 */
	public OAPIAction getPrintAction() {
		Action action = getPrintActionUI();

		OAPIAction oapiAction = null;
		if (action instanceof MultiAction) {
			oapiAction = new MultiActionImpl((MultiAction) action);
		} else if (action instanceof IconAction) {
			oapiAction = new ActionImpl(action);
		}

		return oapiAction;
	}

	@Override
	public Folder getCurrentFolder() throws InternalErrorException {
		com.priretec.courier.doc.Folder folderUI = getCurrentFolderUI();
		Folder result = null;
		if (folderUI != null) {
			Repository rep = getCurrentRepository();
			// The OAPI folder is looked up by the UI folder's name as a repository path.
			result = rep.resolvePath(folderUI.getName());
		}
		return result;
	}

	@Override
	public Set<Document> getSelectedDocs() throws InternalErrorException {
		// Never null: no selection, or a null from the hook, gives an empty set. Every
		// DocumentImpl made here shares the one repository created for this call.
		Set<Document> docs = new HashSet<Document>();
		Repository rep = getCurrentRepository();
		Collection<Doc> docsUI = getSelectedDocsUI();
		if (docsUI != null) {
			for (Iterator<Doc> it = docsUI.iterator(); it.hasNext();) {
				docs.add(new DocumentImpl(rep, it.next()));
			}
		}
		return docs;
	}

	/**
	 * Subclass hooks; getSelectedDocsUI may return null, which both callers above treat as no
	 * selection.
	 */
	protected abstract Collection<Doc> getSelectedDocsUI();
    protected abstract com.priretec.courier.doc.Folder getCurrentFolderUI();
	protected abstract Action getActionUI(String id);
	protected abstract ActionList getActionListUI(String id);
	protected abstract Action getPrintActionUI();
}
