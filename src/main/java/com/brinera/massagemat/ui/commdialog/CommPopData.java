package com.brinera.massagemat.ui.commdialog;

/** A row of a pick list: its text and whether it is ticked. */
public class CommPopData {
    private String name;
    private boolean select;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
