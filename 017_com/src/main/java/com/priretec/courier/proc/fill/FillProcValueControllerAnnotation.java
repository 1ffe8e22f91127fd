package com.priretec.courier.proc.fill;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация, задающая контроллер значения параметра
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface FillProcValueControllerAnnotation {
	/**
	 * Возвращает класс, проверяющий значение параметра для процедуры заполнения 
	 * поля.
	 * @return возвращает класс, проверяющий значение параметра для процедуры 
	 * заполнения поля
	 */
	public Class<?> controllerClass();
}
