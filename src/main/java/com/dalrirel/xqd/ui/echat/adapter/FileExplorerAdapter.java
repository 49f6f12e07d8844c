/*
 * Binds a list of FileInfo entries into file-browser rows that show an icon, a name, a size or
 * item count, and a modification time. onCreateViewHolder inflates a row and hands it the stored
 * click listener. onBindViewHolder then fills the row's four views from the entry's File.
 */
package com.dalrirel.xqd.ui.echat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.ui.echat.bean.FileInfo;
import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.utils.Utils;

import java.util.Date;

public class FileExplorerAdapter extends SuperAdapter<FileInfo, FileExplorerAdapter.FileHolder> {
    private OnItemClickListener mListener;

    public FileExplorerAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * The listener is only read when a holder is created, so holders built before this call keep
     * the earlier listener.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mInflater.inflate(R.layout.item_file_explore_info, null, false);
        return new FileHolder(root, mListener);
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        FileInfo fi = getItem(position);
        // A directory shows its count of mFilesPath entries (0 when the array is null) with a
        // suffix and the folder icon. Any other file shows its byte length as formatted by
        // Utils.translateFileSize.
        if (fi.mFile.isDirectory()) {
            int i = fi.mFilesPath == null ? 0 : fi.mFilesPath.length;
            holder.mInfo.setText(i + "项");
            holder.mIcon.setImageResource(R.mipmap.ico_folder);
        } else {
            long size = fi.mFile.length();
            holder.mInfo.setText(Utils.translateFileSize(size));
            try {
                // The suffix is the text after the last dot, so "report.pdf" gives "pdf". A name
                // with no dot gives lastIndexOf -1, so the suffix is the whole name. Any exception
                // here falls back to the unknown-file icon.
                String suffix = fi.mFile.getName().substring(fi.mFile.getName().lastIndexOf(".") + 1);
                holder.mIcon.setImageResource(Utils.getIconBySuffix(suffix));
            } catch (Exception e) {
                holder.mIcon.setImageResource(R.mipmap.ico_unknow);
            }
        }
        holder.mTime.setText(DateUtils.SDM1.format(new Date(fi.mFile.lastModified())));
        holder.mName.setText(fi.mFile.getName());
    }

    public class FileHolder extends SuperHolder {
        ImageView mIcon;
        TextView mName;
        TextView mInfo;
        TextView mTime;

        public FileHolder(View root, OnItemClickListener listener) {
            super(root, listener);
            mIcon = (ImageView) root.findViewById(R.id.ico);
            mName = (TextView) root.findViewById(R.id.name);
            mInfo = (TextView) root.findViewById(R.id.info);
            mTime = (TextView) root.findViewById(R.id.time);
        }
    }
}
