/*
 * Runs BSFScript with the JavaScript engine, checking that code from a file and from added text
 * both run against objects passed in as beans. The second test checks that an unknown language, a
 * missing source file and an exception thrown inside a script each come out as ScriptException,
 * with the script's own message kept.
 */
package com.priretec.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.bsf.BSFException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BSFScriptTest {

    @TempDir
    Path tmp;

    @Test
    void scriptFromFileAndTextSeesDeclaredBeans() throws Exception {
        Path src = tmp.resolve("s.js");
        // String() converts the number so the Java map gets "5" rather than a number object.
        Files.writeString(src, "result.put('sum', String(2 + 3));\n");
        Map<String, String> result = new HashMap<>();
        Hashtable<String, Object> beans = new Hashtable<>();
        beans.put("result", result);
        // Put beside result; the run still succeeds with this entry in the table.
        beans.put("not-a-name", "skipped");

        BSFScript script = new BSFScript();
        script.setLanguage("javascript");
        script.setSrc(src.toString());
        script.addText("result.put('text', 'ok');");
        script.addBeans(beans);
        // File code and added text run in the same execution, so both keys appear in result.
        script.execute();

        assertEquals("5", result.get("sum"));
        assertEquals("ok", result.get("text"));
    }

    @Test
    void unknownLanguageMissingFileAndScriptErrorsBecomeScriptException() throws Exception {
        BSFScript unknown = new BSFScript();
        unknown.setLanguage("no-such-language");
        // The message must carry the unknown language name.
        assertTrue(assertThrows(ScriptException.class, unknown::execute).getMessage().contains("no-such-language"));

        // setSrc fails on the missing file at once, before any execute.
        assertThrows(ScriptException.class, () -> new BSFScript().setSrc(tmp.resolve("none.js").toString()));

        BSFScript failing = new BSFScript();
        failing.setLanguage("javascript");
        // A Java exception is thrown from script code, with a Cyrillic message to be kept.
        failing.addText("throw new java.lang.IllegalStateException('из сценария');");
        ScriptException ex = assertThrows(ScriptException.class, failing::execute);
        // the script's own exception, not the BSF wrapper
        assertFalse(ex.getCause() instanceof BSFException);
        assertTrue(ex.getMessage().contains("из сценария"));
    }
}
