/*
 * Registers a certificate's signing key for the local organization and for the user named in the
 * document, then tidies that user's keys and routes the document outward. initialize resolves the
 * LoginUser field into loginUser before execute runs, since registerLocalSignKey and
 * removeExpiredSignKeysForUser both use it. When registerSignKey has created a key, the document's
 * destinations become all known external organizations.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.ext.oapi.ContainerDestinations;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.ui.UITools;
import com.priretec.util.EDBObjectNotFound;

import java.security.Key;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.clf.Log;

public class KEPPLocalCertificateProcess extends CertificateProcess {

  private static final Log LOG = Log.getLogger(KEPPLocalCertificateProcess.class.getName());

  protected User loginUser;

  @Override
  protected void initialize(Document document) throws Exception {
    super.initialize(document);
    String loginUserName = document.getContent().field("LoginUser").getStringValue();
    loginUser = getLoginUser(loginUserName);
    LOG.finest("loginUser='" + loginUser + "'");
  }

  @Override
  public void execute(Document document) throws Exception {
    super.execute(document);
    // Expired keys of the login user are removed on every run, whether or not a new key was
    // registered.
    removeExpiredSignKeysForUser(loginUser);
    if (hasUnregisteredSignKey) {
      setDocumentDestinations();
    }
  }

  @Override
  protected void registerSignKey(String alias) throws Exception {
    LOG.finest("registering signKey='" + alias + "'");
    keyStore = signAlgorithm.getKeyStore();
    SignKey signKey = null;
    try {
      // EDBObjectNotFound is treated as "not found", so the key is then registered as new.
      signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(alias, signAlgorithm.getAlgName(), signAlgorithm.getProvider());
    } catch (EDBObjectNotFound e) {}
    // A key not found by its public-key alias is created and bound locally; a key that is found
    // only produces a warning naming it.
    if (signKey == null) {
      hasUnregisteredSignKey = true;
      signKey = new SignKey();
      signKey.setAlgorithm(signAlgorithm);
      registerAbstractKey((AbstractKey) signKey, alias);
      registerLocalSignKey(signKey);
    } else {
      Key key = keyStore.getKey(alias, null);
      String name = getKeyName(key, alias);
      JOptionPane.showMessageDialog(UITools.getActiveWindow(),
        "Ключ " + name + " уже зарегистрирован в системе",
        "Предупреждение",
        JOptionPane.WARNING_MESSAGE);
    }
  }

  protected void registerLocalSignKey(SignKey signKey) throws Exception {
    LOG.finest("registering local signKey='" + signKey + "'");
    SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
    // The sign level goes to the organization of the current session, and the key is also linked
    // to the login user resolved in initialize.
    LocalOrg localOrg = Session.getSession().getCurrentOrg();
    registerSignKeyLevelForOrg(signKeyLevel, localOrg);
    registerSignKeyForUser(signKey, loginUser);
  }

  protected void setDocumentDestinations() throws Exception {
    ContainerDestinations files = document.getDestinations();
    // Existing destinations are replaced by the full list of external organizations, one entry per
    // organization returned.
    files.clear();
    List<ExternalOrg> externalOrgList = Session.getCoreManager().getOrgManager().getExternalOrgList();
    for (ExternalOrg externalOrg : externalOrgList) {
      files.add(externalOrg.getSystemName());
    }
  }
}
