package com.priretec.courier.admin;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubSetPanel;
import com.priretec.util.EDBObjectNotFound;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Диалоговое окно для получения сведений о группе корреспондентов. В зависимости от параметра creationTime может
 * использоваться как для создания группы, так и для редактирования свойств уже созданной группы.
 */
public class AbonentGroupPropertyDlg extends OKCancelDlg
{
	private static final long serialVersionUID = 3550673755496910729L;

	static final String TITLE = "Свойства группы корреспондентов ";

	public static final String DEFAULT_HELP_ID = "com.priretec.courier.admin.AbonentGroupPropertyDlg.helpID";

	private AbonentGroup agroup;
	private boolean creationTime;
	private SubSetPanel<ExternalOrg> addrPanel;
	private BeanPropertyPanel attribPanel;

	/**
	 * @param owner окошко, на окне которого будет показываться диалог
	 * @param agroup редактируемая группа корреспондентов
	 * @param creationTime признак того, что производится создание, а не редактирование свойств группы
	 * @param helpID уникальный идентификатор темы справочникой системы, соответствующий данному окну
	 * @param hb редактор справочной системы
	 * @throws Exception в случае сбоя
	 */
	public AbonentGroupPropertyDlg(Window owner, AbonentGroup agroup, boolean creationTime, String helpID,
			HelpBroker hb) throws Exception
	{
		super(owner, TITLE + agroup, helpID, hb);
		this.agroup = agroup;
		this.creationTime = creationTime;
		// init must run before pack so the tabs and buttons exist when the size is computed.
		// Location is set after pack so positioning uses the final size.
		init();
		pack();
		setLocationRelativeTo(owner);
	}

	private void init() throws Exception
	{
		// create UI
		Container cnt = getContentPane();
		JTabbedPane mainPanel = new JTabbedPane();
		mainPanel.addTab("Общие", createPropertyPanel());
		mainPanel.addTab("Корреспонденты", createAddrPanel());
		cnt.add(mainPanel, BorderLayout.CENTER);
		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	private JComponent createPropertyPanel() throws Exception
	{
		// Kept in attribPanel because close applies and rolls back changes through it.
		return attribPanel = new BeanPropertyPanel(agroup);
	}

	private JComponent createAddrPanel() throws Exception
	{
		// availList holds every external org, addrList those already in the group; the panel
		// starts with addrList selected.
		List<ExternalOrg> availList = Session.getCoreManager().getOrgManager().getExternalOrgList();
		List<ExternalOrg> addrList = Session.getCoreManager().getOrgManager().getExternalOrgs(agroup);
		addrPanel = new SubSetPanel<ExternalOrg>("Доступные", "Выбранные", availList, addrList);
		return addrPanel;
	}

	@Override
	protected void close(int retStatus)
	{
		// Only RET_OK saves; any other status closes without touching the group.
		if (retStatus == RET_OK)
		{
			// сохранение новых параметров группы абонентов
			try
			{
				// Changes go into agroup before validation, so each rejected case rolls them back
				// and returns with the dialog still open.
				attribPanel.applyChanges(agroup);
				String name = agroup.getName();
				if (name == null || name.length() == 0)
				{
					JOptionPane.showMessageDialog(this, "Имя группы не задано.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					attribPanel.rollbackChanges(agroup);
					return;
				}
				if (creationTime)
				{
					// при создании нельзя использовать существующее имя группы
					try
					{
						// A normal return means the name exists; only EDBObjectNotFound lets
						// saving go on, other exceptions reach the outer catch.
						Session.getCoreManager().getOrgManager().getAbonentGroup(name);
						JOptionPane.showMessageDialog(this,
								"Указанное имя группы уже используется в системе.", "Ошибка",
								JOptionPane.ERROR_MESSAGE);
						attribPanel.rollbackChanges(agroup);
						return;
					}
					catch (EDBObjectNotFound ignore)
					{}
				}
				// The group is saved before its members are set; if setAbonents fails, the group
				// stays saved and the dialog stays open.
				Session.getCoreManager().save(agroup);
				creationTime = false;
				Session.getCoreManager().getOrgManager().setAbonents(agroup, addrPanel.getSelectedElements());
			}
			catch (Exception e)
			{
				// The dialog stays open and the applied changes are not rolled back here.
				MsgBox.showErrorMessage(this, "Ошибка при установке атрибутов группы корреспондентов", e);
				return;
			}
		}
		super.close(retStatus);
	}
}
