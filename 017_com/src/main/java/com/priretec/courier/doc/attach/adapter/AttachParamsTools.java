package com.priretec.courier.doc.attach.adapter;

import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.util.Msg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Shared conversion between parameter values and their text form, with type checks. setParam also
 * fires change events through this instance's own listener list.
 */
public class AttachParamsTools implements IAttachParamFacade {

	public AttachParamsTools() {}
    
    //================================================================
	/**
	 * Если у типа вложения не задан его код (name), то функция назначит ему
	 * код по-умолчанию или полностью замнит собой отсутствующий тип.
	 * @param attachTypeObj
	 * @return
	 */
    public AttachType validateAndReplaсe( AttachType attachTypeObj ) {
    	AttachType result = attachTypeObj;
    	
        String s = attachTypeObj.getName();
        
        // Only a null or empty name triggers the lookup. The base type for the system name
        // supplies the default name, and the concrete type is then found by system name plus that
        // name. EUnknownAttachType is swallowed, so the argument is returned unchanged.
        if ( s == null || s.length() == 0 )
            try {
            	String systemName = attachTypeObj.getSystemName();
            	AttachType attachTypeObj2 = AttachBuilder.getInstance().findBasedAttachType( systemName );
            	
            	s = attachTypeObj2.getName();
            	result = AttachBuilder.getInstance().findAttachType( systemName, s );
            } catch( EUnknownAttachType e ){}
        
        return result;
    }
    
    
    //--------------------------------------------------------------
    //	Parameters Tools Section
    //--------------------------------------------------------------

    /**
     * Возвращает AttachParam по имени параметра
     * @param param String имя параметра
     * @return AttachParam 
     * @throws IllegalArgumentException
     */
	public AttachParam findParam(String param) throws IllegalArgumentException {
		// A null name is never passed to the lookup. It becomes null, and verifyParam turns that
		// into an IllegalArgumentException.
		AttachParam attachParam = param != null ? AttachParam.getParam(param) : null;
		verifyParam(param, attachParam);
		return attachParam;
	}

    /**
     * Возвращает AttachParam по имени параметра
     * @param param AttachParams имя параметра как перечисление
     * @return AttachParam
     * @throws IllegalArgumentException
     */
	public AttachParam findParam(AttachParams param) throws IllegalArgumentException {
		AttachParam attachParam = param != null ? AttachParam.getParam(param) : null;
		verifyParam(param, attachParam);
		return attachParam;
	}
	
    /**
     * Проверка существования параметра
     * @param param параметр, для проверки
     * @param attachParam AttachParam
     * @throws IllegalArgumentException
     */
    private void verifyParam(Object param, AttachParam attachParam) throws IllegalArgumentException {
		if (attachParam == null) {
			throw new IllegalArgumentException("Неправильно указан параметр вложения " + param);
		}
    }
    
    /**
     * Возвращает значение параметра в виде текста
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра
     * @return String текстовое значение параметра или пустая строка, если параметр равен null
	 * @throws IllegalArgumentException
     */
    public String getTextParam( AttachData attach, String param ) throws IllegalArgumentException {
    	AttachParam attachParam = findParam(param);
    	return getTextParam(attach, attachParam);
    }
    
    /**
     * Возвращает значение параметра в виде текста
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра как перечисление AttachParams
     * @return String текстовое значение параметра или пустая строка, если параметр равен null
	 * @throws IllegalArgumentException
     */
    public String getTextParam( AttachData attach, AttachParams param ) throws IllegalArgumentException {
    	AttachParam attachParam = findParam(param);
    	return getTextParam(attach, attachParam);
    }
    
    /**
     * Возвращает значение параметра в виде текста
     * @param attach вложение, параметр которого будет возвращен
     * @param param параметр, значение которого нужно вернуть
     * @return String текстовое значение параметра или пустая строка, если параметр равен null
     * @throws IllegalArgumentException
     */
	@SuppressWarnings("deprecation")
	public String getTextParam(AttachData attach, AttachParam param) throws IllegalArgumentException {
		// Passing the same object twice means only a null param is rejected.
		verifyParam(param, param);
		
		// Unlike getParam, the Type parameter is read from the map here. An AttachType value is
		// rendered as the attachment's current type name, not from the stored object.
		Object value = attach.getParams().get(param);
		String text = "";

		if (value != null) {
			if (value instanceof String) {
				text = (String) value;
			} else if (value instanceof Boolean) {
				// Booleans become "1" or "0", the only forms setTextParam accepts back.
				text = value.equals(Boolean.TRUE) ? "1" : "0";
			} else if (value instanceof Number) {
				text = value.toString();
			} else if (value instanceof Date) {
				// Only java.sql.Date is formatted, as two-digit day, two-digit month and
				// four-digit year. Any other date class falls through to the unknown-type error.
				text = new SimpleDateFormat("dd.MM.yyyy").format((Date) value);
			} else if (value instanceof AttachType) {
				text = attach.getType().getName();
			} else {
				// Any value class not listed above is rejected, not converted with toString.
				throw new IllegalArgumentException(
						"Неизвестный тип параметра вложения: " + value.getClass());
			}

		}
		return text;
	}
    
    /**
     * Устанавливает значение параметра в виде текста
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра 
     * @param text текстовое значение параметра
     * @return Object значение параметра в его исходном типе 
     * @throws IllegalArgumentException
     */
	@SuppressWarnings("deprecation")
    public Object setTextParam( AttachData attach, String param, String text ) throws IllegalArgumentException {
    	AttachParam attachParam = findParam(param);
    	return setTextParam(attach, attachParam, text);
    }
    
    /**
     * Устанавливает значение параметра в виде текста
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра как перечисление AttachParams
     * @param text текстовое значение параметра
     * @return Object значение параметра в его исходном типе 
     * @throws IllegalArgumentException
     */
	public Object setTextParam(AttachData attach, AttachParams param,
			String text) throws IllegalArgumentException {
		AttachParam attachParam = findParam(param);
		return setTextParam(attach, attachParam, text);
	}
    
    /**
     * Устанавливает значение параметра в виде текста
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param параметр, который нужно присвоить
     * @param text текстовое значение параметра
     * @return Object значение параметра в его исходном типе 
     * @throws IllegalArgumentException
     */
	public Object setTextParam(AttachData attach, AttachParam param,
			String text) throws IllegalArgumentException {
		verifyParam(param, param);
		Object value = null;

		Class<?> paramType = param.getType();
		String valueToConvert = text;

		// An empty string counts as null. The value becomes null, and setParam then removes the
		// parameter.
		if (valueToConvert != null && valueToConvert.isEmpty()) {
			valueToConvert = null;
		}

		if (valueToConvert == null) {
			value = null;
		} else if (paramType.equals(String.class)) {
			value = valueToConvert;
		} else if (paramType.equals(Boolean.class)) {
			// Only exactly "1" and "0" are accepted. Anything else, including "true", throws.
			if ("1".compareTo(valueToConvert) == 0) {
				value = Boolean.TRUE;
			} else if ("0".compareTo(valueToConvert) == 0) {
				value = Boolean.FALSE;
			} else {
				throw new IllegalArgumentException(
						"Неверный формат логического параметра вложения: "
								+ valueToConvert);
			}
		} else if (paramType.equals(Integer.class)) {
			try {
				// Unparseable text becomes null instead of throwing, so a bad number silently
				// removes the parameter.
				value = new Integer(valueToConvert);
			} catch (NumberFormatException e) {
				value = null;
			}
		} else if (paramType.equals(Date.class)) {
			@SuppressWarnings("deprecation")
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
			try {
				value = new Date(format.parse(valueToConvert).getTime());
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}

		} else if (AttachType.class.isAssignableFrom(paramType)) {
			// The text is a suffix appended to the current type's system name, so system name S
			// and text T look up "ST". For an AttachTypeEx the system name alone is used. A found
			// type replaces the attachment's type. If the lookup fails, the raw text is stored and
			// the error is only logged.
			value = valueToConvert;

            try{
            	AttachType type = attach.getType();
                String typeCode = type.getSystemName();
                
                if ( !( type instanceof AttachTypeEx ) ) {
                    typeCode += valueToConvert;
                }
                
                AttachType attachType2 = AttachBuilder.getInstance().findAttachType( typeCode );
                
                if ( attachType2 != null ) {
                	value = attachType2;
                	if ( attachType2 != type ) {
                		attach.setType( attachType2 );
                	}
                }
            } catch( EUnknownAttachType e  ) {
                Msg.message(Msg.ALERT, e.getMessage() );
                Msg.logStackTrace( e );
            }

            // Stored directly, bypassing setParam, so there is no type check and no change event
            // for this branch.
            attach.getParams().put( param, value );
            
            return value;
            
		} else {
			throw new IllegalArgumentException(
					"Неизвестный тип параметра вложения: " + paramType);
		}
    
		// Every branch other than AttachType ends here, so the type check and the change event
		// apply.
		setParam(attach, param, value);
		return value;
	}
	
    /**
     * Возвращает значение параметра
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра
     * @return Object значение параметра, null если параметр не найден
     * @throws IllegalArgumentException 
     */
    public Object getParam( AttachData attach, String param ) throws IllegalArgumentException {
    	AttachParam attachParam = findParam(param);
    	return getParam(attach, attachParam);
    }
    
    /**
     * Возвращает значение параметра
     * @param attach вложение, параметр которого будет возвращен
     * @param param имя параметра как перечисление AttachParams
     * @return Object значение параметра, null если параметр не найден
     * @throws IllegalArgumentException 
     */
    public Object getParam( AttachData attach, AttachParams param ) throws IllegalArgumentException {
		AttachParam attachParam = findParam(param);
		return getParam(attach, attachParam);
	}
    
    /**
     * Возвращает значение параметра
     * @param attach вложение, параметр которого будет возвращен
     * @param param параметр, значение которого нужно вернуть
     * @return Object значение параметра, null если параметр не найден
     * @throws IllegalArgumentException 
     */
    public Object getParam( AttachData attach, AttachParam param ) throws IllegalArgumentException {
		verifyParam(param, param);
		// The Type parameter always reflects the attachment's current type, not the map entry.
		return AttachParams.Type.name().compareTo(param.getSystemName()) == 0 ? 
		        attach.getType() :	attach.getParams().get(param);
    }
    
     /**
     * Устанавливает значение параметра
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра
     * @param value значение параметра
     * @throws IllegalArgumentException 
     */
    public void setParam(AttachData attach, String param, Object value) throws IllegalArgumentException {
		AttachParam attachParam = findParam(param);
		setParam(attach, attachParam, value);
	}
    
    /**
     * Устанавливает значение параметра
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param имя параметра как перечисление AttachParams
     * @param value значение параметра
     * @throws IllegalArgumentException 
     */
    public void setParam( AttachData attach, AttachParams param, Object value ) throws IllegalArgumentException {
		AttachParam attachParam = findParam(param);
		setParam(attach, attachParam, value);
    }
    
    /**
     * Устанавливает значение параметра
     * @param attach вложение, параметру которого будет присвоено значение 
     * @param param параметр, который нужно присвоить
     * @param value значение параметра
     * @throws IllegalArgumentException 
     */
    public void setParam( AttachData attach, AttachParam param, Object value ) throws IllegalArgumentException {
		verifyParam(param, param);
		// Captured before the change so the event carries the previous value.
		Object oldValue = attach.getParams().get(param);

		if (value == null) {
			// A null value removes the parameter and fires no event.
			attach.getParams().remove(param);
		} else if (param.getType().isInstance(value)) {
			attach.getParams().put(param, value);
			//fire list change
			fireParameterChanged(attach, param.getSystemName(), oldValue, value);
		} else {
			throw new IllegalArgumentException(
					"Неверный тип значения параметра " + param + "\nуказан\n\t"
							+ value);
		}
    }
    
    
	/**
	 * Вычисляет эквивалетность параметров вложений, т.е. у обоих вложений
	 * совпадают значения всех параметров.
	 * @param attach1
	 * @param attach2
	 * @return
	 * @throws IllegalArgumentException 
	 */
	public boolean equalsParameters( AttachData attach1, AttachData attach2 ) throws IllegalArgumentException {
		// валидация на равенство метаданных
	    if( attach1.getParams().size() != attach2.getParams().size() )
	        return false;

		// Equal sizes, together with every key of attach1 being present in attach2, give equal key
		// sets. Values are compared by their text form, so values with the same text count as
		// equal.
		for( AttachParam param1 : attach1.getParams().keySet() ) {
    		String value1 = attach1.getTextParam(param1);
    		if( !attach2.getParams().containsKey( param1 ) )
    	        return false;

    		String value2 = attach2.getTextParam(param1);
    		
    		if( !value1.equals(value2) ) {
    	        return false;
    		}
    		
    	} // next param
        
        return true;
	}

    // для отслеживания событий изменения в аттачах
    private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport( this );

    /**
     * Событие изменения настроек вложения.
     * @param attachData
     * @param propertyName
     * @param oldValue
     * @param newValue
     */
    private void fireParameterChanged(AttachData attachData, String propertyName, Object oldValue,
            Object newValue)
    {
        // The event source is the attachment, not this tools object, so listeners can tell which
        // attachment changed.
        PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(
                attachData, propertyName, oldValue, newValue);

        changeSupport.firePropertyChange(propertyChangeEvent);
    }

    /**
     * Добавление слушателей
     * @param propertyName String
     * @param propertyChangeListener PropertyChangeListener
     */
    public void addPropertyChangeListener(String propertyName,
            PropertyChangeListener propertyChangeListener)
    {
        // Listeners registered this way only receive events whose name is the parameter's system
        // name.
        changeSupport.addPropertyChangeListener(propertyName, propertyChangeListener);
    }
    
    /**
     * Удаление слушателей
     * @param propertyName String
     * @param propertyChangeListener PropertyChangeListener
     */
    public void removePropertyChangeListener(String propertyName,
            PropertyChangeListener propertyChangeListener)
    {
        changeSupport.removePropertyChangeListener(propertyName, propertyChangeListener);
    }
    
    /**
     * Добавление слушателей
     * @param propertyChangeListener PropertyChangeListener
     */
   public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener)
    {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }

   /**
    * Удаление слушателей
    * @param propertyChangeListener PropertyChangeListener
    */
   public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener)
   {
       changeSupport.removePropertyChangeListener(propertyChangeListener);
   }

}
