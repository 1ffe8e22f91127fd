/*
 * Models a one-character separator that exists only once entered: its length becomes 1 after input
 * and it renders the fixed character given at construction. Any character from DEF_POINT counts as
 * a separator when typed.
 */
package com.priretec.ui.field;

import javax.swing.text.Document;

public class PointChainElement extends ChainElement{
    private static final String DEFNAME = "PointElement";
    private static final String DEF_POINT = "-=+|\\/:;.'\" ";
    private static final String points = DEF_POINT;
    private char def;
    private String name = DEFNAME;
    private boolean input = false;
    public static boolean isPoint(char c){ return points.indexOf(c) != -1; }
    
    public PointChainElement(Document doc){
        this(doc, ':');
    }
    public PointChainElement(Document doc, char c){
        super(doc);
        def = c;
    }

    public void setName(String nm){ name = nm; }
    public String getName(){ return name; }
    
    public int getLenght(){ return (input ? 1 : 0); }

    /**
     * A separator character gives 0 when already present and where is past 0, else 1; any other
     * character gives -1. input is set for every non-negative where, whether or not c was
     * accepted.
     */
    public int insert(int where, char c){
        int res = -1;
        if (isPoint(c)){
            if (input && where > 0) res = 0;
            else
                res = 1;
        }else res = -1;
        
        if (where >= 0) input = true;
        return res;
    }
    public int mayBePass(int where, char c){
        // в 0-й позиции вводимая точка элемент не пропускает, иной символ пропускает
        int i = where < 1 && where >= 0 ? -1 : 0;
        
        if (!isPoint(c)) if (where > 0) i = 0;
        else
            i = 1;
        
        if (i != -1) input = true;
        return i;
    }


    public int remove(int from, int len){
        int l = 0;

        // Only a removal starting at 0 deletes it, counting one character.
        if (from == 0 && len > 0){ l = 1; input = false; }

        return l;
    }

    public void append(StringBuffer sb){
        if (input) sb.append(def);
    }
    
    public String toString(){
        return super.toString() + " <" + (input ? "." : "") + ">";
    }
    
}
