/*
 * Panel with a toolbar at the top and, in the centre, a tabbed pane of list views over the system
 * database: users, groups, organizations, keys, signature variants, formats, correspondents and a
 * documents generator view. Keys, signature variants and correspondents are each a nested tabbed
 * pane. Every tabbed pane receives this panel as its change component, and setCurrentComponent
 * rebuilds the toolbar from the chosen view's actions. loadData fills the list views from the
 * session managers and needs the views created by the constructor.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.beans.BeanListEditView;
import com.priretec.courier.admin.AbonentGroupListView;
import com.priretec.courier.admin.ExchangeAgreementListView;
import com.priretec.courier.admin.ExternalOrgListView;
import com.priretec.courier.admin.LocalOrgListView;
import com.priretec.courier.admin.RecipientListListView;
import com.priretec.courier.admin.UserGroupListView;
import com.priretec.courier.admin.UserListView;
import com.priretec.courier.admin.crypt.crypto.CryptoKeyListView;
import com.priretec.courier.admin.crypt.sign.SignKeyListView;
import com.priretec.courier.admin.crypt.sign.SignLevelListView;
import com.priretec.courier.admin.crypt.sign.SignVariantListView;
import com.priretec.courier.app.Session;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.FilterAblePanel;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.tab.IChangeComponent;
import com.priretec.ui.tab.ReactionTabbedPane;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JPanel;

import ru.priretec.courier.doc.generator.view.DocumentsGeneratorView;
import ru.priretec.courier.doc.generator.view.ExternalOrgListGeneratorView;

public class MainPanel extends JPanel implements IStateable, IChangeComponent {

	private static final long serialVersionUID = -24826132416425777L;
	private IconToolBar toolBar;
	/**
	 * Close action supplied by the frame; setCurrentComponent always puts it last on the toolbar,
	 * whatever view is current.
	 */
	private Action closeAction;
	/**
	 * Top-level tabbed pane; its state is what saveState and restoreState persist.
	 */
	private ReactionTabbedPane tp;
	private UserListView userListView;
	private UserGroupListView userGroupListView;
	private SignKeyListView signKeyListView;
	private CryptoKeyListView cryptoKeyListView;
	private BeanListEditView<ExchangeAgreement> agreementListView;
	private SignVariantListView signVariantListView;
	private SignLevelListView signLevelListView;
	private LocalOrgListView localOrgListView;
	private ExternalOrgListView externalOrgListView;
	private AbonentGroupListView abonentGroupListView;
	private RecipientListListView recipientListListView;
	private ExternalOrgListGeneratorView externalOrgListGeneratorView;
	private DocumentsGeneratorView documentsGeneratorView;

	public MainPanel(final Action closeAction) throws Exception {
		super(new BorderLayout());
		this.closeAction = closeAction;
		initComponents();
	}

	private void initComponents() throws Exception {
		// The toolbar is created before the tabs because setCurrentComponent, called at the end,
		// clears and refills it.
		add(toolBar = createToolBar(), BorderLayout.NORTH);
		tp = new ReactionTabbedPane(this);
		// All database-backed views share the one DBMS taken from the session core manager.
		final DBMS dbms = Session.getCoreManager().getDBMS();
		tp.addTab("Пользователи", null, userListView = new UserListView(dbms), "Пользователи");
		tp.addTab("Группы", null, userGroupListView = new UserGroupListView(dbms), "Группы пользователей");
		tp.addTab("Организации", null, localOrgListView = new LocalOrgListView(dbms), "Организации");
		tp.addTab("Ключи", null, createKeysPanel(dbms),
				"Ключи для подписи и шифрования");
		tp.addTab("Варианты подписей", null, createSignPanel(dbms),
				"Варианты наборов и типы подписей");
		tp.addTab("Форматы", null, agreementListView = new ExchangeAgreementListView(dbms),
				"Соглашения о форматах");
		tp.addTab("Корреспонденты", null, createExternalOrgPanel(dbms), "Корреспонденты");
		documentsGeneratorView = new DocumentsGeneratorView();
		tp.addTab("Документы", null, documentsGeneratorView, "Документы");
		tp.registerChangeListener();
		add(tp, BorderLayout.CENTER);
		// Starts with the users tab's actions on the toolbar, matching the first tab.
		setCurrentComponent(userListView);
	}

	/**
	 * Nested tabs for signing and encryption keys; each list is shown inside a FilterAblePanel,
	 * and its view is kept in a field.
	 */
	private Component createKeysPanel(final DBMS dbms) throws Exception {
		ReactionTabbedPane localTP = new ReactionTabbedPane(this);
		signKeyListView = new SignKeyListView(dbms);
		cryptoKeyListView = new CryptoKeyListView(dbms);
		localTP.addTab("Ключи подписи", null, new FilterAblePanel(signKeyListView), "Ключи для подписи");
		localTP.addTab("Ключи шифрования", null, new FilterAblePanel(cryptoKeyListView), "Ключи для шифрования");
		localTP.registerChangeListener();
		return localTP;
	}

	private Component createSignPanel(final DBMS dbms) throws Exception {
		ReactionTabbedPane localTP = new ReactionTabbedPane(this);
		localTP.addTab("Варианты наборов", null, signVariantListView = new SignVariantListView(dbms),
				"Варианты наборов подписей");
		localTP.addTab("Типы", null, signLevelListView = new SignLevelListView(dbms), "Типы подписей");
		localTP.registerChangeListener();
		return localTP;
	}

	/**
	 * Nested tabs for correspondents; only the correspondent list is wrapped in a FilterAblePanel,
	 * while groups, mailing lists and the generator view are added as they are.
	 */
	private Component createExternalOrgPanel(final DBMS dbms) throws Exception {
		ReactionTabbedPane localTP = new ReactionTabbedPane(this);
		externalOrgListView = new ExternalOrgListView(dbms);
		localTP.addTab("Корреспонденты", null, new FilterAblePanel(externalOrgListView), "Корреспонденты");
		abonentGroupListView = new AbonentGroupListView(dbms);
		localTP.addTab("Группы корреспондентов", null, abonentGroupListView, "Группы корреспондентов");
		recipientListListView = new RecipientListListView(dbms);
		localTP.addTab("Списки рассылок", null, recipientListListView, "Списки рассылок");
		externalOrgListGeneratorView = new ExternalOrgListGeneratorView();
		localTP.addTab("Генератор", null, externalOrgListGeneratorView, "Генератор корреспондентов");
		localTP.registerChangeListener();
		return localTP;
	}

	private IconToolBar createToolBar() {
		final IconToolBar bar = new AdvancedToolBar();
		bar.setFloatable(false);
		bar.add(closeAction);
		return bar;
	}

	/**
	 * Takes the component now shown. If it implements IReactionContent and has a non-null action
	 * list, the toolbar becomes its actions, a separator, then Close. For any other component, or
	 * a null list, the toolbar holds Close alone.
	 */
	public void setCurrentComponent(final Component comp) {
		toolBar.removeAll();
		if (comp instanceof IReactionContent) {
			final ActionList alist = ((IReactionContent) comp).getActionList();
			if (alist != null) {
				alist.addToToolBar(toolBar);
				toolBar.addSeparator();
			}
		}
		toolBar.add(closeAction);
	}

	/**
	 * Stores the top pane state under the key prefix part + ".GeneratorTP", so part "X" gives
	 * "X.GeneratorTP". Does nothing if the pane was never built.
	 */
	public void saveState(final Properties prop, final String part) {
		if (tp != null)
			tp.saveState(prop, part + ".GeneratorTP");
	}

	/**
	 * Reads back the same prefix that saveState writes, so the ".GeneratorTP" suffix must match in
	 * both methods.
	 */
	public void restoreState(final Properties prop, final String part) {
		if (tp != null)
			tp.restoreState(prop, part + ".GeneratorTP");
	}

	/**
	 * Fills eight list views with fresh lists from the session managers; the key views, the
	 * correspondent list and the two generator views get no list here. A database failure stops at
	 * the failing call and leaves the later views unfilled.
	 */
	public void loadData() throws EDBException {
		userListView.setList(Session.getCoreManager().getUserManager().getUserList());
		userGroupListView.setList(Session.getCoreManager().getUserGroupManager().getUserGroupList());
		localOrgListView.setList(Session.getCoreManager().getOrgManager().getLocalOrgList());
		agreementListView.setList(Session.getCoreManager().getExchangeManager().getExchangeAgreementList());
		signVariantListView.setList(Session.getCoreManager().getSignManager().getSignVariantList());
		signLevelListView.setList(Session.getCoreManager().getSignManager().getSignLevelList());
		abonentGroupListView.setList(Session.getCoreManager().getOrgManager().getAbonentGroups());
		recipientListListView.setList(Session.getCoreManager().getOrgManager().getRecipientLists());
	}

}
