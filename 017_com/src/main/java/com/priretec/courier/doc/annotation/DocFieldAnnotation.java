package com.priretec.courier.doc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация для поля документа, отображаемого в ДК
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DocFieldAnnotation {
	/**
	 * Отображаемое имя поля
	 * @return
	 */
	String displayName() default "";
	/**
	 * Префикс для функции, возвращающей значение поля для отображения
	 * @return
	 */
	String queryPrefix() default "";
	/**
	 * Тип возвращаемого значения функции, возвращающей значение поля для отображения
	 * @return
	 */
	String methodReturnType() default "";
	/**
	 * Имя функции, возвращающей значение поля для отображения.
	 * @return
	 */
	String readMethod() default "";
}
