/*
 * Static helpers that build and show the app's dialogs and popups and report what the user picked
 * through the one-method DialogResult callback. Each method inflates a layout, wires click or
 * check listeners that capture the widgets and callback, and shows the window at once, so callers
 * get answers asynchronously. Several entry points are thin overloads that fill in button texts,
 * colours or input rules before calling the input, confirm or wheel builders. The one piece of
 * state shared across calls is the static dismissListener, which every later input dialog picks up
 * until it is replaced.
 */
package com.dalrirel.xqd.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.LoginActivity;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.EQTDialog;
import com.dalrirel.xqd.base.EQTPopupWindow;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.rubbish.bean.CoordinationtorEvalutationPost;
import com.dalrirel.xqd.rubbish.bean.EvaluateSubmit;
import com.dalrirel.xqd.ui.myzone.bean.CreatePlanInfo;
import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.widget.SelectableGroup;
import com.dalrirel.xqd.widget.WheelView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialogUtils {
	/**
	 * The runtime type of value is set by each caller: a String[] pair for project times, a String
	 * for input dialogs, Boolean true for confirm dialogs, a Boolean for the done check, an
	 * Integer score, a list of evaluation sources, an accident item or a plan cycle.
	 */
	public interface DialogResult {
		void onDialogResult(Object value);
	}

	/**
	 * Only ORIGIN and GREEN have a layout case in the input and confirm builders below.
	 */
	public enum ColorStyle {
		RED, ORIGIN, BLUE, GREEN, LIGHT_GREEN
	}

	public static void showAppUpdateDialog(final Context act, boolean mustUpdate,
										   DialogResult result) {
		// Delegates with no dismiss listener, so the confirm dialog receives null as its listener.
		showAppUpdateDialog(act, mustUpdate, result, null);
	}

	/**
	 * 项目起始、结束时间选择
	 *
	 * @param act
	 * @param start       初始的项目开始时间,可以为NULL
	 * @param end         初始的项目结束时间,可以为null
	 * @param editorDef   是否可编辑初始时间
	 * @param inputResult result为String[],分别为start,end 时间
	 */
	public static void showProjectTimeSelectDialog(final Activity act,
												   String start, String end, final boolean editorDef, final DialogResult inputResult) {
		// The content is sized to the full screen from Config, and the R.id.bg view inside it is
		// wired below to dismiss the dialog.
		final View view = LayoutInflater.from(act).inflate(
				R.layout.dialog_project_time, null);
		LayoutParams screen = new LayoutParams(Config.SCREEN_WIDTH, Config.SCREEN_HEIGHT);
		view.setLayoutParams(screen);

		final TextView startTime = (TextView) view.findViewById(R.id.start_time);
		final TextView endTime = (TextView) view.findViewById(R.id.end_time);

		final EQTDialog dialog = new EQTDialog(act, R.style.dialog);
		dialog.setContentView(view, screen);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// A null start or end shows just the label with nothing after it.
		startTime.setText("起始时间：  " + ((start == null) ? "" : start));
		endTime.setText("结束时间：  " + ((end == null) ? "" : end));

		// Local holder for the current start and end, because the anonymous listeners can only
		// capture final variables yet must update and read these values across clicks.
		class Bundle {
			public Bundle(String s, String e) {
				start = s;
				end = e;
			}

			String start;
			String end;
		}

		final Bundle bundle = new Bundle(start, end);

		// One listener serves the two time labels and the ok, cancel and bg views, branching on
		// the clicked view's id.
		final OnClickListener mClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

					case R.id.start_time:
						// With editorDef false, a start that was passed in stays fixed; only an
						// empty start can be picked.
						if (editorDef || Utils.isNullOrEmpty(bundle.start)) {
							// The picker opens at the stored start, or today when none is stored,
							// and allows 2013-1-1 up to today.
							TimeDialog.showWeekCompleteTimeSelect(act, "请选择起始时间", view, false,
									Utils.isNullOrEmpty(bundle.start) ? DateUtils.todayString()
											: bundle.start, "2013-1-1",
									DateUtils.todayString(), new DialogResult() {


										@Override
										public void onDialogResult(Object value) {
											String[] times = (String[]) value;
											// The picked value is rebuilt as year-month-day from
											// the three parts of the String[] the picker returns,
											// then shown on the label.
											bundle.start = String.format("%s-%s-%s", times[0],
													Utils.numberPolishing(times[1]),
													Utils.numberPolishing(times[2]));
											startTime.setText(String.format("起始时间：  %s", bundle.start));
										}
									});
						}
						break;

					case R.id.end_time:
						// The end cannot be picked until a start exists, because the start is the
						// lower bound of the end picker.
						if (Utils.isNullOrEmpty(bundle.start)) {
							Toast.makeText(act, "请先输入项目起始时间", Toast.LENGTH_SHORT).show();
							break;
						}
						// Same editing rule as for start: a fixed end stays locked unless
						// editorDef is true.
						if (editorDef || Utils.isNullOrEmpty(bundle.end)) {
							String today = DateUtils.todayString();
							// The earliest selectable end is bundle.start, or today when a stored
							// start lies ahead of today, so the picker range never runs backwards;
							// the ok check below still keeps end from preceding start.
							String start = today.compareTo(bundle.start) < 0 ? today : bundle.start;
							TimeDialog.showWeekCompleteTimeSelect(act, "请选择结束时间", view, false,
									Utils.isNullOrEmpty(bundle.end) ? today : bundle.end, start,
									today, new DialogResult() {
										@Override
										public void onDialogResult(Object value) {
											String[] times = (String[]) value;
											bundle.end = String.format("%s-%s-%s", times[0],
													Utils.numberPolishing(times[1]),
													Utils.numberPolishing(times[2]));
											endTime.setText(String.format("结束时间：  %s", bundle.end));
										}
									});
						}
						break;

					case R.id.ok:
						// break 时对话框保持显示；校验通过后返回结果并继续执行关闭
						try {
							// Both values empty: the break leaves the dialog open and no result is
							// sent.
							if (Utils.isNullOrEmpty(bundle.start) && Utils.isNullOrEmpty(bundle.end)) {
								break;
							}
							// Only a complete pair is compared; a single filled value goes
							// straight through to the result.
							if (!Utils.isNullOrEmpty(bundle.start) && !Utils.isNullOrEmpty(bundle.end)) {
								Date sd = DateUtils.SDM5().parse(bundle.start);
								Date ed = DateUtils.SDM5().parse(bundle.end);
								// An end that falls even one day before the start shows a toast,
								// and the break keeps the dialog open.
								if (ed.before(sd)) {
									Toast.makeText(act, "结束时间不能大于起始时间", Toast.LENGTH_SHORT).show();
									break;
								}

							}
						} catch (ParseException e) {
							// A parse failure only prints the trace; execution still reaches the
							// result line below.
							e.printStackTrace();
						}
						// No break after this line: control falls into the bg and cancel cases, so
						// a sent result always closes the dialog.
						inputResult.onDialogResult(new String[]{bundle.start, bundle.end});
					case R.id.bg:
					case R.id.cancel:
						dialog.dismiss();
						break;
				}
			}
		};

		view.findViewById(R.id.cancel).setOnClickListener(mClick);
		view.findViewById(R.id.ok).setOnClickListener(mClick);
		view.findViewById(R.id.bg).setOnClickListener(mClick);

		startTime.setOnClickListener(mClick);
		endTime.setOnClickListener(mClick);
	}

	/**
	 * Null-safe equality: two nulls count as equal, one null and one value do not.
	 */
	private static boolean checkEquers(String one, String two) {
		return one == null ? two == null : one.equals(two);
	}

	public static void showAppUpdateDialog(final Context act, boolean mustUpdate,
										   DialogResult result, DialogInterface.OnDismissListener l) {
		// A forced update makes the dialog non-cancelable, so the back key and outside taps do
		// nothing; a voluntary update stays cancelable. Both show the cancel button and report
		// true through result on confirm.
		if (mustUpdate) {
			// 强制升级
			showSimpleCheckDialog(act, false, ColorStyle.GREEN, "升级提醒",
					"当前版本过低，需要升级才能继续使用", "取消", "立即升级", true, new Runnable() {
				@Override
				public void run() {
					// Runs when the user declines the forced update: the session is logged out
					// first.
					Utils.logout();
					// Unless the login screen is already the last activity, every activity is
					// finished and MainActivity is started again.
					if (APP.getInstance().getLastActivity().getClass() != LoginActivity.class) {
						APP.getInstance().exitsAllActivity();
						act.startActivity(new Intent(act, MainActivity.class));
					}
				}
			}, result, l);
		} else {
			// 非强制升级
			showSimpleCheckDialog(act, true, ColorStyle.GREEN, "升级提醒",
					"发现新版本，是否立即升级", "取消", "立即升级", true, null, result, l);
		}
	}

	/**
	 * 绿色风格
	 *
	 * @param act
	 * @param result (固定传true值)
	 */
	public static void showSaveDraftDialog(final Activity act, DialogResult result) {
		// Declining to save finishes the host activity; confirming passes true to result.
		showSimpleCheckDialog(act, ColorStyle.GREEN, "确认提示", "是否保存草稿？", new Runnable() {

			@Override
			public void run() {
				act.finish();
			}
		}, result);
	}

	/**
	 * 绿色风格
	 *
	 * @param act
	 * @param origin 输入框提示
	 * @param units  单位
	 * @param result
	 */
	public static void showPJDLPlanDialog(final Activity act, String origin, String units,
										  DialogResult result) {
		// The origin text becomes the hint, input is required, and the unit appears only when
		// units is non-null and not empty.
		showSimpleInputDialog(act, ColorStyle.GREEN, "修改实际值", null, origin, null,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				result, true, "请输入实际完成值", units != null && !"".equals(units), units);
	}

	/**
	 * 绿色风格
	 *
	 * @param act
	 * @param defaultVal 默认值
	 * @param units      单位
	 * @param result
	 */
	public static void showPJDLPlanDialogWithDefault(final Activity act, String defaultVal, String units,
										   DialogResult result) {
		// Same as showPJDLPlanDialog, except that defaultVal is written into the field instead of
		// being used as a hint.
		showSimpleInputDialogWithDefault(act, ColorStyle.GREEN, "修改实际值", null, defaultVal, null,
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				result, true, "请输入实际完成值", units != null && !"".equals(units), units);
	}

	/**
	 * Shows one row per person with a radio group of ratings, and on ok returns a list pairing
	 * each id with its chosen rating.
	 */
	public static void showEvaluationCoordinationtorDialog(final Activity act,
														   int[] ids, String[] names, final DialogResult result) {
		final View view = LayoutInflater.from(act).inflate(
				R.layout.dialog_evaluation_coordinationr, null, false);
		// This dialog takes its size from the display metrics rather than from Config.
		final DisplayMetrics dm = act.getResources().getDisplayMetrics();
		LayoutParams screen = new LayoutParams(dm.widthPixels, dm.heightPixels);
		view.setLayoutParams(screen);

		CardView card = (CardView) view.findViewById(R.id.card);
		card.setCardElevation(1f);
		card.setRadius(UnitUtils.dp2px(3f));

		final EQTDialog dialog = new EQTDialog(act, R.style.dialog);
		dialog.setContentView(view, screen);
		dialog.show();

		// Row model; result stays -1 until a rating is checked and is later used as the radio
		// child index when the row is rebuilt.
		class ResultItem {
			public ResultItem(int di, String na) {
				id = di;
				name = na;
			}

			int id;
			String name;
			int result = -1;
		}

		final List<ResultItem> list = new ArrayList<>();
		// ids drives the count, so names needs at least ids.length entries.
		for (int i = 0, count = ids.length; i < count; i++) {
			list.add(new ResultItem(ids[i], names[i]));
		}

		final RadioGroup.OnCheckedChangeListener checkchange = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck calls this listener with -1, which is skipped so that resetting a
				// recycled row leaves its item unchanged.
				if (checkedId != -1) {
					RadioButton cb = (RadioButton) group.findViewById(checkedId);
					if (cb.isChecked()) {
						// The group's tag holds the row's current item, so a recycled row writes
						// to the right item.
						ResultItem item = (ResultItem) group.getTag();
						// The checked button's tag text is parsed into the stored rating.
						item.result = Utils.toInteger(cb.getTag().toString());
					}
				}
			}
		};

		final SuperBaseAdapter<ResultItem> adapter = new SuperBaseAdapter<ResultItem>(act) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;

				// Row views are reused; only a missing view is inflated.
				if (view == null) {
					view = mInflater.inflate(R.layout.item_evaluate_coordination, null, false);
				}

				ResultItem item = getItem(position);

				RadioGroup group = (RadioGroup) view
						.findViewById(R.id.leven_group);
				// The listener and tag are set before the check state is restored, so restoring a
				// rating writes that same value back into the item.
				group.setOnCheckedChangeListener(checkchange);
				group.setTag(item);

				// A stored rating is restored by child position; an unrated row is cleared so it
				// does not show the state of the row it was reused from.
				if (item.result != -1) {
					((RadioButton) group.getChildAt(item.result)).setChecked(true);
				} else {
					group.clearCheck();
				}

				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(item.name);

				return view;
			}
		};

		adapter.addData(list);

		ListView lv = (ListView) view.findViewById(R.id.lv);
		lv.setAdapter(adapter);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ok: {
						ArrayList<CoordinationtorEvalutationPost.Source> resultList = new ArrayList<>();
						// Every row is returned, including unrated ones that still hold -1.
						for (int i = 0, count = adapter.getCount(); i < count; i++) {
							ResultItem ri = adapter.getItem(i);
							resultList.add(new CoordinationtorEvalutationPost.Source(ri.id, ri.result));
						}
						result.onDialogResult(resultList);
						dialog.dismiss();
					}
					break;

					case R.id.bg:
						dialog.dismiss();
						break;
				}
			}
		};
		view.findViewById(R.id.ok).setOnClickListener(click);
		view.findViewById(R.id.bg).setOnClickListener(click);
	}

	/**
	 * Collects a named accident entry with its type, level and date; disenable, when given, locks
	 * the type choice.
	 */
	public static void showAccidentDialog(final Activity act, final String disenable,
										  final DialogResult result) {
		final View view = LayoutInflater.from(act).inflate(
				R.layout.dialog_add_accident, null, false);
		LayoutParams screen = new LayoutParams(Config.SCREEN_WIDTH, Config.SCREEN_HEIGHT);
		view.setLayoutParams(screen);

		CardView card = (CardView) view.findViewById(R.id.card);
		card.setCardElevation(1f);
		card.setRadius(UnitUtils.dp2px(3f));

		final EQTDialog dialog = new EQTDialog(act, R.style.dialog);
		dialog.setContentView(view, screen);
		dialog.show();

		final TextView reason = (TextView) view.findViewById(R.id.reason);
		final RadioGroup typeGroup = (RadioGroup) view.findViewById(R.id.type_group);
		final RadioGroup levenGroup = (RadioGroup) view.findViewById(R.id.leven_group);
		final TextView time = (TextView) view.findViewById(R.id.time);

		// SAFETY_MANAGEMENT disables the first type and checks the second; any other non-null
		// value does the reverse; null leaves both open.
		if (disenable != null) {
			if (disenable.equals("SAFETY_MANAGEMENT")) {
				typeGroup.getChildAt(0).setEnabled(false);
				((RadioButton) typeGroup.getChildAt(1)).setChecked(true);
			} else {
				typeGroup.getChildAt(1).setEnabled(false);
				((RadioButton) typeGroup.getChildAt(0)).setChecked(true);
			}
		}

		Calendar calender = Calendar.getInstance();
		final int year = calender.get(Calendar.YEAR);
		// Calendar months start at zero, hence the +1; day and month are shown without padding.
		final int month = calender.get(Calendar.MONTH) + 1;
		final int day = calender.get(Calendar.DATE);
		time.setText(year + "-" + month + "-" + day);

		DialogUtils.DialogResult timeSelect = new DialogUtils.DialogResult() {
			@Override
			public void onDialogResult(Object value) {
				String[] arr = (String[]) value;
				// The picked date replaces the label text as the three parts joined by dashes.
				time.setText(arr[0] + "-" + arr[1] + "-" + arr[2]);
			}
		};

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ok:
						// The do-while(false) lets each failed check break out and leave the
						// dialog open, while the outer break ends the switch case.
						do {
							if ("".equals(reason.getText().toString().trim())) {
								Toast.makeText(act, "请输入安全投诉名称", Toast.LENGTH_SHORT).show();
								break;
							}
							if (typeGroup.getCheckedRadioButtonId() == -1) {
								Toast.makeText(act, "请选择类型", Toast.LENGTH_SHORT).show();
								break;
							}
							if (levenGroup.getCheckedRadioButtonId() == -1) {
								Toast.makeText(act, "请选择评定等级", Toast.LENGTH_SHORT).show();
								break;
							}
							EvaluateSubmit.AccidentItem item = new EvaluateSubmit.AccidentItem();
							item.reason = reason.getText().toString();
							// Type and level are read from the tags of the checked buttons, not
							// from their labels.
							item.type = typeGroup.findViewById(typeGroup.getCheckedRadioButtonId()).getTag().toString();
							item.level = levenGroup.findViewById(levenGroup.getCheckedRadioButtonId()).getTag().toString();
							item.time = time.getText().toString();

							result.onDialogResult(item);
							dialog.dismiss();

						} while (false);
						break;
					case R.id.bg:
						dialog.dismiss();
						break;
					case R.id.time:
						// The picker opens at the date currently shown and runs from 2013-1-1 to
						// today.
						TimeDialog.showWeekCompleteTimeSelect(act, "请选择时间", view, true,
								time.getText().toString(), "2013-1-1", DateUtils.todayString(),
								timeSelect);
						break;
				}
			}
		};

		view.findViewById(R.id.ok).setOnClickListener(click);
		view.findViewById(R.id.bg).setOnClickListener(click);
		time.setOnClickListener(click);
	}

	/**
	 * 评估结果选择
	 */
	public static void showCheckPJResultPopupWindow(Activity act, int defaultSource, final DialogResult result) {
		// Bottom popup for choosing a score: six icons in a SelectableGroup mirror six radio
		// buttons, and ensure returns the chosen score.
		View view = View.inflate(act, R.layout.popup_window_check_pj_result, null);

		final EQTPopupWindow popup = new EQTPopupWindow(act);
		popup.setAnimation(EQTPopupWindow.AnimaStyle.down_to_up);
		popup.setViewPosition(EQTPopupWindow.Position.BOTTOM);
		popup.setContent(view);
		popup.show();

		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		final SelectableGroup selectableGroup = (SelectableGroup) view.findViewById(R.id.selectable);
		final View[] icos = {selectableGroup.findViewById(R.id.i1),
				selectableGroup.findViewById(R.id.i2),
				selectableGroup.findViewById(R.id.i3),
				selectableGroup.findViewById(R.id.i4),
				selectableGroup.findViewById(R.id.i5),
				selectableGroup.findViewById(R.id.i6)};

		// The buttons are listed from r6 down to r1, so array index and button number run in
		// opposite directions.
		final RadioButton[] radioButtons = {(RadioButton) radioGroup.findViewById(R.id.r6),
				(RadioButton) radioGroup.findViewById(R.id.r5),
				(RadioButton) radioGroup.findViewById(R.id.r4),
				(RadioButton) radioGroup.findViewById(R.id.r3),
				(RadioButton) radioGroup.findViewById(R.id.r2),
				(RadioButton) radioGroup.findViewById(R.id.r1)};

		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An icon's tag is used as an index into radioButtons, and checking that button
				// fires the check listener below.
				int index = Integer.valueOf(v.getTag().toString());
				radioButtons[index].setChecked(true);
			}
		};

		CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				if (isChecked) {
					// A checked button's tag is used as a one-based index into icos, which selects
					// the matching icon in the group.
					int score = Integer.valueOf(v.getTag().toString());
					selectableGroup.setSelect(icos[score - 1], true);
				}
			}
		};

		OnClickListener action = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.cancel:
						popup.dismiss();
						break;

					case R.id.ensure:
					    View select = selectableGroup.getSelectView();
					    if (select != null) {
							// The returned score is 6 minus the selected icon's tag; with nothing
							// selected the popup just closes without a result.
							result.onDialogResult(6 - Integer.valueOf(select.getTag().toString()));
                        }
						popup.dismiss();
						break;
				}
			}
		};

		view.findViewById(R.id.cancel).setOnClickListener(action);
		view.findViewById(R.id.ensure).setOnClickListener(action);

		for (View ico : icos) {
			ico.setOnClickListener(click);
		}

		for (RadioButton radioButton : radioButtons) {
			radioButton.setOnCheckedChangeListener(check);
		}

		// Scores outside 1 to 6 leave nothing checked; for example, 6 checks radioButtons[0], the
		// r6 button.
		if (defaultSource >= 1 && defaultSource <= 6) {
			radioButtons[6 - defaultSource].setChecked(true);
		}
	}

	/**
	 * Drop-down under belowTarget that shows at most two plan cycles; entries past the second are
	 * ignored.
	 */
	public static void showCreatePlanCycleSelect(Activity act, View belowTarget, final String type,
												 final CreatePlanInfo.PlanCycle[] data, final CreatePlanInfo.PlanCycle defaultSelect, final DialogResult result) {
		final SelectableGroup view = (SelectableGroup) View.inflate(act, R.layout.dialog_create_plan_select_time, null);

		final EQTPopupWindow dialog = new EQTPopupWindow(act);
		dialog.setContent(view);
		dialog.setAnimation(EQTPopupWindow.AnimaStyle.up_to_down);
		dialog.setViewPosition(EQTPopupWindow.Position.TOP);
		dialog.showAsDropDown(belowTarget);

		// Each shown cycle fills its row through inflater and is stored as the row's tag, which
		// becomes the callback value.
		if (data.length >= 1) {
			View item1 = view.findViewById(R.id.currentCycle);
			data[0].inflater(item1, type);
			item1.setTag(data[0]);
			// The default is matched by reference, so an equal but separate PlanCycle object is
			// not preselected.
			view.setSelect(item1, defaultSelect == data[0]);
		}

		if (data.length >= 2) {
			// The divider and the second row are made visible only when a second cycle exists.
			view.findViewById(R.id.cut).setVisibility(View.VISIBLE);
			View item2 = view.findViewById(R.id.nextCycle);
			item2.setVisibility(View.VISIBLE);
			item2.setTag(data[1]);
			data[1].inflater(item2, type);
			view.setSelect(item2, defaultSelect == data[1]);
		}

		view.setOnItemSelectListener(new SelectableGroup.OnItemSelectListener() {
			@Override
			public void onSelect(View view, boolean isSelect) {
				// Only a selection counts: it dismisses the popup, and result may be null.
				if (isSelect) {
					dialog.dismiss();
					if (result != null) {
						result.onDialogResult(view.getTag());
					}
				}
			}

			@Override
			public void onSelectClick(View view) {
			}
		});
	}

	/**
	 * Set through setDismissListener and attached to every input dialog created afterwards;
	 * confirm dialogs take their own listener instead.
	 */
	private static DialogInterface.OnDismissListener dismissListener;

	public static void showCheckDLDialog(Activity act, String hit,
										 String units, DialogResult result) {
		// hit becomes the subtitle; the unit is shown only when units has non-blank text after
		// trimming.
		showSimpleInputDialog(act, ColorStyle.GREEN, "结果确认", hit, "请输入实际完成值",
				"温馨提示：结果一旦确认后将无法修改！",
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				result, true, "请输入实际完成值", units != null && !"".equals(units.trim()), units);
	}

	/**
	 * 完成情况选择，回调结果为是否选中“完成”
	 */
	public static void showCheckDXDialog(Activity act, String subTitle, final DialogResult result) {
		// The callback is Boolean: true when the selected item is R.id.finish.
		final View view = View.inflate(act, R.layout.dialog_check_dx, null);
		((TextView) view.findViewById(R.id.subtitle)).setText(subTitle);

		final SelectableGroup selectable = (SelectableGroup) view.findViewById(R.id.selectable);
		selectable.setOnItemSelectListener(new SelectableGroup.OnItemSelectListener() {
			@Override
			public void onSelectClick(View view) {
			}

			@Override
			public void onSelect(View view, boolean isSelect) {
				ImageView img = (ImageView) view.findViewById(R.id.img);
				if (isSelect) {
					// Selecting an item shows the hook image; deselecting clears the image.
					img.setImageResource(R.mipmap.ico_hook_no_bg);
				} else {
					img.setImageResource(0);
				}
			}
		});

		final AlertDialog dialog = new Builder(act)
				.setView(view)
				.create();
		dialog.show();

		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons dismiss first; only ok can then report a result.
				dialog.dismiss();
				switch (v.getId()) {
					case R.id.ok:
						if (selectable.getSelectView() != null) {
							// With nothing selected, ok closes the dialog without calling back.
							result.onDialogResult(selectable.getSelectView().getId() == R.id.finish);
						}
						break;
				}
			}
		};

		view.findViewById(R.id.cancel).setOnClickListener(click);
		view.findViewById(R.id.ok).setOnClickListener(click);
	}

	/**
	 * 橙色样式
	 *
	 * @param act
	 * @param callBack 回调
	 */
	public static void showSendBackDialog(Activity act, DialogResult callBack) {
		// Orange input dialog; the reason is required and has no unit.
		showSimpleInputDialog(act, ColorStyle.ORIGIN, "退回理由", null, "请输入退回理由", null,
				InputType.TYPE_CLASS_TEXT, callBack, true, "请输入退回理由", false, null);
	}

	public static void showWorkfloawUrgeDialog(Activity act, DialogResult callback) {
		// Input is optional here: a blank entry returns the hint text, so the callback receives
		// the hint.
		showSimpleInputDialog(act, ColorStyle.GREEN, "流程催办", null, "请输入催办信息", null,
				InputType.TYPE_CLASS_TEXT, callback, false, "请输入催办信息", false, null);
	}

	/**
	 * @param act          宿主
	 * @param style        样式
	 * @param titleTxt     标题
	 * @param subTitleTxt  子标题
	 * @param inputHitTxt  输入框提示
	 * @param tipsTxt      输入框顶部tips
	 * @param inputtype    输入框类型（InputType）
	 * @param result       回调
	 * @param mustInput    是否必须输入
	 * @param notInputTips 没有输入时提示的信息
	 * @param showUnit     是否显示单位
	 * @param unit         显示的单位
	 */
	public static void showSimpleInputDialog(Activity act, ColorStyle style, String titleTxt,
											 String subTitleTxt, String inputHitTxt,
											 String tipsTxt, int inputtype, final DialogResult result, final boolean mustInput,
											 final String notInputTips, boolean showUnit, String unit) {
		// Fills in the default button texts and passes no cancel callback.
		showSimpleInputDialog(act, style, titleTxt, subTitleTxt, inputHitTxt, tipsTxt,
				inputtype, "取消", "确认", null, result, mustInput, notInputTips, showUnit, unit);
	}

	/**
	 * @param act          宿主
	 * @param style        样式
	 * @param titleTxt     标题
	 * @param subTitleTxt  子标题
	 * @param defaultVal   默认值
	 * @param tipsTxt      输入框顶部tips
	 * @param inputtype    输入框类型（InputType）
	 * @param result       回调
	 * @param mustInput    是否必须输入
	 * @param notInputTips 没有输入时提示的信息
	 * @param showUnit     是否显示单位
	 * @param unit         显示的单位
	 */
	public static void showSimpleInputDialogWithDefault(Activity act, ColorStyle style, String titleTxt,
											  String subTitleTxt, String defaultVal,
											  String tipsTxt, int inputtype, final DialogResult result, final boolean mustInput,
											  final String notInputTips, boolean showUnit, String unit) {
		// Same defaults as the overload above, for the prefilled variant.
		showSimpleInputDialogWithDefault(act, style, titleTxt, subTitleTxt, defaultVal, tipsTxt,
				inputtype, "取消", "确认", null, result, mustInput, notInputTips, showUnit, unit);
	}

	/**
	 * @param leftResult 左边按钮回调
	 * @param showUnit   是否显示单位
	 * @param unit       显示的单位
	 */
	public static void showSimpleInputDialog(Activity act, ColorStyle style, String titleTxt,
											 String subTitleTxt, String inputHitTxt, String tipsTxt,
											 int inputtype, String leftButtonName, String rightButtonName,
											 final DialogResult leftResult, final DialogResult rightResult, final boolean mustInput,
											 final String notInputTips, boolean showUnit, String unit) {
		// Builds the input dialog; cancel hands the raw text to leftResult, ok validates and hands
		// the text to rightResult.
		View view = null;

		switch (style) {
			case ORIGIN:
				view = View.inflate(act, R.layout.dialog_simple_input_origin, null);
				break;
			case GREEN:
				view = View.inflate(act, R.layout.dialog_simple_input_green, null);
				break;
			default:
				break;
		}

		// The unit and its divider are only made visible here, so when showUnit is false they keep
		// whatever the layout gives them.
		if (showUnit) {
			View unitCut = view.findViewById(R.id.unit_cut);
			TextView unitView = (TextView) view.findViewById(R.id.unit);
			unitCut.setVisibility(View.VISIBLE);
			unitView.setVisibility(View.VISIBLE);
			unitView.setText(unit);
		}

		final EditText input = (EditText) view.findViewById(R.id.input);
		// An inputtype of 0 keeps the input type set in the layout.
		if (inputtype != 0) {
			input.setInputType(inputtype);
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
		TextView tips = (TextView) view.findViewById(R.id.tips);

		title.setText(titleTxt);
		// INVISIBLE rather than GONE, so an absent subtitle or tips line still takes up its space.
		if (subTitleTxt == null) {
			subtitle.setVisibility(View.INVISIBLE);
		} else {
			subtitle.setText(subTitleTxt);
		}

		if (tipsTxt == null) {
			tips.setVisibility(View.INVISIBLE);
		} else {
			tips.setText(tipsTxt);
		}
		input.setHint(inputHitTxt);

		final AlertDialog dialog = new Builder(act).setView(view).create();
		// The static listener is read at build time, so changing it later does not affect dialogs
		// already shown.
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		dialog.show();

		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel delivers the current text, blank or not, before closing.
				if (v.getId() == R.id.cancel) {
					if (leftResult != null) {
						leftResult.onDialogResult(input.getText().toString());
					}

					dialog.dismiss();
				} else {
					String txt = input.getText().toString();
					// A required field left blank or all spaces shows the toast and leaves the
					// dialog open.
					if (mustInput && txt.trim().equals("")) {
						Toast.makeText(act, notInputTips, Toast.LENGTH_LONG)
								.show();
					} else {
						// Optional blank input falls back to the hint text, so the callback never
						// receives an empty string here.
						if (txt.trim().equals("")) {
							txt = input.getHint().toString();
						}
						// The dialog is closed before rightResult runs, so the callback may open
						// another dialog.
						dialog.dismiss();
						rightResult.onDialogResult(txt); // 结果返回
					}
				}
			}
		};

		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		cancel.setText(leftButtonName);
		ok.setText(rightButtonName);
		cancel.setOnClickListener(click);
		ok.setOnClickListener(click);
	}

	/**
	 * @param act          宿主
	 * @param style        样式
	 * @param titleTxt     标题
	 * @param subTitleTxt  子标题
	 * @param defaultVal   默认值
	 * @param tipsTxt      输入框顶部tips
	 * @param inputtype    输入框类型（InputType）
	 * @param mustInput    是否必须输入
	 * @param notInputTips 没有输入时提示的信息
	 * @param showUnit     是否显示单位
	 * @param unit         显示的单位
	 */
	public static void showSimpleInputDialogWithDefault(Activity act, ColorStyle style, String titleTxt,
											  String subTitleTxt, String defaultVal,
											  String tipsTxt, int inputtype, String leftButtonName, String rightButtonName,
											  final DialogResult leftResult, final DialogResult rightResult, final boolean mustInput,
											  final String notInputTips, boolean showUnit, String unit) {
		// Works like showSimpleInputDialog but writes defaultVal into the field and sets no hint.
		View view = null;

		switch (style) {
			case ORIGIN:
				view = View.inflate(act, R.layout.dialog_simple_input_origin,
						null);
				break;
			case GREEN:
				view = View
						.inflate(act, R.layout.dialog_simple_input_green, null);
				break;
			default:
				break;
		}

		if (showUnit) {
			View unitCut = view.findViewById(R.id.unit_cut);
			TextView unitView = (TextView) view.findViewById(R.id.unit);
			unitCut.setVisibility(View.VISIBLE);
			unitView.setVisibility(View.VISIBLE);
			unitView.setText(unit);
		}

		final EditText input = (EditText) view.findViewById(R.id.input);
		if (inputtype != 0) {
			input.setInputType(inputtype);
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
		TextView tips = (TextView) view.findViewById(R.id.tips);

		title.setText(titleTxt);
		if (subTitleTxt == null) {
			subtitle.setVisibility(View.INVISIBLE);
		} else {
			subtitle.setText(subTitleTxt);
		}

		if (tipsTxt == null) {
			tips.setVisibility(View.INVISIBLE);
		} else {
			tips.setText(tipsTxt);
		}

		// The default value is placed as editable text, so pressing ok without changes returns it.
		input.setText(defaultVal);

		final AlertDialog dialog = new Builder(act).setView(view).create();
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		dialog.show();

		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.cancel) {
					if (leftResult != null) {
						leftResult.onDialogResult(input.getText().toString());
					}

					dialog.dismiss();
				} else {
					String txt = input.getText().toString();
					if (mustInput && txt.trim().equals("")) {
						Toast.makeText(act, notInputTips, Toast.LENGTH_LONG)
								.show();
					} else {
						if (txt.trim().equals("")) {
							txt = input.getHint().toString();
						}
						dialog.dismiss();
						rightResult.onDialogResult(txt); // 结果返回
					}
				}
			}
		};

		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		cancel.setText(leftButtonName);
		ok.setText(rightButtonName);
		cancel.setOnClickListener(click);
		ok.setOnClickListener(click);
	}

	/**
	 * Cancelable confirm dialog with default button texts and no dismiss listener.
	 */
	public static void showSimpleCheckDialog(Activity act, ColorStyle style,
											 String titleTxt, String contentTxt, Runnable calcel,
											 DialogResult result) {
		showSimpleCheckDialog(act, true, style, titleTxt, contentTxt, "取消", "确认",
				true, calcel, result, null);
	}

	/**
	 * 简单确认提示框
	 *
	 * @param canCancel 这弹出框是否可以取消
	 * @param style     样式
	 * @param titleTxt  抬头
	 * @param contentTxt 内容
	 * @param cancelTxt 取消按钮
	 * @param ensureTxt 确认按钮
	 * @param calcel    取消操作
	 * @param result    结果返回回调
	 */
	public static void showSimpleCheckDialog(final Context act,
											 boolean canCancel, ColorStyle style, String titleTxt,
											 String contentTxt, String cancelTxt, String ensureTxt,
											 boolean showCancelTxt, final Runnable calcel,
											 final DialogResult result, DialogInterface.OnDismissListener dismiss) {
		// The cancel button runs calcel and closes; ok closes and sends true. canCancel governs
		// only the back key and outside taps.
		View view = null;

		switch (style) {
			case ORIGIN:
				view = View.inflate(act, R.layout.dialog_simple_check_origin,
						null);
				break;
			case GREEN:
				view = View.inflate(act, R.layout.dialog_simple_check_green,
						null);
				break;
			default:
				break;
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);
		title.setText(titleTxt);
		content.setText(contentTxt);

		final AlertDialog dialog = new Builder(act).setView(view).create();
		// Set before show so that a forced dialog cannot be closed by the back key or an outside
		// tap.
		dialog.setCancelable(canCancel);
		// The given listener is set even when it is null.
		dialog.setOnDismissListener(dismiss);
		dialog.show();

		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.cancel) {
					if (calcel != null) {
						calcel.run();
					}

					dialog.dismiss();
				} else {
					// Dismissed before the callback, so the callback may show a new dialog.
					dialog.dismiss();
					result.onDialogResult(true);
				}
			}
		};

		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		cancel.setText(cancelTxt);
		ok.setText(ensureTxt);
		cancel.setOnClickListener(click);
		ok.setOnClickListener(click);

		// Hiding cancel leaves ok as the only way to close a non-cancelable dialog.
		if (!showCancelTxt) {
			cancel.setVisibility(View.GONE);
		}
	}

	/**
	 * Offers weights in steps of 5 up to max, optionally led by "0", and opens the wheel near
	 * selectData.
	 */
	public static void showQuanZhongSelectDialog(Activity act,
												 boolean selectZero, int max, int selectData,
												 DialogUtils.DialogResult result) {
		int index = 0;
		if (selectZero) {
			index = 1;
		}
		// With max 20 and selectZero true the array is "0","5","10","15","20"; with selectZero
		// false it is "5","10","15","20". A max below 5 and no zero gives an empty list.
		String[] data = new String[max / 5 + index];
		for (int i = index; i < data.length; i++) {
			data[i] = String.valueOf((i - index) * 5 + 5);
		}
		if (selectZero) {
			data[0] = "0";
		}
		// selectData/5, shifted by the leading "0" when absent, is the start index, so 10 lands on "10".
		showSingleWheelSelectDialog(act, "选择权数", data, Math.max(0, selectData / 5 + index - 1), result);
	}

	/**
	 * Bottom popup with a wheel; ensure passes the wheel's selected data to result, and result may
	 * be null.
	 */
	public static void showSingleWheelSelectDialog(Activity act,
												   String titile, String[] data, int position,
												   final DialogUtils.DialogResult result) {
		View view = LayoutInflater.from(act).inflate(
				R.layout.dialog_weiget_select, null);
		final EQTPopupWindow popup = new EQTPopupWindow(act);
		popup.setAnimation(EQTPopupWindow.AnimaStyle.down_to_up);
		popup.setViewPosition(EQTPopupWindow.Position.BOTTOM);
		popup.setContent(view);
		popup.show();

		((TextView) view.findViewById(R.id.title)).setText(titile);
		final WheelView wheel = (WheelView) view.findViewById(R.id.wheelview);
		wheel.setDataSet(data);
		wheel.setPosition(position);

		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either button closes the popup before any result is sent.
				popup.dismiss();
				if (v.getId() == R.id.ensure) {
					if (result != null)
						result.onDialogResult(wheel.getSelectData());
				}
			}
		};
		view.findViewById(R.id.ensure).setOnClickListener(click);
		view.findViewById(R.id.cancel).setOnClickListener(click);
	}

	/**
	 * Returns the listener that input dialogs created from now on will attach.
	 */
	public static DialogInterface.OnDismissListener getDismissListener() {
		return dismissListener;
	}

	/**
	 * Replaces the shared listener for all later input dialogs; passing null stops it being
	 * attached.
	 */
	public static void setDismissListener(DialogInterface.OnDismissListener l) {
		dismissListener = l;
	}
}
