/*
 * Base for the parties of document exchange, holding a system name, a display name and the id of
 * an exchange agreement whose object is loaded lazily and cached. Static helpers build license
 * text, validate the license, and resolve an Org by id or system name by trying the external
 * lookup first and falling back to the local one when EDBObjectNotFound is thrown. Instance
 * methods count created documents and replace the organization's crypto key links in one
 * transaction, while sign key levels are delegated to SignKeyLevel.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.crypto.util.ClassTools;
import com.priretec.license.ILicense;
import com.priretec.license.IllegalLicenseException;
import com.priretec.license.LicenseInfo;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.ISystemNamed;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Абстрактный класс для представления в системе объектов, являющихся сторонами
 * документооборота.
 */
public abstract class Org extends DBMSObject implements Comparable, ISystemNamed
{
  /**
   * Class name handed to LicenseInfo by both license methods, so both read the same license.
   */
  private static final String LICENSE_CLASS = "com.priretec.courier.admin.license.License"; //$NON-NLS-1$

  protected String systemName;
  protected String name;
	/**
	 * -1 means no agreement has been chosen; getExchangeAgreement then substitutes the default
	 * agreement and records its id here.
	 */
	protected int exchangeAgreementID = -1;
  /**
   * Cached object for exchangeAgreementID; being transient it is skipped by serialization and
   * reloaded whenever it is null or its id differs from the stored id.
   */
  protected transient ExchangeAgreement exchangeAgreement;
  
  static
  {
    registerQueryPrefix( Org.class, "Org", false ); //$NON-NLS-1$
  }

  /**
   * Appends the local and external organization limits to the base license text. Any exception,
   * including a failed cast to ICourierLicense, is turned into its message instead of being
   * thrown, so the result can be null when that message is null.
   */
  public static String getLicenseInfo()
  {
    try
    {
      LicenseInfo licenseInfo = new LicenseInfo( LICENSE_CLASS, Locale.getDefault() );
      String licenseInfoText = licenseInfo.getLicenseInfo();
      ICourierLicense lic = (ICourierLicense) licenseInfo.getLicense();
      StringBuffer sb = new StringBuffer( licenseInfoText );

      sb.append( "\n   Рабочих мест:  " ).append( limit( lic.getLocalOrgLimit() ) ); //$NON-NLS-1$
      sb.append( "\n   Клиентов:      " ).append( limit( lic.getExternalOrgLimit() ) ); //$NON-NLS-1$
      return sb.toString();
    }
    catch ( Exception ex )
    {
      return ex.getMessage();
    }
  }

  /**
   * Integer.MAX_VALUE counts as no limit and is shown as a word; any other value is printed in
   * decimal, so 25 becomes "25".
   */
  private static String limit( long i )
  {
    if ( i == Integer.MAX_VALUE )
      return "неограниченно"; //$NON-NLS-1$
    return new StringBuffer().append( "" ).append( i ).toString(); //$NON-NLS-1$
  }

  /**
   * Unlike getLicenseInfo, this validates the license: its identifier must equal the hash of the
   * license class, and an expiry time of -1 means no expiry. Any other expiry time earlier than
   * now throws IllegalLicenseException.
   */
  protected static ILicense getLicense() throws Exception
  {
    LicenseInfo licenseInfo = new LicenseInfo( LICENSE_CLASS, Locale.getDefault() );
    ILicense lic = licenseInfo.getLicense();

    String hash = ClassTools.classHash( lic.getClass() );
    String srcHash = lic.getLicenseIdentifier();

    if ( !hash.equals( srcHash ) )
      throw new IllegalLicenseException( "Лицензия не действительна!" ); //$NON-NLS-1$

    if ( ( lic.getExpireTime() != -1 ) && ( new Date().after( new Date( lic.getExpireTime() ) ) ) )
      throw new IllegalLicenseException( "Время действия лицензии истекло!" ); //$NON-NLS-1$

    return lic;
  }

  /**
   * Checks the preloaded LocalOrg objects first. On a miss it looks for an external organization,
   * then a local one, so an external match wins over a local one.
   */
  public static Org getOrg( int id ) throws SQLException
  {
    Org obj = (Org) findPreloaded( LocalOrg.class, id );
    if ( obj != null )
      return obj;
    try
    {
      return ExternalOrg.getExternalOrg( id );
    }
    catch ( EDBObjectNotFound ex )
    {
      return LocalOrg.getLocalOrg( id );
    }
  }

  /**
   * Uses the same external-then-local order as getOrg but without the preloaded check.
   */
  public static Org getOrgBySystemName( String sysname ) throws SQLException
  {
    try
    {
      return ExternalOrg.getExternalOrgBySystemName( sysname );
    }
    catch ( EDBObjectNotFound ex )
    {
      return LocalOrg.getLocalOrgBySystemName( sysname );
    }
  }

  protected Org()
  {
  }

  /**
   * _exchangeAgreement must be non-null because its id is read directly; only that id is kept, and
   * the object is loaded later by getExchangeAgreement.
   */
  protected Org( String _systemName, String _name, ExchangeAgreement _exchangeAgreement )
  {
    this.systemName = _systemName;
    name = _name;
		exchangeAgreementID = _exchangeAgreement.getDBID();
  }

  public String toString()
  {
    return name;
  }
  
  public void setSystemName( String newName )
  {
    this.systemName = newName;
  }
  
  public String getSystemName()
  {
    return this.systemName;
  }

  public void setName( String newName )
  {
    name = newName;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Uses three cases: with no id it loads and records the default agreement, with a stale or empty
   * cache it loads by id, and otherwise it returns the cached object unchanged.
   */
  public ExchangeAgreement getExchangeAgreement()
  {
    try
    {
			if ( exchangeAgreementID == -1 ) {
        exchangeAgreement = ExchangeAgreement.getDefaultExchangeAgreement();
				exchangeAgreementID = exchangeAgreement.getDBID();
      } else if ( exchangeAgreement == null || exchangeAgreementID != exchangeAgreement.getDBID() ) {
				exchangeAgreement = null;
				exchangeAgreement = ExchangeAgreement.getExchangeAgreement( exchangeAgreementID );
      }
    }
    catch ( SQLException e )
    {
      // On failure no object for this id is cached, so null is returned.
      Msg.message( Msg.ALERT, "Не удалось поднять объект 'Формат обмена' (" + exchangeAgreementID + ") для данной организации!" ); //$NON-NLS-1$ //$NON-NLS-2$
      Msg.logStackTrace( e );
    }
    return exchangeAgreement;
  }

  /**
   * Only the id changes; the cached object is replaced on the next getExchangeAgreement call
   * because its id no longer matches.
   */
  public void setExchangeAgreement( ExchangeAgreement _exchangeAgreement )
  {
    exchangeAgreementID = _exchangeAgreement.getDBID();
  }

  /**
   * Orders organizations by display name, since toString returns name.
   */
  public int compareTo( Object o )
  {
    return this.toString().compareTo( o.toString() );
  }

  /**
   * The result set is closed before the statement is recycled, and the statement before the locked
   * connection is released. A query that returns no row yields 0.
   */
  public int getNumOfCreatedDocs() throws SQLException
  {
    PreparedStatement stmt;
    ResultSet rs;

    db.lockConnection();
    try
    {
      stmt = db.getStatement( "Org.getNumOfCreatedDocs" ); //$NON-NLS-1$
      try
      {
        stmt.setInt( 1, dbID );
        rs = stmt.executeQuery();
        try
        {
          if ( !rs.next() )
            return 0;
          return rs.getInt( 1 );
        }
        finally
        {
          rs.close();
        }
      }
      finally
      {
        db.recycle( stmt );
      }
    }
    finally
    {
      db.releaseConnection();
    }
  }

  public List getCryptoKeyList() throws EDBException
  {
    return getDBMSObjectList( CryptoKey.class, "ByOrg", //$NON-NLS-1$
    new Object[] { this } );
  }

  public List getCryptoKeyList( CryptoAlgorithm alg ) throws EDBException
  {
    return getDBMSObjectList( CryptoKey.class, "ByOrgAndAlg", //$NON-NLS-1$
    new Object[] { this, alg } );
  }

  /**
   * Deletes every key link for this organization, then adds one link per key with the key id as
   * parameter 1 and the organization id as parameter 2. All of this runs in one transaction that
   * is committed only after the last insert.
   */
  public void setCryptoKeyList( List keys ) throws SQLException
  {
    PreparedStatement stmt;

    db.openTransaction();
    try
    {
      stmt = db.getStatement( "Org.deleteCryptoKeys" ); //$NON-NLS-1$
      try
      {
        stmt.setInt( 1, getDBID() );
        stmt.executeUpdate();
      }
      finally
      {
        db.recycle( stmt );
      }

      for ( Iterator i = keys.iterator(); i.hasNext(); )
      {
        CryptoKey key = (CryptoKey) i.next();

        stmt = db.getStatement( "Org.addCryptoKey" ); //$NON-NLS-1$
        try
        {
          stmt.setInt( 1, key.getDBID() );
          stmt.setInt( 2, getDBID() );
          stmt.executeUpdate();
        }
        finally
        {
          db.recycle( stmt );
        }
      }
      db.commitTransaction();
    }
    finally
    {
      db.closeTransaction();
    }
  }

  public List getSignKeyLevelList() throws SQLException
  {
    return SignKeyLevel.getListByOrg( this );
  }

  public void setSignKeyLevelList( List list ) throws SQLException
  {
    SignKeyLevel.setListForOrg( this, list );
  }

  public abstract DocDestination getDestination();

	/**
	 * Delegates to the superclass clone and narrows the result to Org.
	 */
	public Object clone() throws CloneNotSupportedException
  {
    Org result = (Org) super.clone();

    return result;
  }
}
