package com.brinera.massagemat.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A message that has been read, known by its creation time. */
@DatabaseTable(tableName = "message_data")
public class MessageData {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private String date;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
