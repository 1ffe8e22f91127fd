/*
 * Stores a masked number as a chain of up to four parts: sign, integer part and, when the mask has
 * a fraction, point and fractional part. The integer, point and fraction parts share one CharArray
 * sized from the property, and the index fields record which slots exist. Insertion walks the
 * chain, letting each part take the character or report how far the position steps over it.
 * Removal maps document offsets to part positions and deletes part by part, while append renders
 * the display text and toString the plain value.
 */
package com.priretec.ui.field;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.undo.UndoableEdit;

/** Элемент хранения строки.
*/
public class NumericElement extends ChainElement{
    private static final String DEF_NAME = "NumericElement";
    private String name;
    
    // для быстрого доступа к элеиентам
	private ChainElement[] map;
    /**
     * Digit storage shared by the integer, point and fraction parts: integer cells first, then
     * fraction cells starting at getIntLen().
     */
    private CharArray data_;
    private NumericProperty num;
    /**
     * Slot of each part, or -1 when absent; set by createMap.
     */
    private int SignIndex;
    private int IntIndex;
    private int PointIndex;
    private int FractIndex;
    
	public NumericElement(Document doc, NumericProperty np){
        super(doc);
        setName(DEF_NAME);
        setProperty(np);
	}

    // Методы интерфейса Element
    public String toString(){
        StringBuffer sb = new StringBuffer();
        
        if (SignIndex != -1 &&
            ((SignChainElement)map[SignIndex]).getSign() == '-') sb.append('-');
        
        
        // start is the first integer cell to print; when the zero-aware search gives a value at or
        // past the data length, the plain start offset is used instead.
        int start = data_.getStartOffset('0');

        if (start >= data_.length()){
            int i = data_.getStartOffset();
            
            if (start != i) start = i;
        }


        // ilen counts integer cells from start to the end of the integer area; an empty integer
        // part followed by a fraction prints as a leading '0'.
        int ilen = num.getIntLen() - start;
        int flen = 0;
        
        if (FractIndex != -1) flen = data_.lengthFrom(num.getIntLen());
        
    if (ilen > 0) data_.append(sb, start, num.getIntLen() - start);
    else
    if (flen > 0) sb.append('0');
        
    if (flen > 0){
        sb.append(num.pointChar());
        data_.append(sb, num.getIntLen(), flen, '0');
    }
        return sb.toString();
    }    
    
    public void setProperty(NumericProperty np){
        createMap(np);
    }
    
    public ElementPosition getPosition(int offset){
        int i = getElementIndex(offset);
        return new ElementPosition(i, map[i], offset);
    }
    
	public String getName(){ return name; }
	public void setName(String name){ this.name = name;}
    public void append(StringBuffer sb){
        
int fl = 0;
        
// blank means display mode with zeros hidden.
boolean blank = !num.showZero() && num.show();
int il = num.getIntLen() - data_.getStartOffset(blank ? 0 : '0');
        
    if (FractIndex != -1) fl = data_.lengthFrom(num.getIntLen());
        
// In blank mode an empty value renders nothing, not even the sign. Otherwise the point and
// fraction appear only when a point was entered and either digits follow it or zeros are shown.
if (!(fl <= 0 && il <= 0 && blank)){
    
    // знак
    
    if (SignIndex != -1 && map[SignIndex].getLenght() > 0)
        map[SignIndex].append(sb);

    // целая часть
    map[IntIndex].append(sb);

    // точка введена и есть дробная часть или разрешён показ нулей
if (PointIndex != -1 && map[PointIndex].getLenght() > 0 &&
(fl > 0 || num.showZero())){
        
        // точка
        map[PointIndex].append(sb);
        // дробная часть
        map[FractIndex].append(sb);
}

}

        
      }

	public int getStartOffset(){ return 0;}
	public int getEndOffset(){ return getLenght(); }
	/**
	 * Returns the first slot whose running end reaches offs, so an offset on a boundary belongs to
	 * the left part. Example: sign length 1 and integer length 3 give slot 0 for offset 1 and slot
	 * 1 for offset 2. Past the end, the last non-null slot is returned.
	 */
	public int getElementIndex(int offs){
        int len = 0;
        int i = 0;
        for(i = 0; i < map.length; i++){
            int l = 0;
            if (map[i] == null) break;
            
            l = map[i].getLenght();
            len += l;
    
            if (offs <= len) return i;
        }
        return i - 1;
    }
	public int getElementCount(){ return map.length; }
	public Element getElement(int i){ return map[i]; }
	public boolean isLeaf(){ return false; }
	

    // Методы базового класса ChainElement
        
	public int getLenght(){
        int len = 0;
        
        for(int i = 0; i < map.length; i++){
            if (map[i] != null) len += map[i].getLenght();
        }
		
		return len; 
	}

	

    /**
     * Returns how far the insert point moves, or a negative value when the character is rejected.
     */
    public int insert(int where, char c) throws BadLocationException{
        int ret = -1;
        int i = 0;
        int len = 0;
        int visited = 0;


/* если целая часть пуста, точка введена и ввод идёт после знака,
   то ввод начинается с точки
*/
if (data_.lengthBefore(num.getIntLen()) == 0 &&
    PointIndex != -1 && map[PointIndex].getLenght() > 0 &&
    where > (SignIndex != -1 ? map[SignIndex].getLenght() : 0)){
        i = PointIndex;
}

        
        for(; i < map.length; i++){
            if (map[i] == null) continue;

            // The first part that accepts the character ends the walk; the result adds the shifts
            // of the parts stepped over before it.
            ret = map[i].insert(where, c);
            if (ret != -1){
                len += ret;
                return len;
            }
            
            
            // A part that does not take the character says how far to step over it; a negative
            // answer rejects the character outright.
            ret = map[i].mayBePass(where, c);
            
            if (ret < 0) return ret;

            where += ret;
            len += ret;
            visited++;
        }
        
        // When no part accepts, the last step-over shift is returned.
        return ret;
	}
	/**
	 * Maps from and from + len to parts, deletes between them and returns the count the parts
	 * removed, which the document compares with len.
	 */
	public int remove(int from, int len) throws BadLocationException{

        int l = 0;
	    l = getElementIndex(from);
        
        ElementPosition start = new ElementPosition(l, map[l], from, num);
        l = getElementIndex(from + len);
	    ElementPosition end = new ElementPosition(l, map[l], from + len, num);
        
        remove(start, end);
        
        return end.getLen();
    }
    public UndoableEdit remove(ElementPosition start, ElementPosition end)
        throws BadLocationException{

        int len = 0;
        
        // Within one part only the span between the two local offsets goes. Otherwise the start
        // part is trimmed, middle parts are cleared whole, and the end part is trimmed after
        // end.reverse().
        if (start.getIndex() == end.getIndex())
            start.setLen(end.getLocalOffset() - start.getLocalOffset());

        len += start.remove();

        for(int i = start.getIndex() + 1; i < end.getIndex(); i++)
            len += map[i].remove();
        
        if (start.getIndex() != end.getIndex()){
            end.reverse();
            len += end.remove();
        }
        // The total is left in end for the caller to read.
        end.setLen(len);
        return null;
    }
    // ************************************  Вспомогательные функции
	private void createMap(NumericProperty np){
        // Rebuilds everything from np: indices reset, a fresh data array and new part objects, so
        // digits entered before are dropped.
        SignIndex = -1;
        IntIndex = -1;
        PointIndex = -1;
        FractIndex = -1;
        
        map = new ChainElement[4];
        num = np;
            
        data_ = new CharArray(num.getDataLen());
        
        // When groups do not divide the integer length exactly, the integer area is rounded up to
        // whole groups and the spare leading cells become a margin. Example: 10 digits in groups
        // of 3 give 12 cells and a margin of 2.
        if (num.getGroupLen() != num.getIntPartLen()) 
            data_.setLeftMargin(num.getDataLen() - num.getLen());

            // Sign and integer parts always exist, even when the mask has no sign character.
            map[0] = new SignChainElement(getDocument(), num.signChar());
            map[0].setParentElement(this);
            SignIndex = 0;

            map[1] = new IntPartChainElement(getDocument(), data_, num);
            map[1].setParentElement(this);
            // Each part is linked to its left neighbour and to this element as parent.
            map[1].setLeftElement(map[0]);
            IntIndex = 1;
            
            if (num.getFractLen() > 0){
                
                map[2] = new NumPointChainElement(getDocument(), data_, num);
                map[2].setParentElement(this);
                map[2].setLeftElement(map[1]);
                PointIndex = 2;
                
                map[3] = new FractPartChainElement(getDocument(), data_, num);
                map[3].setParentElement(this);
                map[3].setLeftElement(map[2]);
                FractIndex = 3;
            }
	}
}
