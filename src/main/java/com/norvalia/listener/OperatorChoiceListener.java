package com.norvalia.listener;

/** The item picked in BasePage.showSingleChoiceDialog. */
public interface OperatorChoiceListener {
    void onOperatorChosen(int which);
}

