package com.priretec.courier.exchange.keyexport;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubVectorPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * Диалог запроса списка организаций для выбора при шифровании ключа.
 *
 */
public class GetOrgsDlg extends OKCancelDlg implements SubVectorPanelChangeListener
{
	/**
	 * Заголовок диалога.
	 */
	public static final String TITLE = "Получение списка организаций";
	
	/**
	 * Компонент для выбора организаций, у которых необходимо брать ключи для "подписи".
	 */
	private SubVectorPanel localOrgsView;
	
	/**
	 * Компонент для выбора организаций, чьи ключи необходимо использовать для шифровании ключей.
	 */
	private SubVectorPanel externalOrgsView;
	
	/**
	 * Список организаций.
	 */
	private List localOrgs;
	
	/**
	 * Кнока ОК.
	 */
	private JButton okButton;
	
	
	/**
	 * Список алгоритмов шифрования, которые должны поддерживаться ключами компонента.
	 */
	private List cryptoAlgs;
	
	
	/**
	 * Конструктор класса <b>GetOrgsDlg</b>.
	 *
	 * @param parent The parent form.
	 */
	public GetOrgsDlg(Dialog parent, List cryptoAlgs)
	{
		super(parent, TITLE);
		// Must be set before initComponents, since the panels filter keys by it.
		this.cryptoAlgs = cryptoAlgs;
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}
	
	
	/**
	 * Конструктор класса <b>GetOrgsDlg</b>.
	 *
	 * @param parent The parent form.
	 */
	public GetOrgsDlg(Frame parent, List cryptoAlgs)
	{
		super(parent, TITLE);
		this.cryptoAlgs = cryptoAlgs;
		initComponents();
		pack();
		setLocationRelativeTo(parent);
	}
	
	
	/**
	 * Создает кнопку OK.
	 *
	 * @return Кнопка OK.
	 */
	protected JButton createOKButton()
	{
		okButton = new JButton("OK");
		okButton.addActionListener(new OKButtonListener(this));
		// Starts disabled; selectedChanged enables it once both choices are non-empty.
		okButton.setEnabled(false);
		return okButton;
	}
	
	
	/**
	 * Делает инициализация содержимого диалога.
	 */
	private void initComponents()
	{
		Container cnt = getContentPane();
		
		try
		{
			// On failure the error is logged and the buttons are still added, but the views stay
			// null.
			cnt.add(createOrgsPanel(), BorderLayout.CENTER);
		}
		catch(Exception ex)
		{
			Msg.message(Msg.ALERT, "Не удалось создать список организаций!");
			Msg.logStackTrace(ex);
		}
		
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}
	
	
	/**
	 * Создает панель корреспондентов.
	 *
	 * @return The component.
	 *
	 * @throws Exception the exception
	 */
	private JComponent createOrgsPanel() throws Exception
	{
		// Filled here, before either panel reads it.
		localOrgs = LocalOrg.getLocalOrgsByUser(User.getCurrentUser());
		// With exactly one local organisation no local tab is built and localOrgsView stays null,
		// so getLocalOrgsList returns that single organisation and only correspondents need
		// choosing.
		if(localOrgs.size() != 1)
		{
			JTabbedPane tp = new JTabbedPane();
			tp.addTab("Локальные организации", null, createLocalOrgsPanel(), "Выбор локальных организаций");
			tp.addTab("Корреспонденты", null, createExternalOrgsPanel(), "Выбор корреспондентов");
			return tp;
		}
		else
		{
			// Only correspondents are chosen in this case, so the title says so.
			setTitle("Получение списка корреспондентов");
			return createExternalOrgsPanel();
		}
	}
	
	
	/**
	 * Создает табличную панель локальных организаций.
	 *
	 * @return The component.
	 *
	 * @throws Exception the exception
	 */
	private JComponent createLocalOrgsPanel() throws Exception
	{
		List availableLocalOrgs = new ArrayList();
		Iterator it = localOrgs.iterator();
		while(it.hasNext())
		{
			LocalOrg org = (LocalOrg)it.next();
			List cryptoKeysList = org.getCryptoKeyList();
			Iterator cryptoKeyIt = cryptoKeysList.iterator();
			while(cryptoKeyIt.hasNext())
			{
				// An organisation qualifies if any one of its keys uses an algorithm named in
				// cryptoAlgs; the break keeps it from being added twice.
				if(cryptoAlgs.contains(((CryptoKey)cryptoKeyIt.next()).getCryptoAlgorithm().getAlgName()))
				{
					availableLocalOrgs.add(org);
					break;
				}
			}
		}
		localOrgsView = new SubVectorPanel("Доступные", "Используемые", availableLocalOrgs, new ArrayList());
		localOrgsView.addSelectedChangeListener(this);
		return localOrgsView;
	}
	
	
	/**
	 * Создает табличную панель корреспондентов.
	 *
	 * @return The component.
	 *
	 * @throws Exception the exception
	 */
	private JComponent createExternalOrgsPanel() throws Exception
	{
		List orgs = ExternalOrg.getExternalOrgList();
		List availableExternalOrgs = new ArrayList();
		Iterator orgIt = orgs.iterator();
		while(orgIt.hasNext())
		{
			ExternalOrg org = (ExternalOrg)orgIt.next();
			List cryptoKeys = org.getCryptoKeyList();
			Iterator it = cryptoKeys.iterator();
			while(it.hasNext())
			{
				CryptoKey key = (CryptoKey)it.next();
				System.out.println(key.getCryptoAlgorithm().getAlgName());
				// Same rule as for local organisations: one matching key is enough, and the break
				// prevents duplicates.
				if(cryptoAlgs.contains(key.getCryptoAlgorithm().getAlgName()))
				{
					availableExternalOrgs.add(org);
					break;
				}
			}
		}
		
		externalOrgsView = new SubVectorPanel("Доступные", "Используемые", availableExternalOrgs, new ArrayList());
		externalOrgsView.addSelectedChangeListener(this);
		return externalOrgsView;
	}
	
	
	/**
	 * Список локальны организаций.
	 * @return
	 */
	public List getLocalOrgsList()
	{
		// Without a local panel the user's full list of local organisations is returned, not a
		// selection.
		if(localOrgsView == null) return localOrgs;
		return localOrgsView.getSelectedElements();
	}
	
	
	public List getExternalOrgsList()
	{
		return externalOrgsView.getSelectedElements();
	}
	

	public void selectedChanged(SubVectorPanelChangeEvent e)
	{
		// OK requires a non-empty choice on both sides; with one local organisation only the
		// correspondent choice decides.
		okButton.setEnabled(getLocalOrgsList().size() != 0 && getExternalOrgsList().size() != 0);
	}
}
