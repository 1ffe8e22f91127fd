/*
 * Creates "Новый клиент" (NEWCLIENT) documents for external organizations whose system name has
 * the form ddd-ddd-dddddd. importDoc gets its candidates from getExternalOrgs. When checkDoc is
 * set, that method drops organizations already present in the target folder; find rebuilds their
 * names from the REGION_S, RAYON_S and REGNUM_S fields of the folder's documents. createDoc
 * resolves a UPFR from the organization's abonent groups through a database lookup, fills in the
 * current sign and crypto keys, saves the document and moves it to the folder from getFolder.
 * Every problem goes into the shared errors buffer, which importDoc resets on each run and shows
 * in one dialog at the end.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;
import com.priretec.util.StringTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.core.Log;
import ru.priretec.pens.PfrDocType;

public class AutoCreateCadRecord implements IImport
{
	/**
	 * Path read by getFolder; only its first element, split on '/', ',' or '\', names the target
	 * folder.
	 */
	private String folderName;
	private StringBuffer  errors;
	/**
	 * True only when the attribute equals "true" ignoring case; a missing attribute gives an empty
	 * string and so false.
	 */
	private boolean checkDoc;
	/**
	 * Copied into the ASP field of every created document.
	 */
	private String cscp_ip;

	public void init(Element xnode) throws Exception
	{
		this.folderName=xnode.getAttribute("folderName");
		this.checkDoc=xnode.getAttribute("checkDoc").equalsIgnoreCase("true");
		this.cscp_ip=xnode.getAttribute("cscp_ip");
	}

	public int importDoc(IProgressIndicator pi) throws Exception
	{
		// Reset on each run so the dialog shows only this run's problems.
		errors=new StringBuffer();
		List<ExternalOrg> extOrgs=getExternalOrgs(pi);
		// i starts at 1 and grows only when a document is created, so it is both the shown counter
		// and, minus one, the result: 3 organizations with 2 created end with i = 3 and return 2.
		int i=1;
		int orgsCount=extOrgs.size();
		pi.setSize(orgsCount);
		for(ExternalOrg extOrg:extOrgs)
		{
			try
			{
				pi.setProcessedInfo("C\u043e\u0437\u0434\u0430\u043d\u0438\u0435: "+i+" из "+orgsCount);
				if(createDoc(extOrg))
				{
					i++;
				}
			}catch (Exception ex)
			{
				// A failure for one organization does not stop the loop; it is recorded and the
				// counter is not advanced.
				addErrors(extOrg.getSystemName(),"Ошиблка создания документа (подробности в лог-файле)",ex);
			}
			pi.setProgress(i);
		}
		// Shown when anything was recorded, including organizations without a UPFR and documents
		// that could not be moved.
		if(errors.toString().length()!=0)
		{
			JOptionPane.showMessageDialog(pi.getParentComponent(), errors.toString(), "Предупреждение", JOptionPane.ERROR_MESSAGE);
		}
		return i - 1;
	}

	/**
	 * Метод получения списка организаций, необходимых для создания карт работодателей.
	 * Список формируется из тех, что есть в справочнике организаций и отсутствуют в списке
	 * документов "Новый клиент".
	 * @param pi - индикатор хода выполенения операци
	 * @return - список найденных организаций
	 * @throws Exception
	 */
	private List<ExternalOrg> getExternalOrgs(IProgressIndicator pi) throws Exception
	{
		List<ExternalOrg> addExtOrgsList=new ArrayList<ExternalOrg>(1);
		// Stays empty when checkDoc is false, so every organization with a matching name is kept.
		List findDocs=new ArrayList();
		if(checkDoc)
		{
			pi.setProcessedInfo("Построение списка созданных документов");
			findDocs=find(pi);
		}
		List<ExternalOrg> extOrgs=Session.getCoreManager().getOrgManager().getExternalOrgList();
		for (ExternalOrg extOrg:extOrgs)
		{
			// Only names like "012-345-678901" qualify; createDoc's fixed substring offsets depend
			// on this shape.
			if(extOrg.getSystemName().matches("\\d{3}-\\d{3}-\\d{6}"))
			{
				// Plain string equality with the names rebuilt in find, so both sides must use the
				// same zero padding.
				if(!findDocs.contains(extOrg.getSystemName()))
				{
					addExtOrgsList.add(extOrg);
				}
			}
		}
		return addExtOrgsList;
	}   

	private List find(IProgressIndicator pi) throws Exception
	{
		// The size is fixed at 1000 whatever the real number of documents.
		pi.setSize(1000);
		int piCount = 0;
		List<String> findDocs = new ArrayList<String>(1);
		FolderSelectCriteria fsc = new FolderSelectCriteria(getFolder());
		for (DocIterator docIter = fsc.getDocIterator(); docIter.hasNext(); )
		{
			Doc doc=docIter.next();
			StringBuffer systemNameCorrespondent = new StringBuffer();
			// Example: REGION_S "12", RAYON_S "5", REGNUM_S "678" give "012-005-000678".
			systemNameCorrespondent.append(StringTools.padLeft(doc.getField("REGION_S").getValue(), 3, '0'));
			systemNameCorrespondent.append("-");
			systemNameCorrespondent.append(StringTools.padLeft(doc.getField("RAYON_S").getValue(), 3, '0'));
			systemNameCorrespondent.append("-");
			systemNameCorrespondent.append(StringTools.padLeft(doc.getField("REGNUM_S").getValue(), 6, '0'));
			findDocs.add(systemNameCorrespondent.toString());
			pi.setProgress(piCount);
			piCount++;
		}
		return findDocs;
	}

	/**
	 * Метод создающий новый документ "Новый клиент"
	 * @param extOrg - организация
	 * @return true - если документ создан, false - если документ не создан
	 * @throws Exception
	 */
	private boolean createDoc(ExternalOrg extOrg) throws Exception
	{
		ExternalOrg upfr=null;
		String orgSysyemName=extOrg.getSystemName();
		String name=extOrg.getName();
		List<SignKeyLevel> signKeyList=Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(extOrg);
		List<CryptoKey> cryptoKeyList=Session.getCoreManager().getCryptoManager().getCryptoKeyList(extOrg);
		List<AbonentGroup> abonentsGroups=Session.getCoreManager().getOrgManager().getAbonentGroups(extOrg);
		// Every group is looked up and each UPFR found overwrites upfr, so the last group with a
		// UPFR decides. A lookup that returns null or throws keeps the previous value.
		for (AbonentGroup abonentGroup:abonentsGroups)
		{
			try
			{
				ExternalOrg found=getUpfr(abonentGroup.getName());
				if(found!=null)
					upfr=found;
			}
			catch (Exception ignore)
			{
			}
		}
		// Without a UPFR no document is made; the error is recorded and false keeps importDoc from
		// counting it.
		if(upfr==null)
		{
			addErrors(extOrg.getSystemName(),"Не определен УПФР",new Exception());
			return false;
		}
		Doc doc=new Doc(PfrDocType.fromSystemName("NEWCLIENT"));
		// Defaults from the "New" fill group are applied first, so the explicit values set below
		// override them.
		FillGroupManager.getInstance().getFillGroup(PfrDocType.fromSystemName("NEWCLIENT"),"New").processDoc(doc.getContent());
		doc.getField("NAME_U").setValue(upfr.getName());
		doc.getField("SYSTEMNAME_U").setValue(upfr.getSystemName());
		// Offsets follow the checked shape: "012-345-678901" gives "012", "345" and "678901".
		doc.getField("REGION_S").setValue(orgSysyemName.substring(0,3));
		doc.getField("RAYON_S").setValue(orgSysyemName.substring(4,7));
		doc.getField("REGNUM_S").setValue(orgSysyemName.substring(8));
		doc.getField("NAME_S").setValue(name);
		doc.getField("transport_type").setValue("CSCP");
		doc.getField("ASP").setValue(cscp_ip);

		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
		IDocTable it=doc.getContent().getTable("signs");
		// Row index in the signs table, advanced only after a row is written, so skipped keys
		// leave no gaps.
		int i=0;
		for(SignKeyLevel signKeyLevel:signKeyList)
		{
			SignKey signKey=signKeyLevel.getKey();
			try
			{
				// Keys that fail validation against the current date are skipped.
				signKey.getInfo().validate(new Date());
			}
			catch(Exception ex)
			{
				continue;
			}
			// Only keys at the "руководитель" level are written.
			if(!signKeyLevel.getLevel().getName().equals("руководитель"))
				continue;
			it.addRow(i);
			it.setValue(signKey.getPublicKeyRef(), i, "SignKey");
			it.setValue(signKey.getName(), i, "SignName");
			it.setValue(((SignAlgorithm)signKey.getAlgorithm()).getName(), i, "SignAlg");
			if(signKey.getInfo().getBeginDate()!=null)
				it.setValue(DATE_FORMAT.format(signKey.getInfo().getBeginDate()), i, "SignDateIn");
			if(signKey.getInfo().getEndDate()!=null)
				it.setValue(DATE_FORMAT.format(signKey.getInfo().getEndDate()), i, "SignDateOut");
			it.setValue(Integer.toString(signKey.getInfo().getLockedCode()), i, "SignCodBlock");
			it.setValue(signKeyLevel.getLevel().getName(), i, "SignLevel");
			i++;
		}

		// Same handling for crypto keys, but without a level filter.
		it=doc.getContent().getTable("cryptoClient");
		i=0;
		for(CryptoKey cryptoKey:cryptoKeyList)
		{
			try
			{
				cryptoKey.getInfo().validate(new Date());
			}
			catch(Exception ex)
			{
				continue;
			}
			it.addRow(i);
			it.setValue(cryptoKey.getPublicKeyRef(), i, "CryptoKey");
			it.setValue(cryptoKey.getName(), i, "CryptoKeyName");
			it.setValue(((CryptoAlgorithm)cryptoKey.getAlgorithm()).getName(), i, "CryptoAlg");
			if(cryptoKey.getInfo().getBeginDate()!=null)
				it.setValue(DATE_FORMAT.format(cryptoKey.getInfo().getBeginDate()), i, "CryptoDateIn");
			if(cryptoKey.getInfo().getEndDate()!=null)
				it.setValue(DATE_FORMAT.format(cryptoKey.getInfo().getEndDate()), i, "CryptoDateOut");
			it.setValue(Integer.toString(cryptoKey.getInfo().getLockedCode()), i, "CryptoCodBlock");
			i++;
		}
		// Saved before the move; a failed move is only recorded and the method still returns true,
		// so the document counts as created.
		DocumentFactory.getInstance().saveDocument(doc);
		try
		{
			doc.setFolder(getFolder());
		}catch (Exception e)
		{
			addErrors(extOrg.getSystemName(),"Ошибка переноса документа",e);
		}
		return true;
	}

	/**
	 * Метод для формирования сообщений об ошибках
	 * @param orgName - имя организации
	 * @param err - текст ошибки
	 * @param ex - эксепшн
	 */
	private void addErrors(String orgName, String err,Exception ex)
	{
		// Each entry gets a separator line, the organization and the message; the exception itself
		// goes only to the log.
		errors.append("--------------------------------------------\n")
				.append("Организация: ").append(orgName).append("\n")
				.append(err).append("\n");
		Log.error(err,ex);
	}


	/**
	 * Метод получения папки документов по первому элементу пути folderName
	 * @return - найденная папка или null, если путь пуст
	 */
	public Folder getFolder() throws Exception
	{
		LocalOrg org=Session.getSession().getCurrentOrg();
		Folder currentfolder=org.getRootFolder();
		// Only the first token is used: "A/B" resolves just "A" under the root folder.
		StringTokenizer st = new StringTokenizer(this.folderName, "/,\\");
		if (st.hasMoreElements())
		{
			String folderName=st.nextToken();
			currentfolder=currentfolder.getSubFolder(folderName);
			if (currentfolder == null)
				throw new Exception("Отсутствует папка: "+folderName);
			return currentfolder;
		}
		// Reached when folderName is empty or holds only separators.
		return null;

	}
	/**
	 * Метод получения УПФР
	 * @param name - название упфр
	 * @throws Exception if all is bad
	 */
	private static ExternalOrg getUpfr(String name) throws Exception
	{
		String QWERY_SELECT="SELECT SystemName FROM Org WHERE Name=?";
		DBMS db=DBMS.getSystemDBMS();
		try
		{
			PreparedStatement stmt=db.prepareStatement(QWERY_SELECT);
			try
			{
				stmt.setString(1, name);
				ResultSet rs=stmt.executeQuery();
				try
				{
					// Only the first row with that name is used; no row leads to null.
					if(rs.next())
						return Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(rs.getString("SystemName"));
				}finally
				{
					rs.close();
				}
			}finally
			{
				stmt.close();
			}
		}catch (Exception ex)
		{
			Log.error(ex.getLocalizedMessage(),ex);
			// Logged and rethrown wrapped; createDoc ignores it and tries the next group.
			throw new Exception(ex);
		}
		return null;
	}
}
