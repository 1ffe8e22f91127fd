/*
 * Registers or updates correspondents from a card-record document. processDocList stores the
 * progress indicator, and processDoc later relies on it. processDoc parses the document's
 * attachment with CardRecordUtils and then walks every subject record. A subject qualifies if its
 * system name contains the communication statement marker or an org with that system name is
 * already in the database. For a qualifying subject that matches a local org, the org is renamed,
 * its sign and crypto keys are merged with those in the database, and the sign keys are given to
 * every user. Otherwise an external org is created or updated, its keys are merged, and it is
 * placed in an abonent group chosen by subject type. Results go to Swing dialogs when the
 * indicator has a parent component, and to the indicator and the log when it has none.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.action.docedit.proc.CardRecordUtils;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.format.legacy.xml.stat.jaxb.StatCardrecord;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SubjectStatCardrecord;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.AccessManager;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.ExchangeUtil;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

public class ProcessCardRecordStat extends AbstractProcessProc {
	/** Протоколирование */
	public static Log logger = Log.getLogger(ProcessCardRecordStat.class.getName());
	
	/**
	 * Set by processDocList before it delegates to the superclass; processDoc dereferences it
	 * without a null check, so it must be set first.
	 */
	private IProgressIndicator indicator;
	
	public ProcessCardRecordStat() { super("Заведение нового Респондента"); }
	
	public void init(Element xnode) { super.init(xnode); }
	
	public void processDocList(List docList, List results, IProgressIndicator indicator) throws Exception {
		this.indicator = indicator;
		super.processDocList(docList, results, indicator); 
	}

	/**
	 * An existing org found by system name is reused; otherwise, or when the lookup throws
	 * EDBObjectNotFound, a new ExternalOrg is made. Both cases then overwrite the name, system
	 * name, thick-client flag, exchange agreement and send-doc-log flag, and save the org.
	 */
	public ExternalOrg getExternalOrg(String nameCorrespondent, ExchangeAgreement localOrgExchange,
			String systemNameCorrespondent) throws SQLException {
		ExternalOrg org;
		try {
			org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemNameCorrespondent);
		} catch (EDBObjectNotFound ex) {
			org = null;
		}
		if (org == null)
			org = new ExternalOrg();
		org.setSystemName(systemNameCorrespondent);
		org.setName(nameCorrespondent);
		org.setUsesThickClient(true);
		org.setExchangeAgreement(localOrgExchange);
		// Отпарвлка уведомлений
		org.setSendDocLog(true);
		// сохранение абонента
		Session.getCoreManager().save(org);	
		return org;
	}
	
	@SuppressWarnings("unchecked")
	public void processDoc(Doc doc) throws Exception {
		// Доступ к локальному провайдеру
		ExchangeAgreement localOrgExchange = Session.getSession().getCurrentOrg().getExchangeAgreement();
		CardRecordUtils cardRecordUtils = new CardRecordUtils();
		// The attachment stream is closed right after parsing; everything below reads only the
		// parsed result held by cardRecordUtils.
		try (InputStream in = cardRecordUtils.getAttachIs(doc)) {
			cardRecordUtils.parseFile(in);
		}
		StatCardrecord statCardrecord = cardRecordUtils.getStatCardrecord();
		List<SubjectStatCardrecord> subjectStatCardrecord = statCardrecord.getSubjectStatCardrecordList().getSubjectStatCardrecord();
		for (SubjectStatCardrecord cardrecord : subjectStatCardrecord) {
			String systemNameCorrespondent = cardrecord.getSubjectID();
			String nameCorrespondent = cardrecord.getSubjectName();			
			// проверка наличия subjectID в базе
			Org org_find = null;
			// Any lookup exception leaves org_find null, so a failed lookup is treated the same as
			// "not in the database".
			try {
				org_find = Session.getCoreManager().getOrgManager().getOrgBySystemName(systemNameCorrespondent);				
			} catch (Exception e) {				
			};
			StringBuffer message = new StringBuffer();
			message.append("\nПоступила информация о субъекте! Сейчас будет проведена процедура добавления/обновления!\n")
			.append("Системное имя субъекта: ")
			.append(systemNameCorrespondent)
			.append("\nНаименование субъекта: ")
			.append(nameCorrespondent);

			// Проверка на наличие абонента в i-arm / курьер в локальной БД
			if (systemNameCorrespondent.lastIndexOf(ExchangeUtil.getCommunicationStatement()) != -1
					|| org_find != null) {
				if (indicator.getParentComponent() != null) {
					Object [] options = {"Регистрировать" , "Отменить"};
					int n = JOptionPane.showOptionDialog
							(indicator.getParentComponent(), message,
									"Внимание", JOptionPane.DEFAULT_OPTION,
									JOptionPane.WARNING_MESSAGE, null, options, options[0]);
					// Index 1 is "Отменить". The return abandons this subject and every remaining
					// subject of the document. Closing the dialog yields -1, which is not 1, so
					// registration goes ahead.
					if (n == 1) return;
				} else {
					// заглушка
					indicator.setProcessedInfo(message.toString());
					indicator.setProgress(0);
					logger.fine(message.toString());
				}
				// Must run before the two getters below, which return the lists this call fills
				// for the current subject.
				cardRecordUtils.readCertList(localOrgExchange, cardrecord);
				List<CryptoKey> cryptoKeyList = cardRecordUtils.getCryptoKeyList();
				List<SignKeyLevel> signKeyLevelList = cardRecordUtils.getSignKeyLevelList();
				StringBuffer messageSignKey = new StringBuffer();
				// Builds one line per sign key, such as "keyName - тип levelName", for the final
				// report.
				for (SignKeyLevel aSignKeyLevelList : signKeyLevelList) {
					messageSignKey.append(aSignKeyLevelList.getKey().getName());
					messageSignKey.append(" - тип ");
					messageSignKey.append(aSignKeyLevelList.getLevel().getName());
					messageSignKey.append("\n");
				}				
				// Null when no local org has this system name or the lookup throws; this chooses
				// between the local and external branches.
				LocalOrg localOrg = getLocalOrg(systemNameCorrespondent);
				String newTypeName = "Респондент";
				// A local org keeps its type label "Респондент"; its root folder is renamed with
				// it so both show the subject name.
				if (localOrg != null) {
					localOrg.setName(nameCorrespondent);
					localOrg.getRootFolder().setName(nameCorrespondent);
					Session.getCoreManager().save(localOrg);
					//----get lists of cryptokeys and signkeys from DB
					List<CryptoKey> currentCryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(localOrg);
					List<SignKeyLevel> currentSignKeyList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(localOrg);
					//----set signkeys when adding  
					if(!signKeyLevelList.isEmpty()){
						Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(localOrg, getSignKeyList(signKeyLevelList,currentSignKeyList));
					}					  
					//----give the signkeys to all users
					addSignKeyToUser(signKeyLevelList);
					//----set cryptokeys for org from certificate/ key list List					
					if(!cryptoKeyList.isEmpty()){
						Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(localOrg, getCryptoKeyList(cryptoKeyList,currentCryptoKeyList));
					}
				} else {					
					// The external branch creates or updates the org, and saves it, before its
					// keys are read and merged.
					ExternalOrg org = getExternalOrg(nameCorrespondent, localOrgExchange, systemNameCorrespondent);
					//----get lists of cryptokeys and signkeys from DB
					List<CryptoKey> currentCryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
					List<SignKeyLevel> currentSignKeyList = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
					//----set signkeys when adding  
					if(!signKeyLevelList.isEmpty()){
						Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, getSignKeyList(signKeyLevelList,currentSignKeyList));
					}					
					//----set cryptokeys for org from certificate/ key list List					
					if(!cryptoKeyList.isEmpty()){
						Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, getCryptoKeyList(cryptoKeyList,currentCryptoKeyList));
					}
					//==========add External org to family: ТОГС/ СОС/ Респондент
					AbonentGroup abonentGroup;
					// определение контейнера					
					if (cardrecord.getSubjectType().equalsIgnoreCase(ExchangeUtil.TOGS_ORG_TYPE)) {
						abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(getAbonentNameTOGS(org));
						newTypeName = "ТОГС";
					} else if (cardrecord.getSubjectType().equalsIgnoreCase(ExchangeUtil.SOS_ORG_TYPE)) {
						abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(getAbonentGroupSOS(org));
						newTypeName = "СОС";
					} else {
						abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(getAbonentGroupResp(org));
						newTypeName = "Респондент";
					}		    		
					List<ExternalOrg> abonentsList = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
					// The org is added and the group saved only if it is absent (by equals), so
					// reprocessing the same card does not duplicate it.
					if (abonentsList.indexOf(org) == -1) {
						abonentsList.add(org);
						Session.getCoreManager().getOrgManager().setAbonents(abonentGroup, abonentsList);
						Session.getCoreManager().save(abonentGroup);
					}
				}
				// The success report lists the type label, system name, name and the sign-key
				// lines collected above.
				message = new StringBuffer();
				message.append("Процедура добавления/обновления прошла успешно!\nДобавлен/обновлен новый:")
				.append(newTypeName)
				.append("\n")
				.append(systemNameCorrespondent)
				.append(", ")
				.append(nameCorrespondent)
				.append(", ключи:\n")
				.append(messageSignKey);
				message.append("\nДля дальнейшего использования необходимо перезапустить программу!");
				if (indicator.getParentComponent() != null) {
					JOptionPane.showMessageDialog(indicator.getParentComponent(), message.toString(),
							"Внимание", JOptionPane.WARNING_MESSAGE);
				} else {
					// заглушка
					indicator.setProcessedInfo("\nРегистрация завершена");
					indicator.setProgress(0);
					logger.fine("Регистрация завершена");
				}
			} else {
				// Neither condition held, so nothing is written; the user is only told that
				// registration is impossible, and any dialog answer is ignored.
				message.append("\n Абонент не зарегистрирован! \nРегистрация невозможна !!!");
				if (indicator.getParentComponent() != null) {
					JOptionPane.showConfirmDialog(indicator.getParentComponent(), message);
				} else {
					indicator.setProcessedInfo(message.toString());
					indicator.setProgress(0);
					logger.fine(message.toString());
				}
			}
		}
	}
	
	/**
	 * Входной тип субъекта - ответчик. get системное имя типа организации
	 */
	protected String getAbonentGroupResp(Object obj) {
		// Ignores its argument; overridable hook that supplies the respondent group name.
		return ExchangeUtil.RESP_ORG_TYPE;
	}

	/**
	 * Входной тип субъекта - сос. get имя группы абонентов
	 */
	protected String getAbonentGroupSOS(Object obj) {
		// Ignores its argument; overridable hook that supplies the SOS group name.
		return "СОС";
	}
	
    /**
     * For an ExternalOrg the group name is the org's system name; any other object gives null.
     */
    protected String getAbonentNameTOGS(Object obj) {
        if (obj instanceof ExternalOrg)
            return ((ExternalOrg) obj).getSystemName(); 
        else
            return null;
    }
    
    /**
     * добавить ключ для всех текущих пользователей в базе
     * @param signKeyLevelList
     * @throws Exception
     */
    private void addSignKeyToUser (List<SignKeyLevel> signKeyLevelList) throws Exception{
    	// For each user, missing incoming keys are appended to that user's current keys, and the
    	// full list is written as the user's "SignKey" access.
    	for (User user : Session.getCoreManager().getUserManager().getUserList()) {
    		List<SignKey> userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
    		for(SignKeyLevel signKeyLevel : signKeyLevelList){
    			if (!userKeys.contains(signKeyLevel.getKey()))
    				userKeys.add(signKeyLevel.getKey());
    		}
    		AccessManager.setAccess(
    				Session.getCoreManager().getDBMS(), "SignKey", user, userKeys);
        }
    }
    
    /**
     * Обьединить 2 списка подписей
     * @param signKeyLevelList
     * @param currentSignKeyList
     * @return дополненный signKeyLevelList
     */
    public List<SignKeyLevel> getSignKeyList (List<SignKeyLevel> signKeyLevelList, List<SignKeyLevel> currentSignKeyList){
    	// Mutates and returns the incoming list. For example, incoming [A] and stored [A, B]
    	// become [A, B].
    	for(SignKeyLevel currentSignKeyLevel : currentSignKeyList){
			if(!signKeyLevelList.contains(currentSignKeyLevel)){
				signKeyLevelList.add(currentSignKeyLevel);
			}    			
	    }
    	return signKeyLevelList;
    }
    
    /**
     * Убрать из списка ключи шифрования, уже имеющиеся в БД,
     * оставляя в списке хотя бы один ключ
     * 
     * @param cryptoKeyList from cardRecordUtils
     * @param currentCryptoKeyList from DB
     * @return сокращенный cryptoKeyList
     */
    public List<CryptoKey> getCryptoKeyList (List<CryptoKey> cryptoKeyList, List<CryptoKey> currentCryptoKeyList){
    	// Removes stored keys from the incoming list only while more than one key remains. For
    	// example, incoming [K1, K2] and stored [K1, K2]: K1 is removed (size 2), K2 is kept (size
    	// 1), giving [K2].
    	for(CryptoKey currentCryptoKey : currentCryptoKeyList){
			if(cryptoKeyList.contains(currentCryptoKey) && cryptoKeyList.size()>1){
				cryptoKeyList.remove(currentCryptoKey);
			}    			
	    }
    	return cryptoKeyList;
    }

	/**
	 * Any exception, including not found, yields null.
	 */
	private LocalOrg getLocalOrg(String systemNameCorrespondent) {
		try {
			return Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(systemNameCorrespondent);
		} catch (Exception e) {
			return null;
		}
    }
}
