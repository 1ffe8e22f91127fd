package com.priretec.courier.manager;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.manager.provider.AbonentGroupProvider;
import com.priretec.courier.manager.provider.ExternalOrgProvider;
import com.priretec.courier.manager.provider.LocalOrgProvider;
import com.priretec.courier.manager.provider.OrgProvider;
import com.priretec.courier.manager.provider.RecipientListProvider;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * RU: Диспетчер абонентов/организаций.
 * EN: Subscriber/organization manager.
 * 
 */
public class OrgManager extends Manager {
	/**
	 * One provider instance per kind is created once in init() and reused for every call.
	 * orgProvider and abonentGroupProvider are handed these same instances in init(), so reassign
	 * a field only together with that wiring.
	 */
	private OrgProvider orgProvider;
	private LocalOrgProvider localOrgProvider;
	private ExternalOrgProvider externalOrgProvider;
	private AbonentGroupProvider abonentGroupProvider;
	private RecipientListProvider recipientListProvider;
	
	/**
	 * Package-private: instances can be created only from within com.priretec.courier.manager.
	 */
	OrgManager(){
		init();
	}
	
	/**
	 * All five providers are constructed before any wiring, so the setters receive live instances
	 * rather than null. orgProvider gets both the local and the external provider.
	 * abonentGroupProvider shares the same externalOrgProvider that this manager calls directly.
	 */
	private void init(){
		orgProvider = new OrgProvider();
		localOrgProvider = new LocalOrgProvider();
		externalOrgProvider = new ExternalOrgProvider();
		abonentGroupProvider = new AbonentGroupProvider();
		recipientListProvider = new RecipientListProvider();
		
		orgProvider.setLocalOrgProvider(localOrgProvider);
		orgProvider.setExternalOrgProvider(externalOrgProvider);
		abonentGroupProvider.setExternalOrgProvider(externalOrgProvider);
	}
	
	/**
	 * RU: Возвращает экземпляр организации по идентификатору.
	 * EN: Returns an instance of the organization by ID.
	 * @param id - id
	 * @return Org
	 * @throws SQLException
	 */
	public Org getOrg(int id) throws SQLException{
		// Every method asks getDBMS() at call time instead of keeping the result, so each call
		// uses whatever the inherited Manager supplies at that moment.
		return orgProvider.getOrg(getDBMS(), id);
	}

	/**
	 * RU: Возвращает экземпляр организации по имени организации в системе.
	 * EN: Returns an instance of the organization by organization name in the system.
	 * @param sysname - name
	 * @return Org
	 * @throws SQLException
	 */
	public Org getOrgBySystemName(String sysname) throws SQLException{
		return orgProvider.getOrgBySystemName(getDBMS(), sysname);
	}
	
	/**
	 * RU: Возвращает экземпляр контрагента по ID.
	 * EN: Returns an instance of an external organization by ID.
	 * @param id ID
	 * @return ExternalOrg
	 * @throws SQLException
	 */
	public ExternalOrg getExternalOrg(int id) throws SQLException{
		return externalOrgProvider.getExternalOrg(getDBMS(), id);
	}
	
	/**
	 * RU: Возвращает экземпляр контрагента по имени контрагента в системе.
	 * EN: Returns an instance of an external organization by an external organization name in the system.
	 * @param sysname - name
	 * @return ExternalOrg
	 * @throws SQLException
	 */
	public ExternalOrg getExternalOrgBySystemName(String sysname) throws SQLException{
		return externalOrgProvider.getExternalOrgBySystemName(getDBMS(), sysname);
	}
	
	/**
	 * RU: Возвращает экземпляр контрагента по его имени.
	 * EN: Returns an instance of an external organization by its name.
	 * @param name - наименование
	 * @return ExternalOrg
	 * @throws SQLException
	 */
	public ExternalOrg getExternalOrgByName(String name) throws SQLException{
		return externalOrgProvider.getExternalOrgByName(getDBMS(), name);
	}
	
	/**
	 * RU: Возвращает список контрагентов по соглашению.
	 * EN: Returns a list of counterparties by agreement.
	 * @param agreement - соглашение
	 * @return List<ExternalOrg>
	 * @throws SQLException
	 */
	public List<ExternalOrg> getExternalOrgsByExchangeAgreement(ExchangeAgreement agreement) throws SQLException{
		return externalOrgProvider.getExternalOrgsByExchangeAgreement(getDBMS(), agreement);
	}

	/**
	 * RU: Возвращает список организаций, обслуживающих папку
	 * EN: Returns a list of organizations serving the folder
	 * @return List<ExternalOrg>
	 * @throws SQLException
	 */
	public List<ExternalOrg> getOrgsByFolderType(FolderType folderType) throws SQLException{
		// Despite the name, the lookup goes through externalOrgProvider and yields only
		// ExternalOrg entries.
		return externalOrgProvider.getOrgsByFolderType(getDBMS(), folderType);
	}


	/**
	 * RU: Возвращает список всех доступных контрагентов
	 * EN: Returns a list of all available counterparties
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getExternalOrgList() throws EDBException {
		// No user-group filter is applied here. getAvailableAbonents uses this full list only for
		// groups with access to all orgs.
		return externalOrgProvider.getExternalOrgList(getDBMS());
	}
	
	/**
	 * Returns a list of all counterparties serviced as thick, without their accompanying abonents
	 * Возвращает список всех контрагентов, обслуживаемых как толстые, без их сопутствующих абонентов
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getThickExternalOrgList() throws EDBException {
		return externalOrgProvider.getThickExternalOrgList(getDBMS());
	};

	/**
	 * Returns a list of all counterparties served as thin, without their corresponding abonents
	 * Возвращает список всех контрагентов, обслуживаемых как тонкие, без сопутствующих им абонентов
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getThinExternalOrgList() throws EDBException {
		return externalOrgProvider.getThinExternalOrgList(getDBMS());
	};

	/**
	 * RU: Проверяет наличие какого-либо обмена у данной группы пользователей
	 * EN: Checks for any exchange in this group of users
	 *
	 * @param ug UserGroup
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isWEExchangeAvailable(UserGroup ug) throws SQLException {
		// A group with access to all orgs is not checked against its own bindings; the answer is
		// then whether any such exchange exists at all. Otherwise only the group's own external
		// orgs count. ug must be non-null, since it is dereferenced first.
		return !ug.isToAllOrgsAccess()
					?	externalOrgProvider.isWEExchangeAvailable(getDBMS(), ug)
					:	externalOrgProvider.isWEExchangeAny(getDBMS());
	}

	/**
	 * RU: Возвращает список всех доступных контрагентов, у которых имя содержит переданную строку
	 * EN: Returns a list of all available counterparties whose name contains the supplied string
	 * @param cond - строка для поиска
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getFilteredExternalOrgList(String cond) throws EDBException {
		return externalOrgProvider.getFilteredExternalOrgList(getDBMS(), cond);
	}
	
	/**
	 * RU: Возвращает список контрагентов местной организации.
	 * EN: Returns a list of counterparties of the local organization.
	 * @param lo - организация
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getExternalOrgs(LocalOrg lo) throws EDBException{
		return externalOrgProvider.getExternalOrgs(getDBMS(), lo);
	}

	/**
	 * RU: Возвращает список контрагентов местной организации.
	 * EN: Returns a list of counterparties of the local organization.
	 * @param lo - организация
     * @return List<ExternalOrg>
	 * @throws EDBException
     */
	public List<ExternalOrg> getExternalOrgsByLocalOrg(LocalOrg lo) throws EDBException{
		return externalOrgProvider.getExternalOrgsByLocalOrg(getDBMS(), lo);
	}

	/**
	 * RU: Возвращает список контрагентов для группы абонентов.
	 * EN: Returns a list of contractors for a group of subscribers.
	 * @param abonentGroup - группа абонентов
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getExternalOrgs(AbonentGroup abonentGroup) throws EDBException {
		return externalOrgProvider.getExternalOrgs(getDBMS(), abonentGroup);
	}
	
	/**
	 * RU: Возвращает список контрагентов для группы пользователей.
	 * EN: Returns a list of counterparties for a group of users.
	 * @param ug - группа пользователей
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getExternalOrgs(UserGroup ug) throws EDBException {
		return externalOrgProvider.getExternalOrgs(getDBMS(), ug);
	}

	/**
	 * RU: Возвращает список контрагентов для списка рассылки (с учетом прав доступа).
	 * EN: Returns a list of contractors for the mailing list (considering access rights).
	 * @param recipientList - список рассылки
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getExternalOrgs(RecipientList recipientList) throws EDBException {
		return externalOrgProvider.getExternalOrgs(getDBMS(), recipientList);
	}
	
	/**
	 * RU: Возвращает список контрагентов для списка рассылки для группы пользователей (с учетом прав доступа).
	 * EN: Returns a list of contractors for the mailing list for a user group (taking into account access rights).
	 * @param recipientList - список рассылки
	 * @param ug - группа пользователей
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getExternalOrgs(RecipientList recipientList, UserGroup ug) throws EDBException {
		return externalOrgProvider.getExternalOrgs(getDBMS(), recipientList, ug);
	}
	
	/**
	 * RU: Определяет, есть ли в базе только одна организация контрагента.
	 * EN: Determines if there is only one organization of the contractor in the database.
	 * @return boolean
	 */
	public boolean isOnlyOneExternalOrg() throws SQLException{
		return externalOrgProvider.isOnlyOneExternalOrg(getDBMS());
	}
	
	/**
	 * RU: Возвращает список доступных абонентов для указанной группы пользователей.
	 * EN: Returns a list of available subscribers for the specified usergroup.
	 * @param userGroup - группа пользователей
	 * @return List<ExternalOrg>
	 * @throws EDBException
	 */
	public List<ExternalOrg> getAvailableAbonents(UserGroup userGroup) throws EDBException{
		// Same split as isWEExchangeAvailable: all-orgs access returns the full list, otherwise
		// only the orgs bound to the group. userGroup must be non-null.
		return userGroup.isToAllOrgsAccess()
					?	getExternalOrgList()
					:	getExternalOrgs(userGroup);
	}
	
	/**
	 * RU: Возвращает экземпляр местной организации по идентификатору.
	 * EN: Returns an instance of the local organization by ID.
	 * @param id - id
	 * @return LocalOrg
	 * @throws SQLException
	 */
	public LocalOrg getLocalOrg(int id) throws SQLException{
		return localOrgProvider.getLocalOrg(getDBMS(), id);
	}

	/**
	 * RU: Возвращает экземпляр местной организации по имени организации в системе.
	 * EN: Returns an instance of the local organization by organization name in the system.
	 * @param sysname - name
	 * @return LocalOrg
	 * @throws SQLException
	 */
	public LocalOrg getLocalOrgBySystemName(String sysname) throws SQLException{
		return localOrgProvider.getLocalOrgBySystemName(getDBMS(), sysname);
	}
	
	/**
	 * RU: Возвращает список всех доступных местных организаций.
	 * EN: Returns a list of all available local organizations.
	 * @return List<LocalOrg>
	 * @throws EDBException
	 */
	public List<LocalOrg> getLocalOrgList() throws EDBException {
		return localOrgProvider.getLocalOrgList(getDBMS());
	}

	/**
	 * RU: Возвращает список всех не заблокированных местных организаций
	 * EN: Returns a list of all non-blocked local organizations
	 * @return List<LocalOrg>
	 * @throws EDBException
	 */
	public List<LocalOrg> getNotLockedLocalOrgList() throws EDBException {
		return localOrgProvider.getNotLockedLocalOrgList(getDBMS());
	}

	/**
	 * RU: Возвращает список местных организаций, доступных пользователю с учетом прав доступа.
	 * EN: Returns a list of local organizations available to the user, taking into account access rights.
	 * @param user - пользователь
	 * @return List<LocalOrg>
	 * @throws EDBException
	 */
	public List<LocalOrg> getLocalOrgsByUser(User user) throws EDBException{
		return localOrgProvider.getLocalOrgsByUser(getDBMS(), user);
	}
	
	/**
	 * RU: Возвращает список всех местных организаций, доступных пользователю.
	 * EN: Returns a list of all local organizations available to the user.
	 * @param user - пользователь
	 * @return List<LocalOrg>
	 * @throws EDBException
	 */
	public List<LocalOrg> getAllLocalOrgsByUser(User user) throws EDBException{
		return localOrgProvider.getAllLocalOrgsByUser(getDBMS(), user);
	}
	
	/**
	 * RU: Возвращает список доступных организаций по соглашению.
	 * EN: Returns a list of available organizations under the agreement.
	 * @param agreement - соглашение
	 * @return List<LocalOrg>
	 * @throws SQLException
	 */
	public List<LocalOrg> getLocalOrgsByExchangeAgreement(ExchangeAgreement agreement) throws SQLException{
		return localOrgProvider.getLocalOrgsByExchangeAgreement(getDBMS(), agreement);
	}
	
	/**
	 * RU: Возвращает список групп абонентов.
	 * EN: Returns a list of groups of subscribers.
	 * @return List<AbonentGroup>
	 * @throws EDBException
	 */
	public List<AbonentGroup> getAbonentGroups() throws EDBException {
		return abonentGroupProvider.getAbonentGroups(getDBMS());
	}
	
	/**
	 * RU: Возвращает группу абонентов по наименованию.
	 * EN: Returns a group of subscribers by name.
	 * @param name - наименование
	 * @return AbonentGroup
	 * @throws SQLException
	 */
	public AbonentGroup getAbonentGroup(String name) throws SQLException {
		return abonentGroupProvider.getAbonentGroup(getDBMS(), name);
	}
	
	/**
	 * RU: Возвращает группу абонентов по идентификатору.
	 * EN: Returns a group of subscribers by ID.
	 * @param id - идентификатор
	 * @return AbonentGroup
	 * @throws SQLException
	 */
	public AbonentGroup getAbonentGroup(int id) throws SQLException {
		return abonentGroupProvider.getAbonentGroup(getDBMS(), id);
	}
	
	/**
	 * RU: Возвращает список групп абонентов, доступных для группы пользователей.
	 * EN: Returns a list of subscriber groups available to the user group.
	 * @param ug - группа пользователей
	 * @return List<AbonentGroup>
	 * @throws EDBException
	 */
	public List<AbonentGroup> getAbonentGroups(UserGroup ug) throws EDBException {
		return abonentGroupProvider.getAbonentGroups(getDBMS(), ug);
	}
	
	/**
	 * RU: Возвращает список групп абонентов, доступных для местной организации, либо входит в группы абонентов, управляемых данной организацией.
	 * EN: Returns a list of subscribers groups available for the local organization, or belongs to subscribers groups managed by this organization.
	 * @param org - местная организация
	 * @return List<AbonentGroup>
	 * @throws EDBException
	 */
	public List<AbonentGroup> getAbonentGroups(LocalOrg org) throws EDBException{
		return abonentGroupProvider.getAbonentGroups(getDBMS(), org);
	}
	
	/**
	 * RU: Возвращает список групп абонентов, в состав которых входит контрагент либо в которых организация-контрагент имеет собственную прокладку.
	 * EN: Returns a list of subscribers groups that contain the counterparty or in which the contractor-organization has its own backing.
	 * @param org - организация контрагента
	 * @return List<AbonentGroup>
	 * @throws EDBException
	 */
	public List<AbonentGroup> getAbonentGroups(ExternalOrg org) throws EDBException{
		return abonentGroupProvider.getAbonentGroups(getDBMS(), org);
	}

	/**
	 * RU: Возвращает список групп абонентов, в которых имеются контрагенты, принадлежащие списку рассылки.
	 * EN: Returns a list of subscribers groups that contain contractors belonging to the mailing list.
	 * @param rlist - список рассылки
	 * @return List<AbonentGroup>
	 * @throws EDBException
	 */
	public List<AbonentGroup> getAbonentGroups(RecipientList rlist) throws EDBException {
		return abonentGroupProvider.getAbonentGroups(getDBMS(), rlist);
	}

	/**
	 * RU: Возвращает список групп абонентов, в которых имеются контрагенты, подключенные через данную сеть.
	 * EN: Returns a list of subscribers groups that contain contractors connected over the network.
	 * @param networkAccess - сеть
	 * @return List<AbonentGroup>
	 * @throws EDBException
	 */
	public List<AbonentGroup> getAbonentGroups(NetworkAccess networkAccess) throws EDBException {
		return abonentGroupProvider.getAbonentGroups(getDBMS(), networkAccess);
	}
	
	/**
	 * RU: Назначает список доступных организации групп абонентов.
	 * EN: Assigns a list of available organization of subscriber groups.
	 * @param org - организация
	 * @param abonentGroups - Назначаемые группы абонентов
	 * @throws SQLException
	 */
	public void setAbonentGroups(LocalOrg org, List<AbonentGroup> abonentGroups) throws SQLException {
		abonentGroupProvider.setAbonentGroups(getDBMS(), org, abonentGroups);
	}
	
	/**
	 * RU: Возвращает список контрагентов, относящихся к определенной группе абонентов, доступных местной организации.
	 * EN: Returns a list of contractors belonging to a specific group of subscribers available to the local organization.
	 * @param org - местная организация
	 * @param abonentGroup - группа абонентов
	 * @return List<ExternalOrg>
	 * @throws SQLException
	 */
	public List<ExternalOrg> getAbonents(LocalOrg org, AbonentGroup abonentGroup) throws SQLException{
		return abonentGroupProvider.getAbonents(getDBMS(), org, abonentGroup);
	}

	/**
	 * RU: Назначает список контрагентов для группы абонентов.
	 * EN: Assigns a list of contractors for the group of subscribers.
	 * @param abonentGroup - группа абонентов
	 * @param orgs - контрагенты
	 * @throws SQLException
	 */
	public void setAbonents(AbonentGroup abonentGroup , List<ExternalOrg> orgs) throws SQLException {
		abonentGroupProvider.setAbonents(getDBMS(), abonentGroup, orgs);
	}

	/**
	 * RU: Включает контрагента в группу абонентов.
	 * EN: Includes the party in the group of subscribers.
	 * @param abonentGroup - группа абонентов
	 * @param org - контрагент
	 * @throws SQLException
	 */
	public void addAbonent(AbonentGroup abonentGroup, ExternalOrg org) throws SQLException {
		abonentGroupProvider.addAbonent(getDBMS(), abonentGroup, org);
	}

	/**
	 * RU: Исключает контрагента из группы абонентов.
	 * EN: Excludes the party from the group of subscribers.
	 * @param abonentGroup - группа абонентов
	 * @param org - контрагент
	 * @throws SQLException
	 */
	public void deleteAbonent(AbonentGroup abonentGroup, ExternalOrg org) throws SQLException {
		abonentGroupProvider.deleteAbonent(getDBMS(), abonentGroup, org);
	}
	
	/**
	 * RU: Назначает список доступных пользователю групп абонентов.
	 * EN: Assigns a list of subscriber groups available to the user.
	 * @param userGroup - группа пользователей
	 * @param abonentGroups - назначаемые группы абонентов
	 * @throws SQLException
	 */
	public void setAbonentGroups(UserGroup userGroup, List<AbonentGroup> abonentGroups) throws SQLException {
		abonentGroupProvider.setAbonentGroups(getDBMS(), userGroup, abonentGroups);
	}
	
	/**
	 * RU: Возвращает количество созданных документов.
	 * EN: Returns the number of documents created.
	 * @param org - организация
	 * @return int
	 * @throws SQLException
	 */
	public int getNumOfCreatedDocs(Org org) throws SQLException{
		// Takes any Org, but the count always comes from localOrgProvider.
		return localOrgProvider.getNumOfCreatedDocs(getDBMS(), org);
	}

	/**
	 * Narrows the recipients from the list and group to those that are also counterparties of
	 * currentOrg. A null currentOrg skips the narrowing. Example: the list gives [A, B, C] and
	 * currentOrg has [B, C, D], so the result is [B, C] in the original order.
	 */
	public List<ExternalOrg> getRecipients(RecipientList recipientList, UserGroup userGroup, LocalOrg currentOrg) throws SQLException {
		List<ExternalOrg> recipients = getRecipients(recipientList, userGroup);
		if(currentOrg != null) {
			// retainAll below changes the list returned by getRecipients in place and matches by
			// ExternalOrg.equals. That list must support removal, otherwise
			// UnsupportedOperationException is thrown.
			List<ExternalOrg> abonents = getExternalOrgs(currentOrg);
			// Оставляем только тех получателей, которые есть в списке организации.
			recipients.retainAll(abonents);
		}
		return recipients;
	}
	
	/**
	 * Picks the query from two flags. A "to all" list means everything the group may see, which is
	 * itself split on the all-orgs flag. Otherwise, a group with all-orgs access gets the list's
	 * members without a group filter, and any other group gets the list's members limited by the
	 * group. Both arguments are dereferenced on every path, so neither may be null.
	 */
	private List<ExternalOrg> getRecipients(RecipientList recipientList, UserGroup userGroup) throws SQLException {
		List<ExternalOrg> availableAbonents;
		if(recipientList.isToAll())
			availableAbonents = getAvailableAbonents(userGroup);
		else if (userGroup.isToAllOrgsAccess())
			availableAbonents = getExternalOrgs(recipientList);
		else
			availableAbonents = getExternalOrgs(recipientList, userGroup);
		
		return availableAbonents;
	}
	
	/**
	 * RU: Возвращает список всех доступных списков рассылки.
	 * EN: Returns a list of all available mailing lists.
	 * @return List<RecipientList>
	 * @throws EDBException
	 */
	public List<RecipientList> getRecipientLists() throws EDBException {
        return recipientListProvider.getRecipientLists(getDBMS());
	}

	/**
	 * Возвращает список рассылки по идентификатору
	 *
	 * @param id
	 *            RecipientList.id
	 * @return RecipientList
	 * @throws SQLException
	 */
	public RecipientList getRecipientList(int id) throws SQLException {
		return recipientListProvider.getRecipientList(getDBMS(), id);
	}

	/**
	 * RU: Имеется ли группа абонентов, связанная со списком рассылки через тип документа.
	 * EN: Is there a group of subscribers associated with the mailing list through the document type?
	 * @param recipientList
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean isHaveAssignedDocTypes(RecipientList recipientList) throws SQLException {
		return recipientListProvider.isHaveAssignedDocTypes(getDBMS(), recipientList);
	}

	/**
	 * RU: Устанавливает список групп абонентов для списка рассылки.
	 * EN: Establishes a list of groups of subscribers for the mailing list.
	 * @param recipientList список рассылки
	 * @param abonentGroups назначаемые группы абонентов
	 * @throws SQLException
	 */
	public void setAbonentGroups(RecipientList recipientList, List<AbonentGroup> abonentGroups) throws SQLException {
		// Unlike the LocalOrg and UserGroup overloads, this one goes through AccessManager with
		// the type name "RecipientList" rather than through abonentGroupProvider.
		AccessManager.setAccess(getDBMS(), "RecipientList", recipientList, abonentGroups);
	}

	/**
	 * Collects the orgs tied to the key from both providers into a new list, local orgs first and
	 * then external ones. Nothing is deduplicated. An empty result means neither provider returned
	 * any.
	 */
	public List<Org> getOrgsOwned(AbstractKey<?> key) throws EDBException {
		List<Org> result = new ArrayList<Org>();
		result.addAll(localOrgProvider.getOrgsOwned(getDBMS(), key));
		result.addAll(externalOrgProvider.getOrgsOwned(getDBMS(), key));
		return result;
	}

}
