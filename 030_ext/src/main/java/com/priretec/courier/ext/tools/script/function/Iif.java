/*
 * Returns the second tag's value when the first tag yields true and the third when it yields
 * false.
 */
package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.ext.tools.script.Tag;

class Iif extends Function {
  
  public boolean isTagFunction() {
    return true;
  }
  
  public void init(Tag[] tags) throws Exception{
    // Only the chosen branch is read; a non-Boolean condition or a tag count other than three
    // leaves value null.
    if( tags.length!=3 ) return;
    Object o = tags[0].getValue();
    if( o instanceof Boolean){
      int num = ((Boolean)o).booleanValue() ? 1 : 2;
      value = tags[num].getValue();
    }
  }

}
