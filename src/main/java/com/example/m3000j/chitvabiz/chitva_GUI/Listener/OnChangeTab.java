package com.example.m3000j.chitvabiz.chitva_GUI.Listener;

/**
 * Switches a tabbed screen to the tab at the given index.
 */
public interface OnChangeTab {
    /**
     * index picks one of the implementing screen's tabs; the valid range is that screen's own tab
     * count.
     */
    void setTab(int index);
}
