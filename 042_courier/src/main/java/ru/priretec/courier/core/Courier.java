/*
 * Single process-wide facade over the courier core. login creates the one instance, whose
 * constructor runs the whole startup: it sets a startup error log, points JAAS at a bundled login
 * config when none is set, loads and installs the default configuration, then builds and runs a
 * startup sequence with this object as its listener. As listener it logs progress and warnings and
 * gives the stored user name and password to the JAAS login. Once started, the find and get
 * methods read through the Session's core manager; most wrap failures in CourierException, and the
 * last three let their own checked exceptions through. logout closes the database connection but
 * leaves the instance set, so a later login throws.
 */
package ru.priretec.courier.core;

import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.startup.CourierNonGUIInit;
import com.priretec.courier.startup.EMailInit;
import com.priretec.courier.startup.SMLInit;
import com.priretec.crypto.jca.registry.CryptoInit;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;
import com.priretec.util.startup.IStint;
import com.priretec.util.startup.IStintListener;
import com.priretec.util.startup.JAASAppStartup;
import com.priretec.util.startup.JAASCallbackAdapter;
import com.priretec.util.startup.MsgInit;
import com.priretec.util.startup.StintGroup;

import java.net.PasswordAuthentication;
import java.net.URL;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.security.auth.login.LoginContext;

import ru.priretec.clf.Log;

/**
 * Класс Courier <BR>
 * 
 * Является фасадом ядра Курьера, осуществляет его инициализацию, обеспечивает доступ к контроллерам сущностей для их управления.
 *
 */
public class Courier implements IStintListener {
	
	private static Log LOGGER = Log.getLogger( Courier.class.getName() );
	
	private String userName;
	private String password;

	/**
	 * Set only by login, after the constructor returns; a failed startup leaves it null, so login
	 * can be called again.
	 */
	private static Courier _instance = null;
	
	public static Courier getInstance() {
		return _instance;
	}
	
	public static Courier login(final String userName, final String password) throws CourierException {
		if( _instance != null )
			throw new CourierException( "Уже есть экземпляр" );
		
		_instance = new Courier( userName, password );
		return _instance;
	}
	
	public static void logout() throws CourierException {
		try {
			Session.getCoreManager().getDBMS().closeConnection();
		} catch( final SQLException ex ) {
			throw new CourierException(ex);
		}
	}

	/**
	 * A login config already given as a system property is left alone; if the bundled resource is
	 * not found either, the property stays unset.
	 */
	static void setupJAAS(final ClassLoader cl) {
		if (System.getProperty("java.security.auth.login.config") == null) {
			// Пытаемся установить конфиг директиву для хранения аутентификационной информации
			final URL loginCfg = cl.getResource("ru/priretec/courier/auth/login.config");
			if (loginCfg != null)
				System.setProperty( "java.security.auth.login.config", loginCfg.toString() );
		}
	}
	
	protected Courier(final String userName, final String password) throws CourierException {
		this.userName = userName;
		this.password = password;

		try {
			// Set before anything else so that errors from the following startup steps reach this
			// log file.
			Msg.setLogFileAndLevel("startup_error.log",
					"Cp866", 2);
			final ClassLoader cl = getClass().getClassLoader();
	
			setupJAAS(cl);
	
			final ConfigProp prop = ConfigFactory.loadConfig();
	
			// Installed as default before the sequence is built, so the stints see the same
			// configuration as the one passed to them.
			ConfigFactory.setDefaultConfig(prop);
			IStint startupSequence = createStartupSequence(prop);
			// Registered before execute so that progress, warnings and the authentication request
			// of the run reach this object.
			startupSequence.addStintListener(this);
			// Теперь запускаем стартапсеквенс
			startupSequence.execute();
		} catch( final Exception e ) {
			throw new CourierException(e);
		}
	}
	
	IStint createStartupSequence(final ConfigProp prop) throws Exception {
		// Список заданий конфигурации до аутентификации...
		final StintGroup preAuthSequence = new StintGroup();
		// Only crypto setup runs before the login; the other stints go into the group run after
		// authentication.
		preAuthSequence.addStint(new CryptoInit(prop));
		
		// после аутентификации 
		final StintGroup afterAuthSequence = new StintGroup();
		// вызов SML
		afterAuthSequence.addStint(new SMLInit(prop));
		afterAuthSequence.addStint(new MsgInit(prop));
		afterAuthSequence.addStint(new EMailInit(prop));
		
		afterAuthSequence.addStint(new CourierNonGUIInit(prop));
	
		// The name must match an entry in the JAAS login config; the adapter answers its callbacks
		// through requestAuthentication.
		final LoginContext jaasContext = new LoginContext("AutomateCourier", 
				new JAASCallbackAdapter( this ));
	
		// The startup receives the pre-authentication group, the post-authentication group and the
		// login context as one stint.
		return new JAASAppStartup(preAuthSequence, afterAuthSequence, jaasContext);
	}
	
	/*
	 * Implementation of event listener 
	 */
	public void nextStage(final String stage, final int step) {
		LOGGER.info(stage + " " + step);
	}

	public void warning(final String message, final Throwable throwable) {
		LOGGER.warning( message + ": " + throwable, throwable );
    }

	public void warning(final Object source, final String message) {
		LOGGER.warning( message + ": " + source );
    }

	public PasswordAuthentication requestAuthentication() {
		// The stored password string is turned into a fresh char array on each call.
		return new PasswordAuthentication( userName, password.toCharArray() );
    }
	
	public void warning(final String msg) {
		LOGGER.warning( msg );
    }
	
	public void information(final String msg) {
		LOGGER.info( msg );
    }

	public void error(final String msg, final Throwable ex) {
		LOGGER.severe( msg + ": " + ex, ex );
    }
	
	public void error(final String msg) {
		LOGGER.severe( msg );
    }
	
	/**
	 * Exact, case-sensitive match; the first matching key wins and null means none.
	 */
	public SignKey findSignKeyByName(final String name) throws CourierException {
		try {
			final Collection<SignKey> keys = Session.getCoreManager().getSignManager().getSignKeyList();
			for (final SignKey key : keys) {
				final String keyName = key.getName();
				if( keyName.equals( name ) )
					return key;
			}
			return null;
		} catch( final Exception ex ) {
			throw new CourierException( ex );
		}
	}
	
	public DBExchangeFormat findDBExchangeFormat(final String name) throws CourierException {
		DBExchangeFormat format = null;
		try {
			format = Session.getCoreManager().getExchangeManager().getDBExchangeFormat(name);
			
			return format;
		} catch( Exception ex ) {
			throw new CourierException( ex );
		}
	}
	
	public Folder findFolderByName(final String pName) throws CourierException {
		// For example, "Bank/Inbox/Day" becomes "Bank\Inbox\Day": pos is 4, the org is "Bank", and
		// "Inbox\Day" is passed to getSubFolder.
		final String name = pName.replace('/', '\\');
		try {
			final int pos = name.indexOf( "\\" );
			// A name with no separator cannot name an org, so null is returned rather than an
			// error.
			if( pos == -1 )
				return null;
			
			final String orgName = name.substring( 0, pos );
			
			final LocalOrg org = findLocalOrgBySystemName( orgName );
			if( org == null )
				return null;
			
			final String folderName = name.substring( pos + 1 );
			
			return org.getRootFolder().getSubFolder( folderName );
		} catch( final CourierException ex ) {
			throw ex;
		} catch( final Exception ex ) {
			throw new CourierException( ex );
		} 
	}
	
	public Collection<LocalOrg> findLocalOrgs() throws CourierException {
		Collection<LocalOrg> orgs = null;
		try {
			// Only orgs visible to the session's current user are returned, so later name lookups
			// cannot find other users' orgs.
			orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser( Session.getSession().getCurrentUser() );
			
			return orgs;
		} catch( Exception ex ) {
			throw new CourierException( ex );
		}
	}

	public LocalOrg findLocalOrgBySystemName(final String name) throws CourierException {
		try {
			final Collection<LocalOrg> orgs = findLocalOrgs();
			for (final LocalOrg org : orgs) {
				// A null name throws NullPointerException here, which the catch below turns into a
				// CourierException.
				if (name.equals( org.getSystemName() )) 
					return org;
			}
			return null;
		} catch( final CourierException ex ) {
			throw ex;
		} catch( final Exception ex ) {
			throw new CourierException( ex );
		} 
	}
	
	public Collection<ExchangeStint> findExchangeStints() throws CourierException {
		try {
			return ExchangeStint.getExchangeStintList();
		} catch( final Exception ex ) {
			throw new CourierException(ex);
		} 
	}
	
	public Collection<NetworkAccess> findNetworkAccessesForLocalOrg(final LocalOrg org) throws CourierException {
		try {
			return Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg( org );
		} catch( final Exception ex ) {
			throw new CourierException( ex );
		}
	}
	
	/**
	 * No wrapping here: SQLException, EDBException and EUnknownDocType reach the caller directly.
	 */
	public DocState getDocStateByID(final int id) throws SQLException {
		return Session.getCoreManager().getStateManager().getDocStateByID(id);
	}
	
	public List<User> getUserList() throws EDBException {
		return Session.getCoreManager().getUserManager().getUserList();
	}

	public DocType getTypeForSystem(String systemName) throws EUnknownDocType {
		return Session.getCoreManager().getDocTypeManager()
			.getTypeForSystem(systemName);
	}

}
