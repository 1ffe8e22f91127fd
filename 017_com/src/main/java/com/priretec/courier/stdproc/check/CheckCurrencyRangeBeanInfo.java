/*
 * Describes CheckCurrencyRange to JavaBeans introspection. It gives a hidden bean descriptor with
 * a display name, a list category and a property order, plus descriptors for from, to and
 * allowEmpty. Both classes are looked up by name and cached in static fields, so they load on
 * first use and later instances reuse them.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CheckCurrencyRangeBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    /**
     * Resolved when each BeanInfo is constructed; the first instance fills the static cache and
     * later ones read it.
     */
    Class bean = checkCurrencyRangeClass == null ?
            (checkCurrencyRangeClass = classForName("com.priretec.courier.stdproc.check.CheckCurrencyRange")) :
            checkCurrencyRangeClass;

    String name = "Процедура \"Проверка суммы на диапазон\"";

    static Class checkCurrencyRangeClass;
    static Class bigDecimalEditorClass;

    public BeanDescriptor getBeanDescriptor() {
          BeanDescriptor desc = new BeanDescriptor(bean);
          desc.setDisplayName(name);
          desc.setShortDescription(name);
          // "ListDescription" and "PropertyOrder" are custom keys in the descriptor's attribute
          // table for whatever tool reads them; the names in the order must match the property
          // names built below.
          desc.setHidden(true);
          desc.setValue("ListDescription","Процедуры");
          desc.setValue("PropertyOrder",new String[]{"from","to","allowEmpty"});
          return desc;
    }


  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      Vector list = new Vector();
      PropertyDescriptor pd;

      // PropertyDescriptor finds getFrom and setFrom on the bean by name and throws
      // IntrospectionException if either is missing; the same holds for to and for the
      // isAllowEmpty/setAllowEmpty pair.
      pd = new PropertyDescriptor("from",bean);
      pd.setDisplayName("Минимум");
      // The bounds are edited with BigDecimalEditor; allowEmpty gets no explicit editor, so the
      // normal property editor lookup for boolean applies.
      pd.setPropertyEditorClass( bigDecimalEditorClass == null ?
                                (bigDecimalEditorClass = classForName("com.priretec.beans.editors.BigDecimalEditor")) :
                                 bigDecimalEditorClass);
      list.addElement(pd);

      pd = new PropertyDescriptor("to",bean);
      pd.setDisplayName("Максимум");
      pd.setPropertyEditorClass( bigDecimalEditorClass == null ?
                                (bigDecimalEditorClass = classForName("com.priretec.beans.editors.BigDecimalEditor")) :
                                 bigDecimalEditorClass);
      list.addElement(pd);

      pd = new PropertyDescriptor("allowEmpty",bean);
      pd.setDisplayName("Разрешать пустые значения");
      list.addElement(pd);


      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.copyInto(rv);
      return rv;
    }
    catch(IntrospectionException e) {
      // An introspection failure here means the bean and these names disagree, so it is raised as
      // an Error instead of returning an empty array.
      throw new Error(e.toString());
    }
  }

  /**
   * Index 0 is the first descriptor built above, "from".
   */
  public int getDefaultPropertyIndex() {
            return 0;
          }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
   * original as its cause, which lets field initializers call it.
   */
  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch(ClassNotFoundException classnotfoundexception)
    {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
    }
  }

}
