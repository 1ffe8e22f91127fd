package com.priretec.beans.maker;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Primitive.
 * <br> Класс Primitive позволяет проинкапсулировать базовые (или любые другие) классы
 * для представления их в комбобоксах как основное.
 *
 */
public class Primitive {
    protected Class<?> type;
    protected String   name;
    /**
     * Every Primitive ever constructed is added here and never removed. getPrimitive scans it by
     * display name in creation order, and the first match wins.
     */
    protected static List<Primitive> instances = new ArrayList<Primitive>(1);

    public Primitive( Class<?> type, String name) {
        this.type = type;
        this.name = name;
        instances.add(this);
    }

    public static Primitive getPrimitive( String name) {
        // проверим коллекцию праймитивов
        for ( int i = 0; i < instances.size(); i++ ) {
            Primitive primitiv = instances.get(i);
            if ( primitiv.getName().equals( name ) ) {
                return primitiv;
            }
        }
        // наконец, последнее - создание нового экземпляра.
        // создание будет успешным только в том случае,
        // если имя класса передано полностью, например 'java.util.ArrayList'.
        try {
            // The fallback treats the name as a full class name. The new Primitive uses that name
            // as its display name and is registered too. Null is returned if the class cannot be
            // loaded.
            Class<?> type = Class.forName(name);
            return new Primitive( type, name );
        } catch ( Exception ignore ) {
        }
        return null;
    }

    public Class<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        // Gives the class name, not the display name.
        return getType().getName();
    }
}
