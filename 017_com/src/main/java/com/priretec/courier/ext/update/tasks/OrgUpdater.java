/*
 * Applies one parsed organization document to the database. It finds or creates the local
 * organization and, when a bank system name is given, the external one. It then writes names,
 * exchange agreements, crypto and sign keys, folder and user access, abonent group membership and
 * dictionary updates. Lookups follow one pattern: catch EDBObjectNotFound, then build a new object
 * and save it at once. The key methods read the crypto or sign algorithm from the organization's
 * exchange agreement, which configureLocalOrg or configureExternalOrg sets, so those run first.
 */
package com.priretec.courier.ext.update.tasks;

import com.priretec.courier.admin.NewOrg;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Обновление организации.
 * */
class OrgUpdater
{
	private static final String BANK_SYSTEM_NAME = "BANK_SYSTEMNAME";
	private static final String SYSTEM_NAME = "SystemName";
	private static final String USE_FLAG = "1";
	
	private OrgDoc doc;
	private String orgToReplace;

	/**
	 * Dictionary updaters in the order updateDicts runs them: all dictUpdate elements first, then
	 * all dictTableUpdate elements, each group in document order, because of the call order in the
	 * constructor.
	 */
	private List dictUpdates = new ArrayList();
	
	OrgUpdater(OrgDoc doc) throws Exception
	{
		this.doc = doc;
		
		File config = UpdateClient.getConfigFile();
		Document xdoc = DOMTools.createDocument(false, config);
		Element xroot = xdoc.getDocumentElement();

		orgToReplace = xroot.getAttribute("replaceOrgIfExist");

		initDictUpdate(xroot);
		initDictTableUpdate(xroot);
	}

	private void initDictTableUpdate(Element xroot) throws Exception
	{
		// getElementsByTagName matches elements at any depth under the root, not only its direct
		// children.
		NodeList xlist = xroot.getElementsByTagName("dictTableUpdate");
		int n = xlist.getLength();
		for(int i = 0; i < n; i++) {
			dictUpdates.add(new DictTableUpdate((Element)xlist.item(i)));
		}
	}

	private void initDictUpdate(Element xroot) throws Exception
	{
		NodeList xlist = xroot.getElementsByTagName("dictUpdate");
		int n = xlist.getLength();
		for(int i = 0; i < n; i++) {
			dictUpdates.add(new DictUpdate((Element)xlist.item(i)));
		}
	}
	
	/**
	 * Lookup order is the replaceOrgIfExist name, then the document's SystemName, and only if
	 * neither exists a new organization from NewOrg.readXML(false). When the second lookup
	 * matches, that existing organization is returned, and configureLocalOrg later overwrites its
	 * name and settings.
	 */
	LocalOrg getLocalOrg() throws Exception
	{
		LocalOrg result;
		try {
			result = LocalOrg.getLocalOrgBySystemName(orgToReplace);
		} catch(EDBObjectNotFound ex) {
			try {
				result = LocalOrg.getLocalOrgBySystemName(doc.getFieldValue(SYSTEM_NAME));
			} catch(EDBObjectNotFound exNotFound) {
				ConfigProp prop = new ConfigProp("courier.cfg");
				// Installs courier.cfg as the default config before NewOrg.readXML and replaces
				// any default set earlier; getExternalOrg instead keeps an existing default.
				ConfigProp.setDefaultConfig(prop);
				result = (LocalOrg)NewOrg.readXML(false);
			}
		}
		return result;
	}
	
	/**
	 * Returns null when BANK_SYSTEMNAME is null or empty, and setAbonentAccess then does nothing.
	 */
	ExternalOrg getExternalOrg() throws Exception
	{
		String extOrgSystemName = doc.getFieldValue(BANK_SYSTEM_NAME);
		ExternalOrg result = null;
		if(
				extOrgSystemName != null &&
				extOrgSystemName.length() != 0
			) {
			try {
				result = ExternalOrg.getExternalOrgBySystemName(extOrgSystemName);
			} catch(EDBObjectNotFound ex) {
				ConfigProp prop = ConfigProp.getDefaultConfig();
				if(prop == null) {
					prop = new ConfigProp("courier.cfg");
					ConfigProp.setDefaultConfig(prop);
				}
				result = (ExternalOrg)NewOrg.readXML(true);
				// A null system name marks the organization as newly built; setAbonentAccess
				// checks it to call configureExternalOrg, which assigns the real name.
				result.setSystemName(null);
			}
		}
		return result;
	}
	
	/**
	 * The root folder takes the new organization name and is saved before the organization itself.
	 */
	void configureLocalOrg(LocalOrg org) throws SQLException
	{
		org.setName(doc.getFieldValue("Name"));
		org.setSystemName(doc.getFieldValue(SYSTEM_NAME));
		String agreementId = doc.getFieldValue("Format");
		ExchangeAgreement agreement = ExchangeAgreement.getExchangeAgreement(agreementId);
		org.setExchangeAgreement(agreement);
		RootFolder rootFolder = org.getRootFolder();
		rootFolder.setName(org.getName());
		rootFolder.save();
		org.save();
	}

	void configureExternalOrg(ExternalOrg org) throws SQLException
	{
		org.setName(doc.getFieldValue("BANK"));
		org.setSystemName(doc.getFieldValue(BANK_SYSTEM_NAME));
		String webClient = doc.getFieldValue("WEBClient");
		// Only the value "1" turns the thin client on. Any other value turns it off, and a missing
		// field leaves the setting as it was.
		if(webClient != null) {
			org.setUsesThinClient(
				USE_FLAG.compareTo(webClient) == 0
				);
		}
		String agreementId = doc.getFieldValue("FormatBank");
		ExchangeAgreement agreement = ExchangeAgreement.getExchangeAgreement(agreementId);
		org.setExchangeAgreement(agreement);
		org.save();
	}

	/**
	 * The key table is applied first and the single CryptoKey field second, so a non-empty field
	 * replaces the whole list from the table with just that one key.
	 */
	void setCryptoKeysForLocalOrg(LocalOrg org) throws SQLException
	{
		setCryptoKeys(org, doc.getTableValue("cryptoClient"));
		setCryptoKey(org);
	}

	/**
	 * The field value serves as both the reference and the name of the key.
	 */
	private void setCryptoKey(Org org) throws SQLException
	{
		String keyRef = doc.getFieldValue("CryptoKey");
		if(keyRef != null && keyRef.length() != 0) {
			CryptoAlgorithm keyAlg = org.getExchangeAgreement().getCryptoAlgorithm();
			CryptoKey key = getCryptoKey(keyRef, keyRef, keyAlg);
			List keys = new ArrayList();
			keys.add(key);
			org.setCryptoKeyList(keys);
		}
	}
	
	void setCryptoKeysForExternalOrg(ExternalOrg org) throws SQLException
	{
		setCryptoKeys(org, doc.getTableValue("crypto"));
		setCryptoKey(org);
	}
	
	/**
	 * A null table leaves the key list untouched, while an empty table sets an empty list.
	 */
	private void setCryptoKeys(Org org, List curtable) throws SQLException
	{
		if(curtable != null) {
			List keys = new ArrayList();
			Iterator iter = curtable.iterator();
			while(iter.hasNext()) {
				Map row = (Map)iter.next();
				String keyRef = (String)row.get("CryptoKey");
				String keyName = (String)row.get("CryptoKeyName");
				CryptoAlgorithm keyAlg = org.getExchangeAgreement().getCryptoAlgorithm();
				CryptoKey ckey = getCryptoKey(keyRef, keyName, keyAlg);
				keys.add(ckey);
			}
			org.setCryptoKeyList(keys);
		}
	}

	/**
	 * Finds a key by its public reference, or creates and saves one whose public and private
	 * references are both keyRef. The name falls back to keyRef when keyName is null or empty: ref
	 * "K1" with name "" gives a key named "K1".
	 */
	private CryptoKey getCryptoKey(String keyRef, String keyName, CryptoAlgorithm keyAlg) throws SQLException
	{
		CryptoKey ck;
		try {
			ck = CryptoKey.getCryptoKeyByPublicKey(keyRef);
		} catch(EDBObjectNotFound ex) {
			ck = new CryptoKey();
			ck.setName(
					(keyName == null || keyName.length() == 0) ?
							keyRef: keyName
					);
			ck.setPublicKeyRef(keyRef);
			ck.setPrivateKeyRef(keyRef);
			ck.setCryptoAlgorithm(keyAlg);
			ck.save();
		}
		return ck;
	}
	
	/**
	 * For each user group whose ACL has no entry for the root folder, adds one with access level 2
	 * and saves that ACL. Existing entries keep their level.
	 */
	void setOrgFolderAccess(LocalOrg org) throws SQLException
	{
		List groups = UserGroup.getUserGroupList();
		DBMS db = Folder.getDBMS();
		Folder folder = org.getRootFolder();
		Iterator it = groups.iterator();
		while(it.hasNext()) {
			UserGroup group = (UserGroup)it.next();
			FolderACL acl = FolderACL.getFolderACL(db, group);
			FolderACL.AccessControl ac = acl.getAccessControl(folder);
			if(ac == null) {
				ac = new FolderACL.AccessControl(folder);
				ac.setAccessLevel(2);
				acl.addAccessControl(ac);
				acl.save(db, group);
			}
		}
	}
	
	/**
	 * Appends the organization to each user's current list of local organizations and skips users
	 * who already have it, so repeated runs add no duplicates.
	 */
	void setLocalOrgAccess(LocalOrg org) throws SQLException
	{
		List users = User.getUserList();
		Iterator iter = users.iterator();
		while(iter.hasNext()) {
			User user = (User)iter.next();
			List orgs = LocalOrg.getLocalOrgsByUser(user);
			if(!orgs.contains(org)) {
				orgs.add(org);
				AccessManager.setAccess("LocalOrg",
									user, orgs);
			}
		}
	}
	
	void setSignKeysForLocalOrg(LocalOrg org) throws SQLException
	{
		setSignKeys(org, doc.getTableValue("Signs"), true);
	}

	void setSignKeysForExternalOrg(ExternalOrg org) throws SQLException
	{
		setSignKeys(org, doc.getTableValue("signsBank"), false);
	}

	/**
	 * Rows become key-level pairs in table order, and the result replaces the organization's list;
	 * a null table changes nothing.
	 */
	void setSignKeys(Org org, List curtable, boolean setAccessForUsers) throws SQLException
	{
		if(curtable != null) {
			List signkeys = new ArrayList();
			Iterator iter = curtable.iterator();
			while(iter.hasNext()) {
				Map row = (Map)iter.next();
				String publickey = (String)row.get("SignKey");
				String levelName = (String)row.get("SignLevel");
				String signname = (String)row.get("SignName");
				SignAlgorithm keyAlg = org.getExchangeAgreement().getSignAlgorithm();
				SignKey signKey = initSignKey(publickey, keyAlg, signname,
											setAccessForUsers);
				signkeys.add(
					new SignKeyLevel(signKey,
							SignLevel.getSignLevelByName(levelName))
					);
			}
			SignKeyLevel.setListForOrg(org, signkeys);
		}
	}

	/**
	 * Finds a key by public key, algorithm name and provider, or creates one. With
	 * setAccessForUsers the user list is read again for each key, and each user who lacks the key
	 * gets it added.
	 */
	private SignKey initSignKey(String publickey, SignAlgorithm keyAlg,
			String signname, boolean setAccessForUsers)
	throws SQLException
	{
		SignKey signKey;
		try {
			signKey = SignKey.getSignKeyByPublicKey(
							publickey,
							keyAlg.getAlgName(),
							keyAlg.getProvider()
						);
		} catch(EDBObjectNotFound ex) {
			signKey = new SignKey();
			signKey.setName(signname);
			signKey.setPublicKeyRef(publickey);
			signKey.setSignAlgorithm(keyAlg);
			signKey.save();
		}
		if(setAccessForUsers) {
			List users = User.getUserList();
			Iterator uiter = users.iterator();
			while(uiter.hasNext()) {
				User user = (User)uiter.next();
				List accKeys = SignKey.getSignKeysByUser(user);
				if(!accKeys.contains(signKey)) {
					accKeys.add(signKey);
					AccessManager.setAccess("SignKey",
										user, accKeys);
				}
			}
		}
		return signKey;
	}
	
	/**
	 * Each updater receives the organization's system name, which configureLocalOrg has set when
	 * it ran first.
	 */
	public void updateDicts(LocalOrg org) throws Exception
	{
		Iterator it = dictUpdates.iterator();
		while(it.hasNext()) {
			DictUpdate dictUpdate = (DictUpdate)it.next();
			dictUpdate.updateDict(org.getSystemName(), doc);
		}
	}
	
	/**
	 * Sets up the bank organization and its keys. When GROUPCL is given, it adds the bank to that
	 * abonent group, makes that group the local organization's only abonent group and turns off
	 * access to all organizations. Without GROUPCL the local organization's abonent settings stay
	 * as they were.
	 */
	public void setAbonentAccess(LocalOrg org) throws Exception
	{
		ExternalOrg extOrg = getExternalOrg();
		if(extOrg != null) {
			if(extOrg.getSystemName() == null) {
				configureExternalOrg(extOrg);
			}
			setCryptoKeysForExternalOrg(extOrg);
			setSignKeysForExternalOrg(extOrg);
			String groupName = doc.getFieldValue("GROUPCL");
			if(groupName != null && groupName.length() != 0) {
				AbonentGroup abonentGroup = initAbonentGroup(groupName);
				List abonents = abonentGroup.getAbonents();
				if(!abonents.contains(extOrg)) {
					abonents.add(extOrg);
					abonentGroup.setAbonents(abonents);
				}
				List groups = new ArrayList();
				groups.add(abonentGroup);
				org.setAbonentGroups(groups);
				org.setToAllOrgsAccess(false);
				org.save();
			}
		}
	}

	/**
	 * Gets the group by name, or creates and saves a new one.
	 */
	private AbonentGroup initAbonentGroup(String groupName) throws SQLException
	{
		AbonentGroup abonentGroup;
		try {
			abonentGroup = AbonentGroup.getAbonentGroup(groupName);
		} catch(EDBObjectNotFound ex) {
			abonentGroup = new AbonentGroup(groupName);
			abonentGroup.save();
		}
		return abonentGroup;
	}
}
