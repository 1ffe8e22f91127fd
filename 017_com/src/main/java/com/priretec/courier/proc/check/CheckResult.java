package com.priretec.courier.proc.check;

/**
 * One message reported by a check, plus a flag saying whether it is critical. Every instance
 * counts as failed.
 */
public class CheckResult
{
    private boolean isCritical;
    private String message;

    /**
     * Hidden, so every instance gets a message and a severity.
     */
    private CheckResult()
    {
    }

    /**
     * Создаёт экземпляр CheckResult с критичным сообщением.
     * Применить только к исключениям.
     * @param th исключение
     */
    public CheckResult(Throwable th)
    {
        // The message comes from th.getMessage() and may be null. A null th throws
        // NullPointerException.
        this( th.getMessage(), true );
    }
    /**
     * Создаёт экземпляр CheckResult, Применить только к исключениям.
     * @param th исключение
     * @param critical сообщение критично или нет
     */
    public CheckResult(Throwable th, boolean critical)
    {
        this( th.getMessage(), critical );
    }
    /**
     * Создаёт экземпляр CheckResult с критичным сообщением
     * @param msg сообщение
     */
    public CheckResult(String msg)
    {
        this( msg, true );
    }
    /**
     * Создаёт экземпляр CheckResult с определённым статусом сообщения
     * @param msg сообщение
     * @param critical сообщение критично или нет
     */
    public CheckResult(String msg, boolean critical)
    {
        message = msg;
        isCritical = critical;
    }

    /**
     * Always true: a result exists only to report a problem. Severity is carried by isCritical
     * instead.
     */
    public boolean isFailed()
    {
        // любой результат проверки считается неуспешным
        return true;
    }
    public boolean isCritical()
    {
        return isCritical;
    }
    public String getMessage()
    {
        return message;
    }
    public String toString()
    {
        return getMessage();
    }

}
