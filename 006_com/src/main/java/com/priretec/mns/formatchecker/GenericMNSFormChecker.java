/*
 * Validates one tax form inside a reporting file that is read block by block. checkFormat reads
 * the form header, takes the form code and version from it, gets the schema from the base
 * checker's cache and runs the period check the subclass supplies. It then loops over blocks: it
 * maps each block to a schema block, checks that block's order against the previous one, and hands
 * the lines to an ordered block checker that writes to the same error log. After the loop it runs
 * the signer name cross-checks and the schema's after-check scripts. The constructor puts this
 * object into the shared JavaScript scope as jsHelper, and the condition scripts run by
 * evalMandatoryCondition and doCheck are evaluated in that scope.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.doc.SimpleMNSPayer;
import com.priretec.mns.formatchecker.intf.IMNSConditionScript;
import com.priretec.mns.formatchecker.intf.IMNSDocSchema;
import com.priretec.mns.formatchecker.intf.IMNSFormChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.intf.IMNSRequisiteBlockChecker;
import com.priretec.mns.formatchecker.intf.IRequisiteBlock;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;
import com.priretec.mns.formatchecker.util.MNSLineReqValue;
import com.priretec.mns.formatchecker.util.MNSReqAndValue;
import com.priretec.mns.xmlchecker.MNSXMLFile;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * <p/>
 * Общая реализация проверки формы
 * </p>
 */
public abstract class GenericMNSFormChecker implements IMNSFormChecker {
    // Считыватель строк
    protected MNSDocByteArrayReader reader;
    // Номер строки первого блока формы
    protected int firstLineNum;
    // Номер текущей строки
    protected int lineNum;
    // Базовый проверяльщик
    protected IMNSFormatChecker checker;
    // Разобранные строки служебной инфы в начале формы
    protected CaseInsensitiveHashMap<String> formHeaderInfo;
    // Инфо о файле отчетности
    protected CaseInsensitiveHashMap<String> fileHeaderInfo;
    // Важные реквизиты, которые сохраняются при проверке для участия в выражениях условий УП и аналогичных
    protected CaseInsensitiveHashMap<String> importantRequisites = new CaseInsensitiveHashMap<String>();
    // Код налоговой формы
    protected String knd = "";
    // Версия формы
    protected String version = "";
    // Схема формы
    IMNSDocSchema schema = null;
    // блок чекер
    IMNSRequisiteBlockChecker blockChecker;
    // Лог с ошибками
    List<IMNSFormatError> log = null;
    // Списки КБК и ОКАТО, собранные при проверке
    protected List<List<MNSLineReqValue>> kbkLists = new ArrayList<List<MNSLineReqValue>>(1);
    /**
     * KBK and OKATO values are kept as lists of lists. The add methods always append to the last
     * inner list, so the constructor seeds one empty inner list in each.
     */
    protected List<List<MNSLineReqValue>> okatoLists = new ArrayList<List<MNSLineReqValue>>(1);

    /**
     * Stays null until the first checkPeriodCodeAndType call loads it. After that the same
     * instance is reused.
     */
    protected Properties periodConversionMap = null;

    /**
     * firstLineNum is taken from the reader's current position, so the reader must already stand
     * at this form; it is the line used for whole-form errors. initJSHelper runs here, so the
     * checker's JS context and scope must already exist.
     */
    public GenericMNSFormChecker(IMNSFormatChecker checker, MNSDocByteArrayReader reader, CaseInsensitiveHashMap<String> fileHeaderInfo) {
        this.reader = reader;
        this.firstLineNum = reader.getLineNum();
        this.checker = checker;
        this.fileHeaderInfo = fileHeaderInfo;
        formHeaderInfo = new CaseInsensitiveHashMap<String>();
        kbkLists.add(new ArrayList<MNSLineReqValue>(1));
        okatoLists.add(new ArrayList<MNSLineReqValue>(1));
        initJSHelper();
    }

    public int getCurrentLineNum() {
        return lineNum;
    }

    public CaseInsensitiveHashMap<String> getFormHeaderInfo() {
        return formHeaderInfo;
    }

    /**
     * Returns null only when formHeaderInfo is null. Otherwise returns a one-element list holding
     * the same map, not a copy.
     */
    public List<CaseInsensitiveHashMap<String>> getFormHeaders() {
        if (formHeaderInfo == null) return null;
        List<CaseInsensitiveHashMap<String>> res = new ArrayList<CaseInsensitiveHashMap<String>>(1);
        res.add(formHeaderInfo);
        return res;
    }

    public CaseInsensitiveHashMap<String> getFileHeaderInfo() {
        return fileHeaderInfo;
    }

    public void setFileHeaderInfo(CaseInsensitiveHashMap<String> fileHeaderInfo) {
        this.fileHeaderInfo = fileHeaderInfo;
    }

    public List<IMNSFormatError> checkFormat() {
        // A fresh log is created on each call. The block checker created next receives the same
        // list, so all errors end up in the list returned.
        log = new ArrayList<IMNSFormatError>();
        // Работаем с ним до полного завершения проверки файла
        blockChecker = new MNSOrderedBlockChecker(this, log);
        // Блоки форматов могут начинаться более, чем с одной строки
        int blockStartLineNum = reader.getLineNum();
        int blockNum = 0;
        // Анализируем служебную информацию в начале
        formHeaderInfo = reader.sniffFormHeader();
        IRequisiteBlock previousBlock = null, currentBlock = null;
        // formHeaderInfo must already be sniffed, because knd and version come from its КНД and
        // ВерФОтч entries.
        readKndAndVersion();
        if (version == null) {
            version = "[неизвестная версия]";
        }
        // The file-level ВерсФорм must be a prefix of the form version; for example "5" with
        // "5.04" passes, while "5" with "4.02" logs a critical error, but checking goes on.
        String majorVersion = fileHeaderInfo.get("ВерсФорм");
        if (!version.startsWith(majorVersion)) {
            MNSFormatError err = new MNSFormatError("", "WRONG_STRUCT", "Форма КНД " + knd + " версии " + version + " не может находиться внутри файла отчетности формата " + majorVersion + " (первые цифры форматов должны совпадать)", blockStartLineNum);
            err.setCritical(true);
            log.add(err);
        }
        if (MNSXMLFile.showStatsMode) System.out.println("===Нашли форму " + knd + " " + version);
        MNSFormatCache cache;
        // If no schema is found, the title block is read and the reader skips to the next header.
        // The flag passed is whether the file version starts with "3". The early return means no
        // period, block, FIO or after-checks run.
        try {
            cache = checker.getSchemaCache();
            schema = cache.getSchema(knd, version);
        } catch (Exception e) {
            // Считываем оставшуюся часть формы из файла, и просто пропускаем ее
            MNSFormatError err = new MNSFormatError("", "ERROR", e.getMessage(), blockStartLineNum);
            err.setCritical(true);
            log.add(err);
            reader.readNextBlock(); // читаем титульный блок
            reader.skipTillNextHeader(majorVersion.startsWith("3"));
            return log;
        }
        // A period failure is logged as a critical WRONG_HEADER error, but block checking still
        // proceeds.
        try {
            checkFormPeriod(schema);
        } catch (Exception exc) {
            MNSFormatError err = new MNSFormatError("", "WRONG_HEADER", exc.getMessage(), blockStartLineNum);
            err.setCritical(true);
            log.add(err);
        }

        while (true) {
            // Each block's start line is recorded before reading, so errors point to the block's
            // first line.
            blockStartLineNum = reader.getLineNum();
            reader.mark();
            List<String> blockLines = reader.readNextBlock();
            blockNum++;
            // A null or empty block means the input ended before the "@@@" end-of-form marker.
            if (blockLines == null || blockLines.size() == 0) {
                // Конец файла, но он не был ожидаем после последнего блока
                log.add(new MNSFormatError("", "WRONG_STRUCT", "Неожиданный конец файла", blockStartLineNum));
                break;
            }
            String firstLine = blockLines.get(0);
            // Only three-character first lines are tested against the two markers. Any other
            // three-character line falls through to the requisite lookup.
            if (firstLine.length() == 3) {
                if (firstLine.equals("@@@")) {
                    // Это конец формы. Но мог конечно и конец файла отчетности.
                    if (!schema.isCorrectSequence(previousBlock, null)) {
                        log.add(new MNSFormatError("", "WRONG_STRUCT", "Неожиданный конец формы, часть обязательных разделов отсутствует.", blockStartLineNum));
                    }
                    break;
                } else if (firstLine.equals("###")) {
                    // Двойной разделитель
                    log.add(new MNSFormatError("", "WRONG_STRUCT", "Двойной разделитель ###.", blockStartLineNum));
                    // previousBlock is left unchanged, so the next block is judged against the
                    // last recognised block.
                    continue;
                }
            } else if (blockNum > 1 && prizFOtchFound(firstLine)) {
                // это вообще начало другой формы, а не продолжение существующей!

                // Это конец формы. Но мог конечно и конец файла отчетности.
                if (!schema.isCorrectSequence(previousBlock, null)) {
                    log.add(new MNSFormatError("", "WRONG_STRUCT", "Неожиданный конец формы, часть обязательных разделов отсутствует.", blockStartLineNum));
                }
                break;
            }
            // Ищем имя реквизита, который определяет блок
            currentBlock = null;
            // The block type comes from the first line whose requisite name the schema maps to a
            // block. Later lines play no part in this choice.
            for (String line : blockLines) {
                MNSReqAndValue req = new MNSReqAndValue(line);
                currentBlock = schema.getBlockForRequisite(req.getName());
                if (currentBlock != null) {
                    break;
                }
            }
            if (currentBlock == null) {
                // Этого нет в схеме. Выводим ошибку, читаем дальше
                log.add(new MNSFormatError("", "WRONG_STRUCT", "Реквизиты данного блока отсутствуют в формате", blockStartLineNum));
                // Unrecognised blocks are not passed to the block checker and do not update
                // previousBlock.
                continue;
            } else if (!schema.isCorrectSequence(previousBlock, currentBlock)) {
                // Ошибка, что блок не вовремя
                String diag = null;
                // Block numbers are shown one higher than getBlockNum returns; for example
                // getBlockNum 0 prints "Блок №1". Any exception while building the text falls back
                // to a generic message.
                try {
                    if (previousBlock == null) {
                        diag = "Блок №" + (1 + currentBlock.getBlockNum()) + " раздела \"" + currentBlock.getChapter().getName()
                                + "\" не может быть первым блоком формы.";
                    } else {
                        diag = "Блок №" + (1 + currentBlock.getBlockNum()) + " раздела \"" + currentBlock.getChapter().getName()
                                + "\" не может располагаться после блока №" + (1 + previousBlock.getBlockNum())
                                + " раздела \"" + previousBlock.getChapter().getName() + "\".";
                    }
                } catch (Exception exc) {
                    diag = "Неверная последовательность блоков.";
                }
                log.add(new MNSFormatError("", "WRONG_STRUCT", diag + " Возможные причины: блоки перепутаны местами, " +
                        "пропущен обязательный блок, раздел, пропущен (или лишний) разделитель ### и т.д.", blockStartLineNum));
            }
            // Разобрали реквизиты, готовы проверить
            blockChecker.checkBlock(blockLines, blockStartLineNum, currentBlock);

            previousBlock = currentBlock;
        }
        // These run only after the whole form is read. By then every value stored through
        // setReqValue during block checks is visible to them.
        checkFIOReqs();
        doAfterChecks();
        return log;
    }

    /**
     * Maps an old period code and type to a new code through the "type_code" key. A null or empty
     * code becomes "01" and a one-character code gets a leading zero, so type "3" with code "1"
     * looks up "3_01". It throws RuntimeException if the file cannot be loaded, there is no
     * mapping, or the schema does not allow the result.
     */
    protected void checkPeriodCodeAndType(String periodCode, String periodType) {
        if (periodConversionMap == null) {
            periodConversionMap = new Properties();
            // Any load failure is rethrown with a fixed message and the original cause is dropped.
            // The map remains assigned but empty, so a later call skips loading and fails on the
            // lookup instead.
            try {
                FileInputStream fis = new FileInputStream(checker.getxDescFolder() + "/OldPeriodsConversion.txt");
                periodConversionMap.load(fis);
                fis.close();
            } catch (Exception ex) {
                throw new RuntimeException("Не удалось найти файл перевода старых кодов периодов в новые!");
            }
        }
        if (periodCode == null || periodCode.length() == 0) {
            periodCode = "01";
        }
        if (periodCode.length() < 2) {
            periodCode = "0" + periodCode;
        }
        String code = periodConversionMap.getProperty(periodType + "_" + periodCode);
        if (code == null || code.length() == 0) {
            throw new RuntimeException("Не удалось привести к новым терминам код и тип периода [" + periodCode + "][" + periodType + "]");
        }
        // проверка вновь образованных
        if (code == null || code.length() == 0) {
            code = "34"; // на всякий случай
        }
        if (!schema.isPeriodAllowed(code)) {
            // Builds a comma-separated list of allowed codes without a trailing comma, for example
            // "21,31,33".
            String s = "";
            Set<String> pers = schema.getAllowedPeriods();
            Iterator<String> it = pers.iterator();
            while (it.hasNext()) {
                s = s + it.next() + (it.hasNext() ? "," : "");
            }
            throw new RuntimeException("Код периода в терминах новых форматов [" + code + "], вычисленный из кода и типа периода [" + periodCode + "][" + periodType + "] не является допустимым для данной формы отчетности. Допустимые коды (в пересчете на 4 и 5 формат): " + s);
        }
    }

    // Проверим, не заполнен ли реквизит ФИО одними прочерками и запятыми
    protected boolean isFIOReqEmpty(String val) {
        // Null is treated as filled. Values longer than five characters cannot be a placeholder.
        // Only the listed dash-and-comma patterns count as empty: "-,-,-" does, "--" does not.
        if (val == null) return false;
        if (val.length() > 5) return false;
        return (val.equals("-") || val.equals(",,") || val.equals("-,,") || val.equals(",-,") || val.equals("-,-,") ||
                val.equals(",,-") || val.equals("-,,-") || val.equals(",-,-") || val.equals("-,-,-"));
    }

    /**
     * Values come through getReqValue, so stored requisites win over the form and file headers.
     * Each rule flags one signer field that holds a placeholder while a related field is also a
     * placeholder; for ФИОРук, the rule also fires when ФИОБух is filled. For example, ФИОРук
     * "-,-,-" with a real ФИОБух fails the first rule. The method returns false if any rule fired.
     */
    protected boolean checkFIOReqs() {
        String fioUpPred = getReqValue("ФИОУпПред");
        String fioBuh = getReqValue("ФИОБух");
        String fioRuk = getReqValue("ФИОРук");
        String fio = getReqValue("ФИО");
        String upPred = getReqValue("УпПред");
        boolean isFioUpPredEmpty = isFIOReqEmpty(fioUpPred);
        boolean isFioBuhEmpty = isFIOReqEmpty(fioBuh);
        boolean isFioRukEmpty = isFIOReqEmpty(fioRuk);
        boolean isFioEmpty = isFIOReqEmpty(fio);
        boolean isUpPredEmpty = isFIOReqEmpty(upPred);
        boolean res = true;
        // Взаимные ограничения на заполнение реквизитов подписанта
        if (isFioRukEmpty && (isFioUpPredEmpty || isUpPredEmpty || !isFioBuhEmpty)) {
            log.add(new MNSFormatError("ФИОРук", "WRONG_STRUCT", "Реквизит ФИОРук не может иметь значение '" + fioRuk + "' при имеющихся значениях ФИОБух/ФИОУпПред/УпПред", firstLineNum));
            res = false;
        }
        if (isFioUpPredEmpty && (isFioRukEmpty || isFioEmpty)) {
            log.add(new MNSFormatError("ФИОУпПред", "WRONG_STRUCT", "Реквизит ФИОУпПред не может иметь значение '" + fioUpPred + "' при имеющихся значениях ФИОРук/ФИО", firstLineNum));
            res = false;
        }
        // Аналогичная проверка для УпПред
        if (isUpPredEmpty && (isFioRukEmpty || isFioEmpty)) {
            log.add(new MNSFormatError("УпПред", "WRONG_STRUCT", "Реквизит УпПред не может иметь значение '" + upPred + "' при имеющихся значениях ФИОРук/ФИО", firstLineNum));
            res = false;
        }
        if (isFioEmpty && (isFioUpPredEmpty || isUpPredEmpty)) {
            log.add(new MNSFormatError("ФИО", "WRONG_STRUCT", "Реквизит ФИО не может иметь значение '" + fio + "' при имеющихся значениях ФИОУпПред/УпПред", firstLineNum));
            res = false;
        }
        return res;
    }

    protected void readKndAndVersion() {
        // Either field may be absent and come back null. checkFormat replaces a null version with
        // a marker text.
        knd = formHeaderInfo.get("КНД");
        version = formHeaderInfo.get("ВерФОтч");
    }

    /**
     * Returns 0 for true and 2 for false; for example getCondType(false) returns 2.
     */
    public static int getCondType(boolean condition) {
        if (condition) {
            return 0;
        } else {
            return 2;
        }
    }

    // метод признака начала другой формы
    protected abstract boolean prizFOtchFound(String line);

    /**
     * Implementations report a bad period by throwing. checkFormat logs the message as a critical
     * WRONG_HEADER error at the form's start.
     */
    protected abstract void checkFormPeriod(IMNSDocSchema schema) throws Exception;

    /**
     * Общая проверка, лежит ли период в сроке действия формата
     * @param start     начало периода
     * @param finish    конец периода
     * @param schema    схема формы
     * @param mnsFormatCache    кэш схем форматов
     * @throws Exception    если не лежит
     */
    public static void checkFormatPeriodCommon(Date start, Date finish, IMNSDocSchema schema, MNSFormatCache mnsFormatCache) throws Exception {
        // The period must satisfy finish strictly after start; equal dates throw. After that only
        // finish is tested against the format's window. Both bounds are inclusive: a finish equal
        // to the format start or the format finish passes. Each failure message appends the
        // versions from the cache that could be used instead.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        if (!finish.after(start)) {
            throw new Exception("Конец периода равен или меньше начала.");
        }
        Date end = finish;
        if (schema.getStart().after(end)) {
            throw new Exception("Конец отчетного периода " + sdf.format(end) + " меньше срока начала действия формата " +
                    sdf.format(schema.getStart()) + " (срок действия формата еще не наступил). " + generateRemarkOnSuitableVersions(schema.getKnd(), end, finish, mnsFormatCache));
        }
        if (schema.getFinish().before(finish)) {
            throw new Exception("Конец отчетного периода " + sdf.format(finish) + " больше срока конца действия формата " +
                    sdf.format(schema.getFinish()) + " (срок действия формата истек). " + generateRemarkOnSuitableVersions(schema.getKnd(), end, finish, mnsFormatCache));
        }
    }

    /**
     * With no matches it returns a fixed sentence. Otherwise it appends each matching version,
     * separated by spaces.
     */
    protected static String generateRemarkOnSuitableVersions(String knd, Date start, Date finish, MNSFormatCache mnsFormatCache) {
        List<IMNSDocSchema> schemas = findSuitableFormatVersionForPeriod(knd, start, finish, mnsFormatCache);
        if (schemas.size() == 0) {
            return "Для указанного периода отчетности и заданного КНД нет ни одной подходящей версии формата";
        }
        String s = "Для указанного периода отчетности и заданного КНД " +
                "используйте версию формата:";
        for (IMNSDocSchema schema : schemas) {
            s = s + " " + schema.getVersion();
        }
        return s;
    }

    /**
     * Поиск подходящих форматов для периода
     * @param knd       КНД
     * @param start     начало периода
     * @param finish    конец периода
     * @param mnsFormatCache    кэш схем форматов
     * @return          лист с описаниями форматов
     */
    public static List<IMNSDocSchema> findSuitableFormatVersionForPeriod(String knd, Date start, Date finish, MNSFormatCache mnsFormatCache) {
        // Delegates wholly to the cache, which owns the matching rules.
        return mnsFormatCache.findSuitableFormatVersionForPeriod(knd, start, finish);
    }

    /**
     * Проверка наступивших условий обязательности заполнения для реквизита
     * @param requisite     проверяемый реквизит
     * @return              true, если условие сработало
     */
    public boolean evalMandatoryCondition(String requisite) {
        // A requisite with no condition script is treated as not triggered and returns false. The
        // script result is converted through Boolean.valueOf. Any exception is logged as
        // SCRIPT_ERROR at the reader's position, and false is returned.
        IMNSConditionScript script = schema.getConditionScript(requisite);
        if (script == null) {
            return false;
        }
        if (MNSXMLFile.showStatsMode) System.out.print(">>>Запускаем скрипт УП [" + script.getCondition() + "] для " + requisite);
        boolean res = false;
        try {
            res = Boolean.valueOf(script.evaluateCondition(checker.getJsContext(), checker.getJsScope())).booleanValue();
        } catch (Exception e) {
            // Ошибка при исполнении скрипта условия
            System.out.println("Проблема с исполнением скрипта УП для " + requisite + ": " + e.getMessage());
            logError("Проблема с исполнением скрипта УП для " + requisite + ": " + e.getMessage());
        }
        if (MNSXMLFile.showStatsMode) System.out.println(">>>Результат: " + res);
        return res;
    }

    /**
     * Есть ли в схеме условие для проверки этого реквизита и какое
     * @param requisite     проверяемый реквизит
     * @return              текст условия или [нет условия]
     */
    public String getCondition(String requisite) {
        // Only reports the condition text, or a fixed marker when none exists; nothing is
        // evaluated.
        IMNSConditionScript script = schema.getConditionScript(requisite);
        if (script == null) {
            return "[нет условия]";
        }
        return script.getCondition();
    }

    /**
     * Запуск скрипта
     * @param script    скрипт
     * @return          результат проверки
     */
    public String doCheck(IMNSConditionScript script) {
        // Returns "" for null. Complex scripts run only for their side effects, so their result
        // stays "". Simple scripts return evaluateString's text. doAfterChecks treats any
        // non-empty result as error text, and an exception is logged while "" is returned.
        if (script == null) {
            return "";
        }
        if (MNSXMLFile.showStatsMode) System.out.print(">>>Запускаем скрипт [" + script.getCondition() + "]");
        String res = "";
        try {
            if (script.isComplex()) {
                script.runComplexScript(checker.getJsContext(), checker.getJsScope());
            } else {
                res = script.evaluateString(checker.getJsContext(), checker.getJsScope());
            }
        } catch (Exception e) {
            // Ошибка при исполнении скрипта
            System.err.println("Проблема с исполнением скрипта [" + script.getCondition() + ": " + e.getMessage());
            logError("Проблема с исполнением скрипта [" + script.getCondition() + "]: " + e.getMessage());
        }
        if (MNSXMLFile.showStatsMode) System.out.println(">>>Результат: " + res);
        return res;
    }

    public CaseInsensitiveHashMap<String> getImportantRequisites() {
        return importantRequisites;
    }

    /**
     * Значения, которые могут понадобиться для разных скриптов, которые вызываются в ходе работы
     * проверки файла. Начитываются по ходу работы, при обработке блоков
     */
    public String getReqValue(String reqName) {
        // Lookup order is stored requisites, then the form header, then the file header; the first
        // non-null value wins. The result is null if none of them holds the name.
        String s = importantRequisites.get(reqName);
        if (s != null) {
            return s;
        }
        // Если не нашли, ищем значения в служебной информации
        // Потому что у нас очень часто бывает, что реквизит, значение
        // которого лежит в служебной инфо, фигурирует в условии УП
        s = formHeaderInfo.get(reqName);
        if (s != null) {
            return s;
        }
        s = fileHeaderInfo.get(reqName);
        return s;
    }

    public void setReqValue(String reqName, String val) {
        // Overwrites any earlier value under the same name. The stored value also shadows a header
        // entry of that name in getReqValue.
        importantRequisites.put(reqName, val);
    }

    /**
     * Вспомогательная процедура, чтобы передать в JS
     * интерфейс доступа к классу
     */
    public void initJSHelper() {
        // newObject builds a script object from the constructor registered as
        // MNSConditionJSHelper, passing this checker as its argument. The object is stored under
        // "jsHelper", and putting it again into the same scope replaces the previous one.
        Object arg[] = {this};
        Context context = checker.getJsContext();
        Scriptable scope = checker.getJsScope();
        Scriptable jsHelper = context.newObject(scope, "MNSConditionJSHelper", arg);
        scope.put("jsHelper", scope, jsHelper);
    }

    public abstract SimpleMNSPayer getPayerInfo();

    /**
     * Проверки, которые выполняются по окончанию основных проверок формы
     */
    protected void doAfterChecks() {
        // Every after-check script runs in schema order. Each non-empty result becomes a
        // WRONG_STRUCT error at the form's first line.
        for (IMNSConditionScript script : schema.getAfterchecks()) {
            String err = doCheck(script);
            if (err.length() == 0) {
                continue;
            }
            log.add(new MNSFormatError("", "WRONG_STRUCT", err, firstLineNum));
        }
    }

    /**
     * Добавить в лог ошибку во время исполнения одного из скриптов
     * @param err   текст ошибки
     */
    public void logError(String err) {
        // Uses the reader's current position, which after a block is read lies past that block.
        // The overload below takes an explicit line.
        log.add(new MNSFormatError("", "SCRIPT_ERROR", err, reader.getLineNum()));
    }

    public void logError(String err, int lineNum) {
        log.add(new MNSFormatError("", "SCRIPT_ERROR", err, lineNum));
    }

    public List<List<MNSLineReqValue>> getKBKLists() {
        return kbkLists;
    }

    public void addKBKToList(int lineNum, String reqName, String val) {
        // Always appends to the last inner list; nothing shown here starts a new inner list.
        List<MNSLineReqValue> currList = kbkLists.get(kbkLists.size() - 1);
        currList.add(new MNSLineReqValue(lineNum, reqName, val));
    }

    public List<List<MNSLineReqValue>> getOKATOLists() {
        return okatoLists;
    }

    public void addOKATOToList(int lineNum, String reqName, String val) {
        // Follows the same rule as the KBK list: the entry goes into the last inner list, seeded
        // by the constructor.
        List<MNSLineReqValue> currList = okatoLists.get(okatoLists.size()-1);
        currList.add(new MNSLineReqValue(lineNum, reqName, val));
    }
}
