package com.priretec.courier.view.docview.form.field;

import java.lang.reflect.Constructor;
import java.util.List;

public class ArgumentSetFactory {
	
	private static ArgumentSetFactory instance;
	
	private static final String FORM_PACKAGE =
		"com.priretec.courier.view.docview.form.field.";
	

	/**
	 * singleTon на всяк пожарный - хоть и так кажауцца нафиг не нужен
	 */
	public static ArgumentSetFactory getInstance(){
		// Created on the first call.
		if (instance == null)
			instance = new ArgumentSetFactory();
		return instance;
	}

	/**
 	* Создаем сет для Примера:
	 * для типа String создаем Сет класса StringArgumentSet с заданным списком
	 * аргументов It`s not singleton...
	 * 
	 * Создание сета возможно только с минимальным числом аргументов. 
	 * При нехватке аргументов будет загружен сет с дефолтнымм значеними.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ArgumentSet> T createArgumentSet(String type, List <String> argList){
		// Example: type "date" maps to DateArgumentSet. Only the first letter is title-cased, so
		// "DATE" gives DATEArgumentSet. An empty type throws before the try.
		StringBuffer className = new StringBuffer(FORM_PACKAGE);
		
		className.append(Character.toTitleCase(type.charAt(0)))
			.append(type.substring(1))
			.append("ArgumentSet");

		T result =null;
		try{
			Class <T> classToInstance = (Class<T>) Class.forName(className.toString());
			// The class needs a public constructor taking a List. Any failure, including an
			// exception from that constructor, turns into this IllegalArgumentException.
			Constructor <T> constructor = classToInstance.getConstructor(new Class[]{ List.class });
	        result = constructor.newInstance(new Object[] { argList});
		}catch (Exception ex){
			throw new IllegalArgumentException("Класс " + className + " не определен!");
		}
		return result;
	}
}
