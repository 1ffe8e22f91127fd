/*
 * Gives callers one object for reading and changing signature data: keys, key levels, signs,
 * levels, formats, algorithms, variants, sign blocks and signature info. Nearly every method
 * forwards to one of nine provider objects and passes the DBMS handle from the inherited getDBMS()
 * as the first argument. The providers are created once, when the manager is built, and reused for
 * every call. The constructor links the key-level provider to the same key and level providers
 * this manager calls directly. deleteSignsForDoc combines two providers, and getSignKeysByUser
 * goes through DBMSObjectFactory; every other method is a single pass-through.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.manager.provider.SignAlgorithmProvider;
import com.priretec.courier.manager.provider.SignBlockProvider;
import com.priretec.courier.manager.provider.SignFormatProvider;
import com.priretec.courier.manager.provider.SignInfoProvider;
import com.priretec.courier.manager.provider.SignKeyLevelProvider;
import com.priretec.courier.manager.provider.SignKeyProvider;
import com.priretec.courier.manager.provider.SignLevelProvider;
import com.priretec.courier.manager.provider.SignProvider;
import com.priretec.courier.manager.provider.SignVariantProvider;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class SignManager extends Manager
{
  /**
   * One provider per kind of sign data, each built by the field initialisers before the
   * constructor body runs.
   */
  private SignLevelProvider signLevelProvider     = new SignLevelProvider();
  private SignKeyProvider signKeyProvider         = new SignKeyProvider();
  private SignKeyLevelProvider signKeyLevelProvider = new SignKeyLevelProvider();
  private SignProvider signProvider               = new SignProvider();
  private SignFormatProvider signFormatProvider   = new SignFormatProvider();
  private SignAlgorithmProvider signAlgorithmProvider = new SignAlgorithmProvider();
  private SignVariantProvider signVariantProvider = new SignVariantProvider();
  private SignBlockProvider signBlockProvider       = new SignBlockProvider();
  private SignInfoProvider signInfoProvider     = new SignInfoProvider();
  
  
  /**
   * Package-private, so only code in com.priretec.courier.manager can create this manager.
   */
  SignManager ()
  {
    super();
    // Field initialisers have already run here, so these setters hand over the manager's own key
    // and level providers; key-level queries then use the same provider instances as the direct
    // key and level methods.
    signKeyLevelProvider.setSignKeyProvider(signKeyProvider);
    signKeyLevelProvider.setSignLevelProvider(signLevelProvider);
  }



  //------------------------------ SignKeyProvider ------------------------------//
  
  public SignKey getSignKeyByID(int id) throws SQLException 
  {
    return signKeyProvider.getSignKeyByID(getDBMS(), id);
  }

  public SignKey getSignKeyByPublicKey(String publicKeyReference) throws SQLException
  {
    return signKeyProvider.getSignKeyByPublicKey(getDBMS(), publicKeyReference);
  }
  /**
   * This overload also passes an algorithm name and a provider name, so the lookup can be narrowed
   * beyond the public key reference alone.
   */
  public SignKey getSignKeyByPublicKey(String publicKeyReference, String algName, String provider) throws SQLException
  {
    return signKeyProvider.getSignKeyByPublicKey(getDBMS(), publicKeyReference, algName, provider);
  }

  public List<SignKey> getSignKeyListByAlgorithm(SignAlgorithm algorithm) throws SQLException
  {
    return signKeyProvider.getSignKeyListByAlgorithm(getDBMS(), algorithm);
  }

  public List<SignKey> getSignKeyListByExternalOrg(ExternalOrg correspondent) throws EDBException
  {
    return signKeyProvider.getSignKeyListByExternalOrg(getDBMS(), correspondent);
  }

  public List<SignKey> getSignKeyList() throws EDBException
  {
    return signKeyProvider.getSignKeyList(getDBMS());
  }

  /**
   * The condition string goes to the provider unchanged.
   */
  public List<SignKey> getFilteredSignKeyList(String cond) throws EDBException
  {
    return signKeyProvider.getFilteredSignKeyList(getDBMS(), cond);
  }

  public List<SignKey> getSignKeysByUser(User user) throws EDBException
  {
    // Does not use signKeyProvider. It asks the DBMSObjectFactory singleton for SignKey objects
    // with the selector "ByUser" and the user as the only element of the argument array.
    return DBMSObjectFactory.getInstance().getDBMSObjectList(
        this.getDBMS(), SignKey.class, "ByUser", new Object[] {user});
  }

  public List<SignKey> getCurrentAccessibleSignKeys() throws EDBException
  {
    return signKeyProvider.getCurrentAccessibleSignKeys(getDBMS());
  }

  public List<SignKey> getSignKeysByUserAndOrg(User user, Org org) throws EDBException
  {
    return signKeyProvider.getSignKeysByUserAndOrg(getDBMS(), user, org);
  }

  public List<SignKey> getSignKeysByOrg(Org org) throws EDBException
  {
    return signKeyProvider.getSignKeysByOrg(getDBMS(), org);
  }

  public List<SignKey> getAllListByOrg(Org org) throws EDBException
  {
    // The names differ: this manager method calls the provider's getAllSignKeysByOrg.
    return signKeyProvider.getAllSignKeysByOrg(getDBMS(), org);
  }

  public List<SignKey> getListBlockedByOrg(Org org) throws EDBException
  {
    // Calls the provider's getBlockedSignKeysByOrg.
    return signKeyProvider.getBlockedSignKeysByOrg(getDBMS(), org);
  }



//------------------------------ SignKeyLevelProvider ------------------------------//
  public List<SignKeyLevel> getSignKeyLevelListByOrg(Org org) throws SQLException
  {
    return signKeyLevelProvider.getSignKeyLevelListByOrg(getDBMS(), org);
  }

  public List<SignKeyLevel> getAllSignKeyLevelListByOrg(Org org) throws SQLException
  {
    return signKeyLevelProvider.getAllSignKeyLevelListByOrg(getDBMS(), org);
  }

  public List<SignKeyLevel> getBlockedSignKeyLevelListByOrg(Org org) throws SQLException
  {
    // Calls the provider's getBlockedKeyLevelListByOrg, whose name differs from this method's.
    return signKeyLevelProvider.getBlockedKeyLevelListByOrg(getDBMS(), org);
  }

  public List<SignKeyLevel> getSignKeyLevelListByKey(SignKey signKey) throws SQLException
  {
    return signKeyLevelProvider.getSignKeyLevelListByKey(getDBMS(), signKey);
  }

  public void setSignKeyLevelListForOrg(Org org, List<SignKeyLevel> list) throws SQLException 
  {
    // The whole list for the org goes to the provider in one call. Nothing is returned, so a
    // failure shows only as an SQLException.
    signKeyLevelProvider.setSignKeyLevelListForOrg(getDBMS(), org, list);
  }


  
  //------------------------------ SignProvider ------------------------------//
  
  public Sign getSign(int id) throws SQLException
  {
    return signProvider.getSign(getDBMS(), id);
  }
  
  public List<Sign> getSignList(Doc doc) throws EDBException
  {
    return signProvider.getSignList(getDBMS(), doc);
  }

  public boolean deleteSignsForDoc(Doc doc) throws SQLException
  {
    // Both deletions run as separate statements before they are combined, so the sign-block
    // deletion is never skipped by short-circuit evaluation. If the first one throws an
    // SQLException, though, the second never runs.
    boolean removeSignNormal = signProvider.deleteSignsForDoc(getDBMS(), doc);
    boolean removeSignLegacy = signBlockProvider.deleteSignsForDoc(getDBMS(), doc);
    // The result is true if either provider reports true. For example, normal false and legacy
    // true gives true; false comes back only when both report false.
    return removeSignNormal || removeSignLegacy; 
  }
  
  
  
  //------------------------------ SignLevelProvider ------------------------------//
  
  public SignLevel getSignLevelByID(int id) throws SQLException
  {
    return signLevelProvider.getSignLevelByID(getDBMS(), id);
  }
  
  public SignLevel getSignLevelByName(String name) throws SQLException
  {
    return signLevelProvider.getSignLevelByName(getDBMS(), name);
  }

  public List<SignLevel> getSignLevelList() throws EDBException
  {
    return signLevelProvider.getSignLevelList(getDBMS());
  }
  
  public List<SignLevel> getSignLevelsBySignVariant(SignVariant v) throws EDBException
  {
    // Filters the levels by the given sign variant through the level provider.
    return signLevelProvider.getSignLevelsBySignVariant(getDBMS(), v);
  }


  
  //------------------------------ SignFormatProvider ------------------------------//
  
  public SignFormat getSignFormat(int id) throws SQLException
  {
    return signFormatProvider.getSignFormat(getDBMS(), id);
  }

  public SignFormat getSignFormat(String sysName) throws SQLException
  {
    return signFormatProvider.getSignFormat(getDBMS(), sysName);
  }

  public List<SignFormat> getSignFormatList() throws EDBException
  {
    return signFormatProvider.getSignFormatList(getDBMS());
  }

  
  
  //------------------------------ SignAlgorithmProvider ------------------------------//

  public SignAlgorithm getSignAlgorithm(int id) throws SQLException
  {
    return signAlgorithmProvider.getSignAlgorithm(getDBMS(), id);
  }
  
  public SignAlgorithm getSignAlgorithm(String systemName) throws SQLException
  {
    return signAlgorithmProvider.getSignAlgorithm(getDBMS(), systemName);
  }

  public List<SignAlgorithm> getSignAlgorithmList() throws EDBException
  {
    return signAlgorithmProvider.getSignAlgorithmList(getDBMS());
  }
  

  
  //------------------------------ SignVariantProvider ------------------------------//

  public List<SignVariant> getSignVariantList() throws EDBException
  {
    return signVariantProvider.getSignVariantList(getDBMS());
  }
  
  public List<SignVariant> getSignVariantsByDocType(DocType t) throws EDBException
  {
    // Returns the variants for one document type. getSignVariantList above returns all of them
    // with no filter.
    return signVariantProvider.getSignVariantsByDocType(getDBMS(), t);
  }

  public SignVariant getSignVariantByName(String variantName) throws SQLException
  {
    return signVariantProvider.getSignVariantByName(getDBMS(), variantName);
  }
  
  
  //------------------------------ SignBlockProvider ------------------------------//
  
  public SignBlock getSignBlock(Doc doc) throws SQLException
  {
    // Goes through signBlockProvider, the same provider whose deleteSignsForDoc is used above for
    // the second deletion.
    return signBlockProvider.getSignBlock(getDBMS(), doc);
  }
  
  public List<ISignInfo> getSignInfo(SignBlock sb) throws SQLException
  {
    // Returns entries typed as the ISignInfo interface. The save methods below take the concrete
    // SignInfo type and go through a different provider, signInfoProvider.
    return signBlockProvider.getSignInfo(getDBMS(), sb);
  }

  
  //------------------------------ SignInfoProvider ------------------------------//

  public void saveSignaturesForSignBlock(int signBlockId, List<SignInfo> slist) throws SQLException
  {
    // The list is stored under the sign block given by its numeric id, not by a SignBlock object.
    signInfoProvider.saveSignaturesForSignBlock(getDBMS(), signBlockId, slist);
  }
  public void saveSignatureForSignBlock(SignInfo signInfo) throws SQLException
  {
    // Saves a single entry and, unlike the list form, takes no separate block id.
    signInfoProvider.saveSignatureForSignBlock(getDBMS(), signInfo);
  }
}
