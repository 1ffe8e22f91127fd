/*
 * Checked exception that can be created empty, with a message, or wrapping another exception as
 * cause.
 */
package com.priretec.courier.search;

public class WrongSearchValueException  extends Exception {
   
    public WrongSearchValueException(){
       super();
       }

    public WrongSearchValueException(String msg){
       super(msg);
       }
    
    public WrongSearchValueException(Exception ex){
       super(ex);
       }
}
