/*
 * British formatter; setValute also builds a six-digit unit group from the valute's unit name.
 */
package com.priretec.util.sum2str;

public class Sum2StrEnGB extends Sum2Str
{
    public void setValute(Valute val)
    {
        super.setValute(val);
        valGroup = new GroupEnGB(val.getUnitCardinal());
    }
}
