/*
 * Tests DirScaner's walk over a real directory tree and FileNameChecker's pattern matching on
 * relative names. The scan test builds a temporary tree, runs one scan with include and exclude
 * patterns, and compares the sorted results. The checker tests call isIncluded directly, showing
 * how "*", "?", "**" and case sensitivity behave. Expected paths are written with '/' and turned
 * into the platform separator by p.
 */
package com.priretec.util.fs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirScanerTest {

    @TempDir
    Path tmp;

    /**
     * Sorts in place and returns the same array, so assertArrayEquals compares contents without
     * depending on the order the scanner reports them in.
     */
    static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    /**
     * For example, "lib/ext/b.jar" becomes "lib\ext\b.jar" on Windows and is left as it is where
     * the separator is '/'.
     */
    static String p(String path) {
        return path.replace('/', File.separatorChar);
    }

    @Test
    void scanKeepsIncludedAndDropsExcludedNames() throws Exception {
        Files.createDirectories(tmp.resolve("lib/ext"));
        Files.createDirectories(tmp.resolve("doc"));
        for (String f : new String[] {"lib/a.jar", "lib/ext/b.jar", "lib/ext/old.bak", "doc/readme.txt", "top.jar"}) {
            Files.writeString(tmp.resolve(f), f);
        }
        DirScaner ds = new DirScaner();
        ds.setBasedir(tmp.toFile());
        // By the assertions, "lib/" takes everything under lib at any depth, while "*.jar" matches
        // only top.jar at the top level; doc/readme.txt matches neither and shows up in no list.
        ds.setIncludes("lib/, *.jar");
        ds.setExcludes("**/*.bak");
        ds.scan();

        assertArrayEquals(new String[] {p("lib/a.jar"), p("lib/ext/b.jar"), "top.jar"}, sorted(ds.getIncludedFiles()));
        assertArrayEquals(new String[] {p("lib/ext/old.bak")}, ds.getExcludedFiles());
        assertArrayEquals(new String[] {"lib", p("lib/ext")}, sorted(ds.getIncludedDirectories()));
    }

    @Test
    void wildcardsStayInsideOnePathElement() {
        FileNameChecker checker = new FileNameChecker("*.txt, a?c/**/x.*", "");
        assertEquals(true, checker.isIncluded("note.txt"));
        // "*" does not cross a separator, so "*.txt" fails on a name one directory down.
        assertEquals(false, checker.isIncluded(p("sub/note.txt")));
        assertEquals(true, checker.isIncluded(p("abc/x.dat")));
        assertEquals(true, checker.isIncluded(p("abc/d/e/x.dat")));
        // "?" stands for exactly one character, so "abbc" has one character too many for "a?c".
        assertEquals(false, checker.isIncluded(p("abbc/x.dat")));
    }

    @Test
    void caseIsIgnoredOnlyWhenAsked() {
        FileNameChecker checker = new FileNameChecker("*.TXT", "");
        assertEquals(false, checker.isIncluded("a.txt"));
        checker.setCaseInsensitive(true);
        assertEquals(true, checker.isIncluded("a.txt"));
    }
}
