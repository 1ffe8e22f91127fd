/*
 * Builds new organisation objects from a template XML file and writes a local organisation's
 * folder tree back into that file. ConfigHelper locates the file under the NewOrgDesc key, with
 * neworg.xml as the default. Reading parses the file, looks up an exchange agreement by name,
 * takes the system name and name from the document element, and calls the class's (String, String,
 * ExchangeAgreement) constructor through reflection. For LocalOrg it then attaches the root,
 * default and trash folders built by FoldersTemplate from the RootFolder element. The only state
 * is the lazily created singleton.
 */
package com.priretec.courier.admin;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.lang.reflect.Constructor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewOrg
{

	public static final String DEFAULT_NEWORG_XML = "neworg.xml";
	
	/**
	 * The file is resolved again on every read and save; it is not cached.
	 */
	private static File getFileConfig() {
		return ConfigHelper.getInstance().getConfigFile(AdminSystemProperties.NewOrgDesc.name(), DEFAULT_NEWORG_XML);
	}
	private static NewOrg instance;
	private NewOrg() 
	{
	}
	/**
	 * Created on the first call and reused after that.
	 */
	public static NewOrg getInstance() 
	{
		if (instance == null)
		{
			instance = new NewOrg();
		}
		return instance;
	}
	public static Org readXML(boolean extOrg) throws Exception
	{
		return getInstance().readOrgFromXML(extOrg);
	}
	
	public Org readOrgFromXML(boolean extOrg) throws Exception
	{
		// The raw Class cast lets a single call return either ExternalOrg or LocalOrg, depending
		// on the flag.
		return readXML((Class)(extOrg ? ExternalOrg.class : LocalOrg.class));
	}

	public static void saveXML(LocalOrg org) throws Exception
	{
		getInstance().saveOrgToXML(org);
	}

	public static <T extends Org> T readXML(Class<T> cls) throws Exception
	{
		return getInstance().readOrgFromXML(cls); 
	}

	public <T extends Org> T readOrgFromXML(Class<T> cls) throws Exception
	{
		Document xdoc = DOMTools.createDocument(false, getFileConfig());
		
		// The document element is taken as the organisation element, whose attributes
		// give the system name and name.
		Element orgElement= xdoc.getDocumentElement();

		ExchangeAgreement agreement = null;
		try
		{
			// Only EDBObjectNotFound is absorbed, which leaves agreement null; any other exception
			// from the lookup propagates to the caller.
			agreement = Session.getCoreManager().getExchangeManager().getExchangeAgreement(getValue(xdoc, "exchangeAgreement"));
		}catch(EDBObjectNotFound ex)
		{
			// no agreement configured: the organisation is created without one
		}
		
		String systemName = orgElement.getAttribute("systemName");
		String name =  orgElement.getAttribute("name");
		// DOM getAttribute returns "" for a missing attribute, so a missing or empty systemName
		// becomes "NEWORG", and name likewise falls back to a fixed default.
		systemName = systemName.equals("") ? "NEWORG" : systemName;
		name = name.equals("") ? "\u041d\u043e\u0432\u0430\u044f \u043e\u0440\u0433\u0430\u043d\u0438\u0437\u0430\u0446\u0438\u044f" : name;
		
		Class[] parameterTypes = new Class[]{String.class, String.class, ExchangeAgreement.class};
		// The class must declare a constructor with exactly these three parameter types, or
		// NoSuchMethodException is thrown; setAccessible is not called.
		Constructor<T> constructor = cls.getDeclaredConstructor(parameterTypes);
		Object[] initargs = new Object[]{systemName, name, agreement}; 
		T newOrg = constructor.newInstance(initargs);
		// This is an exact class match, so a subclass of LocalOrg gets no folders.
		if(cls == LocalOrg.class )
		{
			Element rootElement = getRootFolder(xdoc);
			FoldersTemplate template = new FoldersTemplate();
			template.read(rootElement);
			
			RootFolder rootFolder = template.getRootFolder();
			Folder defaultFolder = template.getDefaultFolder();
			Folder trashFolder = template.getTrashFolder();
			
			LocalOrg localOrg = (LocalOrg) newOrg;
			localOrg.setRootFolder(rootFolder);
			localOrg.setDefaultFolder(defaultFolder);
			localOrg.setTrashFolder(trashFolder);
		}
		
		return newOrg;
	}
	/**
	 * Returns the formatName attribute of the first element with the given tag, or "" when there
	 * is none.
	 */
	private String getValue(Document xdoc, String name)
	{
		NodeList list = xdoc.getElementsByTagName(name);
		if(list.getLength() == 0) return "";
		Element format = (Element)list.item(0);
		return format.getAttribute("formatName");
	}
	
	public void saveOrgToXML(LocalOrg org) throws Exception
	{
		Document xdoc = DOMTools.createDocument(false, getFileConfig());
		// The first RootFolder anywhere in the document. replaceChild below needs it to be a
		// direct child of the document element, or DOM throws.
		Element oldRoot = getRootFolder(xdoc);
		Element owner = xdoc.getDocumentElement();
		Element root = xdoc.createElement("RootFolder");
		if(oldRoot != null)
		{
			// The new, still empty RootFolder takes the old one's place, or is appended when there
			// was none, and is filled by the template afterwards.
			owner.replaceChild(root, oldRoot);
		}
		else
		{
			owner.appendChild(root);
		}
		FoldersTemplate template = new FoldersTemplate(org.getRootFolder());
		template.write(xdoc, root);

		// The template file itself is overwritten, in Windows-1251 encoding.
		DOMTools.save(xdoc, getFileConfig(),"Windows-1251");
	}
	
	private Element getRootFolder(Document xdoc)
	{
		NodeList list = xdoc.getElementsByTagName("RootFolder");
		return (Element)list.item(0);
	}
	
}
