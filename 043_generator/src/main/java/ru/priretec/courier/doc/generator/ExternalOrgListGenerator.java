/*
 * Builds a batch of correspondent organizations from bean-style settings, saves each one to the
 * system DBMS, and then registers the new ones in an abonent group. execute opens a progress
 * dialog around the inner AddWorker, and the worker does all the work. The worker first requires
 * an exchange agreement. Then, for each index from 1 to count, it creates and saves an
 * organization, assigns it sign keys by level and one cipher key, and does all of this in a
 * transaction per organization. The key lists are consumed from the front, so they end up shorter
 * after a run. After the loop, even if the user stops it early, the organizations created so far
 * are passed to setAbonents.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.manager.CoreManager;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;

import java.awt.Component;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ExternalOrgListGenerator
{
	/**
	 * Number of correspondents AddWorker tries to create; it also sets the progress size. At zero
	 * or below the loop does not run and setAbonents receives an empty list.
	 */
	private int count = 100;
	/**
	 * Шаблон системного имени
	 */
	private String systemNamePattern;
	/**
	 * Шаблон имени
	 */
	private String namePattern;
	/**
	 * Формат обмена
	 */
	private ExchangeAgreement exchangeAgreement;
	/**
	 * Passed unchanged to setAbonents together with every organization created in the run.
	 */
	protected AbonentGroup abonentGroup;
	private boolean createLog = true;
	/**
	 * Copied onto each created organization through setUsesThickClient.
	 */
	private boolean thickClient = true;

	/**
	 * Consumed from the front by getSignLevelsList: one key per sign level for every organization,
	 * so a run of count organizations needs at least count × levels keys.
	 */
	private List<SignKey> signKeyList;
	private List<SignLevel> signLevelList;
	/**
	 * Consumed one key per organization, so it needs at least count entries.
	 */
	private List<CryptoKey> cipherKeyList;

	public int getCount()
	{
		return count;
	}

	public void setCount( int count )
	{
		this.count = count;
	}

	/**
	 * Шаблон системного имени
	 * 
	 * @return String
	 */
	public String getSystemNamePattern()
	{
		return systemNamePattern;
	}

	/**
	 * Шаблон системного имени
	 * 
	 * @param systemNamePattern
	 *          the systemNamePattern to set
	 */
	public void setSystemNamePattern( String systemNamePattern )
	{
		this.systemNamePattern = systemNamePattern;
	}

	/**
	 * Шаблон имени
	 * 
	 * @return String
	 */
	public String getNamePattern()
	{
		return namePattern;
	}

	/**
	 * Шаблон имени
	 * 
	 * @param namePattern
	 *          the namePattern to set
	 */
	public void setNamePattern( String namePattern )
	{
		this.namePattern = namePattern;
	}

	/**
	 * Формат обмена
	 * 
	 * @return ExchangeAgreement
	 */
	public ExchangeAgreement getExchangeAgreement()
	{
		return exchangeAgreement;
	}

	/**
	 * Формат обмена
	 * 
	 * @param exchangeAgreement
	 *          the exchangeAgreement to set
	 */
	public void setExchangeAgreement( ExchangeAgreement exchangeAgreement )
	{
		this.exchangeAgreement = exchangeAgreement;
	}

	public AbonentGroup getAbonentGroup()
	{
		return abonentGroup;
	}

	public void setAbonentGroup( AbonentGroup abonentGroup )
	{
		this.abonentGroup = abonentGroup;
	}

	public boolean isCreateLog()
	{
		return createLog;
	}

	public void setCreateLog( boolean createLog )
	{
		this.createLog = createLog;
	}

	public boolean isThickClient()
	{
		return thickClient;
	}

	public void setThickClient( boolean thickClient )
	{
		this.thickClient = thickClient;
	}

	public List<SignKey> getSignKeyList()
	{
		return signKeyList;
	}

	public void setSignKeyList( List<SignKey> signKeyList )
	{
		this.signKeyList = signKeyList;
	}

	public List<CryptoKey> getCipherKeyList()
	{
		return cipherKeyList;
	}

	public void setCipherKeyList( List<CryptoKey> cipherKeyList )
	{
		this.cipherKeyList = cipherKeyList;
	}

	public List<SignLevel> getSignLevelList()
	{
		return signLevelList;
	}

	public void setSignLevelList( List<SignLevel> signLevelList )
	{
		this.signLevelList = signLevelList;
	}

	/**
	 * Запускает генерацию корреспондентов с индикатором выполнения
	 * 
	 * @param parent
	 * @throws Exception
	 */
	public void execute( Component parent ) throws Exception
	{
		Window owner;
		owner = UITools.getComponentOwner( parent );
		// The window owning parent becomes the dialog's owner; the dialog then runs the AddWorker,
		// which does all the creation.
		ProgressDialog dlg = new ProgressDialog( owner, "Генерация корреспондентов", "Операция" );

		AddWorker wrk = new AddWorker();
		dlg.runWork( wrk );
	}

	/**
	 * Сопоставляет каждому типу подписи очередной ключ из списка ключей подписи
	 */
	protected List<SignKeyLevel> getSignLevelsList()
	{
		// Pairs each level, in list order, with the next key. For example, levels [A, B] with keys
		// [k1, k2, k3] give (k1, A), (k2, B) and leave [k3]; a second call then has only k3 for
		// two levels.
		List<SignKeyLevel> levelList = new ArrayList<SignKeyLevel>( getSignLevelList().size() );
		for ( Iterator<SignLevel> iter = getSignLevelList().iterator(); iter.hasNext(); )
		{
			SignLevel signLevel = iter.next();

			// remove(0) changes the bean's own list, which is how the next organization gets fresh
			// keys. On an empty list it throws IndexOutOfBoundsException, which ends the run.
			SignKey signKey = getSignKeyList().remove( 0 );
			SignKeyLevel signKeyLevel = new SignKeyLevel( signKey, signLevel );
			levelList.add( signKeyLevel );
		}
		return levelList;
	}

	/**
	 * Создаем и сохраняем корреспондента
	 */
	protected ExternalOrg createCorrespondent( int i ) throws SQLException
	{
		// The system name is the pattern followed by the index: pattern "org" with i = 7 gives
		// "org7". A null pattern makes this constructor throw NullPointerException.
		StringBuffer sb = new StringBuffer( getSystemNamePattern() );
		sb.append( i );

		ExternalOrg externalOrg = new ExternalOrg( null, null, exchangeAgreement );
		externalOrg.setSystemName( sb.toString() );
		// The same buffer is reused to build the display name in the same way, from namePattern
		// plus i.
		sb.setLength( 0 ); // сброс до нуля
		sb.append( getNamePattern() );
		sb.append( i );

		externalOrg.setName( sb.toString() );
		externalOrg.setUsesThickClient( isThickClient() );

		DBMS dbms = DBMS.getSystemDBMS();
		// Called from AddWorker after it has opened a transaction on DBMS.getSystemDBMS(), so the
		// save is committed or dropped together with the key assignments.
		DBMSObjectFactory.getInstance().save( dbms, externalOrg );
		return externalOrg;
	}

	/**
	 * Inner, non-static class, so it reads the generator's current fields and key lists directly.
	 */
	class AddWorker implements IPIRunnable
	{
		public void run( IProgressIndicator pi ) throws Throwable
		{
			// With no exchange agreement the run ends silently, before any progress size is set or
			// any organization is created.
			if ( !checkProperties() )
				return;

			pi.setSize( getCount() );

			// Reused for each status line and for the stop-confirmation message.
			StringBuffer sb = new StringBuffer( 0 );
			List<ExternalOrg> extOrgs = new ArrayList<ExternalOrg>();
			CoreManager coreManager = Session.getCoreManager();
			for ( int i = 0; i < getCount(); i++ )
			{
				sb.setLength( 0 );
				sb.append( "Создаем корреспондента № " );
				sb.append( i + 1 );
				pi.setProcessedInfo( sb.toString() );

				DBMS dbms = DBMS.getSystemDBMS();
				// One transaction per organization. Commit is reached only if creation and both
				// key assignments succeed, and closeTransaction always runs. An exception leaves
				// run with earlier organizations already committed and skips setAbonents.
				dbms.openTransaction();
				try
				{
					// Indexes shown and used in names start at 1, not 0.
					ExternalOrg externalOrg = createCorrespondent( i + 1 );

					List<SignKeyLevel> levelList = getSignLevelsList();
					coreManager.getSignManager().setSignKeyLevelListForOrg( externalOrg, levelList );

					List<CryptoKey> cipherList = new ArrayList<CryptoKey>();
					// Exactly one cipher key per organization, taken from the front of the list.
					cipherList.add( getCipherKeyList().remove( 0 ) );
					coreManager.getCryptoManager().setCryptoKeyListByOrg( externalOrg, cipherList );

					// The organization is collected before the commit so that only organizations
					// from completed iterations reach setAbonents.
					extOrgs.add( externalOrg );
					dbms.commitTransaction();
				}
				finally
				{
					dbms.closeTransaction();
				}
				pi.setProgress( i + 1 );
				// Cancellation is checked only after an organization is finished, so a pending
				// request never interrupts a transaction.
				try
				{
					pi.checkCancelled();
				}
				catch ( EUserCancelled ex )
				{
					sb.append( "Процесс генерации не завершен!\n" );
					sb.append( "Вы действительно хотите остановиться?" );
					int answer = JOptionPane.showConfirmDialog( pi.getParentComponent(), sb, "Вопрос",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
					// Only YES stops the loop; any other answer continues with the next
					// organization.
					if ( answer == JOptionPane.YES_OPTION )
						break;
				}
			}

			/**
			 * Регистрируем в группе абонентов
			 */
			pi.setProcessedInfo( "Регистрируем корреспондентов в группе..." );

			// Reached after a normal finish or a confirmed stop, with exactly the organizations
			// created so far.
			coreManager.getOrgManager().setAbonents( abonentGroup, extOrgs );
		}
	}

	/**
	 * Only the exchange agreement is checked; name patterns, the group and the key lists are not.
	 */
	protected boolean checkProperties()
	{
		boolean result = true;
		if ( getExchangeAgreement() == null )
		{
			result = false;
		}
		return result;
	}

}
