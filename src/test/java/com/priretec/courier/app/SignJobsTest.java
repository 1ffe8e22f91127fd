package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.AddSignHandler;
import com.priretec.courier.action.handlers.CheckHandler;
import com.priretec.courier.action.handlers.CheckSignHandler;
import com.priretec.courier.action.handlers.DecryptHandler;
import com.priretec.courier.action.handlers.DelSignHandler;
import com.priretec.courier.action.handlers.EncryptHandler;
import com.priretec.courier.action.handlers.ExchangeHandler;
import com.priretec.courier.action.multiaction.communic.CommunicListDlg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.file.FileAccessContext;
import com.priretec.courier.si.transport.file.FileTransport;
import com.priretec.courier.action.handlers.MoveHandler;
import com.priretec.courier.doc.DocMovement;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.action.handlers.OpenDocHandler;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.crypto.jca.ext.ExtendedKeyStore;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.provider.Priretec.PriretecCipherKeyFactory;
import com.priretec.crypto.jca.provider.Priretec.PriretecCipherKeyStore;
import com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyFactory;
import com.priretec.crypto.jca.provider.Priretec.PriretecSignKeyStore;
import com.priretec.ui.PasswordPromptDlg;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.security.auth.x500.X500Principal;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A document signed in the main window with the user's key of the software provider,
 * its signature checked, a changed document failing the check; the editor's check;
 * A document to send encrypted for its correspondent with the provider's cipher keys, and a
 * file from the correspondent decrypted into the incoming folder; a whole
 * exchange session through the shared folder.
 */
class SignJobsTest {
    static final char[] KEY_PASSWORD = "key".toCharArray();
    /** Password of the trusted store, as the provider opens it. */
    static final char[] TRUSTED_STORE_PASSWORD = "com.priretec.crypto.keystore.PriretecKeyStore.class".toCharArray();
    static final long DAY = 24L * 3600 * 1000;

    static MainFrame frame;
    static SignKey key;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        DocumentJobsTest.frame = frame;
        key = CourierTestHome.rows("SELECT ID FROM SignKey WHERE ID = 1").isEmpty() ? userKey("admin-sign") : SignKey.getSignKeyByID(1);
    }

    static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setNotBefore(new Date(System.currentTimeMillis() - DAY));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 365 * DAY));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA1withDSA");
        return generator.generate(issuerKey);
    }

    static void updateStore(String type, File file, char[] password, Consumer<ExtendedKeyStore> update) throws Exception {
        ExtendedKeyStore store = ExtendedKeyStore.getInstance(type, "Priretec");
        if (file.isFile()) {
            store.load(file, password);
        } else {
            store.load();
        }
        update.accept(store);
        try (OutputStream os = new FileOutputStream(file)) {
            store.store(os, password);
        }
    }

    /**
     * The user's key as the software provider keeps it (the private key under its password in its
     * own store, the certificate issued by a trusted centre in the public sign store; the stores
     * themselves without a password of the user's), registered for admin.
     */
    static SignKey userKey(String alias) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair centre = generator.generateKeyPair();
        KeyPair pair = generator.generateKeyPair();
        X509Certificate centreCertificate = certificate("CN=Центр", centre.getPublic(), "CN=Центр", centre.getPrivate());
        Certificate[] chain = {certificate("CN=" + alias, pair.getPublic(), "CN=" + alias, pair.getPrivate()),
            certificate("CN=" + alias, pair.getPublic(), "CN=Центр", centre.getPrivate())};
        updateStore("PriretecTrustedKS", new File(Security.getProperty("Priretec.PublicKey.TrustedStoreFileName")),
                TRUSTED_STORE_PASSWORD, s -> call(() -> s.setCertificateEntry("centre", new Certificate[] {centreCertificate})));
        updateStore("ExtSignKS", new File(Security.getProperty(PriretecSignKeyFactory.KEY_PRIVATE_SIGN_KEYSTORE_PATH),
                alias + Security.getProperty(PriretecSignKeyFactory.KEY_SIGN_KEYSTORE_EXTENSION)), IPasswordRecovery.DUMMY_PASSWORD,
                s -> call(() -> s.setSigningKeyEntry(alias, pair.getPrivate(), KEY_PASSWORD, chain)));
        updateStore("ExtSignKS", new File(Security.getProperty(PriretecSignKeyStore.KEY_PUBLIC_SIGN_KEYSTORE_NAME)),
                IPasswordRecovery.DUMMY_PASSWORD, s -> call(() -> s.setCertificateEntry(alias, chain)));
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            st.executeUpdate("INSERT INTO SignKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, Org) VALUES (1, 'Ключ администратора', 1, '"
                    + alias + "', '" + alias + "', 1)");
            st.executeUpdate("INSERT INTO SignKeyAccess (UserInfo, SignKey) VALUES (1, 1)");
        }
        return SignKey.getSignKeyByID(1);
    }

    interface Step {
        void run() throws Exception;
    }

    static void call(Step step) {
        try {
            step.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the password prompt that the private key's recovery shows. */
    static void password(char[] password) throws Exception {
        DocumentJobsTest.waitShowing(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof PasswordPromptDlg && w.isShowing()) {
                    return true;
                }
            }
            return false;
        }, "password prompt");
        java.awt.Dialog d = waitDialog(w -> w instanceof PasswordPromptDlg, "password prompt");
        type(onEdt(() -> findAll(d, JPasswordField.class).get(0)), new String(password));
        click(d, "OK");
        waitFor(() -> !d.isShowing(), "password prompt closed");
    }

    /** The window that lists the documents a command failed for. */
    static Window resultFrame() throws Exception {
        AtomicReference<Window> shown = new AtomicReference<>();
        DocumentJobsTest.waitShowing(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof DocProcessResultFrame && w.isShowing()) {
                    shown.set(w);
                    return true;
                }
            }
            return false;
        }, "errors of the command");
        return shown.get();
    }

    @Test
    void documentIsSignedCheckedAndFailsTheCheckOnceChanged() throws Exception {
        int id = DocumentJobsTest.newLetter("Подписать");
        DocumentJobsTest.select("Подготовка", id);

        DocumentJobsTest.run(new AddSignHandler(frame, key));
        password(KEY_PASSWORD);
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).size() == 1, "signature stored");

        DocumentJobsTest.run(new CheckSignHandler(frame));
        ExchangeJobsTest.answer("Проверка подписей прошла успешно");
        assertEquals(List.of(List.of(true)), CourierTestHome.rows("SELECT Checked FROM Sign WHERE Doc = ?", id));

        // the signed document changed in its editor loses its signature and fails the check there
        DocumentJobsTest.select("Подготовка", id);
        DocumentJobsTest.run(new OpenDocHandler(frame));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == id);
        type(DocumentJobsTest.field(ec, "Subject"), "Подписать иначе");
        click(ec.getWindow(), "Сохранить");
        DocumentJobsTest.waitShowing(ec::isContentActual, "document saved");
        DocumentJobsTest.run(new CheckSignHandler(ec.getEditPanel()));
        Window errors = resultFrame();
        assertTrue(CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).isEmpty(), "a changed document keeps no signature");
        onEdt(errors::dispose);
        DocumentJobsTest.close(ec);

        DocumentJobsTest.select("Подготовка", id);
        DocumentJobsTest.run(new AddSignHandler(frame, key));
        password(KEY_PASSWORD);
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).size() == 1, "signed again");
        DocumentJobsTest.run(new DelSignHandler(frame, key));
        ExchangeJobsTest.answer("удалить выбранную подпись");
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).isEmpty(), "signature deleted");
    }

    @Test
    void keyFoundBeforeTheLastEntryOfTheSignBlockCountsAsSigned() throws Exception {
        int id = DocumentJobsTest.newLetter("Подписан в блоке");
        DocumentJobsTest.select("Подготовка", id);
        DocumentJobsTest.run(new AddSignHandler(frame, key));
        password(KEY_PASSWORD);
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).size() == 1, "signature stored");
        // the old format's block lists the key first, then a signature without a key
        CourierTestHome.sql("INSERT INTO SignLegacy (ID, Doc, Algorithm, SignFormat) VALUES (9351, " + id + ", 1, 400)",
                "INSERT INTO SignInfo (SignBlock, SignKey, Valid) VALUES (9351, " + key.getDBID() + ", 1), (9351, NULL, 1)");
        try {
            DocumentJobsTest.select("Подготовка", id);
            DocumentJobsTest.run(new AddSignHandler(frame, key));
            password(KEY_PASSWORD);
            ExchangeJobsTest.answer("уже подписан ключом");
            assertEquals(1, CourierTestHome.rows("SELECT ID FROM Sign WHERE Doc = ?", id).size());
        } finally {
            CourierTestHome.sql("DELETE FROM SignInfo WHERE SignBlock = 9351", "DELETE FROM SignLegacy WHERE ID = 9351");
        }
    }

    @Test
    void editorCheckPassesAFilledLetterAndNamesTheEmptyField() throws Exception {
        int id = DocumentJobsTest.newLetter("Проверить");
        DocumentJobsTest.select("Подготовка", id);
        DocumentJobsTest.run(new OpenDocHandler(frame));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == id);
        DocumentJobsTest.run(new CheckHandler(ec.getEditPanel()));
        ExchangeJobsTest.answer("Документ проверки прошёл");

        type(DocumentJobsTest.field(ec, "Subject"), "");
        DocumentJobsTest.run(new CheckHandler(ec.getEditPanel()));
        java.awt.Dialog errors = ExchangeJobsTest.shown("Не заполнено поле «Тема»");
        onEdt(errors::dispose);
        SwingUtilities.invokeLater(ec::closeEditFrame);
        java.awt.Dialog save = ExchangeJobsTest.shown("Сохранить изменения");
        javax.swing.AbstractButton no = onEdt(() -> findAll(save, javax.swing.AbstractButton.class).get(1));
        SwingUtilities.invokeLater(no::doClick);
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed unsaved");
    }

    @Test
    void privateKeyWhosePasswordNoOneGivesIsRefused() {
        // the key manager without a password source gets no key password: it gives up, not retries
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> assertThrows(
                com.priretec.crypto.jca.spec.EBadKeyPassword.class,
                () -> new com.priretec.courier.crypto.KeyManager().getNotCheckedPrivateKey(key)));
    }

    /** A Diffie-Hellman cipher key of the provider; the private part only where it is ours. */
    static void cipherKey(int id, String alias, int org, boolean own) throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("DiffieHellman").generateKeyPair();
        if (own) {
            updateStore("ExtCipherKS", new File(Security.getProperty(PriretecCipherKeyFactory.KEY_PRIVATE_CIPHER_KEYSTORE_PATH),
                    alias + Security.getProperty(PriretecCipherKeyFactory.KEY_CIPHER_KEYSTORE_EXTENSION)), IPasswordRecovery.DUMMY_PASSWORD,
                    s -> call(() -> s.setKeyEntry(alias, pair.getPrivate(), pair.getPublic(), KEY_PASSWORD)));
        }
        updateStore("ExtCipherKS", new File(Security.getProperty(PriretecCipherKeyStore.KEY_PUBLIC_CIPHER_KEYSTORE_NAME)),
                IPasswordRecovery.DUMMY_PASSWORD, s -> call(() -> s.setPublicKeyEntry(alias, pair.getPublic())));
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            st.executeUpdate("INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, SystemName) VALUES ("
                    + id + ", '" + alias + "', 1, '" + alias + "', '" + alias + "', '" + alias + "')");
            st.executeUpdate("INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (" + id + ", " + org + ")");
        }
    }

    static boolean correspondent;

    /** The correspondent CLIENT under the default agreement, with its cipher key and ours. */
    static synchronized void correspondent() throws Exception {
        if (correspondent) {
            return;
        }
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            st.executeUpdate("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (20, 'CLIENT', 'Клиент', 1, 0)");
        }
        cipherKey(1, "org-cipher", 1, true);
        // the correspondent's private key stands for its own program, which encrypts what it sends us
        cipherKey(2, "client-cipher", 20, true);
        correspondent = true;
    }

    @Test
    void documentToSendIsEncryptedForItsCorrespondent() throws Exception {
        correspondent();
        // a new letter goes to every correspondent
        int id = DocumentJobsTest.newLetter("Зашифровать");
        DocumentJobsTest.select("Подготовка", id);
        DocMovement toSend = onEdt(() -> (DocMovement) DocMovement
                .getFolderMovements(findAll(frame, StorageView.class).get(0).getCurrentFolder().getType()).stream()
                .filter(m -> m.toString().equals("К отправке")).findFirst().get());
        DocumentJobsTest.run(new MoveHandler(frame, toSend));
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 20", id).size() == 1, "to send");

        DocumentJobsTest.run(new EncryptHandler(frame));
        password(KEY_PASSWORD);
        String packet = "SELECT SendPacket.FileName FROM SendPacket INNER JOIN Destination ON Destination.SendPacket = SendPacket.ID"
                + " WHERE Destination.Doc = ? AND SendPacket.ToOrg = 20";
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows(packet, id).size() == 1, "packet for the correspondent");
        File encrypted = new File(Session.getRouteDirForExchange(LocalOrg.getLocalOrg(1), ExternalOrg.getExternalOrg(20)),
                (String) CourierTestHome.rows(packet, id).get(0).get(0));
        DocumentJobsTest.waitShowing(encrypted::isFile, "encrypted file");
        assertFalse(Files.readString(encrypted.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).contains("Зашифровать"));
        assertEquals(List.of(List.of(true)), CourierTestHome.rows("SELECT Sealed FROM Doc WHERE ID = ?", id));
    }

    /**
     * What the correspondent's program sends us: one letter in the agreement's zipped XML format,
     * encrypted with its key for ours.
     */
    static void fromCorrespondent(int number, String subject, File file) throws Exception {
        correspondent();
        file.getParentFile().mkdirs();
        File zip = new File(CourierTestHome.dir(), "client" + number + ".zip");
        try (java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            zos.putNextEntry(new java.util.zip.ZipEntry("7"));
            zos.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE doclist PUBLIC \"Priretec Courier\" \"couriermulti.dtd\">\n"
                    + "<doclist><document type=\"LETTER\" id=\"" + number + "\" creator=\"CLIENT\" created=\"2026/12/01 10:00:00\">"
                    + "<fieldlist><field name=\"Subject\">" + subject + "</field></fieldlist></document></doclist>")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        com.priretec.crypto.jca.ext.FileCipher cipher = com.priretec.crypto.jca.ext.FileCipher.getInstance("CryptoZip");
        cipher.setCipherAlgorithm("DESede");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("PriretecCipherKF").generatePrivate(
                new com.priretec.crypto.jca.spec.PasswordAbleKeySpec("client-cipher", "client-cipher", "DESede",
                        IPasswordRecovery.DUMMY_PASSWORD, KEY_PASSWORD)));
        java.security.KeyStore store = java.security.KeyStore.getInstance("PriretecCipherKS");
        store.load(null, null);
        cipher.transform(zip, file, (java.security.PublicKey) store.getKey("org-cipher", null));
    }

    @Test
    void fileFromTheCorrespondentIsDecryptedIntoIncoming() throws Exception {
        File route = Session.getRouteDirForExchange(ExternalOrg.getExternalOrg(20), LocalOrg.getLocalOrg(1));
        fromCorrespondent(7, "Расшифровать", new File(route, "client.001"));

        DocumentJobsTest.run(new DecryptHandler(frame));
        password(KEY_PASSWORD);
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT Doc.Folder FROM Doc INNER JOIN DocField ON DocField.Doc = Doc.ID"
                + " WHERE DocField.Name = 'Subject' AND DocField.ValueData = ?", "Расшифровать").equals(List.of(List.of(22))), "letter in incoming");
    }

    /** Answers the key password prompts that show until the condition holds. */
    static void passwordsUntil(java.util.concurrent.Callable<Boolean> done, String what) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            boolean prompt = onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
                    .anyMatch(w -> w instanceof PasswordPromptDlg && w.isShowing()));
            if (prompt) {
                password(KEY_PASSWORD);
            }
            if (System.currentTimeMillis() > end) {
                DocumentJobsTest.waitShowing(done, what);
            }
            Thread.sleep(200);
        }
    }

    static List<List<Object>> folderOf(String subject) throws Exception {
        return CourierTestHome.rows("SELECT Doc.Folder FROM Doc INNER JOIN DocField ON DocField.Doc = Doc.ID"
                + " WHERE DocField.Name = 'Subject' AND DocField.ValueData = ?", subject);
    }

    static File sharedFolder() throws Exception {
        return sharedFolder(1);
    }

    /** The organisation's network access through the shared folder, made once. */
    static synchronized File sharedFolder(int org) throws Exception {
        File shared = new File(CourierTestHome.dir(), "shared");
        if (NetworkAccess.getNetworkAccessListByOrg(LocalOrg.getLocalOrg(org)).isEmpty()) {
            NetworkAccess access = new NetworkAccess((LocalOrg) LocalOrg.getLocalOrg(org));
            access.setName("Общая папка");
            access.setTransportNetwork(TransportNetwork.getTransportNetworByName("Общая папка"));
            access.setToAllOrgsAccess(true);
            FileAccessContext context = (FileAccessContext) new FileTransport().getDefaultContext();
            context.setExchangePoint(shared);
            access.setContext(context);
            access.save();
        }
        return shared;
    }

    @Test
    void exchangeSessionSendsThroughTheSharedFolderAndTakesInWhatCame() throws Exception {
        correspondent();
        File shared = sharedFolder();
        fromCorrespondent(8, "Сеанс: входящее", new File(shared, "CLIENT" + File.separator + "ORG" + File.separator + "client.002"));
        int id = DocumentJobsTest.newLetter("Сеанс: исходящее");
        DocumentJobsTest.select("Подготовка", id);
        DocMovement toSend = onEdt(() -> (DocMovement) DocMovement
                .getFolderMovements(findAll(frame, StorageView.class).get(0).getCurrentFolder().getType()).stream()
                .filter(m -> m.toString().equals("К отправке")).findFirst().get());
        DocumentJobsTest.run(new MoveHandler(frame, toSend));
        DocumentJobsTest.waitShowing(() -> folderOf("Сеанс: исходящее").equals(List.of(List.of(20))), "to send");

        DocumentJobsTest.run(new ExchangeHandler(frame));
        click(waitDialog(d -> d instanceof CommunicListDlg, "connections"), "OK");
        passwordsUntil(() -> folderOf("Сеанс: исходящее").equals(List.of(List.of(21)))
                && folderOf("Сеанс: входящее").size() == 1, "session done");
        File[] sent = new File(shared, "ORG" + File.separator + "CLIENT").listFiles();
        assertTrue(sent != null && sent.length > 0, "packet in the shared folder");
        // the shared folder delivers at once
        assertEquals(List.of(List.of(DocState.DELIVERED)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = ?", id));
    }
}
