/*
 * Exercises Sum2Str, which spells amounts in words for Russian, US English and UK English. Each
 * instance comes from a comma-separated unit spec and a locale. Whole units are spelled out, while
 * the fraction stays in digits with the subunit name. Output keeps a trailing space after the unit
 * word, so results are either compared with that space or trimmed.
 */
package com.priretec.util.sum2str;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** F8-13: amounts in words. */
class Sum2StrTest {
    @Test
    void russian() throws Exception {
        // The spec gives the unit's word forms, 100 subunits to the unit, and the subunit's word
        // forms; the English specs further down give only singular names, and plurals such as
        // "dollars" and "cents" are produced by the class.
        Sum2Str s = Sum2Str.getInstance("1,рубль,рубля,рублей,100,2,копейка,копейки,копеек", new Locale("ru"));
        assertEquals("одна тысяча двести тридцать четыре рубля 56 копеек", s.formatWithFraction("1234.56").trim());
        assertEquals("двадцать один рубль ", s.format(21));
        assertEquals("одиннадцать рублей ", s.format(11));
        assertEquals("ноль рублей ", s.format(0));
        // Read in groups of three digits, 2 001 110 gives "два миллиона", "одна тысяча" and "сто
        // десять"; the noun then takes the form for a number ending in 10.
        assertEquals("два миллиона одна тысяча сто десять рублей ", s.format(2001110));
        assertEquals("сто рублей 01 копейка", s.format("100", 1).trim());
        // A negative amount raises EBadGroup, and a 34-digit amount, longer than the largest named
        // group, raises ETooBigGroup.
        assertThrows(EBadGroup.class, () -> s.format(-5));
        assertThrows(ETooBigGroup.class, () -> s.format("1234567890123456789012345678901234"));
    }

    @Test
    void englishShortAndLongScale() throws Exception {
        Sum2Str en = Sum2Str.getInstance("dollar,100,cent", Locale.ENGLISH);
        assertEquals("one thousand two hundred thirty four dollars 56 cents", en.formatWithFraction("1234.56").trim());
        assertEquals("one dollar ", en.format(1));
        assertEquals("twelve million fifteen dollars ", en.format(12000015));

        Sum2Str gb = Sum2Str.getInstance("pound,100,penny", Locale.UK);
        assertEquals("one million two hundred thirty four thousand five hundred sixty seven pounds ",
                gb.format(1234567));
        // Locale.UK uses the long scale, so 10^9 is spelled "one thousand million" and not "one
        // billion".
        assertEquals("one thousand million pounds ", gb.format(1000000000L));
    }
}
