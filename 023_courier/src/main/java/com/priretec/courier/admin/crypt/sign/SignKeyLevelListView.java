package com.priretec.courier.admin.crypt.sign;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.BadParameterException;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.KeyStyleModel;
import com.priretec.courier.admin.crypt.AbstractKeyPropertyDlg;
import com.priretec.courier.admin.crypt.columns.ColumnsFactory;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKeyChooseDlg;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.ui.table.IStyledTable;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Window;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.sql.SQLException;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import ru.priretec.clf.Log;

/**
 * <p>Класс просмотра списка SignKeyLevel. На вход конструктора подается
 * список ключей уровней подписи полученных например из уровня подписи.</p>
 *
 * <h3>Свойства</h3>
 * <ol>
 * <li>Показывает список ключей с указанным уровнем подписи.</li>
 * </ol>
 */
public class SignKeyLevelListView extends ExternalBeanListEditView<SignKeyLevel>
{
	private static final long serialVersionUID = 3580724407753183916L;

	private SignAlgorithm algorithm;

	public SignKeyLevelListView(List<SignKeyLevel> list, DBMS dbms) throws Exception
	{
		super(SignKeyLevel.class, list, dbms);

		((IStyledTable)listView).setStyleModel(new MyStyleModel(listView));
		stateDifferentNames = true;
		addExternalColumns();
	}


	public void setAlgorithmFilter(SignAlgorithm signAlgorithm)
	{
		algorithm = signAlgorithm;
	}


	protected OKCancelDlg createEditDlg(Window parent, SignKeyLevel bean, HelpBroker HB) throws Exception
	{
		return new CertificateInfoDlg(parent, new CertificateInfo(bean),
			"com.priretec.courier.admin.sign.SignKeyLevelPropertyDlg.Edit", HB);
	}


	protected OKCancelDlg createAddDlg(Window parent, SignKeyLevel bean, HelpBroker HB) throws Exception
	{
		ChooseDlg dlg = new ChooseDlg(parent, bean, "com.priretec.courier.admin.sign.SignKeyLevelPropertyDlg.Add", HB);
		// The filter is copied each time an add dialog is created, so setAlgorithmFilter affects
		// only dialogs opened afterwards.
		dlg.setAlgorithmFilter(algorithm);

		return dlg;
	}


	class CertificateInfoDlg extends AbstractKeyPropertyDlg<CertificateInfo>
	{
		private static final long serialVersionUID = 8725058581666738876L;

		public CertificateInfoDlg(Window parent, CertificateInfo info, String helpID, HelpBroker HB) throws Exception
		{
			super(parent, "com.priretec.courier.admin.sign.SignKeyPropertyDlg.helpID", helpID, HB, info);
			pack();
		}


		protected String getEmptyAlgorithmMessage()
		{
			return null;
		}


		/**
		 * Left empty, so editing here never raises the duplicate-key error that SignKeyPropertyDlg
		 * throws.
		 */
		protected void checkKeyExist() throws SQLException, BadParameterException
		{
		}


		/**
		 * Переопределенный метод, вызываемый при закрытии диалога. При
		 * подтверждении изменения атрибутов применяются к ключу
		 */
		protected void close(int retStatus)
		{
			if(retStatus == RET_OK)
			{
				try
				{
					Log.getLogger("Test").info("SignKeyLevelListView.CertificateInfoDlg.close()");
					// An exception while applying is reported and the dialog stays open.
					attribPanel.applyChanges(key);
				}
				catch(Exception e)
				{
					MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
					return;
				}
			}

			// The status is stored before hiding, so code waiting on the modal dialog reads the
			// final value.
			returnStatus = retStatus;
			setVisible(false);
			dispose();
		}


		@Override
		protected String getAdvancedTitle()
		{
			return null;
		}
	}

	class ChooseDlg extends SignKeyChooseDlg
	{
		private static final long serialVersionUID = -3561895338969614441L;

		private final SignKeyLevel level;
		private PanelKeyLevel beanPanel;

		public ChooseDlg(Window parent, SignKeyLevel level, String helpID, HelpBroker HB) throws Exception
		{
			super(parent, helpID, HB);

			this.level = level;
			beanPanel = new PanelKeyLevel(level);
			getContentPane().add(beanPanel, BorderLayout.NORTH);
		}


		public int getReturnStatus()
		{
			// Every call that sees RET_OK reapplies the panel values and the selected key to
			// level. Errors from applyChanges are ignored here.
			int result = super.getReturnStatus();
			if(result == RET_OK)
			{
				try
				{
					beanPanel.applyChanges(level);
				}
				catch(Exception ignore)
				{
				}

				level.setKey(getSelectedKey());
			}
			return result;
		}


		/**
		 * Переопределенный метод закрытия диалога, при этом контроливует
		 * присутствие тила подписи и непосредственно самого ключа
		 */
		protected void close(int retStatus)
		{
			if(retStatus == RET_OK)
			{
				try
				{
					// The panel is applied first so the getLevel() check below sees the chosen
					// type. A missing key or type rolls the panel changes back and returns before
					// super.close, keeping the dialog open.
					beanPanel.applyChanges(level);

					if(getSelectedKey() == null)
					{
						JOptionPane.showMessageDialog
                           (this,"Необходимо указать Ключ подписи!","Ошибка", JOptionPane.ERROR_MESSAGE);
						beanPanel.rollbackChanges(level);
						return;
					}

					level.setKey(getSelectedKey());


					if(level.getLevel() == null)
					{
						JOptionPane.showMessageDialog
										(this,"Необходимо указать Тип подписи!","Ошибка", JOptionPane.ERROR_MESSAGE);
						beanPanel.rollbackChanges(level);
						return;
					}

				}
				catch(Exception e)
				{
					MsgBox.showErrorMessage(this, "Ошибка при сохранении", e);
					return;
				}
			}
			super.close(retStatus);
		}
	}

	class PanelKeyLevel extends BeanPropertyPanel
	{
		private static final long serialVersionUID = -6310862940287119518L;

		public PanelKeyLevel(Object bean) throws Exception
		{
			super(bean);
		}


		protected PropertyDescriptor[] getProperties(BeanInfo beanInfo)
		{
			// Limits the panel to the single "level" property. Returns null when the bean has no
			// such property.
			PropertyDescriptor[] descriptors = super.getProperties(beanInfo);
			for(PropertyDescriptor desc : descriptors)
			{
				if("level".equals(desc.getName()))
				{
					return new PropertyDescriptor[]{desc};
				}
			}
			return null;
		}
	}

	private void addExternalColumns()
	{
		BeanTableModel<SignKeyLevel> model = getListData();
		List<IColumnInfo<SignKeyLevel>> columnsInfo = model.getColumnsInfo();

		// Extra columns are appended after the bean columns. fireTableStructureChanged makes the
		// table rebuild its column set.
		columnsInfo.addAll(new ColumnsFactory().createColumnsForSignKeyLevel());
		model.fireTableStructureChanged();
	}

	class MyStyleModel extends KeyStyleModel
	{
		public MyStyleModel(JTable table)
		{
			super(table);
		}

		public Object getBean(int row, BeanTableModel model)
		{
			return ((SignKeyLevel)model.getBean(row)).getKey();
		}
	}

	/**
	 * Переопределение метода удаления.
	 * Удаление возможно, только если ключ не использовался для подписи документов
	 *
	 * @param	 bean	с ключем и сертификатом
	 *
	 * @return	 результат
	 * @throws   Exception При ошибках доступа к базе
	 */
	protected boolean deleteBean(SignKeyLevel bean) throws Exception
	{
		// Only the signed-document count is checked here, not the base isKeyAbleToDelete. A count
		// of -1 from a failed query also refuses deletion, but only a real count shows the
		// message.
		SignKeyChecker keyChecker = new SignKeyChecker(this, bean.getKey());

		boolean result = false;
		int count = keyChecker.getDocsSignedCount();
		if(count == 0)
			result = super.deleteBean(bean);
		else if(count > 0)
			keyChecker.showMessage();

		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean saveBean(SignKeyLevel bean) throws Exception
	{
		 // Reports success without writing anything.
		 return true;
	}
}
