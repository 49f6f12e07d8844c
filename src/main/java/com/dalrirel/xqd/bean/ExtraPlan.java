/*
 * Drives one editable plan row inside an animated form: it extends DXPlan with the task fields a
 * row edits, inserts its row view into the parent layout with a height animation and scrolls the
 * form so the new row shows. init must run first, because it stores the activity, parent and row
 * views that addPlan and both person pickers read. Taps on the two input fields and checkbox
 * changes go out through optional listeners. Picker results come back through activity callbacks
 * keyed by request codes 0 and 1.
 */
package com.dalrirel.xqd.bean;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.SingleChooseDelegate;
import com.dalrirel.xqd.ui.echat.bean.AddressBookDelegate;
import com.dalrirel.xqd.ui.myzone.bean.DXPlan;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;

public class ExtraPlan extends DXPlan {


    /**
     * Notified after each checkbox change, once the superclass has handled it; may stay null, in
     * which case nothing is notified.
     */
    private OnWeightChangeListener onWeightChangeListener;

    private int completeStatus;//完成情况
    /**
     * Kept as text, unlike the int weight in TempTask.
     */
    private String weight;//全数
    private String estimateDate;//预计完成时间
    private int checkUserId;//检查人
    private int id;
    private String checkUserName;//检查人名字
    private int planType;//任务类型
    private int cooperationId;//	配合人id
    private String cooperationName;//	配合人
    private String name;//	名字
    /**
     * Read only by selectcheckPerson and set from outside through setMode, unlike the inherited
     * mMode, which init fixes at 2.
     */
    private int mode;

    public interface OnWeightChangeListener{
        void onChange();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The superclass runs first, so the listener fires only after the base handling has
        // finished.
        super.onCheckedChanged(buttonView, isChecked);
        if (onWeightChangeListener!=null){
            onWeightChangeListener.onChange();
        }
    }

    @Override
    public void addPlan() {
        // Checked before the insert: when the parent holds just two children, the row's first
        // child is hidden; rows added once the parent has more children keep it.
        if (mParent.getChildCount()==2){
            mItemView.getChildAt(0).setVisibility(View.GONE);
        }

        // Starts at zero height so showWithRunnable can grow it; the width is set explicitly from
        // the parent's current width.
        mItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
        mItemView.setWidth(mParent.getWidth());

        // Index childCount - 2 places the row before the parent's last two children, so those two
        // stay at the end; with exactly two children the row goes to index 0.
        mParent.addView(mItemView,mParent.getChildCount() - 2);
        mItemView.showWithRunnable(new Runnable() {
            @Override
            public void run() {
                ScrollView sv = (ScrollView) activity.findViewById(R.id.scrollview);
                // Passed to showWithRunnable; it scrolls only when the parent's bottom lies below
                // the visible bottom edge, height + scrollY.
                if (mParent.getBottom() > sv.getHeight() + sv.getScrollY()){
                    // The double negation scrolls down by parentBottom + 65dp - (height +
                    // scrollY); e.g. height 1000, scrollY 200, bottom 1300 gives 100 px plus 65dp
                    // in pixels, leaving a 65dp margin below the parent.
                    sv.smoothScrollBy(0,-(sv.getHeight() + sv.getScrollY() - mParent.getBottom() - UnitUtils.dp2px(65f)));
                }
            }
        });
    }

    public void setOnWeightChangeListener(OnWeightChangeListener onWeightChangeListener) {
        this.onWeightChangeListener = onWeightChangeListener;
    }


    private OnEditTextClickListener editTextClickListener;

    /**
     * Set only in init; both pickers launch from it and addPlan looks up its scrollview.
     */
    private BaseActivity activity;



    /**
     * Must be called before addPlan or either picker; sets mMode to 2 and binds the delete icon
     * and both inputs of mItemView.
     */
    public void init(BaseActivity activity, AnimaHeightLinearLayout mParent, AnimaHeightLinearLayout mItemView) {
        this.mMode = 2;
        this.activity = activity;
        this.mParent = mParent;
        this.mItemView = mItemView;
        mDelIco = mItemView.findViewById(R.id.del_ico);

        initItemView(mItemView);

        View mInput = mItemView.findViewById(R.id.complete_input);
        mInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards only the view id, so one listener can tell complete_input from
                // quanshu_input; the listener is read at tap time, so it may be set after init,
                // and a null one makes the tap do nothing.
                if (editTextClickListener != null)
                    editTextClickListener.onClick(R.id.complete_input);
            }
        });
        View mQuanshuInput = mItemView.findViewById(R.id.quanshu_input);
        mQuanshuInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTextClickListener != null)
                    editTextClickListener.onClick(R.id.quanshu_input);
            }
        });
    }

    @Override
    protected void selectcheckPerson() {
        Intent intent = new Intent(activity, AddressBookActivity.class);
        AddressBookDelegate delegate = new SingleChooseDelegate().title("选择检查人").showGroup(false);
        // Only mode 1 calls notExcludeSelf; any other value, the default 0 included, keeps the
        // delegate as built.
        if (mode == 1){
            delegate.notExcludeSelf();
        }
        intent.putExtra("delegate", delegate);
        // Request code 0 matches the check in the callback; a result other than RESULT_OK leaves
        // the row unchanged.
        activity.startActivityWithCallBack(0, intent, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(Intent intent, int requestCode, int responeCode) {
                if (requestCode == 0 && responeCode == activity.RESULT_OK) {
                    Person person = (Person) intent.getSerializableExtra("person");
                    onCheckPersonSelect(person);

                }
            }
        });
    }

    @Override
    protected void selectCooperationPerson() {
        Intent intent;
        intent = new Intent(activity, AddressBookActivity.class);
        AddressBookDelegate delegate = new SingleChooseDelegate().title("选择配合人").showGroup(false);
        // Unlike the checker picker, this exclusion does not depend on mode.
        delegate.excludeSelf();
        intent.putExtra("delegate", delegate);

        // Request code 1 keeps this result apart from the checker pick, which uses 0.
        activity.startActivityWithCallBack(1, intent, new BaseActivity.ActivityResultCallback() {
            @Override
            public void onActivityResult(Intent intent, int requestCode, int responeCode) {
                if (requestCode == 1 && responeCode == activity.RESULT_OK) {
                    Person person = (Person) intent.getSerializableExtra("person");
                    onCooperationSelect(person);
                }
            }
        });
    }

    public void setEditTextClickListener(OnEditTextClickListener editTextClickListener) {
        this.editTextClickListener = editTextClickListener;
    }


    /**
     * Receives R.id.complete_input or R.id.quanshu_input, the only ids init passes.
     */
    public interface OnEditTextClickListener{
        void onClick(int id);
    }
    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getEstimateDate() {
        return estimateDate;
    }

    public void setEstimateDate(String estimateDate) {
        this.estimateDate = estimateDate;
    }

    public int getCheckUserId() {
        return checkUserId;
    }

    public void setCheckUserId(int checkUserId) {
        this.checkUserId = checkUserId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCheckUserName() {
        return checkUserName;
    }

    public void setCheckUserName(String checkUserName) {
        this.checkUserName = checkUserName;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getCooperationId() {
        return cooperationId;
    }

    public void setCooperationId(int cooperationId) {
        this.cooperationId = cooperationId;
    }

    public String getCooperationName() {
        return cooperationName;
    }

    public void setCooperationName(String cooperationName) {
        this.cooperationName = cooperationName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only consulted when the checker picker opens, so set it before selectcheckPerson.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
