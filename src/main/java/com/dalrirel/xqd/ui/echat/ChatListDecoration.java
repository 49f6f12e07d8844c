/*
 * Spaces chat messages by giving every row a 10dp top offset, and the last row a 10dp bottom
 * offset as well, so the final message keeps clear of the list's bottom edge.
 */
package com.dalrirel.xqd.ui.echat;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrirel.base.utils.UnitUtils;

/**
 * 聊天列表的消息间距：每条消息上方留 10dp，最后一条下方也留 10dp。
 */
public class ChatListDecoration extends RecyclerView.ItemDecoration {
    private int mSpace = UnitUtils.dp2px(10);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = mSpace;
        if (position == state.getItemCount() - 1) {
            outRect.bottom = mSpace;
        }
    }
}
