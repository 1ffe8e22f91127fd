package com.priretec.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Общие вспомогательные методы: тексты ошибок и сравнение массивов.
 */
public class Utility {

    private Utility() {
    }

    /**
     * Стек вызовов исключения (с причинами) в виде текста.
     * @param e исключение.
     * @return текст стека; пустая строка для null.
     */
    public static String getStackTraceAsString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Полное описание ошибки для журнала и отчёта: стек вызовов с причинами,
     * а для ошибок базы данных - и все следующие за ней ошибки
     * (SQLException.getNextException).
     * @param e исключение.
     * @return описание ошибки.
     */
    public static String getErrorDescription(Throwable e) {
        StringBuffer sb = new StringBuffer(getStackTraceAsString(e));
        if (e instanceof SQLException) {
            SQLException next = ((SQLException) e).getNextException();
            while (next != null) {
                sb.append(getStackTraceAsString(next));
                next = next.getNextException();
            }
        }
        return sb.toString();
    }

    /**
     * Список сообщений об ошибках одним текстом, по сообщению на строку.
     * @param failed сообщения (или объекты, описывающие ошибку).
     * @return текст; пустая строка для пустого списка.
     */
    public static String makeFailedMessage(Collection failed) {
        StringBuffer sb = new StringBuffer();
        if (failed != null) {
            for (Iterator it = failed.iterator(); it.hasNext();) {
                if (sb.length() != 0) {
                    sb.append('\n');
                }
                sb.append(it.next());
            }
        }
        return sb.toString();
    }

    /**
     * Поэлементное сравнение массивов символов (например, паролей).
     */
    public static boolean arrayEquals(char[] a1, char[] a2) {
        return Arrays.equals(a1, a2);
    }

    /**
     * Поэлементное сравнение массивов объектов (по equals).
     */
    public static boolean arrayEquals(Object[] a1, Object[] a2) {
        return Arrays.equals(a1, a2);
    }
}
