/*
 * Exercises the procurement extension and the programs built with it. Most tests work on a new
 * PURCHASE document made by purchase(), often wrapped in the script object model of ToolsScript,
 * so that fields and table rows set through the wrapper are seen by checks, fills and edit links
 * on the same document. Tests that need files read from the working folder first copy them there
 * from the test home. The external exchange programs run as child JVMs with the test class path in
 * a prepared folder, and their output serves as assertion message. Rule-driven tests select a
 * document in the "Подготовка" folder, start the rule through RuleJobsTest and poll the database
 * until the effect appears. Each test deletes the rows it adds in a finally block.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.process.ScriptInvoker;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.ext.tools.script.Script;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.rule.RuleHandler;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.priretec.gz.tools.exchange.ks.imports.RNKImport;

/**
 * The procurement extension on a purchase (FORM/PURCHASE.desc) made in the test: a script reads and
 * changes fields and table rows through the extension object model; the expression engine
 * counts work days against config/schedule.xml and a BeanShell script runs as a rule's process;
 * the budget-system exchange program takes in a zipped package of messages; demands join a
 * consolidated purchase through the XSLT document builder; the publication text is written by transfer.xsl;
 * the treasury exchange program, and its procedure through the automation server, take a register report out of an archive
 * into T_KS_IN_RNK_BO, and the program the DBF tables of the treasury's database unload and balance files; the purchase type's
 * check refuses a purchase sum below its lots with the check's message; the rule operation "Свести заявки" merges a
 * demand into the purchase it is linked with. The purchase type's fills, virtual fields and editor links, its
 * number counter and the menu command that restarts it, and the rules that route a purchase, create a demand,
 * restore dictionaries from an upgrade and sum up requirement lists.
 */
class ProcurementJobsTest {

    /**
     * Starts the application once for the class. Tests that need the main frame or the rule
     * machinery call their own start again.
     */
    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
    }

    /**
     * Returns an unsaved purchase whose Subject is "Бумага". Several tests rely on that value, for
     * example in the expected publication line and in the check condition on Subject.
     */
    private static Doc purchase() throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument("PURCHASE", true);
        doc.getField("Subject").setValue("Бумага");
        return doc;
    }

    @Test
    void scriptReadsAndChangesFieldsAndRows() throws Exception {
        Doc doc = purchase();
        ToolsScript tools = new ToolsScript();
        tools.setDestDoc(doc);
        // The script appends " офисная" to the subject and adds two lot rows with sums 100.50 and
        // 49.50. It then numbers the rows with autoNumeric, and its last expression sums LOTSUM
        // over rows 0 to getCountRows() - 1.
        tools.setScriptBody("document.getField(\"Subject\").setStringValue(document.getField(\"Subject\").getStringValue() + \" офисная\");\n"
                + "Table lots = document.getTable(\"PC_LOT\");\n"
                + "lots.addRow(0); lots.addRow(1);\n"
                + "lots.getCell(\"LOTSUM\", 0).setNumValue(new java.math.BigDecimal(\"100.50\"));\n"
                + "lots.getCell(\"LOTSUM\", 1).setNumValue(new java.math.BigDecimal(\"49.50\"));\n"
                + "lots.getTools().autoNumeric(\"NUMBERLOT\");\n"
                + "lots.getTools().sum(lots.getColumn(\"LOTSUM\"), 0, lots.getCountRows() - 1);");
        // getValue runs the script against the document set above and returns the value of its
        // last expression, here 100.50 + 49.50 = 150.00.
        Object sum = tools.getValue();

        // compareTo is used instead of equals, so a result of 150.0 or 150.00 passes whatever its
        // scale.
        assertEquals(0, new BigDecimal("150.00").compareTo((BigDecimal) sum));
        assertEquals("Бумага офисная", doc.getField("Subject").getValue());
        IDocTable lots = doc.getContent().getTable("PC_LOT");
        assertEquals(2, lots.getRowCount());
        // autoNumeric numbers the rows from 1, so the second row gets 2.
        assertEquals("2", String.valueOf(lots.getValue(1, "NUMBERLOT")));
    }

    @Test
    void scriptLocksTheDocument() throws Exception {
        Doc doc = purchase();
        ToolsScript tools = new ToolsScript();
        tools.setDestDoc(doc);
        // The script locks the document through the attributes of the object model, and the lock
        // must be visible on the wrapped Doc.
        tools.setScriptBody("document.getAttributes().setLocked(true);");
        tools.getValue();
        assertTrue(doc.isLocked());
    }

    /** A search group reads "a and b or c" as (a and b) or c, as its SQL does. */
    @Test
    void searchGroupTakesTheOrAfterAFailedAnd() throws Exception {
        // The search gets three conditions: type LETTER, then "and" type LETTER, then "or" type
        // PURCHASE. For a purchase, (false and false) or true is true, so one document is found.
        // Read as LETTER and (LETTER or PURCHASE), it would be false and nothing would be found.
        ToolsScript tools = new ToolsScript();
        com.priretec.courier.ext.oapi.Document purchase = tools.getFactory().makeDocument(purchase());
        com.priretec.courier.ext.oapi.search.SearchCondition search = tools.getFactory().getRepository().getSearch();
        search.add(search.getAttributes().make("type", "=", "LETTER"));
        search.add(search.getAttributes().make("type", "=", "LETTER"), "and");
        search.add(search.getAttributes().make("type", "=", "PURCHASE"), "or");
        assertEquals(1, search.getDocs(List.of(purchase)).size());
    }

    @Test
    void workDayFunctionSkipsWeekendAndAnnouncedHoliday() throws Exception {
        // the function reads config/schedule.xml from the working folder, as the client run in home/ does
        File schedule = new File("config/schedule.xml");
        schedule.getParentFile().mkdirs();
        Files.copy(new File(CourierTestHome.dir(), "config/schedule.xml").toPath(), schedule.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Script script = new Script();
        // Thursday 31.12.2026 plus one work day: 01.01.2027 is announced, then a weekend
        script.parse("calcworkdate(date(\"31.12.2026\"), 1)");
        Object value = script.getValue();
        assertEquals("04.01.2027", new SimpleDateFormat("dd.MM.yyyy").format((java.util.Date) value));
    }

    @Test
    void expressionAddsToVariable() throws Exception {
        Script script = new Script();
        // The expression is parsed before the variable exists. The value of n is put into the
        // variables afterwards and read only when getValue evaluates: 5 + 2 = 7.
        script.parse("${n} += 2");
        script.setDocContent(purchase().getContent());
        script.getVariables().put("n", new BigDecimal("5"));
        // assertEquals uses BigDecimal.equals, so the result must also have scale 0, as the
        // literal 7 has.
        assertEquals(new BigDecimal("7"), script.getValue());
    }

    @Test
    void beanShellScriptRunsAsRuleProcess() throws Exception {
        // The script is written into Config/Rule of the working folder, where the ScriptInvoker
        // below finds it by file name. It throws ECheckFailed for an empty subject, otherwise sets
        // FinancialLim to 10, and its last value is true.
        File dir = new File("Config/Rule");
        dir.mkdirs();
        Files.writeString(new File(dir, "purchase-check.bsh").toPath(),
                "if (document.getField(\"Subject\").getStringValue().length() == 0)\n"
                + "  throw new com.priretec.courier.proc.check.ECheckFailed(\"Нет предмета закупки\");\n"
                + "document.getField(\"FinancialLim\").setNumValue(new java.math.BigDecimal(\"10\"));\n"
                + "true;\n", StandardCharsets.UTF_8);
        RuleHandler rule = new RuleHandler();
        rule.setRegisterEvent(false);
        // The process is referred to only by the script's file name, without a path.
        rule.addProcess(new ScriptInvoker(), "purchase-check.bsh");

        Doc good = purchase();
        Doc empty = purchase();
        empty.getField("Subject").setValue("");
        List<Doc> docs = new ArrayList<>(List.of(good, empty));
        // The rule runs over both documents in one call. Only the failed document is expected
        // among the results.
        List<?> results = rule.execute(docs);

        // The regex drops a trailing decimal separator with zeros. "10.00" or "10,0" becomes "10",
        // while "10" stays as it is, so any stored scale compares equal.
        assertEquals("10", good.getField("FinancialLim").getValue().replaceAll("[.,]0+$", ""));
        assertEquals(1, results.size());
        DocProcessResult result = (DocProcessResult) results.get(0);
        assertSame(empty, result.getDoc());
        // The result's text must carry the message the script threw, which shows that the check
        // failure reaches the result.
        assertTrue(result.toString().contains("Нет предмета закупки"), result.toString());
    }

    /** ./start bss ARGS in the folder: the settings of home/ with the test database. */
    private static String runBss(File dir, String... args) throws Exception {
        // The project folder comes from the basedir property, or the current folder when it is
        // unset. The settings under home/ are taken from there.
        File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        Files.copy(new File(base, "home/bssexchange.properties").toPath(), new File(dir, "bssexchange.properties").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        new File(dir, "bss/in").mkdirs();
        // The relative H2 URL jdbc:h2:./ is rewritten to point into the given folder, with
        // backslashes turned into slashes. A folder C:\t gives jdbc:h2:C:/t/.
        Files.writeString(new File(dir, "bss/database.properties").toPath(),
                Files.readString(new File(base, "home/bss/database.properties").toPath(), StandardCharsets.UTF_8)
                        .replace("jdbc:h2:./", "jdbc:h2:" + dir.getPath().replace('\\', '/') + "/"), StandardCharsets.UTF_8);
        // The child JVM is the running Java with the same class path, so it runs the classes of
        // this build with UTF-8 as file encoding.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "ru.priretec.gz.tools.exchange.bss.Main"));
        command.addAll(List.of(args));
        File log = new File(dir, "bss.txt");
        // Standard error is merged into bss.txt, and the working folder of the child is dir, so
        // its relative paths resolve there.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        // The wait is limited to 120 seconds and the exit code is not checked. The callers judge
        // the run by its effects and show the log in their assertion messages.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return Files.readString(log.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void budgetExchangeTakesInPackage() throws Exception {
        File dir = CourierTestHome.dir();
        new File(dir, "bss/in").mkdirs();
        // The package is placed in bss/in of the test home, where the run with -e is expected to
        // pick it up.
        File pack = new File(dir, "bss/in/msg_BSS_PRT_20261217100000.zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(pack.toPath()))) {
            zip.putNextEntry(new ZipEntry("BSS_PRT_TRANSPORT_7.xml"));
            // One message entry with sender, receiver, sequence number, queue name and creation
            // time in the MSG attributes and an empty body.
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MSG SENDER_ID=\"BSS\" RECEIVER_ID=\"PRT\" SEQ_NUMBER=\"7\""
                    + " QUEUE_NAME=\"Q\" CREATE_TIME=\"17.12.2026 10:00:00\"><BODY></BODY></MSG>").getBytes(StandardCharsets.UTF_8));
        }
        String log = runBss(dir, "-e");

        // The package must move from bss/in to bss/done, so it is taken in only once.
        assertTrue(new File(dir, "bss/done/" + pack.getName()).exists(), log);
        assertFalse(pack.exists());
        assertEquals(List.of(List.of(1)), CourierTestHome.rows("SELECT DIRECTION FROM BSS_PACKAGE WHERE NAME = ?", pack.getName()));
        List<List<Object>> messages = CourierTestHome.rows("SELECT TYPE, SEQ_NUMBER, QUEUE_NAME FROM BSS_MESSAGE WHERE NAME = ?",
                "BSS_PRT_TRANSPORT_7.xml");
        // TYPE must come out as TRANSPORT, the word in the entry name. SEQ_NUMBER and QUEUE_NAME
        // must come from the MSG attributes.
        assertEquals(List.of(List.of("TRANSPORT", 7, "Q")), messages, log);
    }

    @Test
    void budgetStatusRequestAsksForUnansweredMessages() throws Exception {
        File dir = CourierTestHome.dir();
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            // Of the two outgoing rows, 41 has no status and 42 has status 1. Only 41 is expected
            // in the status request.
            st.executeUpdate("INSERT INTO T_RNK_OUT (SEQ_NUMBER, RNK, STATUS) VALUES (41, 'R41', NULL), (42, 'R42', 1)");
        }
        String log = runBss(dir, "-r");

        // listFiles returns null when bss/out does not exist, so that case fails with the log
        // instead of a NullPointerException.
        File[] packs = new File(dir, "bss/out").listFiles((d, n) -> n.startsWith("msg_"));
        assertNotNull(packs, log);
        assertEquals(1, packs.length, log);
        String text;
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(packs[0])) {
            // Only the first entry of the single package is examined. Its name must mark a
            // transfer request, and its text must name sequence 41 with the return_status action.
            java.util.zip.ZipEntry entry = zip.entries().nextElement();
            assertTrue(entry.getName().contains("TRANSFERREQUEST"), entry.getName());
            text = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(text.contains("SEQ_NUMBER=\"41\"") && text.contains("action=\"return_status\""), text);
        assertFalse(text.contains("SEQ_NUMBER=\"42\""), text);
    }

    /** Config/documents-circulation of home/ in the working folder, where the builder reads its rules. */
    private static void copyRules() throws Exception {
        // Files.walk lists the root before its contents and each folder before its files, so
        // folders are always created before files are copied into them.
        java.nio.file.Path from = new File(CourierTestHome.dir(), "Config/documents-circulation").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from)) {
            // The stream is used through a method reference as an Iterable, so the copy calls can
            // throw IOException inside an ordinary for loop. The try block closes the stream.
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path to = new File("Config/documents-circulation", from.relativize(f).toString()).toPath();
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Wraps a new, unsaved document of the given type and fills one CP_PROC row per procedure
     * name, with row indexes from 0 in argument order.
     */
    private static com.priretec.courier.ext.oapi.Document consolidated(String type, String... procedures) throws Exception {
        com.priretec.courier.ext.oapi.Document document = new ToolsScript().getFactory()
                .makeDocument(DocumentFactory.getInstance().createDocument(type, true));
        com.priretec.courier.ext.oapi.Table proc = document.getTable("CP_PROC");
        for (int i = 0; i < procedures.length; i++) {
            proc.addRow(i);
            proc.getCell("PROCNAME", i).setStringValue(procedures[i]);
        }
        return document;
    }

    @Test
    void demandRowsJoinConsolidatedPurchaseByRule() throws Exception {
        copyRules();
        com.priretec.courier.ext.oapi.Document purchase = consolidated("CONSPURCHASE", "Бумага");
        com.priretec.courier.ext.oapi.Document demand = consolidated("CONSDEMAND", "Картриджи", "Папки");
        // UnifyProcess, its unify method and its constructor are not public, so all three are made
        // accessible by reflection.
        Class<?> unify = Class.forName("com.priretec.courier.ext.process.consolidation.UnifyProcess");
        java.lang.reflect.Method method = unify.getDeclaredMethod("unify",
                com.priretec.courier.ext.oapi.Document.class, com.priretec.courier.ext.oapi.Document.class);
        method.setAccessible(true);
        java.lang.reflect.Constructor<?> create = unify.getDeclaredConstructor();
        create.setAccessible(true);
        method.invoke(create.newInstance(), purchase, demand);

        // A non-zero ID shows that unify saved the purchase.
        assertNotEquals(0, purchase.getId());
        List<List<Object>> rows = CourierTestHome.rows(
                "SELECT PROCNUMBER, PROCNAME FROM CP_PROC WHERE DOC = ? ORDER BY ROWINDEX", purchase.getId());
        // The purchase's own row comes first and the demand's rows follow in their order, numbered
        // 1, 2, 3 by PROCNUMBER.
        assertEquals(List.of(List.of(1, "Бумага"), List.of(2, "Картриджи"), List.of(3, "Папки")), rows);

        // without its rule the merge fails before anything is saved
        File rule = new File("Config/documents-circulation/contest/CPurchaseFromCDemand.xslt");
        // assertTrue on delete proves that the rule file existed, so the failure below is caused
        // by its absence.
        assertTrue(rule.delete());
        com.priretec.courier.ext.oapi.Document unsaved = consolidated("CONSPURCHASE", "Мебель");
        try {
            // Method.invoke wraps the exception thrown by unify in InvocationTargetException, so
            // that is the type expected here.
            assertThrows(java.lang.reflect.InvocationTargetException.class,
                    () -> method.invoke(create.newInstance(), unsaved, consolidated("CONSDEMAND", "Стулья")));
            // The purchase must still be unsaved, with ID 0, and keep only its own row: nothing is
            // merged or saved when the rule is missing.
            assertEquals(0, unsaved.getId());
            assertEquals(1, unsaved.getTable("CP_PROC").getCountRows());
        } finally {
            // The rules are copied back even on failure, so later tests find the deleted XSLT
            // again.
            copyRules();
        }
    }

    @Test
    void publicationTextHasLineForEachDocument() throws Exception {
        // The documents-circulation rules are placed in the working folder before the publication
        // writer runs.
        copyRules();
        Doc first = purchase();
        Doc second = purchase();
        second.getField("Subject").setValue("Мебель");
        ToolsScript tools = new ToolsScript();
        // createFile is private to Advertizing and is called by reflection with a list of wrapped
        // documents.
        java.lang.reflect.Method createFile = com.priretec.courier.ext.process.magazine.Advertizing.class
                .getDeclaredMethod("createFile", List.class);
        createFile.setAccessible(true);
        File file = (File) createFile.invoke(new com.priretec.courier.ext.process.magazine.Advertizing(),
                List.of(tools.getFactory().makeDocument(first), tools.getFactory().makeDocument(second)));

        // One line per document, numbered from 1 in list order, with the type's system name and
        // the subject.
        assertEquals(List.of("1. PURCHASE: Бумага", "2. PURCHASE: Мебель"), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        file.delete();
    }

    /** The treasury settings of home/ in the working folder and ks/in/NAME.rar with one register row of the payer and the files. */
    private static File treasuryArchive(String name, String payer, File... files) throws Exception {
        // Everything is prepared inside the test home folder, which is also returned. The
        // unrar.archiver line is replaced by an unzip command, and the dollar signs are escaped so
        // that replaceAll keeps the ${...} placeholders literal instead of reading them as group
        // references.
        File dir = CourierTestHome.dir();
        File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
        // The folder with slashes and a trailing slash, used to rewrite the relative H2 URL of
        // export_database.properties.
        String path = dir.getPath().replace('\\', '/') + "/";
        // unrar is not on this machine: the hand-made archive is a zip, unpacked by the program the settings name
        Files.writeString(new File(dir, "ksexchange.properties").toPath(),
                Files.readString(new File(base, "home/ksexchange.properties").toPath(), StandardCharsets.UTF_8)
                        .replaceAll("(?m)^unrar.archiver=.*$", "unrar.archiver=unzip -o \\${archive.filename} -d \\${archive.extraction.directory}"),
                StandardCharsets.UTF_8);
        Files.writeString(new File(dir, "export_database.properties").toPath(),
                Files.readString(new File(base, "home/export_database.properties").toPath(), StandardCharsets.UTF_8)
                        .replace("jdbc:h2:./", "jdbc:h2:" + path), StandardCharsets.UTF_8);
        new File(dir, "ks/in").mkdirs();
        // The three treasury settings files are copied into ks/, replacing copies left by earlier
        // tests.
        for (String file : new String[] {"tables.xml", "rnk.properties", "database.properties"}) {
            Files.copy(new File(base, "home/ks/" + file).toPath(), new File(dir, "ks/" + file).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The archive has a .rar name but is written as a zip, which the configured unzip command
        // can unpack.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(dir, "ks/in/" + name + ".rar").toPath()))) {
            zip.putNextEntry(new ZipEntry("RNK0001.htm"));
            // The register HTML has two tables. The one under "Зачисленные документы" has a header
            // row and one row: number 15, a date, the sum "1 200.50" with a space as thousands
            // separator, and the payer. Only that row is expected in T_KS_IN_RNK_BO, not the
            // number 99 of the second table.
            zip.write(("<html><body><div>Зачисленные документы</div><table>"
                    + "<tr><th>Номер</th><th>Дата</th><th>Сумма</th><th>Плательщик</th></tr>"
                    + "<tr><td>15</td><td>01.12.2026</td><td>1 200.50</td><td>" + payer + "</td></tr></table>"
                    + "<div>Прочее</div><table><tr><th>Номер</th></tr><tr><td>99</td></tr></table></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            // Any extra files are stored at the root of the archive under their own names.
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return dir;
    }

    /** A program of this build run in the folder; its output. */
    private static String runJava(File dir, String... args) throws Exception {
        // The child JVM gets the same class path and UTF-8 encoding. The two --add-exports options
        // make the JDK packages sun.security.x509 and sun.security.util usable by classes on the
        // class path.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        // Each run writes to its own temporary log in the folder, so parallel or repeated runs do
        // not overwrite each other's output.
        File log = File.createTempFile("run", ".txt", dir);
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return Files.readString(log.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void treasuryExchangeImportsRegisterFromArchive() throws Exception {
        File dir = treasuryArchive("K0001", "ООО Ромашка");
        String out = runJava(dir, "ru.priretec.gz.tools.exchange.ks.Main");

        // A single row is expected for K0001.rar. "1 200.50" must be stored as 1200.50, and
        // Remark_Type as "3".
        assertEquals(List.of(List.of("RNK0001.htm", "3", "15", new BigDecimal("1200.50"), "ООО Ромашка")),
                CourierTestHome.rows("SELECT MESSAGE, Remark_Type, BONumber, Summa, Payer FROM T_KS_IN_RNK_BO WHERE PACKAGE = ?",
                        "K0001.rar"), out);
        // After the import, the HTML file must be under ks/done/K0001/HTML and the archive under
        // ks/done.
        assertTrue(new File(dir, "ks/done/K0001/HTML/RNK0001.htm").exists(), out);
        assertTrue(new File(dir, "ks/done/K0001.rar").exists(), out);
    }

    /** A register row whose date does not parse fails the import of its file, so the file is not taken as imported. */
    @Test
    void registerRowThatCannotBeStoredFailsTheImport() throws Exception {
        // The table under "Контроль" holds one date cell with the word "вчера", which cannot be
        // parsed as a date. The file is written in the platform charset.
        File html = new File(CourierTestHome.dir(), "RNKbad.htm");
        Files.writeString(html.toPath(), "<html><body><div>Контроль</div><table><tr><th>Дата</th></tr><tr><td>вчера</td></tr></table></body></html>",
                Charset.defaultCharset());
        java.util.Properties columns = new java.util.Properties();
        // Maps the HTML column header "Дата" to the BODate column, so that cell must be parsed as
        // a date.
        columns.setProperty("Дата", "BODate");
        RNKImport rnk = new RNKImport(Session.getCoreManager().getDBMS(), null, null, null, null, "PACKAGE", "MESSAGE", columns);

        // The ParseException must reach the caller of doImport, so the file is not counted as
        // imported.
        assertThrows(java.text.ParseException.class, () -> rnk.doImport("bad", html));
    }

    /** A DBF file as the treasury writes it (dBase, text in Cp866). */
    private static File dbf(File file, DBFField[] fields, Object[]... rows) {
        // The writer writes the file when it is closed by try-with-resources, and text fields are
        // encoded in Cp866.
        try (DBFWriter writer = new DBFWriter(file, Charset.forName("Cp866"))) {
            writer.setFields(fields);
            for (Object[] row : rows) {
                writer.addRecord(row);
            }
        }
        return file;
    }

    /** The treasury's database unload (ARJ of RNK_BO.DBF and its SYNC.DBF) and its balances (OST_<date>.dbf), on a fresh home. */
    @Test
    void treasuryExchangeImportsDatabaseUnloadAndBalancesFromDBF() throws Exception {
        File made = Files.createTempDirectory("ks").toFile();
        // GregorianCalendar months count from 0, so month 11 is December: 1 December 2026.
        Date day = new GregorianCalendar(2026, 11, 1).getTime();
        // The unload table has number, date, sum and payer columns and two rows. These are
        // expected back in T_KS_IN_RNK_BO ordered by number.
        dbf(new File(made, "RNK_BO.DBF"), new DBFField[] {new DBFField("BONUMBER", DBFDataType.CHARACTER, 20),
                new DBFField("BODATE", DBFDataType.DATE), new DBFField("SUMMA", DBFDataType.NUMERIC, 18, 2),
                new DBFField("PAYER", DBFDataType.CHARACTER, 100)},
                new Object[] {"0101-000021", day, new BigDecimal("1500.25"), "ООО Ромашка"},
                new Object[] {"0101-000022", day, new BigDecimal("320.00"), "ИП Петров"});
        dbf(new File(made, "SYNC.DBF"), new DBFField[] {new DBFField("SPR", DBFDataType.CHARACTER, 30),
                new DBFField("CURSOR", DBFDataType.CHARACTER, 30)}, new Object[] {"RNK_BO", "RNK_BO"});
        // Packs both DBF files into 20261201.arj with the external arj program, which must be on
        // the PATH.
        Process arj = new ProcessBuilder("arj", "a", "-e", "20261201.arj", "RNK_BO.DBF", "SYNC.DBF").directory(made)
                .redirectErrorStream(true).start();
        // The output is read to the end before waitFor. A full pipe then cannot stop the child
        // while this thread waits for it to exit.
        String log = new String(arj.getInputStream().readAllBytes());
        assertEquals(0, arj.waitFor(), log);
        // The balance file has two accounts, one with a negative sum, and is placed directly in
        // the archive next to the arj.
        File ost = dbf(new File(made, "OST_20261201.dbf"), new DBFField[] {new DBFField("ACCOUNT", DBFDataType.CHARACTER, 20),
                new DBFField("DATE", DBFDataType.DATE), new DBFField("SUMMA", DBFDataType.NUMERIC, 18, 2)},
                new Object[] {"03231643000000011900", day, new BigDecimal("10000.00")},
                new Object[] {"40102810445370000059", day, new BigDecimal("-250.50")});
        File dir = treasuryArchive("K0003", "ООО Лютик", new File(made, "20261201.arj"), ost);
        new File(dir, "ks/db").delete();
        String out = runJava(dir, "ru.priretec.gz.tools.exchange.ks.Main");

        java.sql.Date date = java.sql.Date.valueOf("2026-12-01");
        // Both unload rows must be stored with the arj file's name as MESSAGE and the DBF date as
        // a SQL date.
        assertEquals(List.of(List.of("0101-000021", date, new BigDecimal("1500.25"), "ООО Ромашка"),
                List.of("0101-000022", date, new BigDecimal("320.00"), "ИП Петров")),
                CourierTestHome.rows("SELECT BONumber, BODate, Summa, Payer FROM T_KS_IN_RNK_BO WHERE PACKAGE = ? AND MESSAGE = ?"
                        + " ORDER BY BONumber", "K0003.rar", "20261201.arj"), out);
        // The balances go to T_KS_IN_ENTERPRISE with the OST file's name as MESSAGE.
        assertEquals(List.of(List.of("03231643000000011900", date, new BigDecimal("10000.00")),
                List.of("40102810445370000059", date, new BigDecimal("-250.50"))),
                CourierTestHome.rows("SELECT ACCOUNT, DATE_, SUMMA FROM T_KS_IN_ENTERPRISE WHERE PACKAGE = ? AND MESSAGE = ?"
                        + " ORDER BY ACCOUNT", "K0003.rar", "OST_20261201.dbf"), out);
        // The imported balance file is kept under ks/done/K0003/OST.
        assertTrue(new File(dir, "ks/done/K0003/OST/OST_20261201.dbf").exists(), out);
    }

    @Test
    void treasuryExchangeProcedureRunsOnceThroughTheAutomationServer() throws Exception {
        File dir = treasuryArchive("K0002", "ИП Петров");
        // AutoMate gets a -state option naming the state handler class and its properties file,
        // then the procedure class and its key=value arguments. The config argument names the
        // settings written by treasuryArchive.
        String out = runJava(dir, "ru.priretec.courier.auto.server.AutoMate",
                "-state", "ru.priretec.courier.proc.CourierStateHandler=config/automate.properties",
                "ru.priretec.gz.tools.exchange.ks.auto.KSExchangeProcedure", "localorg=ORG", "sourcefolder=ORG/Подготовка",
                "targetfolder=ORG/Хранилище", "doctype=PURCHASE", "config=ksexchange.properties");

        // The payer of the K0002 archive in T_KS_IN_RNK_BO shows that the procedure ran the same
        // import as the program.
        assertEquals(List.of(List.of("ИП Петров")),
                CourierTestHome.rows("SELECT Payer FROM T_KS_IN_RNK_BO WHERE PACKAGE = ?", "K0002.rar"), out);
    }

    /** A receipt (KVT): a contract line, then its obligations; the codes end the last line, the first obligation has a remark. */
    @Test
    void treasuryExchangeImportsTheObligationsOfAReceipt() throws Exception {
        File kvt = new File(Files.createTempDirectory("ks").toFile(), "KVT0001.kvt");
        Files.writeString(kvt.toPath(), "№R-1 от 01.12.2026 на сумму 1500.00, договор №Д-7\n"
                + "БО №0101-000031 на сумму 500.00 Код БК 12345 не принято\n"
                + "БО №0101-000032 на сумму 1000.00 Код БК 67890\n", StandardCharsets.UTF_8);
        File dir = treasuryArchive("K0004", "ООО Ромашка", kvt);
        String out = runJava(dir, "ru.priretec.gz.tools.exchange.ks.Main");

        // Arrays.asList is used because List.of rejects null. The second obligation has no remark,
        // so its REMARK is null. Both rows carry the contract number R-1 from the first line and
        // the codes from the end of their own line.
        assertEquals(List.of(Arrays.asList("R-1", "0101-000031", "12345", "не принято"), Arrays.asList("R-1", "0101-000032", "67890", null)),
                CourierTestHome.rows("SELECT REESTNUMCON, BONumber, ALLCODES, REMARK FROM T_KS_IN_RNK_BO WHERE PACKAGE = ? AND MESSAGE = ?"
                        + " ORDER BY BONumber", "K0004.rar", "KVT0001.kvt"), out);
    }

    @Test
    void purchaseBelowItsLotsIsRefusedByTypeCheck() throws Exception {
        Doc doc = purchase();
        // The wrapper shares the Doc, so the lot and FinancialLim set through it are what checkDoc
        // sees on the same document.
        com.priretec.courier.ext.oapi.Document purchase = new ToolsScript().getFactory().makeDocument(doc);
        com.priretec.courier.ext.oapi.Table lots = purchase.getTable("PC_LOT");
        lots.addRow(0);
        // The lots total 120.00 against a purchase sum of 100.00, which the type's check must
        // refuse.
        lots.getCell("LOTSUM", 0).setNumValue(new BigDecimal("120.00"));
        purchase.getField("FinancialLim").setNumValue(new BigDecimal("100.00"));
        com.priretec.courier.proc.check.CheckGroup checks = com.priretec.courier.proc.check.CheckGroup.getCheckGroup(doc.getType());

        com.priretec.courier.process.DocCheckResult low = checks.checkDoc(doc);
        assertTrue(low.hasError(), "sum below the lots");
        assertTrue(low.toString().contains("Сумма закупки меньше суммы лотов"), low.toString());

        // With equal sums of 120.00 the check must pass, so a sum equal to the lots is allowed.
        // The message argument runs the check a second time.
        purchase.getField("FinancialLim").setNumValue(new BigDecimal("120.00"));
        assertFalse(checks.checkDoc(doc).hasError(), checks.checkDoc(doc).toString());
    }

    @Test
    void linkCheckRefusesPurchaseOnlyWithoutTheRequiredLink() throws Exception {
        // Builds <check><link docType="CONSDEMAND">…</link></check> in memory, the element that
        // CheckLinkDoc.init reads.
        org.w3c.dom.Element e = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("check");
        org.w3c.dom.Element link = (org.w3c.dom.Element) e.appendChild(e.getOwnerDocument().createElement("link"));
        link.setAttribute("docType", "CONSDEMAND");
        link.setTextContent("Нет связи с заявкой");
        com.priretec.courier.ext.check.CheckLinkDoc check = new com.priretec.courier.ext.check.CheckLinkDoc();
        check.init(e);
        Doc doc = purchase();

        // A purchase without links fails with ECheckFailed.
        assertThrows(com.priretec.courier.proc.check.ECheckFailed.class, () -> check.checkDoc(doc.getContent()));
        // One link of type CONSDEMAND to an unsaved demand is enough for the check below to pass
        // without throwing.
        doc.getContent().setLinkList(List.of(new com.priretec.courier.doc.link.Link(doc,
                DocumentFactory.getInstance().createDocument("CONSDEMAND", true), "CONSDEMAND", "")));
        check.checkDoc(doc.getContent());
    }

    /** The duplicate and link checks weigh their conditions on the document they check. */
    @Test
    void checkConditionsReadTheCheckedDocument() throws Exception {
        // Both checks get the same element: field Subject and the error condition
        // length(${Subject}) > 0. The purchase's subject "Бумага" gives length 6, so the condition
        // holds on the checked document and each check must throw.
        for (com.priretec.courier.proc.check.AbstractCheckProc check : List.of(new com.priretec.courier.ext.check.CheckDuplicate(),
                new com.priretec.courier.ext.check.CheckLinkDoc())) {
            org.w3c.dom.Element e = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("check");
            ((org.w3c.dom.Element) e.appendChild(e.getOwnerDocument().createElement("field"))).setAttribute("name", "Subject");
            e.appendChild(e.getOwnerDocument().createElement("error")).setTextContent("length(${Subject}) > 0");
            check.init(e);
            Doc doc = purchase();
            // assertTimeoutPreemptively runs the check in another thread and stops it after 30
            // seconds, so a hanging check fails instead of stalling the run.
            assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> assertThrows(
                    com.priretec.courier.proc.check.ECheckFailed.class, () -> check.checkDoc(doc.getContent())), check.getClass().getName());
        }
    }

    @Test
    void demandIsMergedIntoItsPurchaseByRuleOperation() throws Exception {
        RuleJobsTest.start();
        copyRules();
        com.priretec.courier.ext.oapi.Document purchase = consolidated("CONSPURCHASE", "Бумага");
        // Both documents are saved before the link is stored, because the link refers to their
        // saved documents.
        purchase.save();
        com.priretec.courier.ext.oapi.Document demand = consolidated("CONSDEMAND", "Картриджи");
        demand.getField("CONSPROCNUMBER").setStringValue("7");
        demand.save();
        // Stores a CONSDEMAND link from the purchase to the demand, which the rule operation
        // follows to find the purchase.
        com.priretec.courier.doc.link.Link.saveLinkList(List.of(new com.priretec.courier.doc.link.Link(
                purchase.getWrappedDoc(), demand.getWrappedDoc(), "CONSDEMAND", "")).iterator());
        DocumentJobsTest.select("Подготовка", demand.getId());

        RuleJobsTest.rule("Свести заявки");
        // The rule runs in the application, so the test polls the database until the purchase has
        // two CP_PROC rows.
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ROWINDEX FROM CP_PROC WHERE DOC = ?", purchase.getId()).size() == 2,
                "demand rows in the purchase");
        assertEquals(List.of(List.of(1, "Бумага"), List.of(2, "Картриджи")), CourierTestHome.rows(
                "SELECT PROCNUMBER, PROCNAME FROM CP_PROC WHERE DOC = ? ORDER BY ROWINDEX", purchase.getId()));
    }

    @Test
    void purchasesAreImportedFromExternalDatabaseByRuleFile() throws Exception {
        CourierTestHome.start();
        // H2 keeps this database in exchange/source.mv.db next to the test home, and the finally
        // block deletes that file.
        File source = new File(CourierTestHome.dir(), "exchange/source");
        try {
            try (java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:h2:" + source.getPath(), "sa", "");
                    java.sql.Statement st = con.createStatement()) {
                // CREATE TABLE would fail on a rerun if the database file were still there, which
                // is why the file is removed afterwards.
                st.executeUpdate("CREATE TABLE PURCHASES (SUBJECT VARCHAR(100), SUMMA DECIMAL(18,2), LOTNAME VARCHAR(100))");
                st.executeUpdate("INSERT INTO PURCHASES VALUES ('Уголь', 300.25, 'Уголь каменный (импорт)')");
            }
            // The import system is looked up by its name. The NullProgressIndicator lets it run
            // without a progress window.
            int count = com.priretec.courier.exchange.ImportSystem.getImportSystem("Закупки из базы данных")
                    .importDoc(new com.priretec.ui.waitpls.NullProgressIndicator());

            assertEquals(1, count);
            // The lot sum of the imported row must match the source, found by the lot name with
            // brackets in it.
            assertEquals(List.of(List.of(new BigDecimal("300.25"))), CourierTestHome.rows(
                    "SELECT LOTSUM FROM PC_LOT WHERE LOTNAME = ?", "Уголь каменный (импорт)"));
        } finally {
            new File(source.getPath() + ".mv.db").delete();
        }
    }

    @Test
    void purchaseEditorShowsItsLotsTable() throws Exception {
        MainFrame frame = CourierTestHome.start();
        DocumentJobsTest.frame = frame;
        // The new-document handler opens an editor for a PURCHASE. The editor is then found as the
        // one with an unsaved document of that type.
        DocumentJobsTest.run(new com.priretec.courier.action.handlers.NewDocHandler(frame,
                com.priretec.courier.doc.DocType.getTypeForSystem("PURCHASE")));
        com.priretec.courier.action.docedit.DocEditController ec = DocumentJobsTest.editor(
                doc -> doc.getDBID() == 0 && doc.getType().getSystemName().equals("PURCHASE"));
        try {
            javax.swing.JComponent view = com.priretec.ui.SwingDriver.onEdt(() -> ec.getEditPanel().getTableView("PC_LOT").getComponent());
            // The table view's component may be the JTable itself or a container holding it, so
            // the first JTable inside is taken in the second case.
            javax.swing.JTable table = view instanceof javax.swing.JTable ? (javax.swing.JTable) view
                    : com.priretec.ui.SwingDriver.findAll(view, javax.swing.JTable.class).get(0);
            // The header values are read on the event thread, in column order.
            List<Object> headers = com.priretec.ui.SwingDriver.onEdt(() -> {
                List<Object> h = new ArrayList<>();
                for (int c = 0; c < table.getColumnCount(); c++) {
                    h.add(table.getColumnModel().getColumn(c).getHeaderValue());
                }
                return h;
            });
            assertEquals(List.of("Номер лота", "Наименование лота", "Сумма лота"), headers);
        } finally {
            // Closing the editor asks whether to save, and the second button, No, is pressed so
            // that the new purchase is not stored.
            javax.swing.SwingUtilities.invokeLater(ec::closeEditFrame);
            java.awt.Dialog ask = com.priretec.ui.SwingDriver.waitDialog(
                    d -> !com.priretec.ui.SwingDriver.findAll(d, javax.swing.JOptionPane.class).isEmpty(), "save question");
            javax.swing.AbstractButton no = com.priretec.ui.SwingDriver.onEdt(() -> com.priretec.ui.SwingDriver
                    .findAll(ask, javax.swing.AbstractButton.class).get(1));
            javax.swing.SwingUtilities.invokeLater(no::doClick);
            DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
        }
    }

    @Test
    void documentsOfSentPacketAreFoundByItsNumber() throws Exception {
        MainFrame frame = CourierTestHome.start();
        MainMenuJobsTest.frame = frame;
        // The purchase is saved so that it has an ID for the Destination row. That row ties it to
        // the sent packet numbered 990001.
        com.priretec.courier.ext.oapi.Document purchase = new ToolsScript().getFactory().makeDocument(purchase());
        purchase.save();
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            st.executeUpdate("INSERT INTO SendPacket (ID, FromOrg, ToOrg, FileName) VALUES (990001, 1, 1, '990001')");
            st.executeUpdate("INSERT INTO Destination (Doc, TargetOrg, SendPacket) VALUES (" + purchase.getId() + ", 1, 990001)");
        }
        java.awt.Dialog found = null;
        try {
            javax.swing.SwingUtilities.invokeLater(MainMenuJobsTest.item("Закупки", "Поиск по номеру пакета")::doClick);
            java.awt.Dialog ask = com.priretec.ui.SwingDriver.waitDialog(d -> !com.priretec.ui.SwingDriver.findAll(d, javax.swing.JOptionPane.class).isEmpty(), "packet number");
            // The number is typed into the first text field of the input dialog, and the first
            // button confirms it.
            com.priretec.ui.SwingDriver.type(com.priretec.ui.SwingDriver.onEdt(
                    () -> com.priretec.ui.SwingDriver.findAll(ask, javax.swing.JTextField.class).get(0)), "990001");
            javax.swing.AbstractButton ok = com.priretec.ui.SwingDriver.onEdt(
                    () -> com.priretec.ui.SwingDriver.findAll(ask, javax.swing.AbstractButton.class).get(0));
            javax.swing.SwingUtilities.invokeLater(ok::doClick);
            found = com.priretec.ui.SwingDriver.waitDialog(
                    d -> d instanceof com.priretec.courier.action.multiaction.DocProcessResultFrame, "search result");
            // A final copy of the dialog, since the lambda below cannot read the variable that is
            // reassigned.
            java.awt.Dialog result = found;
            // The result table must list exactly one document for the packet.
            assertEquals(1, (int) com.priretec.ui.SwingDriver.onEdt(
                    () -> com.priretec.ui.SwingDriver.findAll(result, javax.swing.JTable.class).get(0).getRowCount()));
        } finally {
            // found stays null if the dialog never appeared, so only a dialog that exists is
            // disposed.
            if (found != null) {
                javax.swing.SwingUtilities.invokeLater(found::dispose);
            }
            try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
                // The Destination rows are deleted before the packet row they refer to.
                st.executeUpdate("DELETE FROM Destination WHERE SendPacket = 990001");
                st.executeUpdate("DELETE FROM SendPacket WHERE ID = 990001");
            }
        }
    }

    @Test
    void lotsSumIsVirtualFieldOfPurchase() throws Exception {
        Doc doc = purchase();
        com.priretec.courier.ext.oapi.Table lots = new ToolsScript().getFactory().makeDocument(doc).getTable("PC_LOT");
        lots.addRow(0);
        lots.addRow(1);
        lots.getCell("LOTSUM", 0).setNumValue(new BigDecimal("100.25"));
        lots.getCell("LOTSUM", 1).setNumValue(new BigDecimal("20.50"));

        // LotsSum must equal 100.25 + 20.50 = 120.75. The field's text is parsed and compared with
        // compareTo, so its scale does not matter.
        assertEquals(0, new BigDecimal("120.75").compareTo(new BigDecimal(doc.getContent().getField("LotsSum").getValue())),
                doc.getContent().getField("LotsSum").getValue());
    }
    /** Removes a purchase made by a test with its fields and lots. */
    private static void delete(int id) throws Exception {
        // Deletes the lots, then the field values, then the document row itself.
        CourierTestHome.sql("DELETE FROM PC_LOT WHERE DOC = " + id, "DELETE FROM DocField WHERE Doc = " + id, "DELETE FROM Doc WHERE ID = " + id);
    }

    @Test
    void purchaseWithEmptyLotSumIsSaved() throws Exception {
        com.priretec.courier.ext.oapi.Document purchase = new ToolsScript().getFactory().makeDocument(purchase());
        purchase.getTable("PC_LOT").addRow(0);
        purchase.getTable("PC_LOT").getCell("LOTNAME", 0).setStringValue("Лот без суммы");
        try {
            purchase.save();
            // A lot with a name but no sum must be stored with a NULL LOTSUM. Arrays.asList is
            // used because List.of rejects null.
            assertEquals(List.of(Arrays.asList("Лот без суммы", null)),
                    CourierTestHome.rows("SELECT LOTNAME, LOTSUM FROM PC_LOT WHERE DOC = ?", purchase.getId()));
        } finally {
            delete(purchase.getId());
        }
    }
    @Test
    void newPurchaseIsFilledWithUserAndPlanYearAndShowsMissingSubject() throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument("PURCHASE", true);
        java.util.Calendar now = java.util.Calendar.getInstance();

        assertEquals(com.priretec.courier.app.Session.getSession().getCurrentUser().getName(), doc.getField("Author").getValue());
        assertNotNull(doc.getField("Author").getValue());
        // PlanYear is the current year, or the next one when the test runs in December (MONTH 11).
        // A run in December 2026 expects "2027".
        assertEquals(String.valueOf(now.get(java.util.Calendar.YEAR) + (now.get(java.util.Calendar.MONTH) == 11 ? 1 : 0)),
                doc.getField("PlanYear").getValue());
        // SubjectText shows "не указан" while Subject is empty and then follows Subject once it is
        // set.
        assertEquals("не указан", doc.getContent().getField("SubjectText").getValue());
        doc.getField("Subject").setValue("Бумага");
        assertEquals("Бумага", doc.getContent().getField("SubjectText").getValue());
    }
    @Test
    void purchaseEditorRenumbersLotsAndTruncatesLotNamesOnSave() throws Exception {
        Doc doc = purchase();
        com.priretec.courier.ext.oapi.Table lots = new ToolsScript().getFactory().makeDocument(doc).getTable("PC_LOT");
        // All three rows start with NUMBERLOT "9". The first becomes "5" and the third gets a
        // 300-character name.
        for (int i = 0; i < 3; i++) {
            lots.addRow(i);
            lots.getCell("NUMBERLOT", i).setStringValue("9");
        }
        lots.getCell("NUMBERLOT", 0).setStringValue("5");
        lots.getCell("LOTNAME", 2).setStringValue("Л".repeat(300));
        com.priretec.courier.action.docedit.EditLinkGroup links =
                com.priretec.courier.action.docedit.EditLinkGroup.getEditLinkGroup(doc.getType());

        // An edit of NUMBERLOT in row 1 renumbers the rows after row 0's value: 5, 6, 7.
        links.processDocForField(null, doc.getContent(), new com.priretec.courier.action.docedit.EditPosition("NUMBERLOT", 1, "PC_LOT"));
        // The OnSave event must cut the 300-character lot name to 255 characters.
        links.processDocOnEvent(null, doc.getContent(), "OnSave");

        IDocTable table = doc.getContent().getTable("PC_LOT");
        assertEquals(List.of("5", "6", "7"), List.of(String.valueOf(table.getValue(0, "NUMBERLOT")),
                String.valueOf(table.getValue(1, "NUMBERLOT")), String.valueOf(table.getValue(2, "NUMBERLOT"))));
        assertEquals(255, String.valueOf(table.getValue(2, "LOTNAME")).length());
    }
    @Test
    void purchaseIsSentByItsClientsRoute() throws Exception {
        RuleJobsTest.start();
        File filter = new File("Config/Rule/route/purchase.xml");
        filter.getParentFile().mkdirs();
        Files.copy(new File(CourierTestHome.dir(), "Config/Rule/route/purchase.xml").toPath(), filter.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // A new client code per run keeps old qref_sendroute rows from matching.
        String client = "K" + System.nanoTime();
        CourierTestHome.sql("INSERT INTO qref_sendroute (CLIENTCODE, SYSTEMNAME, RANGE) VALUES ('" + client + "', 'ORG', 1)");
        com.priretec.courier.ext.oapi.Document routed = new ToolsScript().getFactory().makeDocument(purchase());
        routed.getField("ClientCode").setStringValue(client);
        routed.save();
        // This client code has an X appended, which is not in the route table.
        com.priretec.courier.ext.oapi.Document unrouted = new ToolsScript().getFactory().makeDocument(purchase());
        unrouted.getField("ClientCode").setStringValue(client + "X");
        unrouted.save();
        try {
            for (com.priretec.courier.ext.oapi.Document doc : List.of(routed, unrouted)) {
                DocumentJobsTest.select("Подготовка", doc.getId());
                RuleJobsTest.rule("Отправить по маршруту");
                // The test polls until the document's Folder is no longer 2, which shows the rule
                // has moved it.
                DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder <> 2",
                        doc.getId()).size() == 1, "purchase moved by its route");
            }
            // The purchase with the known client ends in folder 20, and the one without a route in
            // folder 3.
            assertEquals(List.of(List.of(20)), CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", routed.getId()));
            assertEquals(List.of(List.of(3)), CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", unrouted.getId()));
        } finally {
            CourierTestHome.sql("DELETE FROM qref_sendroute WHERE CLIENTCODE = '" + client + "'");
            delete(routed.getId());
            delete(unrouted.getId());
        }
    }
    @Test
    void purchaseNumbersRestartAfterTheCountersAreCleared() throws Exception {
        MainMenuJobsTest.frame = CourierTestHome.start();
        // The configuration of the clear command is copied into config/ of the working folder,
        // replacing any earlier copy.
        File config = new File("config/cleardefaultfields.xml");
        config.getParentFile().mkdirs();
        Files.copy(new File(CourierTestHome.dir(), "config/cleardefaultfields.xml").toPath(), config.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Doc first = DocumentFactory.getInstance().createDocument("PURCHASE", true);
        Doc second = DocumentFactory.getInstance().createDocument("PURCHASE", true);
        // Two new purchases made in a row get consecutive numbers.
        assertEquals(Integer.parseInt(first.getField("Number").getValue()) + 1, Integer.parseInt(second.getField("Number").getValue()));

        javax.swing.SwingUtilities.invokeLater(MainMenuJobsTest.item("Закупки", "Обнулить номера документов")::doClick);
        java.awt.Dialog select = com.priretec.ui.SwingDriver.waitDialog(d -> !com.priretec.ui.SwingDriver.findAll(d,
                javax.swing.JCheckBox.class).isEmpty(), "document types to clear");
        com.priretec.ui.SwingDriver.onEdt(() -> {
            // The first check box of the selection dialog is ticked on the event thread.
            com.priretec.ui.SwingDriver.findAll(select, javax.swing.JCheckBox.class).get(0).setSelected(true);
            return null;
        });
        javax.swing.AbstractButton ok = com.priretec.ui.SwingDriver.onEdt(() -> com.priretec.ui.SwingDriver
                .findAll(select, javax.swing.AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get());
        javax.swing.SwingUtilities.invokeLater(ok::doClick);
        DocumentJobsTest.waitShowing(() -> !select.isShowing(), "selection closed");
        // An empty event-thread call waits until the events queued by the OK click are handled,
        // before the next purchase is created.
        com.priretec.ui.SwingDriver.onEdt(() -> null);

        Doc next = DocumentFactory.getInstance().createDocument("PURCHASE", true);
        // After the counters are cleared, the next purchase starts again at 1.
        assertEquals("1", next.getField("Number").getValue());
    }
    @Test
    void demandIsCreatedFromConsolidatedPurchaseByRule() throws Exception {
        RuleJobsTest.start();
        // config/rule.xml of the test home is copied into the working folder, replacing any
        // earlier copy.
        File rules = new File("config/rule.xml");
        rules.getParentFile().mkdirs();
        Files.copy(new File(CourierTestHome.dir(), "config/rule.xml").toPath(), rules.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        com.priretec.courier.ext.oapi.Document purchase = consolidated("CONSPURCHASE", "Бумага");
        purchase.save();
        List<List<Object>> demands = new ArrayList<>();
        try {
            DocumentJobsTest.select("Подготовка", purchase.getId());
            RuleJobsTest.rule("Создать заявку");
            // A demand of this purchase is one whose CONSPROCNUMBER holds the purchase ID as text.
            // Doc > purchase ID leaves only documents made after the purchase.
            String demandOfPurchase = "SELECT Doc FROM DocField WHERE Name = 'CONSPROCNUMBER' AND ValueData = ? AND Doc > ?";
            DocumentJobsTest.waitShowing(() -> !CourierTestHome.rows(demandOfPurchase, String.valueOf(purchase.getId()),
                    purchase.getId()).isEmpty(), "demand of the purchase");
            // The matching demands are read again and kept for the cleanup in finally.
            demands = CourierTestHome.rows(demandOfPurchase, String.valueOf(purchase.getId()), purchase.getId());

            // The demand made by the rule must be of document type 1503.
            assertEquals(List.of(List.of(1503)), CourierTestHome.rows("SELECT DocType FROM Doc WHERE ID = ?", demands.get(0).get(0)));
        } finally {
            // demands is still empty if the wait failed, so then only the purchase is deleted.
            for (List<Object> demand : demands) {
                delete((Integer) demand.get(0));
            }
            delete(purchase.getId());
        }
    }
    @Test
    void receivedDictionaryUpgradeIsRestoredByRule() throws Exception {
        RuleJobsTest.start();
        // The bank number comes from the clock, limited to at most 9 digits, so repeated runs use
        // new numbers.
        String bank = String.valueOf(System.nanoTime() % 1000000000L);
        File upgrade = File.createTempFile("upgrade", ".xml");
        // The attachment is a replicate file that inserts one row into Bnkseek.
        Files.writeString(upgrade.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><replicate><table name=\"Bnkseek\"><insert>"
                + "<field name=\"NEWNUM\">" + bank + "</field><field name=\"NAMEP\">Банк обновления</field><field name=\"PZN\">0</field>"
                + "</insert></table></replicate>", StandardCharsets.UTF_8);
        Doc doc = DocumentFactory.getInstance().createDocument("UPGRADEDICT", true);
        com.priretec.courier.doc.DocAttach attach = com.priretec.courier.doc.DocAttach.createDocAttach("BinaryFile");
        attach.setParamFromText("FileName", "upgrade.xml");
        attach.setDataFile(upgrade);
        doc.getContent().getAttaches().addAttach(attach);
        DocumentFactory.getInstance().saveDocument(doc, false);
        // The row is removed beforehand, so it can only come back through the restore.
        DictBackupTest.dict("DELETE FROM Bnkseek WHERE NEWNUM = '" + bank + "'");
        try {
            DocumentJobsTest.select("Подготовка", doc.getDBID());
            RuleJobsTest.rule("Восстановить справочники");
            // dictRows is polled until the dictionary holds exactly one row with the bank name of
            // the upgrade.
            DocumentJobsTest.waitShowing(() -> dictRows("SELECT NAMEP FROM Bnkseek WHERE NEWNUM = '" + bank + "'").equals(List.of("Банк обновления")),
                    "bank of the upgrade in the dictionary");
        } finally {
            DictBackupTest.dict("DELETE FROM Bnkseek WHERE NEWNUM = '" + bank + "'");
            CourierTestHome.sql("DELETE FROM Attach WHERE Doc = " + doc.getDBID(), "DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }

    @Test
    void dictionaryUpgradeAfterAnAttachmentWithoutChangesIsRestoredToo() throws Exception {
        RuleJobsTest.start();
        String bank = String.valueOf(System.nanoTime() % 1000000000L);
        Doc doc = DocumentFactory.getInstance().createDocument("UPGRADEDICT", true);
        // The first attachment's replicate is empty and the second inserts the bank. The restore
        // must go on past an attachment without changes.
        for (String changes : List.of("", "<table name=\"Bnkseek\"><insert><field name=\"NEWNUM\">" + bank
                + "</field><field name=\"NAMEP\">Банк второго вложения</field><field name=\"PZN\">0</field></insert></table>")) {
            File upgrade = File.createTempFile("upgrade", ".xml");
            Files.writeString(upgrade.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><replicate>" + changes + "</replicate>", StandardCharsets.UTF_8);
            com.priretec.courier.doc.DocAttach attach = com.priretec.courier.doc.DocAttach.createDocAttach("BinaryFile");
            attach.setParamFromText("FileName", upgrade.getName());
            attach.setDataFile(upgrade);
            doc.getContent().getAttaches().addAttach(attach);
        }
        DocumentFactory.getInstance().saveDocument(doc, false);
        DictBackupTest.dict("DELETE FROM Bnkseek WHERE NEWNUM = '" + bank + "'");
        try {
            // RestoreDictionary is called directly, without a rule, and must report true.
            assertTrue(new com.priretec.courier.ext.replicate.RestoreDictionary().execute(doc));
            assertEquals(List.of("Банк второго вложения"), dictRows("SELECT NAMEP FROM Bnkseek WHERE NEWNUM = '" + bank + "'"));
        } finally {
            DictBackupTest.dict("DELETE FROM Bnkseek WHERE NEWNUM = '" + bank + "'");
            CourierTestHome.sql("DELETE FROM Attach WHERE Doc = " + doc.getDBID(), "DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }

    /** The first column of a query on the dictionary database of config/dictdb.cfg, made before; read without its INIT script, whose DDL would wait on the event thread for the rule's transaction. */
    private static List<Object> dictRows(String sql) throws Exception {
        java.util.Properties cfg = new java.util.Properties();
        try (java.io.Reader in = new java.io.FileReader(new File(CourierTestHome.dir(), "config/dictdb.cfg"), StandardCharsets.UTF_8)) {
            cfg.load(in);
        }
        List<Object> result = new ArrayList<>();
        // The regex cuts the URL at ;INIT= and drops everything after it, so the connection opens
        // without running that script.
        try (java.sql.Connection con = java.sql.DriverManager.getConnection(cfg.getProperty("Database.DataURL").replaceAll(";INIT=.*", ""), "sa", "");
                java.sql.Statement st = con.createStatement(); java.sql.ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                result.add(rs.getObject(1));
            }
        }
        return result;
    }
    /** A saved requirement list of the client with one row of the target item and limit. */
    private static com.priretec.courier.ext.oapi.Document requirements(String client, String target, String limit) throws Exception {
        // Creates and saves a REQUIREMENTSLIST for the client with one ReqList row of the given
        // item code and limit.
        com.priretec.courier.ext.oapi.Document list = new ToolsScript().getFactory()
                .makeDocument(DocumentFactory.getInstance().createDocument("REQUIREMENTSLIST", true));
        list.getField("ClientCode").setStringValue(client);
        list.getField("Client").setStringValue("Заказчик " + client);
        com.priretec.courier.ext.oapi.Table rows = list.getTable("ReqList");
        rows.addRow(0);
        rows.getCell("T_TargetItemCode", 0).setStringValue(target);
        rows.getCell("T_Limits", 0).setNumValue(new BigDecimal(limit));
        list.save();
        return list;
    }

    @Test
    void requirementListsOfTheFolderAreSummedUpByRule() throws Exception {
        RuleJobsTest.start();
        // The second list is saved first, so the first list has the higher ID. Only documents made
        // by the rule then have an ID above it.
        com.priretec.courier.ext.oapi.Document second = requirements("2", "0702", "50.00");
        com.priretec.courier.ext.oapi.Document first = requirements("1", "0701", "100.00");
        List<List<Object>> summaries = new ArrayList<>();
        try {
            DocumentJobsTest.select("Подготовка", first.getId());
            RuleJobsTest.rule("Свести перечни нужд");
            // The summary is found as a document of type 1505 made after the first list.
            String summary = "SELECT ID FROM Doc WHERE DocType = 1505 AND ID > ?";
            DocumentJobsTest.waitShowing(() -> !CourierTestHome.rows(summary, first.getId()).isEmpty(), "summary of the lists");
            summaries = CourierTestHome.rows(summary, first.getId());

            // The summary rows follow the client code, numbered 1 and 2, not the order in which
            // the lists were saved.
            assertEquals(List.of(List.of(1, "1", "Заказчик 1", "0701"), List.of(2, "2", "Заказчик 2", "0702")), CourierTestHome.rows(
                    "SELECT T_RawNumber, T_ClientCode, T_Client, T_TargetItemCode FROM ReqListAll WHERE DOC = ? ORDER BY ROWINDEX",
                    summaries.get(0).get(0)));
            // FieldSum must be 100.00 + 50.00 = 150.00. It is read from ValueData as text and
            // compared with compareTo.
            assertEquals(0, new BigDecimal("150.00").compareTo(new BigDecimal(String.valueOf(CourierTestHome.rows(
                    "SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'FieldSum'", summaries.get(0).get(0)).get(0).get(0)))));
        } finally {
            for (List<Object> id : summaries) {
                // The summary's rows and the links to both lists are removed before the summary
                // document itself.
                CourierTestHome.sql("DELETE FROM ReqListAll WHERE DOC = " + id.get(0), "DELETE FROM Link WHERE ItemDoc IN ("
                        + first.getId() + ", " + second.getId() + ")");
                delete((Integer) id.get(0));
            }
            for (com.priretec.courier.ext.oapi.Document list : List.of(first, second)) {
                CourierTestHome.sql("DELETE FROM ReqList WHERE DOC = " + list.getId());
                delete(list.getId());
            }
        }
    }
    @Test
    void receivedPurchaseGoesToTheStore() throws Exception {
        com.priretec.courier.ext.oapi.Document received = new ToolsScript().getFactory().makeDocument(purchase());
        received.save();
        try {
            // received documents are stored before the income processing runs
            com.priretec.courier.proc.process.ProcessGroup.getProcessGroup("income").processDoc(received.getWrappedDoc());

            // The test polls until the purchase's Folder is 3.
            DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT Folder FROM Doc WHERE ID = ?", received.getId())
                    .equals(List.of(List.of(3))), "purchase in the store");
        } finally {
            delete(received.getId());
        }
    }

    /** The dictionary action of the lots table (Config/DocTableActions.xml) fills the lot's name from the chosen row. */
    @Test
    void dictionaryActionFillsTheLotNameOfTheEditorsTable() throws Exception {
        MainFrame frame = CourierTestHome.start();
        com.priretec.qref.Dictionary valut = com.priretec.qref.QuickReferens.getDictionary("valut");
        String name = "Лот " + System.nanoTime();
        // The values follow the dictionary's field order. The code is Z followed by two digits of
        // the clock, such as Z07, and the name is made unique with the clock too.
        String[] values = {String.format("Z%02d", System.nanoTime() % 100), name, "100", "1", "", "", "", "1", "", "", ""};
        com.priretec.qref.FieldDesc[] desc = valut.getFieldList();
        com.priretec.qref.DictField[] row = new com.priretec.qref.DictField[desc.length];
        for (int i = 0; i < desc.length; i++) {
            row[i] = new com.priretec.qref.DictField(desc[i], values[i]);
        }
        // The dictionary row is inserted before the editor opens and removed in finally.
        new com.priretec.qref.DictionaryTable(valut).insert(row);
        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new com.priretec.courier.action.handlers.NewDocHandler(frame,
                com.priretec.courier.doc.DocType.getTypeForSystem("PURCHASE")));
        com.priretec.courier.action.docedit.DocEditController ec = DocumentJobsTest.editor(
                doc -> doc.getDBID() == 0 && doc.getType().getSystemName().equals("PURCHASE"));
        try {
            javax.swing.JTable table = com.priretec.ui.SwingDriver.onEdt(() -> ((com.priretec.courier.view.docview.form.DocTableView) ec
                    .getEditPanel().getTableView("PC_LOT")).getTable());
            // The DictToRow action is taken from the actions of the lots table, and the test fails
            // if none is present.
            javax.swing.Action dict = com.priretec.ui.SwingDriver.onEdt(() -> ((com.priretec.courier.view.docview.form.TableView) table)
                    .getActionList().getActionList().stream().filter(a -> a instanceof com.priretec.courier.ext.action.fill.DictToRow)
                    .findFirst().orElseThrow());
            com.priretec.ui.SwingDriver.onEdt(() -> {
                // A row is inserted through the table's own insert action, and the cell in row 0,
                // column 1 is selected. That is the lot name column, where the action must be
                // enabled.
                table.getActionMap().get("table_insert_row").actionPerformed(new java.awt.event.ActionEvent(table, 0, ""));
                table.changeSelection(0, 1, false, false);
            });
            assertTrue(com.priretec.ui.SwingDriver.onEdt(() -> dict.isEnabled()), "enabled in the lot name column");
            // The action opens the dictionary dialog, so it is queued with invokeLater while this
            // thread waits for that dialog.
            javax.swing.SwingUtilities.invokeLater(() -> dict.actionPerformed(new java.awt.event.ActionEvent(table, 0, "")));
            java.awt.Dialog dlg = com.priretec.ui.SwingDriver.waitDialog(d -> d instanceof com.priretec.qrefui.DictViewDlg, "dictionary");
            // The row showing the new name in any column is selected, and the dialog's default
            // button confirms the choice.
            com.priretec.ui.SwingDriver.onEdt(() -> {
                javax.swing.JTable rows = com.priretec.ui.SwingDriver.findAll(dlg, javax.swing.JTable.class).get(0);
                for (int r = 0; r < rows.getRowCount(); r++) {
                    for (int c = 0; c < rows.getColumnCount(); c++) {
                        if (name.equals(String.valueOf(rows.getValueAt(r, c)))) {
                            rows.setRowSelectionInterval(r, r);
                        }
                    }
                }
                ((javax.swing.JDialog) dlg).getRootPane().getDefaultButton().doClick();
            });
            // The test polls until row 0 of the editor's table has the chosen lot name.
            DocumentJobsTest.waitShowing(() -> com.priretec.ui.SwingDriver.onEdt(() -> name.equals(String.valueOf(
                    ((com.priretec.courier.view.docview.comp.models.DocTableModel) table.getModel()).getValue(0, "LOTNAME")))),
                    "lot name from the dictionary");
        } finally {
            new com.priretec.qref.DictionaryTable(valut).delete(row);
            javax.swing.SwingUtilities.invokeLater(ec::closeEditFrame);
            java.awt.Dialog ask = com.priretec.ui.SwingDriver.waitDialog(
                    d -> !com.priretec.ui.SwingDriver.findAll(d, javax.swing.JOptionPane.class).isEmpty(), "save question");
            javax.swing.AbstractButton no = com.priretec.ui.SwingDriver.onEdt(() -> com.priretec.ui.SwingDriver
                    .findAll(ask, javax.swing.AbstractButton.class).get(1));
            javax.swing.SwingUtilities.invokeLater(no::doClick);
            DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
        }
    }

    /** The search action of the lots table (Config/SearchTableActions.xml) selects the lot whose name matches. */
    @Test
    void searchActionSelectsTheMatchingLot() throws Exception {
        MainFrame frame = CourierTestHome.start();
        String name = "Картридж " + System.nanoTime();
        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new com.priretec.courier.action.handlers.NewDocHandler(frame,
                com.priretec.courier.doc.DocType.getTypeForSystem("PURCHASE")));
        com.priretec.courier.action.docedit.DocEditController ec = DocumentJobsTest.editor(
                doc -> doc.getDBID() == 0 && doc.getType().getSystemName().equals("PURCHASE"));
        try {
            javax.swing.JTable table = com.priretec.ui.SwingDriver.onEdt(() -> ((com.priretec.courier.view.docview.form.DocTableView) ec
                    .getEditPanel().getTableView("PC_LOT")).getTable());
            javax.swing.Action search = com.priretec.ui.SwingDriver.onEdt(() -> ((com.priretec.courier.view.docview.form.TableView) table)
                    .getActionList().getActionList().stream().filter(a -> a instanceof com.priretec.courier.ext.action.search.SearchTableAction)
                    .findFirst().orElseThrow());
            // Two rows are added through the model, "Бумага" and the unique name. The selection is
            // cleared so that only the search can select a row.
            com.priretec.ui.SwingDriver.onEdt(() -> {
                com.priretec.courier.view.docview.comp.models.DocTableModel model =
                        (com.priretec.courier.view.docview.comp.models.DocTableModel) table.getModel();
                model.getDocTable().addRow();
                model.getDocTable().addRow();
                model.setValue("Бумага", 0, "LOTNAME");
                model.setValue(name, 1, "LOTNAME");
                table.clearSelection();
            });
            javax.swing.SwingUtilities.invokeLater(() -> search.actionPerformed(new java.awt.event.ActionEvent(table, 0, "")));
            java.awt.Dialog dlg = com.priretec.ui.SwingDriver.waitDialog(
                    d -> d instanceof com.priretec.courier.ext.action.search.DlgSearchTable, "search");
            com.priretec.ui.SwingDriver.onEdt(() -> {
                List<javax.swing.JCheckBox> checks = com.priretec.ui.SwingDriver.findAll(dlg, javax.swing.JCheckBox.class);
                checks.get(0).setSelected(false);
                checks.get(1).setSelected(true);
                // "Картридж " is 9 characters long, so substring(9) keeps the clock digits.
                // "Картридж 123" gives "123", which is searched for with the second check box
                // ticked.
                com.priretec.ui.SwingDriver.findAll(dlg, javax.swing.JTextField.class).get(1).setText(name.substring(9));
                com.priretec.ui.SwingDriver.findAll(dlg, javax.swing.JButton.class).stream()
                        .filter(b -> "Найти".equals(b.getText())).findFirst().orElseThrow().doClick();
            });
            // The row with the matching name, row 1, must be the selected row after the search.
            assertEquals(1, (int) com.priretec.ui.SwingDriver.onEdt(() -> table.getSelectedRow()), "the lot with the name is selected");
            com.priretec.ui.SwingDriver.onEdt(() -> dlg.dispose());
        } finally {
            javax.swing.SwingUtilities.invokeLater(ec::closeEditFrame);
            java.awt.Dialog ask = com.priretec.ui.SwingDriver.waitDialog(
                    d -> !com.priretec.ui.SwingDriver.findAll(d, javax.swing.JOptionPane.class).isEmpty(), "save question");
            javax.swing.AbstractButton no = com.priretec.ui.SwingDriver.onEdt(() -> com.priretec.ui.SwingDriver
                    .findAll(ask, javax.swing.AbstractButton.class).get(1));
            javax.swing.SwingUtilities.invokeLater(no::doClick);
            DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
        }
    }

    /** A cash list (PEN): header FROM and TO, a statement VKV, its document VKVST and the document's budget line VKVSTBK. */
    @Test
    void treasuryExchangeImportsTheCashListOfAPENFile() throws Exception {
        // The PEN file is pipe-separated. FROM and TO give the header codes, VKV one statement,
        // and each VKVST a document followed by its VKVSTBK budget line.
        File pen = new File(Files.createTempDirectory("ks").toFile(), "PE0001.pen");
        Files.writeString(pen.toPath(), "FROM|0100|УФК по району|\nTO|01001|Финансовый отдел|\n"
                + "VKV|12.2026|7|01.12.2026||12|2026|Бюджет района|03231643000000011900|1 500.25|0.00|1500.25|18000.00|Бухгалтер|Иванова|22-33-44|\n"
                + "VKVST|15|01.12.2026|1500.25|7701000001|770101001|ООО Ромашка|7701000001|ООО Ромашка|40702810000000000001|0101000001"
                + "|044525000|Банк|Филиал|30101810000000000001|7702000002|770201001|ИП Петров|7702000002|ИП Петров|40702810000000000002"
                + "|0102000002|044525001|Банк|Филиал|30101810000000000002|Оплата по контракту|\n"
                + "VKVSTBK|001|0102|0010000|500|226|||||01|1500.25|0.00||1500.25|18000.00|0101-000021|\n"
                + "VKVST|16|02.12.2026|200.00|7701000001|770101001|ООО Ромашка|7701000001|ООО Ромашка|40702810000000000001|0101000001"
                + "|044525000|Банк|Филиал|30101810000000000001|7702000002|770201001|ИП Петров|7702000002|ИП Петров|40702810000000000002"
                + "|0102000002|044525001|Банк|Филиал|30101810000000000002|Аванс|\n"
                + "VKVSTBK|001|0102|0010000|500|226|||||01|200.00|0.00||1700.25|18200.00|0101-000022|\n", StandardCharsets.UTF_8);
        File dir = treasuryArchive("K0005", "ООО Ромашка", pen);
        String out = runJava(dir, "ru.priretec.gz.tools.exchange.ks.Main");

        // Both documents join to the same header and statement, so each row carries codes 0100 and
        // 01001, statement 7 and its total of 1500.25. The rows are ordered by document number, 15
        // then 16.
        assertEquals(List.of(List.of("PE0001.pen", "0100", "01001", "7", new BigDecimal("1500.25"), "15", java.sql.Date.valueOf("2026-12-01"),
                "Оплата по контракту", "0101-000021", new BigDecimal("1500.25")),
                List.of("PE0001.pen", "0100", "01001", "7", new BigDecimal("1500.25"), "16", java.sql.Date.valueOf("2026-12-02"),
                "Аванс", "0101-000022", new BigDecimal("200.00"))),
                CourierTestHome.rows("SELECT C.MESSAGE, C.KOD_TOFK, C.KOD_FO, V.NOM_VED, V.VYPL_SUM_TTL, S.NOM_DOK, S.DATE_DOK, S.PURPOSE,"
                        + " B.NUMBER_BO, B.VYPL_SUM FROM T_KS_IN_LIST_CASH C JOIN T_KS_IN_LIST_CASH_VKV V ON V.CASH_ID = C.ID"
                        + " JOIN T_KS_IN_LIST_CASH_VKVST S ON S.CASH_VKV_ID = V.ID JOIN T_KS_IN_LIST_CASH_VKVSTBK B ON B.CASH_VKVST_ID = S.ID"
                        + " WHERE C.PACKAGE = ? ORDER BY S.NOM_DOK", "K0005.rar"), out);
        // The imported PEN file is kept under ks/done/K0005/PE.
        assertTrue(new File(dir, "ks/done/K0005/PE/PE0001.pen").exists(), out);
    }

    /**
     * The editor procedure CopySlaveTable copies the lots of the selected participant of an opening protocol to the
     * participant chosen in its dialog, each lot with its own scores.
     */
    @Test
    void slaveTableCopyTakesTheScoresOfEachCopiedLot() throws Exception {
        com.priretec.courier.doc.DocContent dc = DocumentFactory.getInstance().createDocument("PR_OPENING", true).getContent();
        IDocTable suppliers = dc.getTable("OPENING_SUPPLIER"), lots = dc.getTable("OPENING_LOT"), scores = dc.getTable("OPENING_SCORE");
        // Supplier i gets INN 770000959i, one lot and one score row with the same INN and
        // NUMBERLOT i + 1, and a score named "Цена i".
        for (int i = 0; i < 2; i++) {
            String inn = "770000959" + i;
            suppliers.addRow();
            suppliers.setValue(inn, i, "INN");
            for (IDocTable t : List.of(lots, scores)) {
                t.addRow();
                t.setValue(inn, i, "INN");
                t.setValue(i + 1, i, "NUMBERLOT");
            }
            scores.setValue("Цена " + i, i, "CRNAME");
        }
        javax.swing.JTable view = new javax.swing.JTable();
        // Row 1 is selected, so the lots of the second supplier, INN 7700009591, are the ones to
        // copy.
        view.getSelectionModel().setSelectionInterval(1, 1);
        com.priretec.courier.view.docview.comp.models.DocTableModel model = new com.priretec.courier.view.docview.comp.models.DocTableModel();
        model.setDocTable(suppliers);
        // The proxy answers getTable and getModel with the view and model above and returns null
        // for every other method.
        Object tableView = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {com.priretec.courier.view.docview.form.IDocTableView.class},
                (p, m, a) -> m.getName().equals("getTable") ? view : m.getName().equals("getModel") ? model : null);
        // The access proxy gives the document content and, for the OPENING_SUPPLIER table, the
        // proxy view. Every other call returns null.
        com.priretec.courier.action.docedit.IEditActionAccess acc = (com.priretec.courier.action.docedit.IEditActionAccess)
                java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {com.priretec.courier.action.docedit.IEditActionAccess.class},
                (p, m, a) -> m.getName().equals("getDocContent") ? dc
                        : m.getName().equals("getTableView") && "OPENING_SUPPLIER".equals(a[0]) ? tableView : null);
        com.priretec.courier.ext.editlink.CopySlaveTable copy = new com.priretec.courier.ext.editlink.CopySlaveTable();
        copy.init(com.priretec.util.xml.XMLTools.readXMLElementFromString(
                "<link type=\"copy\" master=\"OPENING_SUPPLIER\" slave=\"OPENING_LOT\"/>"));
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // invoke shows the choice dialog, so it runs on the event thread, and done tells this
        // thread when it has returned.
        javax.swing.SwingUtilities.invokeLater(() -> {
            copy.invoke(acc, dc, null);
            done.set(true);
        });
        java.awt.Dialog choice = com.priretec.ui.SwingDriver.waitDialog(
                d -> !com.priretec.ui.SwingDriver.findAll(d, javax.swing.JComboBox.class).isEmpty(), "target participant");
        // Setting YES_OPTION on the option pane confirms the target shown in the combo box.
        com.priretec.ui.SwingDriver.onEdt(() -> com.priretec.ui.SwingDriver.findAll(choice, javax.swing.JOptionPane.class).get(0)
                .setValue(javax.swing.JOptionPane.YES_OPTION));
        com.priretec.ui.SwingDriver.waitFor(done::get, "copy done");

        // The copied lot is NUMBERLOT 2 of the selected supplier, added as row 2 with the target's
        // INN, 7700009590.
        assertEquals(List.of("7700009590", 2), List.of(lots.getValue(2, "INN"), lots.getValue(2, "NUMBERLOT")));
        assertEquals(3, scores.getRowCount());
        // Exactly one score row is added. It carries the copied lot's number 2 and its own score
        // name "Цена 1".
        assertEquals(List.of("7700009590", 2, "Цена 1"),
                List.of(scores.getValue(2, "INN"), scores.getValue(2, "NUMBERLOT"), scores.getValue(2, "CRNAME")));
    }

    /** A fill's extended attribute (extattribute) taken from a source that lacks it is written to the filled document as none. */
    @Test
    void fillWritesAMissingExtendedAttributeAsNone() throws Exception {
        com.priretec.util.ConfigProp cfg = com.priretec.util.ConfigProp.getDefaultConfig();
        // The attributes file of the test home is named in the default config. The finally block
        // removes that setting again.
        cfg.setProperty("ExtendedDocAttributesPath", new File(CourierTestHome.dir(), "config/extendedDocAttributes.xml").getPath());
        Doc dest = purchase();
        // The destination is saved so that it has a DBID for the ExtendedDocAttributes row.
        DocumentFactory.getInstance().saveDocument(dest, false);
        try {
            com.priretec.courier.ext.tools.filler.FillerContent fill = new com.priretec.courier.ext.tools.filler.FillerContent();
            fill.init(com.priretec.util.xml.XMLTools.readXMLElementFromString(
                    "<fill><extattribute>FILENAME<extattribute>FILENAME</extattribute></extattribute></fill>"));
            // The source is a new, unsaved purchase that has no FILENAME attribute.
            fill.setSource(purchase().getContent());
            fill.setDocument(dest.getContent());
            fill.fill();
            // A list holding one null: FileName must be stored as NULL. The cast makes
            // Arrays.asList take null as its single element rather than as the varargs array.
            assertEquals(List.of(Arrays.asList((Object) null)),
                    CourierTestHome.rows("SELECT FileName FROM ExtendedDocAttributes WHERE DocID = ?", dest.getDBID()));
        } finally {
            CourierTestHome.sql("DELETE FROM ExtendedDocAttributes WHERE DocID = " + dest.getDBID());
            delete(dest.getDBID());
            cfg.remove("ExtendedDocAttributesPath");
            // Clears the cached DocAttributesManager instance, so a later use reads the config
            // again without the removed path.
            java.lang.reflect.Field instance = com.priretec.courier.doc.DocAttributesManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
