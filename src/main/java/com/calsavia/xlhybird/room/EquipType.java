package com.calsavia.xlhybird.room;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One entry of the record library: type 1 is a record file, type 2 a folder. path is where the
 * entry stands ("home", or the name of the folder that holds a file).
 */
@Entity
public class EquipType {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private int type;
    private String name;
    private String path;
    private String content;

    public EquipType() {
    }

    @Ignore
    public EquipType(int type, String name, String path, String content) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
