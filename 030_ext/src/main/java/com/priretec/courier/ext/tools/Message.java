/*
 * Builds validation text with MessageFormat and accumulates it as newline-separated lines.
 * fail(msgText, info) fills arguments {0} to {3} with the field reference, its readable
 * description, the column description and the current string value. printMessage appends the
 * string values of every field in infoFields as {4} onward, so a template can refer to them by
 * position.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;

import java.text.MessageFormat;

public class Message
{
  public static String removeFirstAndLastNewLine(String text)
  {
    // Trims all leading and trailing whitespace, not only newlines: "  a b \n" becomes "a b", and
    // whitespace-only text becomes "".
    int len = text.length();
    int f, l;
    for(f = 0;f < len && Character.isWhitespace(text.charAt(f));f++);
    for(l = len - 1;l > f && Character.isWhitespace(text.charAt(l));l--);
    return f <= l ? text.substring(f, l + 1) : "";
  }

  private StringBuffer msg;
  private ContentFieldInfo infoFields;

  public Message(ContentFieldInfo infoFields)
  {
    msg = new StringBuffer();
    this.infoFields = infoFields;
  }

  public StringBuffer getMessage()
  {
    return msg;
  }

  public void clear()
  {
    msg.setLength(0);
  }

  public void addMessage(String add)
  {
    // The separator goes only between entries, so after clear() the next message starts with no
    // leading newline.
    if(msg.length() > 0)
      msg.append('\n');
    msg.append(add);
  }

  public void fail(String msgText, FieldInfo info)
  {
    String name = info.getFieldDoc();
    int point = name.indexOf('.');
    DocType type = info.getContent().getDocContent().getType();
    Object [] msgArgs = new Object [] { name, name, "", info.getStringValue()};

    if(info.isTable())
    {
      // For a table reference the part before '.' is the table name; relation prefixes are
      // stripped up to the first ':' before the table and column descriptions are looked up.
      String column = name.substring(point+1);
      name = name.substring(0, point);
      if(info.isMasterTable() || info.isSlaveTable())
      {
        int indexDoublePoint = name.indexOf(':');
        if(indexDoublePoint >= 0)
          name = name.substring(indexDoublePoint + 1);
      }

      msgArgs[1] = type.getTableInfo(name).getDesc();
      msgArgs[2] = type.getTableInfo(name).getColumn(column).getDesc();
    }
    else
      if(info.isAttribute() || info.isExtAttribute())
        msgArgs[1] = "Атрибут (" + name.substring(point + 1) + ')';
      else
        if(info.isField())
        {
          try
          {
            // An unknown field keeps the raw reference as its description.
            msgArgs[1] = Repository.getInstance().findDefaultFieldByName(type.getDBID(), name).getDesc();
          }
          catch(ObjectNotFoundException exc){}
        }
        else
          msgArgs[1] = name;
    printMessage(msgText, msgArgs);
  }

  public void fail(String msgText)
  {
    printMessage(msgText, new String [] { "", "","", "" });
  }

  private void printMessage(String msgText, Object [] msgArgs)
  {
    int n = infoFields != null ? infoFields.size() : 0;
    int first = msgArgs.length;
    // Argument layout: the four fixed arguments first, then one slot per field of infoFields in
    // index order, or none when infoFields is null.
    Object [] bufArgs = new Object [msgArgs.length + n];

    if(msgArgs.length > 0)
      System.arraycopy(msgArgs, 0, bufArgs, 0, msgArgs.length);

    for(int i = 0;i < n;i++)
      bufArgs [i + first] = infoFields.getField(i).getStringValue();

    msgText = removeFirstAndLastNewLine(msgText);
    addMessage(MessageFormat.format(msgText, bufArgs));
  }
}
