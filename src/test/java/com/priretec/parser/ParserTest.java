/*
 * Tests read lexems from a StringReader through Parser. lexems() turns each one into "type:word"
 * until reading throws EOFException at the end of the input. In the expected lists, names and
 * keywords have type 3, quoted strings 2, numbers 1, and punctuation and operators 0, and comments
 * of every kind yield nothing. Errors must give the line, and a name that is too long must raise
 * ELexemTooLarge.
 */
package com.priretec.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** F8-10: the form-description parser splits a form text into lexems. */
class ParserTest {
    /**
     * currToken gives the current lexem and getToken moves on, and an EOFException from either
     * call ends the list.
     */
    private static List<String> lexems(String text) throws Exception {
        Parser p = new Parser(new StringReader(text), "form.edit");
        List<String> result = new ArrayList<String>();
        try {
            while (true) {
                Lexem t = p.currToken();
                result.add(t.type + ":" + t.word);
                p.getToken();
            }
        } catch (EOFException end) {
            return result;
        }
    }

    @Test
    void splitsFormText() throws Exception {
        String form = "/**** banner ****/\n"
                + "form Main { // comment\n"
                + "  field \"Сумма\\n\" = 12.50;\n"
                + "  /* block\n comment */ if (a >= b && c != d) x += 1;\n"
                + "}\n";
        // The string loses its quotes and its \n escape becomes a real newline. Two-character
        // operators such as >= and += are single lexems, and the banner, line and block comments
        // leave no lexem.
        assertEquals(List.of("3:form", "3:Main", "0:{",
                "3:field", "2:Сумма\n", "0:=", "1:12.50", "0:;",
                "3:if", "0:(", "3:a", "0:>=", "3:b", "0:&&", "3:c", "0:!=", "3:d", "0:)",
                "3:x", "0:+=", "1:1", "0:;", "0:}"), lexems(form));
    }

    @Test
    void putBackReturnsLexemBeforeReadingOn() throws Exception {
        Parser p = new Parser(new StringReader("a b "), "f");
        Lexem a = p.currToken();
        p.getToken();
        // With b already read, putBack makes a current again, and the next getToken returns b, so
        // one lexem is held back, not lost.
        p.putBack(a);
        assertEquals("a", p.currToken().word);
        p.getToken();
        assertEquals("b", p.currToken().word);
    }

    @Test
    void nameOfTheFullLengthIsOneLexem() throws Exception {
        String name = "a2345678901234567890123456789012";
        // A 32-character name is one lexem, and the 40-character name below is refused, so the
        // length limit lies between 32 and 39.
        assertEquals(List.of("3:" + name, "0:;"), lexems(name + ";"));
    }

    @Test
    void errorsNameTheLocation() throws Exception {
        EParseError ex = assertThrows(EParseError.class, () -> lexems("ok\n\n  #"));
        assertTrue(ex.getMessage().contains("строка 3"), ex.getMessage());
        assertThrows(ELexemTooLarge.class, () -> lexems("a234567890123456789012345678901234567890 "));
    }
}
