package com.priretec.courier.rule;

/**
* Маршрут обработки документа.<br>
* Объединяет тип маршрута и скрипт правила, действующий в рамках этого типа.
*/
public class Route implements Cloneable {

    //==============================================
    //  fields
    //==============================================

    /** тип (категория) маршрута */
    private RouteType type;

    /**
    * Скрипт правила, действующий в рамках данного типа.
    */
    private RouteScript script;

    //==============================================
    //  getters & setters
    //==============================================

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType v) {
        this.type = v;
    }

    public RouteScript getScript() {
        return script;
    }

    public void setScript(RouteScript v) {
        this.script = v;
    }

    //==============================================
    //  public
    //==============================================

    public String toString() {
        // Fixed text, independent of type and script.
        return "Обработчик документа";
    }

    /**
     * The type is shared, but the script is cloned, so editing the copy's script leaves the
     * original alone. The script must not be null.
     */
    public Object clone() throws CloneNotSupportedException {
        Route route = new Route();
        route.setType(this.getType());
        route.setScript((RouteScript)this.getScript().clone());
        return route;
    }
}
