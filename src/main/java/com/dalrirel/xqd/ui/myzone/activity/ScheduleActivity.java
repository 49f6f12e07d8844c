/*
 * Displays a calendar of the user's schedules, kept as nested maps from year to month to day to a
 * list, which are cached in a per-user file and refreshed from the server. At startup the cache is
 * loaded, and a request asks for changes since the stored timestamp. Each response is merged into
 * the cache, saved with its new timestamp, and the calendar is redrawn. Selecting a day, or
 * switching between month and day mode, updates the title and swaps the fragment in the container.
 * Results from the create screen trigger a reload, and results under request code 1001 delete a
 * schedule locally.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.TypeReference;
import com.bm.calendarview.CalendarView;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.utils.FileUtils;
import com.dalrirel.base.utils.Sp;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.myzone.ScheduleCallback;
import com.dalrirel.xqd.ui.myzone.adapter.ScheduleAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Schedule;
import com.dalrirel.xqd.ui.myzone.fragment.DayModeScheduleInfoFragment;
import com.dalrirel.xqd.ui.myzone.fragment.MonthModeScheduleInfoFragment;
import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.widget.SelectableAvgGridlayout;
import com.dalrirel.xqd.widget.SelectableGroup;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class ScheduleActivity extends BaseActivity {

	public static final int CODE_CREATE_SCHEDULE = 100;
	/**
	 * Keys nest as year, then month, then day of month. Month keys are compared with Day.mMonth,
	 * which the add handler treats as 1-based. The map is non-null after onCreate, because
	 * getCacheSchedule returns an empty map when no cache exists.
	 */
	private HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> mSchedule;

	private CalendarView mCalendarView;

	private ScheduleAdapter mCalendarAdapter;

	private CalendarView.Day mSelectDay;

	private FrameLayout mContainer;

	private MonthModeScheduleInfoFragment mMonthInfo;

	private DayModeScheduleInfoFragment mDayInfo;

	private SelectableAvgGridlayout mCalendarViewChange;

	/**
	 * No shown code sets isWeekMode to true, so the week branch of updateTitleWithDay is reached
	 * only if another caller sets it.
	 */
	private boolean isMonthMode = true;
	private boolean isWeekMode = false;
	private boolean isDayMode = false;

	private HTTP mHttp = new HTTP(true);

	private ScheduleCallback mScheduleCallback = new ScheduleCallback() {
		@Override
		public void onSuccess(Headers headers,
				HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> result, boolean isCache, Object... extra) {
					// extra[0] carries the timestamp returned with this response. It is stored and
					// becomes the starting point of the next request.
					long lastTime = (long) extra[0];
					mSchedule = merge(mSchedule, result);
					saveCacheSchedule(mSchedule);
					saveTimeStamp(lastTime);
					mCalendarView.refreshDate();
					// Re-running the day listener refreshes the title and the detail fragment for
					// the day that is still selected, so the merged data appears without user
					// input.
					mCalendarListener.onDaySelect(mCalendarView.getCurrentSelectDay());
		}

		@Override
		public void onFailure(Exception e) {
		}
	};

	private CalendarView.CalendarListener mCalendarListener = new CalendarView.CalendarListener() {
		@Override
		public void onDaySelect(CalendarView.Day day) {
			updateTitleWithDay(day);
			if (isMonthMode) {
				// This is null when the day has no entry, and the fragment receives that null.
				List<Schedule> schedules = getDaySchedule(day);
				mMonthInfo.selectSchedule(schedules);
			} else if (isDayMode) {
				mDayInfo.onDaySelect();
			}
			mSelectDay = day;
		}
	};

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_txt:
				mCalendarView.scrollToDay(mCalendarAdapter.today());
				break;
			case R.id.add_schedule:
				CalendarView.Day select = mCalendarView.getCurrentSelectDay();
				// DateUtils.mCalender is a shared instance. It is reset to now so that only the
				// current hour carries over into the new time.
				Calendar c = DateUtils.mCalender;
				c.setTimeInMillis(System.currentTimeMillis());
				// Day.mMonth is 1-based, so 1 is subtracted for Calendar, and minutes are set to
				// 0. Fields are joined without zero padding, as year-month-day-hour-minute.
				c.set(select.mYear, select.mMonth - 1, select.mDay, c.get(Calendar.HOUR_OF_DAY), 0);
				String start = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.HOUR_OF_DAY) + "-0";
				// Adding one hour lets Calendar roll over. Starting at 23:00 on a month's last
				// day, the end becomes hour 0 on day 1 of the next month.
				c.add(Calendar.HOUR_OF_DAY, 1);
				String end = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.HOUR_OF_DAY) + "-0";

				Intent intent = new Intent(mAct, CreateScheduleActivity.class);
				intent.putExtra("start", start);
				intent.putExtra("end", end);
				startActivityForResult(intent, CODE_CREATE_SCHEDULE);
				break;
			default:
				break;
			}
		}
	};

	private SelectableGroup.OnItemSelectListener mViewSelect = new SelectableGroup.OnItemSelectListener() {
		@Override
		public void onSelect(View v, boolean isSelect) {
			// Only the newly selected view acts; deselection callbacks are ignored.
			if (isSelect) {
				switch (v.getId()) {
				case R.id.month_view:
					isMonthMode = true;
					isWeekMode = isDayMode = false;
					changeContentToMonthMode();
					mCalendarView.scrollToMonthMode();
					mCalendarView.freezeYScroll(false);
					break;
				case R.id.day_view:
					isDayMode = true;
					isMonthMode = isWeekMode = false;
					// The day fragment is told it is selected before it replaces the month
					// fragment in the container.
					mDayInfo.onPageSelect();
					changeContentToDayMode();
					mCalendarView.scrollToCurrentSelectWeekMode();
					mCalendarView.freezeYScroll(true);
					break;
				}
				// The title format depends on the mode flags just changed, so it is rebuilt for
				// the current day.
				updateTitleWithDay(mCalendarView.getCurrentSelectDay());
			}
		}

		@Override
		public void onSelectClick(View view) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_schedule);
		setSupportBack(true);
		// The right text button shares mClick, whose right_txt case scrolls the calendar back to
		// today.
		setSupportRightTxt(true, "今天", -1, mClick);
		mContainer = (FrameLayout) findViewById(R.id.container);
		
		mSchedule = getCacheSchedule();
		mCalendarAdapter = new ScheduleAdapter();
		mCalendarAdapter.setDateProvider(this);
		mCalendarView = (CalendarView) findViewById(R.id.calendarView);
		mMonthInfo = new MonthModeScheduleInfoFragment();
		mMonthInfo.setCalendarView(mCalendarView);
		mDayInfo = new DayModeScheduleInfoFragment();
		mDayInfo.setCalendarView(mCalendarView);
		mDayInfo.setToday(mCalendarAdapter.today());
		mCalendarView.setCalendarListenr(mCalendarListener);
		mCalendarView.setCalendarAdapter(mCalendarAdapter);
		mCalendarViewChange = (SelectableAvgGridlayout) findViewById(R.id.view_select);
		mCalendarViewChange.setOnItemSelectListener(mViewSelect);
		ViewGroup parent = (ViewGroup)findViewById(R.id.root);
		// The add button is found by position, as the first child of the root's last child, so
		// reordering that layout changes which view receives mClick.
		ViewGroup bottom = (ViewGroup) parent.getChildAt(parent.getChildCount() - 1);
		bottom.getChildAt(0).setOnClickListener(mClick);
		mCalendarViewChange.setSelect(mCalendarViewChange.getChildAt(0), true);
		changeContentToMonthMode();
		
		// getLastTimeStamp returns 0 when nothing is stored, so the first request for a user
		// starts from 0.
		SimpleRequest request = new SimpleRequest(URL.getScheduleInfo(getLastTimeStamp()), mScheduleCallback, false);
		mHttp.execute(request);
	}

	private void updateTitleWithDay(CalendarView.Day day) {
		if (isMonthMode) {
			setTitle(day.mYear + "年" + day.mMonth + "月");
		} else if (isWeekMode) {
			setTitle(day.mYear + "年" + day.mMonth + "月," + "第" + mCalendarAdapter.getWeekOfYearWithDay(day) + "周");
		} else if (isDayMode) {
			setTitle(day.mYear + "年" + day.mMonth + "月" + day.mDay + "日");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_CREATE_SCHEDULE) {
				// A result without "mode" counts as a creation and reloads from the server.
				int mode = data.getIntExtra("mode", CreateScheduleActivity.MODE_CREATE_SCHEDULE);
				if(mode == CreateScheduleActivity.MODE_CREATE_SCHEDULE){
					SimpleRequest request = new SimpleRequest(URL.getScheduleInfo(getLastTimeStamp()), mScheduleCallback,
							false);
					mHttp.execute(request);
				}
			} else if (requestCode == 1001) {
				// A result without "mode" counts as a deletion, so the returned schedule is removed.
				int mode = data.getIntExtra("mode", CreateScheduleActivity.MODE_DELETE_SCHEDULE);
				if (mode == CreateScheduleActivity.MODE_DELETE_SCHEDULE) {
					Schedule schedule = (Schedule) data.getSerializableExtra("schedule");
					deleteTargetIdSchedule(schedule.id);
				}
			}
		}
	}

	/**
	 * Removes every entry whose id equals the given id from every day list, then saves the cache
	 * and redraws. Day keys whose list becomes empty are dropped, but emptied month and year maps
	 * stay.
	 */
	public void deleteTargetIdSchedule(String id) {
		for (Integer year : mSchedule.keySet()) {
			Map<Integer, Map<Integer, List<Schedule>>> months = mSchedule.get(year);
			for (Integer month : months.keySet()) {
				Map<Integer, List<Schedule>> days = months.get(month);
				// An explicit Iterator allows day keys to be removed during the walk; removing
				// through the map inside a for-each loop would throw
				// ConcurrentModificationException.
				for (Iterator<Integer> di = days.keySet().iterator(); di.hasNext();) {
					int day = di.next();
					List<Schedule> schedule = days.get(day);
					int count = schedule.size();
					// The loop runs backwards so that a removal does not shift entries still to be
					// checked. With ids [a, b, a] and id a, index 2 is removed, then index 0.
					for (int i = count - 1; i >= 0; i--) {
						if (schedule.get(i).id.equals(id)) {
							schedule.remove(i);
						}
					}
					// This also drops day lists that were already empty before the call.
					if (schedule.isEmpty()) {
						di.remove();
					}
				}
			}
		}
		saveCacheSchedule(mSchedule);
		mCalendarView.refreshDate();
	}

	private void changeContentToDayMode() {
		getFragmentManager().beginTransaction().replace(R.id.container, mDayInfo).commit();
	}

	private void changeContentToMonthMode() {
		getFragmentManager().beginTransaction().replace(R.id.container, mMonthInfo).commit();
	}

	/**
	 * Returns null when the month or the day has no entry.
	 */
	public List<Schedule> getDaySchedule(CalendarView.Day day) {
		Map<Integer, List<Schedule>> dayMap = getMonthSchedule(day.mYear, day.mMonth);
		if (dayMap != null && dayMap.containsKey(day.mDay)) {
			return dayMap.get(day.mDay);
		}
		return null;
	}

	public Map<Integer, List<Schedule>> getMonthSchedule(int year, int month) {
		Map<Integer, List<Schedule>> monthMap = null;
		if (mSchedule.containsKey(year)) {
			Map<Integer, Map<Integer, List<Schedule>>> monthMaps = mSchedule.get(year);
			if (monthMaps.containsKey(month)) {
				monthMap = monthMaps.get(month);
			}
		}
		return monthMap;
	}

	private static final String SCHEDULE_CACHE = "schedule";
	private static final String TIME_STAMP = "timestamp";

	/**
	 * Merges news into old in place and returns old, so mSchedule is mutated and not copied.
	 * Years, months or days missing from old are taken over by reference. For a day present in
	 * both, each new schedule replaces the old one it equals at the same index, or is appended.
	 * Old entries absent from news remain. Example: old [A, B] and new [B', C], where B' equals B,
	 * gives [A, B', C].
	 */
	public HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> merge(
			HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> old,
			HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> news) {
		for (Integer year : news.keySet()) {
			if (old.containsKey(year)) {
				Map<Integer, Map<Integer, List<Schedule>>> oldMonths = old.get(year);
				Map<Integer, Map<Integer, List<Schedule>>> newsMonths = news.get(year);
				for (Integer month : newsMonths.keySet()) {
					if (oldMonths.containsKey(month)) {
						Map<Integer, List<Schedule>> oldDays = oldMonths.get(month);
						Map<Integer, List<Schedule>> newsDays = newsMonths.get(month);
						for (Integer day : newsDays.keySet()) {
							if (oldDays.containsKey(day)) {
								List<Schedule> oldSchedule = oldDays.get(day);
								List<Schedule> newSchedule = newsDays.get(day);
								for (Schedule schedule : newSchedule) {
									// indexOf matches through Schedule.equals.
									int index = oldSchedule.indexOf(schedule);
									if (index == -1)
										oldSchedule.add(schedule);
									else {
										// Removing and then inserting at the same index keeps the
										// schedule's position in the day list.
										oldSchedule.remove(index);
										oldSchedule.add(index, schedule);
									}
								}
							} else {
								oldDays.put(day, newsDays.get(day));
							}
						}
					} else {
						oldMonths.put(month, newsMonths.get(month));
					}
				}
			} else {
				old.put(year, news.get(year));
			}
		}
		return old;
	}

	public HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> getCacheSchedule() {
		// The cache file name is SCHEDULE_CACHE followed by the user id, so each account reads
		// only its own cache.
		HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> map = FileUtils.getObject(SCHEDULE_CACHE + User.getInstance().id,
				new TypeReference<HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>>>() {
				});
		// A null result is replaced by an empty map, so callers never have to handle a null
		// mSchedule.
		if(map == null){
			map = new HashMap<>();
		}
		return map;
	}

	public void saveCacheSchedule(HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> map) {
		FileUtils.saveObject(map, SCHEDULE_CACHE + User.getInstance().id);
	}

	public long getLastTimeStamp() {
		// Defaults to 0 when no timestamp has been saved for this user.
		return Sp.get(mAct).getLong(TIME_STAMP + User.getInstance().id, 0);
	}

	public void saveTimeStamp(long time) {
		Sp.get(mAct).putLong(TIME_STAMP + User.getInstance().id, time);
	}
}
