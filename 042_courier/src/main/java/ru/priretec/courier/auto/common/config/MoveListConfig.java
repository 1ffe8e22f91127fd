/*
 * Wraps the repeated move elements of a move-list section; the list starts empty until JAXB fills
 * it.
 */
package ru.priretec.courier.auto.common.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class MoveListConfig {
    private List<MoveConfig> moveList = new ArrayList<MoveConfig>(2);

    public void setMoveList(List<MoveConfig> _moveList) {
        moveList = _moveList;
    }

    @XmlElement(name = "move")
    public List<MoveConfig> getMoveList() {
        return moveList;
    }
}
