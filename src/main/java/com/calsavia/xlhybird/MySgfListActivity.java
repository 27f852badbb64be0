/*
 * Shows the EquipType records that the DAO's getTypeOneAll returns for the name passed in the
 * intent, and lets the user open one in MainActivity or delete it. The query runs on the shared
 * thread pool and posts LIST_FIRST_SHOW to mHandler, which builds the adapter on the main thread.
 * A delete removes the row at once and posts LIST_DELETE, whose handler sends the DAO delete back
 * to the pool. The adapter is built from the activity's mEquipTypes, so the two share one list and
 * removals in the adapter change the activity's list too.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavia.xlhybird.room.EquipType;
import com.calsavia.xlhybird.room.EquipTypeDao;
import com.calsavia.xlhybird.utils.ThreadManager;
import com.calsavia.xlhybird.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MySgfListActivity extends Activity {

    private static final int LIST_FIRST_SHOW = 10009;
    private static final int LIST_DELETE = 10010;

    private SlideRecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    private TextView mTextView;
    private String name;
    /**
     * Set in initData before the first task is queued, and used from pool threads for both the
     * query and the delete.
     */
    private EquipTypeDao mEquipTypeDao = null;

    private ThreadManager.ThreadPool mThreadPool = ThreadManager.getThreadPool();

    /**
     * Starts empty and is replaced by the query result on a pool thread. The adapter is made from
     * it only once LIST_FIRST_SHOW arrives, so the screen shows no rows until then.
     */
    List<EquipType> mEquipTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the folder screen's layout. mRecyclerView needs floder_rv in that layout to
        // be a SlideRecyclerView.
        setContentView(R.layout.activity_mysgffloder);

        mRecyclerView = findViewById(R.id.floder_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_inset));
        mRecyclerView.addItemDecoration(itemDecoration);

        mTextView = findViewById(R.id.tv);
        // The name extra may be absent. TextUtils.isEmpty treats null and an empty string alike,
        // and the same value, null included, is passed on to the query.
        name = this.getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            mTextView.setText("");
        }else {
            mTextView.setText(name);
        }

        initData();
    }

    private void initData() {
        mEquipTypeDao = MyApplication.mAppDatabase.equipTypeDao();

        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mEquipTypes = mEquipTypeDao.getTypeOneAll(name);
                // Posting to mHandler moves the result back to the main thread, since Android
                // views and adapters may only be touched there. The message is delivered 100 ms
                // later.
                mHandler.sendEmptyMessageDelayed(LIST_FIRST_SHOW, 100);
            }
        });
    }

    /**
     * Not static, so it can start activities from MySgfListActivity and post to mHandler. Its own
     * mEquipTypes field shadows the activity's but refers to the same list.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<EquipType> mEquipTypes;

        public MyAdapter(List<EquipType> list) {
            mEquipTypes = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.equip_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);

            holder.myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    // Every row sends the same fixed sgf URI as intent data. Only the sgf extra,
                    // holding the record's content, tells MainActivity which record was tapped.
                    EquipType equipType = mEquipTypes.get(position);

                    Uri MySgfUri = Uri.parse("sgf:1111");
                    Intent intent = new Intent();
                    intent.setClass(MySgfListActivity.this, MainActivity.class);
                    intent.setData(MySgfUri);
                    intent.putExtra("sgf", equipType.getContent());
                    startActivity(intent);
                }
            });

            // Set once when the holder is made, so the move icon stays hidden in every row,
            // recycled ones included.
            holder.img.setVisibility(View.GONE);

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is taken out of the list on the UI thread first. The database delete
                    // happens later from the handler, on a pool thread, using the record that the
                    // message carries.
                    EquipType equipType = mEquipTypes.get(holder.getAdapterPosition());
                    mEquipTypes.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                    notifyDataSetChanged();

                    // The message carries the record itself because its position is already gone
                    // from the list by the time the handler runs.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LIST_DELETE, equipType), 100);
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            EquipType equipType = mEquipTypes.get(position);
            holder.name.setText(equipType.getName());
        }

        @Override
        public int getItemCount() {
            return mEquipTypes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View myView;
            TextView name;
            TextView delete;
            ImageView img;

            public ViewHolder(View view) {
                super(view);
                myView = view;
                name = view.findViewById(R.id.name);
                delete = view.findViewById(R.id.tv_delete);
                img = view.findViewById(R.id.img_move);
            }
        }
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread creating the
     * activity, which is the main thread. That is why both cases may touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LIST_FIRST_SHOW:
                    mMyAdapter = new MyAdapter(mEquipTypes);
                    mRecyclerView.setAdapter(mMyAdapter);
                    break;
                case LIST_DELETE:
                    mRecyclerView.closeMenu();
                    final EquipType equipType = (EquipType) msg.obj;
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Queued on the same pool as the query, which keeps this database call
                            // off the main thread.
                            mEquipTypeDao.delete(equipType);
                        }
                    });
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback;
            // Handler's default implementation of it does nothing.
            return false;
        }
    });
}
