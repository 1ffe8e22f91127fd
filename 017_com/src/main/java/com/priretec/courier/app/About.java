package com.priretec.courier.app;

import com.priretec.courier.doc.Org;
import com.priretec.ui.AbstractAppAbout;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class About
        extends AbstractAppAbout
{
    static final  String TITLE          = "АЛЬФАСОФТ КУРЬЕР JE";
    private final static String COPYRIGHT_YEAR  =" 1999-2007 ";
    private final static String ICON_IMAGE      = "com/priretec/courier/image/ccje.gif";

  private String                title;
  private String                iconImage;
  private boolean               showCopyright;

  public static void showAbout(Component parent)
  {
    About about = new About();
    about.show(parent);
  }

  public About()
  {
    ConfigProp prop = ConfigProp.getDefaultConfig();
    title = prop.getProperty("Title",TITLE);
    iconImage = prop.getProperty("IconImage",ICON_IMAGE);
    showCopyright = prop.getProperty("ShowCopyright",true);
  }

    protected String getClassName()
    {
        return "About.class";
    }

    protected Class getURLClass()
    {
        // Loads the class by name on the first call and keeps it in the static aboutClass, so
        // later calls skip the lookup.
        return aboutClass == null ? (aboutClass = classForName("com.priretec.courier.app.About")) : aboutClass;
    }

  protected String getIconName()
  { return iconImage; }

  protected String[] getMessage()
  {
    if (messageToShow == null)
    {
      List messages = new ArrayList();
      messages.add(title);
      messages.add(" ");
      messages.add(getVersion());
      messages.add(getBuildNumberString());
      messages.add(getDatabaseVersion());
      messages.add(" ");
      messages.add(Org.getLicenseInfo());
      if (showCopyright)
      {
        messages.add(" ");
        String copyrightText = new StringBuffer("Copyright ©")
            .append(COPYRIGHT_YEAR)
            .append("ЗАО Альфасофт.\n")
            .append("<html><a href=\"http://www.alfasoft.example\">http://www.alfasoft.example</a></html>")
            .toString();
        messages.add(copyrightText);
      }

      messageToShow = new String[messages.size()];
      messages.toArray(messageToShow);
    }
    return messageToShow;
  }

  public static String[] getMessageToShow()
  {
    // Creates a fresh instance on each call, so the configuration is read again and no lines are
    // shared between calls.
    return new About().getMessage();
  }

    static Class aboutClass;
    static Class classForName( String className )
    {
        try
        { return Class.forName( className ); }
        catch ( ClassNotFoundException e )
        {
            // Turns the checked ClassNotFoundException into an unchecked error and keeps it as the
            // cause.
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause( e );
            throw error;
        }
    }
}
