/*
 * Console entry point that checks tax-format XML files and reports the results. main sends stdout
 * and stderr to log files, then uses the first argument to choose what to run: print the version,
 * benchmark, testfiles, testmasks, or a check of one file. Each file goes down one of two paths.
 * Version 1 runs MNSXMLFileParser with an XSD cache and a format cache. Version 2 runs the shared
 * static MNSFormatChecker, which must be built before any version-2 check. The static counters
 * fileCnt and totalSize are reset and filled by each folder scan, and callers print them once the
 * scan returns.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.test.MaskCheckerTestCases;
import com.priretec.mns.xmlchecker.MNSXMLCheckerLoggerIntf;
import com.priretec.mns.xmlchecker.MNSXMLFile;
import com.priretec.mns.xmlchecker.MNSXMLFileParser;
import com.priretec.mns.xmlchecker.MNSXMLScriptReader;
import com.priretec.mns.xmlchecker.SystemOutXMLCheckLogger;
import com.priretec.mns.xmlchecker.XSDSchemaCache;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

/**
 * Главный класс проверки формата МНС.
 * Вход для использования из консоли
 *
 */
public class MNSXMLChecker {

    /**
     * Printed by the "-ver" argument and in every mode header, and returned by getVersion.
     */
    public static final String VERSION = "1.3.3";
    
    //настройки
    protected static int fileCnt = 0;
    /**
     * Holds the byte total of the files counted in the latest scan; fileCnt holds their number.
     * Both are reset at the start of each folder scan and each mask run.
     */
    protected static long totalSize = 0;
    /**
     * Assigned by benchmark, testfiles and main's non-.xml branch; version-2 checkFile
     * dereferences it directly.
     */
    protected static MNSFormatChecker checker = null;       //используется для версий 1 и 2
    /**
     * Format-description folder, given as a relative path and so resolved against the working
     * directory.
     */
    public static final String XDESC = "XDesc";
    /**
     * Уровень оптимизации JS-скриптов
    */
    public static int jsOptimizationLevel = 9;

    /**
     * Основная версия с использованием кэшей XSDSchemaCache и MNSFormatChecker
     */
    protected static void benchmark() {
        final String xDescFolder = XDESC;
        System.out.println("#######ВЕРСИЯ "+VERSION+"################");
        XSDSchemaCache xsdCache = new XSDSchemaCache(xDescFolder);          //инициализация кэша XSD-форматов
        try {
            checker = new MNSFormatChecker(xDescFolder);                    //инициализация версии 2 проверки формата МНС
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A static flag on MNSXMLFile that stays on for the rest of the run once set.
        MNSXMLFile.showStatsMode = true;                //показывать ли счетчики элементов XPath при выполнении
        // Runs two passes over the working directory with the same xsdCache and checker, so the
        // printed times of the passes can be compared.
        final int XCNT = 2;
        for (int k = 1; k <= XCNT; k++) {
            long time1 = System.currentTimeMillis();
            System.out.println("######################################");
            System.out.println("########ПРОХОД №"+k+"####################");
            System.out.println("######################################");
            // An empty folder string makes checkFilesInFolder scan "." itself.
            checkFilesInFolder(xDescFolder, "", xsdCache);
            long time2 = System.currentTimeMillis();
            System.out.println("========================================================");
            System.out.println("ОБЩЕЕ ВРЕМЯ ОБРАБОТКИ: " + (time2 - time1) + "мс");
            System.out.println("КОЛИЧЕСТВО ФАЙЛОВ: " + fileCnt);
            System.out.println("ОБЩИЙ РАЗМЕР: " + totalSize);
            // Memory figures are shown in KB through integer division by 1024.
            System.out.println("ВЫДЕЛЕННЫЙ ОБЪЕМ ПАМЯТИ (JVM HEAP SIZE):" + Runtime.getRuntime().totalMemory() / 1024 + "КБ");
            System.out.println("ИЗ НИХ СВОБОДНО ПО ОКОНЧАНИИ:" + Runtime.getRuntime().freeMemory() / 1024 + "КБ");
            // System.gc is only a request to the JVM, so the after-GC figure may match the one
            // printed just before it.
            System.gc();
            System.out.println("СВОБОДНО ПОСЛЕ GC:" + Runtime.getRuntime().freeMemory() / 1024 + "КБ");
            System.out.println("========================================================");
        }
    }

    /**
     * Overload that scans without checking results against any expected outcome.
     */
    protected static void checkFilesInFolder(String xDescFolder, String folder, XSDSchemaCache xsdCache) {
        checkFilesInFolder(xDescFolder, folder, xsdCache, false, false);
    }

    /**
     * Запустить проверку всех файлов в папке (/correct, /incorrect, .)
     * с проверкой полученных результатов
     * @param xDescFolder  путь к папке с описанием формата
     * @param folder путь к папке с файлами
     * @param xsdCache кэш XSD-схем
     * @param shouldBeCorrect признак, что все файлы в папке должны быть корректны
     * @param shouldBeIncorrect признак, что все файлы в папке должны быть некорректны
     */
    protected static void checkFilesInFolder(String xDescFolder, String folder,
                XSDSchemaCache xsdCache,
                boolean shouldBeCorrect, boolean shouldBeIncorrect) {
        // The reset makes each call report only the files of its own folder.
        totalSize = 0;
        fileCnt = 0;
        // The folder is appended to "."; for example "\\correct" gives ".\\correct", and "" gives
        // the current directory.
        File dir = new File("." + folder);
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File ff = files[i];
            String fname = ff.getName();
            long size = ff.length();
            MNSXMLCheckerLoggerIntf logger = null;
            boolean res = false;
            // Routing rule: .xml names longer than 20 characters go to version 1. Any other name
            // that starts with "o" or "a" goes to version 2. For example, "a1.xml" is only 6
            // characters long, so it fails the first test and is checked by version 2.
            if (fname.toLowerCase().endsWith(".xml") && fname.length() > 20) {
                System.out.println("======= ПРОВЕРКА ФАЙЛА " + fname + " размер " + size + " байт ======");
                logger = new SystemOutXMLCheckLogger();
                long t1 = System.currentTimeMillis();
                // Needs checker to be set; benchmark and testfiles return when its constructor throws.
                res = checkFile(dir + "\\" + fname, logger, xsdCache, checker.getSchemaCache());
                long t2 = System.currentTimeMillis();
                System.out.println("ВРЕМЯ ОБРАБОТКИ: " + (t2 - t1) + "мс, результат: " + (res ? "ФАЙЛ КОРРЕКТНЫЙ" : "ФАЙЛ НЕКОРРЕКТНЫЙ"));
            } else if (fname.toLowerCase().startsWith("o") || fname.toLowerCase().startsWith("a")) {       //сбрасываемые МНС XML также проверяются
                System.out.println("======= ПРОВЕРКА ФАЙЛА " + fname + " размер " + size + " байт ======");
                logger = new SystemOutXMLCheckLogger();
                long t1 = System.currentTimeMillis();
                res = checkFile(dir + "\\" + fname, logger);
                long t2 = System.currentTimeMillis();
                System.out.println("ВРЕМЯ ОБРАБОТКИ: " + (t2 - t1) + "мс, результат: " + (res ? "ФАЙЛ КОРРЕКТНЫЙ" : "ФАЙЛ НЕКОРРЕКТНЫЙ"));
            } else {
                // Skipped files are neither checked nor added to fileCnt or totalSize.
                continue;
            }
            // When both flags are false, nothing is compared. Mismatch messages go to System.err,
            // which main redirects to the err file.
            if (shouldBeCorrect && !res) {
                System.err.println("Файл " + fname + ": отрицательный результат для корректного файла");
            }
            if (shouldBeIncorrect && res) {
                System.err.println("Файл " + fname + ": положительный результат для некорректного файла");
            }
            // Every checked file is counted, whatever its result.
            fileCnt++;
            totalSize += size;
        }
    }
    
    /**
     * Заказной для тестирования формата МНС
     */
    protected static void testfiles() {
        // Same cache and checker setup as benchmark, followed by one summary for each
        // expected-result folder.
        System.out.println("#######ВЕРСИЯ "+VERSION+"################");
        String xDescFolder = XDESC;
        XSDSchemaCache xsdCache = new XSDSchemaCache(xDescFolder);          //инициализация кэша XSD-форматов
        try {
            checker = new MNSFormatChecker(xDescFolder);                    //инициализация версии 2 проверки формата МНС
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        MNSXMLFile.showStatsMode = true;                //показывать ли счетчики элементов XPath при выполнении
        // The correct folder is checked first and the incorrect one second. Counters reset for
        // each folder, so each summary covers one folder.
        testfiles(xDescFolder, xsdCache, "\\correct", "КОРРЕКТНЫЕ", true, false);
        testfiles(xDescFolder, xsdCache, "\\incorrect", "НЕКОРРЕКТНЫЕ", false, true);
    }

    protected static void testfiles(String xDescFolder, XSDSchemaCache xsdCache,
                String folder, String caption, boolean shouldBeCorrect, boolean shouldBeIncorrect) {
        long time1 = System.currentTimeMillis();
        System.out.println("######################################");
        System.out.println("########"+caption+"####################");
        System.out.println("######################################");
        checkFilesInFolder(xDescFolder, folder, xsdCache, shouldBeCorrect, shouldBeIncorrect);
        long time2 = System.currentTimeMillis();
        System.out.println("========================================================");
        System.out.println("ОБЩЕЕ ВРЕМЯ ОБРАБОТКИ: " + (time2 - time1) + "мс");
        System.out.println("КОЛИЧЕСТВО ФАЙЛОВ: " + fileCnt);
        System.out.println("ОБЩИЙ РАЗМЕР: " + totalSize);
        System.out.println("========================================================");
    }

    /**
     * Заказной для тестирования масок
     */
    protected static void testmasks() {
        System.out.println("#######ВЕРСИЯ "+VERSION+"################");
        long time1 = System.currentTimeMillis();
        // Only this constructor is timed for the load message; loadLifespan is not called here.
        MNSFormatCache schemaCache = new MNSFormatCache("XDesc");
        long time2 = System.currentTimeMillis();
        System.out.println("ВРЕМЯ ЗАГРУЗКИ lifespan.xml: "+(time2-time1)+"мс");

        fileCnt = 0;
        totalSize = 0;
        File dir = new File(".");
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File ff = files[i];
            String fname = ff.getName();
            // Matching ignores case, so "TestMask01.XML" is picked up and "mask01.xml" is not.
            if (!fname.toLowerCase().endsWith(".xml") || !fname.toLowerCase().startsWith("testmask")) {
                continue;
            }
            long size = ff.length();
            System.out.println("======= ЗАПУСК ПРОВЕРКИ МАСОК, ФАЙЛ "+fname+" размер " + size + " байт ======");

            // One MaskCheckerTestCases is built for each matching file, and all of them share the
            // same schemaCache.
            MaskCheckerTestCases mctc = new MaskCheckerTestCases(fname, schemaCache);
            mctc.test();
            
            fileCnt++;
            totalSize += size;
        }
        // time1 is not reset, so the total includes the cache load as well as all mask tests.
        time2 = System.currentTimeMillis();
        System.out.println("========================================================");
        System.out.println("ОБЩЕЕ ВРЕМЯ ОБРАБОТКИ: " + (time2 - time1) + "мс");
        System.out.println("КОЛИЧЕСТВО ФАЙЛОВ: " + fileCnt);
        System.out.println("ОБЩИЙ РАЗМЕР: " + totalSize);
        System.out.println("========================================================");
    }

    /**
     * @param args список аргументов командной строки
     * arg[0] = полный путь к тестируемому файлу;
     * arg[1] = полный путь к файлу log;
     * arg[2] = полный путь к файлу err;
     */
    public static void main(String[] args)
    {
        // Set before any checking class is used.
        MNSXMLScriptReader.isRunningOnServer = false;
        
        String filename = "";
        String logfile = "user.err";
        String errfile = "sys.err";
        // Missing arguments throw ArrayIndexOutOfBoundsException, which is swallowed. Values
        // assigned before it stay, so with one argument the log and err files keep their defaults.
        try {
            filename = args[0];
            logfile = args[1];
            errfile = args[2];
        } catch (Exception e) {
        }
        // Tested before redirection, so the version goes to the console. Any first argument
        // starting with "-ver", such as "-version", matches.
        if (filename.startsWith("-ver")) {
            System.out.println("Версия: "+VERSION);
            return;
        }
        try {
            File flog = new File(logfile);
            File ferr = new File(errfile);
            // The old files are deleted and createNewFile recreates them empty, so each run starts
            // with fresh logs.
            flog.delete();
            ferr.delete();
            try {
                // The absolute path is used, so a bare file name such as the default "user.err"
                // resolves to the working directory, which already exists.
                File dir = flog.getAbsoluteFile().getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }                
                dir = ferr.getAbsoluteFile().getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
            }
            flog.createNewFile();
            ferr.createNewFile();
            // From here on, all System.out and System.err output goes to the two files, including
            // output from the checks.
            java.lang.System.setErr(new java.io.PrintStream(ferr));
            java.lang.System.setOut(new java.io.PrintStream(flog));

            // Dispatch on the first argument: the three exact keywords select a test mode, and any
            // other value is taken as a file path.
            if (filename.equals("")) {
                System.err.println("Не заданы параметры командной строки!");
            } else if (filename.equals("BENCHMARK")) {
                benchmark();
            } else if (filename.equals("TESTFILES")) {
                testfiles();
            } else if (filename.equals("TESTMASKS")) {
                testmasks();
            } else {
                MNSXMLCheckerLoggerIntf logger = null;
                // Unlike the folder scan, any .xml name goes to version 1 here whatever its
                // length. loadLifespan is called explicitly before the check.
                if (filename.toLowerCase().endsWith(".xml")) {        //версия 1
                    logger = new SystemOutXMLCheckLogger();
                    XSDSchemaCache xsdCache = new XSDSchemaCache("XDesc");          //инициализация кэша XSD-форматов
                    MNSFormatCache schemaCache = new MNSFormatCache("XDesc");       //инициализация кэша форматов БД МНС
                    schemaCache.loadLifespan();                                     //инициализация кэша lifespan
                    checkFile(filename, logger, xsdCache, schemaCache);
                } else {
                    logger = new SystemOutXMLCheckLogger();
                    // If the constructor throws, the outer catch reports it and no check runs.
                    checker = new MNSFormatChecker("XDesc");
                    checkFile(filename, logger);
                }
            }
        } catch (Exception e) {
            // Reported through System.out, which by this point writes to the log file unless the
            // failure came before redirection.
            System.out.println("Критическая ошибка: "+e.getMessage());
            e.printStackTrace();
        }
    }

    //проверка файла версии 1 (по XDESC)
    protected static boolean checkFile(
                  String filename
                , MNSXMLCheckerLoggerIntf logger
                , XSDSchemaCache xsdCache
                , MNSFormatCache mnsFormatCache) {
        // The parser records its findings in the logger, and the result is read from the logger
        // after parse returns.
        MNSXMLFileParser parser = new MNSXMLFileParser(mnsFormatCache);         //парсер XML
        parser.parse(filename, logger, xsdCache);                               //проверить файл filename, вывод в logger с использованием кэша схем xsdCache
        return logger.isDocumentCorrect();
    }

    //проверяет файл версии 2 (по XDESC-2)
    protected static boolean checkFile(String filename, MNSXMLCheckerLoggerIntf logger) {
        try {
            // Each error is logged with column 0. A file is correct only when the list is empty,
            // and any exception becomes a fatal error and a false result.
            List<IMNSFormatError> log = checker.checkDocFile(filename);
            for(IMNSFormatError error: log)
                logger.logError(error.getErrorLine(), 0, error.getErrorDesc());
            return log.size()==0;
        } catch (Exception e) {
            logger.logFatalError(0, 0, "Критическая ошибка: "+e.getMessage());
            return false;
        }
    }

    /**
     * Exposes VERSION to callers outside this class.
     */
    public static String getVersion() {
        return VERSION;
    }
}
