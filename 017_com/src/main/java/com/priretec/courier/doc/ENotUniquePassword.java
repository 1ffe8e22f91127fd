package com.priretec.courier.doc;

/**
 * 
 *Ошибка неудачной попытки ввода пароля
 */
public class ENotUniquePassword extends Exception {
	
	/**
	 * Takes no arguments, so the message is the same for every rejected password.
	 */
	public ENotUniquePassword(){
		super("Пароль ранее использовался! Введите новый!");
	}

}
