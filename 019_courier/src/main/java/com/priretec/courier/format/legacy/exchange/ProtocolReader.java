/*
 * Classifies a protocol text by counting occurrences of error words and success words. All line
 * breaks are removed and the text is upper-cased first, so a word split across a line break still
 * matches.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.FSSState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtocolReader {
    /**
     * Each separate match adds one, and "ПРЕРВАНО" counts the same as "ОШИБКА".
     */
    final Pattern pattern_error = Pattern.compile("(ОШИБКА)|(ПРЕРВАНО)");
    final Pattern pattern_ok = Pattern.compile("(УСПЕШНО)");
    int ok_count = 0;
    int error_count = 0;

    /**
     * A null file leaves both counts at zero, so getState returns null.
     */
    public ProtocolReader(File protocolFile, String charSet) throws Exception {
        if (protocolFile != null) {
            this.readFile(new FileInputStream(protocolFile), charSet);
        }
    }

    private void readFile(InputStream inputStream, String charSet) throws Exception {
        Matcher matcher_ok;
        Matcher matcher_err;
        String checkStr = new String(CommonUtils.getFileContent(inputStream), charSet);
        checkStr = checkStr.replaceAll("\n", "");
        checkStr = checkStr.replaceAll("\r", "");
        checkStr = checkStr.toUpperCase();
        matcher_err = this.pattern_error.matcher(checkStr);
        matcher_ok = this.pattern_ok.matcher(checkStr);
        while (matcher_err.find()) {
            ++this.error_count;
        }
        while (matcher_ok.find()) {
            ++this.ok_count;
        }
    }

    public boolean isError() {
        if (this.error_count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same threshold of three successes as getState.
     */
    public boolean isAllProcess() {
        if (this.ok_count >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Errors take precedence: three "УСПЕШНО" and one "ОШИБКА" give the error state. With no
     * error, three or more successes give the ok state, and fewer give null.
     */
    public DocState getState() {
        if (this.error_count > 0) {
            return FSSState.getErrorState();
        }
        if (this.ok_count >= 3) {
            return FSSState.getOkState();
        }
        return null;
    }
}
