package ru.priretec.gz.tools.beans;

/**
 * Класс представляет собой базу для описания объектов, следующих стандартам
 * JavaBeans.
 */
public abstract class Bean implements Cloneable
{

    /**
     * Возвращает копию объекта
     * 
     * @return копия объекта
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Cloneable lets Object.clone succeed, and the copy is shallow: referenced objects are
        // shared with the original.
        return super.clone();
    }

}
