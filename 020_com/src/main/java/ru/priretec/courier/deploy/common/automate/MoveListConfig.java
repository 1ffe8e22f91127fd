/*
 * Bean holding the move entries, initially empty; OrgProcessConfig.getMoveList returns this list
 * itself.
 */
package ru.priretec.courier.deploy.common.automate;

import java.util.ArrayList;
import java.util.List;

public class MoveListConfig
{
    public void setMoveList(List _moveList)
    {
        moveList = _moveList;
    }

    public List getMoveList()
    {
        return moveList;
    }

    private List moveList = new ArrayList();
}
