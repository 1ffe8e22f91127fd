package com.priretec.ui;

/**
 * A node of a singly linked list of segments over one shared char array. start is inclusive and
 * end exclusive, so length is end minus start.
 */
public class TextSegment {

    /**
     * текст.
     */
    char[] text = null;

    /**
     * позиция начала.
     */
    int start = 0;

    /**
     * позиция окончания.
     */
    int end = 0;

    /**
     * ширина.
     */
    int width = 0;

    /**
     * следующий фрагмент.
     */
    TextSegment nextSegment = null;

    /**
     * Конструктор.
     */
    public TextSegment(char[] txt) {
        this(0, txt);
        end = txt.length;
    }

    /**
     * Конструктор.
     */
    public TextSegment(int index) {
        this(index, null);
    }

    /**
     * Конструктор.
     */
    public TextSegment(int index, char[] txt) {
        // A new segment starts empty, with both start and end at index.
        end = index;
        start = index;
        text = txt;
    }

    /**
     * Установить позицию окончания фрагмента.
     */
    public void setIndex(int i) {
        end = i;
    }

    /**
     * Закончить фрагмент и создать следующий.
     */
    public TextSegment setEnd(int i) {
        if (text == null) {
            return null;
        }

        end = i;

        // The next segment skips the separator at i and runs to the end of the text. For "ab cd",
        // setEnd(2) leaves "ab" as [0,2) and makes "cd" as [3,5). When i is at or past the text
        // length, no segment is made and the current next is returned.
        if (text != null && text.length > i) {
            nextSegment = new TextSegment(i + 1, text);
            nextSegment.setIndex(text.length);
        }

        return nextSegment;
    }

    /**
     * Задать следующий фрагмент.
     */
    public void setSegment(TextSegment next) {
        // A self link is refused because the next() walks in count, maxLength and print would then
        // never end.
        if (next != this) {
            nextSegment = next;
        }
    }

    /**
     * Создать следующий.
     */
    public TextSegment createNext() {
        int i;

        //  Найти пробел:
        //
        for (i = end; i < text.length; i++) {
            if (text[i] == ' ') {
                break;
            }
        }

        return createNext(i);
    }
    
    /**
     * Создать следующий.
     */
    public TextSegment createNext(int index) {
        // Replaces any existing next segment, dropping the rest of the old chain.
        this.setSegment(new TextSegment(index, text));
        return next();
    }
    
    /**
     * Вернуть позицию начала фрагмента.
     */
    public int getStartIndex() {
        return start;
    }

    /**
     * Вернуть позицию конца фрагмента.
     */
    public int getEndIndex() {
        return end;
    }

    /**
     * Вернуть следующий фрагмент.
     */
    public TextSegment next() {
        return nextSegment;
    }

    /**
     * Вернуть номер фрагмента с максимальной длиной.
     */
    public int maxLengthIndex() {
        // Numbers are 1-based and ties keep the earlier segment, so lengths 2, 5, 5 give 2.
        int i = 0;
        int count = 0;
        int max = length();
        TextSegment ts = next();
        while (ts != null) {
            count++;
            if (max < ts.length()) {
                max = ts.length();
                i = count;
            }
            ts = ts.next();
        }

        return i + 1;
    }

    /**
     * Вернуть максимальную длину фрагментов.
     */
    public int maxLength() {
        if (nextSegment == null) {
            return length();
        } else {
            return Math.max(length(), next().maxLength());
        }
    }

    /**
     * Вернуть количество всех фрагментов.
     */
    public int count() {
        int i = 1;
        TextSegment ts = next();
        while (ts != null) {
            i++;
            ts = ts.next();
        }

        return i;
    }

    /**
     * Вернуть полное строковое представление фрагмента.
     */
    public String toString() {
        try {
            return new String(text, start, length());
        } catch (Exception e) {
            return "TextSegment " + start + ":" + end + "<" + new String(text) + ">";
        }
    }

    /**
     * Вернуть текст фрагмента по номеру.
     */
    public String getText(int i) {
        TextSegment s = this;
        // Numbers are 1-based, and 0 or 1 return this segment. A number past the last segment ends
        // in a NullPointerException.
        i--;
        while (i > 0) {
            s = s.next();
            i--;
        }

        return s.toString();
    }

    /**
     * Вернуть длину фрагмента.
     */
    public int length() {
        return end - start;
    }

    /**
     * Вернуть полный текст.
     */
    public String getAllText() {
        return new String(text, 0, text.length);
    }

    /**
     * Вернуть текст от начала фрагмента до конца.
     */
    public String getMyText() {
        // Ignores end and runs to the end of the whole text.
        return new String(text, start, text.length - start);
    }

    /**
     * Вернуть ширину фрагмента.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Установить ширину фрагмента.
     */
    public void setWidth(int w) {
        width = w;
    }

    /**
     * Вывести в стандартный поток.
     */
    public void print() {
        TextSegment s = this;
        System.out.println("" + count() + " <" + getAllText() + ">");
        while (s != null) {
            System.out.println("\t" + s.getStartIndex() + ":" + s.getEndIndex() + " = " + s.getWidth()
                    + " [" + s + "]");
            s = s.next();
        }
    }
}
