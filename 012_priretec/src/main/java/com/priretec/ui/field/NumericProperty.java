/*
 * Parses a numeric mask into digit counts, group size, sign and zero-padding flags, and answers
 * the layout questions the numeric document and its elements ask. Lengths derived from these
 * fields size both the data array and the visible text. show and showZero set the display mode at
 * run time, and the copying constructor carries the separator and point characters across mask
 * changes.
 */
package com.priretec.ui.field;

/** Свойства числового текстового поля.
*/
public class NumericProperty{
    private char groupSeparator = ' ';
    private char pointChar = '.';
    private char signChar = '-';
    private int groupLen;
    /**
     * These defaults hold only for the no-argument constructor; update resets intLen, fractLen,
     * groupLen and signChar.
     */
    private int intLen = 12;
    private int fractLen;
    private boolean zeroBefore;
    private boolean zeroAfter;
    /**
     * show is display mode; together with showZero false it lets NumericElement render an empty
     * value as nothing.
     */
    private boolean show;
    private boolean showZero;
    
    public NumericProperty(){
        groupLen = 3;
        fractLen = 6;
        zeroBefore = false;
        zeroAfter = false;
        
        show = true;
        showZero = true;
    }
    
    public String toString(){
        
        // Rebuilds a mask-like description; the mask "-3'12i.2i" with default characters gives
        // "-3'12i.2i [ ] [.]".
        return (signChar == 0 ? "" : "" + signChar) +
               (groupLen > 0 && groupLen != intLen ? groupLen + "'" : "") +
               (zeroBefore ? "0" : "") + intLen + "i" +
               (fractLen > 0 ? "." + fractLen + "i" + (zeroAfter ? "0" : "") : "") +
               " [" + groupSeparator + "] [" + pointChar + "]";
    }
    
    public NumericProperty(String mask){
        this();
        update(mask);
    }
    
    public NumericProperty(String mask, NumericProperty src){
        // Only the separator and point come from src; everything else comes from the mask.
        this(mask);
        setGroup(src.groupChar());
        setPoint(src.pointChar());
    }
    
    // ****************************  методы изменения  
    public void show(boolean b){ 
        show = b; 
    }

    public void showzero(boolean b){ 
        showZero = b; 
    }
    
	/**
	 * A zero char keeps the current character, so callers can pass 0 to leave it as is.
	 */
	public void setGroup(char c){ if (c != 0) groupSeparator = c; }
	public void setPoint(char c){ if (c != 0) pointChar = c; }

    
    public int length(){
        // Adds one separator per group once there is more than one group, the point when there is
        // a fraction, and one position for a '+' or '-' sign. Example: "-3'12i.2i" gives 12 + 4 +
        // 3 + 1 = 20.
        return  intLen +
                (groupCount() > 1 ? groupCount() : 0) +
                (fractLen > 0 ? fractLen + 1 : 0) +
                (signChar() == '+' || signChar == '-' ? 1 : 0);
    }

    public int getLen(){ return  intLen + fractLen; }
    
    /**
     * Integer cells rounded up to whole groups: 12 digits in groups of 5 give 15.
     */
    public int getIntLen(){ return groupLen * groupCount(); }

    public int getIntPartLen(){ return intLen; }
    
    public int getFractLen(){ return fractLen; }

    
    public int getGroupLen(){ return groupLen; }
    public int groupCount(){
        if (intLen == 0) return 0;
        
        if (groupLen == 0) return 1;
        
        // Ceiling of intLen divided by groupLen.
        return intLen / groupLen + (intLen % groupLen == 0 ? 0 : 1);
    }
    
    public int getDataLen(){ return groupLen * groupCount() + fractLen; }

    public boolean withStartsZero(){ return zeroBefore; }
    
    public boolean withEndsZero(){ return zeroAfter; }

    // ****************************  методы опроса
    public boolean isNumPoint(char c){ return c == '.' || c == ','; }
    public boolean isSignChar(char c){ return c == '-' || c == '+'; }

    public boolean isGroupChar(char c){ return c == '\''; }

    public boolean show(){ return show; }    
    public boolean showZero(){ return showZero; }
    
	public char signChar(){ return signChar;}
	public char groupChar(){ return groupSeparator; }
	public char pointChar(){ return pointChar; }

	
    // ****************************  вспомогательные методы
	private void update(String mask){
        // Digits collect in numLine until a following character uses them as a count; any other
        // non-digit discards them.
        StringBuffer numLine = new StringBuffer();
        boolean afterInt = false;
        intLen = 0;
        fractLen = 0;
        groupLen = 0;
        signChar = 0;

        for(int i = 0; i < mask.length(); i++){
            char c = mask.charAt(i);

            int len;
            
            if (Character.isDigit(c)){
                // A '0' that starts a number is a padding flag, before or after the point, not a
                // digit.
                if (c == '0' && numLine.length() == 0){
                    if (afterInt) zeroAfter = true;
                    else
                    zeroBefore = true;
                }else
                    numLine.append(c);
            }else{
                len = 1;

                if (isSignChar(c)) signChar = c;
				else
				if (isGroupChar(c)){
				    // The number before the mark is the group size; with no number the parse fails
				    // and the size becomes 3.
				    len = 0;
				    try{
	                    groupLen = Integer.parseInt(numLine.toString());
				    }catch(Exception eg){
				        groupLen = 3;
				    }
				}else
				if (c == 'i' || c == 'I' || c == '#'){
                    len = 0;

                    // '#' and a bare 'i' each count one digit, while "12i" counts twelve, added to
                    // the fraction side once the point has been seen.
                    if (numLine.length() == 0 || c == '#') len = 1;
                    else
                    try{
                        len = Integer.parseInt(numLine.toString());
                    }catch(Exception ei){
                        len = 0;
                    }

                    if (afterInt) fractLen += len;
                    else intLen += len;
                }else
                if (isNumPoint(c)) afterInt = true;
                else
                if (c == '~' && fractLen > 0) showZero = false;

                // Every non-digit ends the current number; '~' hides zeros only after some
                // fraction digits were counted.
                numLine.delete(0, numLine.length());
            }
        }
        
        // A mask of digits only, such as "8", means that many integer digits.
        if (intLen == 0 && fractLen == 0 && numLine.length() > 0)
            try{
                intLen = Integer.parseInt(numLine.toString());
            }catch(Exception ei){}

        // Without a group mark the whole integer part is one group, so no separators are counted.
        if (groupLen == 0) groupLen = intLen;
	}
}
