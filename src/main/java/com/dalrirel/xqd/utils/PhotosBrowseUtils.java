/*
 * Opens and closes a full-screen photo browser fragment over the activity content, found again by
 * TAG. browsePhotots collects every image message from a chat adapter into a photo list, and
 * prefers an existing local file over the remote URL. It also attaches on-screen image geometry
 * for rows currently visible in the RecyclerView. hidePhotoBrowse looks the fragment up by the
 * same tag to close it.
 */
package com.dalrirel.xqd.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bm.library.PhotoView;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.echat.adapter.ChatAdapter;
import com.dalrirel.xqd.ui.echat.bean.PhotoInfos;
import com.dalrirel.xqd.ui.echat.fragment.PhotosBrowseFragment;
import com.dalrirel.xqd.widget.ChatImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotosBrowseUtils {
    public static String TAG = "photos";

    public static PhotosBrowseFragment browsePhotos(BaseActivity act, List<PhotoInfos> list, int index) {
        PhotosBrowseFragment fgm = new PhotosBrowseFragment();
        fgm.setPhotosData(list, index);
        // The fragment is added over android.R.id.content under TAG. commit is asynchronous, so
        // findFragmentByTag may not see it until the transaction has run.
        act.getFragmentManager().beginTransaction().add(android.R.id.content, fgm, TAG).commit();
        return fgm;
    }

    /**
     * Returns true whenever a browser fragment is found, even if it is already animating out and
     * hideSelf is skipped.
     */
    public static boolean hidePhotoBrowse(BaseActivity act) {
        FragmentManager fm = act.getFragmentManager();
        Fragment fgm = fm.findFragmentByTag(PhotosBrowseUtils.TAG);
        if (fgm != null) {
            PhotosBrowseFragment f = (PhotosBrowseFragment) fgm;
            if (!f.isInHideAnima()) f.hideSelf();
            return true;
        }

        return false;
    }

    /**
     * clickIndex is an adapter position, and it is turned into the matching position in the
     * image-only list. Example: images at adapter positions 2, 5 and 9 with clickIndex 5 give
     * index 1. If the clicked position is not an image, index stays 0.
     */
    public static PhotosBrowseFragment browsePhotots(BaseActivity act, RecyclerView rv, ChatAdapter adapter, int clickIndex) {
        LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();
        int firstVisibale = llm.findFirstVisibleItemPosition();
        int lastVisibale = llm.findLastVisibleItemPosition();
        int index = 0;

        List<PhotoInfos> list = new ArrayList<PhotoInfos>();
        for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
            XmppMessage xmsg = adapter.getItem(i);
            if (xmsg.mContentType == XmppMessage.ContentType.IMAGE) {
                PhotoInfos info = new PhotoInfos();
                // The path is local only when mLocalUrl is set and that file exists; otherwise the
                // remote mUrl is used.
                info.isLoaclFile = xmsg.mLocalUrl != null && new File(xmsg.mLocalUrl).exists();
                if (info.isLoaclFile)
                    info.mPath = xmsg.mLocalUrl;
                else info.mPath = xmsg.mUrl;
                // Only rows between the first and last visible positions can have views. If
                // findViewByPosition returns null, that entry gets no view info.
                if (i >= firstVisibale && i <= lastVisibale) {
                    View view = llm.findViewByPosition(i);
                    if (view != null) {
                        // The cast requires the img_content view in each visible image row to be a
                        // ChatImageView.
                        ChatImageView img = (ChatImageView) view.findViewById(R.id.img_content);
                        info.mInfo = PhotoView.getImageViewInfo(img);
                        info.mOriginImg = img;
                        info.mViewBottomInList = PhotoInfos.getViewBottomInList(img);
                    }
                }

                list.add(info);
                if (clickIndex == i)
                    index = list.size() - 1;
            }
        }
        return browsePhotos(act, list, index);
    }
}
