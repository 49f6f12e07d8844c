package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-down refresh of the my-zone page (#refreshview of fgm_main_my_zone). It is a
 * SwipeRefreshLayout; OnRefreshListener, setRefreshing and isRefreshing are inherited.
 */
public class SwipeRefreshLayoutX extends SwipeRefreshLayout {

    public SwipeRefreshLayoutX(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
