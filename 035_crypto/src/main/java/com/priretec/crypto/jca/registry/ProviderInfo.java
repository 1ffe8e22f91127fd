/*
 * Builds a registry of security providers from an XML file. Each provider element yields one
 * ProviderInfo, which binds to an installed JCA provider or installs one from a class, then
 * collects its signature, cipher, file cipher and key pair generator entries. The list is held
 * statically: loadProviders rebuilds it, and getProviders loads it on first use with the default
 * configuration.
 */
package com.priretec.crypto.jca.registry;

import com.priretec.util.ConfigFactory;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.lang.reflect.Constructor;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.clf.Log;

public class ProviderInfo extends ItemInfo {
	
	private static final Log LOGGER = Log.getLogger(ProviderInfo.class.getName());
	
	private Provider provider;
	private Vector<SignatureInfo> signList;
	private Vector<CipherInfo> cipherList;
	private Vector<FileCipherInfo> fileCipherList;
	private Vector<KeyPairGeneratorInfo> keyPairGeneratorList;

	private boolean forSign;
	private boolean forCipher;
	
	public ProviderInfo(Element xnode) throws Exception {
		super(xnode);
		// An installed provider with the entry's name is reused, and its own description fills in
		// a blank info.
		provider = Security.getProvider(name);
		// Flags are true only for "true" in any letter case; absent attributes give false.
		forSign = Boolean.valueOf(xnode.getAttribute("forSigning"));
		forCipher = Boolean.valueOf(xnode.getAttribute("forCiphering"));
		if (provider!=null) {
			if (info.length()==0) {
				info = provider.getInfo();
			}
		} else {
			// With no masterclass and no installed provider, provider stays null.
			String mclass = xnode.getAttribute("masterclass");
			if (mclass.length()!=0) {
				try {
					provider = (Provider)Class.forName(mclass).newInstance();
					// addProvider appends the new provider at the lowest preference.
					Security.addProvider(provider);
				} catch (ClassNotFoundException ex) {
					LOGGER.info(ex.toString());
					throw new RuntimeException("Ошибка инициализации провайдера \"" + name + "\". Класс провайдера "+mclass+" не найден!");
				} catch (UnsatisfiedLinkError ex) {
					LOGGER.info(ex.toString());
					throw new RuntimeException("Ошибка инициализации провайдера \"" + name + "\". Ошибка загрузки библиотек системы: " + ex.getMessage());
				};
			};
		};
		// getElementsByTagName matches descendants at any depth, not only direct children.
		signList = getItemList(xnode,"signature",SignatureInfo.class);
		cipherList = getItemList(xnode,"cipher",CipherInfo.class);
		fileCipherList = getItemList(xnode,"filecipher",FileCipherInfo.class);
		keyPairGeneratorList = getItemList(xnode,"keypairgenerator",KeyPairGeneratorInfo.class);
	};

	private static <T> Vector<T> getItemList(Element xnode, String tag, Class<T> cls) throws Exception {
		Vector<T> result = new Vector<T>();
		NodeList xlist = xnode.getElementsByTagName(tag);
		// Each item class needs a public constructor taking an Element; exceptions thrown by that
		// constructor arrive wrapped in InvocationTargetException.
		Constructor<?> c = cls.getConstructor(new Class[]{Element.class});
		for (int i = 0; i < xlist.getLength(); i++) {
			result.addElement((T)c.newInstance( new Object[]{ xlist.item(i) } ));
		}
		return result;
	}

	public Provider getProvider() {
		return provider;
	};
	
	public Vector<SignatureInfo> getSignatureList() {
		return signList;
	}
	
	public Vector<CipherInfo> getCipherList() {
		return cipherList;
	}
	
	public Vector<FileCipherInfo> getFileCipherList() {
		return fileCipherList;
	}

	public Vector<KeyPairGeneratorInfo> getKeyPairGeneratorList() {
		return keyPairGeneratorList;
	};

	public boolean isForSigning() {
		return forSign;
	};
	
	public boolean isForCiphering() {
		return forCipher;
	};
	
	private static Vector<ProviderInfo> providerList;
	
	public static void loadProviders() throws Exception {
		loadProviders(ConfigFactory.getDefaultConfig());
	};
	
	public static void loadProviders(Properties prop) throws Exception {
		// A load that fails after this line leaves an empty, non-null list, so getProviders will
		// not reload it.
		providerList = new Vector<ProviderInfo>();
		String fname = prop.getProperty("CryptoProviders","config/providers.xml");
		Document xdoc = DOMTools.createDocument(false, new File(fname));
		Element xroot = xdoc.getDocumentElement();
		providerList = getItemList(xroot,"provider",ProviderInfo.class);
	};
	
	public static Vector<ProviderInfo> getProviders() throws Exception {
		if (providerList==null) {
			loadProviders();
		}
		return providerList;
	};
	
};
