/*
 * Shows the folders (type-two records under the path "home") and returns the one the user taps to
 * the caller. The tapped folder is returned as the "floder_path" extra with result code 321. The
 * query runs on the shared thread pool, and a FLODER_FIRST_SHOW message sent to the main-thread
 * handler after 100 ms creates the adapter over the loaded list. The caller uses the returned
 * folder name as the new path of the file it moves.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.List;

public class MySgfFloderActivity extends Activity {

    private EquipTypeDao mEquipTypeDao = null;

    private ThreadManager.ThreadPool mThreadPool = ThreadManager.getThreadPool();

    /**
     * The background query in initData replaces this list before the adapter is created, so the
     * adapter holds the loaded list rather than the empty initial one.
     */
    List<EquipType> mEquipTypes = new ArrayList<>();

    private MyAdapter mMyAdapter;
    private RecyclerView mRecyclerView;

    private static final int FLODER_FIRST_SHOW = 10008;

    /**
     * The handler is built on the main thread during construction, so its callback may set the
     * adapter on the RecyclerView.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FLODER_FIRST_SHOW:
                    mMyAdapter = new MyAdapter(mEquipTypes);
                    mRecyclerView.setAdapter(mMyAdapter);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysgffloder);
        mRecyclerView = findViewById(R.id.floder_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_inset));
        mRecyclerView.addItemDecoration(itemDecoration);
        initData();
    }

    private void initData() {
        mEquipTypeDao = MyApplication.mAppDatabase.equipTypeDao();
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Only folders directly under "home" are offered as move targets.
                mEquipTypes = mEquipTypeDao.getTypeTwoAll("home");
                mHandler.sendEmptyMessageDelayed(FLODER_FIRST_SHOW, 100);
            }
        });
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<EquipType> mEquipTypes;

        public MyAdapter(List<EquipType> equipTypes) {
            mEquipTypes = equipTypes;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View myView;
            TextView name;
            TextView delete;
            ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);
                myView = itemView;
                name = itemView.findViewById(R.id.name);
                delete =  itemView.findViewById(R.id.tv_delete);
                img =  itemView.findViewById(R.id.img_move);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the folder layout, since getItemViewType is not overridden.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.equip2_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, and the tapped folder's name becomes the
                    // returned path. setResult must come before finish for the caller's
                    // onActivityResult to receive it.
                    int position = holder.getAdapterPosition();
                    EquipType equipType = mEquipTypes.get(position);
                    String path = equipType.getName();
                    Intent intent = new Intent();
                    intent.putExtra("floder_path", path);
                    setResult(321, intent);
                    finish();
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            EquipType equipType = mEquipTypes.get(position);
            holder.name.setText(equipType.getName());
        }

        public int getItemCount() {
            return mEquipTypes.size();
        }

    }
}
