package com.priretec.util.fs;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Образец имени файла/каталога относительно базового каталога:
 * "*" - любые символы внутри одного элемента пути, "?" - один такой символ,
 * "**" - любое число элементов пути (в т.ч. ни одного).
 * Например, "lib" + File.separator + "**" подходит и для "lib", и для всего, что лежит под ним.
 */
public class RE {
    private Pattern pattern;

    public RE(String wildcard) {
        String sep = Pattern.quote(File.separator);
        String notSep = "[^" + (File.separatorChar == '\\' ? "\\\\" : File.separator) + "]";
        StringBuilder sb = new StringBuilder();
        int len = wildcard.length();
        for (int i = 0; i < len; i++) {
            char c = wildcard.charAt(i);
            if (c == '*' && i + 1 < len && wildcard.charAt(i + 1) == '*') {
                i++;
                if (i + 1 < len && wildcard.charAt(i + 1) == File.separatorChar) {
                    // "**/" - ноль или более каталогов
                    i++;
                    sb.append("(?:.*").append(sep).append(")?");
                } else {
                    sb.append(".*");
                }
            } else if (c == File.separatorChar && wildcard.startsWith("**", i + 1) && i + 3 == len) {
                // "/**" в конце - сам каталог и всё под ним
                sb.append("(?:").append(sep).append(".*)?");
                i = len;
            } else if (c == '*') {
                sb.append(notSep).append('*');
            } else if (c == '?') {
                sb.append(notSep);
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        pattern = Pattern.compile(sb.toString(), Pattern.DOTALL);
    }

    /**
     * @return true, если имя целиком подходит под образец
     */
    public boolean match(String name) {
        return pattern.matcher(name).matches();
    }
}
