package com.priretec.courier.proc.check;

/**
 * Exception, который поднимается в случае фатальной ошибки при проверке документов.
 * Фатальность ошибки определается методом CheckView.isFatalErrors( List resultList ).
 * Исключение не должно содержать информационной части, она должна быть представлена объектом resultList,
 * который анализируется с помощью CheckView.getView( List resultList ).
 */
public class ECheckFailed extends Exception
{
    /**
     * Keep details out of the message; they belong in the result list.
     */
    public ECheckFailed( String s )
    {
        super( s );
    }
    public ECheckFailed( String s, Throwable cause )
    {
        super( s, cause );
    }
    /**
     * With only a cause, the message becomes cause.toString().
     */
    public ECheckFailed( Throwable cause )
    {
        super( cause );
    }
}
