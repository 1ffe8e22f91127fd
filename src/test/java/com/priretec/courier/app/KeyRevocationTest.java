/*
 * Builds a throwaway DSA certification centre and issues two certificates from it. Each
 * certificate goes into the external sign keystore and gets a SignKey row; then a CRL from the
 * same centre is written that lists only the first certificate. The Import menu handler for
 * "Список отзыва сертификатов" reads that CRL from the CRL folder. Afterwards key 731 must carry
 * LockedCode 1, and key 732 must have no non-zero code. A cipher key row is present only during
 * the import.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.beans.BeanEditDlg;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyStore;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.jupiter.api.Test;

/** A revocation list made by a certification centre, imported from the Import menu, blocks the revoked key. */
class KeyRevocationTest {

    @Test
    void revocationListBlocksRevokedSignKey() throws Exception {
        MainFrame frame = CourierTestHome.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        // The centre and both subject keys are 1024-bit DSA, matching the SHA1withDSA algorithm
        // that later signs the CRL with the centre's private key.
        generator.initialize(1024);
        KeyPair centre = generator.generateKeyPair();
        X509Certificate revoked = null;
        // The loop order matters: revoked is set only on the first pass, so it holds the
        // crl-revoked certificate, and ID 731 goes with it.
        for (String alias : new String[] {"crl-revoked", "crl-valid"}) {
            KeyPair pair = generator.generateKeyPair();
            X509Certificate cert = SignJobsTest.certificate("CN=" + alias, pair.getPublic(), "CN=Центр CRL", centre.getPrivate());
            // Each certificate is stored under its alias in the keystore file named by the
            // security property, and the SignKey row uses that same alias as both its public and
            // its private key reference.
            SignJobsTest.updateStore("ExtSignKS", new File(Security.getProperty(PriretecSignKeyStore.KEY_PUBLIC_SIGN_KEYSTORE_NAME)),
                    IPasswordRecovery.DUMMY_PASSWORD, s -> SignJobsTest.call(() -> s.setCertificateEntry(alias, new Certificate[] {cert})));
            int id = alias.equals("crl-revoked") ? 731 : 732;
            try (var con = CourierTestHome.db(); var st = con.prepareStatement(
                    "INSERT INTO SignKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, Org) VALUES (?, ?, 1, ?, ?, 1)")) {
                st.setInt(1, id);
                st.setString(2, alias);
                st.setString(3, alias);
                st.setString(4, alias);
                st.executeUpdate();
            }
            if (revoked == null) {
                revoked = cert;
            }
        }
        X509V2CRLGenerator crl = new X509V2CRLGenerator();
        // The issuer name is the same one written into both certificates by the helper, so the
        // CRL's entries are matched against certificates of this centre.
        crl.setIssuerDN(new X500Principal("CN=Центр CRL"));
        crl.setThisUpdate(new Date());
        crl.setNextUpdate(new Date(System.currentTimeMillis() + SignJobsTest.DAY));
        crl.setSignatureAlgorithm("SHA1withDSA");
        crl.addCRLEntry(revoked.getSerialNumber(), new Date(), CRLReason.keyCompromise);
        crl.addCRLEntry(BigInteger.valueOf(12345), new Date(), CRLReason.superseded); // no key of ours
        X509CRL list = crl.generate(centre.getPrivate());
        File dir = new File("CRL"); // the import's folder (defaultCRLDir) in the working folder
        dir.mkdirs();
        Files.write(new File(dir, "centre.crl").toPath(), list.getEncoded());
        // a cipher key of the provider, whose placeholder certificate no certification centre issued: checked, not blocked
        CourierTestHome.sql("INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, SystemName) VALUES (733, 'crl-cipher', 1, 'crl-cipher', 'crl-cipher', 'crl-cipher')");
        try {
            // The parameter dialog is accepted with OK, and the expected message with one imported
            // document confirms that the single CRL file was read.
            DocumentJobsTest.run(new ImportHandler(frame, ImportSystem.getImportSystem("Список отзыва сертификатов")));
            java.awt.Dialog params = waitDialog(w -> w instanceof BeanEditDlg && w.isShowing(), "import parameters");
            click(params, "OK");
            ExchangeJobsTest.answer("Импортированно документов: 1");
        } finally {
            // The CRL file and the cipher key row are removed even when the import fails.
            Files.delete(new File(dir, "centre.crl").toPath());
            CourierTestHome.sql("DELETE FROM CryptoKey WHERE ID = 733");
        }
        // KeyInfo rows are found by KeyType 1 and the SignKey ID. The revoked key must have
        // exactly one row, with LockedCode 1, and the other key must have no row with a non-zero
        // code.
        assertEquals(List.of(List.of(1)), CourierTestHome.rows("SELECT LockedCode FROM KeyInfo WHERE KeyType = 1 AND KeyId = ?", 731));
        assertTrue(CourierTestHome.rows("SELECT LockedCode FROM KeyInfo WHERE KeyType = 1 AND KeyId = ? AND LockedCode <> 0", 732).isEmpty());
    }
}
