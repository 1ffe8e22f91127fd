/*
 * Immutable value handed to result handlers: a type code (normal or error), a message and an
 * optional data object.
 */
package ru.priretec.courier.command;

public class CommandResult 
{
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ERROR = 1;

	public CommandResult(int type, String msg, Object data) {
		_type = type;
		_data = data; 
		_msg = msg;
	}
	
	public CommandResult(String msg, Object data) {
		this(TYPE_NORMAL, msg, data);
	}
	
	/**
	 * Defaults the type to TYPE_NORMAL and leaves data null.
	 */
	public CommandResult(String msg) {
		this(TYPE_NORMAL, msg, null);
	}
	
	public int getType() {
		return _type;
	}

	public boolean isError() {
		return _type == TYPE_ERROR;
	}
	
	public Object getData() {
		return _data;
	}
	
	public String getMessage() {
		return _msg;
	}
	
	public String toString() {
		// With no message, the text depends only on the type: type 1 prints "ERROR Result" and any
		// other type prints "Result".
		if (_msg == null) { //TODO: сделать вывод приятным
			return _type == TYPE_ERROR ? "ERROR Result" : "Result";
		}
		return _msg.toString();
	}
	
	private int _type;
	private String _msg;
	private Object _data;
}
