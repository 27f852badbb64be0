/*
 * Shows the live room's members in a RecyclerView and turns a click on a row's button into a JSON
 * request for the page. Each click builds an UpDownBean with the clicked user id and the room id
 * from SpHelper, serializes it with Gson and hands it to the running MainActivity through its
 * static sActivity. The role button sends it with the action "up" or "down" chosen by isUp; any
 * other button sends it as a remove request.
 */
package com.calsavia.xlhybird.chart.my;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavia.xlhybird.MainActivity;
import com.calsavia.xlhybird.R;
import com.calsavia.xlhybird.bean.RoomBean;
import com.calsavia.xlhybird.bean.UpDownBean;
import com.calsavia.xlhybird.helpers.SpHelper;
import com.google.gson.Gson;

import java.util.List;

/**
 * The live room's members. A teacher's buttons tell the page: the role button puts a student on or
 * off the mic (roomAutoUpDown), the remove button takes them out of the room (roomGoOut).
 */
public class MyMemberListDialog extends DialogFragment {
    private final Context mContext;
    private final List<RoomBean.UsersBean> mUsers;
    private final boolean mCurrentIsTea;

    /**
     * The context, member list and teacher flag are kept and passed on to the adapter when the
     * view is created.
     */
    public MyMemberListDialog(Context context, List<RoomBean.UsersBean> users, boolean currentIsTea) {
        mContext = context;
        mUsers = users;
        mCurrentIsTea = currentIsTea;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_member_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        MyMemberListAdapter adapter = new MyMemberListAdapter(mContext, mUsers, mCurrentIsTea);
        adapter.setOnItemClickListener(new MyMemberListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, int user_id, boolean isUp) {
                UpDownBean bean = new UpDownBean();
                // The user id goes in as a one-element array.
                bean.setUser_id(new int[]{user_id});
                bean.setRoom_id(new SpHelper(mContext).getKeyRoomId());
                // Any click whose view is not btn_role is treated as a remove request, and its
                // bean carries no action.
                if (v.getId() == R.id.btn_role) {
                    bean.setActtion(isUp ? "up" : "down");
                    MainActivity.sActivity.sendUpOrDown(new Gson().toJson(bean));
                } else {
                    MainActivity.sActivity.sendGoOut(new Gson().toJson(bean));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }
}
