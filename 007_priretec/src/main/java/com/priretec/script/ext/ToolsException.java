/*
 * Checked exception for failures in tool configuration and execution; it can carry a Location and
 * an underlying cause. The cause lives in this class's own field rather than in Throwable's, so it
 * is reached through getException, and printStackTrace(PrintStream) prints the cause's trace in
 * place of this one. toString puts the location before the message; the location defaults to
 * Location.UNKNOWN_LOCATION when neither a constructor nor setLocation supplies one.
 */
package com.priretec.script.ext;

import com.priretec.util.xml.Location;

import java.io.PrintStream;

//------------------------------------------------------------------------------------
// Класс исключения для ToolsConfig
//------------------------------------------------------------------------------------
public class ToolsException extends Exception
{
  //* местоположение неопределено *//
  private Location location = Location.UNKNOWN_LOCATION;
  //* причина носителя *//
  private Throwable cause;             

    
    
  //------------------------------------------------------------------------------------
  // Конструктор
  //------------------------------------------------------------------------------------
  public ToolsException()
  {
    super();
  }
  
  
  //------------------------------------------------------------------------------------
  // Конструктор с указанием localtion, журнального сообщения и носителя причин
  //------------------------------------------------------------------------------------
  public ToolsException( String msg, Throwable cause, Location location )
  {
    // Delegates so that the cause is stored, then replaces the default location.
    this( msg, cause );
    this.location = location;
  }
  
  
  //------------------------------------------------------------------------------------
  // Конструктор с указанием localtion и журнального сообщения
  //------------------------------------------------------------------------------------
  public ToolsException( String msg, Location location )
  {
    super( msg );
    this.location = location;
  }
  
  
  //------------------------------------------------------------------------------------
  // Конструктор с указанием журнального сообщения
  //------------------------------------------------------------------------------------
  public ToolsException( String msg )
  {
    super( msg );
  }
    

  //------------------------------------------------------------------------------------
  // Конструктор с указанием журнального сообщения и носителя причин
  //------------------------------------------------------------------------------------
  public ToolsException( String msg, Throwable cause )
  {
    // super receives only the message, so Throwable's getCause does not return this cause;
    // getException does.
    super( msg );
    this.cause = cause;
  }
    

  //------------------------------------------------------------------------------------
  //  Конструктор с указанием носителя причин
  //------------------------------------------------------------------------------------
  public ToolsException( Throwable cause )
  {
    // cause must be non-null, since its toString becomes the message.
    super( cause.toString() );
    this.cause = cause;
  }
    
  
  //------------------------------------------------------------------------------------
  // Возвращает носитель причин
  //------------------------------------------------------------------------------------
  public Throwable getException() 
  {
    return cause;
  }

  
  //------------------------------------------------------------------------------------
  // Возвращает строковое представление
  //------------------------------------------------------------------------------------
  public String toString()
  {
    // Gives the location, a space, then the message; location must stay non-null, because its
    // toString is called here.
    return location.toString()+" "+getMessage();
  }
  
  
  //------------------------------------------------------------------------------------
  // Выводит стек носителя причин
  //------------------------------------------------------------------------------------
  public void printStackTrace( PrintStream s )
  {
    // When a cause is present, this prints the cause's stack trace rather than this exception's;
    // otherwise it prints only the one-line toString, with no frames. The no-argument
    // printStackTrace also reaches this method, because Throwable sends it here with System.err.
    if( cause != null )
      cause.printStackTrace( s );
    else
      s.println( toString() );
    
  }


  //------------------------------------------------------------------------------------
  // Устанавливает месторасположение
  //------------------------------------------------------------------------------------
  public void setLocation(Location location)
  {
    this.location = location;
  }


  //------------------------------------------------------------------------------------
  // Возвращает месторасположение
  //------------------------------------------------------------------------------------
  public Location getLocation()
  {
    return location;
  }

 }
