package com.example.m3000j.chitvabiz.chitva_GUI.DragSortExpandableRecyclerView;

import com.example.m3000j.chitvabiz.galritro_Model.ChildService;
import com.example.m3000j.chitvabiz.galritro_Model.GroupService;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.ArrayList;

/**
 * The services list: data.get(0) is the "no group" entry, the other entries are the groups,
 * each with its services. Removals can be undone, and an arrangement saved with setTempData is
 * restored by getTempData.
 */
public class DataProvider extends AbstractExpandableDataProvider {

    /**
     * getData returns this list itself, so changes made by callers show up here.
     */
    private final ArrayList<GroupService> data = new ArrayList<>();

    // arrangement saved by setTempData
    private ArrayList<GroupService> tempGroups;
    /**
     * The saved groups and services are the same objects as in data. Their order and categoryId
     * are therefore saved separately and written back by getTempData.
     */
    private ArrayList<ArrayList<ChildService>> tempChildren;
    private int[] tempGroupOrders;
    private ArrayList<int[]> tempChildOrders;
    private ArrayList<int[]> tempChildCategoryIds;

    // last removal, for undoLastRemoval
    private GroupService lastRemovedGroup;
    /**
     * -1 together with a null item means there is nothing of that kind to undo.
     */
    private int lastRemovedGroupPosition = -1;
    private ChildService lastRemovedChild;
    private GroupService lastRemovedChildParent;
    private int lastRemovedChildPosition = -1;

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return data.get(groupPosition).childServiceList.size();
    }

    @Override
    public GroupService getGroupItem(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public ChildService getChildItem(int groupPosition, int childPosition) {
        return data.get(groupPosition).childServiceList.get(childPosition);
    }

    @Override
    public ArrayList<GroupService> getData() {
        return data;
    }

    @Override
    public void moveGroupItem(int fromGroupPosition, int toGroupPosition) {
        if (fromGroupPosition == toGroupPosition) {
            return;
        }
        // toGroupPosition counts after the removal: moving 1 to 3 in [A, B, C, D] gives [A, C, D,
        // B].
        GroupService item = data.remove(fromGroupPosition);
        data.add(toGroupPosition, item);
    }

    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        if (fromGroupPosition == toGroupPosition && fromChildPosition == toChildPosition) {
            return;
        }
        // Within one group, toChildPosition also counts after the removal.
        ChildService item = data.get(fromGroupPosition).childServiceList.remove(fromChildPosition);
        data.get(toGroupPosition).childServiceList.add(toChildPosition, item);
    }

    public void removeGroupItem(int groupPosition) {
        // Only the latest removal is kept; a group removal forgets a pending child removal, and
        // the other way round.
        lastRemovedGroup = data.remove(groupPosition);
        lastRemovedGroupPosition = groupPosition;
        lastRemovedChild = null;
        lastRemovedChildParent = null;
        lastRemovedChildPosition = -1;
    }

    public void removeChildItem(int groupPosition, int childPosition) {
        lastRemovedChildParent = data.get(groupPosition);
        lastRemovedChild = lastRemovedChildParent.childServiceList.remove(childPosition);
        lastRemovedChildPosition = childPosition;
        lastRemovedGroup = null;
        lastRemovedGroupPosition = -1;
    }

    /**
     * Moves the services of the group removed last into the "no group" entry (position 0), as
     * services without a category.
     */
    public void moveChildItemsToNoGroup() {
        // Does nothing unless the last removal was a group, or when no "no group" entry is left.
        if (lastRemovedGroup == null || data.isEmpty()) {
            return;
        }
        GroupService noGroup = data.get(0);
        for (ChildService child : lastRemovedGroup.childServiceList) {
            child.categoryId = noGroup.id;
            noGroup.childServiceList.add(child);
        }
        // The removed group keeps no services, so undoing its removal brings it back empty.
        lastRemovedGroup.childServiceList.clear();
    }

    /**
     * Puts the item removed last back in its place. Returns its packed position
     * (RecyclerViewExpandableItemManager; the child part is -1 for a group), or -1 when there is
     * nothing to undo.
     */
    public long undoLastRemoval() {
        if (lastRemovedGroup != null) {
            // Clamped because the list may have shrunk since; the group then goes last.
            int groupPosition = Math.min(lastRemovedGroupPosition, data.size());
            data.add(groupPosition, lastRemovedGroup);
            lastRemovedGroup = null;
            lastRemovedGroupPosition = -1;
            return RecyclerViewExpandableItemManager.getPackedPositionForGroup(groupPosition);
        }
        if (lastRemovedChild != null) {
            // The parent is looked up again because groups may have moved since the removal.
            int groupPosition = data.indexOf(lastRemovedChildParent);
            // With the parent gone, nothing is restored and the removal stays recorded.
            if (groupPosition < 0) {
                return -1;
            }
            ArrayList<ChildService> children = data.get(groupPosition).childServiceList;
            int childPosition = Math.min(lastRemovedChildPosition, children.size());
            children.add(childPosition, lastRemovedChild);
            lastRemovedChild = null;
            lastRemovedChildParent = null;
            lastRemovedChildPosition = -1;
            return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, childPosition);
        }
        return -1;
    }

    @Override
    public void setTempData() {
        // New lists are made, so later moves in data do not change the saved arrangement.
        tempGroups = new ArrayList<>(data);
        tempChildren = new ArrayList<>();
        tempGroupOrders = new int[data.size()];
        tempChildOrders = new ArrayList<>();
        tempChildCategoryIds = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GroupService group = data.get(i);
            tempGroupOrders[i] = group.order;
            ArrayList<ChildService> children = new ArrayList<>(group.childServiceList);
            int[] orders = new int[children.size()];
            int[] categoryIds = new int[children.size()];
            for (int j = 0; j < children.size(); j++) {
                orders[j] = children.get(j).order;
                categoryIds[j] = children.get(j).categoryId;
            }
            tempChildren.add(children);
            tempChildOrders.add(orders);
            tempChildCategoryIds.add(categoryIds);
        }
    }

    /** Restores the arrangement saved by the last setTempData: group and service order and place. */
    public void getTempData() {
        if (tempGroups == null) {
            return;
        }
        data.clear();
        // data stays the same list object, so holders of getData() see the restored order.
        data.addAll(tempGroups);
        for (int i = 0; i < tempGroups.size(); i++) {
            GroupService group = tempGroups.get(i);
            group.order = tempGroupOrders[i];
            ArrayList<ChildService> children = tempChildren.get(i);
            // Each group's own list is refilled in place rather than replaced.
            group.childServiceList.clear();
            group.childServiceList.addAll(children);
            for (int j = 0; j < children.size(); j++) {
                children.get(j).order = tempChildOrders.get(i)[j];
                children.get(j).categoryId = tempChildCategoryIds.get(i)[j];
            }
        }
    }
}
