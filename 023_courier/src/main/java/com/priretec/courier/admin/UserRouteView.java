/*
 * Edits routes that send documents of a given type from external organisations to a user, across
 * three lists: users on the left, the selected user's document types at the top right, and the
 * organisations for one selected type at the bottom right. All users' routes are read once into
 * userRouteMap by setMainList and processUser, and the selection listeners refill the right-hand
 * lists from that cache. add and remove dispatch on the list last selected, write through
 * UserRoute.add or UserRoute.delete, and then update the cache and the list models. Before
 * organisations are added, checkIntersections finds any organisation already routed for the same
 * type to another user, skips it and reports it.
 */
package com.priretec.courier.admin;

import com.priretec.courier.admin.action.AddEntryAction;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.UserRoute;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.route.AddRouteElementsDlg;
import com.priretec.ui.route.RouteView;
import com.priretec.ui.route.ShowResultMessage;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Вид для маршутизации документов по пользователям
 *
 */
public class UserRouteView extends RouteView<User> implements PropertyChangeListener  {
	private static final long serialVersionUID = -5643985420632288619L;

	protected IconAction addForTypeAction;
	protected IconAction addAbonentsAction;
	/**
	 * Cache of user to document type to organisations. Inner maps built by processUser are
	 * TreeMaps, so types are kept in DocType's natural order. A type added with no organisations
	 * lives only here until an organisation is added, because processUser rebuilds the cache from
	 * stored routes alone.
	 */
	protected Map<User,Map<DocType, List<ExternalOrg>>> userRouteMap;
	
	public UserRouteView() throws Exception {
		this(Messages.getString("DOCTYPE_TOOLTIP"), Messages.getString("ORG_TOOLTIP")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param topViewTitle
	 * @param bottomViewTitle
	 * @throws Exception
	 */
	public UserRouteView(String topViewTitle, String bottomViewTitle) throws Exception {
		super( "com/priretec/ui/image/", topViewTitle, bottomViewTitle); //$NON-NLS-1$
		// Rows show name and login instead of the User's own text.
		leftView.setCellRenderer(new UserListCellRenderer());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initActions() {
		addAction = new AddAction(this);
		addForTypeAction = new AddForTypeAction();
		removeAction = new RemoveAction(this);
	}
	
	/**
	 *  
	 * @param mainUserList
	 * @throws Exception 
	 */
	public void setMainList(List<User> mainUserList) throws Exception {
		// The whole cache is replaced. A user whose routes fail to load gets no entry and is not
		// listed; the error is shown and the loop goes on with the next user.
		userRouteMap = new HashMap<User,Map<DocType, List<ExternalOrg>>>();
		// Only users whose routes were parsed go into the left list, so every listed user has a
		// cache entry, which getDocTypeList and getOrgList rely on.
		List<User> loadedUsers = new ArrayList<User>();

		for(User user: mainUserList) {
			try {
				processUser(user);
				loadedUsers.add(user);
			} catch (Exception ex) {
				MsgBox.showErrorMessage(this, Messages.getString("UserRouteView_ERROR_ADD_ROUTE"), ex); //$NON-NLS-1$
			}
		}
		leftSideModel.setList(loadedUsers);
		setToolTipText(leftView, Messages.getString("USER_TOOLTIP")); //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		if("beanAppended".equals(evt.getPropertyName())) //$NON-NLS-1$
		{
			// Appended beans of other types are ignored. A user is listed only after its routes
			// are parsed, so a failure leaves it out of both cache and list.
			if(evt.getNewValue() instanceof User) {

				try {
					processUser((User)evt.getNewValue());
					leftSideModel.add(evt.getNewValue());
				} catch (Exception ex) {
					MsgBox.showErrorMessage(this, Messages.getString("UserRouteView_ERROR_ADD_ROUTE"), ex); //$NON-NLS-1$
				}
			}
		}
		else if("beanDeleted".equals(evt.getPropertyName())) { //$NON-NLS-1$

			// The deleted bean arrives as the new value and is dropped from both the cache and the
			// list.
			userRouteMap.remove(evt.getNewValue());
			leftSideModel.remove(evt.getNewValue());
		}
		
		setToolTipText(leftView, Messages.getString("USER_TOOLTIP")); //$NON-NLS-1$
	}

	/**
	 * Разбираем маршруты пользователя по типам документов
	 * @param user
	 * @throws Exception
	 */
	private void processUser(User user) throws Exception {
		// Groups the user's routes by type and replaces any earlier cache entry. For example,
		// routes (A,T1), (B,T1), (C,T2) give {T1:[A,B], T2:[C]}.
		List<UserRoute> routeList = UserRoute.getUserRouteList(user);
		Map<DocType, List<ExternalOrg>> docTypeMap = new TreeMap<DocType, List<ExternalOrg>>();
		
		for(UserRoute userRoute: routeList) {
			DocType docType = userRoute.getDocType();
			List<ExternalOrg> orgList = docTypeMap.get(docType);
			if(orgList == null) {
				orgList = new ArrayList<ExternalOrg>();
				docTypeMap.put(docType, orgList);
			}
			orgList.add(userRoute.getOrg());
		}
		userRouteMap.put(user, docTypeMap);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isShowTopViewFilter() {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isShowBottomViewFilter() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getToolTipForLeftView() {
		return Messages.getString("USER_TOOLTIP"); //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String getToolTipForTopView() {
		return Messages.getString("DOCTYPE_TOOLTIP"); //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String getToolTipForBottomView() {
		return Messages.getString("ORG_TOOLTIP"); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	protected ListSelectionListener getSelectionListenerForLeftView() {
		return new UserSelectionListener();
	}

	/**
	 * {@inheritDoc}
	 */
	protected ListSelectionListener getSelectionListenerForTopView() {
		return new DocTypeSelectionListener();
	}

	/**
	 * {@inheritDoc}
	 */
	protected ListSelectionListener getSelectionListenerForBottomView() {
		return new OrgSelectionListener();
	}

	/**
	 * Получить выбранного пользователя
	 * @return User
	 */
	protected User getSelectedUser() {
		
		// Returns null after showing an error dialog when no user is selected, so callers must
		// test for null.
		User user = (User)leftView.getSelectedValue();
		
		if(user == null) {
			JOptionPane.showMessageDialog(rightSideTopView, 
					Messages.getString("UserRouteView_NO_USER_SELECTED"), //$NON-NLS-1$ 
					Messages.getString("Error"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
		
		return user;
	}

	/**
	 * Получить выбранные типы документов
	 * @return
	 */
	protected DocType[] getSelectedDocTypes() {
		
		Object[] selectedValues = rightSideTopView.getSelectedValues();
		// When nothing is selected an error is shown and an empty array, not null, is returned, so
		// callers check the length.
		if(selectedValues.length == 0) {
			JOptionPane.showMessageDialog(rightSideBottomView, 
					Messages.getString("UserRouteView_NO_DOC_TYPE_SELECTED"), //$NON-NLS-1$
					Messages.getString("Error"),  //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
		
		DocType[] docTypes = new DocType[selectedValues.length];
		for(int i = 0 ; i < selectedValues.length ; i++) {
			docTypes[i] = (DocType)selectedValues[i];
		}
		return docTypes;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ActionList getActionList() {
		// Built once on first call and reused, with entries kept in the order added here.
		if(actionList == null)
		{
			actionList = new ActionList();
			actionList.addAction(addAction);
			actionList.addAction(addAbonentsAction);
			actionList.addAction(addForTypeAction);
			actionList.addAction(null);
			actionList.addAction(removeAction);
		}
		
		return actionList;
	}
	
	/**
	 * Добавить типы документов
	 * @param user 
	 * @param newTypes
	 * @throws Exception 
	 */
	private void addDocTypes(User user, List<DocType> newTypes) throws Exception {
		
		// Changes only the cache and writes nothing to storage. Any type already in the map would
		// get an empty list here, which is why addDocType strips existing types first.
		Map<DocType, List<ExternalOrg>> docTypeMap = userRouteMap.get(user);
		for(DocType docType:  newTypes)
			docTypeMap.put(docType, new ArrayList<ExternalOrg>());
		
		rightSideTopView.clearSelection();
		// The top list is reloaded with all of the user's types, and the bottom list is emptied
		// because no type is selected any more.
		rightSideTopModel.setList(docTypeMap.keySet());
		rightSideBottomModel.removeAll();
	}

	/**
	 * Добавить организации
	 * @param user
	 * @param docTypes
	 * @param newOrgs
	 * @return
	 */
	private List<String> addOrgs(User user, DocType[] docTypes, List<ExternalOrg> newOrgs) throws Exception {

		// result collects one text line per conflict, and errors holds the conflicting
		// organisations per type so that the loop below can skip them.
		List<String> result = new ArrayList<String>();
		Map<DocType, List<ExternalOrg>> errors = checkIntersections(user, docTypes, newOrgs, result);
		
		List<UserRoute> userRouteList = new ArrayList<UserRoute>();
		Map<DocType, List<ExternalOrg>> docTypeMap = userRouteMap.get(user);
		
		for(DocType docType: docTypes) {
			List<ExternalOrg> orgList = docTypeMap.get(docType);
			// A type not yet cached, as in addForType with a new type, gets an empty list first.
			if(orgList == null) {
				orgList = new ArrayList<ExternalOrg>();
				docTypeMap.put(docType, orgList);
			}
			List<ExternalOrg> errOrgs = errors.get(docType);
			for(ExternalOrg org: newOrgs) {
				// An organisation is added only if it is not already routed for this type and no
				// other user holds it for this type. For example, with new [A,B] for T1 and
				// another user already holding B for T1, only UserRoute(user, A, T1) is saved and
				// one error line is returned.
				if(!orgList.contains(org) && (errOrgs == null || !errOrgs.contains(org))) {
					orgList.add(org);
					userRouteList.add(new UserRoute(user, org, docType));
				}
			}
		}
		// All new routes are written in one batch after the cache was changed, so if this throws
		// the cache already lists them until the next load.
		UserRoute.add(userRouteList);
		
		return result;
	}
	
	/**
	 * Проверить пересечения маршрутов
	 * @param user
	 * @param docTypes
	 * @param newOrgs
	 * @param retErr
	 * @return
	 */
	private Map<DocType, List<ExternalOrg>> checkIntersections(User user, DocType[] docTypes, List<ExternalOrg> newOrgs, List<String> retErr) {
		
		Map<DocType, List<ExternalOrg>> result = new HashMap<DocType, List<ExternalOrg>>();
		// Every other user is checked against every requested type. An organisation held by two
		// other users is recorded twice and gives two lines.
		for(Map.Entry<User,Map<DocType, List<ExternalOrg>>>entry: userRouteMap.entrySet()) {
			Map<DocType, List<ExternalOrg>> docTypeMap = entry.getValue();
			if(!user.equals(entry.getKey())) {
				for(DocType docType: docTypes) {
					// Each requested type gets a list, possibly empty, as soon as at least one
					// other user exists.
					List<ExternalOrg> errList = result.get(docType);
					if(errList == null) {
						errList = new ArrayList<ExternalOrg>();
						result.put(docType, errList);
					}
					List<ExternalOrg> orgList = docTypeMap.get(docType);
					if(orgList != null) { 
						for(ExternalOrg org: newOrgs) {
							if(orgList.contains(org)) {
								errList.add(org);
								// Line format is owner, type and organisation separated by tabs,
								// each taken from toString.
								StringBuffer sb = new StringBuffer(entry.getKey().toString());
								sb.append('\t');
								sb.append(docType);
								sb.append('\t');
								sb.append(org);
								retErr.add(sb.toString());
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Получить список типов документов
	 * @param user
	 * @return Collection<DocType>
	 */
	private Collection<DocType> getDocTypeList(User user) {
		// Returns the live key set, which changes with the cache, so addDocType copies it before
		// editing.
		return userRouteMap.get(user).keySet();
	}

	/**
	 * Получить список организаций по пользователю и типу документа
	 * @param user
	 * @param docType
	 * @return Collection<ExternalOrg>
	 */
	private Collection<ExternalOrg> getOrgList(User user, DocType docType) {
		// Returns the live cached list, or null when the user has no such type.
		return userRouteMap.get(user).get(docType);
	}
	
	/**
	 * Удалить организации 
	 * @param user
	 * @param docTypeMap
	 * @param orgsToDelete
	 */
	private void deleteOrgs(User user, Map<DocType, List<ExternalOrg>> docTypeMap, List<ExternalOrg> orgsToDelete) throws Exception {
		
		// The type comes from the single selection in the top list, not from a parameter. Storage
		// is deleted first, so a failure there leaves the cache and lists unchanged.
		DocType docType = (DocType)rightSideTopView.getSelectedValue();
		UserRoute.delete(user, docType, orgsToDelete);
		docTypeMap.get(docType).removeAll(orgsToDelete);
		rightSideBottomModel.remove(orgsToDelete);
		
		rightSideTopView.clearSelection();
		rightSideBottomView.clearSelection();
	}
	
	/**
	 * Удалить типы документов
	 * @param user
	 * @param docTypeMap
	 * @param docTypes
	 */
	private void deleteDocTypes(User user, Map<DocType, List<ExternalOrg>> docTypeMap, DocType[] docTypes) throws Exception {
		
		for(DocType docType: docTypes) {
			// Passes null for the organisations, and the whole type is then dropped from the cache
			// and the top list.
			UserRoute.delete(user, docType, null);
			docTypeMap.remove(docType);
			rightSideTopModel.remove(docType);
		}
		rightSideBottomModel.removeAll();
		
		rightSideTopView.clearSelection();
		// No row stays selected, so add and remove stay off until a new selection turns them back
		// on.
		addAction.setEnabled(false);		
		removeAction.setEnabled(false);	
	}
	
	/**
	 * Добавить тип документа для пользователя
	 * @param user
	 * @throws Exception 
	 */
	protected void addDocType(User user) throws Exception {
		
		Window owner = UITools.getComponentOwner(leftView);
		String title = Messages.getString("UserRouteView_ADD_DOC_TYPE"); //$NON-NLS-1$
		
		// Offers the types of the user's group, with the user's current types pre-selected.
		List<DocType> docTypeList = Session.getCoreManager().getDocTypeManager().getTypeList(user.getUserGroup());
		List<DocType> selList = new ArrayList<DocType>(getDocTypeList(user));
		
		AddRouteElementsDlg<DocType> dlg = new AddRouteElementsDlg<DocType>(
				owner, title, docTypeList, 
				selList, true, 
				true, "com.priretec.ui.route.AddRouteElementsDlg.1", //$NON-NLS-1$  
				HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
		// Dialog state is restored from and saved to the shared state under one key, so the next
		// opening starts where the last one ended.
		dlg.restoreState(state, "AddDocTypeDlg"); //$NON-NLS-1$
		dlg.setVisible(true);
		dlg.saveState(state, "AddDocTypeDlg"); //$NON-NLS-1$
		
		if(dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
			List<DocType> newTypes = dlg.getSelectedElements();
			// Already routed types are removed so that addDocTypes does not reset their
			// organisation lists to empty.
			newTypes.removeAll(selList);
			addDocTypes(user, newTypes);
		}
	}
	
	/**
	 * Добавить новую организацию для пользователя и типов документов
	 * @param user
	 * @throws Exception 
	 */
	private void addOrg(User user) throws Exception {
		
		Window owner = UITools.getComponentOwner(rightSideTopView);
		String title = Messages.getString("UserRouteView_ADD_EXTERNAL_ORG"); //$NON-NLS-1$
		
		UserGroup userGroup = user.getUserGroup();
		List<ExternalOrg> orgList = Session.getCoreManager().getOrgManager().getAvailableAbonents(userGroup);
		Object[] docTypes = getSelectedDocTypes();
		
		if(docTypes.length > 0) {
			List<ExternalOrg> selList = new ArrayList<ExternalOrg>();
			// Current organisations are pre-selected only for a single type. With several types
			// nothing is pre-selected, and addOrgs skips organisations a type already has.
			if(docTypes.length == 1)
				selList.addAll(getOrgList(user, (DocType)docTypes[0]));
			
			AddRouteElementsDlg<ExternalOrg> dlg = new AddRouteElementsDlg<ExternalOrg>(
						owner, title, orgList, 
						selList, true, 
						true, "com.priretec.ui.route.AddRouteElementsDlg.1", //$NON-NLS-1$  
						HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
			dlg.restoreState(state, "AddOrgDlg"); //$NON-NLS-1$
			dlg.setVisible(true);
			dlg.saveState(state, "AddOrgDlg"); //$NON-NLS-1$
			
			if(dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
				List<ExternalOrg> newOrgs = dlg.getSelectedElements();
				newOrgs.removeAll(selList);
				List<String> errors = addOrgs(user, (DocType[])docTypes, newOrgs);
				if(errors.size() != 0)
					showErrors(owner, user, errors);
				
				// The bottom list shows one type only, so it is refreshed only when exactly one
				// type was targeted.
				if(docTypes.length == 1)
					rightSideBottomModel.setList(getOrgList(user, (DocType)docTypes[0]));
			}
		}
	}
	
	/**
	 * Добавить организации для выбранного пользователя и типа документа
	 * @param user
	 * @param docType
	 * @throws Exception 
	 */
	protected void addForType(User user, DocType docType) throws Exception {
		
		Window owner = UITools.getComponentOwner(rightSideTopView);
	
		// Copies the organisations selected in the bottom list to the chosen type. The type joins
		// the top list only when no conflict is reported, though addOrgs still saves the
		// organisations that did not conflict.
		Object[] selectedValues = rightSideBottomView.getSelectedValues();
		ExternalOrg orgs[] = new ExternalOrg[selectedValues.length];
		for(int i = 0 ; i < selectedValues.length ; i++) {
			orgs[i] = (ExternalOrg)selectedValues[i];
		}

		List<ExternalOrg> newOrgs = Arrays.asList(orgs);
		List<String> errors = addOrgs(user, new DocType[]{docType}, newOrgs);
		if(errors.size() == 0) {
			rightSideTopModel.add(docType);
		} else
			showErrors(owner, user, errors);
	}
	
	/**
	 * Показать список ошибок при маршрутизации
	 * @param owner
	 * @param user
	 * @param errors
	 */
	private void showErrors(Window owner, User user, List<String> errors){

		// The user's name titles the dialog, and each error line is one conflict from
		// checkIntersections.
		ShowResultMessage messageDlg = new ShowResultMessage(
				owner, user.getName(), errors, 
				"com.priretec.ui.route.ShowResultMessage.1", //$NON-NLS-1$ 
				HelpManager.getHelpBroker(AdminSystemProperties.AdminHelpSet.name()));
		messageDlg.restoreState(state, "ErrorMessageDlg"); //$NON-NLS-1$
		messageDlg.setVisible(true);
		messageDlg.saveState(state, "ErrorMessageDlg"); //$NON-NLS-1$
	}

		
	class UserSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			// currentListType records the last list selected: LEFT_VIEW users, RIGHT_SIDE_TOP_VIEW
			// document types, RIGHT_SIDE_BOTTOM_VIEW organisations. add, remove and the copy action
			// dispatch on it.
			currentListType = LEFT_VIEW;
			User user = (User)leftView.getSelectedValue();
			if(user != null) {
				
				// A new user refills the types, empties the organisations and turns actions off
				// until a type or organisation is picked.
				rightSideTopModel.setList(getDocTypeList(user)); 
				rightSideTopView.clearSelection();
				setToolTipText(rightSideTopView, getToolTipForTopView());
				
				rightSideBottomModel.removeAll();
				rightSideBottomView.clearSelection();	
				setToolTipText(rightSideBottomView, getToolTipForBottomView());
				    
			    // Relies on actionList having been built by getActionList.
			    actionList.setEnabled(false);
			    addForTypeAction.setEnabled(false);
			}
		}
	}
		
	class DocTypeSelectionListener implements ListSelectionListener	{
		
		public void valueChanged(ListSelectionEvent evt) {
			// Adjusting events are skipped, so the bottom list is refilled once per finished
			// selection.
			if (!evt.getValueIsAdjusting()) {
				
				currentListType = RIGHT_SIDE_TOP_VIEW;
				User user = (User)leftView.getSelectedValue();
				
				Object[] docTypes = rightSideTopView.getSelectedValues();
				// Organisations appear only for a single selected type, yet adding can still
				// target several selected types through addOrg.
				if(docTypes.length == 1) {
					rightSideBottomModel.setList(getOrgList(user, (DocType)docTypes[0]));
				} else {
					rightSideBottomModel.removeAll();
				}
				
				rightSideBottomView.clearSelection();	
				setToolTipText(rightSideBottomView, getToolTipForBottomView());
				    
			    actionList.setEnabled(true);
			    addForTypeAction.setEnabled(false);
			}
		}
	}
	
	class OrgSelectionListener implements ListSelectionListener	{

		public void valueChanged(ListSelectionEvent e) {
			
			currentListType = RIGHT_SIDE_BOTTOM_VIEW;
			Object[] orgs = rightSideBottomView.getSelectedValues();
			// With no organisation selected only add is enabled, while a selection enables the
			// whole action list.
			if(orgs.length == 0) {
				addAction.setEnabled(true);
			}
			else
				actionList.setEnabled(true);	
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void add() throws Exception
	{
		User user = getSelectedUser();
		if(user != null) {
			// Adding to the user list itself (LEFT_VIEW) does nothing here.
			switch(currentListType)	{	
			
				case RIGHT_SIDE_TOP_VIEW:
					addDocType(user);
					break;
				case RIGHT_SIDE_BOTTOM_VIEW:
					addOrg(user);
					break;
			}
		}
	}
	
	private class AddForTypeAction extends AddEntryAction {
		
		private static final long serialVersionUID = 4442634203813476664L;

		public AddForTypeAction() {
			   super(Messages.getString("UserRouteView_ADD_FOR_DOC_TYPE"),  //$NON-NLS-1$
					  Messages.getString("UserRouteView_ADD_FOR_DOC_TYPE_TOOLTIP"));  //$NON-NLS-1$
			   setEnabled(false);
		}
			   
		public void actionPerformed(ActionEvent evt)
		{
			User user = getSelectedUser();
			if(user != null) {
				try {
					List<DocType> list = new ArrayList<DocType>(
							Session.getCoreManager().getDocTypeManager().getTypeList(user.getUserGroup()));
					// The type currently selected at the top is removed from the choices, so
					// organisations are copied to a different type.
					list.remove(getSelectedDocTypes()[0]);
					Object[] docTypes = list.toArray();
					
					DocType docType = (DocType)JOptionPane.showInputDialog(UserRouteView.this, 
							Messages.getString("UserRouteView_SELECT_DOC_TYPE"),  //$NON-NLS-1$
							Messages.getString("UserRouteView_QUERY_TITLE"), JOptionPane.QUESTION_MESSAGE, null, //$NON-NLS-1$
							docTypes, docTypes[0]);

					if(docType != null)	{
						try	{
							// Copying runs only when the organisation list was the last one
							// selected.
							switch(currentListType)	{	
							
								case RIGHT_SIDE_BOTTOM_VIEW:
									addForType(user, docType);
									break;
							}
						} catch (Exception e) {
							MsgBox.showErrorMessage(UserRouteView.this, 
									Messages.getString("UserRouteView_ERROR_ADD_DOC_TYPES"), e); //$NON-NLS-1$
						}
					}
				} catch (Exception e) {
					MsgBox.showErrorMessage(UserRouteView.this, Messages.getString("UserRouteView_ERROR_GET_DOC_TYPE_LIST"), e); //$NON-NLS-1$
				}
			}
		}
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void remove()	throws Exception
	{
		// Dispatches on the last selected list; a selection on the user list removes nothing.
		User user = (User)leftView.getSelectedValue();		
		Map<DocType, List<ExternalOrg>> docTypeMap = userRouteMap.get(user);

		switch(currentListType)
		{		
			case RIGHT_SIDE_TOP_VIEW:
				Object[] selectedValues = rightSideTopView.getSelectedValues();
				DocType types[] = new DocType[selectedValues.length];
				for(int i = 0 ; i < selectedValues.length ; i++) {
					types[i] = (DocType)selectedValues[i];
				}				
				deleteDocTypes(user, docTypeMap, types);
				break;
				
			case RIGHT_SIDE_BOTTOM_VIEW:
				Object[] rsSelectedValues = rightSideBottomView.getSelectedValues();
				ExternalOrg orgs[] = new ExternalOrg[rsSelectedValues.length];
				for(int i = 0 ; i < rsSelectedValues.length ; i++) {
					orgs[i] = (ExternalOrg)rsSelectedValues[i];
				}		
				deleteOrgs(user, docTypeMap, Arrays.asList(orgs));
				break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void applyFilterForRightSideTopView(String filter) {

		User user = getSelectedUser();
		if(user != null) {
			
			// The top list is filtered over all of the user's cached types, not just the ones
			// shown, and the bottom list is emptied because its type selection no longer applies.
			rightSideBottomModel.removeAll();
			doFilter(getDocTypeList(user), filter, 
					rightSideTopView, rightSideTopModel, new StringBuffer(getToolTipForTopView()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void applyFilterForRightSideBottomView(String filter) {

		User user = getSelectedUser();
		if(user != null) {
			Object[] docTypes = getSelectedDocTypes();
			// Filtering organisations needs exactly one selected type, and having none also shows
			// an error through getSelectedDocTypes.
			if(docTypes.length == 1) {
				doFilter(getOrgList(user, (DocType)docTypes[0]), filter, 
						rightSideBottomView, rightSideBottomModel, new StringBuffer(getToolTipForBottomView()));
			}
		}
	}
	
	public class UserListCellRenderer extends DefaultListCellRenderer {
		
		private static final long serialVersionUID = 1837748531176272531L;

		public Component getListCellRendererComponent(JList list, 
				Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if(value != null) {
				User user = (User)value;
				// For example, name Admin with login admin shows as "Admin (admin)"; null values
				// keep the default text.
				setText(user.getName() + " (" + user.getLoginName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			return this;
		}
	}
}
