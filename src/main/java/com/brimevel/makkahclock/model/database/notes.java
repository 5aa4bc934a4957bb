package com.brimevel.makkahclock.model.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A prayer note as seeded by rep.insertDummy; type "namaz time" marks a prayer's note.
 */
@Entity(tableName = "notes")
public class notes {
    /**
     * The constructor never sets id, so a new object has 0. With autoGenerate, inserting it lets
     * SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private int hour;
    private boolean alarm;
    private int minute;
    private boolean enabled;
    private String type;
    private int before;
    private int after;

    /**
     * Parameter names match the field names, so Room can use this constructor for rows it reads
     * back and fill id through setId.
     */
    public notes(String title, int hour, boolean alarm, int minute, boolean enabled, String type, int before, int after) {
        this.title = title;
        this.hour = hour;
        this.alarm = alarm;
        this.minute = minute;
        this.enabled = enabled;
        this.type = type;
        this.before = before;
        this.after = after;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public boolean isAlarm() { return alarm; }
    public void setAlarm(boolean alarm) { this.alarm = alarm; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getBefore() { return before; }
    public void setBefore(int before) { this.before = before; }
    public int getAfter() { return after; }
    public void setAfter(int after) { this.after = after; }
}
