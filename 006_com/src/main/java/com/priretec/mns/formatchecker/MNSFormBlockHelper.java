/*
 * Reads a block of text lines in order, checking each against an expected requisite name, an exact
 * line or a name:value pair, and appends problems to the shared log instead of throwing.
 * currentReqNum is the one cursor that all read methods share, and a successful read advances it,
 * so callers must request requisites in the block's order. Requisite values are checked by mask
 * checkers fetched from the checker's schema cache, and each pair read is also put into the
 * optional map. Error line numbers come from initLineNum plus the cursor.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSFormatChecker;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.formatchecker.intf.IMaskChecker;
import com.priretec.mns.formatchecker.mask.MaskCheckerBuilder;
import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSDocByteArrayReader;
import com.priretec.mns.formatchecker.util.MNSReqAndValue;

import java.util.List;

public class MNSFormBlockHelper {

    protected List<String> lines;
    protected int initLineNum;
    protected CaseInsensitiveHashMap<String> map;
    protected List<IMNSFormatError> log;
    protected IMNSFormatChecker checker;
    /**
     * Index into lines of the next line to read; findMissedRequisite can move it backward or
     * forward.
     */
    protected int currentReqNum = 0;

    public MNSFormBlockHelper(List<String> frag, int initLineNum, CaseInsensitiveHashMap<String> map, List<IMNSFormatError> log, IMNSFormatChecker checker) {
        this.lines = frag;
        this.initLineNum = initLineNum;
        this.map = map;
        this.log = log;
        this.checker = checker;
    }

    /**
     * Returns the value, or null when the block has ended, an optional requisite is absent or the
     * name is not found. madatoryType 2 or 3 lets a mismatch pass silently without moving the
     * cursor, and 1 lets an empty value skip the mask check. Value errors are logged, but the
     * value is still returned and the cursor still advances.
     */
    public String readExpectedRequisite(String name, int madatoryType, String mask) {
        if (currentReqNum >= lines.size()) {
            log.add(new MNSFormatError(name, "WRONG_STRUCT",
                    "Неожиданный конец блока, ожидался реквизит " + name,
                    getCurrentLineNum()));
            return null;
        }
        MNSReqAndValue rv = new MNSReqAndValue(lines.get(currentReqNum));

        if (!rv.getName().equalsIgnoreCase(name)) {
            if (madatoryType == 2 || madatoryType == 3) {
                // пропуск необязательного реквизита, переходим к сл.реквизиту
                return null;
            }
            // попробуем поискать такой реквизит в блоке
            rv = findMissedRequisite(name);
            if (rv == null) {
                log.add(new MNSFormatError(name, "NO_REQ",
                        "Пропущен реквизит " + name,
                        getCurrentLineNum()));
                return null;
            }
            log.add(new MNSFormatError(name, "WRONG_ORDER",
                    "Нарушен порядок в блоке: реквизит " + name + " обнаружен не на месте",
                    getCurrentLineNum()));
        }
        if (map != null) {
            map.put(rv.getName(), rv.getValue()); // кэшируем реквизиты
        }
        IMaskChecker mc = null;
        try {
            MNSFormatCache mfc = checker.getSchemaCache();
            // The pool key is the trimMask result, so masks differing only in what it strips share
            // one checker.
            mask = MaskCheckerBuilder.trimMask(mask);
            mc = mfc.getCheckerForMask(mask);
        } catch (Exception e) {
            log.add(new MNSFormatError(name, "ERROR", "Ошибка построения матчера по маске:" + e.getMessage(),
                    getCurrentLineNum()));
        }
        String val = rv.getValue();
        try {
            // A non-null string from checkValue is the error text; it is thrown so the catch logs
            // it as WRONG_VALUE.
            if (madatoryType == 1 && val.length() == 0) {
                ;
            } else if (mc != null) {
                String err = mc.checkValue(val);
                if (err != null) {
                    throw new Exception(err);
                }
            }
        } catch (Exception e) {
            log.add(new MNSFormatError(name, "WRONG_VALUE",
                    "Ошибка в значении реквизита " + name + ": " + e.getMessage(),
                    getCurrentLineNum()));
        }
        currentReqNum++;
        return val;
    }

    /**
     * Does not advance; past the end it returns an empty string, which callers cannot tell from an
     * empty line.
     */
    public String peekLine() {
        if (currentReqNum >= lines.size()) {
            return "";
        }
        return lines.get(currentReqNum);
    }

    /**
     * Case-sensitive match. A mismatch still consumes the line. With checkEnd, a match that is not
     * the last line logs and returns false without advancing; for example, with 3 lines and the
     * cursor at 1, 1 < 2 reports lines.get(2).
     */
    public boolean readExpectedLine(String expected, boolean checkEnd) {
        if (currentReqNum >= lines.size()) {
            log.add(new MNSFormatError("", "WRONG_STRUCT",
                    "Неожиданный конец блока, ожидалась строка '" + expected + "'",
                    getCurrentLineNum()));
            return false;
        }
        String s = lines.get(currentReqNum);
        if (!s.equals(expected)) {
            log.add(new MNSFormatError("", "WRONG_VALUE",
                    "Ожидалась строка: '" + expected + "', обнаружено: '" + s + "'",
                    getCurrentLineNum()));
            currentReqNum++;
            return false;
        }
        if (checkEnd && currentReqNum < lines.size() - 1) {
            // не достигли конца блока
            log.add(new MNSFormatError("", "WRONG_STRUCT",
                    "Ожидался конец блока, обнаружено: '" + lines.get(currentReqNum + 1) + "'",
                    getCurrentLineNum()));
            return false;
        }
        currentReqNum++;
        return true;
    }

    /**
     * The name matches ignoring case, but endsWith makes val case-sensitive: with "A" and "x", the
     * line "a:x" passes and "A:X" fails.
     */
    public boolean readExpectedReqValue(String expectedReq, String val, boolean checkEnd) {
        String expected = expectedReq + ":" + val;
        if (currentReqNum >= lines.size()) {
            log.add(new MNSFormatError("", "WRONG_STRUCT",
                    "Неожиданный конец блока, ожидалась строка '" + expected + "'",
                    getCurrentLineNum()));
            return false;
        }
        String s = lines.get(currentReqNum);
        if (!(s.equalsIgnoreCase(expected) && s.endsWith(val))) {
            log.add(new MNSFormatError("", "WRONG_VALUE",
                    "Ожидалась строка: '" + expected + "', обнаружено: '" + s + "'",
                    getCurrentLineNum()));
            currentReqNum++;
            return false;
        }
        if (checkEnd && currentReqNum < lines.size() - 1) {
            // не достигли конца блока
            log.add(new MNSFormatError("", "WRONG_STRUCT",
                    "Ожидался конец блока, обнаружено: '" + lines.get(currentReqNum + 1) + "'",
                    getCurrentLineNum()));
            return false;
        }
        currentReqNum++;
        return true;
    }
    
    /**
     * With initLineNum 10 and the cursor at 0 this gives 11, and getPreviousLineNum gives 10.
     */
    public int getCurrentLineNum() {
        return initLineNum + currentReqNum + 1;
    }

    public int getPreviousLineNum() {
        return initLineNum + currentReqNum;
    }

    /**
     * Scans from the block start, including lines already read, for the first line starting with
     * name + ":" ignoring case, and moves the cursor there.
     */
    protected MNSReqAndValue findMissedRequisite(String name) {
        String s = name + ":";
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (MNSDocByteArrayReader.startsWithIgnoreCase(line, s)) {
                MNSReqAndValue rv = new MNSReqAndValue(line);
                currentReqNum = i;
                return rv;
            }
        }
        return null;
    }
    
}
