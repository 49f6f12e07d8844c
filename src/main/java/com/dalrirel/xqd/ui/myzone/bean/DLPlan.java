/*
 * Builds and manages one editable row of the plan-creation screen for the plan kind flagged by
 * isDL. The row holds a description, a checker, a target value, a base value, a weight and a unit
 * typed into two mirrored fields. initItemView binds every widget field, so it must run before any
 * other method here reads them. inflater loads an existing PlanItem and remembers it as the
 * original; isCompleteInput validates, checkIsEdit compares the widgets with that original, and
 * toPlanItem turns them back into a PlanItem. A checker picked through the base class's person
 * picker arrives in onCheckPersonSelect and is kept for toPlanItem.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.rubbish.SimpleTextWatcher;
import com.dalrirel.xqd.ui.myzone.activity.ChooseWorkDescriptionActivity;
import com.dalrirel.xqd.ui.myzone.activity.CreatePlanActivity;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;

public class DLPlan extends AbsPlan implements View.OnClickListener {
    private static final String TAG = "DLPlan";
    /**
     * The PlanItem passed to inflater, or null for a row being added; toPlanItem builds on it and
     * checkIsEdit compares against it.
     */
    private PlanItem mOriginPlanItem;
    private EditText mDescribeInput;
    private TextView mcheckUserInput;
    private TextView mTargetInput;
    private TextView mBaseValueInput;
    private TextView mWeightInput;
    private EditText mUnit1;
    private EditText mUnit2;
    /**
     * Checker picked in onCheckPersonSelect; only its id goes into toPlanItem, while the name is
     * read from the text field.
     */
    private Person mCheckUser;


    public DLPlan(CreatePlanActivity act, AnimaHeightLinearLayout parent) {
        super(act, parent);
    }

    @Override
    protected AnimaHeightLinearLayout onCreateItemView() {
        // Inflated with a null root, so the returned view is not attached to any parent by this
        // call.
        return (AnimaHeightLinearLayout) LayoutInflater.from(mAct).inflate(R.layout.item_create_dlplan, null);

    }

    @Override
    protected void initItemView(final View view) {
        // The delete icon and the checker field both route to onClick in this class; the
        // description chooser has its own listener.
        view.findViewById(R.id.del_ico).setOnClickListener(this);
        view.findViewById(R.id.iv_choose_des)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseWorkDescription();
                    }
                });
        mDescribeInput = (EditText) view.findViewById(R.id.describe_input);
        mcheckUserInput = (TextView) view.findViewById(R.id.jiancharen_input);
        mTargetInput = (TextView) view.findViewById(R.id.target_input);
        mBaseValueInput = (TextView) view.findViewById(R.id.minvalue_input);
        mWeightInput = (TextView) view.findViewById(R.id.quanshu_input);
        mUnit1 = (EditText) view.findViewById(R.id.unit1);
        mUnit2 = (EditText) view.findViewById(R.id.unit2);
        // The two watchers keep unit1 and unit2 showing the same text, and each copies only when
        // its target differs, so they don't loop. Typing "kg" in unit1 sets unit2 to "kg"; the
        // watcher on unit2 then finds unit1 already equal and stops.
        mUnit1.addTextChangedListener(new CopyToUnit2Watcher());
        mUnit2.addTextChangedListener(new CopyToUnit1Watcher());
        mcheckUserInput.setOnClickListener(this);
    }

    /**
     * Opens the work-description picker with the plan's create type and id under request code 0;
     * the picked result goes back to the activity, not to this class.
     */
    private void chooseWorkDescription() {
        Intent intent = new Intent(mAct, ChooseWorkDescriptionActivity.class);
        intent.putExtra("type", mAct.getCreateType());
        intent.putExtra("plan_id", mAct.getPlanId());
        mAct.startActivityForResult(intent, 0);
    }

    @Override
    public boolean isDX() {
        return false;
    }

    @Override
    public boolean isDL() {
        return true;
    }

    @Override
    public PlanItem toPlanItem() {
        // Starts from a PlanItem constructed from the original (null for a new row), then
        // overwrites the fields this row edits.
        final PlanItem item = new PlanItem(mOriginPlanItem);
        item.name = mDescribeInput.getText().toString();
        item.checkUserName = mcheckUserInput.getText().toString();
        // checkUserId is written only after a checker has been picked through onCheckPersonSelect.
        if (mCheckUser != null) {
            item.checkUserId = mCheckUser.id;
        }
        item.targetValue = mTargetInput.getText().toString();
        item.baseValue = mBaseValueInput.getText().toString();
        // unit1 is the stored unit; unit2 only mirrors it through the watchers.
        item.unit = mUnit1.getText().toString();
        final String qs = mWeightInput.getText().toString();
        // A blank weight leaves item.weight as constructed; otherwise the text is parsed, so "12"
        // gives 12.
        if (!"".equals(qs.trim())) {
            item.weight = Integer.valueOf(qs);
        }
        return item;
    }

    @Override
    public void inflater(PlanItem data) {
        // Kept as the baseline for checkIsEdit and toPlanItem. mCheckUser stays unset here, so
        // toPlanItem writes no new checkUserId until a checker is picked.
        mOriginPlanItem = data;
        mDescribeInput.setText(data.name);
        mcheckUserInput.setText(data.checkUserName);
        mTargetInput.setText(data.targetValue);
        mBaseValueInput.setText(data.baseValue);
        mWeightInput.setText(data.weight == null ? "" : String.valueOf(data.weight));
        // Setting unit1 also fills unit2 through CopyToUnit2Watcher.
        mUnit1.setText(data.unit);

    }


    @Override
    protected void onCheckPersonSelect(Person to) {
        // Stores the person for toPlanItem and shows the name in the checker field, which is the
        // same view held in mcheckUserInput.
        mCheckUser = to;
        ((TextView) mItemView.findViewById(R.id.jiancharen_input)).setText(to.name);
    }

    @Override
    public boolean isCompleteInput() {

        // Checks run in a fixed order and stop at the first failure, which shows a toast and
        // scrolls this row into view. The order is: description, checker, target, base value,
        // weight, a weight of exactly "0" unless mMode is 3, and finally target equal to base
        // value.
        if (isTextViewEmpty(mDescribeInput)) {
            Toast.makeText(mAct, "工作描述不能为空", Toast.LENGTH_SHORT).show();
            scrollToSelf();
            return false;
        }
        if (isTextViewEmpty(mcheckUserInput)) {
            Toast.makeText(mAct, "监察人不能为空", Toast.LENGTH_SHORT).show();
            scrollToSelf();
            return false;
        }
        if (isTextViewEmpty(mTargetInput)) {
            Toast.makeText(mAct, "目标值不能为空", Toast.LENGTH_SHORT).show();
            scrollToSelf();
            return false;
        }
        if (isTextViewEmpty(mBaseValueInput)) {
            Toast.makeText(mAct, "底限值不能为空", Toast.LENGTH_LONG).show();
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
        ELog.d(TAG, "isCompleteInput   " + mTargetInput.getText() + "  " + mBaseValueInput.getText());
        // The values are compared as text, so target "100" with base "100" fails, while "100" with
        // "100.0" passes.
        if (mTargetInput.getText().toString().equals(mBaseValueInput.getText().toString())) {
            Toast.makeText(mAct, "目标值和底限值不能相同", Toast.LENGTH_SHORT).show();
            scrollToSelf();
            return false;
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
        if (checkTextViewIsEdit(mcheckUserInput, mOriginPlanItem.checkUserName)) {
            return true;
        }
        if (checkTextViewIsEdit(mTargetInput, mOriginPlanItem.targetValue)) {
            return true;
        }
        if (checkTextViewIsEdit(mBaseValueInput, mOriginPlanItem.baseValue)) {
            return true;
        }
        if (checkTextViewIsEdit(mUnit1, mOriginPlanItem.unit)) {
            return true;
        }
        // An original weight of null or 0 is compared against null.
        if (checkTextViewIsEdit(mWeightInput, mOriginPlanItem.weight == null || mOriginPlanItem.weight == 0 ? null : String.valueOf(mOriginPlanItem.weight))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        // unit2 is left out because it mirrors unit1.
        return checkTextViewEmpty(mDescribeInput, mcheckUserInput, mTargetInput, mBaseValueInput, mWeightInput, mUnit1);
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
            default:
                break;
        }

    }

    public EditText getmDescribeInput() {
        return mDescribeInput;
    }


    public EditText getmUnit1() {
        return mUnit1;
    }


    public EditText getmUnit2() {
        return mUnit2;
    }

    private class CopyToUnit1Watcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Copies only on a real difference. The setText below fires CopyToUnit2Watcher, whose
            // own check then ends the exchange.
            if (!mUnit1.getText().toString().equals(s.toString()))
                mUnit1.setText(s);
        }

    }

    private class CopyToUnit2Watcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (!mUnit2.getText().toString().equals(s.toString()))
                mUnit2.setText(s);
        }

    }
}
