package com.brinera.massagemat.ui.commdialog;

/** A click reported with what was clicked (e.g. the row position). */
public interface ClickedInterface {
    void onClicked(Object obj);
}
