/*
 * Lets the user browse external storage and pick either a file or a directory, and returns the
 * chosen absolute path to the caller through setResult. Browsing works as a stack: pushAndShow
 * lists a directory and pushes it with its listing, and popTo unwinds to an earlier entry. Three
 * parallel LinkedLists, plus one navigation view for each pushed directory past the root, must
 * stay in step. Tapping a directory row saves the list's scroll state before pushing, and popTo
 * restores that state on returning to the directory it belongs to. The "mode" extra picks the file
 * filter and decides whether a confirm action can return the current directory.
 */
package com.dalrirel.xqd.ui.echat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.ui.RVDividerMargin15;
import com.dalrirel.xqd.ui.echat.adapter.FileExplorerAdapter;
import com.dalrirel.xqd.ui.echat.bean.FileInfo;
import com.dalrirel.xqd.utils.HiddenFileFilter;
import com.dalrirel.xqd.utils.HiddlenAndFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FileExplorerActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private FileExplorerAdapter mAdapter;
    /**
     * Scroll states of parent directories. One entry is added each time a row opens a
     * subdirectory, so this normally holds one fewer item than mStackDir, and entry i belongs to
     * mStackDir entry i.
     */
    private LinkedList<Parcelable> mStackStatus = new LinkedList<>();
    /**
     * Directories from the external storage root (index 0) to the one shown; mStackFiles holds the
     * listing for the same index.
     */
    private LinkedList<File> mStackDir = new LinkedList<>();
    private LinkedList<List<FileInfo>> mStackFiles = new LinkedList<>();
    private HorizontalScrollView mNavigationScroller;
    private LinearLayout mNavigationLayout;
    private FileFilter mFileFilter;

    /**
     * Either MODE_SELECT_FILE or MODE_SELECT_DIR, read from the "mode" extra.
     */
    public int mMode;
    public String mTitle;
    public static int MODE_SELECT_FILE = 0;
    public static int MODE_SELECT_DIR = 1;

    /**
     * Shared by the confirm text, the root view and every navigation item; navigation items carry
     * their File as the view tag.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.right_txt) {
                // Confirm is only wired up in directory mode, and it returns the directory on top
                // of the stack under the "directiry" key.
                File file = mStackDir.get(mStackDir.size() - 1);
                String dir = file.getAbsolutePath();
                Intent i = new Intent();
                i.putExtra("directiry", dir);
                setResult(RESULT_OK, i);
                finish();
            } else if (id == R.id.root) {
                // Index 0 is the storage root pushed in onCreate.
                File file = mStackDir.get(0);
                popTo(file);
            } else {
                File file = (File) v.getTag();
                popTo(file);
            }
        }
    };

    private SuperAdapter.OnItemClickListener mItemClick = new SuperAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            FileInfo fi = mAdapter.getItem(position);
            if (fi.mFile.isDirectory()) {
                // Saved before pushing so that popTo can restore this list's scroll position when
                // the user comes back to the current directory.
                Parcelable p = mRecyclerView.getLayoutManager().onSaveInstanceState();
                mStackStatus.add(p);
                pushAndShow(fi.mFile, true);
            } else {
                Intent i = new Intent();
                i.putExtra("file", fi.mFile.getAbsolutePath());
                setResult(RESULT_OK, i);
                finish();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_file_explore);
        setSupportBack(true);
        initWithExtraInfo();

        mNavigationScroller = (HorizontalScrollView) findViewById(R.id.navigation_scroller);
        mNavigationLayout = (LinearLayout) findViewById(R.id.navigation_layout);

        mAdapter = new FileExplorerAdapter(mAct);
        mAdapter.setOnItemClickListener(mItemClick);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mAct));
        mRecyclerView.addItemDecoration(new RVDividerMargin15());
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.root).setOnClickListener(mClick);

        File sdcard = Environment.getExternalStorageDirectory();
        // The root is pushed without a navigation item, so navigation items match mStackDir
        // entries 1 and up.
        pushAndShow(sdcard, false);
    }

    public void initWithExtraInfo() {
        Intent intent = getIntent();
        mMode = intent.getIntExtra("mode", MODE_SELECT_FILE);
        mTitle = intent.getStringExtra("title");
        if (mTitle == null) mTitle = "文件管理器";
        setTitle(mTitle);

        // Directory mode swaps in HiddlenAndFileFilter and adds a confirm text colored 0xFF0BB90A
        // that is routed to mClick. File mode uses HiddenFileFilter and has no confirm action, so
        // a choice is made only by tapping a file row.
        if (mMode == MODE_SELECT_DIR) {
            mFileFilter = new HiddlenAndFileFilter();
            setSupportRightTxt(true, "选择", 0xFF0BB90A, mClick);
        } else mFileFilter = new HiddenFileFilter();
    }

    /**
     * Measures the child at the parent's exact height with unbounded width, which gives the width
     * the new navigation item will take before it is laid out.
     */
    private int measureChildWidthInParent(ViewGroup parent, View child) {
        int h = parent.getMeasuredHeight();
        child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        return child.getMeasuredWidth();
    }

    public void pushAndShow(File dir, boolean showInNavigation) {
        List<FileInfo> fileInfoList = listFileInfo(dir);
        mStackDir.add(dir);
        mStackFiles.add(fileInfoList);

        mAdapter.setData(fileInfoList);
        if (showInNavigation) {
            View item = obtainNavigationItemWithFile(dir);
            mNavigationLayout.addView(item);
            final int width = measureChildWidthInParent(mNavigationLayout, item);
            // Scrolls the navigation bar right by the new item's width, posted 250 ms later
            // instead of run at once.
            item.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNavigationScroller.smoothScrollBy(width, 0);
                }
            }, 250);
        }
    }

    /**
     * Walks the stack from the top down and discards each entry above file until it reaches one
     * with the same absolute path, then shows that entry's stored listing and restores its saved
     * scroll state. Returns false when only the root is on the stack, and returns true without
     * changes when file is already on top. Example: dirs [A,B,C] with states [sA,sB]; popTo(A)
     * drops C, then sB and B, then restores sA.
     */
    public boolean popTo(File file) {
        int count = mStackDir.size();
        if (count == 1) return false;
        for (int i = count - 1; i >= 0; i--) {
            File f = mStackDir.get(i);
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                if (i == count - 1) return true;
                mAdapter.setData(mStackFiles.get(i));
                Parcelable pa = mStackStatus.removeLast();
                mRecyclerView.getLayoutManager().onRestoreInstanceState(pa);
                return true;
            }
            // Removes the scroll state that belongs to entry i; the top entry has none, so nothing
            // is removed on its pass.
            if (i + 1 == mStackStatus.size()) mStackStatus.removeLast();
            mStackDir.removeLast();
            mStackFiles.removeLast();
            mNavigationLayout.removeViewAt(mNavigationLayout.getChildCount() - 1);
        }
        return false;
    }


    /**
     * Lists with mFileFilter; each directory also records its child names in mFilesPath.
     */
    private List<FileInfo> listFileInfo(File target) {
        List<FileInfo> fis = new ArrayList<>();
        File[] files = target.listFiles(mFileFilter);
        // listFiles returns null for unreadable or missing directories
        if (files != null) {
            for (File f : files) {
                FileInfo fi = new FileInfo();
                fi.mFile = f;
                if (f.isDirectory()) fi.mFilesPath = f.list();
                fis.add(fi);
            }
        }

        // Directories sort before files, then by case-sensitive name, so "B" sorts before "a".
        Collections.sort(fis, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo lhs, FileInfo rhs) {
                if (lhs.mFile.isDirectory() && rhs.mFile.isFile()) return -1;
                if (lhs.mFile.isFile() && rhs.mFile.isDirectory()) return 1;
                return lhs.mFile.getName().compareTo(rhs.mFile.getName());
            }
        });
        return fis;
    }

    private View obtainNavigationItemWithFile(File file) {
        LayoutInflater inflater = LayoutInflater.from(mAct);
        TextView text = (TextView) inflater.inflate(R.layout.item_file_explore_navigation, null, false);
        text.setText(file.getName());
        text.setTag(file);
        text.setOnClickListener(mClick);
        return text;
    }

    @Override
    public void onBackPressed() {
        // Back pops to the parent directory; only at the root does it leave the activity.
        if (mStackDir.size() > 1) {
            popTo(mStackDir.get(mStackDir.size() - 2));
        } else super.onBackPressed();
    }
}
