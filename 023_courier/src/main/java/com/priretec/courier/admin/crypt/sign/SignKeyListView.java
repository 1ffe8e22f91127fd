/*
 * Shows an editable, filterable table of signing keys. Extra columns come from ColumnsFactory, and
 * an import action is added to the view's actions. Deleting a key goes through SignKeyChecker, and
 * a successful delete announces a SignKeysChangeEvent through StateFlags. The filter panel is
 * created lazily and drives applyFilter, which reloads the list from the sign manager with a
 * LIKE-style pattern. Keys passed to keyImported are added to the list through addBean.
 */
package com.priretec.courier.admin.crypt.sign;

import com.priretec.beans.BeanTableModel;
import com.priretec.courier.admin.ExternalBeanListEditView;
import com.priretec.courier.admin.KeyStyleModel;
import com.priretec.courier.admin.StateFlags;
import com.priretec.courier.admin.crypt.columns.ColumnsFactory;
import com.priretec.courier.admin.event.SignKeysChangeEvent;
import com.priretec.courier.admin.keysimport.IKeyImportListener;
import com.priretec.courier.admin.keysimport.ImportKeyDlg;
import com.priretec.courier.admin.keysimport.ImportKeysAction;
import com.priretec.courier.admin.keysimport.ImportSignKeyDlg;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.FilterAction;
import com.priretec.ui.FilterConditionInputPanel;
import com.priretec.ui.FilteredList;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.util.DBMS;

import java.awt.Window;
import java.text.MessageFormat;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.JComponent;

public class SignKeyListView extends ExternalBeanListEditView<SignKey> implements FilteredList, IKeyImportListener<SignKey>
{
	private static final long serialVersionUID = 1824536967827174787L;

	/**
	 * The same action instance is added to actionList and registered with stateableHolder under
	 * "ImportSignKeyDlg".
	 */
	private ImportKeysAction<SignAlgorithm, SignKey>	importAction = new ImportSignKeysAction();
    /**
     * Created only on the first getFilterPanel call. applyFilter reads it outside its try block,
     * so getFilterPanel must have run before any filter is applied.
     */
    private FilterConditionInputPanel filterPanel;


    public SignKeyListView( DBMS dbms ) throws Exception
	{
		super( SignKey.class, dbms );
		actionList.addAction( importAction );
		stateableHolder.registryStateable( importAction, "ImportSignKeyDlg" );
		listView.setStyleModel( new KeyStyleModel( listView ) );
		addExternalColumns();
	}

	protected OKCancelDlg createEditDlg( Window parent, SignKey bean, HelpBroker HB ) throws Exception
	{
		return new SignKeyPropertyDlg( parent, bean, "com.priretec.courier.admin.sign.SignKeyPropertyDlg.Edit", HB );
	}


	protected OKCancelDlg createAddDlg( Window parent, SignKey bean, HelpBroker HB ) throws Exception
	{
		return new SignKeyPropertyDlg( parent, bean, "com.priretec.courier.admin.sign.SignKeyPropertyDlg.Add", HB );
	}


	 /**
	  * The base delete runs only if SignKeyChecker allows it. The change event fires only when
	  * both the check and the base delete succeed.
	  */
	 protected boolean deleteBean( SignKey bean ) throws Exception
	{
		SignKeyChecker keyChecker = new SignKeyChecker( this, bean );
		boolean result = keyChecker.isKeyAbleToDelete();

		if( result ){
			result = super.deleteBean( bean );
		}
		if (result)
			StateFlags.getInstance().dataStructureChanged(new SignKeysChangeEvent(bean));

		return result;
	}


	public boolean isFilterAble()
	{
		return true;
	}


	/**
	 * Builds the panel once and registers it with stateableHolder under "FilterPanel". Later calls
	 * return the same instance.
	 */
	public FilterConditionInputPanel getFilterPanel()
	{
		if ( filterPanel == null )
		{
			filterPanel = new FilterConditionInputPanel( new FilterAction( this ) );
			stateableHolder.registryStateable( filterPanel, "FilterPanel" );
		}

		return filterPanel;
	}


	/**
	 * The filter text is wrapped in % and the characters /, _ and % are escaped with the DBMS
	 * escape format. The slash is escaped first, so the escape characters added later are not
	 * doubled. With a format of "/{0}", the input "50%_a/b" becomes "%50/%/_a//b%".
	 */
	public void applyFilter()
	{
		String	filterValue = filterPanel.getFilterCondition();
		try
		{
			String format = Session.getCoreManager().getDBMS().getQuery("DBMS.EscapeFormat");
			// проверка корректности формата экранирования
			new MessageFormat(format);
			setList( Session.getCoreManager().getSignManager()
				.getFilteredSignKeyList( '%'
					+ filterValue.replace( "/", MessageFormat.format( format, "/" ) )
						.replace( "_", MessageFormat.format( format, "_" ) )
						.replace( "%", MessageFormat.format( format, "%" ) )
				+ '%' ) );
		}
		catch( Exception e )
		{
			// An invalid escape format or a failed query ends up here. The error is shown and
			// setList is not called, so the current list stays as it was.
			MsgBox.showErrorMessage( this, "Ошибка при попытке отображения списка: ", e );
		}
	}


	public void keyImported( SignKey key ) throws Exception
	{
		super.addBean( key );
	}

	/**
	 * The factory columns are added to the model's own column list. The structure-change event
	 * then makes the table pick up the new columns.
	 */
	private void addExternalColumns()
	{
		BeanTableModel<SignKey> model = getListData();
		List<IColumnInfo<SignKey>> columnsInfo = model.getColumnsInfo();

		columnsInfo.addAll(new ColumnsFactory().createColumnsForSignKey());
		model.fireTableStructureChanged();
	}


	private class ImportSignKeysAction extends ImportKeysAction<SignAlgorithm, SignKey>
	{
		private static final long serialVersionUID = -335754905693756911L;

		private static final String		TITLE = "Импорт ключей подписи";


		protected ImportSignKeysAction()
		{
			super( SignKeyListView.this, SignKeyListView.this, TITLE );
		}


		/**
		 * Uses the window that owns the parent component as the owner of the import dialog.
		 */
		protected ImportKeyDlg<SignAlgorithm, SignKey> createImportDlg( JComponent parent ) throws Exception
		{
			Window	window = UITools.getComponentOwner( parent );
			return new ImportSignKeyDlg( window, TITLE,
				"com.priretec.courier.admin.keysimport.ImportSignKeyDlg.helpID" );
		}
	}
}
