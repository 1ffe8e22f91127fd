package com.priretec.courier.ext.okdp.expense;

import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Объект-контейнер поля данных и всех статей затрат документа,
 * имеющий в своем составе дочерний контейнер таких же объектов.
 */
public abstract class ExpenseData {

  /**
   * Массив дочерних объектов данных 
   */
  protected List<ExpenseData> childs;

  /**
   * @return массив дочерних объектов данных 
   */
  public List<ExpenseData> getChilds() {
    return childs;
  }
  
  /**
   * @param childs массив дочерних объектов данных 
   */
  public void setChilds(List<ExpenseData> childs) {
    this.childs = childs;
  }
  
  /**
   * @return признак отсутствия данных в структуре
   */
  public boolean isEmpty() {
    // Empty when there are no children, or when every child is empty; the loop stops at the first
    // non-empty child. A node without children therefore counts as empty.
    boolean rc = true;
    if (childs!=null){
      Iterator<ExpenseData> it = childs.iterator();
      for(;rc && it.hasNext();rc=it.next().isEmpty());
    }
    return rc;
  }


  //**********************************************************************

  protected static final BigDecimal ZERO = new BigDecimal(0);

  /**
   * Подсчитать сумму характеристики всех дочерних статей затрат
   * @param nameProperty - имя расчетного поля статьи
   * @return сумму числовых полей так, как это определяет <code>BigDecimal</code>
   */
  protected BigDecimal calculateChildSum(String nameProperty) 
    throws Exception
  {
    BigDecimal calc;
    if (childs!=null && !childs.isEmpty()){
      // The getter is looked up once, on the first child's class, so every child must have a
      // matching getter.
      Object o = childs.get(0);
      calc = calculateSum(childs.iterator(), o.getClass(), nameProperty);
    }else{
      calc = ZERO;
    }
    return calc;
  }

  private BigDecimal calculateSum(
    Iterator<ExpenseData> itChilds, Class<?> childrenClass, String nameProperty) 
    throws Exception
  {
    Method methodRead = getReadMethod(childrenClass, nameProperty);
    BigDecimal itog = ZERO;
    // A property that has no getter gives a sum of zero.
    if (methodRead!=null){
      while (itChilds.hasNext()){
        Object o = itChilds.next();
        o = methodRead.invoke(o);
        // Null values and values whose text BigDecimal cannot parse are skipped. Example: "12.5",
        // null and "3" sum to 15.5.
        if (o!=null){
          try{
            BigDecimal sum = new BigDecimal(o.toString());
            itog = itog.add(sum);
          }catch(Exception exc){
          }
        }
      }
    }
    return itog;
  }

  private Method getReadMethod(
    Class<?> beanClass, String nameProperty) 
    throws Exception
  {
    return getBeanProperty(beanClass, nameProperty).getReadMethod();
  }


  private PropertyDescriptor getBeanProperty(
    Class<?> beanClass, String nameProperty) 
    throws Exception
  {
    BeanInfo   beanInfo = Introspector.getBeanInfo(beanClass);
    PropertyDescriptor[] beanProperty = beanInfo.getPropertyDescriptors();
    for (int i = 0; i < beanProperty.length; i++){
      if (beanProperty[i].getName().equals(nameProperty))
          return beanProperty[i];
    }
    return null;
  }

  /**
   *  Предоставить значение поля данных 
   * @param nameProperty - наименование поля
   * @return значение поля, если не обнаружено, возвращается null
   */
  public Object getProperty(String nameProperty){
    // Returns null for an unknown name and for any failure of the getter.
    try{
      Method methodRead = getReadMethod(getClass(), nameProperty);
      return methodRead.invoke(this);
    }catch(Exception exc){
      return null;
    }
  }

  /**
   * Установить новое значение поля. Если поле не установлено (не найдено),
   * функция просто возвращает управление
   * @param nameProperty - наименование поля
   * @param value - значение поля
   */
  public void setProperty(
    String nameProperty, Object value)
    throws Exception 
  {
    // An unknown property name is ignored without an error.
    PropertyDescriptor desc = getBeanProperty(getClass(), nameProperty);
    setProperty(desc, value);
  }

  private void setProperty(
    PropertyDescriptor desc, Object value) 
    throws Exception
  {
    if (desc==null)
      return;

    Class<?> type = desc.getPropertyType();

    // Conversion runs only when the value is not already of the property type. Null is passed to
    // the setter as is.
    if (value!=null && !type.isInstance(value))
        value = translateValue(value, type);

    Method m = desc.getWriteMethod();

    try{
      m.invoke(this, value);
    }catch (Exception exc){
      throw new Exception("Ошибка сохранения данного "+value+
                          " класс "+(value!=null ? value.getClass().getName() : "null")+" в поле "+desc.getName()+
                          " объекта "+getClass().getName(), exc);
    }
  }

  private Object translateValue(Object value, Class<?> type) 
    throws Exception
  {
    // Dates are parsed by the document's "Date" field type. Number types get a decimal comma
    // turned into a dot and are trimmed, so " 1,5" becomes "1.5". Other types need a public String
    // constructor.
    String text = value.toString();
    boolean isNumber = Number.class.isAssignableFrom(type);
    boolean isDate = Date.class.isAssignableFrom(type);

    if  (isDate){
      return DocFieldType.getFieldType("Date").string2Object(text);
    }

    if (isNumber)
        text = text.replace(',','.').trim();

    Constructor<?> creator = type.getConstructor(String.class);

    try{
      return creator.newInstance(text);
    }catch (Exception exc){
      // преобразуем строку в число, в случае неудачи записываем 0
      if (isNumber){
        Msg.logMessage("Неправильный формат числа: "+text);
        return creator.newInstance("0");
      }
      throw exc;
    }
  }


  //**********************************************************************

  /**
   * Подсчитать данные объекта по расчетным правилам.
   * @param strategy - информация о структуре объекта
   */
  public void calculate(Strategy.ExpenseInfo strategy) 
    throws Exception
  {
    // Each field that has a child field gets the sum of that field over the children. Children
    // must already be calculated, so the caller goes bottom-up.
    Iterator<Strategy.FieldInfo> it = strategy.iterator();

    while (it.hasNext()){
      Strategy.FieldInfo info = it.next();
      if (info.isCalculate())
        setProperty(info.getField(), calculateChildSum(info.getChildField()));
    }
  }


  /**
   * Проверить значение поля. Всегда возвращает true.
   */
  public boolean isGood(String proprtyName){
    return true;
  }


  /**
   * Проверить, что оба числа заданы и равны.
   */
  public boolean isGood(BigDecimal first, BigDecimal second){
    // compareTo ignores scale, so 1.0 and 1.00 are equal, unlike with equals.
    return (first!=null && second!=null && first.compareTo(second)==0);
  }
  
  /**
   * Проверить данный объект на дубли в переданном списке затрат.
   * Дублем является запись со статьей равной данной. Если такая запись 
   * в проверяемом списке не обнаруживается, 
   * то не возбуждается исключение и возвращается управление
   * @param list - список затрат, среди которых ведется проверка
   * @throws ECheckFailed проверяемая запись является дублем
   */
  public void testDuplicate(List<ExpenseData> list)
    throws ECheckFailed
  {
    // Rows are numbered from 1. The scan stops once this object and an equal one have both been
    // seen. Matching is by identity for this row and by equals for the others.
    int i=0;
    int duplicate=0;
    int row=0;
    
    for (Iterator<ExpenseData> it = list.iterator();it.hasNext();){
      ExpenseData expense = it.next();
      if (expense==this){
        row=i+1;
      }else
        if (expense.equals(this)){
          duplicate = i+1;
        }
      
      if (row>0&&duplicate>0)
        break;
      
      i++;
    }
    
    if (duplicate>0)
      throw new ECheckFailed("Совпадение статей в строках "+duplicate+" и "+row);
  }

}
