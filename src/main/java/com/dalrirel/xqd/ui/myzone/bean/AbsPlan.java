/*
 * Base for one editable plan row placed inside a collapsible section of CreatePlanActivity. The
 * constructor has the subclass build and set up the row view; a mode method then decides which
 * inputs react or are disabled, and addPlan or addWithoutAnima inserts the row. Clicks on the
 * weight or completion field open dialogs that write back into the row, and a weight choice makes
 * the activity update its weights. Person fields go through the address book and land in
 * overridable hooks. deleteSelf animates the row away and reports to the PlanDeleteListener.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.SingleChooseDelegate;
import com.dalrirel.xqd.ui.echat.bean.AddressBookDelegate;
import com.dalrirel.xqd.ui.myzone.activity.CreatePlanActivity;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.TimeDialog;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;

public abstract class AbsPlan {
    public interface PlanDeleteListener {
        void onDelete(AbsPlan plan);
    }

    /**
     * Shared handler for the weight and completion inputs. It is attached only by the mode methods
     * below, so a row set to no mode ignores clicks on them.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.quanshu_input:
                    mAct.hideKeyboard();
                    // This row's own weight is added to the activity's surplus figure before the
                    // dialog opens; for example, a surplus of 15 and an own weight of 10 pass 25.
                    // A sum of 0 or less, or an own weight of 0, is replaced by 5.
                    int suriplus = mAct.getSurplusWeiget() + AbsPlan.this.getWeidht();
                    int selfWeight = AbsPlan.this.getWeidht();
                    DialogUtils.showQuanZhongSelectDialog(mAct, mMode == MODE_PJ,
                            suriplus <= 0 ? 5 : suriplus, selfWeight == 0 ? 5 : selfWeight,
                            new DialogUtils.DialogResult() {
                                @Override
                                public void onDialogResult(Object obj) {
                                    //结果回显
                                    ((TextView) mItemView.findViewById(R.id.quanshu_input)).setText(obj.toString());
                                    // After the chosen weight is shown in the field, the activity
                                    // is asked to update its weight figures.
                                    mAct.updateWeight();
                                }
                            });
                    break;
                case R.id.complete_input:
                    mAct.hideKeyboard();
                    // Completion time is bounded by the activity's selected cycle dates. The
                    // dialog returns three strings, which are joined with hyphens into the field.
                    TimeDialog.showWeekCompleteTimeSelect(mAct, false,
                            mAct.mSelectCycle.startDate, mAct.mSelectCycle.endDate,
                            new DialogUtils.DialogResult() {
                                @Override
                                public void onDialogResult(Object obj) {
                                    String[] time = (String[]) obj;
                                    //结果回显
                                    ((TextView) mItemView.
                                            findViewById(R.id.complete_input)).setText(
                                            time[0] + "-" + time[1] + "-" + time[2]);
                                }
                            });
                    break;
            }
        }
    };

    /**
     * 进入审批的模式
     */
    public static final int MODE_SP = 1;
    /**
     * 新建
     */
    public static final int MODE_CREATE = 2;
    /**
     * 配合和检查人提交的审批批量调整权数
     */
    public static final int MODE_PJ = 3;
    /**
     * Holds MODE_CREATE, MODE_SP or MODE_PJ once a mode method has run, and 0 before that.
     */
    protected int mMode;

    public AnimaHeightLinearLayout mItemView;
    protected View mDelIco;
    protected PlanDeleteListener mListener;
    /**
     * Set by unfinishMode; scrollToSelf uses it to expand the unfinished section instead of the
     * single or multi section.
     */
    public boolean isUnFinish;
    public CreatePlanActivity mAct;
    public AnimaHeightLinearLayout mParent;

    protected abstract AnimaHeightLinearLayout onCreateItemView();

    protected abstract void initItemView(View itemView);

    /**
     * 是否是编辑
     *
     * @return
     */
    public abstract boolean checkIsEdit();

    /**
     * 化成planItem对象
     *
     * @return
     */
    public abstract PlanItem toPlanItem();

    /***
     * 是否空白Item
     * @return
     */
    public abstract boolean isEmpty();

    /***
     * 判断是否完整的输入
     * @return
     */
    public abstract boolean isCompleteInput();

    /***
     * 是否单项
     * @return
     */
    public abstract boolean isDX();

    /***
     * 是否多项
     * @return
     */
    public abstract boolean isDL();

    /***
     * 填充
     * @param item
     */
    public abstract void inflater(PlanItem item);

    public AbsPlan(CreatePlanActivity act, AnimaHeightLinearLayout parentLinear) {
        // Chains to the empty constructor. onCreateItemView and initItemView run inside this base
        // constructor, so a subclass's own field initializers have not yet run when its overrides
        // are called.
        this();
        mAct = act;
        mParent = parentLinear;
        mItemView = onCreateItemView();
        initItemView(mItemView);
        mDelIco = mItemView.findViewById(R.id.del_ico);
    }

    public void unfinishMode() {
        isUnFinish = true;
        mItemView.findViewById(R.id.describe_input).setEnabled(false);
        disableDel();
    }

    public void meetingSummaryMode() {
        mItemView.findViewById(R.id.describe_input).setEnabled(false);
        mItemView.findViewById(R.id.complete_input).setEnabled(false);
        mItemView.findViewById(R.id.jiancharen_input).setEnabled(false);
        mItemView.findViewById(R.id.peiheren_input).setEnabled(false);
        disableDel();
    }

    public void disableDel() {
        mDelIco.setVisibility(View.GONE);
    }

    public void createPlanMode() {
        this.mMode = MODE_CREATE;
        setOnClickListener(R.id.quanshu_input);
        setOnClickListener(R.id.complete_input);
    }

    public void spPlanMode() {
        this.mMode = MODE_SP;
        setOnClickListener(R.id.quanshu_input);
        setOnClickListener(R.id.complete_input);
    }

    /**
     * Only the weight field stays clickable. The delete icon is made INVISIBLE rather than GONE,
     * so it keeps its space, and it is disabled along with the other inputs.
     */
    public void pjEditQuanShuMode() {
        this.mMode = MODE_PJ;
        setOnClickListener(R.id.quanshu_input);
        Utils.setViewVisibility(mItemView, View.INVISIBLE, R.id.del_ico);
        Utils.setViewEnable(mItemView, false, R.id.del_ico,
                R.id.describe_input, R.id.complete_input, R.id.jiancharen_input, R.id.peiheren_input,
                R.id.target_input, R.id.minvalue_input, R.id.unit1, R.id.unit2);
    }

    /**
     * Ids missing from the subclass layout are ignored.
     */
    public void setOnClickListener(int resId) {
        View view = mItemView.findViewById(resId);
        if (view != null)
            view.setOnClickListener(mClick);
    }

    public AbsPlan() {
    }

    public void addWithoutAnima() {
        // The parent keeps two trailing children after all rows, and each row goes in just before
        // them. When only those two exist, this is the first row and its first child is hidden;
        // with 2 children the row is inserted at index 0.
        if (mParent.getChildCount() == 2) {
            mItemView.getChildAt(0).setVisibility(View.GONE);
        }
        mParent.addView(mItemView, mParent.getChildCount() - 2);
    }

    public void addPlan() {
        if (mParent.getChildCount() == 2) {
            mItemView.getChildAt(0).setVisibility(View.GONE);
        }
        // The row starts at height 0 with the parent's width set, so showWithRunnable begins it
        // from no height; its callback then adjusts the ScrollView.
        mItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mItemView.setWidth(mParent.getWidth());
        mParent.addView(mItemView, mParent.getChildCount() - 2);
        mItemView.showWithRunnable(new Runnable() {

            @Override
            public void run() {
                final ScrollView sv = (ScrollView) mAct.findViewById(R.id.scrollview);
                // If the section's bottom lies below the visible area, the view scrolls down by
                // the overflow plus 65dp. For a 1000 px viewport scrolled to 200 with the bottom
                // at 1300, the overflow is 100, so it scrolls 100 px plus 65dp.
                if (mParent.getBottom() > sv.getHeight() + sv.getScrollY()) {
                    sv.smoothScrollBy(
                            0,
                            -(sv.getHeight() + sv.getScrollY()
                                    - mParent.getBottom() - UnitUtils.dp2px(65)));
                }
            }
        });
    }

    /***
     * 滚动到指定的铺位
     */
    protected void scrollToSelf() {
        // A collapsed section is opened by passing the activity's click handler the bar that
        // matches this row's kind; unfinished rows take priority over single or multi.
        if (!mParent.isShow()) {
            if (isUnFinish) {
                mAct.mClick.onClick(mAct.findViewById(R.id.unfinish_bar));
            } else if (isDX()) {
                mAct.mClick.onClick(mAct.findViewById(R.id.dx_bar));
            } else if (isDL()) {
                mAct.mClick.onClick(mAct.findViewById(R.id.dl_bar));
            }
        }
        // This runs 375 ms later, after the click above has been handled. The first check brings
        // the section bottom into view as addPlan does. The second scrolls up when the row's top,
        // in ScrollView coordinates, is above the viewport, leaving 65dp above it.
        mParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ScrollView sv = (ScrollView) mAct.findViewById(R.id.scrollview);
                if (mParent.getBottom() > sv.getHeight() + sv.getScrollY()) {
                    sv.smoothScrollBy(
                            0,
                            -(sv.getHeight() + sv.getScrollY()
                                    - mParent.getBottom() - UnitUtils.dp2px(65)));
                }
                if (mParent.getTop() + mItemView.getTop() < sv.getScrollY()) {
                    sv.smoothScrollBy(
                            0,
                            -(sv.getScrollY() - mParent.getTop() - mItemView
                                    .getTop() + UnitUtils.dp2px(65)));
                }
            }
        }, 375);
    }

    /**
     * Receive the person picked in the address book; both do nothing unless overridden.
     */
    protected void onCooperationSelect(Person person) {

    }

    protected void onCheckPersonSelect(Person person) {

    }

    /**
     * 选择cooperation
     */
    protected void selectCooperationPerson() {
        Intent intent = new Intent(mAct, AddressBookActivity.class);
        AddressBookDelegate singleChooseDelegate = new SingleChooseDelegate()
                .title("选择配合人").showGroup(false);
        // In activity mode 2 the user may pick themselves but not the plan header's user; in any
        // other mode the user themselves is excluded.
        if (mAct.mMode == 2) {
            singleChooseDelegate.notExcludeSelf();
            singleChooseDelegate.excludeId(mAct.mPlanDetail.header.userId);
        } else {
            singleChooseDelegate.excludeSelf();
        }
        intent.putExtra("delegate", singleChooseDelegate);
        // Both pickers use request code 10086; the callback rechecks the code and RESULT_OK before
        // reading the Serializable "person" extra.
        mAct.startActivityWithCallBack(10086, intent, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(Intent data, int request, int result) {
                if (request == 10086 && result == Activity.RESULT_OK) {
                    Person person = (Person) data.getSerializableExtra("person");
                    onCooperationSelect(person);
                }
            }
        });
    }

    /**
     * 选择cehckPerson
     */
    protected void selectcheckPerson() {
        Intent intent = new Intent(mAct, AddressBookActivity.class);
        AddressBookDelegate singleChooseDelegate = new SingleChooseDelegate()
                .title("选择检查人").showGroup(false);
        if (mAct.mMode == 2) {
            singleChooseDelegate.notExcludeSelf();
            singleChooseDelegate.excludeId(mAct.mPlanDetail.header.userId);
        } else {
            singleChooseDelegate.excludeSelf();
        }
        intent.putExtra("delegate", singleChooseDelegate);
        mAct.startActivityWithCallBack(10086, intent, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(Intent data, int request,
                                         int result) {
                if (request == 10086 && result == Activity.RESULT_OK) {
                    Person person = (Person) data.getSerializableExtra("person");
                    onCheckPersonSelect(person);
                }
            }
        });
    }

    public void shake() {
        // Moves child 1 sideways by up to 3% of its own width, cycling 3.2 times over 400 ms, with
        // no vertical movement.
        TranslateAnimation shake = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.03f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        shake.setInterpolator(new CycleInterpolator(3.2f));
        shake.setDuration(400);
        mItemView.getChildAt(1).startAnimation(shake);
    }

    /**
     * Returns true only when every given view's trimmed text is empty; with no views it returns
     * true.
     */
    protected boolean checkTextViewEmpty(TextView... views) {
        for (int i = 0; i < views.length; i++) {
            if (!isTextViewEmpty(views[i])) {
                return false;
            }
        }
        return true;
    }

    protected boolean isTextViewEmpty(TextView view) {
        String value = view.getText().toString().trim();
        if ("".equals(value))
            return true;
        else
            return false;
    }

    public void setPlanDeleteListener(PlanDeleteListener listener) {
        mListener = listener;
    }

    /**
     * The icon's listener and clickability are cleared first, so no further click reaches it while
     * the row hides. The view is removed only when hiding finishes, but the listener is told at
     * once.
     */
    protected void deleteSelf() {
        mDelIco.setOnClickListener(null);
        mDelIco.setClickable(false);
        mItemView.setClickable(false);
        mItemView.hideWithRunnable(new Runnable() {
            @Override
            public void run() {
                mParent.removeView(mItemView);
            }
        });
        if (mListener != null)
            mListener.onDelete(AbsPlan.this);
    }

    /***
     * 获取TextView的内容判断是否输入
     *
     * @param tv
     */
    public boolean checkTextViewIsEdit(TextView tv, String value) {
        String txt = tv.getText().toString();
        // Reports whether the text differs from value, except that a null value with empty text
        // counts as unedited: (null, "") gives false, (null, "a") gives true and ("x", "x") gives
        // false.
        return (value != null || !"".equals(txt)) && !txt.equals(value);
    }

    public int getWeidht() {
        String quanshuStr = ((TextView) mItemView.findViewById(R.id.quanshu_input)).getText().toString();
        // Blank or whitespace-only text counts as weight 0; otherwise the untrimmed text goes to
        // Utils.toInteger.
        return "".equals(quanshuStr.trim()) ? 0 : Utils.toInteger(quanshuStr);
    }
}
