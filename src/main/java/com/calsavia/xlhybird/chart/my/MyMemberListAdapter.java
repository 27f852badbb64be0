/*
 * Binds room members into RecyclerView rows of avatar, name and two buttons, and reports button
 * taps through OnItemClickListener with the member's id and an up flag. Admin rows get the anchor
 * suffix and no buttons. When the viewer is a teacher, other rows show an active role button and a
 * remove button; otherwise the role button only shows the member's state and is disabled. Taps
 * update the member's up/down value and the list itself, and the button labels follow.
 */
package com.calsavia.xlhybird.chart.my;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavia.xlhybird.R;
import com.calsavia.xlhybird.bean.RoomBean;
import com.calsavia.xlhybird.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMemberListAdapter extends RecyclerView.Adapter<MyMemberListAdapter.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept by reference, not copied, so removals made
     * here also change the caller's list. A null list gives zero rows.
     */
    private List<RoomBean.UsersBean> mList = new ArrayList<>();

    private List<Boolean> isClicks;

    private LayoutInflater mInflater;
    private OnItemClickListener mListener;

    private String suffix;

    /**
     * True when the viewer is a teacher; this chooses which buttons a non-admin row gets.
     */
    private boolean currentIsTea;

    public interface OnItemClickListener {
        void onItemClick(View view, int position,int user_id,boolean isUp);
    }

    /**
     * Only one listener is kept. With none set, taps on either button do nothing, not even the
     * label change.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public MyMemberListAdapter(Context context, List<RoomBean.UsersBean> list, boolean currentIsTea) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        suffix = context.getString(R.string.anchor);
        this.currentIsTea = currentIsTea;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_item_member, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final RoomBean.UsersBean user = mList.get(position);

        ImageUtils.displayImage(holder.iv_avatar, user.getAvatar());
        String name = user.getName();
        // Admins get R.string.anchor appended to their name; is_admin must be exactly 1.
        if (user.getIs_admin() == 1) {
            name += suffix;
        }
        holder.tv_name.setText(name);
        // The mute icon is hidden on every row, whatever the role.
        holder.iv_mute.setVisibility(View.GONE);

        // Captured together with position for the click listeners below, so they report the values
        // from this bind.
        final int userId = user.get_$361go_user_id();
        if (currentIsTea) {   //当前是老师才显示按钮

            if (user.getIs_admin() == 1) {
                holder.btn_role.setVisibility(View.GONE);
                holder.btn_mute.setVisibility(View.GONE);
            } else {  // 这时候显示的肯定是 老师-》 学生的角色修改
                holder.btn_role.setVisibility(View.VISIBLE);
                holder.btn_mute.setVisibility(View.VISIBLE);
                holder.btn_role.setText(R.string.to_audience);
                // getRoomAutoUpDown() must not be null, since equals is called on it. "up" offers
                // 下麦 and "down" offers 上麦. Any other value keeps to_audience.
                if(user.getRoomAutoUpDown().equals("up")){
                    holder.btn_role.setText("下麦");
                } else if(user.getRoomAutoUpDown().equals("down")){
                    holder.btn_role.setText("上麦");
                }
                holder.btn_mute.setText("剔除");
            }
        } else {
            if (user.getIs_admin() == 1) {
                holder.btn_role.setVisibility(View.GONE);
                holder.btn_mute.setVisibility(View.GONE);
            } else {
                Log.e("xxx","学生按钮");
                holder.btn_role.setVisibility(View.VISIBLE);
                holder.btn_role.setText(R.string.to_audience);
                if(user.getRoomAutoUpDown().equals("up")){
                    holder.btn_role.setText("下麦");
                } else if(user.getRoomAutoUpDown().equals("down")){
                    holder.btn_role.setText("上麦");
                }
                // A disabled button receives no clicks, so the role listener below never fires for
                // a non-teacher.
                holder.btn_role.setEnabled(false);
                holder.btn_mute.setVisibility(View.GONE);

            }
        }

        // The row's own member decides: a member who is "down" is put up (isUp true), any other is
        // put down. The label then offers the reverse, and the member keeps the new state.
        holder.btn_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    boolean isUp = "down".equals(user.getRoomAutoUpDown());
                    if(isUp){
                        holder.btn_role.setText("下麦");
                    }else{
                        holder.btn_role.setText("上麦");
                    }
                    mListener.onItemClick(v, position,userId,isUp);
                    user.setRoomAutoUpDown(isUp ? "up" : "down");
                }
            }
        });

        holder.btn_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the same isUp rule as the role button, then drops the row at the
                    // bound position.
                    mListener.onItemClick(v, position,userId,"down".equals(user.getRoomAutoUpDown()));
                    mList.remove(position);
                    // A full refresh rebinds every row, so the positions captured by the listeners
                    // match the shortened list again.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void notifyItemChangedByUserId(String userId) {
    }

    /**
     * Looks up the row's views once so later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        ImageView iv_mute;
        TextView tv_name;
        Button btn_role;
        Button btn_mute;
        ViewHolder(View view) {
            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            iv_mute = view.findViewById(R.id.iv_mute);
            tv_name = view.findViewById(R.id.tv_name);
            btn_role = view.findViewById(R.id.btn_role);
            btn_mute = view.findViewById(R.id.btn_mute);
        }
    }
}
