package com.brimevel.makkahclock.model.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stopwatch row listed by savedLaps.
 */
@Entity(tableName = "stopwatch_data")
public class stopwatch_data {
    /**
     * The constructor leaves id at 0, which lets SQLite pick the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String current_datetime;
    private String desc;
    private String stopTime;

    public stopwatch_data(String title, String current_datetime, String desc, String stopTime) {
        this.title = title;
        this.current_datetime = current_datetime;
        this.desc = desc;
        this.stopTime = stopTime;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCurrent_datetime() { return current_datetime; }
    public void setCurrent_datetime(String current_datetime) { this.current_datetime = current_datetime; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getStopTime() { return stopTime; }
    public void setStopTime(String stopTime) { this.stopTime = stopTime; }
}
