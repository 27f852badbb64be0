package com.calsavia.xlhybird.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A live room as the page sends it to joinRom, and its members.
 */
public class RoomBean {

    private String agora_token;
    private int id;
    private int go_user_id;
    private int is_admin;

    public String getAgora_token() {
        return agora_token;
    }

    public int getId() {
        return id;
    }

    public int getGo_user_id() {
        return go_user_id;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public static class UsersBean {
        private String avatar;
        private String name;
        /**
         * 1 for the room's teacher (the anchor).
         */
        private int is_admin;
        @SerializedName("361go_user_id")
        private int _$361go_user_id;
        /**
         * "up" while the member is on the mic, "down" while off it.
         */
        private String roomAutoUpDown;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getIs_admin() {
            return is_admin;
        }

        public int get_$361go_user_id() {
            return _$361go_user_id;
        }

        public String getRoomAutoUpDown() {
            return roomAutoUpDown;
        }

        public void setRoomAutoUpDown(String roomAutoUpDown) {
            this.roomAutoUpDown = roomAutoUpDown;
        }
    }
}
