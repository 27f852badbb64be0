/*
 * Lets the user pick a directory under MySgf on external storage, in the subfolder named by the
 * string SpHelper's getKeyUserString returns, and hands its absolute path back to the calling
 * activity. onCreate lists that root, and inflateListView fills two parallel lists, temps with the
 * directories and list with their row data, then builds a fresh adapter. Tapping a row makes that
 * directory both the folder shown and the current path. The confirm button therefore returns the
 * last folder opened, or the root if none was tapped.
 */
package com.calsavia.xlhybird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavia.xlhybird.helpers.SpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySgfFolderActivity extends Activity {

    private RecyclerView mRecyclerView;
    private Button mButton;
    private SpHelper mSpHelper;

    private File root;
    private File currentParent;
    private File[] currentFiles;
    /**
     * Holds only the directories of the folder now shown, in display order. Index i is the folder
     * behind row i of list, which is how a click position is turned back into a File.
     */
    private List<File> temps = new ArrayList<>();

    /**
     * Starts as the root path and is overwritten on each folder tap. The confirm button returns
     * whatever it holds at that moment.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysgffloder);

        mRecyclerView = findViewById(R.id.floder_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_inset));
        mRecyclerView.addItemDecoration(itemDecoration);

        mButton = findViewById(R.id.btn_sure);

        mSpHelper = new SpHelper(this);
        path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/MySgf/" + mSpHelper.getKeyUserString();
        root = new File(path);
        currentParent = root;
        // listFiles can return null here if the folder doesn't exist yet or can't be read;
        // inflateListView turns that into an empty list.
        currentFiles = currentParent.listFiles();

        inflateListView(currentFiles);
        setListener();
    }

    private void setListener() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The chosen absolute path goes back under folder_path with result code 321, so
                // the caller has to check for that code, not RESULT_OK.
                intent.putExtra("folder_path", path);
                MySgfFolderActivity.this.setResult(321, intent);
                MySgfFolderActivity.this.finish();
            }
        });
    }

    private void inflateListView(File[] files) {
        // Both lists are emptied first so each call replaces the shown folder rather than
        // appending to it. list is the same object the current adapter holds.
        temps.clear();
        list.clear();

        // listFiles() gives null for a missing or unreadable directory
        if (files == null) {
            files = new File[0];
        }

        // 对文件根据文件最后修改时间进行升序排列
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The long difference is reduced to its sign instead of cast to int, which could
                // truncate a large gap and flip the order. Example: times 300, 100, 200 sort to
                // 100, 200, 300, oldest first.
                long diff = o1.lastModified() - o2.lastModified();
                return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });

        List<File> mFiles = new ArrayList<>(files.length);
        for (File file : files) {
            mFiles.add(file);
        }

        for (int i = 0; i < mFiles.size(); i++) {
            // Anything that is not a regular file is kept, so directories pass and plain files are
            // dropped. Example: a (directory, modified 300), b.txt (file, 100) and c (directory,
            // 200) sort to b.txt, c, a, which leaves temps as c, a. The rows show c then a, and
            // tapping row 1 opens a.
            if (!mFiles.get(i).isFile()) {
                temps.add(mFiles.get(i));
            }
        }

        for (int i = 0; i < temps.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("filename", temps.get(i).getName());
            map.put("icon", R.mipmap.folder);
            list.add(map);
        }

        // A new adapter is made on every call, so the click listener has to be attached again,
        // which setListListener does.
        mMyAdapter = new MyAdapter(list);
        mRecyclerView.setAdapter(mMyAdapter);
        setListListener();
    }

    private MyAdapter mMyAdapter;

    private List<Map<String, Object>> list = new ArrayList<>();

    private void setListListener() {
        mMyAdapter.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped folder becomes the returned path before its contents are read. If
                // listFiles gives null, inflateListView shows an empty list.
                path = temps.get(position).getAbsolutePath();
                File[] temp = temps.get(position).listFiles();
                currentParent = temps.get(position);
                currentFiles = temp;
                inflateListView(currentFiles);
            }
        });
    }

    static class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private OnItemClickListener onItemClickListener = null;

        private List<Map<String, Object>> mMapList;

        public MyAdapter(List<Map<String, Object>> list) {
            mMapList = list;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.equip2_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);

            // The listener is set once per holder and asks for the position at click time, so a
            // recycled holder reports the row it shows now rather than the one it was created for.
            holder.myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The casts rely on inflateListView storing filename as a String and icon as an
            // Integer resource id; any other type would throw ClassCastException here.
            holder.name.setText((CharSequence) mMapList.get(position).get("filename"));
            holder.img.setImageResource((Integer) mMapList.get(position).get("icon"));
        }

        @Override
        public int getItemCount() {
            return mMapList.size();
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
                img = view.findViewById(R.id.pic);
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }
}
