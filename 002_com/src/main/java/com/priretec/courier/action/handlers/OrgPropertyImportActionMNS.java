/*
 * Imports an organisation's properties into the document being edited. execute takes an import
 * type from configuration or from a dialog, clears every field and table of the document, and then
 * runs one of four import paths. On the two ini-based paths, the user picks a cetax.ini and the
 * Windows certificate store is loaded into keyStore. The chosen organisation's private.ini, found
 * under the sibling Accounts folder, then fills the fields and the KPP and certificate tables.
 * Only if that succeeds are post and tax-office data from the Nalog folder added. docContent and
 * keyStore are set by execute and importFromPriretecReport, so setValue and getMSCert work only
 * after those have run.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.ConfigFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import ru.priretec.core.Log;

public class OrgPropertyImportActionMNS implements IOrgPropertyHandler {

	/**
	 * Set by execute from the action access; every field and table write in this class goes
	 * through it.
	 */
	public DocContent docContent;
	private Component parentComponent;
	/**
	 * Loaded in importFromPriretecReport before getLocalOrgProperty resolves certificates through
	 * getMSCert.
	 */
	private KeyStore keyStore;
	/**
	 * Folder the cetax.ini chooser opens in.
	 */
	private File defaultPathPriretecReport = new File("C:\\Program Files\\Priretec\\NPExpress");
	/**
	 * Semicolon-separated list of integer import type codes, "1" by default; a single code skips
	 * the choice dialog.
	 */
	public String importTypes = ConfigFactory.getDefaultConfig().getProperty("MNS.Import.Abonent.Type","1");	
	
	public void execute(IActionAccess acc) {
		// A result of -1 stops the action before the document is fetched or cleared.
		int importType=getImportType(acc);
		if(importType==-1) return;
        docContent=((IEditActionAccess)acc).getDocContent();
        parentComponent=acc.getParentComponent();
        // Runs before every import path, so values from an earlier import never mix with new ones.
        clearField();
        // IS_NP and IS_GKNP take the same ini route and differ only in the isMailOrg flag, which
        // becomes ISONEWINDOWS "1" or "0" and is passed to getTaxInfo.
        if(importType==ImportTypePanel.IS_NP){
        	importFromPriretecReport(false);
        }
        else if(importType == ImportTypePanel.IS_GKNP){
        	importFromPriretecReport(true);        	
        }
        else if(importType == ImportTypePanel.IS_FILE){
        	ImportFromInfoFile impInfoFile=new ImportFromInfoFile(parentComponent,docContent);
        }
        else
        try{
        	ImportFromGKK impGKK=new ImportFromGKK(parentComponent);
        	impGKK.importDoc();
        }
        catch(Exception ex){
        	MsgBox.showErrorMessage("Ошибка импорта данных", ex);
        }
        
	}
	
	/**
	 * Parses importTypes into codes, for example "1;3" gives [1, 3] and shows the dialog, while
	 * "2" returns 2 at once; a non-numeric token throws NumberFormatException out of execute.
	 */
	private int getImportType(IActionAccess acc){
		List<Integer> types = new ArrayList<Integer>(1);
        for(StringTokenizer st = new StringTokenizer(importTypes, ";"); st.hasMoreTokens(); ){
            types.add(Integer.parseInt(st.nextToken()));
        }
        if(types.size() == 1){
            return types.get(0).intValue();
        }
		ImportTypePanel dialog=new ImportTypePanel(UITools.getComponentOwner(acc.getParentComponent()),types);
	    // State is restored before showing and saved after closing under the same key.
	    dialog.restoreState(acc.getStateHolder(),"OrgPropertyImportActionMNS.ImportTypePanel");
	    // Определить размер экрана
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();

		int dx = dialog.getWidth();
		int dy = dialog.getHeight();

		// Определить расположение окна
		int x = (screenSize.width - dx) / 2;
		int y = (screenSize.height - dy) / 2;
		dialog.setLocation(x, y);
		dialog.pack();
		dialog.setVisible(true);
		dialog.saveState(acc.getStateHolder(),"OrgPropertyImportActionMNS.ImportTypePanel");
		return dialog.getImportType();
	}
	
	/**
	 * Chooser, certificate store, local organisation data, then post and tax data, in that order;
	 * the later steps use fields written by the earlier ones.
	 */
	public void importFromPriretecReport(boolean isMailOrg)
	{
		File accounts_ini;
		try {
		accounts_ini = getFile("Выбор файла cetax.ini из ПО Комита Отчет","cetax.ini", defaultPathPriretecReport);
		} 
		catch ( Exception excp ){
				String msg="Ошибка открытия файла accounts.ini\nСвяжитесь со службой поддержки";
                MsgBox.showErrorMessage(msg);
                Log.error(msg,excp);
                return;
            }
		// The chooser returns null when the user cancels, which ends the import silently.
		if ( accounts_ini == null ) {
			return;
		}
		try {			
			// Opens the Windows certificate store through its JCA provider; load(null) needs no
			// stream or password.
			keyStore = KeyStore.getInstance("MSCertKeyStore");
			keyStore.load(null);
		} catch ( Exception ex ) {
				String msg="Ошибка получения хранилища сертификатов!";
                MsgBox.showErrorMessage(msg, ex);
                Log.error(msg,ex);
                return;
            }
		try{
			File nalogDir=new File("Nalog");
			// A false result skips post and tax data, but fields already written by
			// getLocalOrgProperty stay in the document.
			if(getLocalOrgProperty(accounts_ini, isMailOrg)) {
				// The Nalog folder is resolved against the working directory, not the folder of
				// the chosen ini.
				getPostOrgProperty(new File(nalogDir,"cetax.ini"));
		        // getRegionCode and TAXCODE read the values getLocalOrgProperty just wrote, so
		        // this call must follow it.
		        ImportMNSUtil.addTaxOrgPropertyToDocTable(
		        		ImportMNSUtil.getTaxInfo("reference", nalogDir.getAbsolutePath(), ImportMNSUtil.getRegionCode(docContent), isMailOrg,docContent.getField("TAXCODE").getValue()),
		        		docContent.getTable("taxtable"),
		        		docContent.getTable("cert_taxtable"));
			}
        }
        catch(Exception ex){
        	String msg="Ошибка импорта данных";
        	MsgBox.showErrorMessage(msg, ex);
        	Log.error(msg,ex);
        }
		// Runs after both success and a caught import error, but not after the early returns
		// above.
		ImportMNSUtil.reloadMSCertificateStore();
	}
	
    private void getPostOrgProperty(File cetaxIni) throws Exception{
    		Map<String,Map<String,String>> cetaxIniMap = ImportMNSUtil.readIniFile(cetaxIni);
            ImportMNSUtil.addPostOrgPropertyToDocTable(docContent,ImportMNSUtil.getPostInfo(cetaxIniMap,ImportMNSUtil.getRegionCode(docContent)));	   
    }
    

	/**
	 * Every field is set to an empty string and every named table is cleared through
	 * ImportMNSUtil.
	 */
	private void clearField(){
        Iterator<DocField> iterator = docContent.getFields().iterator();
        DocField docField;
        while(iterator.hasNext()){
            docField = iterator.next();
            docField.setValue("");
        }
        IDocTable docTable;
        Iterator<String> iterator1 = docContent.getTables().elementNames();
        while(iterator1.hasNext()){
            docTable = docContent.getTable(iterator1.next());
            ImportMNSUtil.clearTable(docTable);
        }
}

	/**
	 * Reads the private.ini of each subdirectory of Accounts next to the chosen file, keyed by its
	 * [INFO] NAME; with duplicate names the later directory replaces the earlier. The user's pick
	 * fills the fields; false means cancelled or missing data.
	 */
	private boolean getLocalOrgProperty(File accounts_ini,boolean isMailOrg) throws Exception { 
		File[] accounts = new File(accounts_ini.getParent() + "\\Accounts").listFiles();
		// listFiles returns null when Accounts does not exist or is not a directory.
		if(accounts==null){
			showErrorMassege("Импорт невозможен. Не найден каталог Accounts: " + accounts_ini.getParent(),
					"Невозможность импорта", null);
			return false;
		}
		Map<String,Map<String,Map<String,String>>> privateIniMaps=new HashMap<String,Map<String,Map<String,String>>>(1);
		for(File account:accounts){
			// Only directories hold account settings; plain files are skipped.
			if(!account.isFile()){
				Map<String,Map<String,String>> privateIniMap = ImportMNSUtil.readIniFile(new File(account,"private.ini"));
				privateIniMaps.put(getParams(privateIniMap, "[INFO]", "NAME"), privateIniMap);
			}	
		}
		String importOrgName=getImportOrgName(privateIniMaps.keySet());
		if(importOrgName==null) return false;
		Map<String,Map<String,String>> privateIniMap = privateIniMaps.get(importOrgName);
        setValue("NAME", getParams(privateIniMap, "[INFO]", "NAME"));
        String inn = getParams(privateIniMap, "[INFO]", "INN");
		setValue("INN",inn);
		// A missing KPP becomes an empty string, and only a non-empty KPP adds a row to tableKPP.
		String kpp = getParams(privateIniMap, "[INFO]", "KPP")==null?"":getParams(privateIniMap, "[INFO]", "KPP");
		if(kpp.length()>0){
			IDocTable tableKPP = docContent.getTable("tableKPP");
			tableKPP.addRow();
			tableKPP.setValue(kpp, tableKPP.getRowCount() - 1, "KPP");
		}
		//крипто ключ по умолчанию
		String publicKeyRefCryptoKey = getParams(privateIniMap, "[INFO]", "CRYPT");
		IDocTable certabonent = docContent.getTable("certabonent");
		// USE2SIGNATURES "1" adds the SIGN1 certificate as director and SIGN2 as accountant; any
		// other value adds SIGN1 alone; no value adds no certificate rows.
		String is2key = getParams(privateIniMap, "[CRYPTO]", "USE2SIGNATURES"); 
		if (is2key != null) {
			if (is2key.equals("1")){
				/* ключ руководителя*/
				String publicKeyRefForSign1 = getParams(privateIniMap, "[INFO]", "SIGN1");
				if (publicKeyRefForSign1 != null) {
					insertSignKeyInToDocTable(publicKeyRefForSign1, publicKeyRefCryptoKey, certabonent, "руководитель");;
				}
				/* ключ бухгалтера*/
				String publicKeyRefForSign2 = getParams(privateIniMap, "[INFO]", "SIGN2");
				if (publicKeyRefForSign2 != null) {
					insertSignKeyInToDocTable(publicKeyRefForSign2, publicKeyRefCryptoKey, certabonent, "бухгалтер");;
				}
			}
			else{
				/* одна подпись */
				String publicKeyRef = getParams(privateIniMap, "[INFO]", "SIGN1");
				if (publicKeyRef != null) {
					insertSignKeyInToDocTable(publicKeyRef, publicKeyRefCryptoKey, certabonent, "Одна подпись");;
				}
			}
		}
		String eMail = getParams(privateIniMap, "[INFO]", "EMAIL")==null?"":getParams(privateIniMap, "[INFO]", "EMAIL");
		// The upper-cased address is looked up in ChangeOrgMail; a known mapping replaces it,
		// otherwise the raw address is stored.
		setValue("EMAIL", ChangeOrgMail.getEmail(eMail.toUpperCase())!=null ? ChangeOrgMail.getEmail(eMail.toUpperCase()):eMail);
		String userPost = getParams(privateIniMap, "[POSTINFO]", "USERPOST");
		// Either a post login or a post password alone switches isAutorisation to "true".
		if(userPost!=null){
			setValue("isAutorisation","true");
			setValue("USER", userPost);
		}
		String passPost = getParams(privateIniMap, "[POSTINFO]", "PASSPOST");
		if(passPost!=null){
			setValue("isAutorisation","true");
			setValue("USERPASSWORD",passPost );
		}
		String regionCode = getParams(privateIniMap, "[INFO]", "REGIONCODE");
		// This check comes after many fields are written, so a false return leaves a partly filled
		// document.
		if(regionCode==null){
			showErrorMassege("Импорт невозможен. Отсутствует указание на код региона в настройках организации: " + importOrgName,
					"Невозможность импорта", null);
			return false;
		}
		setValue("TAXCODE",getParams(privateIniMap, "[INFO]", "TAXCODE"));
		setValue("REGIONCODE", regionCode);
		// Example: INN 7701234567 with no KPP gives "7701234567_".
		setValue("SYSTEMNAME", inn+"_"+kpp);
		setValue("ORG_ID",ChangeOrgMail.getOrgId(eMail.toUpperCase())!=null ? ChangeOrgMail.getOrgId(eMail.toUpperCase()):"");
		setValue("ISONEWINDOWS",isMailOrg ? "1":"0");
		return true;
    }

	
	/**
	 * Adds a row only when the store holds a certificate for publicKeyRef; ForCrypt is true when
	 * that reference equals the CRYPT reference, ignoring case.
	 */
	public void insertSignKeyInToDocTable(String publicKeyRef, String publicKeyRefCryptoKey, IDocTable table, String typeOfSign) {
		MSCertificate msCert = getMSCert(publicKeyRef);
		if (msCert != null) {
			table.addRow();
			table.setValue(msCert.getID(), table.getRowCount() - 1, "CERT_ID");
			table.setValue(CommonCryptoUtil.getCertIssuer(msCert), table.getRowCount() - 1, "CERT_NAME");
			table.setValue(publicKeyRef.equalsIgnoreCase(publicKeyRefCryptoKey), table.getRowCount() - 1, "ForCrypt");
			table.setValue(typeOfSign, table.getRowCount() - 1, "SIGN_VAR");
		}
	}
	
    /**
     * Lists names in HashMap key order; OK (result 0) returns the selected name, any other result
     * returns null.
     */
    private String getImportOrgName(Set<String> orgNames){
    	Vector<String> listData = new Vector<String>(1);
	    for(String orgName:orgNames){
	    	listData.add(orgName);
	    }
    	JComboBox jComboBox = new JComboBox(listData);
    	int i= JOptionPane.showConfirmDialog(UITools.getComponentOwner(parentComponent),jComboBox,"Выбор организации для импорта",JOptionPane.OK_CANCEL_OPTION);
    	if(i==0){
    		return (String)jComboBox.getModel().getSelectedItem();
    	}	
		return null;
	}
    
    /**
     * Only logs when an exception is given; every call in this class passes null.
     */
    private void showErrorMassege(String message,String title, Exception e) {
		JOptionPane.showMessageDialog(UITools.getComponentOwner(parentComponent), message, title, JOptionPane.WARNING_MESSAGE);
		if(e != null){
	    	Log.error(message, e);
	    }
	}

    /**
     * Needs keyStore loaded by importFromPriretecReport. A store error is printed and treated as not
     * found.
     */
    public MSCertificate getMSCert(String publicKeyRef) {
        try {
            return (MSCertificate) keyStore.getCertificate(publicKeyRef);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The named field must exist in docContent.
     */
    public void setValue(String fieldName, String value) {
		docContent.getField(fieldName).setValue(value);
	}

    
	private String getParams(Map<String,Map<String,String>> privateIniMap,String key,String keyValue) throws Exception {
		return ImportMNSUtil.getParams(privateIniMap,key,keyValue);
	}
	
	/**
	 * Returns the selected file, or null when the dialog is not approved.
	 */
	protected File getFile(String title, String fileName, File basePath) throws Exception{
        File file = null;
        AdvancedFileChooser chooser = new AdvancedFileChooser(
                basePath);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new CourierCFGFileFilter(
                fileName,
                "Выберите файл "
                        + fileName
        ));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);
        if(chooser.showOpenDialog(UITools.getComponentOwner(parentComponent
        )) == JFileChooser.APPROVE_OPTION){
            file = chooser.getSelectedFile();
        }
        chooser.cancelSelection();
        return file;
    }

    public class CourierCFGFileFilter extends FileFilter{

        private String filterFileName;
        private String desc;
        
        public CourierCFGFileFilter(String filterFileName, String desc) {
			this.filterFileName=filterFileName;
			this.desc=desc;
		}

		/**
		 * Directories are always accepted so the user can navigate; a file matches when its name
		 * contains the filter ignoring case, e.g. "OLD_CETAX.INI.BAK" matches "cetax.ini", and an
		 * empty filter accepts every file.
		 */
		public boolean accept(File f){
            if(!f.isDirectory())
                if(filterFileName == null || filterFileName.length() == 0)
                    return true;
                else
                {
                    String fname = f.getName().toUpperCase();
                    if(fname.indexOf(filterFileName.toUpperCase()) != -1)
                        return true;
                    else
                        return false;
                }
            else
                return true;
        }

        public String getDescription(){
            return desc;
        }

    }

    
}
