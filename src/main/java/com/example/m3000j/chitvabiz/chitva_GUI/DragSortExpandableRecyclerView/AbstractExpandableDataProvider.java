package com.example.m3000j.chitvabiz.chitva_GUI.DragSortExpandableRecyclerView;

import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;

import java.util.ArrayList;

/**
 * Data behind the draggable, expandable services list: groups of services, each holding its
 * services in childServiceList.
 */
public abstract class AbstractExpandableDataProvider {

    /**
     * Positions passed to the other methods run from 0 to getGroupCount() - 1 for groups, and from
     * 0 to getChildCount(group) - 1 for children.
     */
    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract GroupService getGroupItem(int groupPosition);

    public abstract ChildService getChildItem(int groupPosition, int childPosition);

    public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);

    public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    public abstract ArrayList<GroupService> getData();

    /** Remembers the current arrangement, so that getTempData can bring it back. */
    public abstract void setTempData();
}
