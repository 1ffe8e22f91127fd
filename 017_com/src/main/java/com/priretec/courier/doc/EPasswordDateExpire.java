/*
 * Checked exception whose constructor always sets the same fixed message text.
 */
package com.priretec.courier.doc;

/**
 * 
 * Ошабка просрочки пароля
 */
public class EPasswordDateExpire extends Exception{
	
	public EPasswordDateExpire(){
		super("Пароль не действителен! Необходимо сменить пароль!");
	}

}
