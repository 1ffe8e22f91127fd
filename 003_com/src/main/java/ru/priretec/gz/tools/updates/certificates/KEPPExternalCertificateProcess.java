/*
 * Registers a certificate's signing key on behalf of the document's external organization and,
 * when a key is new, reroutes the document. registerSignKey looks the key up by its public-key
 * alias. An unknown key is created, flagged in hasUnregisteredSignKey and given a sign level for
 * the external organization named in the document, while a known key only triggers a warning.
 * After the inherited execute, a set flag makes the document's destinations be replaced with the
 * result of a send-route query.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.ext.oapi.ContainerDestinations;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.ui.UITools;
import com.priretec.util.EDBObjectNotFound;

import java.security.Key;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

import ru.priretec.clf.Log;

public class KEPPExternalCertificateProcess extends CertificateProcess {

  private static final Log LOG = Log.getLogger(KEPPExternalCertificateProcess.class.getName());

  @Override
  public void execute(Document document) throws Exception {
    super.execute(document);
    // Destinations are rewritten only when hasUnregisteredSignKey is true, which registerSignKey
    // sets when it creates a key.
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
    if (signKey == null) {
      hasUnregisteredSignKey = true;
      signKey = new SignKey();
      signKey.setAlgorithm(signAlgorithm);
      registerAbstractKey((AbstractKey) signKey, alias);
      registerExternalSignKey(signKey);
    } else {
      // For an already known key the key store is read only to build a readable name for the
      // warning; nothing is registered.
      Key key = keyStore.getKey(alias, null);
      String name = getKeyName(key, alias);
      JOptionPane.showMessageDialog(UITools.getActiveWindow(),
        "Ключ " + name + " уже зарегистрирован в системе",
        "Предупреждение",
        JOptionPane.WARNING_MESSAGE);
    }
  }

  protected void registerExternalSignKey(SignKey signKey) throws Exception {
    LOG.finest("registering external signKey='" + signKey + "'");
    SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, signLevel);
    String documentOrgSystemname = document.getAttributes().getOrg();
    // The organization is resolved from the system name in the document attributes, the same name
    // setDocumentDestinations queries with.
    ExternalOrg documentOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(documentOrgSystemname);
    registerSignKeyLevelForOrg(signKeyLevel, documentOrg);
  }

  protected void setDocumentDestinations() throws Exception {
    ContainerDestinations files = document.getDestinations();
    // Previous destinations are dropped, so an empty query result leaves the document with none.
    files.clear();
    String documentOrgSystemname = document.getAttributes().getOrg();
    // Selects organizations whose send routes share a client code with the document's organization
    // and that also exist in org; distinct removes duplicates, and the document's own organization
    // can appear among them.
    String q = "select distinct c.systemname from qref_sendroute t, qref_sendroute c, org where c.systemname = org.systemname and t.systemname=? and t.clientcode=c.clientcode";
    PreparedStatement ps = Session.getCoreManager().getDBMS().prepareStatement(q);
    try {
      ps.setString(1, documentOrgSystemname);
      ResultSet rs = ps.executeQuery();
      try {
        while (rs.next()) {
          String externalOrgSystemname = rs.getString("systemname");
          files.add(externalOrgSystemname);
        }
      } finally {
        rs.close();
      }
    } finally {
      ps.close();
    }
  }
}
