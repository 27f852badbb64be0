package com.calsavia.xlhybird.bean;

import java.util.List;

/**
 * The room's member list as the page sends it to getListUser.
 */
public class UserBean {

    private List<RoomBean.UsersBean> data;

    public List<RoomBean.UsersBean> getData() {
        return data;
    }
}
