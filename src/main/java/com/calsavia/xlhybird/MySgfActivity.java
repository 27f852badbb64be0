/*
 * Lists the folder (type 2) and file (type 1) records stored under the path from the launching
 * intent, and lets the user open, add, delete and move them. Database work runs on the shared
 * thread pool. Results come back to the main thread either through mHandler messages, sent after a
 * 100 ms delay, or through runOnUiThread. The shown list is one ArrayList shared by the activity
 * field and the adapter, holding folders first and then files, and pos marks the boundary where a
 * new folder goes. A tap stores its row position in movePos and its record in a field, and the
 * later removal reads those fields, so they always hold the most recent tap.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

public class MySgfActivity extends Activity {

    private EquipTypeDao mEquipTypeDao = null;

    private ThreadManager.ThreadPool mThreadPool = ThreadManager.getThreadPool();

    /**
     * List the adapter displays. initData fills it with folders first and then files, and the
     * adapter keeps this same reference, so rows are added and removed through MyAdapter to keep
     * the view notified.
     */
    List<EquipType> mEquipTypes = new ArrayList<>();
    /**
     * Files under path. They are reloaded after each insert or delete, and initData appends them
     * after the folders.
     */
    List<EquipType> mEquipTypes1 = new ArrayList<>();
    /**
     * Folders under path. Its size at load time sets pos.
     */
    List<EquipType> mEquipTypes2 = new ArrayList<>();

    /**
     * Type-one records that getTypeOneAll returns for the name of the folder being deleted. They
     * are removed along with the folder.
     */
    List<EquipType> mFloderEquipTypes = new ArrayList<>();

    /**
     * Each of these four records is set just before its message is sent or the folder picker is
     * started, and is read when that later step runs. mAddedFolder is set on the pool thread after
     * a successful insert.
     */
    private EquipType mAddedFolder = null;
    private EquipType mDeletedFile = null;
    private EquipType mMovedFile = null;
    private EquipType mDeletedFolder = null;

    private MyAdapter mMyAdapter;
    private Button mButton;
    private SlideRecyclerView mRecyclerView;
    /**
     * Adapter position of the row last tapped for delete or move. The later removal deletes the
     * row at this index.
     */
    private int movePos = 0;
    /**
     * Index where the next new folder is inserted, equal to the number of folder rows. initData
     * sets it to the folder count, addData adds one, and a successful folder delete subtracts one.
     * Example: 3 folders and 5 files give pos 3, so a new folder lands at index 3 and pos becomes
     * 4.
     */
    private int pos = 0;
    /**
     * Row id returned by the last successful folder insert.
     */
    private Long prim;
    /**
     * Parent path from the intent's "path" extra. When it is empty, nothing is loaded and new
     * folders are refused.
     */
    private String path = "";
    /**
     * Name of the folder queued for deletion. Its contents are found by this name.
     */
    private String floderName = "";


    /**
     * Message codes that this activity sends to its own mHandler.
     */
    private static final int SEND_FIRST_SHOW = 10080;
    private static final int UPDATE_FILE_EXPLO = 10081;
    private static final int DELETE = 10082;
    private static final int DELETE2 = 10083;

    /**
     * The handler is created during construction on the main thread, so its callback runs there
     * and may touch views. Returning false lets the Handler's own handleMessage run as well, and
     * that method does nothing here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_FIRST_SHOW:
                        Log.e("xxx", "第一次");
                        Log.e("xxx", "mEquipTypes1:" + (mEquipTypes1.size()));
                        Log.e("xxx", "mEquipTypes2:" + (mEquipTypes2.size()));
                        // initData replaces mEquipTypes on the pool thread, so the adapter is
                        // created here, after that load, to hold the loaded list rather than the
                        // empty initial one.
                        mMyAdapter = new MyAdapter(mEquipTypes);
                        mRecyclerView.setAdapter(mMyAdapter);
                    break;
                case UPDATE_FILE_EXPLO:
                    if (mAddedFolder != null) {
                        // The folder is inserted at the folder/file boundary. addData also
                        // increments pos, so the next folder goes after this one.
                        mMyAdapter.addData(pos, mAddedFolder);
                        Log.e("xxx", "添加文件夹");
                        Log.e("xxx", "mEquipTypes1:" + (mEquipTypes1.size()));
                        Log.e("xxx", "mEquipTypes2:" + (mEquipTypes2.size()));
                        Log.e("xxx", "pos:" + (pos));
                        Log.e("xxx", "mEquipTypes2:" + (mMyAdapter == null));
                    }
                    break;
                case DELETE:
                        // The delete runs on the pool. Only when the DAO reports at least one
                        // deleted row is the row at movePos removed, back on the main thread, and
                        // the swipe menu closed.
                        mThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                int a = mEquipTypeDao.delete(mDeletedFile);
                                Log.e("xxx", "a:"+a);
                                if (a > 0) {
                                    mEquipTypes1 = mEquipTypeDao.getTypeOneAll(path);
                                    mEquipTypes2 = mEquipTypeDao.getTypeTwoAll(path);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMyAdapter.deleteData(movePos);
                                            mRecyclerView.closeMenu();
                                        }
                                    });
                                }
                                Log.e("xxx", "删除文件");
                                Log.e("xxx", "mEquipTypes1:" + (mEquipTypes1.size()));
                                Log.e("xxx", "mEquipTypes2:" + (mEquipTypes2.size()));
                            }
                        });
                    break;
                case DELETE2:
                    // Deletes the folder record itself. On success pos drops by one, because
                    // folder rows sit before pos.
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("xxx", mDeletedFolder.getName());
                            Log.e("xxx", ""+mDeletedFolder.getId());
                            int a = mEquipTypeDao.delete(mDeletedFolder);
                            Log.e("xxx", "a:" + a);
                            if (a > 0) {
                                pos--;
                                mEquipTypes1 = mEquipTypeDao.getTypeOneAll(path);
                                mEquipTypes2 = mEquipTypeDao.getTypeTwoAll(path);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMyAdapter.deleteData(movePos);
                                        mRecyclerView.closeMenu();
                                    }
                                });
                            }
                            Log.e("xxx", "删除文件夹");
                            Log.e("xxx", "mEquipTypes1:" + (mEquipTypes1.size()));
                            Log.e("xxx", "mEquipTypes2:" + (mEquipTypes2.size()));
                            Log.e("xxx", "pos:" + (pos));
                        }
                    });
                    // This is submitted as a second task. It deletes the type-one records that
                    // getTypeOneAll returns for the folder's name, whether or not the folder
                    // delete above succeeded.
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            mFloderEquipTypes = mEquipTypeDao.getTypeOneAll(floderName);
                            mEquipTypeDao.delete(mFloderEquipTypes);
                        }
                    });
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
        // The layout and list setup come before initData, because initData attaches the button
        // listener and its delayed message sets the adapter on mRecyclerView.
        setContentView(R.layout.activity_mysgf);
        mRecyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_inset));
        mRecyclerView.addItemDecoration(itemDecoration);
        mButton = findViewById(R.id.button);
        // The extra may be null when it is missing. TextUtils.isEmpty treats null and empty alike,
        // so both cases skip loading.
        path = getIntent().getStringExtra("path");
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initData() {
        // The DAO comes from the application-wide database held on MyApplication.
        mEquipTypeDao = MyApplication.mAppDatabase.equipTypeDao();
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {
                    mEquipTypes1 = mEquipTypeDao.getTypeOneAll(path);
                    mEquipTypes = mEquipTypeDao.getTypeTwoAll(path);
                    mEquipTypes2 = mEquipTypeDao.getTypeTwoAll(path);
                    // new folders are inserted right after the existing folders
                    pos = mEquipTypes2.size();
                    // Files are appended after the folders, giving the order folders then files.
                    // Example: folders A and B with file x give [A, B, x] and pos 2.
                    boolean b = mEquipTypes.addAll(mEquipTypes1);
                    Log.e("xxx", "size:" + mEquipTypes.size());
                    Log.e("xxx", "b:" + b);
                    Log.e("xxx", "mEquipTypes1:" + (mEquipTypes1.size()));
                    Log.e("xxx", "mEquipTypes2:" + (mEquipTypes2.size()));
                    // Views may only be changed on the main thread, so the adapter is set by the
                    // handler message rather than here.
                    mHandler.sendEmptyMessageDelayed(SEND_FIRST_SHOW, 100);
                }
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText inputServer = new EditText(MySgfActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(MySgfActivity.this);
                builder.setTitle("请输入文件夹名称").setView(inputServer).setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name or a missing path is refused with a toast. Otherwise the
                        // insert runs off the main thread.
                        if (TextUtils.isEmpty(inputServer.getText().toString())) {
                            Toast.makeText(MySgfActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(path)) {
                            Toast.makeText(MySgfActivity.this, "无法获取当前路径", Toast.LENGTH_SHORT).show();
                        } else {
                            mThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Type 2 makes the record a folder, placed under the current
                                    // path with empty content.
                                    mAddedFolder = new EquipType(2, inputServer.getText().toString(), path, "");
                                    Long result = mEquipTypeDao.insert(mAddedFolder);
                                    Log.e("xxx", "result:" + result);
                                    // A positive row id means the insert succeeded. The id is
                                    // copied onto the object, so a later delete of this row
                                    // carries it. Math.toIntExact throws ArithmeticException if
                                    // the id exceeds the int range.
                                    if (result > 0) {
                                        prim = result;
                                        mAddedFolder.setId(Math.toIntExact(prim));
                                        mEquipTypes1 = mEquipTypeDao.getTypeOneAll(path);
                                        mEquipTypes2 = mEquipTypeDao.getTypeTwoAll(path);
                                        mHandler.sendEmptyMessageDelayed(UPDATE_FILE_EXPLO, 100);
                                    }
                                }
                            });
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 matches the move started from a file row, and 321 is the code
        // MySgfFloderActivity sets when a folder is picked. Backing out yields a different result
        // code, so data is read only after a pick.
        if (requestCode == 123 && resultCode == 321) {
            final String path = data.getStringExtra("floder_path");
            Toast.makeText(this, "路径：" + path, Toast.LENGTH_SHORT).show();
            // The file record is deleted, given the chosen folder's name as its path, and inserted
            // again. Its row here is removed only when the delete reported a change, since the
            // file then no longer belongs under this path.
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int a = mEquipTypeDao.delete(mMovedFile);
                    mMovedFile.setPath(path);
                    mEquipTypeDao.insert(mMovedFile);
                    Log.e("xxx", "a:"+a);
                    if (a > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMyAdapter.deleteData(movePos);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows the shared list with a layout chosen by record type, and wires each row's open, delete
     * and move actions once, when the holder is created. Listeners look up their row with
     * getAdapterPosition at tap time, so they follow the row through inserts and removals.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<EquipType> mEquipTypes;

        public MyAdapter(List<EquipType> equipTypes) {
            mEquipTypes = equipTypes;
        }

        /**
         * x must be in 0..size. The list is changed first so the notifications see the new count.
         */
        public void addData(int x, EquipType equipType) {
            mEquipTypes.add(x, equipType);
            pos++;
            notifyItemInserted(x);
            notifyDataSetChanged();
        }

        /**
         * x must be a current index, or remove throws IndexOutOfBoundsException.
         */
        public void deleteData(int x) {
            mEquipTypes.remove(x);
            notifyItemRemoved(x);
            notifyDataSetChanged();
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
            ViewHolder holder = null;
            // Type 1 rows are files: they use equip_item and get open, delete and move actions.
            // Type 2 rows are folders: they use equip2_item and get open and delete only.
            if(viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.equip_item, parent, false);
                holder = new ViewHolder(view);
                final ViewHolder finalHolder = holder;
                holder.myView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = finalHolder.getAdapterPosition();
                        EquipType equipType = mEquipTypes.get(position);
                        // When the activity was launched with isFromTea set, choosing a file hands
                        // its content back through shared preferences instead of opening it.
                        // commit writes synchronously, so the value is stored before finish.
                        if (getIntent().getBooleanExtra("isFromTea", false)) {
                            // 老师端选择棋谱：MainActivity.onResume 通知页面取走
                            getSharedPreferences("BigSgf", MODE_PRIVATE).edit()
                                    .putString("sgf", equipType.getContent())
                                    .putBoolean("tea", true)
                                    .commit();
                            finish();
                            return;
                        }
                        // Otherwise MainActivity is started with a fixed sgf data URI and the
                        // record's content in the "sgf" extra.
                        Uri MySgfUri = Uri.parse("sgf:1111");
                        Intent intent = new Intent();
                        intent.setClass(MySgfActivity.this, MainActivity.class);
                        intent.setData(MySgfUri);
                        intent.putExtra("sgf", equipType.getContent());
                        startActivity(intent);
                    }
                });

                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position and record are saved before the message, so the DELETE
                        // step, run 100 ms later, deletes this record and removes this row.
                        movePos = finalHolder.getAdapterPosition();
                        mDeletedFile = mEquipTypes.get(finalHolder.getAdapterPosition());
                        mHandler.sendEmptyMessageDelayed(DELETE, 100);
                    }
                });
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These are saved for onActivityResult, which removes this row once the
                        // folder pick returns with request code 123.
                        movePos = finalHolder.getAdapterPosition();
                        mMovedFile = mEquipTypes.get(finalHolder.getAdapterPosition());
                        Intent intent = new Intent();
                        intent.setClass(MySgfActivity.this, MySgfFloderActivity.class);
                        startActivityForResult(intent, 123);
                    }
                });
            }else
            if(viewType==2){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.equip2_item, parent, false);
                holder = new ViewHolder(view);
                final ViewHolder finalHolder = holder;
                holder.myView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a folder passes its name to MySgfListActivity as "name".
                        // onActivityResult uses that same value as the path of a file moved into
                        // the folder.
                        int position = finalHolder.getAdapterPosition();
                        EquipType equipType = mEquipTypes.get(position);
                        Intent intent = new Intent();
                        intent.setClass(MySgfActivity.this, MySgfListActivity.class);
                        intent.putExtra("name", equipType.getName());
                        startActivity(intent);
                    }
                });
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is kept in floderName so DELETE2 can also remove the records
                        // filed under this folder.
                        movePos = finalHolder.getAdapterPosition();
                        mDeletedFolder = mEquipTypes.get(finalHolder.getAdapterPosition());
                        floderName = mDeletedFolder.getName();
                        mHandler.sendEmptyMessageDelayed(DELETE2, 100);
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // Only the name is bound here, because click handling was attached once in
            // onCreateViewHolder.
            EquipType equipType = mEquipTypes.get(position);
            holder.name.setText(equipType.getName());
        }

        public int getItemCount() {
            return mEquipTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry maps to 0, type 1 to 1 and type 2 to 2. Any other type falls back to
            // the default view type.
            if(mEquipTypes.get(position)==null){
                return 0;
            }else
            if(mEquipTypes.get(position).getType()==1){
                return 1;
            }else
            if(mEquipTypes.get(position).getType()==2){
                return 2;
            }else {
                return super.getItemViewType(position);
            }
        }
    }
}
