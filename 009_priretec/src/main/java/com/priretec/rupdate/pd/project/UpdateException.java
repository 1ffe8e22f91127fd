package com.priretec.rupdate.pd.project;

/**
 * Ошибка выполнения сценария обновления. Проверяемое исключение: задания объявляют его в
 * init и execute, а место в файле сценария (если известно) хранится в location.
 */
public class UpdateException extends Exception {

    private static final long serialVersionUID = 6107346120377264812L;

    private Location location = Location.UNKNOWN_LOCATION;

    public UpdateException() {
    }

    public UpdateException(String msg) {
        super(msg);
    }

    public UpdateException(Throwable cause) {
        super(cause);
    }

    public UpdateException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public UpdateException(String msg, Location location) {
        super(msg);
        this.location = location;
    }

    public UpdateException(String msg, Throwable cause, Location location) {
        super(msg, cause);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String toString() {
        String where = location.toString();
        return (where.length() > 0) ? where + " " + super.toString() : super.toString();
    }
}
