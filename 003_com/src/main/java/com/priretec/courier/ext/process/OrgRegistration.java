/*
 * Registers or updates an external organisation from a document's fields and tables, then appends
 * command lines to two batch scripts. execute first saves the organisation through
 * createExternalOrg. It then matches each sign-key/level row and each crypto-key row against the
 * keys and levels the system already holds, and hands each completed list to the sign or crypto
 * manager. The scripts are written only after that. Because the organisation is saved before the
 * key lookups, a row naming an unknown key throws after the save but before any script line is
 * written. Every value placed into a script passes through escapeBatchArgument.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.process.DocProcess;
import com.priretec.util.EDBObjectNotFound;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OrgRegistration extends DocProcess {

	/**
	 * MessageFormat template that yields two md commands per correspondent, one for each
	 * direction, with %1 left for the batch script's first argument; for system name A and
	 * correspondent B it gives md %1\A\B\tmp and md %1\B\A\tmp on two lines.
	 */
	private static final String pattern = "md %1\\{0}\\{1}\\tmp\nmd %1\\{1}\\{0}\\tmp";

	@Override
	public boolean execute(Doc doc) throws Exception {
		DocContent docContent = doc.getContent();
		String systemName = docContent.getField("SystemName").getValue();
		
		ExternalOrg externalOrg = createExternalOrg(systemName, docContent);
		setSignKeyLevels(docContent, externalOrg);
		setCryptoKeys(docContent, externalOrg);
		
		String code = docContent.getField("ClientCode").getValue();
		makeCSCPRegistrationFile(systemName, code);
		makeCSCPExchangePointFilderFile(systemName, docContent);
		return true;
	}

	/**
	 * Looks the organisation up by system name, and if that throws EDBObjectNotFound builds a new
	 * one instead. Both paths end with name and exchange agreement set, thick-client use switched
	 * on and a save.
	 */
	private ExternalOrg createExternalOrg(String systemName, DocContent docContent) throws Exception {
		String name = docContent.getField("ShortName").getValue();
		String eaSystemName = docContent.getField("ExchangeAgreement").getValue();
		ExchangeAgreement exchangeAgreement = Session.getCoreManager().getExchangeManager().getExchangeAgreement(eaSystemName);
		ExternalOrg externalOrg;
		try {
			externalOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemName);
			externalOrg.setName(name);
			externalOrg.setExchangeAgreement(exchangeAgreement);
		} catch (EDBObjectNotFound e) {
			externalOrg = new ExternalOrg(systemName, name, exchangeAgreement);
		}
		externalOrg.setUsesThickClient(true);
		Session.getCoreManager().save(externalOrg);
		return externalOrg;
	}

	/**
	 * Builds the whole list before the single manager call, so a row whose key or level can't be
	 * resolved throws before the manager sees any part of the list.
	 */
	private void setSignKeyLevels(DocContent docContent, ExternalOrg externalOrg) throws Exception {
		IDocTable signKeyLevelTable = docContent.getTable("TableSignKeyLevel");
		List<SignKeyLevel> signKeyLevelList = new ArrayList<SignKeyLevel>();
		for (int i = 0; i < signKeyLevelTable.getRowCount(); i++) {
			String keyName = (String)signKeyLevelTable.getValue(i, "T_SKL_Name");
			String publicKey = (String)signKeyLevelTable.getValue(i, "T_SKL_PublicKey");
			String levelName = (String)signKeyLevelTable.getValue(i, "T_SKL_Level");
			
			SignKey signKey = getSystemSignKey(keyName, publicKey);
			SignLevel signLevel = getSystemSignLevel(levelName);
			
			SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
			signKeyLevelList.add(signKeyLevel);
		}
		Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(externalOrg, signKeyLevelList);
	}
	
	private void setCryptoKeys(DocContent docContent, ExternalOrg externalOrg) throws Exception {
		IDocTable cryptoKeyTable = docContent.getTable("TableCryptoKey");
		List<CryptoKey> cryptoKeyList = new ArrayList<CryptoKey>();
		for (int i = 0; i < cryptoKeyTable.getRowCount(); i++) {
			String name = (String)cryptoKeyTable.getValue(i, "T_CK_Name");
			String publicKey = (String)cryptoKeyTable.getValue(i, "T_CK_PublicKey");
			CryptoKey cryptoKey = getSystemCryptoKey(name, publicKey);
			cryptoKeyList.add(cryptoKey);
		}
		Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(externalOrg, cryptoKeyList);
	}
	
	/**
	 * Linear scan that must match both name and public-key reference, so a key whose name matches
	 * but whose reference differs is not accepted; no match throws a plain Exception naming the
	 * key.
	 */
	private SignKey getSystemSignKey(String name, String publicKey) throws Exception {
		List<SignKey> skList = Session.getCoreManager().getSignManager().getSignKeyList();
		for (SignKey sk : skList) {
			String skName = sk.getName();
			String skPublicKey = sk.getPublicKeyRef();
			if (name.equals(skName) && publicKey.equals(skPublicKey)) {
				return sk;
			}
		}
		throw new Exception("Неизвестный ключ подписи " + name);
	}

	/**
	 * Levels are matched by name alone; the first level with an equal name wins, and no match
	 * throws.
	 */
	private SignLevel getSystemSignLevel(String name) throws Exception {
		List<SignLevel> slList = Session.getCoreManager().getSignManager().getSignLevelList();
		for (SignLevel sl : slList) {
			String slName = sl.getName();
			if (name.equals(slName)) {
				return sl;
			}
		}
		throw new Exception("Неизвестный тип подписи " + name);
	}
	
	/**
	 * Same two-field match as getSystemSignKey, run over the crypto manager's key list.
	 */
	private CryptoKey getSystemCryptoKey(String name, String publicKey) throws Exception {
		List<CryptoKey> ckList = Session.getCoreManager().getCryptoManager().getCryptoKeyList();
		for (CryptoKey ck : ckList) {
			String ckName = ck.getName();
			String ckPublicKey = ck.getPublicKeyRef();
			if (name.equals(ckName) && publicKey.equals(ckPublicKey)) {
				return ck;
			}
		}
		throw new Exception("Неизвестный ключ шифрования " + name);
	}
	
	private void makeCSCPRegistrationFile(String systemName, String code) throws IOException {
		String file = "cscp_registration.bat";
		// Opened in append mode with a relative name, so each run adds a line to the file in the
		// process's working directory rather than replacing it; the finally block closes it even
		// when escaping throws.
		PrintWriter writer = new PrintWriter(new FileWriter(file, true));
		try {
			writer.println("%1\\java -classpath %2\\cscpsrv.jar com.priretec.net.cscp.server.security.CSCPUserManager a " + escapeBatchArgument(systemName) + " " + escapeBatchArgument(code));
		} finally {
			writer.close();
		}
	}
	
	private void makeCSCPExchangePointFilderFile(String systemName, DocContent docContent) throws Exception {
		File file = new File("cscp_exchange.bat");
		PrintWriter writer = new PrintWriter(new FileWriter(file,true));
		try {
			IDocTable docTable = docContent.getTable("TableCorrespondent");  
			for(int i=0; i<docTable.getRowCount(); i++) {
                String abonentSystemName = (String)docTable.getValue(i, "T_C_SystemName");
                // Rows with an empty correspondent system name are skipped and add no md lines.
                if(abonentSystemName.length() != 0) {
                	writer.println(createRegistrationDirs(systemName, abonentSystemName));
                }
            }
		} finally {
			writer.close();
		}
	}
	
	private String createRegistrationDirs(String systemName, String orgSystemName) {
		// Both names are escaped before formatting, and systemName fills {0}, so the first md line
		// is systemName\correspondent and the second is the reverse.
		return new MessageFormat(pattern).format(new String[]{escapeBatchArgument(systemName), escapeBatchArgument(orgSystemName)});
	}

	/**
	 * Prepares a value for a batch command line: CR or LF throws IllegalArgumentException, %
	 * becomes %% and each of ^ & | < > " ( ) gets a caret prefix, so A&B%C becomes A^&B%%C; null
	 * is returned as null.
	 */
	private static String escapeBatchArgument(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\r':
			case '\n':
				throw new IllegalArgumentException("Недопустимый перевод строки в значении " + value);
			case '%':
				sb.append("%%");
				break;
			case '^':
			case '&':
			case '|':
			case '<':
			case '>':
			case '"':
			case '(':
			case ')':
				sb.append('^').append(c);
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
