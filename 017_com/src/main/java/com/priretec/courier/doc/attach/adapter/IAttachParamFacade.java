package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;

import java.beans.PropertyChangeListener;

/**
 * Every operation comes in three overloads: by String name, by the AttachParams enum, and by an
 * AttachParam. The first two resolve the name through findParam and then delegate to the third, so
 * an unknown or null name fails with IllegalArgumentException before the attachment is touched.
 * Text forms convert to and from the parameter's declared type. A missing value reads as an empty
 * string, and empty text sets the value to null, which removes the parameter rather than storing
 * an empty entry. setParam requires the value to be an instance of the parameter's declared type
 * and throws IllegalArgumentException otherwise. Listeners are notified when a parameter gets a
 * new non-null value, keyed by the parameter's system name, with the attachment as event source.
 * Removal by null fires nothing. Adapters may treat some parameters specially: the text adapter
 * answers FileName with the attachment text.
 */
public interface IAttachParamFacade {

    //--------------------------------------------------------------
    //	Parameters Tools Section
    //--------------------------------------------------------------

    /**
     * Возвращает AttachParam по имени параметра
     * @param param String имя параметра
     * @return AttachParam 
     * @throws IllegalArgumentException
     */
	AttachParam findParam(String param) throws IllegalArgumentException ;

    /**
     * Возвращает AttachParam по имени параметра
     * @param param AttachParams имя параметра как перечисление
     * @return AttachParam
     * @throws IllegalArgumentException
     */
	AttachParam findParam(AttachParams param) throws IllegalArgumentException ;
	
    /**
     * Возвращает значение параметра в виде текста
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра
     * @return String текстовое значение параметра или пустая строка, если параметр равен null
	 * @throws IllegalArgumentException
     */
    String getTextParam( AttachData attach, String param ) throws IllegalArgumentException ;
    
    /**
     * Возвращает значение параметра в виде текста
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра как перечисление AttachParams
     * @return String текстовое значение параметра или пустая строка, если параметр равен null
	 * @throws IllegalArgumentException
     */
    String getTextParam( AttachData attach, AttachParams param ) throws IllegalArgumentException ;
    
    /**
     * Возвращает значение параметра в виде текста
     * @param attach вложение, параметр которого будет возвращен
     * @param param параметр, значение которого нужно вернуть
     * @return String текстовое значение параметра или пустая строка, если параметр равен null
     * @throws IllegalArgumentException
     */
	String getTextParam(AttachData attach, AttachParam param) throws IllegalArgumentException ;
    
    /**
     * Устанавливает значение параметра в виде текста
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра 
     * @param text текстовое значение параметра
     * @return Object значение параметра в его исходном типе 
     * @throws IllegalArgumentException
     */
    Object setTextParam( AttachData attach, String param, String text ) throws IllegalArgumentException ;

    /**
     * Устанавливает значение параметра в виде текста
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра как перечисление AttachParams
     * @param text текстовое значение параметра
     * @return Object значение параметра в его исходном типе 
     * @throws IllegalArgumentException
     */
	Object setTextParam(AttachData attach, AttachParams param,
			String text) throws IllegalArgumentException ;
    
    /**
     * Устанавливает значение параметра в виде текста
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param параметр, который нужно присвоить
     * @param text текстовое значение параметра
     * @return Object значение параметра в его исходном типе 
     * @throws IllegalArgumentException
     */
	Object setTextParam(AttachData attach, AttachParam param,
			String text) throws IllegalArgumentException ;
	
    /**
     * Возвращает значение параметра
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра
     * @return Object значение параметра, null если параметр не найден
     * @throws IllegalArgumentException 
     */
    Object getParam( AttachData attach, String param ) throws IllegalArgumentException ;
    
    /**
     * Возвращает значение параметра
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра как перечисление AttachParams
     * @return Object значение параметра, null если параметр не найден
     * @throws IllegalArgumentException 
     */
    Object getParam( AttachData attach, AttachParams param ) throws IllegalArgumentException ;
    
    /**
     * Возвращает значение параметра
     * @param attach вложение, параметр которого будет возвращен
     * @param param параметр, значение которого нужно вернуть
     * @return Object значение параметра, null если параметр не найден
     * @throws IllegalArgumentException 
     */
    Object getParam( AttachData attach, AttachParam param ) throws IllegalArgumentException ;
    
   
    /**
     * Устанавливает значение параметра
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра
     * @param value значение параметра
     * @throws IllegalArgumentException 
     */
    void setParam(AttachData attach, String param, Object value) throws IllegalArgumentException ;
    
    /**
     * Устанавливает значение параметра
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра как перечисление AttachParams
     * @param value значение параметра
     * @throws IllegalArgumentException 
     */
    void setParam( AttachData attach, AttachParams param, Object value ) throws IllegalArgumentException ;
    
    /**
     * Устанавливает значение параметра
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param параметр, который нужно присвоить
     * @param value значение параметра
     * @throws IllegalArgumentException 
     */
    void setParam( AttachData attach, AttachParam param, Object value ) throws IllegalArgumentException ;
    
   /**
     * Добавление слушателей
     * @param propertyName String
     * @param propertyChangeListener PropertyChangeListener
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener );
    
    /**
     * Удаление слушателей
     * @param propertyName String
     * @param propertyChangeListener PropertyChangeListener
     */
    void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener );

    /**
     * Добавление слушателей
     * @param propertyChangeListener PropertyChangeListener
     */
    void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

   /**
    * Удаление слушателей
    * @param propertyChangeListener PropertyChangeListener
    */
    void removePropertyChangeListener(PropertyChangeListener propertyChangeListener);
    
}
