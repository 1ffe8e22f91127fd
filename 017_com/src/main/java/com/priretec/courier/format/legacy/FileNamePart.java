/*
 * Builds a file name from a pattern in which each %Name% is replaced by the text of the subclass
 * FileNamePartName, loaded by reflection and asked for its part of the name for the given
 * document. Other characters are copied as they stand, and "%%" yields a single %.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;

public abstract class FileNamePart
{

    public static String getFileName( String pattern, Doc doc ) throws Exception
    {
        StringBuffer name = new StringBuffer();
        String s = pattern, namePart;
        int n = s.length();
        for( int i=0; i<n; )
        {
            char c = s.charAt(i);

            // Example: "%Date%.%ExtCounter%" gives the text of FileNamePartDate, a dot, then the
            // text of FileNamePartExtCounter, with a new instance made for each placeholder.
            if( c=='%' )
            {
                StringBuffer partName = new StringBuffer();
                for( int j=i+1; j<n; j++ )
                 {
                	char pc = s.charAt(j);
                	if( pc=='%' ) break;
                	partName.append(pc);
                 }
                if( partName.length()==0 )
                	namePart="%";
                else
	                namePart = getPart( partName.toString() ).getNamePart( doc );
                name.append( namePart );
                // Moves i onto the closing % and the i++ below steps past it; with no closing %,
                // the name runs to the end of the pattern and the loop ends.
                i += partName.length() + 1;
            }
            else
            {
              name.append(c);
            }
            i++;
        }
        return name.toString();
    }

    /**
     * The class name is this class's full name with the part name appended, so a part class must
     * sit in this package and have a public no-argument constructor.
     */
    private static FileNamePart getPart( String partName ) throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        // класс части имени: FileNamePart + имя части из шаблона
        String part = new StringBuffer( FileNamePart.class.getName() )
             .append( partName )
           .toString()
           ;
        return (FileNamePart)
               Class.forName( part )
               .newInstance()
               ;
    }

    /**
     * Возвращает часть имени файла для документа
     */
    public abstract String getNamePart( Doc doc );

}
