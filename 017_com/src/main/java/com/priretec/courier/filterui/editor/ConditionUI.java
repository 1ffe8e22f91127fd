/*
 * A clickable label showing the current comparison condition for a ComparatorUI. Clicking pops up
 * a menu of the conditions the comparator allows for the current value class, placed just above
 * the click point. Choosing a condition updates the label and writes it into the comparator. The
 * label index is one higher than the comparator's condition number. setComparator must come before
 * setType, since setType reads conditions from the comparator.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.AbstractComparator;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class ConditionUI extends JLabel implements MouseListener{
    
    /**
     * Condition texts shared with AbstractComparator. The first character of each is returned by
     * getCondition, and sel indexes this array.
     */
    private static String[] cond = AbstractComparator.s;
    private int sel;
    private boolean enabled = true;
    private boolean isShowMenu = true;
    private ComparatorUI comparator;
    private Class curClass;
    
    private static Insets insets= new Insets(10,0,10,0);
    
    public ConditionUI(){
        super(cond[1]);
        sel=1;
        addMouseListener(this);
    }
    public Insets getInsets(){return insets;}
    
    public void mouseClicked(MouseEvent e){
        if(enabled)showMenu(e.getPoint());
    }
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}
    
    public void setEnabled(boolean isEnabled){
        enabled = isEnabled;
    }
    /**
     * Returns only the first character of the selected condition text.
     */
    public char getCondition(){return cond[sel].charAt(0);}
    /**
     * Takes a label index; the comparator receives index minus one, so label index 1 becomes
     * comparator condition 0. Any exception from the comparator is swallowed, so the label still
     * changes.
     */
    public void setCondition(int condition){
        sel = condition;
        super.setText(cond[sel]);
        if(comparator!=null){
            try{
                comparator.getComparator().setCondition(condition - 1);
                comparator.repaint();
            }catch(Exception ex){}
        }
        repaint();
    }
    public void setComparator(ComparatorUI c){
        comparator = c;
        // Converts the comparator's condition to a label index by adding one, the inverse of
        // setCondition.
        if(comparator!=null)setCondition(comparator.getComparator().getCondition()+1);
    }
    public void setType(Class type,String advType){
        // DOCTYPE values get no popup menu, but setClass still checks and corrects the condition.
        if(advType!=null && advType.equals("DOCTYPE"))isShowMenu = false;
        else isShowMenu = true;
        setClass(type);
    }
    private void setClass(Class cls){
        curClass = cls;
        // If the current selection is not allowed for the new class, the first allowed index among
        // the four is chosen instead.
        boolean[] correct = comparator.getComparator().getCorrectConditions(cls);
        if(correct[sel]==false){
            int i;
            for(i=0;i<4;i++)if(correct[i]==true)break;
            setCondition(i);
        }
    }

    private void showMenu(Point p){
        if(comparator == null || isShowMenu==false)return;
        JPopupMenu menu = new JPopupMenu();
        boolean[] correct = comparator.getComparator().getCorrectConditions(curClass);
        if(correct[0]==true)menu.add(new LargerAction());
        if(correct[1]==true)menu.add(new EqualsAction());
        if(correct[2]==true)menu.add(new LessAction());
        if(correct[3]==true)menu.add(new ContainAction());
        menu.pack();
        // The menu is shown off-screen first so it is realised and has a height, then moved to end
        // just above the click point.
        menu.show(this,-100,-100);
        Point pt=getAbsoluteLocation(p);
        menu.setLocation((int)pt.getX()  ,(int)(pt.getY()-menu.getHeight()));
        return;
    }
    /**
     * Adds the locations of this label and of every ancestor, the window included, to the click
     * point, giving a point in the window's coordinate space.
     */
    private Point getAbsoluteLocation(Point pt){
        double x = pt.getX();
        double y = pt.getY();
        for(Component c=this;c!=null;c=c.getParent()){
            Point p = c.getLocation();
            x+=p.getX();
            y+=p.getY();
        }
        return new Point((int)x,(int)y);
    }
    private class LargerAction extends AbstractAction{
        public LargerAction(){
            super("> Больше");
        }
        public void actionPerformed(ActionEvent e){
            setCondition(2);
        }
    }
    private class EqualsAction extends AbstractAction{
        public EqualsAction(){
            super("= Равно");
        }
        public void actionPerformed(ActionEvent e){
            setCondition(1);
        }
    }
    private class LessAction extends AbstractAction{
        public LessAction(){
            super("< Меньше");
        }
        public void actionPerformed(ActionEvent e){
            setCondition(0);
        }
    }
    private class ContainAction extends AbstractAction{
        public ContainAction(){
            super("? Подстрока");
        }
        public void actionPerformed(ActionEvent e){
            setCondition(3);
        }
    }
}
