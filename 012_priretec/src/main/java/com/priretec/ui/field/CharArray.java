package com.priretec.ui.field;

/**
 * CharArray
 */
public class CharArray {

    public static final char NULL = '\u0000';

    private int leftMargin;
    private int rightMargin;
    private char nullChar;

    // лучше отказаться
    public char[] getArray() {
	return data;
    }

    private char[] data;

    private CharArray() {
    }

    public CharArray(int len) {
	this(len, NULL);
    }

    public CharArray(int len, char nullChar) {
	data = new char[len];
	this.nullChar = nullChar;
	leftMargin = 0;
	rightMargin = 0;
	clear();
    }    

    public void setLeftMargin(int leftMargin) {
	if (leftMargin >= 0 && leftMargin < data.length) {
	    this.leftMargin = leftMargin;
	}
    }

    public char get(int i) {
	return data[i];
    }

    public boolean set(int i, char c) {
	if (i >= 0 && i < data.length) {
	    data[i] = c;
	    return true;
	}
	return false;
    }

    public int length() {
	return data.length;
    }

    public int lengthFrom(int start) {
	if (start < 0) {
	    return data.length;
	}
	int len = 0;
	for (int i = start; i < data.length; i++) {
	    if (data[i] != nullChar) {
		len++;
	    } else {
		break;
	    }
	}
	return len;
    }

    public int lengthBefore(int end) {
	if (end >= data.length) {
	    end = data.length;
	}
	int len = 0;
	for (int i = 0; i < end; i++) {
	    if (data[i] != nullChar) {
		len++;
	    }
	}
	return len;
    }

    public int length(int begin, int len, boolean includeNullChar) {
	if (begin < 0) {
	    len += begin;
	    begin = 0;
	}
	if (len < 0) {
	    return len;
	}
	if (begin + len > data.length) {
	    return len;
	}
	if (begin < 0) {
	    begin = 0;
	}
	else if (begin >= data.length) {
	    begin = data.length -1;
	}
	if (begin + len > data.length) {
	    len = data.length - begin - 1;    
	}
	int n = len;
	if (!includeNullChar) {
	    for (int i = 0; i < n && data[i + begin] == nullChar; i++) {
		len--;
	    }
	}
	return len;
    }

    public StringBuffer append(StringBuffer buf, int begin, int len, boolean includeNullChar) {
	return append(buf, begin, len, includeNullChar, NULL);
    }

    public StringBuffer append(StringBuffer buf, int begin, int len, boolean includeNullChar, char def) {
	if (begin < 0) {
	    len += begin;
	    begin = 0;
	}
	if (len <= 0) {
	    return buf;
	}
	if (begin + len > data.length) {
	    return buf;
	}
	if (!includeNullChar) {
	    int l = len;
	    for (int i = 0; i < len && data[begin + i] == nullChar; i++) {
		l--;
	    }
	    begin = begin + len - l;
	    len = l;
	}
	return append(buf, begin, len, def);
    }

    public StringBuffer append(StringBuffer buf, int begin) {
	return append(buf, begin, NULL);
    }

    public StringBuffer append(StringBuffer buf, int begin, char def) {
	return append(buf, begin, data.length - begin, def);
    }

    public StringBuffer append(StringBuffer buf, int begin, int len) {
	return append(buf, begin, len, NULL);
    }

    public StringBuffer append(StringBuffer buf, int begin, int len, char def) {
	if (begin < 0) {
	    len += begin;
	    begin = 0;
	}
	if (len < 0) {
	    return buf;
	}
	if (begin + len > data.length) {
	    return buf;
	}
	//  если эквивалент null-символу равен 0
	if (def == NULL) {
	    buf.append(data, begin, len);
	} else {
	    int end = begin + len;
	    for (int i = begin; i < end; i++) {
		if (data[i] == nullChar) {
		    buf.append(def);
		} else {
		    buf.append(data[i]);
		}
	    }
	}
	return buf;
    }

    public void clear() {
	clear(0, data.length);
    }

    public void clear(int begin, int end) {
	for (int i = begin; i < end; i++) {
	    if (i >= 0 && i < data.length) {
		data[i] = nullChar;
	    }
	}
    }

    public void clear(int begin, int end, char c) {
	for (int i = begin; i < end; i++) {
	    if (i >= 0 && i < data.length && data[i] != c) {
		break;
	    }
	    if (i >= 0 && i < data.length) {
		data[i] = nullChar;
	    }
	}
    }

    public int getStartOffset() {
	return getStartOffset(NULL);
    }

    public int getStartOffset(char c) {
	int len = leftMargin;
	for (; len < data.length && (data[len] == this.nullChar || data[len] == c) ; len++);
	return len;
    }

    public int getEndOffset() {
	return getEndOffset(NULL);
    }

    public int getEndOffset(char c) {
	int len = data.length - rightMargin - 1;
	for (; len >= 0 && (data[len] == this.nullChar || data[len] == c) ; len--);
	return len;
    }

    // сдвигает head  на len символов назад в начало
    public boolean rollLeft(int leftOffset, int len) {
	if (len == 0) {
	    return true;
	}
	if (len > leftOffset) {
	    leftOffset = len;
	}
	int begin = getStartOffset() - leftMargin;
	if (begin < len) {
	    return false;
	}
	int k = len;
	for (int i = 0; i <= leftOffset - len; i++) {
	    if (k < data.length) {
		data[i] = data[k];
	    } else {
		data[i] = nullChar;
	    }
	    k++;
	}
	return true;
    }

    // сдвигает head  на len символов вперед
    public boolean rollRight(int rightOffset, int len) {
	return rollRight(rightOffset, len, '\u0000');
    }

    public boolean rollRight(int rightOffset, int len, char c) {
	if (len == 0) {
	    return true;
	}
	if (len > rightOffset) {
	    rightOffset = len;
	}
	int end = getEndOffset(c) + rightMargin;
	if (data.length - end <= len) {
	    return false;
	}

	int k = data.length - len -1;
	for (int i = data.length - 1; i > rightOffset - len; i--) {
	    if (k >= 0) {
		data[i] = data[k];
	    } else {
		data[i] = nullChar;
	    }
	    k--;
	}
	return true;
    }

    public void clearRight(int offset, int len) {
	if (len <= 0 || offset + len > data.length) {
	    return;
	}
	int k = offset - 1;
	for (int i = offset + len - 1; i >= 0; i--) {
	    if (k >= 0) {
		data[i] = data[k];
	    } else {
		data[i] = nullChar;	
	    }
	    k--;
	}
    }

    public void clearLeft(int offset, int len) {
	if (len <= 0) {
	    return;
	}
	int k = offset + len;
	for (int i = offset; i < data.length; i++) {
	    if (k < data.length) {
		data[i] = data[k];
	    } else {
		data[i] = nullChar;	
	    }
	    k++;
	}
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < data.length; i++) {
	    if (data[i] == nullChar) {
		buf.append('.');
	    } else {
		buf.append(data[i]);
	    }
	}
	return buf.toString();
    }

} // end CharArray
