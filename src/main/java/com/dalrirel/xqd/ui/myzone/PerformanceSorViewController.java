/*
 * Shows the first three entries of a ranking list in three fixed slots, each made of a rank image,
 * an avatar and a name. The constructor looks up the nine views once, and setData then fills or
 * hides each slot from the list it is given.
 */
package com.dalrirel.xqd.ui.myzone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.bean.PerformanceInfo;

import java.util.List;

/**
 * 绩效排行榜
 */
public class PerformanceSorViewController {
    private ViewGroup mRoot;
    /**
     * The three arrays are indexed by slot, 0 to 2, so mRank[i], mIco[i] and mName[i] together
     * form one slot.
     */
    private ImageView[] mRank = new ImageView[3];
    private ImageView[] mIco = new ImageView[3];
    private TextView[] mName = new TextView[3];

    public PerformanceSorViewController(View v) {
        mRoot = (ViewGroup) v;
        mRank[0] = (ImageView) mRoot.findViewById(R.id.rank1);
        mRank[1] = (ImageView) mRoot.findViewById(R.id.rank2);
        mRank[2] = (ImageView) mRoot.findViewById(R.id.rank3);

        mIco[0] = (ImageView) mRoot.findViewById(R.id.img1);
        mIco[1] = (ImageView) mRoot.findViewById(R.id.img2);
        mIco[2] = (ImageView) mRoot.findViewById(R.id.img3);

        mName[0] = (TextView) mRoot.findViewById(R.id.name1);
        mName[1] = (TextView) mRoot.findViewById(R.id.name2);
        mName[2] = (TextView) mRoot.findViewById(R.id.name3);
    }

    /**
     * data must not be null. Only indices 0 to 2 are read, so extra entries are ignored; for
     * example, a list of 2 fills slots 0 and 1 and hides slot 2.
     */
    public void setData(List<PerformanceInfo> data) {
        int maxIndex = data.size();
        for (int i = 0; i < 3; i++) {
            if (i < maxIndex) {

                mRank[i].setVisibility(View.VISIBLE);
                mName[i].setVisibility(View.VISIBLE);
                mIco[i].setVisibility(View.VISIBLE);
                mName[i].setText(data.get(i).userName);
                // The avatar comes from PersonManager by userId rather than from the list entry.
                // When no Person is found, no display call is made and the ImageView keeps
                // whatever image it already had.
                Person p = PersonManager.getInstance().getTargetIdPerson(data.get(i).userId);
                if (p != null)
                    IMG.displayUserIco(p.pictureUrl, mIco[i]);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout, so the
                // remaining slots stay in their positions.
                mName[i].setVisibility(View.INVISIBLE);
                mIco[i].setVisibility(View.INVISIBLE);
                mRank[i].setVisibility(View.INVISIBLE);
            }
        }

    }
}
