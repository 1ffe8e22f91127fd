/*
 * Applies imported subscriber settings after the user confirms. It saves the local organization
 * with its network access, rules and user access, then saves the external organization named in
 * FSSSYSTEMNAME. It puts that external organization into one subscriber group and attaches the
 * group to the local organization, its network accesses and its users. The steps run in a fixed
 * order, and invoke stops at the first failing step after showing an error. On success it offers a
 * restart that ends the process.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.proc.save.SaveOrg;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.ProxyAccessContext;
import com.priretec.courier.si.transport.http.HTTPAccessContextFSS;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.net.Proxy;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.courier.util.update.UpdateProperty;
import ru.priretec.courier.util.update.UpdateTransportProperty;

/**
 * Обработчик для применения настроек абонента
 */
public class OrgPropertySaveHandlerFSS extends OrgPropertySaveHandlerBase {
	/**
	 * Sign type labels and group name passed to the base save methods for the local organization,
	 * the external organization and the subscriber group.
	 */
	private String clientSignType = "Страхователь";
	private String fssSignType = "ФСС";
	private String fssAbonentGroupName = "ФСС";
	private String ABONENT_TRANSPORT_TYPE = "FSSHTML";

	public void init() {
		super.init();
		CHANGE_ORG_SYSTEMNAME = "0000000000";
		try {
			// If the exchange agreement lookup fails, the error is only logged and
			// DEFAULT_EXCHANGE_AGREMENT keeps whatever value it had before.
			DEFAULT_EXCHANGE_AGREMENT = Session.getCoreManager().getExchangeManager().getExchangeAgreement("FSS").getSystemName();
		} catch (SQLException e) {
			Msg.logStackTrace(e);
		}
		// getAbonentTransportType then returns FSSHTML, which setHTTPNetworkAccess compares with
		// network type names ignoring case.
		setAbonentTransportType(ABONENT_TRANSPORT_TYPE);
	}

	public void invoke(DocContent dc) {
		docContent = dc;
		String newAbonentSystemName = dc.getField("SYSTEMNAME").getValue();
		if (!checkDoc())
			return;
		SaveOrg saveOrg = new SaveOrg();
		StringBuffer mess = new StringBuffer();
		mess.append("наименование страхователя: ").append(dc.getField("NAME").getValue()).append("\n")
				.append("номер страхователя: ").append(newAbonentSystemName).append("\n");
		// The two dialogs differ only in saying whether the record is added or changed; answering
		// No ends invoke before anything is saved.
		if (isNewOrg(newAbonentSystemName)) {
			if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
					"Будет добавлена новая учетная запись для ФСС\n"
							+ mess.toString(), "Внимание!",
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				return;
		} else {
			if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
					"Будет изменена учетная запись для ФСС\n"
							+ mess.toString(), "Внимание!",
					JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				return;
		}
		LocalOrg localOrg;
		try {
			// The local organization comes first because every later step uses it; a failure here
			// shows the name and number summary and stops.
			localOrg = saveLocalOrg(saveOrg, newAbonentSystemName, clientSignType, false);
			setHTTPNetworkAccess(localOrg);
			addRules(localOrg);
			setUserAccess(localOrg);
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка настройки страхователя: \n" + mess.toString(), e);
			Msg.logStackTrace(e);
			return;
		}
		List<ExternalOrg> fssOrgs = new ArrayList<ExternalOrg>(1);
		try {
			// The external organization is found by the system name in FSSSYSTEMNAME and saved
			// with the FSS sign type and the certfss key.
			fssOrgs.add(saveExternalOrg(saveOrg, Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(docContent.getField("FSSSYSTEMNAME").getValue()), fssSignType,
					"certfss"));
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка настройки ФСС: " + dc.getField("FSSSYSTEMNAME").getValue() + " !", e);
			Msg.logStackTrace(e);
			return;
		}
		List<AbonentGroup> abonentGroups = new ArrayList<AbonentGroup>(1);
		try {
			// The single group holds the one external organization; the same one-element list is
			// then attached to the local organization, its network accesses and its users, in that
			// order.
			abonentGroups.add(setAbonentGroup(saveOrg, fssAbonentGroupName, fssOrgs));
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка настройки абонентской группы: " + fssOrgs + " !", e);
			Msg.logStackTrace(e);
			return;
		}
		try {
			saveOrg.setAbonentGroupToLocalOrg(localOrg, abonentGroups);
		} catch (SQLException e) {
			MsgBox.showErrorMessage("Ошибка установки организации групп корреспондентов !", e);
			Msg.logStackTrace(e);
			return;
		}
		try {
			// setAbonentGroupToNetwork catches and reports its own exceptions, so invoke normally
			// goes on to the user step.
			setAbonentGroupToNetwork(localOrg, abonentGroups);
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка установки способам связей организации групп корреспондентов!", e);
			Msg.logStackTrace(e);
			return;
		}
		try {
			saveOrg.setAbonentGroupToUsers(abonentGroups);
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка установки групп корреспондентов пользователям!", e);
			Msg.logStackTrace(e);
			return;
		}
		if (JOptionPane.showConfirmDialog(UITools.getActiveWindow(), "Настройки абонента: " + dc.getField("NAME").getValue()
				+ " успешно сохранены.\nДля продолжения работы необходимо перезапустить программу!\nПерезапустить программу сейчас?", "Импорт настроек",
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			// Choosing OK ends the JVM at once with status 50, after all saves are done; Cancel
			// just returns.
			System.exit(50);
		}
	}

	/**
	 * Returns without changes if the organization already has an access of the abonent transport
	 * type. Otherwise it adds one on the last matching transport network and writes the list back
	 * through setListForOrg. If no network of that type exists, the error is shown and logged, and
	 * the unchanged list is still written.
	 */
	public void setHTTPNetworkAccess(LocalOrg localOrg) throws Exception {
		List<NetworkAccess> naList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
		List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager().getTransportNetworkList();
		for (NetworkAccess networkAccess : naList) {
			if (networkAccess.getTransportNetwork().getTypeName().equalsIgnoreCase(getAbonentTransportType())) {
				return;
			}
		}
		try {
			TransportNetwork tn = null;
			for (TransportNetwork transportNetwork : tnList) {
				if (transportNetwork.getTypeName().equalsIgnoreCase(getAbonentTransportType())) {
					tn = transportNetwork;
				}
			}
			if (tn == null)
				throw new Exception("Не найден способ связи: " + getAbonentTransportType());
			NetworkAccess na = new NetworkAccess(localOrg);
			na.setTransportNetwork(tn);
			na.setName(tn.getName());
			// The access is not opened to all organizations; setAbonentGroupToNetwork later grants
			// it to the subscriber group.
			na.setToAllOrgsAccess(false);
			HTTPAccessContextFSS httpContext = getAccessContext();
			na.setContext(httpContext);
			naList.add(na);
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка добавления способа связи " + getAbonentTransportType()
					+ " необходима ручная настройка.\nСвяжитесь со службой поддержки");
			Msg.logStackTrace(e);
		}
		Session.getCoreManager().getNetworkManager().setListForOrg(localOrg, naList);
	}

	/**
	 * Proxy settings are copied only when the stored update context is a ProxyAccessContext with
	 * the proxy on. Null values become empty strings, or HTTP for the proxy type. Otherwise a
	 * default context is returned.
	 */
	private HTTPAccessContextFSS getAccessContext() {
		HTTPAccessContextFSS httpContext = new HTTPAccessContextFSS();
		try {
			UpdateProperty updateProperty = UpdateTransportProperty.load();
			AccessContext accessContext = updateProperty.getContext();
			if (accessContext != null && accessContext instanceof ProxyAccessContext) {
				ProxyAccessContext proxyAccessContext = (ProxyAccessContext) accessContext;
				if (proxyAccessContext.isUseProxy()) {
					httpContext.setUseProxy(proxyAccessContext.isUseProxy());
					httpContext.setProxyServerAddress(proxyAccessContext.getProxyServerAddress() != null ? proxyAccessContext.getProxyServerAddress() : "");
					httpContext.setProxyServerPort(proxyAccessContext.getProxyServerPort());
					httpContext.setProxyType(proxyAccessContext.getProxyType() != null ? proxyAccessContext.getProxyType() : Proxy.Type.HTTP);
					httpContext.setProxyUser(proxyAccessContext.getProxyUser() != null ? proxyAccessContext.getProxyUser() : "");
					httpContext.setProxyPassword(proxyAccessContext.getProxyPassword() != null ? proxyAccessContext.getProxyPassword() : "");
				}
			}
		} catch (Exception e) {
			// A fresh context drops any proxy fields that were partly copied before the failure.
			httpContext = new HTTPAccessContextFSS();
			Msg.logStackTrace(e);
		}
		return httpContext;
	}

	/**
	 * Grants each of the organization's network accesses to the given groups in the system
	 * database; an empty access list does nothing, and exceptions are shown and logged here
	 * instead of being thrown.
	 */
	public static void setAbonentGroupToNetwork(LocalOrg localOrg, List<AbonentGroup> abonentGroups) {
		try {
			List<NetworkAccess> naList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
			for (NetworkAccess access : naList) {
				AccessManager.setAccess(DBMS.getSystemDBMS(), "NetworkAccess", access, abonentGroups);
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage("Ошибка добавления способов связи необходима ручная настройка.\nСвяжитесь со службой поддержки");
			Msg.logStackTrace(e);
		}
	}

}
