/*
 * Builds a titled panel where the user picks keys from an algorithm's public key store and passes
 * the new choices to the field accessor. getPanel reads the store behind a progress dialog. It
 * skips certificates already matched to registered keys and those that fail the organization
 * check, then shows the store keys beside the registered ones in a mover panel. updateFields takes
 * the mover's selection, drops registered keys and hands the rest to facc.setKeys, so getPanel
 * must run first. Subclasses supply the registered-key list and blank key objects.
 */
package com.priretec.courier.admin.keysimport;

import com.priretec.courier.action.multiaction.PasswordRecovery;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.Algorithm;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.crypto.KeyStoreFactory;
import com.priretec.crypto.jca.ext.CertificateInfoFactory;
import com.priretec.crypto.jca.ext.ICertificateInfo;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.spec.EBadKeyStorePassword;
import com.priretec.crypto.util.x509.X509DNReader;
import com.priretec.crypto.util.x509.X509Type;
import com.priretec.ui.IPanelCreator;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import ru.priretec.clf.Log;

public abstract class KeyChooserPanel<A extends Algorithm, T extends AbstractKey<A>> implements IPanelCreator, IFieldUpdater, IActionAccess {

	private static final String WAIT_TITLE = "Чтение хранилища сертификатов";
	private static final String WAIT_MESSAGE = "Подождите, пожалуйста. Идёт чтение хранилища сертификатов";

	private KeysMoverPanel<T> keysMover;
	/**
	 * Shared by every panel: the added component takes the rest of its row, stretches both ways
	 * and keeps 5-pixel margins; the static block sets this once.
	 */
	private static final GridBagConstraints gbcf = new GridBagConstraints();
	static
	{
		gbcf.gridwidth = GridBagConstraints.REMAINDER;
		gbcf.fill = GridBagConstraints.BOTH;
		gbcf.insets = new Insets(5, 5, 5, 5);
		gbcf.weightx = 1.0;
		gbcf.weighty = 1.0;
	}

	private IFieldsAccess<A, T> facc;
	protected IPasswordRecovery passwordRecovery;

	protected KeyChooserPanel(IFieldsAccess<A, T> facc)
	{
		this.facc = facc;
		// Used only when the store rejects the dummy password, to ask the user for the real one.
		this.passwordRecovery = new PasswordRecovery(this);
	}

	public Component getPanel() throws Exception
	{
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder("Выбор ключа"));
		A algorithm = facc.getAlgorithm();

		keysMover = new KeysMoverPanel<T>(
				"Ключи в хранилище", "Зарегистрированные ключи",
				getStoreKeys(algorithm), getRegisteredKeys(algorithm));
		p.add(keysMover, gbcf);

		return p;
	}

	public boolean updateFields()
	{
		// Removal below relies on T's equals, so a registered key in the selection is dropped only
		// if it compares equal to the fresh list's entry.
		List<T> selectedList = keysMover.getSelectedElements();
		try
		{
			// If this lookup fails, the warning is logged and the whole selection, registered keys
			// included, goes to setKeys.
			for(T t: getRegisteredKeys(facc.getAlgorithm()))
			{
				selectedList.remove(t);
			}
		}
		catch (Exception e)
		{
			Log.getLogger(KeyChooserPanel.class).warning(
					"Ошибка получения списка зарегистрированных ключей", e);
		}
		facc.setKeys(selectedList);
		// Never blocks the wizard; the result is always true.
		return true;
	}

	private List<T> getStoreKeys(A algorithm) throws Exception
	{
		// Final so the anonymous worker can fill it; worker errors are only logged, so the caller
		// may get an empty list.
		final List<T> result = new ArrayList<T>();

		// Requires the field accessor to also be a Component, otherwise the cast throws
		// ClassCastException.
		Window owner = UITools.getComponentOwner((Component)facc);

		ProgressDialog wp = new ProgressDialog(owner, WAIT_TITLE, WAIT_MESSAGE);
		IPIRunnable worker = new IPIRunnable()
		{
			public void run(IProgressIndicator ip)
			{
				try
				{
					ip.setProcessedInfo("Инициализация хранилища...");
					KeyStore keyStore;
					try
					{
						// The dummy password is tried first; EBadKeyStorePassword switches to a
						// password asked from the user, the string being the tail of the prompt.
						keyStore = KeyStoreFactory.getInstance().getKeyStore(
								algorithm.getPublicKS(), IPasswordRecovery.DUMMY_PASSWORD);
					}
					catch (EBadKeyStorePassword e)
					{
						char[] password = passwordRecovery.getPassword(
								" к хранилищу открытых ключей");
						keyStore = KeyStoreFactory.getInstance().getKeyStore(
								algorithm.getPublicKS(), password);
					}
					CertificateInfoFactory certificateInfoFactory = null;
					// A missing factory leaves null, and isNotRegistered then compares the raw
					// store alias instead of certificate info aliases.
					try {
						certificateInfoFactory = CertificateInfoFactory.getInstance(
								algorithm.getPublicKS());
					} catch (NoSuchAlgorithmException ignore) { }
					result.addAll(getStoreKeys(ip, keyStore, algorithm, certificateInfoFactory));
				}
				catch (Exception e)
				{
					Log.getLogger(KeyChooserPanel.class).warning(
							"Ошибка получения списка ключей в хранилище", e);
				}
			}
		};

		wp.runWork(worker);

		return result;
	}


	protected Collection<T> getStoreKeys(IProgressIndicator ip, KeyStore keyStore, A algorithm,
			CertificateInfoFactory certificateInfoFactory) throws Exception
	{
		Map<String, T> registered = getRegisteredKeysMap(algorithm);
		// A TreeSet sorts and drops duplicates by T's natural order, so T must be Comparable or
		// add throws ClassCastException.
		Collection<T> result = new TreeSet<T>();
		CertificateCenterVerifer verifer = CertificateCenterVerifer.instance();
		X509DNReader reader = new X509DNReader();
		ip.setSize(keyStore.size());
		int count = 0;
		Enumeration<String> e = keyStore.aliases();
		while(e.hasMoreElements())
		{
			String alias = e.nextElement();
			ip.setProcessedInfo("Обработка сертификата <" + alias + '>');
			X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
			// After cancellation the loop still walks all aliases but processes none of them.
			if ((cert != null) && (! ip.isCancelled()))
			{
				if (isNotRegistered(registered, cert, alias, certificateInfoFactory))
				{
					try
					{
						// A failure here is logged for this alias and the loop goes on with the
						// next one.
						if (verifer.ensureMyOrganization(cert))
						{
							// The key name is built from the subject's O and CN values.
							String name = reader.getSubjectValues(cert, new X509Type[]{X509Type.O, X509Type.CN});
							T key = createNewKey(name, alias, algorithm);
							if (key != null)
							{
								result.add(key);
							}
						}
					}
					catch (Exception ex)
					{
						Log.getLogger(KeyChooserPanel.class).warning(
								"Ошибка создания ключа: " + alias, ex);
					}
				}
			}
			// Post-increment: with three aliases the progress reported is 0, 1, 2.
			ip.setProgress(count++);
		}
		return result;
	}

	private boolean isNotRegistered(Map<String, T> registered,
			X509Certificate cert, String alias, CertificateInfoFactory certificateInfoFactory)
	{
		boolean result;
		// With a factory a certificate counts as new only if none of its info aliases is a
		// registered public key ref; infos a and b with b registered give false, and an empty info
		// list gives true.
		if (certificateInfoFactory != null)
		{
			List<ICertificateInfo> certificateInfoList = certificateInfoFactory.getCertificateInfoList(cert);
			result = true;
			for(ICertificateInfo certificateInfo: certificateInfoList)
			{
				result &= (registered.get(certificateInfo.getAlias()) == null);
			}
		}
		else
		{
			result = (registered.get(alias) == null);
		}
		return result;
	}

	/**
	 * Keyed by public key ref; for duplicate refs the later key wins.
	 */
	private Map<String, T> getRegisteredKeysMap(A algorithm) throws Exception
	{
		List<T> list = getRegisteredKeys(algorithm);
		Map<String, T> result = new HashMap<String, T>(list.size());
		for(T key: list)
		{
			result.put(key.getPublicKeyRef(), key);
		}
		return result;
	}

	private T createNewKey(String certName, String alias, A alg) throws Exception
	{
		// The public ref becomes the store alias and the private ref is left empty.
		T result = getKeyObject();

		result.setName(certName);
		result.setAlgorithm(alg);
		result.setPublicKeyRef(alias);
		result.setPrivateKeyRef("");

		return result;
	}

	protected abstract List<T> getRegisteredKeys(A algorithm) throws Exception;

	protected abstract T getKeyObject();

	public Component getParentComponent()
	{
		return facc.getParentComponent();
	}

	public Properties getStateHolder()
	{
		// A new empty Properties on each call, so no state survives between calls.
		return new Properties();
	}
}
