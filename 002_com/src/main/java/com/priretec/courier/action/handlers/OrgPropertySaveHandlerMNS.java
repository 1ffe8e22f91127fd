/*
 * Takes an edited organization-settings document and writes it into the application database.
 * SYSTEMNAME is normalized first, then the user confirms. invoke then configures, in fixed order:
 * the local organization (signature and encryption keys, mail or file network access, INN and KPP
 * attributes); an external mail-server organization; one external organization per taxtable row;
 * and two abonent groups linked to recipient lists, users and network access. Each stage catches
 * its own exceptions, shows and logs them, and returns, so stages already finished stay saved. All
 * helpers read the shared docContent field, which invoke sets before calling them. At the end it
 * updates Courier.cfg, sets the mail transport strategy from Config/mnsmail.cfg and offers a
 * restart.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.save.SaveOrg;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.si.transport.smtp.MNSJavaMailToFileTransportAccessContext;
import com.priretec.courier.si.transport.smtp.TransportStrategyNames;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.SignDocUtilsMNS;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.AccessManager;
import com.priretec.util.OldCoreUtils;
import com.priretec.util.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStore;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Обработчик нажатия для обоков МНС
 */
public class OrgPropertySaveHandlerMNS implements IOrgPropertyHandler {

    /**
     * Relative path, resolved against the process working directory; getStrategyName opens the
     * file by this string.
     */
    private static String mnsmailcfgFilePath = "Config/mnsmail.cfg";
    /**
     * Built once per handler from the path above; getStrategyName checks that this File can be
     * read before opening the path string.
     */
    private File mnsmailcfgFile = new File(mnsmailcfgFilePath);
	/**
	 * SYSTEMNAME of the local organization being saved; set by invoke and used afterwards by
	 * checkDoc, the rules import and setMailCryptoType.
	 */
	private String newAbonentSystemName;
	/**
	 * Placeholder SYSTEMNAME that invoke replaces with one built from INN and KPP; it is also
	 * passed to getLocalOrgProperty.
	 */
	private String CHANGE_ORG_SYSTEMNAME = "GKK000000";
	/**
	 * Exchange agreement name passed whenever a local or external organization is obtained from
	 * SaveOrg.
	 */
	private String DEFAULT_EXCHANGE_AGREMENT = "MNS";
	/**
	 * Transport type name for the SMTP/POP3 route. setNetworkAccess matches it case-insensitively;
	 * getTransportNetwork matches it exactly.
	 */
	private String ABONENT_TRANSPORT_TYPE = "MNSSMTPPriretecReport";
    /**
     * Transport type name for the file route, used only when the isFileTransport field is "1".
     */
    private String ABONENT_FILE_TRANSPORT_TYPE = "MNSJavaMailToFile";
	/**
	 * Recipient-list name, also used as the prefix of the tax abonent group name, which gets the
	 * tax code or padded region code appended.
	 */
	private String MNS_RECEPIENT_LIST ="ФНС";
	/**
	 * Prefix joined with TAXCODE or REGIONCODE to name the mail-server abonent group.
	 */
	private String SOS_PREFIX = "СОС";
	/**
	 * Recipient list that receives the mail-server abonent group; cleanAbonentGroups empties it
	 * before the group is rebuilt.
	 */
	private String SOS_RECEPIENT_LIST ="СОС_ФНС";
	/**
	 * Every field and table reader below depends on this, so invoke assigns it before anything
	 * else.
	 */
	public DocContent docContent;

	/**
	 * SIGN_VAR value that marks an encryption-only certificate row; setAbonentSignKey skips such
	 * rows so they never become signature keys.
	 */
	public static final String CRYPTOSIGNTYPE = "для шифрования";
    public static final String DOC_DICT_FIELD_TAXCODEREG = "TAXCODE";

    public static final int DICT_MODIFY_INSERT_OR_UPDATE = 0;

	/**
	 * Kept by execute so checkDoc can show validation errors; it stays null if invoke is called
	 * directly.
	 */
	private IActionAccess acc;
	/**
	 * Sign level name given to the signature keys of every tax organization.
	 */
	private String TAX_SIGN_TYPE = "Инспектор ФНС";

	/**
	 * Entry point from the action framework; acc must be an IEditActionAccess, otherwise the cast
	 * throws ClassCastException.
	 */
	public void execute(IActionAccess acc) {
		// Stored before invoke runs, because checkDoc builds its error display from this field.
		this.acc = acc;
		invoke(((IEditActionAccess) acc).getDocContent());
	}

	public void invoke(DocContent dc) {
		docContent = dc;
		// SYSTEMNAME is read before validation so that a bad value can be replaced and written
		// back into the document.
		newAbonentSystemName=dc.getField("SYSTEMNAME").getValue();
		// For example, a value of length 7 or the placeholder is rebuilt as INN + "_" + first KPP,
		// so INN 7701234567 with KPP 770101001 gives 7701234567_770101001.
		if (newAbonentSystemName.length()<10
				|| newAbonentSystemName.equalsIgnoreCase(CHANGE_ORG_SYSTEMNAME)) {//SYSTEMNAME некорректно - формируем из ИНН и КПП
			newAbonentSystemName = getLocalOrgSystemName();
			dc.getField("SYSTEMNAME").setValue(newAbonentSystemName);
		}
        // A refusal or failed check returns before any database write. The SYSTEMNAME field may
        // already have been rewritten above.
        if (!checkDoc()) {
            //не перезаписываем, если не разрешили
            return;
        }

        // One certificate store, of type "MSCertKeyStore", serves every key setup stage below; if
        // loading fails, nothing is saved.
        KeyStore keyStore;
		try {
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			// load(null) initializes the store without an input stream.
			keyStore.load(null);
		} catch (Exception ex) {
			String msg = "Ошибка получения хранилища сертификатов!";
			MsgBox.showErrorMessage(msg, ex);
			Log.error(msg, ex);
			return;
		}
		SaveOrg saveOrg = new SaveOrg();
		LocalOrg localOrg;

		//Обоки текущей организации
		try {
			//Таблица сертификатов шифрования
			IDocTable certabonent = docContent.getTable("certabonent");

				// Obtains the local organization for the new SYSTEMNAME from SaveOrg, passing the
				// placeholder name, the document NAME and the default agreement.
				localOrg = saveOrg.getLocalOrgProperty(newAbonentSystemName,
						CHANGE_ORG_SYSTEMNAME,dc.getField("NAME").getValue(), DEFAULT_EXCHANGE_AGREMENT);
				//сохранение обоков локальной организации
				saveOrg.setOrgFolderAccess(localOrg);
				//Устанавливаем список ключей подписи для организации
				SignManager signManager = Session.getCoreManager().getSignManager();
				// Resets the organization's signature key levels to an empty list. setSignKey
				// merges into the stored list, so resetting first makes only the rows of this
				// document remain.
				signManager.setSignKeyLevelListForOrg(localOrg, new ArrayList<SignKeyLevel>(1));
				//ключ подписи абонента
				setAbonentSignKey(saveOrg, localOrg, certabonent, keyStore, Session.getCoreManager().getUserManager().getUserList());
				//Сохранение ключа шифрования
				saveOrg.setCryptoKey(localOrg, getCryptoCertIdLocalOrgList(), keyStore);
				//добавление пользователя
				saveOrg.setUserAccess(localOrg);
				//Удаляем все сетевые доступы у организации
				saveOrg.deleteNetworkAccess(localOrg);

			//Сетевой доступ ПОВЕРЯЕМ isSMTPPOP3Transport сетевой доступ
			if(docContent.getField("isSMTPPOP3Transport").getValue().equals("1")){
				// Integer.parseInt throws on empty or non-numeric POP3POST or SMTPPOST values; the
				// outer catch then aborts the whole save at the local-organization stage. Both
				// transports may be configured, because the two flags are checked independently.
				setNetworkAccess(localOrg, ABONENT_TRANSPORT_TYPE,
						Integer.parseInt(docContent.getField("POP3POST").getValue()),
						Integer.parseInt(docContent.getField("SMTPPOST").getValue()),
						(docContent.getField("isAutorisation").getValue().equals("1")),
						docContent.getField("USERPASSWORD").getValue(),
						docContent.getField("USER").getValue(),
						docContent.getField("POSTSERV").getValue(),
						docContent.getField("EMAIL").getValue());
			}

            //				Сетевой доступ СОЗДАЕМ isFileTransport сетевой доступ
            if(docContent.getField("isFileTransport").getValue().equals("1")){
                // The file transport uses ROUTEFILETRANSPORT as the exchange folder and EMAIL as
                // the address.
                setFileNetworkAccess(localOrg, ABONENT_FILE_TRANSPORT_TYPE,
                        docContent.getField("ROUTEFILETRANSPORT").getValue(),
                        docContent.getField("EMAIL").getValue());
            }

				//ИНН организации
				saveOrg.setOrgInn(localOrg.getSystemName(), getOrgAttrib());
				//ИНН организации КПП
				saveOrg.setOrgKPP(localOrg.getSystemName(), getKppList());
				// Обновление локальной организации
				Session.getCoreManager().save(localOrg);

		} catch (Exception e) {
			// Any failure in the local-organization stage ends invoke here; steps already run are
			// not rolled back.
			String msg = "Ошибка настройки организации: " + dc.getField("NAME").getValue() + " !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		//Почтовый сервер
		ExternalOrg postOrg;
		// Holds the single mail-server organization; it is added only after all its steps succeed.
		List<ExternalOrg> postOrgs = new ArrayList<ExternalOrg>(1);
		try {
			// In one-window mode the mail server is named "SOS" + TAXCODE, otherwise "SOS" +
			// REGIONCODE; TAXCODE 7701 gives SOS7701.
			if (dc.getField("ISONEWINDOWS").getValue().equals("1")) {
				postOrg = saveOrg.getExternalOrgProperty("SOS" + dc.getField("TAXCODE").getValue(),
						"Почтовый сервер НО " + dc.getField("TAXCODE").getValue(),DEFAULT_EXCHANGE_AGREMENT);
			} else {
				postOrg = saveOrg.getExternalOrgProperty("SOS" + dc.getField("REGIONCODE").getValue(),
						"Почтовый сервер региона " + dc.getField("REGIONCODE").getValue(),DEFAULT_EXCHANGE_AGREMENT);
			}
			//Устанавливаем список ключей подписи для организации
			SignManager signManager = Session.getCoreManager().getSignManager();
			// Empties the stored sign key levels, then the certsos certificates become both
			// signature and encryption keys, with no users attached and with blocking off.
			signManager.setSignKeyLevelListForOrg(postOrg, new ArrayList<SignKeyLevel>(1));
			//ключ подписи
			setSignKey(saveOrg, postOrg, getSignCertIdOrgList("certsos"), keyStore, null,
					"Почтовый сервер", false);
			//Сохранение ключа шифрования
			saveOrg.setCryptoKey(postOrg, getSignCertIdOrgList("certsos"), keyStore);
			//Удаляем все сетевые адреса у организации, перед записью новых
			saveOrg.deleteNetworkAddress(postOrg.getDBID());
			//Сетевой адрес PSEMAIL
			if(docContent.getField("isSMTPPOP3Transport").getValue().equals("1")){
				// The mail server gets the PSEMAIL address on each enabled transport. The old
				// addresses were deleted just above, so setExtOrgNetworkAddress creates fresh
				// ones.
				setExtOrgNetworkAddress(postOrg, ABONENT_TRANSPORT_TYPE,
						docContent.getField("PSEMAIL").getValue());
			}

            // сохраняем полученный EmailAddress почтовой организации в базу как FileTransport
            if(docContent.getField("isFileTransport").getValue().equals("1")){
                setExtOrgNetworkAddress(postOrg, ABONENT_FILE_TRANSPORT_TYPE,
                        docContent.getField("PSEMAIL").getValue());
            }

			// Reached only when every step above succeeded, so the list holds exactly one
			// organization when this stage completes.
			postOrgs.add(postOrg);
		} catch (Exception e) {
			String msg = "Ошибка настройки почтового сервера !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		// Each row of taxtable becomes one external organization, collected in taxOrgs for the tax
		// abonent group.
		ExternalOrg taxOrg;
		List<ExternalOrg> taxOrgs = new ArrayList<ExternalOrg>(1);
		Iterator<ITableRow> iterator;
		IDocTable certabonent = docContent.getTable("taxtable");
		// The variable name certabonent is reused here for the taxtable table.
		iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			try {
				// The organization system name comes from ImportMNSUtil.getTaxCode applied to
				// TA_CODE; TA_NAME becomes its display name.
				taxOrg = saveOrg.getExternalOrgProperty(ImportMNSUtil.getTaxCode((String) iTableRow.getValue("TA_CODE")),
						(String) iTableRow.getValue("TA_NAME"),DEFAULT_EXCHANGE_AGREMENT);
				// An empty or missing CERT_ID skips the encryption key. Otherwise certIdList keeps
				// that id, so the signature call below receives it together with each matching
				// signing certificate.
				String cert = (String) iTableRow.getValue("CERT_ID");
				List<String> certIdList = new ArrayList<String>();
				// certIdList grows with every matching cert_taxtable row, so each later setSignKey
				// call for this organization resubmits the earlier ids as well.
				if (cert != null && cert.length() > 0) {
					certIdList.add(cert);
					saveOrg.setCryptoKey(taxOrg, certIdList, keyStore);
				}
				//ключ подписи
				IDocTable cert_sign_tax = docContent.getTable("cert_taxtable");
				//Устанавливаем список ключей подписи для организации
				Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(taxOrg, new ArrayList<SignKeyLevel>(1));
				// Every row of cert_taxtable is scanned for each tax organization; only rows whose
				// padded CODE equals the organization system name are used.
				Iterator<ITableRow> cert_sign_tax_iterator = cert_sign_tax.getRows();
				while (cert_sign_tax_iterator.hasNext()) {
					ITableRow iCertSignTableRow = cert_sign_tax_iterator.next();
					try {
						// CODE is left-padded with zeros to four characters, so "77" becomes
						// "0077" before the comparison; codes of four or more characters stay as
						// they are.
						StringBuffer sbCode = new StringBuffer(iCertSignTableRow.getValue("CODE").toString());
						while (sbCode.length()<4){
							sbCode=new StringBuffer("0").append(sbCode);
						}
						// Exact, case-sensitive match against the system name that
						// getExternalOrgProperty returned.
						if (sbCode.toString().equals(taxOrg.getSystemName())) {
							String certSign = (String) iCertSignTableRow.getValue("CERT_ID");
							if (certSign != null && certSign.length() > 0) {
								certIdList.add(certSign);
								setSignKey(saveOrg,taxOrg,
                                        certIdList,
										keyStore,
										null,
										TAX_SIGN_TYPE,false);
							}
						}
					} catch (Exception ex) {
						// A failure on one signing row aborts the whole invoke, not just this
						// organization.
						String msg = "Ошибка настройки НО: " + iTableRow.getValue("TA_NAME") + " !";
						MsgBox.showErrorMessage(msg, ex);
						Log.error(msg, ex);
						return;
					}
				}
				//Удаляем все сетевые адреса у организации, перед записью новых
				saveOrg.deleteNetworkAddress(taxOrg.getDBID());
				//	Сетевой адрес
				if(docContent.getField("isSMTPPOP3Transport").getValue().equals("1")){
					// TA_EMAIL of the row becomes the organization's address on each enabled
					// transport, after the old addresses were deleted.
					setExtOrgNetworkAddress(taxOrg, ABONENT_TRANSPORT_TYPE,
							(String) iTableRow.getValue("TA_EMAIL"));
				}
				// сохраняем полученный EmailAddress почтовой организации в базу как FileTransport
				if(docContent.getField("isFileTransport").getValue().equals("1")){
					setExtOrgNetworkAddress(taxOrg, ABONENT_FILE_TRANSPORT_TYPE,
							(String) iTableRow.getValue("TA_EMAIL"));
				}

				// Only fully configured tax organizations are added; any error returns before
				// reaching here.
				taxOrgs.add(taxOrg);
			} catch (Exception e) {
				// Failure on any taxtable row stops the save; rows processed earlier keep their
				// settings.
				String msg = "Ошибка настройки НО: " + iTableRow.getValue("TA_NAME") + " !";
				MsgBox.showErrorMessage(msg, e);
				Log.error(msg, e);
				return;
			}
		}

		/**Сохраняем
		 абонентские группы
		 1 абонентская группа почтового сервера
		 2 абонентская группа налоговых организацийы
		 */
		AbonentGroup sosAbonentGroup;
		// Filled in order: the mail-server group first, then the tax group. The later calls for
		// the local organization, its network access and the users all receive this list.
		List<AbonentGroup> abonentGroups = new ArrayList<AbonentGroup>(1);
		try {
			// Empties the SOS recipient list and the abonent groups of every user group before the
			// mail-server group is attached again.
			cleanAbonentGroups(SOS_RECEPIENT_LIST);
			if (dc.getField("ISONEWINDOWS").getValue().equals("1")) {
				// The group name follows the same one-window rule as the mail-server organization:
				// prefix plus TAXCODE, or prefix plus REGIONCODE.
				sosAbonentGroup = saveOrg.getAbonentGroup(SOS_PREFIX+docContent.getField("TAXCODE").getValue());
			} else {
				sosAbonentGroup = saveOrg.getAbonentGroup(SOS_PREFIX+docContent.getField("REGIONCODE").getValue());
			}
			//почтовые сервера
			saveOrg.setAbonentToAbonentGroup(sosAbonentGroup, postOrgs);
			//Добавляем абонентскую группу в список рассылки по умолчанию
			saveOrg.setAbonentGroupToRecepientList(sosAbonentGroup,SOS_RECEPIENT_LIST);
			// Recorded only after the group was filled and attached to its recipient list.
			abonentGroups.add(sosAbonentGroup);

		} catch (Exception e) {
			String msg = "Ошибка настройки абонентской группы почтового сервера !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		String taxAbonentGroupName;
		AbonentGroup taxAbonentGroup;
		try {
			// ImportMNSUtil decides one-window mode from the document; the region code is padded
			// by StringTools.padRight to length 4 with '0'.
			if(ImportMNSUtil.isOneWindow(docContent)){
				taxAbonentGroupName = MNS_RECEPIENT_LIST + ImportMNSUtil.getTaxCode(docContent);
			}else{
				taxAbonentGroupName = MNS_RECEPIENT_LIST + StringTools.padRight(ImportMNSUtil.getRegionCode(docContent),4, '0');
			}
			//Удалить прежнюю абонентскую группу, если она есть
			cleanAbonentGroups(MNS_RECEPIENT_LIST);

            // Obtained after the previous groups of this recipient list are cleared, so only the
            // tax organizations collected above are attached.
            taxAbonentGroup = saveOrg.getAbonentGroup(taxAbonentGroupName);
			//Организации
			saveOrg.setAbonentToAbonentGroup(taxAbonentGroup, taxOrgs);
			//Добавляем абонентскую группу в список рассылки по умолчанию
			saveOrg.setAbonentGroupToRecepientList(taxAbonentGroup, MNS_RECEPIENT_LIST);
			abonentGroups.add(taxAbonentGroup);

		} catch (Exception e) {
			// The message always shows the padded REGIONCODE, even in one-window mode.
			String msg = "Ошибка настройки абонентской группы: " + MNS_RECEPIENT_LIST
					+ StringTools.padRight(docContent.getField("REGIONCODE").getValue(),4, '0') + " !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}
		//Сохраняем абонентские группы для локальной организации
		try {
			// The local organization gets both groups collected above.
			saveOrg.setAbonentGroupToLocalOrg(localOrg,abonentGroups);
		} catch (SQLException e) {
			String msg = "Ошибка установки орагизации групп корреспондентов !";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}
		//Сохраняем абонентские группы для способов связи локальной организации
		try{
			// Network access of the local organization is linked to the same two groups.
			saveOrg.setAbonentGroupToNetwork(localOrg, abonentGroups);
		}catch (Exception e){
			String msg="Ошибка установки способам связей орагизации групп корреспондентов!";
			MsgBox.showErrorMessage(msg,e);
			Log.error(msg,e);
			return;
		}

		// Every user receives the same two groups. cleanAbonentGroups emptied the user groups
		// earlier in this run.
		try {
			//Сохраняем для всех пользователей
			saveOrg.setAbonentGroupToUsers(abonentGroups);
		} catch (Exception e) {
			String msg = "Ошибка установки групп корреспондентов пользователям!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		/**
		 * Вторая часть настроек. Добавление операций. Добавление каталогов.
		 */

		//Для обоков добавляем каталоги и операции
		try {
			// ImportFromGKK adds the folders and operations for the new SYSTEMNAME; it runs only
			// after all database setup succeeded.
			new ImportFromGKK().addRules(newAbonentSystemName);
		} catch (Exception e) {
			String msg = "Ошибка настройки операций!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		/*
		 *Прописывает код региона в courier.cfg для экспорта
		 */

		try{
			// Courier.cfg is resolved against the working directory; MNS.RegionCode receives the
			// raw REGIONCODE field.
			new ImportFromGKK().replace(
					new File("Courier.cfg"),
					"MNS.RegionCode", dc.getField("REGIONCODE").getValue()
			);
		}catch (IOException e){
			String msg = "Ошибка установки кода региона!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

		/*
		 *Прописывает признак одного окна в courier.cfg для экспорта
		 */

		try{
			// MNS.MainOrganization is written as "true" only when ISONEWINDOWS is "1", otherwise
			// as "false".
			new ImportFromGKK().replace(
					new File("Courier.cfg"),
					"MNS.MainOrganization",
					dc.getField("ISONEWINDOWS").getValue().equals("1")?"true":"false"
			);
		}catch (IOException e){
			String msg = "Ошибка установки признака одного окна!";
			MsgBox.showErrorMessage(msg, e);
			Log.error(msg, e);
			return;
		}

        // Mapping is exact and case-sensitive: "SSL" gives SSL, "SSLTLS" gives SSL_TLS, and a
        // missing file, missing key or any other value gives NO_SSL.
        String strategyName = getStrategyName();

        if(strategyName==null){
            setMailCryptoType(TransportStrategyNames.NO_SSL, newAbonentSystemName);
        }else if(strategyName.equals("SSL")){
            setMailCryptoType(TransportStrategyNames.SSL, newAbonentSystemName);
        }else if(strategyName.equals("SSLTLS")){
            setMailCryptoType(TransportStrategyNames.SSL_TLS, newAbonentSystemName);
        }else{
            setMailCryptoType(TransportStrategyNames.NO_SSL, newAbonentSystemName);
        }

		// Only the OK button exits. Cancel or closing the dialog leaves the program running with
		// the settings already saved.
		if(JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
				"Настройки абонента: "
						+ dc.getField("NAME").getValue()
						+" успешно сохранены."
						+"\nДля продолжения работы необходимо перезапустить программу!"
						+"\nПерезапустить программу сейчас?", "Импорт настроек",
				JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION){
			// Ends the JVM with status 50 and no further cleanup in this method.
			System.exit(50);
		}

	}

	/**
	 * Applies one transport strategy to every network access of the local organization named
	 * orgName and saves each one separately.
	 */
	private void setMailCryptoType(TransportStrategyNames strategyName, String orgName){
		List<NetworkAccess> networkAccessList = null;
		try {
			LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgName);
			networkAccessList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
		} catch (SQLException e) {
			// On a lookup failure the list stays null, so control falls through to the "no
			// organization" log below.
			Log.error(e.toString());
		}
		if(networkAccessList!=null && !networkAccessList.isEmpty()){
			for(NetworkAccess networkAccess:networkAccessList){
				try {
					// A context that is not a JavaMailAccessContext throws ClassCastException; it
					// is logged per access, so the remaining accesses are still updated.
					JavaMailAccessContext context = (JavaMailAccessContext) networkAccess.getContext();
					context.setStrategyName(strategyName);
					networkAccess.setContext(context);
					Session.getCoreManager().save(networkAccess);
				}catch(Exception e){
					Log.error(e.toString());
				}
			}
		}else{
			// Also logged when the organization exists but has no network access.
			Log.error("Не найдено ни одной локальной организации");
		}
	}



    /**
     * Returns the trimmed text after the first '=' on the first line that is not a comment and
     * names strategyName, so "strategyName = SSL" gives "SSL".
     */
    private String getStrategyName(){
		// A missing or unreadable file yields null, which invoke maps to NO_SSL.
		if(mnsmailcfgFile!=null && mnsmailcfgFile.canRead()){
			FileReader fr = null;
			try{
				fr = new FileReader(mnsmailcfgFilePath);
				BufferedReader br = new BufferedReader(fr);
				String line;
				while ((line = br.readLine()) != null){
					// Lines whose first non-blank character is '#' are skipped.
					if(line.trim().startsWith("#")){
						continue;
					}
					// A substring test, so any non-comment line that contains strategyName and '='
					// anywhere counts; the first such line decides the result.
					if(line.indexOf("strategyName")!=-1 && line.indexOf('=')!=-1){
						// split drops trailing empty strings, so "strategyName=" gives one element
						// and null, while "strategyName=SSL=x" gives "SSL".
						String[] strategySplits = line.split("=");
						if(strategySplits.length>=2){
							return strategySplits[1].trim();
						}else{
							return null;
						}
					}else{
						continue;
					}
				}
			}catch (FileNotFoundException e){
				Log.error(e.toString());
				return null;
			} catch (IOException e) {
				Log.error(e.toString());
				return null;
			}finally {
				// Closing the FileReader also releases the BufferedReader that wraps it.
				if(fr!=null){
					try {
						fr.close();
					} catch (IOException e) {
						Log.error(e.toString());
					}
				}
			}
			// Reached when no line matched.
			return null;
		}else{
			return null;
		}

	}

	/**
	 * Устанавливает ключи подписи для текущей организации
	 *
	 * @param saveOrg
	 * @param org
	 * @param certabonent
	 * @param keyStore
	 * @param userList    добавлять ключ для данного пользователя
	 * @throws Exception
	 */
	public void setAbonentSignKey(SaveOrg saveOrg, Org org, IDocTable certabonent, KeyStore keyStore,
								  List<User> userList)
			throws Exception {

		// Each row yields its own setSignKey call, so the sign level and blocking flag of one row
		// never spread to another.
		Iterator<ITableRow> iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			// SIGN_VAR is trimmed and used as the sign level name; SIGN_VAR and CERT_ID must be
			// present, because toString is called on both.
			String keyType = iTableRow.getValue("SIGN_VAR").toString().trim();
			if (keyType.equals(CRYPTOSIGNTYPE)) {
				continue;
			}
			// Blocking is on only when IS_BLOCKING reads "true" in any letter case.
			boolean blocking = ((iTableRow.getValue("IS_BLOCKING") != null) && iTableRow.getValue("IS_BLOCKING").toString().equalsIgnoreCase("true"));
			List<String> certIdList = new ArrayList<String>(1);
			certIdList.add(iTableRow.getValue("CERT_ID").toString());
			setSignKey(saveOrg, org, certIdList, keyStore, userList, keyType, blocking);
		}
	}

	/**
	 * Добавляет ключи в хранилище
	 *
	 * @param saveOrg            - reference to saveOrg object
	 * @param org
	 * @param certIdLocalOrgList - list of certs
	 * @param keyStore
	 * @param userList           - list of users
	 * @throws Exception
	 */
	public void setSignKey(SaveOrg saveOrg, Org org, List<String> certIdLocalOrgList,
						   KeyStore keyStore, List<User> userList, String signType, boolean blocking)
			throws Exception {
		// Keyed by SignKey, so certificates that resolve to the same key within one call share one
		// level entry, and the last one sets its flags.
		Map<SignKey, SignKeyLevel> signKeyMap = new HashMap<SignKey, SignKeyLevel>();
		for (String publicKeyRef : certIdLocalOrgList) {
			// Null or empty ids are skipped, which lets callers pass table columns as they are.
			if (publicKeyRef == null || publicKeyRef.length() == 0) {
				continue;
			}
			// The id is used as a certificate alias in the store; a non-null result must be an
			// MSCertificate.
			MSCertificate cert = (MSCertificate) keyStore.getCertificate(publicKeyRef);
			SignKey signKey;
			String keyName="";
			// A certificate in the store yields a key named after its issuer via SaveOrg;
			// otherwise the key is looked up among stored keys by the same id, and an SQLException
			// becomes an UpdateException.
			if (cert != null) {
				//Добавляем новый ключ подписи
				keyName = CommonCryptoUtil.getCertIssuer(cert);
				signKey = saveOrg.getSignKey(cert, org.getExchangeAgreement(), keyName);
			} else {
				try {
					signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef);
					keyName = signKey.getName();
				} catch (SQLException ex) {
					throw new UpdateException("Ошибка сохранеия ключа подписи:  (" + publicKeyRef + ")\n"
							+ ex.getMessage(), ex);
				}
			}
			// A null key adds nothing for this id.
			if (signKey != null) {
				//Уровень обработки ключа
				SignLevel signLevel = Session.getCoreManager().getSignManager().getSignLevelByName(signType);
				//Добавление уровня, если он не найден в MAP
				SignKeyLevel signKeyLevel = signKeyMap.containsKey(signKey)
						? signKeyMap.get(signKey)
						: new SignKeyLevel(signKey, signLevel);
				signKeyLevel.setBlocked(blocking);
				signKeyLevel.setLevel(signLevel);
				// The key is saved before it is placed in the map and before users get access to
				// it.
				Session.getCoreManager().save(signKey);

				signKeyMap.put(signKey, signKeyLevel);

				//Назначенем ключи подписи для пользователей
				if (userList != null) {
					for (User user : userList) {
						List<SignKey> userKeys =
								Session.getCoreManager().getSignManager().getSignKeysByUser(user);
						if (!userKeys.contains(signKey)) {
							userKeys.add(signKey);
						}
						AccessManager.setAccess(
								Session.getCoreManager().getDBMS(), "SignKey", user, userKeys);
					}
				}

				//Для старого формата дополнительно записываем ключ подписи с точкой в имени
				if(ExchangeUtil.isOldFormat()){
					SignDocUtilsMNS signDocUtilsMNS = null;
					try {
						signDocUtilsMNS = new SignDocUtilsMNS();
						SignKey ttKey = new ImportFromGKK().getSignKey(cert, signDocUtilsMNS.getLegacySignAlg(), "."+keyName);
						SignKeyLevel ttSKL = signKeyMap.containsKey(ttKey)
								? signKeyMap.get(ttKey)
								: new SignKeyLevel(ttKey, signLevel);
						ttSKL.setBlocked(blocking);
						ttSKL.setLevel(signLevel);
						Session.getCoreManager().save(ttKey);
						signKeyMap.put(ttKey,ttSKL);
					} catch (SQLException ex) {
						throw new Exception("Ошибка сохранеии ключа подписи: "
								+ keyName +"\n" + ex.getMessage(), ex);
					}
				}

			}
		}
		// Stored levels of the organization are kept. A new level is appended only when the stored
		// list does not already contain an equal one, and the merged list is written back.
		try {
			SignManager signManager = Session.getCoreManager().getSignManager();
			List<SignKeyLevel> savedList = signManager.getAllSignKeyLevelListByOrg(org);
			for (SignKeyLevel signKeyLevel : signKeyMap.values()) {
				if (!savedList.contains(signKeyLevel)) {
					savedList.add(signKeyLevel);
				}
			}
			signManager.setSignKeyLevelListForOrg(org, savedList);
		} catch (SQLException ex) {
			throw new UpdateException("Ошибка сохранеия ключей подписи" + ex.getMessage(), ex);
		}

		// Reads the organization's levels back and logs each key and level name.
		List<SignKeyLevel> tti = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
		for (SignKeyLevel kl : tti) {
			Log.info("\nПолписи у организации: \nКлюч: " + kl.getKey().getName() + "\nУровень: " + kl.getLevel().getName());
		}
	}

	/**
	 * Придумывает SYSTEMNAME если в документе SYSTEMNAME некорректно
	 *
	 * @return корректное значение SYSTEMNAME
	 */
	public String getLocalOrgSystemName() {
		// Uses the first KPP row or "" when the table is empty, so INN 7701234567 without KPP rows
		// gives 7701234567_.
		String kpp =  getKppList().isEmpty()?"":getKppList().get(0);
		return docContent.getField("INN").getValue() + "_" + kpp;
	}

	/**
	 * Сформировать список КПП всех подразделений организации для обока
	 *
	 * @return
	 */
	private List<String> getKppList() {
		// Collects KPP from every tableKPP row in table order, null values included.
		List<String> kpp = new ArrayList<String>(1);
		Iterator<ITableRow> iterator;
		IDocTable certabonent = docContent.getTable("tableKPP");
		iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			kpp.add((String) iTableRow.getValue("KPP"));
		}
		return kpp;
	}

	/**
	 * Returns CERT_ID of every row in the named table, nulls included; setSignKey and SaveOrg
	 * receive the list as it is.
	 */
	private List<String> getSignCertIdOrgList(String tableName) {
		List<String> certId = new ArrayList<String>(1);
		Iterator<ITableRow> iterator;
		IDocTable certabonent = docContent.getTable(tableName);
		iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			certId.add((String) iTableRow.getValue("CERT_ID"));
		}
		return certId;
	}

	/**
	 * Список сертификатов директора по ключам шифрования
	 *
	 * @return
	 */
	public  List<String> getCryptoCertIdLocalOrgList() {
		// Keeps a row only if ForCrypt parses as true and IS_BLOCKING does not;
		// Boolean.parseBoolean accepts only "true" in any case, so "1" counts as false.
		List<String> certId = new ArrayList<String>(1);
		Iterator<ITableRow> iterator;
		IDocTable certabonent = docContent.getTable("certabonent");
		iterator = certabonent.getRows();
		while (iterator.hasNext()) {
			ITableRow iTableRow = iterator.next();
			boolean isBlocking = (iTableRow.getValue("IS_BLOCKING") == null) ? false : Boolean.parseBoolean(iTableRow.getValue("IS_BLOCKING").toString());
            if (iTableRow.getValue("ForCrypt") != null && Boolean.parseBoolean(iTableRow.getValue("ForCrypt").toString()) && !isBlocking) {
                certId.add((String) iTableRow.getValue("CERT_ID"));
            }
		}
		return certId;
	}

	/**
	 * Returns true only when validation passed or threw, and the user did not answer No.
	 */
	public boolean checkDoc() {
		//Проверяем корректность документа
        try {
            // The check group is chosen by document type; a failed result shows its resume through
            // OrgPropertyCheckAction and stops the save.
            ProcessResult result = CheckGroup
                    .getCheckGroup(docContent.getType())
                    .checkDoc(docContent);

            if (!result.isSuccess()) {
                (new OrgPropertyCheckAction(acc)).showErrorMesage(result.getResume());
                return false;
            }
        } catch (Exception ex) {
            // An exception during validation is only logged, and the method goes on to the
            // confirmation dialog.
            Log.error("Ошибка при сохранении!", ex);
        }
        try {//новая или повторная настройка
            // A found organization means a re-setup; an SQLException from the lookup is treated as
            // a first setup.
            LocalOrg org = Session.getCoreManager().getOrgManager()
                    .getLocalOrgBySystemName(newAbonentSystemName);//доп. проверка
            // Any answer except No, including closing the dialog, confirms the change.
            if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
                    "Будет выполнено изменение настроек абонента:\n" + org.getName(),
                    "Внимание!",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {//первоначальнач настройка
            // Here too only No cancels; closing the dialog counts as yes.
            if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
                    "Будет добавлена новая учетная запись для абонента:\n"
                            + docContent.getField("NAME").getValue()
                            + " ( ИНН " + docContent.getField("INN").getValue() + " )",
                    "Внимание!",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                return false;
            } else {
                return true;
            }
        }
	}

	/**
	 * Все нужные атрибуты организаци - ИНФ, ИНН, ОБОК...
	 *
	 * @return
	 */
	public Map<String, String> getOrgAttrib() {
		// Only fields that exist in the document and are non-null appear in the map, so absent
		// fields are missing rather than empty.
		Map<String, String> orgAttrib = new HashMap<String, String>(1);
		setValue(orgAttrib, "NAME");
		setValue(orgAttrib, "SYSTEMNAME");
		setValue(orgAttrib, "ORG_ID");
		setValue(orgAttrib, "INN");
		setValue(orgAttrib, "ISUP");
		setValue(orgAttrib, "ISFINDTOINN");
		setValue(orgAttrib, "ISFINDTOKPP");
		setValue(orgAttrib, "ISADDKPPFROMFILE");
		setValue(orgAttrib, "ISADDINNFROMFILE");
		setValue(orgAttrib, "ISADDKPPUPFROMFILE");
		setValue(orgAttrib, "TAXCODE");
		return orgAttrib;
	}

	/**
	 * The existence check first keeps getField from being called for fields the document lacks.
	 */
	private void setValue(Map<String, String> orgAttrib, String fieldName) {
		if (docContent.getFields().have(fieldName)) {
			if (docContent.getField(fieldName).getValue() != null) {
				orgAttrib.put(fieldName, docContent.getField(fieldName).getValue());
			}
		}
	}

	/**
	 * Устанавливает сетевой адрес для внешней организации
	 *
	 * @param extOrg
	 * @param abonent_transport_type
	 */
	public void setExtOrgNetworkAddress(ExternalOrg extOrg, String abonent_transport_type, String email) throws Exception {
		// The transport network is matched by exact type name; if none matches, an Exception is
		// thrown and the calling stage in invoke aborts.
		TransportNetwork transportNetwork;
		transportNetwork = getTransportNetwork(abonent_transport_type);
		List<NetworkAddress> na
				= Session.getCoreManager().getNetworkManager().getListByOrgAndTransportNetwork(extOrg, transportNetwork);

		NetworkAddress networkAddress;
		// Existing addresses on that network all get the new email; only when there are none is a
		// single new address created.
		if (!na.isEmpty()) {
			for (NetworkAddress networkAddress1 : na) {
				networkAddress1.setAddress(email);
				Session.getCoreManager().save(networkAddress1);
			}
		} else {
			networkAddress = new NetworkAddress(extOrg);
			networkAddress.setTransportNetwork(transportNetwork);
			networkAddress.setAddress(email);
			networkAddress.setOrg(extOrg);
			Session.getCoreManager().save(networkAddress);
		}
	}

	/**
	 * Returns the first transport network whose type name equals the argument exactly.
	 */
	private TransportNetwork getTransportNetwork(String abonent_transport_type) throws Exception {

		String typeName;
		for (TransportNetwork transportNetwork : Session.getCoreManager().getNetworkManager().getTransportNetworkList()) {
			try {
				typeName = transportNetwork.getTypeName();
			} catch (NoSuchMethodError ex) {
				// Falls back to OldCoreUtils when getTypeName is missing at run time.
				typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
			}
			if (typeName.equals(abonent_transport_type)) {
				return transportNetwork;
			}
		}

		throw new Exception("Не найден способ связи " + abonent_transport_type);
	}


    //устанавливаем настройки для MNSJavaMailToFile транспорта
	private void setFileNetworkAccess(LocalOrg org, String abonent_transport_type, String route, String eMail) throws Exception {
		// One context object is built and then shared by every matching access and by the new one.
		MNSJavaMailToFileTransportAccessContext mnsJavaMailToFileTransportAccessContext = new MNSJavaMailToFileTransportAccessContext();
		mnsJavaMailToFileTransportAccessContext.setAddress(eMail);
		mnsJavaMailToFileTransportAccessContext.setExchangePoint(new File(route));
		List<NetworkAccess> naList
				= Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(org);
		List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager().getTransportNetworkList();
		boolean isUpdateTransport = false;
		String typeName;
		// Every access of the organization whose type matches case-insensitively gets the shared
		// file context.
		for (NetworkAccess networkAccess : naList) {
			try {
				typeName = networkAccess.getTransportNetwork().getTypeName();
			} catch (NoSuchMethodError ex) {
				typeName = OldCoreUtils.getTransportTypeName(networkAccess);
			}
			if (!typeName.equalsIgnoreCase(abonent_transport_type)) {
				continue;
			}
			networkAccess.setContext(mnsJavaMailToFileTransportAccessContext);
			isUpdateTransport = true;
		}
		// если мы не нашли такого транспорта, то его следует добавить
		if (!isUpdateTransport) {
			try {
				TransportNetwork tn = null;
                for (TransportNetwork transportNetwork : tnList) {
                    try {
                        typeName = transportNetwork.getTypeName();
                    } catch (NoSuchMethodError ex) {
                        typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
                    }
                    if (typeName.equalsIgnoreCase(abonent_transport_type)) {
                        tn = transportNetwork;
                    }
                }
				if (tn == null) {
					throw new Exception("Не найден способ связи: " + abonent_transport_type);
				}
				NetworkAccess na = new NetworkAccess(org);
				na.setTransportNetwork(tn);
				na.setName(tn.getName());
				na.setToAllOrgsAccess(false);
				na.setContext(mnsJavaMailToFileTransportAccessContext);
				naList.add(na);
			} catch (Exception ex) {
				String msg = "Ошибка добавления способа связи " + abonent_transport_type + " необходима ручная настройка.\nСвяжитесь со службой поддержки";
				MsgBox.showErrorMessage(msg, ex);
				Log.error(msg, ex);
			}
		}
		// The full list, changed or not, is written back for the organization.
		Session.getCoreManager().getNetworkManager().setListForOrg(org, naList);
	}

	/**
	 * Сохраняет и подключает сетевой доступ. Настройки почты
	 *
	 * @param org
	 * @param abonent_transport_type
	 * @throws Exception
	 */
	public void setNetworkAccess(LocalOrg org, String abonent_transport_type,
								 int pop3port, int smtpPort,
								 boolean smtpAuthentication, String password, String userName,
								 String addressSmtpPop3, String address)
			throws Exception {
		// Same pattern as setFileNetworkAccess, but a matching access keeps its own context, which
		// getContext updates with the new mail settings.
		List<NetworkAccess> naList
				= Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(org);
		List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager().getTransportNetworkList();

		boolean isUpdateTransport = false;
		AccessContext accessContext;
		String typeName;
		for (NetworkAccess networkAccess : naList) {
			try {
				typeName = networkAccess.getTransportNetwork().getTypeName();
			} catch (NoSuchMethodError ex) {
				typeName = OldCoreUtils.getTransportTypeName(networkAccess);
			}
			if (!typeName.equalsIgnoreCase(abonent_transport_type)) {
				continue;
			}
			accessContext = getContext(networkAccess.getContext(), pop3port, smtpPort, smtpAuthentication, password,
					userName, addressSmtpPop3, address);
			networkAccess.setContext(accessContext);
			isUpdateTransport = true;
		}
		// если мы не нашли такого транспорта, то его следует добавить
		if (!isUpdateTransport) {
			try {
				TransportNetwork tn = null;
				for (TransportNetwork transportNetwork : tnList) {
					try {
						typeName = transportNetwork.getTypeName();
					} catch (NoSuchMethodError ex) {
						typeName = OldCoreUtils.getTransportTypeName(transportNetwork);
					}

					// The loop does not stop at a match, so the last matching network wins.
					if (typeName.equalsIgnoreCase(abonent_transport_type)) {
						tn = transportNetwork;
					}
				}
				if (tn == null) {
					throw new Exception("Не найден способ связи: " + abonent_transport_type);
				}
				NetworkAccess na = new NetworkAccess(org);
				na.setTransportNetwork(tn);
				na.setName(tn.getName());
				na.setToAllOrgsAccess(false);
				// A null context makes getContext create a fresh one with defaults.
				na.setContext(getContext(null, pop3port, smtpPort, smtpAuthentication, password, userName, addressSmtpPop3, address));
				naList.add(na);
			} catch (Exception ex) {
				String msg = "Ошибка добавления способа связи " + abonent_transport_type + " необходима ручная настройка.\nСвяжитесь со службой поддержки";
				MsgBox.showErrorMessage(msg, ex);
				Log.error(msg, ex);
			}
		}
		// Saved even when adding a new access failed, so a failure here leaves the organization
		// without this transport.
		Session.getCoreManager().getNetworkManager().setListForOrg(org, naList);
	}

    //создаем или настраиваем доступ для MNSSMTPPriretecReport
	private AccessContext getContext(AccessContext accessContext,
									 int pop3port, int smtpPort,
									 boolean smtpAuthentication, String password, String userName,
									 String addressSmtpPop3, String address) {
		AccessContext smtpNetworkAccess;
		// ISDIALUP must exist in the document, since its value is compared directly.
		boolean isDialUp = docContent.getField("ISDIALUP").getValue().equals("1");
		if (accessContext != null) {
			// An existing context of any other type throws ClassCastException to the caller.
			smtpNetworkAccess = (MNSJavaMailAccessContext190R) accessContext;
		} else {
			MNSJavaMailAccessContext190R context = new MNSJavaMailAccessContext190R();
			smtpNetworkAccess = context;
			try {
				// setDefaults is called through OldCoreUtils; a missing method is ignored and the
				// setters below still run.
				OldCoreUtils.getObjectByClass(context, "setDefaults");
			} catch (NoSuchMethodError ex) {
				//нет такого метода
			}
		}
		if (smtpNetworkAccess != null) {
			MNSJavaMailAccessContext190R javaMailAccessContext = ((MNSJavaMailAccessContext190R) smtpNetworkAccess);

			// Any NumberFormatException from the port setters is ignored, and the remaining
			// settings are still applied.
			try {
				javaMailAccessContext.setPopPort(pop3port);
				javaMailAccessContext.setSmtpPort(smtpPort);
			} catch (NumberFormatException ex) {
			}

			javaMailAccessContext.setSmtpAuthentication(smtpAuthentication);

			javaMailAccessContext.setPassword(password);

			javaMailAccessContext.setUserName(userName);

			// One host is used for both POP3 and SMTP.
			javaMailAccessContext.setServerAddressPOP3(addressSmtpPop3);
			javaMailAccessContext.setServerAddressSMTP(addressSmtpPop3);

			javaMailAccessContext.setAddress(address);

			//Для dial up
			javaMailAccessContext.setUseDUN(isDialUp);
			// Dial-up takes its entry, user and password from fields, and its phone numbers from
			// the phone table, skipping null values.
			if (isDialUp) {
				javaMailAccessContext.setDUNEntryName(docContent.getField("DIALUPNAME").getValue());

				javaMailAccessContext.setDUNUserName(docContent.getField("DIALUPUSER").getValue());

				javaMailAccessContext.setDUNPassword(docContent.getField("DIALUPPASSWORD").getValue());

				IDocTable phoneTable = docContent.getTable("phone");
				Vector<String> pList = new Vector<String>(1);
				Iterator<ITableRow> iTableRow = phoneTable.getRows();
				while (iTableRow.hasNext()) {
					ITableRow tableRow = iTableRow.next();
					Object phone = tableRow.getValue("PHONE");
					if (phone != null) {
						pList.add(phone.toString());
					}
				}

				PhoneNumberList phoneNumberList = new PhoneNumberList();
				phoneNumberList.setList(pList);
				javaMailAccessContext.setPhoneList(phoneNumberList);
			}
			else{
				// Turning dial-up off clears the entry name and phone list; the stored dial-up
				// user and password stay as they were.
				javaMailAccessContext.setDUNEntryName("");
				javaMailAccessContext.setPhoneList(new PhoneNumberList());
			}
		}
		return smtpNetworkAccess;
	}

    /**
     * Empties the abonent groups of the named recipient list, then gives every user group an empty
     * abonent group list, whatever the list name.
     */
    public void cleanAbonentGroups(String recipientListName) throws SQLException {
        //Удалить прежнюю абонентскую группу лист если она есть
        List<RecipientList> recepientLists = Session.getCoreManager().getOrgManager().getRecipientLists();
        RecipientList recipientList = null;
        for(RecipientList recipient:recepientLists){
            // Exact name match; if several lists share the name, the last one in the collection is
            // used.
            if(recipient.getName().equals(recipientListName)){
                //Получаем лист из базы по идентификатору, так как из коллекции нельзя редактировать
                recipientList = Session.getCoreManager().getOrgManager().getRecipientList(recipient.getDBID());
            }
        }
        List<AbonentGroup> newAbonentGroups = new ArrayList<AbonentGroup>(1);
        // The recipient list is given a new empty list of abonent groups.
        Session.getCoreManager().getOrgManager().setAbonentGroups(recipientList,newAbonentGroups);

        // Теперь для юзер групп
        List<UserGroup> userGroupList = Session.getCoreManager().getUserGroupManager().getUserGroupList();
        // Each user group loses all its abonent groups; invoke restores them later through
        // setAbonentGroupToUsers.
        for (UserGroup userGroup : userGroupList){
            List<AbonentGroup> groups = Session.getCoreManager().getOrgManager().getAbonentGroups(userGroup);
            List<AbonentGroup> newUserAbonentGroups = new ArrayList<AbonentGroup>(1);
            Session.getCoreManager().getOrgManager().setAbonentGroups(userGroup,newUserAbonentGroups);
        }

    }

}
