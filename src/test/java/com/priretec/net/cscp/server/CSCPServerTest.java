/*
 * Each test starts a CSCPTestServer in its own folder with one user, BANK, and two access rules.
 * It connects a CSCPConnect to the port that start() returns, and tearDown closes the connection
 * and stops the server. Tests use the client classes CSCPFile, CSCPDirIterator, CSCPFileSystem and
 * CSCPProcess, then check the result on disk and in the lines of the month's log, which the test
 * server writes in UTF-8 into the same folder. One test runs an RMI registry on the loopback
 * address with a stub AutoMate to see which command the processing call forwards.
 */
package com.priretec.net.cscp.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.net.cscp.client.CSCPConnect;
import com.priretec.net.cscp.client.CSCPDirIterator;
import com.priretec.net.cscp.client.CSCPFile;
import com.priretec.net.cscp.client.CSCPFileSystem;
import com.priretec.net.cscp.client.CSCPProcess;
import com.priretec.net.cscp.server.security.CSCPSecurity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.auto.common.rmi.RemoteAutoMate;

/**
 * The file server through the program's own client: login, files in the user's folder,
 * the access rules, the monthly log and the processing call to the automation server.
 */
class CSCPServerTest {
    @TempDir
    File dir;

    private CSCPTestServer server;
    private CSCPConnect con;
    private String folder;

    @BeforeEach
    void setUp() throws IOException {
        String home = new File(dir, "home").getPath();
        // The first rule covers home itself, and the second covers each user's own folder through
        // the %username% placeholder, so BANK gets home/BANK.
        server = new CSCPTestServer(dir, home + " = F\n" + home + "/%username% = RWCEF\n", "BANK", "secret");
        folder = home + "/BANK";
    }

    @AfterEach
    void tearDown() throws Exception {
        // con stays null in a test that never calls connect(), as in the licence test.
        if (con != null)
            con.close();
        // stop() returns at once if the server never started. Otherwise it interrupts the clients,
        // closes the socket, waits for the threads and puts back the program's default config.
        server.stop();
    }

    private CSCPConnect connect() throws IOException {
        con = new CSCPConnect("127.0.0.1", server.start());
        return con;
    }

    /**
     * The whole log is read and the check passes if any line ends with the record. The leading
     * space lets each line's earlier fields vary. The closing digit is 1 where the operation
     * succeeded and 0 after the refused login.
     */
    private void assertLogged(String record) throws IOException {
        List<String> log = Files.readAllLines(server.log().toPath(), StandardCharsets.UTF_8);
        assertTrue(log.stream().anyMatch(l -> l.endsWith(record)), record + " not in " + log);
    }

    @Test
    void userWritesListsReadsMovesAndErasesFilesOfTheFolder() throws Exception {
        // The password differs from the registered one only in case and is still accepted, because
        // the test server stores the hash of the upper-cased password.
        connect().login("BANK", "Secret");
        CSCPFile out = new CSCPFile(con, folder + "/a.txt", 545);
        out.write("hello".getBytes());
        out.close();
        // The pattern lists the user's folder. It must give just a.txt with its 5 bytes, and then
        // null to end the listing.
        CSCPDirIterator it = new CSCPDirIterator(con, folder + "/*.*");
        CSCPDirIterator.Entry entry = it.nextEntry();
        assertEquals("a.txt", entry.getName());
        assertEquals(5, entry.length());
        assertNull(it.nextEntry());
        it.close();
        CSCPFileSystem fsys = new CSCPFileSystem(con);
        fsys.move(folder + "/a.txt", folder + "/b.txt");
        CSCPFile in = new CSCPFile(con, folder + "/b.txt", 512);
        byte[] buf = new byte[100];
        // The first read returns all 5 bytes, and the next returns -1 for the end of the file.
        assertEquals(5, in.read(buf));
        assertEquals(-1, in.read(buf));
        in.close();
        assertEquals("hello", new String(buf, 0, 5));
        fsys.delete(folder + "/b.txt");
        // Client and server share the folder, so the deletion is checked on disk directly.
        assertFalse(new File(folder, "b.txt").exists());
        // The user logs out before the log is read, so the deregistration record is already
        // written.
        con.logout("");

        assertLogged(" BANK регистрация пользователя BANK 1 ");
        assertLogged(" BANK принят " + folder + "/a.txt 1 ");
        assertLogged(" BANK отправлен " + folder + "/b.txt 1 ");
        assertLogged(" BANK удален файл " + folder + "/b.txt 1 ");
        assertLogged(" разрегистрация пользователя BANK 1 ");
    }

    @Test
    void wrongPasswordIsRefusedAndLeavesNoAccess() throws Exception {
        connect();
        // After a refused login the session has no rights, so even the user's own folder is
        // refused, with FileNotFoundException.
        assertThrows(IOException.class, () -> con.login("BANK", "wrong"));
        assertThrows(FileNotFoundException.class, () -> new CSCPFile(con, folder + "/a.txt", 545));
        assertLogged(" регистрация пользователя BANK 0 ");
    }

    @Test
    void pathsOutsideTheUsersRulesAreRefused() throws Exception {
        connect().login("BANK", "secret");
        // OTHER exists on disk, but the %username% rule matches only the logged-in user's folder.
        File other = new File(dir, "home/OTHER/x.txt");
        other.getParentFile().mkdirs();
        other.createNewFile();
        assertThrows(FileNotFoundException.class, () -> new CSCPFile(con, other.getPath(), 512));
        // The test folder has no rule at all, so creating a file or listing there is refused.
        assertThrows(FileNotFoundException.class, () -> new CSCPFile(con, dir + "/elsewhere.txt", 545));
        assertThrows(FileNotFoundException.class, () -> new CSCPDirIterator(con, dir + "/*.*"));
        CSCPFileSystem fsys = new CSCPFileSystem(con);
        // access reports the refusal by returning false, whereas delete and move throw.
        assertFalse(fsys.access(other.getPath(), 0));
        assertThrows(IOException.class, () -> fsys.delete(other.getPath()));
        assertThrows(IOException.class, () -> fsys.move(other.getPath(), folder + "/x.txt"));
        // Neither the file nor the refused target has changed.
        assertTrue(other.exists());
        assertFalse(new File(dir, "elsewhere.txt").exists());
    }

    @Test
    void readAndWriteAccessNeedsTheReadRightToo() throws Exception {
        // The rule is appended before connect() starts the server. It gives only W to the drop
        // subfolder of each user's folder.
        Files.write(new File(dir, "cscp.security").toPath(), (new File(dir, "home") + "/%username%/drop = W\n").getBytes(),
                StandardOpenOption.APPEND);
        File file = new File(folder, "drop/x.txt");
        file.getParentFile().mkdirs();
        file.createNewFile();
        connect().login("BANK", "secret");
        CSCPFileSystem fsys = new CSCPFileSystem(con);
        // Mode 2 passes and mode 6 fails, even though the parent folder's rule grants more. So the
        // more specific drop rule replaces the user-folder rule instead of adding to it, and the
        // test name puts the failure down to the missing read right.
        assertTrue(fsys.access(file.getPath(), 2));
        assertFalse(fsys.access(file.getPath(), 6));
    }

    @Test
    void pathWithParentFolderPartsHasTheRulesOfTheFolderItNames() throws Exception {
        connect().login("BANK", "secret");
        // The ".." part must be resolved first, so the path falls under the rules for home/BANK
        // and the file lands there.
        CSCPFile out = new CSCPFile(con, dir + "/home/../home/BANK/a.txt", 545);
        out.write("hello".getBytes());
        out.close();
        assertTrue(new File(folder, "a.txt").isFile());
    }

    @Test
    void processingIsRefusedWhileItIsOff() throws Exception {
        connect().login("BANK", "secret");
        // The test server sets Process.enable to false, and the refusal is expected to carry 1025
        // in its message.
        IOException ex = assertThrows(IOException.class, () -> new CSCPProcess(con).processAll());
        assertTrue(ex.getMessage().contains("1025"), ex.getMessage());
    }

    /** Runs the commands it is given, as the automation server does over RMI */
    static class AutoMate implements RemoteAutoMate {
        String command;
        Object[] args;

        public Object runAndWait(String commandName, Object[] args) {
            this.command = commandName;
            this.args = args;
            return null;
        }
    }

    @Test
    void processingRunsOnTheAutomationServerOfTheURL() throws Exception {
        // The exported stub carries this host name, so calls to it stay on the loopback address.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        // The registry and the exported object listen only on 127.0.0.1.
        RMIServerSocketFactory local = p -> new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
        // A free port is found by opening a socket on port 0 and closing it again, so the registry
        // can be made on that number.
        ServerSocket free = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        Registry registry = LocateRegistry.createRegistry(port, null, local);
        AutoMate autoMate = new AutoMate();
        try {
            // Port 0 lets the object be exported on any free port, and the registry holds its stub
            // under the name the URL below ends with.
            registry.bind("AutoMate", UnicastRemoteObject.exportObject(autoMate, 0, null, local));
            // The settings are changed before connect() starts the server.
            server.cfg.setProperty("Process.enable", "true");
            server.cfg.setProperty("Process.URL", "rmi://127.0.0.1:" + port + "/AutoMate");
            connect().login("BANK", "secret");
            new CSCPProcess(con).processAll();
            // The server forwards the call as "ProcessAll", with the logged-in user's name as the
            // only argument.
            assertEquals("ProcessAll", autoMate.command);
            assertArrayEquals(new Object[] {"BANK"}, autoMate.args);
        } finally {
            // Both are unexported in finally, with force, so their RMI listeners do not outlast
            // the test.
            UnicastRemoteObject.unexportObject(autoMate, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    void theServerLicenceIsNotThere() {
        assertThrows(ClassNotFoundException.class, CSCPSecurity::checkLicense);
    }
}
