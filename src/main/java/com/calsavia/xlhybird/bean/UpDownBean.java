/*
 * Plain holder for act, acttion, a user_id array and room_id, with bare accessors. getUser_id
 * returns the same array reference that setUser_id keeps, so edits made through either one are
 * seen by both.
 */
package com.calsavia.xlhybird.bean;

public class UpDownBean {

    private String act;
    private String acttion;
    private int[] user_id;
    private int room_id;

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getActtion() {
        return acttion;
    }

    public void setActtion(String acttion) {
        this.acttion = acttion;
    }

    public int[] getUser_id() {
        return user_id;
    }

    public void setUser_id(int[] user_id) {
        this.user_id = user_id;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

}
