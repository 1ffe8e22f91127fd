/*
 * Keeps an ordered list of phone numbers and hands them out in turn, wrapping to the start. After
 * a successful call, setSuccessPhone can move that number to the front and restarts the turn from
 * the first entry. The turn position is transient, so it is not serialized.
 */
package com.priretec.courier.si.transport;

import java.io.Serializable;
import java.util.Vector;

public class PhoneNumberList implements Serializable {
    static final long serialVersionUID = -3385877150777974910L;

    private Vector list;
    private boolean moveSuccessTop;
    
    public PhoneNumberList() {
    }

    /**
     * Creates an empty list on first access so callers can add to it; getNextNumber does not, and
     * returns null while the list is unset.
     */
    public Vector getList() {
        if (list == null) list = new Vector();
        return list;
    }

    public void setList(Vector _list) {
        this.list = _list;
    }
    
    public boolean isMoveSuccessTop() {
        return moveSuccessTop;
    }

    public void setMoveSuccessTop(boolean b) {
        moveSuccessTop = b;
    }

    private transient int index = 0;
    
    /**
     * Returns the entry at index, then advances with wraparound; with three numbers, successive
     * calls give entries 0, 1, 2, 0. The reset before reading covers a list that shrank since the
     * last call.
     */
    public String getNextNumber() {
        if (list == null || list.size() == 0) return null;
        if (index >= list.size()) index = 0;
        String phone = (String) list.elementAt(index);
        index ++;
        if (index >= list.size()) index = 0;
        return phone;
    }
    
    public void setSuccessPhone(String phone) {
        // если удачный номер не на первом месте, то переставляем 
        if (moveSuccessTop && list != null && list.size() > 1) {
            list.removeElement(phone);
            list.insertElementAt(phone, 0);
        }
        index = 0; //при следующей попытке начнем с первого
    }

}
