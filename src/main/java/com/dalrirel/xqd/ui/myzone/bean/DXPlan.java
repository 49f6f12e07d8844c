/*
 * Manages one editable row for the plan kind flagged by isDX. The row holds a description, an
 * expected completion date, a checker, a cooperating person, a weight and a close checkbox.
 * initItemView binds the widgets and must run before the other methods. inflater loads an existing
 * PlanItem; for planType 2 it locks the description, hides the delete icon and, in mode 1, reveals
 * the close option. Closing the row disables the other inputs, forces the weight to 0, skips
 * validation and makes getWeidht return 0, and the activity is asked to update weights on every
 * toggle. toPlanItem reads the widgets back, including the closed state and both picked people's
 * ids.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.activity.CreatePlanActivity;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;

public class DXPlan extends AbsPlan implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView mDescribeInput;
    private TextView mCompleteInput;
    private TextView mCheckUserInput;
    private TextView mPeiherenInput;
    private TextView mWeightInput;
    /**
     * People picked through the base class's pickers; only their ids go into toPlanItem, while
     * names come from the text fields.
     */
    private Person mCheckUser, mPeiheUser;
    /**
     * The item passed to inflater, or null for a new row; it is the baseline for checkIsEdit and
     * the source of the weight restored when the row is reopened.
     */
    private PlanItem mOriginPlanItem;
    private CheckBox mIsClose;
    private PlanItem mPlanItem = new PlanItem();

    public DXPlan() {
    }

    public DXPlan(CreatePlanActivity act, AnimaHeightLinearLayout parent) {
        super(act, parent);
    }

    @Override
    protected AnimaHeightLinearLayout onCreateItemView() {
        return (AnimaHeightLinearLayout) LayoutInflater.from(mAct).inflate(R.layout.item_create_dxplan, null);
    }

    @Override
    public void spPlanMode() {
        super.spPlanMode();
    }

    @Override
    protected void initItemView(View view) {
        view.findViewById(R.id.del_ico).setOnClickListener(this);
        mDescribeInput = (TextView) view.findViewById(R.id.describe_input);
        mCompleteInput = (TextView) view.findViewById(R.id.complete_input);
        mCheckUserInput = (TextView) view.findViewById(R.id.jiancharen_input);
        mPeiherenInput = (TextView) view.findViewById(R.id.peiheren_input);
        mWeightInput = (TextView) view.findViewById(R.id.quanshu_input);
        mIsClose = (CheckBox) view.findViewById(R.id.close_plan);
        mCheckUserInput.setOnClickListener(this);
        mPeiherenInput.setOnClickListener(this);
        // The close option starts hidden; inflater reveals it only for planType 2 items in mode 1.
        mItemView.findViewById(R.id.close_plan_layout).setVisibility(View.GONE);
        // The listener is attached here, so later setChecked calls from inflater run
        // onCheckedChanged whenever the state actually changes.
        mIsClose.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked box disables the completion date, checker, cooperator and weight fields; the
        // description is left as inflater set it.
        final boolean enable = !isChecked;
        mCompleteInput.setEnabled(enable);
        mCheckUserInput.setEnabled(enable);
        mPeiherenInput.setEnabled(enable);
        mWeightInput.setEnabled(enable);
        // Reopening restores the original weight, or "5" for a row with no original; closing
        // writes "0". For example, an original weight of 8 becomes "0" on closing and "8" again on
        // reopening.
        if (enable) {
            if (mOriginPlanItem != null) {
                mWeightInput.setText(mOriginPlanItem.weight == null ? "" : String.valueOf(mOriginPlanItem.weight));
            } else {
                mWeightInput.setText("5");
            }
        } else {
            mWeightInput.setText("0");
        }
        // Runs after the weight text has changed, so the activity sees the new value.
        mAct.updateWeight();
    }

    @Override
    public int getWeidht() {
        // A closed row contributes 0 whatever the weight text says.
        return mIsClose.isChecked() ? 0 : super.getWeidht();
    }


    @Override
    public boolean isDX() {
        return true;
    }

    @Override
    public boolean isDL() {
        return false;
    }

    @Override
    public PlanItem toPlanItem() {
        final PlanItem item = new PlanItem(mOriginPlanItem);
        item.name = mDescribeInput.getText().toString();
        item.estimateDate = mCompleteInput.getText().toString();
        // The closed state is saved alongside the weight text, which reads "0" while the row is
        // closed.
        item.isClosed = mIsClose.isChecked();
        item.checkUserName = mCheckUserInput.getText().toString();
        if (mCheckUser != null) {
            item.checkUserId = mCheckUser.id;
        }
        if (mPeiheUser != null) {
            item.cooperationId = mPeiheUser.id;
        }
        item.cooperationName = mPeiherenInput.getText().toString();
        final String qs = mWeightInput.getText().toString();
        // A blank weight leaves item.weight as constructed; otherwise the text is parsed.
        if (!"".equals(qs.trim())) {
            item.weight = Integer.valueOf(qs);
        }
        return item;
    }

    @Override
    public void inflater(PlanItem data) {
        mOriginPlanItem = data;
        mDescribeInput.setText(data.name);
        mCompleteInput.setText(data.estimateDate);
        mCheckUserInput.setText(data.checkUserName);
        mPeiherenInput.setText(data.cooperationName);
        final Integer weight = data.weight;
        // The weight is set before the checkbox below. For an item loaded as closed,
        // setChecked(true) then overwrites it with "0"; for one loaded open, setChecked(false) on
        // an unchecked box changes nothing.
        mWeightInput.setText(weight == null ? "" : String.valueOf(weight));
        // planType 2 rows keep their description and cannot be deleted; only mode 1 lets the user
        // close them.
        if (data.planType == 2) {
            mDescribeInput.setEnabled(false);
            mDelIco.setVisibility(View.GONE);
            if (mMode == 1) {
                mItemView.findViewById(R.id.close_plan_layout).setVisibility(View.VISIBLE);
                mItemView.findViewById(R.id.close_plan_layout).setOnClickListener(this);
                mIsClose.setChecked(data.isClosed);
            }
        }

    }


    @Override
    public boolean isCompleteInput() {
        // A closed row passes with no checks. An open row stops at the first empty description,
        // date, checker or weight, or at a weight of "0" unless mMode is 3, and then shows a toast
        // and scrolls to itself. The cooperator is not required.
        if (!mIsClose.isChecked()) {
            if (isTextViewEmpty(mDescribeInput)) {
                Toast.makeText(mAct, "工作描述不能为空", Toast.LENGTH_SHORT).show();
                scrollToSelf();
                return false;
            }
            if (isTextViewEmpty(mCompleteInput)) {
                Toast.makeText(mAct, "完成时间不能为空", Toast.LENGTH_SHORT).show();
                scrollToSelf();
                return false;
            }

            if (isTextViewEmpty(mCheckUserInput)) {
                Toast.makeText(mAct, "监察人不能为空", Toast.LENGTH_SHORT).show();
                scrollToSelf();
                return false;
            }
            if (isTextViewEmpty(mWeightInput)) {
                Toast.makeText(mAct, "权数不能为空", Toast.LENGTH_LONG).show();
                scrollToSelf();
                return false;
            }
            if (mMode != 3 && mWeightInput.getText().toString().equals("0")) {
                Toast.makeText(mAct, "权数不能为0", Toast.LENGTH_LONG).show();
                scrollToSelf();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkIsEdit() {
        // A new row counts as edited only when its description is not blank and the fields are not
        // all empty.
        if (mOriginPlanItem == null) {
            if (mDescribeInput.getText().toString().trim().equals("")) {
                return false;
            } else if (isEmpty()) {
                return false;
            }
            return true;
        }

        if (checkTextViewIsEdit(mDescribeInput, mOriginPlanItem.name)) {
            return true;
        }
        if (checkTextViewIsEdit(mCompleteInput, mOriginPlanItem.estimateDate)) {
            return true;
        }
        if (checkTextViewIsEdit(mCheckUserInput, mOriginPlanItem.checkUserName)) {
            return true;
        }
        if (checkTextViewIsEdit(mPeiherenInput, mOriginPlanItem.cooperationName)) {
            return true;
        }
        // A null original weight is compared as an empty string; the closed state is not part of
        // this comparison.
        if (checkTextViewIsEdit(mWeightInput, mOriginPlanItem.weight == null ? "" : String.valueOf(mOriginPlanItem.weight))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Unlike isCompleteInput, this check also includes the cooperator field.
        return checkTextViewEmpty(mDescribeInput, mCompleteInput, mCheckUserInput, mPeiherenInput, mWeightInput);
    }


    @Override
    protected void onCheckPersonSelect(Person user) {
        mCheckUser = user;
        final TextView tvSupervisor = (TextView) mItemView.findViewById(R.id.jiancharen_input);
        tvSupervisor.setText(user.name);
        // The user id is also stored as the view's tag.
        tvSupervisor.setTag(Integer.valueOf(user.id));
    }

    @Override
    protected void onCooperationSelect(Person user) {
        mPeiheUser = user;
        final TextView tvPartner = (TextView) mItemView.findViewById(R.id.peiheren_input);
        tvPartner.setText(user.name);
        tvPartner.setTag(Integer.valueOf(user.id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_ico:
                deleteSelf();
                break;
            case R.id.jiancharen_input:
                selectcheckPerson();
                break;
            case R.id.peiheren_input:
                selectCooperationPerson();
                break;
            case R.id.close_plan_layout:
                // Tapping the whole close layout toggles the box, which runs onCheckedChanged.
                mIsClose.toggle();
                break;
            default:
                break;
        }
    }

}
