/*
 * Works with the seeded local organisation whose system name is 087-001-000400, found through
 * pfrOrg. Tests switch the session's current organisation to it and restore the previous one in a
 * finally block, because the session is shared with the other test classes. moduleRegistry points
 * OrgLoaderService at the service config of the test home and drops its cached instance, so the
 * module lookup reads that file. The export test builds two signed statements in the
 * organisation's Archive and registers a state for one of them. It then logs in as the pension
 * user and runs the ExportPackets tool on the event thread, expecting a zip with the statement and
 * its signatures for the registered one only.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.ConfigFactory;
import com.priretec.util.MoveDocUtils;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import ru.priretec.pens.PensUtil;

/**
 * The seeded local organisation of module PFR (004 exchange/sql/data.sql, config/serviceConfig.xml):
 * its module hooks are loaded by name, and the packet export tool logged in as its
 * user finds its Archive and Outgone\Sended folders and writes an accepted payment statement.
 */
class PensionModuleTest {

    /**
     * Looks the organisation up through the session's org manager by its system name on every
     * call, so callers always get the manager's current object.
     */
    static LocalOrg pfrOrg() throws Exception {
        return Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("087-001-000400");
    }

    /** The module registry of the test home's config/serviceConfig.xml (another test may have pointed it elsewhere). */
    static void moduleRegistry() throws Exception {
        // Stores the path of config/serviceConfig.xml relative to the working folder. relativize
        // goes from the absolute working folder to the absolute config file, so the stored value
        // is a relative path.
        ConfigFactory.getDefaultConfig().setProperty(OrgLoaderService.CONFIG_FILE_NAME_KEY, new File("").getAbsoluteFile().toPath()
                .relativize(new File(CourierTestHome.dir(), "config/serviceConfig.xml").getAbsoluteFile().toPath()).toString());
        // Clears the static field instance by reflection. The next getInstance then builds a new
        // loader that reads the property set above, instead of reusing one cached with another
        // registry.
        Field instance = OrgLoaderService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A detached signature of the data, as the insurer's signing program writes it. */
    static byte[] signature(byte[] data) throws Exception {
        // Registering the provider on each call is harmless: Security.addProvider leaves an
        // already installed provider in place.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        // A new 1024-bit DSA pair is made for each signature. The certificate is self-issued, with
        // the same subject and issuer and signed with its own private key.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X509Certificate cert = SignJobsTest.certificate("CN=Страхователь", pair.getPublic(), "CN=Страхователь", pair.getPrivate());
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSigner(pair.getPrivate(), cert, CMSSignedDataGenerator.DIGEST_SHA1);
        gen.addCertificatesAndCRLs(CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(cert)), "BC"));
        // Passing false to generate leaves the content outside the CMS structure, which makes the
        // signature detached. The encoded bytes hold the signer information and the certificate,
        // not the file data.
        return gen.generate(new CMSProcessableByteArray(data), false, "BC").getEncoded();
    }

    @Test
    void headDocumentsOfThePensionOrganisationComeFromItsPropertyRows() throws Exception {
        CourierTestHome.start();
        moduleRegistry();
        LocalOrg before = Session.getSession().getCurrentOrg();
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            // The row is inserted only when no LETTER row exists, so reruns against the same
            // database do not duplicate it. Its isMainDoc value of 0 is what the head-document
            // check below is expected to read.
            st.executeUpdate("INSERT INTO PFRDocProperty (JEDocType, isMainDoc)"
                + " SELECT 'LETTER', 0 WHERE NOT EXISTS (SELECT 1 FROM PFRDocProperty WHERE JEDocType = 'LETTER')");
        }
        // The current organisation is switched only inside try, so the finally block always
        // restores the organisation saved beforehand, even when an assertion fails.
        try {
            Session.getSession().setCurrentOrg(pfrOrg());
            assertEquals("PFR", OrgLoaderService.getInstance().getModuleName());
            assertTrue(MoveDocUtils.isHeadDocByModules("VEDUPL"));
            assertFalse(MoveDocUtils.isHeadDocByModules("LETTER"), "an enclosure is no head document");
        } finally {
            Session.getSession().setCurrentOrg(before);
        }
        // With the main organisation restored, the loader must report no module name, which shows
        // that the name follows the current organisation.
        assertNull(OrgLoaderService.getInstance().getModuleName(), "the main organisation has no module");
    }

    /** A signed payment statement of the organisation (the current one), moved to its Archive. */
    static Doc archivedStatement(LocalOrg org, String number) throws Exception {
        // The statement document is created before it is saved, and the session's current
        // organisation is the one passed in, as the caller arranges.
        Doc doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
        doc.getField("NUMBERPACHAGE").setValue(number);
        doc.getField("PERIOD").setValue("2025");
        File f = File.createTempFile("vedupl", ".xml");
        // The attachment's bytes are exactly what the detached signature below is computed over.
        Files.writeString(f.toPath(), "<ФайлПФР/>");
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setParamFromText("FileName", "vedupl.xml");
        attach.setDataFile(f);
        doc.getContent().getAttaches().addAttach(attach);
        DocumentFactory.getInstance().saveDocument(doc, false);
        // signed as the pension procedures sign (AddSignToDoc)
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            // The key row with ID 400 is created only when missing, so the second statement of a
            // run reuses it.
            st.executeUpdate("INSERT INTO SignKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, Org) SELECT 400,"
                    + " 'Страхователь', 1, 'insurer', '', 400 WHERE NOT EXISTS (SELECT 1 FROM SignKey WHERE ID = 400)");
        }
        SignKey key = SignKey.getSignKeyByID(400);
        // The signature covers the attachment file's bytes and takes its format from the
        // organisation's exchange agreement.
        Sign sign = new Sign(signature(Files.readAllBytes(f.toPath())), key, org.getExchangeAgreement().getSignFormat());
        // The sign is placed in the document's content before sign.save is called for that
        // document.
        doc.getContent().getSigns().setSigns(List.of(sign));
        sign.save(doc);
        // The Archive folder is found under the organisation's root folder by the system name of
        // its folder type, and the document is moved there.
        Folder archive = org.getRootFolder().getSubFolder(
                Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Archive"));
        doc.moveToFolder(archive);
        return doc;
    }

    @Test
    void exportToolWritesTheAcceptedStatementOfItsUsersOrganisation() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg org = pfrOrg();
        // Both possible packet files are deleted first. The checks for an existing or missing file
        // then reflect only this run.
        File out = new File("Old_Archiv_3_0/08700100040025007.zip");
        out.delete();
        new File("Old_Archiv_3_0/08700100040025008.zip").delete();
        try {
            Session.getSession().setCurrentOrg(org);
            Doc doc = archivedStatement(org, "7");
            // This statement gets no state, and the test expects it to be left out of the export.
            archivedStatement(org, "8"); // not yet accepted: stays out of the export
            // Only statement 7 gets state 3001 registered, so the export is expected to pick it
            // alone.
            PensUtil.registerState(org, doc, Session.getCoreManager().getStateManager().getDocStateByID(3001), false);
            // The previous organisation is restored before the login. The check that the session
            // ends on the pension organisation then shows that the login and export set it.
            Session.getSession().setCurrentOrg(before);

            // Logs in as the user of the pension organisation. The finally block logs the default
            // test user back in.
            assertTrue(User.registerUser("pfr", "pfr".toCharArray()), "the pension user logs in");
            // ExportPackets lives in the default package and is loaded by name. Its constructor
            // taking a parent component and a progress dialog is made accessible before use.
            Constructor<?> c = Class.forName("ExportPackets").getDeclaredConstructor(Component.class, ProgressDialog.class);
            c.setAccessible(true);
            // The progress dialog is built and run on the event thread. Any reflective failure is
            // rethrown unchecked there, since the lambda cannot throw checked exceptions.
            SwingUtilities.invokeLater(() -> {
                try {
                    ProgressDialog dlg = new ProgressDialog(null, "Выгрузка пакетов", "Выгрузка пакетов");
                    dlg.runWork((IPIRunnable) c.newInstance(null, dlg));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Waits for the option pane that ends the run and takes its message text. The text
            // must report exactly one exported packet.
            String message = answerOptionPane("");
            assertTrue(message.contains("Выгружено 1 посылок"), message);
            assertFalse(new File("Old_Archiv_3_0/08700100040025008.zip").exists(), "a statement not accepted is not exported");
            assertEquals(org, Session.getSession().getCurrentOrg(), "the user's organisation");
            // Opens the packet of statement 7. It must contain the statement file and a separate
            // entry with its signatures.
            try (ZipFile zip = new ZipFile(out)) {
                assertNotNull(zip.getEntry("vedupl.xml"), "the statement file in the packet");
                assertNotNull(zip.getEntry("vedupl.xml.signatures"), "its signatures");
            }
        } finally {
            // Logs the default test user back in and restores the organisation, even on failure,
            // so later tests start from the usual session.
            assertTrue(User.registerUser(CourierTestHome.USER, CourierTestHome.PASSWORD.toCharArray()));
            Session.getSession().setCurrentOrg(before);
        }
    }
}
