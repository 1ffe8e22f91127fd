/*
 * Shows the destinations of the selected document as a single-selection bean table. The panel
 * offers one edit action, through its action list and a right-click popup. Selection events store
 * the current document and reload the table. State events flagged with a destinations change only
 * reload it. Editing optionally locks the document through SML, opens a property dialog on the
 * current destinations, and writes changed destinations to the document and table. It then checks
 * signatures, unlocks, publishes a content-changed message, and shows the collected errors.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.beans.BeanTable;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.view.Messages;
import com.priretec.courier.action.multiaction.DocPropertyDlg;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckSignsForDestinations;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocContentChangedMessage;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Also acts as the state holder for the reaction framework: the Properties passed to restoreState
 * are handed back by getStateHolder.
 */
public class AddrPanel 
	extends JScrollPane 
	implements IStateable, IReactionContent, DocChangeListener, DocSelectionListener, IActionAccess {

	//static constants
	private static final String ADDR_VIEW_PART = ".AddrView";

	//model
	private final BeanTableModel addrListData;

	//layout elements
	private final AdvancedTable addrView;
	/**
	 * Holds only editAction, which is the same instance shown in the popup menu, so enabling or
	 * disabling it affects both places.
	 */
	private final ActionList actions;
	/**
	 * Created in a field initializer, so it exists before the constructor body adds it to actions.
	 */
	private final Action editAction = new EditAction();

	//state holder
	private Properties state;

	//display
	private Doc currentDoc;
	//static constants
	static Class destinationClass;
	/**
	 * Classes are looked up once and cached in static fields shared by all panels.
	 */
	static Class dateClass;
	
	//-----------------------------------------------------------------------------------
	//
	// constructor
	//
	//-----------------------------------------------------------------------------------
	public AddrPanel() throws Exception{

		//create list data model
		addrListData = new BeanTableModel(
			destinationClass != null ? destinationClass : (destinationClass = loadClass("com.priretec.courier.doc.DocDestination"))
			);
		//create list
		addrView = new BeanTable(addrListData);
		// Date cells in the destination table are drawn by TimeRenderer instead of the default
		// renderer.
		addrView.setDefaultRenderer(
			dateClass != null ? dateClass : (dateClass = loadClass("java.util.Date")),
			new TimeRenderer()
				);
		// Right-click handling both selects the row under the pointer and shows the edit menu.
		addrView.addMouseListener(new AddrMouseListener());
		ListSelectionModel smodel = addrView.getSelectionModel();
		// Single selection, so a popup click replaces any previous selection with one row.
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//assemble layout
		setViewportView(addrView);

		// actions
		actions = new ActionList();
		// The action starts enabled until the first setRecipients call decides otherwise.
		actions.addAction( editAction );

	}
	//-----------------------------------------------------------------------------------
	//
	//
	//Implement IActionAccess interface
	//
	//
	//-----------------------------------------------------------------------------------
	//--------------------------------------------------------------------------	
	/**
	 * ready to view panel actions
	 */	
	public ActionList getActionList(){
		// Returns the same list on every call, not a copy.
		return actions;
	}
	//-----------------------------------------------------------------------------------
	//
	// internal logic
	//
	//-----------------------------------------------------------------------------------
	private boolean isDocReadOnly(){
		// False when no document is set, so the read-only check alone never disables editing in
		// that case.
		return getCurrentDoc() != null && 
			( getCurrentDoc().isReadOnly() || getCurrentDoc().isLocked() );
	}
	//-----------------------------------------------------------------------------------
	// DocSelectionListener interface methods
	//-----------------------------------------------------------------------------------
	public void docSelectionChanged(DocSelectionEvent evt){
		// currentDoc must be set before setRecipients, because setRecipients calls isDocReadOnly,
		// which reads currentDoc.
		currentDoc = evt.getDoc();
		setRecipients(evt.getDoc());
	}
	//-----------------------------------------------------------------------------------
	//
	// DocChangeListener implementation
	//
	//-----------------------------------------------------------------------------------
	public void docContentChanged( DocChangeEvent evt ) {}
	//-----------------------------------------------------------------------------------
	public void docStateChanged( DocChangeEvent evt ) {
		// Only events for which isAssignedFrom(DESTINATIONS_CHANGE) holds reload the list. currentDoc is left as it
		// is.
		if (evt.isAssignedFrom(DocChangeEvent.DESTINATIONS_CHANGE))
			setRecipients( (Doc) evt.getSource() );
	}
	//-----------------------------------------------------------------------------------
	// set list of destinations to table model
	//-----------------------------------------------------------------------------------
	private void setRecipients(Doc doc){
		// A null document empties the table instead of keeping the previous list.
		try {
			addrListData.setData(
				doc == null ? new ArrayList() : doc.getDestinations());
		}
		catch (Exception ex) {
			// A failure here only alerts and logs, and the enabled state below is still
			// recomputed.
			Msg.message(Msg.ALERT, Messages.getString("AddrPanel.ERR_SET"));
			Msg.logStackTrace(ex);
		}
		// Editing needs a document with a non-zero DBID that is not read-only and not locked by
		// another user.
		boolean enable = doc != null && doc.getDBID() != 0 && 
			!DocumentFactory.getInstance().isDocLockedByDifferentUser(doc) && !doc.isReadOnly();
		// Combines the passed document's checks with the read-only and locked checks on
		// currentDoc. After a state event for another document, both documents must allow editing.
		editAction.setEnabled( !isDocReadOnly() && enable ); //can add recipients?
	}
	//-----------------------------------------------------------------------------------
	
	//-----------------------------------------------------------------------------------
	private Doc getCurrentDoc(){ return currentDoc; }
	//-----------------------------------------------------------------------------------
	//
	// Implement IStateable interface
	//
	//-----------------------------------------------------------------------------------
	public void saveState(Properties prop, String part) {
		// Column layout is stored under the caller's part plus ".AddrView", so a part "Main" uses
		// keys under "Main.AddrView".
		if (addrView != null)
			addrView.saveState(prop, part + ADDR_VIEW_PART);
	}
	//-----------------------------------------------------------------------------------
	public void restoreState(Properties prop, String part) {
		// Kept for getStateHolder, which returns null until restoreState has been called once.
		state = prop;
		if (addrView != null)
			addrView.restoreState(prop, part + ADDR_VIEW_PART);
	}
	//-----------------------------------------------------------------------------------
	
	
	//-----------------------------------------------------------------------------------
	//
	// Implement IReactionContent interface
	//
	//-----------------------------------------------------------------------------------
	public Component getParentComponent(){
		// The panel itself is the component that reactions are attached to.
		return this;
	}
	//-----------------------------------------------------------------------------------
	public Properties getStateHolder(){ return state; }
	//-----------------------------------------------------------------------------------
	static Class loadClass(String className)
	{
		// Same loading and rethrowing as FolderDocTableForm: a missing class surfaces as
		// NoClassDefFoundError with the lookup exception as its cause.
		try {
			try {
				return Class.forName(className);
			} catch (java.lang.ClassNotFoundException x) {
				throw new java.lang.NoClassDefFoundError().initCause(x);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	//-----------------------------------------------------------------------------------
	private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// The erased cast lets any Throwable leave without a throws clause. The return type only
		// serves the "throw rethrow(e)" form.
		throw (T)t;
	}
	//-----------------------------------------------------------------------------------
	//
	// support classes
	//
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	static final class TimeRenderer extends DefaultTableCellRenderer {
		/**
		 * Created on the first setValue call and then reused by this renderer instance.
		 */
		private DateFormat formatter;
		/**
		 * Day, month and four-digit year, then 24-hour hours and minutes.
		 */
		public static final String DATE_PATTERN = "dd.MM.yyyy HH:mm"; //$NON-NLS-1$

		public void setValue(Object value){
			if (null == formatter){
				formatter = new SimpleDateFormat(DATE_PATTERN);
			}
			// A null cell shows as empty text. Since the renderer is registered for Date, other
			// values are Dates.
			setText( (value == null) ? "" : formatter.format(value));
		}
	}
	//-----------------------------------------------------------------------------------
	final class AddrMouseListener extends MousePopupAdapter {

		/**
		 * Called for the popup trigger, so the menu appears on the platform's context-menu
		 * gesture.
		 */
		public void mousePopup(MouseEvent evt) {
			// rowAtPoint returns -1 below the last row, in which case the selection is left as it
			// was.
			int row = addrView.rowAtPoint(evt.getPoint());
			if (row >= 0)
				addrView.setRowSelectionInterval(row, row); //select clicked row

			// A new menu is built per popup, and it reflects editAction's current enabled state.
			JPopupMenu menu = new JPopupMenu();
			menu.add(editAction);
			menu.pack();
			menu.show(addrView, evt.getX(),evt.getY());
		}
	}
	//-----------------------------------------------------------------------------------
	final class EditAction extends IconAction {

		public EditAction(){
			super(
				Messages.getString("AddrPanel_EditAction.IANAME"), //$NON-NLS-1$
				Messages.getString("AddrPanel_EditAction.IATOOLTIP"),  //$NON-NLS-1$
				"com/priretec/courier/image/", //$NON-NLS-1$
				"property.gif" //$NON-NLS-1$
			);
		}

		/**
		 * The whole edit flow runs on the event thread that fired the action.
		 */
		public void actionPerformed(ActionEvent evt) {
			// Holds at most one document. It stays empty when no document is selected.
			List docList = new ArrayList(1);
			// The dialog starts from the rows currently shown, not from a fresh read of the
			// document.
			List destinations = addrListData.getData();
			// The dialog needs an owner window, found by walking up from this panel.
			Window owner = UITools.getComponentOwner(AddrPanel.this);
			try {
				Doc doc = getCurrentDoc();
				if (null != doc){
					docList.add(doc);
				}
				ProcessResultCollector resCollector = new ProcessResultCollector(
					Messages.getString("AddrPanel_EditAction.TITLE")); //$NON-NLS-1$
				try {
					DocProcessResult dpResult = null; 
					// Locking is attempted only in SML mode with a document present. A non-null
					// result means the lock failed and is recorded as an error.
					if (SMLManager.getInstance().isWorkWithSML() && (null != doc) ){
						dpResult = DocumentFactory.getInstance().lockDocument(doc);
						if (null != dpResult){
							resCollector.registerTaskError(dpResult);
						}
					}
					// A failed lock skips the dialog entirely, so nothing is changed.
					if (null == dpResult){
						DocPropertyDlg dlg = createDlg(owner, docList, destinations);
						// The return status is read on the next line, right after setVisible
						// returns.
						dlg.setVisible(true);
						//leave all at the same place if canceled
						if (DocPropertyDlg.RET_OK == dlg.getReturnStatus()) {
							//destinations
							if (dlg.isDestinationChanged()){
								// Reached only when the dialog returned status RET_OK and reports
								// changed destinations.
								List choosedDestinations = dlg.getDestinations();
								// Reached only when the dialog returned status RET_OK and reports
								// changed destinations.
								doDestinations(doc, choosedDestinations, resCollector);
							}
						}						
					}
				}
				finally{
					// Runs whether the lock, dialog or update succeeded, failed or was skipped,
					// including when doc is null.
					SMLManager.getInstance().unlockDocument(doc, true);
					if (SMLManager.getInstance().isWorkWithSML()){
						// In SML mode a content-changed message for the document is published
						// after every edit attempt, even a cancelled one.
						DocContentChangedMessage msg = new DocContentChangedMessage(doc);
						SMLManager.getInstance().publishMessage(msg);
					}
					//show results
					resCollector.showResults(AddrPanel.this);					
				}
			} catch (final Exception ex) {
				// Any exception from locking, the dialog, the update or the cleanup ends here as
				// an error box. Results are shown before this only if the finally block completed.
				MsgBox.showErrorMessage(
					AddrPanel.this,Messages.getString("AddrPanel_EditAction.ERR"), //$NON-NLS-1$
					ex);
			}
		}
		
		/**
		 * The owner decides which dialog constructor is used. A Window that is neither a Frame nor
		 * a Dialog makes the cast throw ClassCastException, which actionPerformed reports.
		 */
		private DocPropertyDlg createDlg(Window owner, List docList, List destinations) throws Exception{
			DocPropertyDlg docPropertyDlg;
			if (owner instanceof Frame){
				docPropertyDlg = new DocPropertyDlg((Frame) owner, 
						Messages.getString("AddrPanel.DocPropertyDlg"), docList, destinations, false); //$NON-NLS-1$
			}
			else {
				docPropertyDlg = new DocPropertyDlg((Dialog) owner, 
						Messages.getString("AddrPanel.DocPropertyDlg"), docList, destinations, false); //$NON-NLS-1$
			}
			return docPropertyDlg;
		}

		/**
		 * Returns true only when an SQLException was caught and reported here.
		 */
		private boolean doDestinations(Doc doc, List choosedDestinations, ProcessResultCollector pResColl){
			boolean result = false;
			try {
				// A sealed document, or one in a sealed state, gets an error entry and keeps its
				// old destinations in both the document and the table.
				if ( doc.isSealed() || doc.isStateSealed() ) {
					DocProcessResult dp = new DocProcessResult(doc
						, Messages.getString("AddrPanel.ERR_MOVESTATE")); //$NON-NLS-1$
					pResColl.registerTaskError(dp);
				} else {
					// The document is updated first, so if setDestinations throws, the table still
					// shows the old list.
					doc.setDestinations(choosedDestinations);
					addrListData.setData(choosedDestinations);
				}
				//signs check
				checkSignsForCompatible(doc, choosedDestinations, pResColl);
			}catch (SQLException e){
				MsgBox.showErrorMessage(AddrPanel.this
					, Messages.getString("AddrPanel_EditAction.ERR"), e); //$NON-NLS-1$
				result = true;
			}
			return result;
		}

		/**
		 * A failed check becomes an entry in the results collector rather than an exception.
		 * SQLException still propagates to doDestinations.
		 */
		private void checkSignsForCompatible(Doc doc, List destinations, ProcessResultCollector prColl) throws SQLException {
			try {
				CheckSignsForDestinations signsChecker = new CheckSignsForDestinations();
				signsChecker.checkSignsForCompatible(doc, destinations );
			} catch (ECheckFailed ex) {
				DocProcessResult result = new DocProcessResult(doc, ex.getMessage());
				prColl.registerTaskError(result);
			}
		}
		
	}

}
