/*
 * Keeps track of open document editors, grouped by the folder view they were opened from, and
 * builds new editors. One manager is created lazily. Its map holds folder views weakly, so a
 * view's group disappears with the view. The stub view is held by a field, so it stays as the
 * group for editors whose caller cannot supply a folder view. Creating an editor registers it in
 * its group, and a window listener removes it again when its window closes; lookups and bulk
 * closing scan every group, and the navigation actions reuse or replace an editor when the user
 * moves to another document.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.app.config.DocFrameConfig;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.ditable.IFinderFolderView;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import ru.priretec.clf.Log;

public class FrameManager implements IFrameManager {
	
	private static FrameManager instance;
	
	public static IFrameManager getInstance() {
		if (instance == null) createInstance();
		return instance;
	}
	
	/**
	 * Rechecks under the class lock so that two racing first calls do not build two managers.
	 */
	private static synchronized void createInstance() {
		if (instance == null) instance = new FrameManager();	
	}

	/**
	 * The map and each group are synchronized wrappers, so single calls are atomic but iterating
	 * one needs the wrapper's lock.
	 */
	private Map<IFolderView, Collection<DocEditController>> mapFramesByFolderView;
	
	/**
	 * Shared fallback key; keeping it in a field keeps its weak-map entry alive.
	 */
	private IFolderView folderViewStub;

	FrameManager() {
		this.mapFramesByFolderView = Collections.synchronizedMap(new WeakHashMap<IFolderView, Collection<DocEditController>>());
		this.folderViewStub = new FolderViewStub();
	}

	/**
	 * Creates and stores an empty group on first use, so the result is never null.
	 */
	private Collection<DocEditController> findDocEditControllers(IFolderView folderView) {
		Collection<DocEditController> frameList = mapFramesByFolderView.get(folderView);
		if (frameList == null) {
			frameList = Collections.synchronizedCollection(new ArrayList<DocEditController>(1));
			mapFramesByFolderView.put(folderView, frameList);
		}
		return frameList;
	}

	/**
	 * Uses the caller's own folder view when it can find one, otherwise the stub.
	 */
	private IFolderView findFolderView(Object parent) {
		
		IFolderView result;
		if (parent instanceof IFinderFolderView) result = ((IFinderFolderView) parent).findFolderView();
		else result = getFolderViewStub();
		
		Log.getLogger(getClass()).finest("FrameManage.findFolderView from controller as {0}", new Object[] {parent.getClass().getName()});
		
		return result;
	}

	/**
	 * When no editor shows the doc, it still makes sure the caller's folder view has a group,
	 * possibly an empty one, before returning null.
	 */
	public DocEditController findFrameForDoc(IActionAccess acc, Doc doc) {
		
		DocEditController result = findFrameForDoc(doc);
		if (result == null) {
			findDocEditControllers(findFolderView(acc));
		}
		return result;
	}
	
	protected DocEditController findFrameForDoc(Doc doc) {
		
		DocEditController result = null;
		// Holding the map lock stops groups being added or removed during the scan; the first
		// group that yields a match wins.
		synchronized (mapFramesByFolderView) {
			for (Map.Entry<IFolderView, Collection<DocEditController>> entry : mapFramesByFolderView.entrySet()) {
				result = findFrameForDoc(doc, entry.getValue());
				if (result != null) break;
			}
		}
		return result;
	}

	/**
	 * Prunes editors whose doc is null while scanning, through the iterator under the group's
	 * lock. Example: with [A (no doc), B (doc X)] and X, A is removed and B is returned.
	 */
	private DocEditController findFrameForDoc(Doc doc, Collection<DocEditController> controllers) {
		
		DocEditController result = null;
		synchronized (controllers) {
			Iterator<DocEditController> it = controllers.iterator();
			while (it.hasNext()) {
				DocEditController controller = it.next();
				if (controller.getDoc() == null) {
					it.remove();
				}
				else if (controller.getDoc().equals(doc)) {
					result = controller;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Unlike findFrameForDoc it only reads: editors with no doc fail doc.equals(null) and are
	 * skipped, not removed. The doc itself must not be null.
	 */
	public boolean isShowDoc(Doc doc) {
		
		boolean result = false;
		synchronized (mapFramesByFolderView) {
			for (Collection<DocEditController> frameList : mapFramesByFolderView.values()) {
				synchronized (frameList) {
					for (DocEditController controller : frameList) {
						if (doc.equals(controller.getDoc())) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The contains check keeps an editor from being added twice to the same group.
	 */
	private void addFrame(IFolderView folderView, DocEditController controller) {
		
		Collection<DocEditController> frameList = findDocEditControllers(folderView);
		synchronized (frameList) {
		  if (!frameList.contains(controller)) frameList.add(controller);
		}
	}
	
	/**
	 * Removes the editor from the first group that contains it.
	 */
	protected void removeFrame(DocEditController controller) {
		
		for (Collection<DocEditController> frameList : mapFramesByFolderView.values()) {
		  if (frameList.contains(controller)) {
		    frameList.remove(controller);
		    break;
		  }
		}		
	}
	
	/**
	 * The frame type comes from the configuration for the doc's type.
	 */
	public DocEditController createDocEditFrameController(IActionAccess acc, Doc doc) throws Exception {
		String defaultFrameType = DocFrameConfig.getInstance().getFrameType(doc.getType());
		return createDocEditFrameController(acc, doc, defaultFrameType);
	}
	
	public DocEditController createDocEditFrameController(IActionAccess acc, Doc doc, String frameType) throws Exception {
		
		IFolderView folderView = findFolderView(acc);
		Window ownerWindow = UITools.getComponentOwner(acc.getParentComponent());
		// A rule's progress dialog closes with the rule and would take the editor with it: its owner owns the editor.
		if (ownerWindow instanceof ProgressDialog) ownerWindow = ownerWindow.getOwner();
		return createDocEditFrameController(doc, ownerWindow, folderView, frameType);
	}
	
	/**
	 * Builds and wires the editor before registering it, so if any step throws, nothing joins a
	 * group and the exception reaches the caller. A dialog is used when the type asks for one or
	 * the owner is itself a dialog, so a dialog owner overrides a FRAME setting. Only the dialog
	 * path passes the owner to the editor.
	 */
	protected DocEditController createDocEditFrameController(Doc doc, Window ownerWindow, IFolderView folderView, String frameType) throws Exception {
		
		DocEditController result = new DocEditController();
		WindowController controller;
		
		if (DocFrameConfig.DIALOG.compareTo(frameType) == 0 || ownerWindow instanceof Dialog) {
			result.setOwner(ownerWindow);
			controller = WindowController.createJDialogDelegationManager(result, doc.getType().getName());
		}
		else {
			// A type that is neither DIALOG nor FRAME fails here only with assertions on;
			// otherwise it gets a frame.
			assert DocFrameConfig.FRAME.compareTo(frameType) == 0;
			controller = WindowController.createJFrameDelegationManager(result, doc.getType().getName());
		}
		
		result.setWindowController(controller);
		// Closing the window drops the editor from its group.
		controller.getEditWindow().addWindowListener(new FrameManagerWindowAdapter(result));
		
		// The edit controller keeps one folder view for all its windows: the stub does not replace the main window's.
		if (DocEditController.getFolderView() == null || folderView != getFolderViewStub()) DocEditController.setFolderView(folderView);
		result.init(doc.getType());
		
		NextDocAction nextDocAction = new NextDocAction(result);
		NextDocSameTypeAction nextDocSameTypeAction = new NextDocSameTypeAction(result);
		PrevDocAction prevDocAction = new PrevDocAction(result);
		PrevDocSameTypeAction prevDocSameTypeAction = new PrevDocSameTypeAction(result);
		result.initActions(nextDocAction, nextDocSameTypeAction, prevDocAction, prevDocSameTypeAction);
		
		result.getWindow().setFocusable(false);
		result.setDoc(doc);
		
		// Registered last, under the folder view the caller found, the stub included.
		addFrame(folderView, result);
		
		return result;
	}
	
	private IFolderView getFolderViewStub() {
		return folderViewStub;
	}

	class FrameManagerWindowAdapter extends WindowAdapter {

	    private DocEditController docEditController;
		
		public FrameManagerWindowAdapter(DocEditController docEditController) {
			this.docEditController = docEditController;
		}

	    @Override
	    public void windowClosed(WindowEvent e) {
	      // The adapter stays on the window, so clearing the field stops it holding the editor.
	      removeFrame(docEditController);
	      docEditController = null;
	    }
	}

	/**
	 * Closes group by group and stops at the first editor that refuses, leaving that editor and
	 * all untried ones open.
	 */
	public boolean isCloseAllEditFrames() {
		
		boolean result = true;
		for (Collection<DocEditController> frameList : mapFramesByFolderView.values()) {
			if (!isCloseFrames(frameList)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * A null view means the stub group; a view with no group counts as all closed.
	 */
	public boolean isCloseAllEditFrames(IFolderView folderView) {
		IFolderView key = folderView != null ? folderView : getFolderViewStub(); 
		Collection<DocEditController> frameList = mapFramesByFolderView.get(key);
		return isCloseFrames(frameList);
	}

	/**
	 * Closes editors one at a time from the head of the group; each that closes is removed,
	 * bringing the next to the head. Example: [A, B, C] where B refuses: A closes and goes, B sets
	 * false, the loop ends, B and C remain.
	 */
	private boolean isCloseFrames(Collection<DocEditController> frameList) {
		
		boolean result = true;
		if (frameList != null) {
			while (!frameList.isEmpty() && result) {
				DocEditController controller = frameList.iterator().next();
				if (result = controller.closeEditFrame()) removeFrame(controller);
			}
		}
		return result;
	}

	/**
	 * Uses findDocEditControllers, so an unknown view gets an empty group and nobody is notified.
	 */
	public void fireFolderViewChange(IFolderView folderView) {
		Collection<DocEditController> frameList = findDocEditControllers(folderView);
		for (DocEditController controller : frameList) {
			controller.folderViewChanged();
		}
	}
	
	/**
	 * Base of the navigation actions: subclasses supply the target document and changeController
	 * moves to it. docEditController is the inherited editor the action drives, and it may be
	 * swapped.
	 */
	abstract class ManagerDocAction extends DocAction {
		
		private static final long serialVersionUID = 744093543560938659L;

		ManagerDocAction(String title, String tooltip, DocEditController docEditController) {
			super(title, tooltip, docEditController);
		}

		/**
		 * An editor already showing newdoc is brought forward and refreshed. Otherwise, if the
		 * current editor lets its doc close, the doc goes into this editor when the type matches,
		 * or into a new editor of the right type; if closeDoc refuses, nothing happens.
		 */
		protected void changeController(Doc newdoc, String message) {
			
			DocEditController controller = findFrameForDoc(newdoc);
			if (controller != null) {
        // Frame.NORMAL is the AWT state of a window that is not minimised.
        controller.setState(Frame.NORMAL);
        controller.requestFocus();
        controller.folderViewChanged();
			}
			else if (docEditController.closeDoc()) {
				try {
				  if (docEditController.isSameType(newdoc)) {
				    docEditController.setDoc(newdoc);
						// A freshly loaded doc starts unmodified.
						docEditController.setModified(false);
				  }
				  else {
            String defaultFrameType = DocFrameConfig.getInstance().getFrameType(newdoc.getType());
				    // The new editor keeps the old one's owner window and folder view, with the
				    // frame type configured for the new doc's type.
				    DocEditController newDocEditController = createDocEditFrameController(newdoc, docEditController.getWindowOwner(), docEditController.getFolderView(), defaultFrameType);
				    newDocEditController.restoreState(docEditController.getStateHolder(), docEditController.getStatePart());
						newDocEditController.setModified(false);
				    docEditController.closeEditFrame();
				    // Later uses of this action object work on the new editor.
				    docEditController = newDocEditController;
				    docEditController.setVisible(true);
				  }
				}
				catch (Throwable ex) {
				  // Any failure, from closing, restoring or creating, is shown with the caller's
				  // message over the current editor's panel; after the swap that panel is the new
				  // editor's.
				  MsgBox.showErrorMessage(docEditController.getEditPanel(), message, ex);
				}
			}
		}
	}
	
	class NextDocAction extends ManagerDocAction {
		
		private static final long serialVersionUID = 744093543560938659L;

		private static final String NEXT_DOC_TITLE   = "Следующий документ";	
		private static final String NEXT_DOC_TOOLTIP = "Показать следующий документ";	
		
		NextDocAction(DocEditController docEditController) {
			super(NEXT_DOC_TITLE, NEXT_DOC_TOOLTIP, docEditController);
		}

		/**
		 * Supplies the target for changeController; finding it is left to the editor.
		 */
		protected Doc getDoc() {
			return docEditController.findNextDoc();
		}
	}

	/**
	 * The same-type variants differ only in which finder of the editor supplies the target.
	 */
	class NextDocSameTypeAction extends ManagerDocAction {
		
		private static final long serialVersionUID = 4619876638524031356L;

		private static final String NEXT_DOC_TITLE = "Следующий документ типа ";	
		private static final String NEXT_DOC_TOOLTIP = "Показать следующий документ типа ";	
		
		NextDocSameTypeAction(DocEditController docEditController) {
			super(NEXT_DOC_TITLE, NEXT_DOC_TOOLTIP, docEditController);
		}

		protected Doc getDoc() {
			return docEditController.findNextDocSameType();
		}
	}

	class PrevDocAction extends ManagerDocAction {
		
		private static final long serialVersionUID = 1003225081714998331L;

		private static final String PREV_DOC_TITLE   = "Предыдущий документ";	
		private static final String PREV_DOC_TOOLTIP = "Показать предыдущий документ";	
		
		PrevDocAction(DocEditController docEditController) {
			super(PREV_DOC_TITLE, PREV_DOC_TOOLTIP, docEditController);
		}

		protected Doc getDoc() {
			return docEditController.findPrevDoc();
		}
	}

	class PrevDocSameTypeAction extends ManagerDocAction {
		
		private static final long serialVersionUID = 194214881899678437L;
		private static final String PREV_DOC_TITLE = "Предыдущий документ типа ";	
		private static final String PREV_DOC_TOOLTIP = "Показать предыдущий документ типа ";	
		
		PrevDocSameTypeAction(DocEditController docEditController) {
			super(PREV_DOC_TITLE, PREV_DOC_TOOLTIP, docEditController);
		}

		protected Doc getDoc() {
			return docEditController.findPrevDocSameType();
		}
	}
}
