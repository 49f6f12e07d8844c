/*
 * Parses a schedule response into nested maps keyed year, then month, then day, each ending in a
 * list of Schedule, and runs processTime on every Schedule with one shared Calendar. The
 * newLatestDatetime read during onProcess is handed on through getExtra, so getExtra reflects the
 * most recent onProcess call. The class is abstract, so subclasses supply the remaining callback
 * methods.
 */
package com.dalrirel.xqd.ui.myzone;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.net.RequestCallback;
import com.dalrirel.base.net.callback.Processable;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.ui.myzone.bean.Schedule;
import com.dalrirel.xqd.utils.Utils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 处理日程数据，按 年 > 月 > 日 分组
 */
public abstract class ScheduleCallback implements RequestCallback<HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>>>, Processable<HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>>> {
    /**
     * Written by onProcess and read by getExtra. It stays 0 until a response containing "myEvents"
     * is parsed, and a later response without that key leaves the previous value in place.
     */
    long newLatestDatetime;

    @Override
    public HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> onProcess(ResponseBody responseBody) throws Exception {
        HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> years = new HashMap<>();
        String json = responseBody.string();
        ELog.i("json", json + "");
        JSONObject jObject = new JSONObject(json);
        // Without "myEvents" the returned map is empty. When "myEvents" is present, getLong throws
        // a JSONException if "newLatestDatetime" is missing or not a number.
        if (jObject.has("myEvents")) {
            newLatestDatetime = jObject.getLong("newLatestDatetime");

            JSONObject allYeas = jObject.getJSONObject("myEvents");
            if (allYeas.length() > 0) {
                Iterator<String> yearskeySet = allYeas.keys();
                // One Calendar instance is created per response and reused for every Schedule's
                // processTime call.
                Calendar calendar = Calendar.getInstance();
                while (yearskeySet.hasNext()) {
                    Map<Integer, Map<Integer, List<Schedule>>> months = new HashMap<>();
                    String year = yearskeySet.next();
                    JSONObject allMonths = allYeas.getJSONObject(year);
                    Iterator<String> monthsKeySet = allMonths.keys();
                    while (monthsKeySet.hasNext()) {
                        Map<Integer, List<Schedule>> days = new HashMap<>();
                        String month = monthsKeySet.next();
                        JSONObject allDays = allMonths.getJSONObject(month);
                        Iterator<String> daysKeySet = allDays.keys();
                        while (daysKeySet.hasNext()) {
                            String day = daysKeySet.next();
                            // Each day's value is read as a string and parsed by fastjson as a
                            // JSON array of Schedule.
                            String schedulsJson = allDays.getString(day);
                            List<Schedule> list = JSON.parseArray(schedulsJson, Schedule.class);
                            for (Schedule s : list) {
                                s.processTime(calendar);
                            }
                            // String keys become Integer keys through Utils.toInteger. For
                            // example, {"2017":{"3":{"15":[...]}}} is read back as
                            // years.get(2017).get(3).get(15).
                            days.put(Utils.toInteger(day), list);
                        }
                        months.put(Utils.toInteger(month), days);
                    }
                    years.put(Utils.toInteger(year), months);
                }
            }
        }
        return years;
    }

    /**
     * Nothing is done after processing here; the parsed map reaches callers through the
     * RequestCallback side.
     */
    @Override
    public void afterProcess(HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> date, Object... extra) {
    }

    @Override
    public Object[] getExtra() {
        // The long is autoboxed into a one-element array, so it arrives as extra[0] of type Long.
        return new Object[]{newLatestDatetime};
    }

    @Override
    public void writeToStream(ObjectOutputStream oos) throws Exception {
    }

    @Override
    public HashMap<Integer, Map<Integer, Map<Integer, List<Schedule>>>> readFromStream(ObjectInputStream ois) throws Exception {
        return null;
    }
}
