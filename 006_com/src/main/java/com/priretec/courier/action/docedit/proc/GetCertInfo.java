/*
 * Lets the user pick a certificate from the system certificate stores and copies its ID, issuer
 * and validity dates into document fields. init maps configuration keys to document field names.
 * invoke then collects certificates, shows the selection dialog and, when the "CheckOID" setting
 * is true and the OID configuration file loads, requires the certificate's policy OIDs to pass
 * checkSKPZone. Only then does it call writeField, which subclasses override to write elsewhere.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.FieldNames;
import com.priretec.courier.xml.jaxb.xmloid.jaxb.RCREGION;
import com.priretec.courier.xml.jaxb.xmloid.jaxb.RCROBJECT;
import com.priretec.courier.xml.jaxb.xmloid.jaxb.RCROROLE;
import com.priretec.courier.xml.jaxb.xmloid.jaxb.REGCENTER;
import com.priretec.courier.xml.jaxb.xmloid.jaxb.REGCENTERLIST;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.Msg;
import com.priretec.util.form.CertificateInfoDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sun.security.x509.X509CertImpl;

public class GetCertInfo extends AbstractEditProc {
	/**
	 * Once this many module names have been collected for one policy OID, the search over the
	 * configuration stops; the tag-name mapping can yield four distinct names.
	 */
	private int MODULES_COUNT = 4; 
	
	/**
	 * Filled by init from "field" elements, mapping each "name" attribute to a "doc" attribute;
	 * writeField looks up document field names here by key.
	 */
	public Map<String,String> fields;
	
	public GetCertInfo() {
		super("Получение сертификата");		
	}

	@Override
	public void init(Element xnode) {
		// Recreated on every init, so entries from an earlier configuration are dropped; if two
		// elements share a name, the later one wins.
		fields = new HashMap<String,String>(1);
		super.init(xnode);
		NodeList xlist = xnode.getElementsByTagName("field");
		for (int i=0; i<xlist.getLength(); i++) {
			Element xdict = (Element)xlist.item(i);
			fields.put(xdict.getAttribute("name"), xdict.getAttribute("doc"));
		}
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {

		// Keyed by certificate ID, so a certificate found in several stores is offered once.
		Map<String, MSCertificate> mSCertificates = getCertificateByStore();
		Window parent = UITools.getComponentOwner(acc.getParentComponent());
		try {
			CertificateInfoDialog dialog = new CertificateInfoDialog(parent,mSCertificates); 
			Toolkit toolkit = Toolkit.getDefaultToolkit(); 
			Dimension screenSize = toolkit.getScreenSize(); 
			int dx = dialog.getWidth();
			int dy = dialog.getHeight();
			dialog.setSize(dx, dy);
			// Centres the dialog on screen, for example a 600x400 dialog on a 1920x1080 screen
			// lands at (660, 340).
			int x = (screenSize.width - dx) / 2; 
			int y = (screenSize.height - dy) / 2;
			dialog.setLocation(x, y); 
			dialog.setVisible(true);
			// The chosen certificate is read after setVisible returns; a null result writes
			// nothing.
			if (dialog.getMSCertificate() != null) { 	
				REGCENTERLIST regcenterlist = getSKPZoneREGCENTERLIST();
				// Checking happens only when the setting is exactly true (1) and the configuration
				// loaded. A missing setting (-1), a false one (0) or a null list falls through to
				// an unchecked write.
				if(getCfgParam() == 1 && regcenterlist != null){
					if(checkSKPZone(dialog.getMSCertificate(),regcenterlist)){
						writeField(dialog.getMSCertificate(), dc);
					}
				}else{
					writeField(dialog.getMSCertificate(), dc);	
				}
			}
		}
		catch (Exception e) {
			// Exceptions from the dialog, the policy check or the field writes are shown to the
			// user, not rethrown.
			MsgBox.showErrorMessage("", e);
		}
		
	}

	private void showSKPZoneErrorMessage(){
		JOptionPane.showMessageDialog(
				UITools.getActiveWindow(),
				"Сертификат не прошел проверку на зону применения! Обратитесь в службу технической поддержки");
	}
	
	/**
	 * Loads the region-centre list from Config/XML_udc_oid.xml under the working directory.
	 * Returns null when the file cannot be read or parsing fails, logging the exception in the
	 * second case.
	 */
	private REGCENTERLIST getSKPZoneREGCENTERLIST() {
		File cfgFile = new File(System.getProperty("user.dir")+"/Config/XML_udc_oid.xml");
		if(cfgFile != null && cfgFile.canRead()){
			REGCENTERLIST regcenterlist = null;
			try{
				JAXBContext jaxbContext = JAXBContext.newInstance(REGCENTERLIST.class);				
				Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
				// внешние сущности в файле настроек не разрешаются
				XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				FileInputStream cfgStream = new FileInputStream(cfgFile);
				try{
					XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(cfgStream);
					try{
						regcenterlist = (REGCENTERLIST)unmarshaller.unmarshal(xmlStreamReader);
					}finally{
						// The stream reader is closed before the underlying file stream, and both
						// closes run even if unmarshalling throws.
						xmlStreamReader.close();
					}
				}finally{
					try{
						cfgStream.close();
					}catch (IOException e){
						Msg.logMessage(e.toString());
					}
				}
				return regcenterlist;
			}catch (JAXBException e){
				Msg.logMessage(e.toString());
				return null;
			}catch (FileNotFoundException e){
				Msg.logMessage(e.toString());
				return null;
			}catch (XMLStreamException e){
				Msg.logMessage(e.toString());
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Reads "CheckOID" from the session configuration: -1 if absent, 1 if its text parses as true
	 * (case-insensitive "true"), 0 for any other text.
	 */
	private int getCfgParam(){
		Boolean hasCfg = false;
		Object paramVal = Session.getSession().getConfig().get("CheckOID");
		if(paramVal == null)return -1;
		String param = paramVal.toString();
		hasCfg = new Boolean(param);
		return (hasCfg.booleanValue() ? 1 : 0);
	}
	
	/**
	 * Extracts bracketed policy IDs from the policy extension's text form. For
	 * "...CertificatePolicyId: [1.2.3]...CertificatePolicyId: [4.5]..." it splits on the marker
	 * and returns [1.2.3, 4.5]. Pieces without both brackets are skipped, and null or marker-free
	 * text gives an empty list.
	 */
	private List<String> parsePoliciesList(String policies){
		List<String> list = new ArrayList<String>();
		if(policies == null)return list;
		if(policies.indexOf("CertificatePolicies") == -1 && policies.indexOf("CertificatePolicyId") == -1){
			return list;
		}
		for(String policy : policies.substring(policies.indexOf("CertificatePolicyId")).split("CertificatePolicyId: ")){
			if(!policy.isEmpty() && (policy.indexOf('[') != -1) && (policy.indexOf(']') != -1)){
				list.add(policy.substring(policy.indexOf('[')+1, policy.indexOf(']')));
			}
		}
		return list;
	}
	
	/**
	 * Returns true only if every policy OID in the certificate maps, through the region-centre
	 * tree, to object names whose module names include the current module. The first failing OID,
	 * or a certificate with no OIDs, shows an error dialog and returns false.
	 */
	private boolean checkSKPZone(X509Certificate certificate, REGCENTERLIST regcenterlist){
		if(regcenterlist == null)return false;
		List<String> oids = new ArrayList<String>();
		try{
			// Needs an MSCertificate whose JCA certificate is an X509CertImpl; any exception here
			// is logged and leaves the OID list empty, which fails the check below.
			String policies = ((X509CertImpl)((MSCertificate)certificate).getJCACertificate()).getCertificatePoliciesExtension().toString();
			oids = parsePoliciesList(policies);
		}catch (Exception e){
			Msg.logMessage(e.toString());
		}
		if(oids == null || oids.isEmpty()){
			showSKPZoneErrorMessage();
			return false;
		}
		for(String oid : oids){
			List<String> oidModulesName = new ArrayList<String>();
			boolean hasAllModules = false;
			// Walks centre, region, object and role; a role whose trimmed ID equals the OID
			// ignoring case adds that object's module name. The breaks stop all levels after
			// MODULES_COUNT names.
			for(REGCENTER rc : regcenterlist.getREGCENTER()){
				if(hasAllModules)break;
				for(RCREGION rcregion : rc.getRCREGIONLIST().getRCREGION()){
					if(hasAllModules)break;
					for(RCROBJECT rcrobject : rcregion.getRCROBJECTLIST().getRCROBJECT()){
					if(hasAllModules)break;
						for(RCROROLE rcrorole : rcrobject.getRCROROLELIST().getRCROROLE()){
							if(rcrorole.getId().trim().equalsIgnoreCase(oid.trim())){
								String moduleSystemName = getModuleSystemNameByRCRObjectTagName(rcrobject.getName());
								if(moduleSystemName != null){
									oidModulesName.add(moduleSystemName);
									if(oidModulesName.size() >= MODULES_COUNT){
										hasAllModules = true;
										break;
									}
								}
							}
						}
					}
				}
			}
			// The contains check is case-sensitive. For example, an OID found only under an object
			// named "ФСС" gives [FSS], which fails unless the current module name is exactly
			// "FSS".
			if(oidModulesName.isEmpty() || !oidModulesName.contains(OrgLoaderService.getInstance().getModuleName())){
				showSKPZoneErrorMessage();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Maps the four object names by exact match to module system names; any other name gives null
	 * and is not counted for the OID.
	 */
	private String getModuleSystemNameByRCRObjectTagName(String rcrObjectTagName){
		if(rcrObjectTagName == null)return null;
		rcrObjectTagName.toLowerCase().trim();
		if(rcrObjectTagName.equals("ПФР"))return "PFR";
		if(rcrObjectTagName.equals("Налоговая отчетность"))return "MNS";
		if(rcrObjectTagName.equals("ФСС"))return "FSS";
		if(rcrObjectTagName.equals("Росстат"))return "STAT";
		return null;
	}

	/**
	 * Writes four document fields named through the fields map. The dates use day.month.year and
	 * 24-hour time down to seconds.
	 */
	public void writeField(MSCertificate msCertificate, DocContent dc) {
		dc.getField(fields.get(FieldNames.REG_INFO_CERT_ID)).setValue(msCertificate.getID());
		dc.getField(fields.get(FieldNames.REG_INFO_CERT_NAME)).setValue(CommonCryptoUtil.getCertIssuer(msCertificate));
		
		dc.getField(fields.get("DATE_BEGIN")).setValue((	new  SimpleDateFormat ("dd.MM.yyyy HH:mm:ss" ).format( msCertificate.getNotBefore() )));		
		dc.getField(fields.get("DATE_END")).setValue((	new  SimpleDateFormat ("dd.MM.yyyy HH:mm:ss" ).format( msCertificate.getNotAfter() )));		
	}
	

	/**
	 * Opens all certificate stores and merges their certificates into one map by ID; the map grows
	 * from an initial capacity of 1.
	 */
	protected Map<String,MSCertificate> getCertificateByStore(){
		Map<String, MSCertificate> certInfos = new HashMap<String, MSCertificate>(1);
		List<MSCertificateStore> mSCertificateStore = MSCertificateStore.openStores();
		for(MSCertificateStore msCertificateStore : mSCertificateStore){
			for(MSCertificate msCertificate:msCertificateStore.getCertificateList()){
				certInfos.put(msCertificate.getID(), msCertificate);
			}
		}
		return certInfos;
	}

}
