/*
 * Fills document fields with details of a signing key chosen by its number in another document
 * field. init reads the five document field names from the configuration element. invoke parses
 * the key number, looks the key up through SignKey, then writes the key's format and hex text and,
 * when a certificate is found, its serial number and start date. Each target field is either
 * filled or set to an empty string, so old values never remain.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertKey;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

public class ExtractSignPublicKey extends AbstractEditProc {
  public ExtractSignPublicKey() {
    super("Извлечение открытого ключа подписи");
  }

  private String source = "";
  private String keyFormat = "";
  private String hexKey = "";
  private String serialNumber = "";
  private String validFrom = "";

  /**
   * DOM getAttribute returns an empty string for a missing attribute, so an unset name stays ""
   * rather than null.
   */
  public void init(Element xnode) {
    super.init(xnode);
    source = xnode.getAttribute("source");
    keyFormat = xnode.getAttribute("keyFormat");
    hexKey = xnode.getAttribute("hexKey");
    serialNumber = xnode.getAttribute("serialNumber");
    validFrom = xnode.getAttribute("validFrom");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    try {
      String s = dc.getField(source).getValue();
      // An empty key number is not an error: the method returns and leaves every target field
      // unchanged.
      if (s.length() == 0) return;
      int keyid;
      try {
        keyid = Integer.parseInt(s);
      }
      catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog(
            acc.getParentComponent()
            , "Неверное значение в поле " + source + " (" + s + ")"
            , "Ошибка", JOptionPane.ERROR_MESSAGE
        );
        return;
      }

      SignKey key = SignKey.getSignKeyByID(keyid);
      X509Certificate cert = null;
      try {
        // A certificate of another type is ignored; cert stays null and may still be set from an
        // MSCertKey below.
        cert = (X509Certificate) key.getCertificate();
      }
      catch (ClassCastException ex) {
        // сертификат не X.509
      }

      PublicKey publicKey = key.getPublicKey();
      if (publicKey == null) {
        JOptionPane.showMessageDialog(
            acc.getParentComponent()
            , "Ключ не найден"
            , "Ошибка", JOptionPane.ERROR_MESSAGE
        );
        return;
      }

      Msg.message(Msg.DEBUG, "publicKey.getClass()=" + publicKey.getClass());

      // A key with no encoding format has no bytes to show, so both fields are cleared.
      if (publicKey.getFormat() != null) {
        dc.getField(keyFormat).setValue(publicKey.getFormat());
        byte[] rawkey = publicKey.getEncoded();
        s = StringTools.toHexGroups(rawkey, 4).toUpperCase();
        dc.getField(hexKey).setValue(s);
      }
      else {
        dc.getField(keyFormat).setValue("");
        dc.getField(hexKey).setValue("");
      }

      // The certificate carried by an MSCertKey replaces the one from SignKey, so it wins when
      // both exist.
      if (publicKey instanceof MSCertKey) {
        cert = ((MSCertKey) publicKey).getCertificate().getJCACertificate();
      }

      if (cert != null) {
        s = StringTools.toHexGroups(cert.getSerialNumber().toByteArray(), 4).toUpperCase();
        dc.getField(serialNumber).setValue(s);
        Date validFormDate = cert.getNotBefore();
        // Uses the default locale's date format, so the text in validFrom depends on the machine.
        DateFormat df = DateFormat.getDateInstance();
        dc.getField(validFrom).setValue(df.format(validFormDate));
      }
      else {
        dc.getField(serialNumber).setValue("");
        dc.getField(validFrom).setValue("");
      }
    }
    catch (Exception ex) {
      // Any other exception, such as one from a field lookup, ends up here; fields written before
      // it keep their new values.
      MsgBox.showErrorMessage(acc.getParentComponent(),
          "Ошибка при получении значения открытого ключа", ex);
    }
  }

  public String getSource() {
    return source;
  }

  public void setSource(String _source) {
    source = _source;
  }
}
