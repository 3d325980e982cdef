package com.example.m3000j.chitvabiz.chitva_GUI.Listener;

import com.example.m3000j.chitvabiz.galritro_Model.PortfolioModel;

import java.util.ArrayList;

/**
 * Actions of the portfolio grid, handled by the portfolio screen.
 */
public interface OnPortfolioListener {
    /**
     * The item whose edit action was chosen in the grid.
     */
    void onEditPortfolio(PortfolioModel portfolioModel);

    void onDeletePortfolio(PortfolioModel portfolioModel);

    /**
     * Takes no item: the grid only asks for a new portfolio to be started.
     */
    void addPortfolio();

    /**
     * items is the grid's list of portfolios at the moment the drag begins.
     */
    void onDragStarted(ArrayList<PortfolioModel> items);

    /**
     * items is the grid's list after the drop, in its new order.
     */
    void onDragFinished(ArrayList<PortfolioModel> items);
}
