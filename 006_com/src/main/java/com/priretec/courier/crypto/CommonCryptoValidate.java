/*
 * Checks, once the main window opens, whether the certificates of the current user's local
 * organizations and of their subscribers have expired or will expire within a configured number of
 * days. The window-opened callback runs the check for every local org and then for each external
 * org in each of its subscriber groups. Each org adds at most one certificate to a shared map
 * keyed by certificate ID. If the map ends up non-empty, the certificates are shown in a dialog.
 */
package com.priretec.courier.crypto;

import com.priretec.courier.action.event.ICourierOpenedListener;
import com.priretec.courier.app.IMainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.UITools;
import com.priretec.util.form.CertificateInfoDialog;

import java.awt.Window;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class CommonCryptoValidate implements ICourierOpenedListener {
	private static final String WARN_CERT_EXPIRATION_DAYS = "Common.Crypto.WarnCertExpirationDay";

	/**
	 * Any exception from the check is logged and not passed on to the caller.
	 */
	public void windowOpened(IMainFrame mainFrame) {
		try {
			validate();
		} catch (Exception ex) {
			Log.error("Ошибка при проверке сертификатов на просроченность!", ex);
		}
	}

	protected void validate() throws Exception {
		// The value -1 turns the check off. It stays -1 when the security property is unset or not
		// a number, because Integer.parseInt throws NumberFormatException for null as well.
		int warnDays = -1;
		try {
			warnDays = Integer.parseInt(Security.getProperty(WARN_CERT_EXPIRATION_DAYS));
		} catch (NumberFormatException ignore) {
		}

		if (warnDays != -1) {
			Map<String, MSCertificate> certificates = new HashMap<String, MSCertificate>(1);
			List<LocalOrg> localOrgList = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.getSession().getCurrentUser());

			for (LocalOrg localOrg : localOrgList) {

				checkKeylOrg(localOrg, certificates, warnDays);

				List<AbonentGroup> abonentGroups = Session.getCoreManager().getOrgManager().getAbonentGroups(localOrg);
				for (AbonentGroup abonentGroup : abonentGroups) {
					List<ExternalOrg> externalOrgs = Session.getCoreManager().getOrgManager().getAbonents(localOrg, abonentGroup);

					for (ExternalOrg externalOrg : externalOrgs) {
						checkKeylOrg(externalOrg, certificates, warnDays);
					}
				}
			}
			if (!certificates.isEmpty()) {
				showResult(certificates);
			}
		}
	}

	/**
	 * An org is reported only when every one of its keys fails. It is reported with the failing
	 * certificate that has the latest notBefore. An org with no keys is never reported, because
	 * lastCert stays null.
	 */
	protected void checkKeylOrg(Org externalOrg, Map<String, MSCertificate> certificateMap, int warnDays) throws Exception {
		List<CryptoKey> cryptoKeys = Session.getCoreManager().getCryptoManager().getCryptoKeyList(externalOrg);
		List<MSCertificate> notValidCert = new ArrayList<MSCertificate>(1);
		Date lastDateCert = null;
		MSCertificate lastCert = null;
		for (CryptoKey key : cryptoKeys) {
			MSCertificate certificate = (MSCertificate) new KeyManager().getCertificate(key);
			// Only a KeyLockedException from the key check marks the key as failed. Any other
			// exception is swallowed, and the date check below still runs.
			boolean failed = false;

			try {
				key.getInfo().validate(new Date());
			} catch (KeyLockedException ex) {
				notValidCert.add(certificate);
				failed = true;

				// Among the failed certificates, keep the one that became valid most recently.
				if (lastDateCert != null && certificate != null) {
					if (certificate.getNotBefore().getTime() > lastDateCert.getTime()) {
						lastDateCert = certificate.getNotBefore();
						lastCert = certificate;
					}
				} else if (certificate != null) {
					lastDateCert = certificate.getNotBefore();
					lastCert = certificate;
				}
			} catch (Exception ex) {

			}

			try {
				// A key already counted as failed is skipped here. Otherwise it would be added to
				// notValidCert twice and break the size comparison below.
				if(certificate!=null && !failed)
				{	
				validate(certificate, warnDays);
				}
			} catch (Exception ex) {
				notValidCert.add(certificate);

				if (lastDateCert != null) {
					if (certificate.getNotBefore().getTime() > lastDateCert.getTime()) {
						lastDateCert = certificate.getNotBefore();
						lastCert = certificate;
					}
				} else {
					lastDateCert = certificate.getNotBefore();
					lastCert = certificate;
				}
			}
		}
		// Example: with two keys where one has expired and the other is valid for the whole
		// warning window, the sizes are 1 and 2, so the org is not reported.
		if (lastCert != null && notValidCert.size() == cryptoKeys.size()) {
			certificateMap.put(lastCert.getID(), lastCert);
		}
	}

	public void validate(MSCertificate certificate, int warnDays) throws CertificateException {
		// 1000*60*60*24 = 86,400,000 ms still fits in an int, and the multiplication by warnDays
		// is then done in long.
		long DAY_LEN = 1000 * 60 * 60 * 24;
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// The certificate is tested at the moment warnDays days from now, not at the current time.
		// Example: with warnDays 30, a certificate ending in 10 days throws
		// CertificateExpiredException, and one starting in 5 days passes.
		Date checkDate = new Date(System.currentTimeMillis() + DAY_LEN * ((long) warnDays));
		if (checkDate.before(certificate.getNotBefore())) throw new CertificateNotYetValidException("Срок вступления ключа в силу: " + format.format(certificate.getNotBefore()));
		if (checkDate.after(certificate.getNotAfter())) throw new CertificateExpiredException("Срок окончания действия ключа: " + format.format(certificate.getNotAfter()));
	}

	protected void showResult(Map<String, MSCertificate> certificates) throws Exception {
		Window activeWindow = UITools.getActiveWindow();
		CertificateInfoDialog certificateInfoDialog = new CertificateInfoDialog(activeWindow, certificates);
		certificateInfoDialog.setTitle("Сертификаты, у которых наступила дата окончания действия или скоро наступит");
		certificateInfoDialog.setVisibleButtonSelect(false);
		certificateInfoDialog.setLocationRelativeTo(activeWindow);
		certificateInfoDialog.setTextButtonExit("Закрыть");
		certificateInfoDialog.setVisible(true);
	}
}
