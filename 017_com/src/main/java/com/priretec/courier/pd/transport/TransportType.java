/*
 * Transport types are read from an XML configuration file into a static ordered list and a map
 * keyed by system name. Each entry holds a display name, three flags and the class name of its
 * transport implementation. That class is instantiated by reflection on first use and cached.
 * loadTypeList must run before any list access or lookup, and calling it again replaces both
 * collections.
 */
package com.priretec.courier.pd.transport;

import com.priretec.courier.si.transport.AccessContext;
import com.priretec.util.ConfigProp;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TransportType {

	/**
	 * The list keeps file order, and its first entry is the default for networks. With duplicate
	 * system names the later entry wins in the map, while both stay in the list.
	 */
	private static Vector typeList;
	private static Hashtable typeDict;

	private String systemName;
	private String name;
	private String className;
	private boolean passwordNeeded;
	private boolean addressNeeded;
	private boolean canBeDUNed;
	private transient com.priretec.courier.si.transport.Transport transpImpl;

	public static void loadTypeList(ConfigProp prop) throws Exception {
		typeList = new Vector();
		typeDict = new Hashtable();
		String fname = prop.getProperty("TransportType.ConfigFileName", "config/transports.xml");
		Document xdoc = DOMTools.createDocument(false, new File(fname));
		Element xroot = xdoc.getDocumentElement();
		// getElementsByTagName matches transportType elements at any depth under the root, not
		// only its direct children.
		NodeList nlist = xroot.getElementsByTagName("transportType");
		for (int i = 0; i < nlist.getLength(); i++) {
			TransportType type = new TransportType((Element) nlist.item(i));
			typeList.addElement(type);
			typeDict.put(type.getSystemName(), type);
		}
	}

	public static Vector getTransportTypeList() {
		return typeList;
	}

	/**
	 * An unknown name raises EUnknownTransport rather than returning null.
	 */
	public static TransportType getTypeBySystemName(String systemName) throws EUnknownTransport {
		TransportType type = (TransportType) typeDict.get(systemName);
		if (type == null) {
			throw new EUnknownTransport(systemName);
		}
		return type;
	}

	TransportType(Element xnode) {
		systemName = xnode.getAttribute("systemName");
		name = xnode.getAttribute("name");
		className = xnode.getAttribute("className");
		// Boolean.valueOf yields true only for "true" in any case. A missing attribute comes back
		// as an empty string and gives false.
		passwordNeeded = Boolean.valueOf(xnode.getAttribute("passwordNeeded")).booleanValue();
		addressNeeded = Boolean.valueOf(xnode.getAttribute("addressNeeded")).booleanValue();
		canBeDUNed = Boolean.valueOf(xnode.getAttribute("canBeDUNed")).booleanValue();
	}

	/**
	 * A type supplied by a TransportTypeFactory: the subclass gives the system name, the flags
	 * and the transport.
	 */
	protected TransportType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public String getSystemName() {
		return systemName;
	}

	public boolean isPasswordNeeded() {
		return passwordNeeded;
	}

	public boolean isAddressNeeded() {
		return addressNeeded;
	}

	public boolean isCanBeDUNed() {
		return canBeDUNed;
	}

	/**
	 * The named class needs a public no-argument constructor and must implement Transport,
	 * otherwise reflection or the cast throws. The created instance is reused on later calls.
	 */
	public com.priretec.courier.si.transport.Transport getTransport() throws Exception
	{
		if (transpImpl != null) {
			return transpImpl;
		}
		transpImpl = (com.priretec.courier.si.transport.Transport) Class.forName(className).newInstance();
		return transpImpl;
	}

	public AccessContext getDefaultContext() throws Exception {
		return getTransport().getDefaultContext();
	}
}
