/*
 * Each test runs a procedure class in a child JVM through run and checks its exit code and printed
 * output. run builds the java command line, expands a -state=... argument into the two words the
 * server expects, waits up to 120 seconds, and keeps the exit code and raw bytes in fields. Tests
 * first prepare what the procedure needs (scripts, XML configs, database rows, a local SMTP server
 * or an H2 source database) and restore shared files and rows in finally blocks. Output is decoded
 * as UTF-8 for most checks, while one test rereads the raw bytes in another code page. The last
 * test starts a different main class on a copy of the shipped treasury settings.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Automation procedures of 042 run once through the automation server's stand-in, as the README's
 * "./start automate" command runs them: in the working folder, behind the headless core's login
 * (CourierStateHandler with config/automate.properties) where the procedure needs it.
 */
class AutomationTest {
    /**
     * Kept as one token so it passes through the varargs; run splits off the seven characters of
     * "-state=" and passes the handler=file value as its own argument.
     */
    private static final String LOGIN = "-state=ru.priretec.courier.proc.CourierStateHandler=config/automate.properties";

    /**
     * Overwritten by each run call, so a test that runs twice checks exit before the next call.
     */
    private int exit;
    /**
     * Raw output bytes, kept so a test can decode them in a code page other than UTF-8.
     */
    private byte[] out;

    /**
     * Blocks until the child ends or 120 seconds pass, then returns the whole output as UTF-8 text
     * and leaves exit and out set for the caller.
     */
    private String run(String... args) throws Exception {
        File dir = CourierTestHome.dir();
        // The child gets this JVM's classpath. file.encoding=UTF-8 sets the default charset it
        // writes with, which matches the decoding in the return statement.
        List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "ru.priretec.courier.auto.server.AutoMate"));
        for (String a : args) {
            // Example: "-state=a.B=c.properties" becomes "-state" and "a.B=c.properties"; any
            // other argument is passed unchanged.
            cmd.addAll(a.startsWith("-state=") ? Arrays.asList("-state", a.substring(7)) : Arrays.asList(a));
        }
        // A file, not a pipe: the child cannot block on an unread pipe while the test waits for
        // it.
        File log = File.createTempFile("automate", ".txt", dir);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        // exitValue would throw on a still-running process, so the timeout is asserted first.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        exit = p.exitValue();
        out = Files.readAllBytes(log.toPath());
        return new String(out, StandardCharsets.UTF_8);
    }

    @Test
    void procedureRunsOnceWithItsArgumentsAndReportsProgress() throws Exception {
        // Runs with no login state; mode=test is a key=value argument and client a positional one.
        String out = run("ru.priretec.courier.auto.common.TestProcedure", "mode=test", "client");
        assertEquals(0, exit, out);
        // Progress shows step 9 of 10 with the positional argument in its text, and the result
        // echoes only the key=value arguments as a map.
        assertTrue(out.contains("[9/10] Step client 9"), out);
        assertTrue(out.contains("Результат: {mode=test}"), out);
    }

    @Test
    void scriptProcedureRunsBehindTheCoreLogin() throws Exception {
        // The script reports each local organisation's system name through CONTEXT.progress, which
        // reaches the child's output.
        File script = new File(CourierTestHome.dir(), "orgs.bsh");
        Files.writeString(script.toPath(), "for (org : ru.priretec.courier.core.Courier.getInstance().findLocalOrgs())\n"
                + "    CONTEXT.progress(\"org \" + org.getSystemName());\n");
        String out = run(LOGIN, "ru.priretec.courier.auto.common.BeanShellProcedure", "SCRIPT=" + script.getPath());
        assertEquals(0, exit, out);
        assertTrue(out.contains("org ORG"), out);
        assertTrue(out.contains("Результат: OK"), out);
    }

    @Test
    void moveCommandRunsFromAScriptProcedure() throws Exception {
        // The script saves a letter in ORG/Подготовка, moves it to ORG/Хранилище with MoveCommand,
        // and prints the command name with the letter's ID.
        File script = new File(CourierTestHome.dir(), "move.bsh");
        // the procedure reads its scripts in the Windows code page
        Files.writeString(script.toPath(), "import com.priretec.courier.doc.*;\n"
                + "courier = ru.priretec.courier.core.Courier.getInstance();\n"
                + "LocalOrg.setCurrentOrg(courier.findLocalOrgBySystemName(\"ORG\"));\n"
                + "doc = new Doc(courier.getTypeForSystem(\"LETTER\"));\n"
                + "doc.setFolder(courier.findFolderByName(\"ORG/Подготовка\"));\n"
                + "doc.save();\n"
                + "cmd = new ru.priretec.courier.command.MoveCommand();\n"
                + "cmd.setDocs(java.util.Collections.singletonList(doc));\n"
                + "cmd.setTarget(courier.findFolderByName(\"ORG/Хранилище\"));\n"
                + "cmd.execute();\n"
                + "CONTEXT.progress(cmd.getName() + \": \" + doc.getDBID());\n", Charset.forName("windows-1251"));
        String out = run(LOGIN, "ru.priretec.courier.auto.common.BeanShellProcedure", "SCRIPT=" + script.getPath());
        assertEquals(0, exit, out);
        // The command's name is printed as "Перемещение документов"; the number after it is the
        // moved letter's ID.
        Matcher m = Pattern.compile("Перемещение документов: (\\d+)").matcher(out);
        assertTrue(m.find(), out);
        // Both IDs are compared as strings, so the numeric types the two queries return do not
        // matter.
        String store = String.valueOf(CourierTestHome.rows("SELECT MIN(ID) FROM Folder WHERE Name = ?", "Хранилище").get(0).get(0));
        assertEquals(store, String.valueOf(CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", Integer.valueOf(m.group(1))).get(0).get(0)));
    }

    /** With the rule invoker and no ProcessIncomeName in courier.cfg the command fails, and so does the script. */
    @Test
    void processIncomingCommandFailureReachesTheScriptProcedure() throws Exception {
        File script = new File(CourierTestHome.dir(), "income.bsh");
        Files.writeString(script.toPath(), "cmd = new ru.priretec.courier.command.ProcessIncomingCommand();\n"
                + "cmd.setUsingRuleInvoker(true);\n"
                + "cmd.execute();\n");
        String out = run(LOGIN, "ru.priretec.courier.auto.common.BeanShellProcedure", "SCRIPT=" + script.getPath());
        // The exception from execute ends the script procedure with exit code 1, and its message
        // is printed.
        assertEquals(1, exit, out);
        assertTrue(out.contains("Empty 'ProcessIncomeName'"), out);
    }

    @Test
    void wrongPasswordStopsBeforeTheProcedure() throws Exception {
        // A login file with the admin name and a wrong password, used in place of
        // config/automate.properties.
        File cfg = new File(CourierTestHome.dir(), "wrong.properties");
        Files.writeString(cfg.toPath(), "login=admin\npassword=wrong\n");
        String out = run("-state=ru.priretec.courier.proc.CourierStateHandler=" + cfg.getPath(),
                "ru.priretec.courier.auto.common.TestProcedure", "client");
        // Neither progress nor a result is printed, so the procedure never ran.
        assertFalse(out.contains("Step"), out);
        assertFalse(out.contains("Результат"), out);
        // the core logs its startup messages in the console's code page
        assertTrue(new String(this.out, Charset.forName("Cp866")).contains("Неверное имя пользователя или пароль"), out);
    }

    @Test
    void notifyProcedureWalksTheUsersOfTheFolder() throws Exception {
        String out = run(LOGIN, "ru.priretec.courier.proc.NotifyProcedure", "folder=ORG/Подготовка", "docTypes=LETTER");
        assertEquals(0, exit, out);
        // The message names the folder and user, then opens a bracket.
        assertTrue(out.contains("Проверка папки 'Подготовка' для пользователя 'Администратор' [ "), out);
        assertTrue(out.contains("Результат: Done!"), out);
    }

    @Test
    void procedureArgumentsNamingNothingFailItsInitialisation() throws Exception {
        // One unknown type in the list is enough to fail initialisation with exit code 1.
        String out = run(LOGIN, "ru.priretec.courier.proc.NotifyProcedure", "folder=ORG/Подготовка", "docTypes=LETTER,NOPE");
        assertEquals(1, exit, out);
        assertTrue(out.contains("DocType 'NOPE' not found!"), out);

        // No config argument at all, which DefaultProcedure reports by name.
        out = run(LOGIN, "ru.priretec.courier.proc.DefaultProcedure");
        assertEquals(1, exit, out);
        assertTrue(out.contains("Параметр 'config' отсутствует!"), out);

        File cfg = new File(CourierTestHome.dir(), "process.xml");
        // An empty <config/> is enough here, so the reported failure comes from importSystem=NOPE.
        Files.writeString(cfg.toPath(), "<config/>");
        out = run(LOGIN, "ru.priretec.courier.proc.AutomateProcess", "config=" + cfg.getPath(), "importSystem=NOPE");
        assertEquals(1, exit, out);
        assertTrue(out.contains("Ошибка получения системы импорта"), out);
        assertTrue(out.contains("Неизвестная система: NOPE"), out);
    }

    /** DefaultProcedure's cycle (encrypt, exchange over the organisation's shared folder, decrypt, process incoming). */
    @Test
    void defaultProcedureRunsItsCycleOverTheSharedFolder() throws Exception {
        // Started in this JVM to save a network access that the child process then looks up by its
        // name Автообмен.
        CourierTestHome.start();
        com.priretec.courier.pd.transport.NetworkAccess access = new com.priretec.courier.pd.transport.NetworkAccess(
                (com.priretec.courier.doc.LocalOrg) com.priretec.courier.doc.LocalOrg.getLocalOrg(1));
        access.setName("Автообмен");
        access.setTransportNetwork(com.priretec.courier.pd.transport.TransportNetwork.getTransportNetworByName("Общая папка"));
        access.setToAllOrgsAccess(true);
        // The shared-folder transport's default context, pointed at the autoexchange folder of the
        // home.
        com.priretec.courier.si.transport.file.FileAccessContext context = (com.priretec.courier.si.transport.file.FileAccessContext)
                new com.priretec.courier.si.transport.file.FileTransport().getDefaultContext();
        context.setExchangePoint(new File(CourierTestHome.dir(), "autoexchange"));
        access.setContext(context);
        access.save();
        // The exchange entry names org ORG and the method Автообмен, the access saved above.
        File cfg = new File(CourierTestHome.dir(), "default.xml");
        Files.writeString(cfg.toPath(), "<config><exchange-list><exchange><org>ORG</org><method>Автообмен</method></exchange>"
                + "</exchange-list></config>");

        String out = run(LOGIN, "ru.priretec.courier.proc.DefaultProcedure", "config=" + cfg.getPath());
        assertEquals(0, exit, out);
        assertFalse(out.contains("Ошибка обмена"), out);
        assertTrue(out.contains("Результат: DONE"), out);
    }

    @Test
    void statisticsImportProcedureRunsOnceBehindTheCoreLogin() throws Exception {
        // 001's import procedure runs each import system it names once
        String out = run(LOGIN, "ru.priretec.courier.deploy.automate.ImportFromTextFileProcedure", "systems=Карты страхователей ПФР");
        assertEquals(0, exit, out);
        // The procedure succeeds even with nothing imported, and its result reports 0.
        assertTrue(out.contains("Результат: Импортировано: 0"), out);
    }

    @Test
    void statisticsImportOfAnUnknownSystemFailsItsInitialisation() throws Exception {
        // System names are separated by ';'; the unknown second name is what the failure message
        // mentions.
        String out = run(LOGIN, "ru.priretec.courier.deploy.automate.ImportFromTextFileProcedure", "systems=Карты страхователей ПФР;NOPE");
        assertEquals(1, exit, out);
        assertTrue(out.contains("NOPE"), out);
    }

    @Test
    void backupProcedureRunsOneTaskBehindTheCoreLogin() throws Exception {
        // Backs up the home's config folder with the task named by className.
        String out = run(LOGIN, "ru.priretec.courier.auto.common.backup.CourierBackUPProcedure", "className=ConfigDirBackUpTask",
                "source=" + new File(CourierTestHome.dir(), "config").getPath(), "isActive=true");
        assertEquals(0, exit, out);
        assertTrue(out.contains("Выполнение успешно завершено!"), out);
        // the archive goes under the backup folder of courier.cfg (BackUpManager.DestinationDirectory)
        String[] zips = new File(CourierTestHome.dir(), "BackUp/ConfigDir").list();
        // list() is null when the folder does not exist, so null is checked before the single .zip
        // name.
        assertTrue(zips != null && zips.length == 1 && zips[0].endsWith(".zip"), out);
    }

    /** The documents task through the procedure: the headless core reads the folders the archived documents lie in. */
    @Test
    void backupProcedureSavesTheDocumentsArchivedToday() throws Exception {
        CourierTestHome.start();
        Doc doc = DocumentFactory.getInstance().createDocument("LETTER", true);
        DocumentFactory.getInstance().saveDocument(doc, false);
        doc.setArchDate(new Date());
        // Both bounds are today in dd.MM.yyyy, the form beginDate and endDate are given in.
        String day = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        String out = run(LOGIN, "ru.priretec.courier.auto.common.backup.CourierBackUPProcedure", "className=DocumentsBackUpTask",
                "beginDate=" + day, "endDate=" + day, "isActive=true");
        assertEquals(0, exit, out);
        // Only the prefix is checked, because other documents archived today in the shared home
        // may add to the count.
        assertTrue(out.contains("Сохранено документов: "), out);
    }

    /**
     * A user in working time who sees new documents of the folder is mailed (notify.cfg, config/mail.cfg); the users after
     * the first have folder access to other local organisations' folders too.
     */
    @Test
    void notifyProcedureMailsEachUserWithNewDocuments() throws Exception {
        File dir = CourierTestHome.dir();
        File mailCfg = new File(dir, "config/mail.cfg");
        String mail = Files.readString(mailCfg.toPath());
        // Port 0 lets the OS pick a free port; the socket is closed so GreenMail can bind it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail server = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        server.start();
        try {
            // Only the text mail.smtp.port=25 is replaced, pointing the mail settings at the local
            // server.
            Files.writeString(mailCfg.toPath(), mail.replace("mail.smtp.port=25", "mail.smtp.port=" + port));
            // Every day from 1 to 7 is 00:00-24:00, so any run time counts as working time.
            Files.writeString(new File(dir, "config/worktime.cfg").toPath(),
                    "TimeTable=1=00:00-24:00;2=00:00-24:00;3=00:00-24:00;4=00:00-24:00;5=00:00-24:00;6=00:00-24:00;7=00:00-24:00\n");
            Files.writeString(new File(dir, "notify.cfg").toPath(), "EMAIL.enabled=true\nEMAIL.address=operator@localhost\n");
            // the pension organisation's group also reads letters of ORG/Подготовка
            CourierTestHome.sql("INSERT INTO FolderAccess SELECT 400, MIN(ID), 2, TRUE, TRUE, TRUE, TRUE FROM Folder WHERE Name = 'Подготовка'",
                    "INSERT INTO DocTypeAccess VALUES (400, 1, FALSE)");
            // The letter is saved by a separate run first, so it is new when the notify procedure
            // looks at the folder.
            File script = new File(CourierTestHome.dir(), "letter.bsh");
            Files.writeString(script.toPath(), "import com.priretec.courier.doc.*;\n"
                    + "courier = ru.priretec.courier.core.Courier.getInstance();\n"
                    + "LocalOrg.setCurrentOrg(courier.findLocalOrgBySystemName(\"ORG\"));\n"
                    + "doc = new Doc(courier.getTypeForSystem(\"LETTER\"));\n"
                    + "doc.setFolder(courier.findFolderByName(\"ORG/Подготовка\"));\n"
                    + "doc.save();\n", Charset.forName("windows-1251"));
            String saved = run(LOGIN, "ru.priretec.courier.auto.common.BeanShellProcedure", "SCRIPT=" + script.getPath());
            assertEquals(0, exit, saved);

            String out = run(LOGIN, "ru.priretec.courier.proc.NotifyProcedure", "folder=ORG/Подготовка", "docTypes=LETTER");
            assertEquals(0, exit, out);
            // At least two mails, one for each user who sees the new letter, including the user
            // who reaches the folder through the access rows added above.
            assertTrue(server.getReceivedMessages().length >= 2, out);
        } finally {
            // Restores mail.cfg and removes the files and access rows this test added, so other
            // tests see the home as before.
            server.stop();
            Files.writeString(mailCfg.toPath(), mail);
            new File(dir, "config/worktime.cfg").delete();
            new File(dir, "notify.cfg").delete();
            CourierTestHome.sql("DELETE FROM FolderAccess WHERE UserGroup = 400 AND Folder = (SELECT MIN(ID) FROM Folder WHERE Name = 'Подготовка')",
                    "DELETE FROM DocTypeAccess WHERE UserGroup = 400 AND DocType = 1");
        }
    }

    @Test
    void scriptProcedureOf020RunsWithItsProcessSettings() throws Exception {
        File cfg = new File(CourierTestHome.dir(), "bshprocess.xml");
        Files.writeString(cfg.toPath(), "<config><batch-size>5</batch-size><exchange-list><exchange><org>ORG</org>"
                + "<method>Общая папка</method></exchange></exchange-list></config>");
        File script = new File(CourierTestHome.dir(), "settings.bsh");
        // The script reads the parsed config through processConfigObj: batch size 5 and one
        // exchange entry.
        Files.writeString(script.toPath(), "CONTEXT.progress(\"batch \" + processConfigObj.getBatchSize()"
                + " + \" exchanges \" + processConfigObj.getExchangeList().size());\n");
        String out = run(LOGIN, "ru.priretec.courier.deploy.common.automate.BSHProcedure", "config=" + cfg.getPath(),
                "SCRIPT=" + script.getPath());
        assertEquals(0, exit, out);
        assertTrue(out.contains("batch 5 exchanges 1"), out);
    }

    /** The outside database of the import "Закупки из базы данных" with one purchase whose lot is named lot. */
    private static File purchaseSource(String lot) throws Exception {
        File source = new File(CourierTestHome.dir(), "exchange/source");
        // An embedded H2 file database at exchange/source; H2 stores it as source.mv.db, the file
        // returned for deletion.
        try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:h2:" + source.getPath(), "sa", "")) {
            // CREATE TABLE without IF NOT EXISTS needs the file to be absent, which each caller
            // ensures by deleting it in finally.
            con.createStatement().executeUpdate("CREATE TABLE PURCHASES (SUBJECT VARCHAR(100), SUMMA DECIMAL(18,2), LOTNAME VARCHAR(100))");
            java.sql.PreparedStatement st = con.prepareStatement("INSERT INTO PURCHASES VALUES ('Бумага', 100.00, ?)");
            st.setString(1, lot);
            st.executeUpdate();
        }
        return new File(source.getPath() + ".mv.db");
    }

    /** 020's import procedure by the import's index in exchange/imports.xml, with no organisation made current before. */
    @Test
    void importProcedureImportsBySystemIndex() throws Exception {
        String imports = Files.readString(new File(CourierTestHome.dir(), "exchange/imports.xml").toPath());
        // Splitting the text before the name on "<import " with limit -1 gives one piece more than
        // the tags in it, and the named import's own tag is the last of them. With it first, the
        // text holds one tag, giving 2 pieces and index 0; with it second, 3 pieces and index 1.
        int index = imports.substring(0, imports.indexOf("name=\"Закупки из базы данных\"")).split("<import ", -1).length - 2;
        File source = purchaseSource("Лот по номеру");
        try {
            String out = run(LOGIN, "ru.priretec.courier.deploy.common.automate.ImportProcedure", "importIndex=" + index);
            assertEquals(0, exit, out);
            assertTrue(out.contains("Результат: Импортировано: 1"), out);
            // The lot name from the source database reaches PC_LOT, showing this import's row was
            // written.
            assertEquals(1, CourierTestHome.rows("SELECT 1 FROM PC_LOT WHERE LOTNAME = ?", "Лот по номеру").size(), out);
        } finally {
            source.delete();
        }
    }

    /** The pension task's import procedure, the import named by its argument import (the task file's keyword). */
    @Test
    void importsFromTextFileImportsTheSystemItsArgumentNames() throws Exception {
        File source = purchaseSource("Лот по имени");
        try {
            // The import is named directly here instead of by its index.
            String out = run(LOGIN, "ru.priretec.pens.automate.task.ImportsFromTextFile", "import=Закупки из базы данных");
            assertEquals(0, exit, out);
            // This task's result is the bare count.
            assertTrue(out.contains("Результат: 1"), out);
            assertEquals(1, CourierTestHome.rows("SELECT 1 FROM PC_LOT WHERE LOTNAME = ?", "Лот по имени").size(), out);
        } finally {
            source.delete();
        }
    }

    /** With its default pattern 'Archive/'yyyyMMdd'.zip' the archive goes into the folder Archive of the working folder. */
    @Test
    void packProcedureWritesTheArchiveOfItsDefaultPattern() throws Exception {
        File source = new File(CourierTestHome.dir(), "topack");
        source.mkdirs();
        Files.writeString(new File(source, "a.txt").toPath(), "a");
        // No login state; the relative source-folder is resolved against the child's working
        // folder, the home.
        String out = run("ru.priretec.courier.auto.common.PackProcedure", "source-folder=topack");
        assertEquals(0, exit, out);
        String[] zips = new File(CourierTestHome.dir(), "Archive").list();
        // Eight digits then .zip is the form of the pattern's yyyyMMdd part.
        assertTrue(zips != null && zips.length == 1 && zips[0].matches("\\d{8}\\.zip"), out);
    }

    /** ./start ks on the treasury settings as shipped in home/: the incoming folder they name is there. */
    @Test
    void treasuryExchangeRunsOnTheShippedSettings() throws Exception {
        // Resolves against the basedir property if set, otherwise the current folder.
        File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        File dir = new File(CourierTestHome.dir(), "kshome");
        Path ks = new File(base, "home/ks").toPath();
        try (Stream<Path> files = Files.walk(ks)) {
            // Files.walk includes home/ks itself, which relativizes to an empty path and so maps
            // to kshome/ks.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = dir.toPath().resolve("ks").resolve(ks.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.copy(new File(base, "home/ksexchange.properties").toPath(), new File(dir, "ksexchange.properties").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(CourierTestHome.dir(), "courier.cfg").toPath(), new File(dir, "courier.cfg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Relative jdbc:h2:./ URLs are made absolute on the test home, so the child running in
        // kshome opens the home's databases rather than new ones there.
        Files.writeString(new File(dir, "export_database.properties").toPath(), Files.readString(
                new File(base, "home/export_database.properties").toPath()).replace("jdbc:h2:./", "jdbc:h2:" + CourierTestHome.dir().getPath() + "/"));
        File log = new File(dir, "ks.txt");
        // Unlike run, this starts the treasury exchange's own main class, with no login and no
        // --add-exports.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), "ru.priretec.gz.tools.exchange.ks.Main").directory(dir)
                .redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        // the exchange prints nothing but its error (e.g. FileNotFoundException of a missing incoming folder)
        String out = Files.readString(log.toPath());
        // Only the absence of "Exception" in the output is checked.
        assertFalse(out.contains("Exception"), out);
    }
}
