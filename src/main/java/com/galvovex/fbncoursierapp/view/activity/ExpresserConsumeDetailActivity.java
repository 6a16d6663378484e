/*
 * Shows a list of consumption records, fetched from a server, for a chosen date range. On startup
 * it asks for calendar read permission on Android 6.0 and later. Once that is granted, or directly
 * on older versions, it shows today and six days before and requests that default period. The date
 * row opens a bottom sheet with two wheels over the last 1001 days; confirming a valid range of at
 * most 30 days rewrites both labels and requests that range, while tapping iv_time goes back to
 * the default period. Every request goes through consumeDatails, which cancels the previous tagged
 * request, shows a modal progress dialog, and fills either the list or the empty view. The indices
 * selectStart and selectEnd are shared by the wheel listeners, the dialog's Done handler and the
 * next opening of the dialog.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.ExpresserConsumeDatailAdapter;
import com.galvovex.fbncoursierapp.entity.ExpresserConsumeDetailBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.utils.WheelViewUIManager;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.galvovex.fbncoursierapp.view.wheelview.AbstractWheel;
import com.galvovex.fbncoursierapp.view.wheelview.OnWheelChangedListener;
import com.galvovex.fbncoursierapp.view.wheelview.OnWheelScrollListener;
import com.galvovex.fbncoursierapp.view.wheelview.adapter.ArrayWheelAdapter;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Relies on BaseActivity for tv_title, toShowToast and the permission-denied dialog; the
 * overridden hooks below supply views, listeners, data loading and the title.
 */
public class ExpresserConsumeDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Shown instead of the list when a code-124 reply carries an empty data array.
     */
    private View inc_empty;
    /**
     * Both labels hold text in the "MM 月 dd 日" shape, which showTimeType styles by fixed character
     * offsets.
     */
    private TextView tv_starttime;
    private TextView tv_endtime;
    /**
     * Hidden when tapped and shown again once a custom range is confirmed, so tapping it returns
     * the screen to the default period.
     */
    private ImageView iv_time;
    private AutoLinearLayout ll_date;
    /**
     * Progress dialog of the latest request; replaced on each consumeDatails call and dismissed by
     * whichever callback Volley delivers.
     */
    private ProgressB dialog;
    /**
     * Data of the last code-124 reply with a non-null data field, handed to the list adapter.
     */
    private ArrayList<ExpresserConsumeDetailBean.Data> mList;
    private ListView lv_list;
    /**
     * Assigned only in initCalender; a request built before that, or after a null preference
     * value, sends the text "null" because of string concatenation.
     */
    private String unionId;
    /**
     * Rebuilt on every opening of the date dialog.
     */
    private ArrayList<String> bottomList;
    private int select;
    /**
     * Indices into the wheel items array, which is newest first, so 0 is today; they outlive the
     * dialog and seed the wheels the next time it opens.
     */
    private int selectStart;
    private int selectEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_expresser_consume_detail);
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void findViews() {

        super.findViews();
        inc_empty = findViewById(R.id.inc_ecd_empty);
        tv_starttime = (TextView) findViewById(R.id.tv_ecd_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_ecd_endtime);
        iv_time = (ImageView) findViewById(R.id.iv_ecd_date);
        ll_date = (AutoLinearLayout) findViewById(R.id.ll_ecd_date);
        lv_list = (ListView) findViewById(R.id.lv_ecd_list);
        lv_list.setDivider(null);


    }

    @Override
    protected void setListeners() {

        super.setListeners();
        iv_time.setOnClickListener(this);
        ll_date.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        super.initData();
        // Loading the list waits on the calendar permission outcome; see getCalendarPermission and
        // onRequestPermissionsResult.
        getCalendarPermission();


    }

    @Override
    protected void initView() {

        super.initView();
        tv_title.setText("消费明细");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_ecd_date:
                // Resets to the default period: if a start date is shown, both labels are
                // rewritten to six days ago and today. The list is then requested with timeType
                // "1" and empty dates, the same request initCalender makes.
                String startTime = tv_starttime.getText().toString();
                iv_time.setVisibility(View.GONE);
                if (!FBNCAUtils.isEmpty(startTime)) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM 月 dd 日", Locale.CHINA);
                    String timeDate = dateFormat.format(calendar.getTime());
                    System.out.println("timeDate====>" + timeDate);
                    String endT = dateFormat.format(calendar.getTime());

                    tv_endtime.setText(showTimeType(timeDate), TextView.BufferType.SPANNABLE);

                    tv_starttime.setText(showTimeType(getPastDate(6)), TextView.BufferType.SPANNABLE);

                }
                String beginDate = "";
                String endDize = "";
                String timeType = "1";

                try {
                    consumeDatails(timeType, beginDate, endDize);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_ecd_date:

                // Builds 1001 entries, from 1000 days ago (m = 1000) down to today (m = 0), as
                // zero-padded yyyy-MM-dd strings.
                bottomList = new ArrayList<>();

                int dayCount = 1000;

                for (int m = dayCount; m >= 0; m--) {
                    SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = getTime(m);
                    String time = dft.format(date);
                    bottomList.add(time);

                }
                String[] startItems = bottomList.toArray(new String[0]);

                // Because every entry is zero-padded yyyy-MM-dd, string order equals date order,
                // so the reverse sort puts today at index 0 and the oldest day at index 1000.
                Arrays.sort(startItems, Collections.<String>reverseOrder());
                showDoubleWheelDialog(tv_starttime, tv_endtime, startItems);
                break;
        }
    }

    private void getCalendarPermission() {
        // Runtime permissions exist only from API 23; older versions grant them at install, so
        // data loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // Request code 103 is what onRequestPermissionsResult matches to resume loading.
                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR},
                        103);
            } else {
                initCalender();
            }
        } else {
            initCalender();
        }

    }

    private void initCalender() {
        // The end label shows today and the start label six days earlier, so the default period
        // spans seven calendar days.
        GregorianCalendar calendar = new GregorianCalendar();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM 月 dd 日", Locale.CHINA);
        String timeDate = dateFormat.format(calendar.getTime());
        tv_starttime.setText(showTimeType(getPastDate(6)), TextView.BufferType.SPANNABLE);
        tv_endtime.setText(showTimeType(timeDate), TextView.BufferType.SPANNABLE);
        unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
        String beginDate = "";
        String endDize = "";
        // timeType "1" with empty dates is the default-period request; a confirmed custom range
        // sends an empty timeType with explicit dates instead.
        String timeType = "1";
        try {
            consumeDatails(timeType, beginDate, endDize);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 103:
                // An empty result array comes back when the permission request is interrupted;
                // nothing is loaded and no dialog is shown then.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initCalender();
                    } else {
                        // On denial initCalender is not called, so no list request is made and
                        // unionId stays unassigned.
                        String tips1 = "读取日历权限已被您禁止";
                        showPermissionDefindDialog(tips1);
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Both wheels register this listener; it does nothing on either event.
     */
    private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(AbstractWheel wheel) {
        }

        @Override
        public void onScrollingFinished(AbstractWheel wheel) {
        }
    };


    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            select = newValue;
        }
    };

    /**
     * Track the current wheel positions so the Done handler can read the chosen items straight
     * from these fields.
     */
    private OnWheelChangedListener changedListenerStart = new OnWheelChangedListener() {
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            selectStart = newValue;
        }
    };
    private OnWheelChangedListener changedListenerEnd = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            selectEnd = newValue;
        }
    };


    /**
     * Binds the same items to both wheels, shows three rows each without wrap-around, and seeds
     * selectStart and selectEnd from the starting positions so pressing Done without scrolling
     * uses them; a -1 position falls back to index 0, which is today.
     */
    private void initDoubleWheel(View open, String[] types, int currItemStart, int currItemEnd) {
        if (-1 == currItemStart) {
            currItemStart = 0;
        }
        if (-1 == currItemEnd) {
            currItemEnd = 0;
        }
        AbstractWheel wheelStart = (AbstractWheel) open.findViewById(R.id.wheelstart);
        AbstractWheel wheelEnd = (AbstractWheel) open.findViewById(R.id.wheelend);
        ArrayWheelAdapter<String> adapterStart = new ArrayWheelAdapter<String>(this, types);
        adapterStart.setTextSize(18);
        wheelStart.setViewAdapter(adapterStart);
        wheelStart.setCurrentItem(currItemStart);
        wheelStart.addChangingListener(changedListenerStart);
        wheelStart.addScrollingListener(scrolledListener);
        wheelStart.setVisibleItems(3);
        wheelStart.setCyclic(false);
        wheelStart.setInterpolator(new AnticipateOvershootInterpolator());
        selectStart = currItemStart;
        ArrayWheelAdapter<String> adapterEnd = new ArrayWheelAdapter<String>(this, types);
        adapterEnd.setTextSize(18);
        wheelEnd.setViewAdapter(adapterEnd);
        wheelEnd.setCurrentItem(currItemEnd);
        wheelEnd.addChangingListener(changedListenerEnd);
        wheelEnd.addScrollingListener(scrolledListener);
        wheelEnd.setVisibleItems(3);
        wheelEnd.setCyclic(false);
        wheelEnd.setInterpolator(new AnticipateOvershootInterpolator());
        selectEnd = currItemEnd;
    }


    private Dialog showDoubleWheelDialog(final TextView start, final TextView end, final String[] items) {
        View wheelView = View.inflate(this, R.layout.layout_doublewheel, null);
        final Dialog bottomDialog = WheelViewUIManager.getActionSpSheet(this, wheelView, Gravity.BOTTOM);
        wheelView.findViewById(R.id.action_sheet_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares dates as yyyyMMdd integers after stripping the hyphens, so a start
                // later than the end is rejected while equal dates pass.
                if (Integer.parseInt(items[selectStart].replaceAll("-", "")) > Integer.parseInt(items[selectEnd].replaceAll("-", ""))) {
                    toShowToast("结束时间不能小于起始时间");

                } else {
                    int y1 = Integer.parseInt(items[selectStart].substring(0, 4));
                    int m1 = Integer.parseInt(items[selectStart].substring(5, 7));
                    int d1 = Integer.parseInt(items[selectStart].substring(8, items[selectStart].length()));
                    // Converts each date to a whole day count since the epoch so the span is
                    // checked in days; e.g. start index 30 with end index 0 gives a difference of
                    // 30 and passes, while start index 31 gives 31 and is rejected.
                    int sum1 = (int) (new GregorianCalendar(y1, m1 - 1, d1).getTimeInMillis() / DateUtils.DAY_IN_MILLIS);
                    int y2 = Integer.parseInt(items[selectEnd].substring(0, 4));
                    int m2 = Integer.parseInt(items[selectEnd].substring(5, 7));
                    int d2 = Integer.parseInt(items[selectEnd].substring(8, items[selectEnd].length()));
                    int sum2 = (int) (new GregorianCalendar(y2, m2 - 1, d2).getTimeInMillis() / DateUtils.DAY_IN_MILLIS);
                    System.out.println("selectStart===>" + y1 + "<===>" + m1 + "<====>" + d1 + "<====>" + sum1);
                    System.out.println("selectEnd====>" + y2 + "<===>" + m2 + "<===>" + d2 + "<===>" + sum2);

                    if (sum2 - sum1 > 30) {
                        toShowToast("查询时间间隔不能大于30天");
                    } else {
                        // Labels change only after both checks pass, turning yyyy-MM-dd into the
                        // styled "MM 月 dd 日" form.
                        start.setText(showTimeType(changeTimeType(items[selectStart])));
                        end.setText(showTimeType(changeTimeType(items[selectEnd])));
                        iv_time.setVisibility(View.VISIBLE);
                        bottomDialog.dismiss();
                        System.out.println("startTime===>" + items[selectStart] + "<======>endTime===>" + items[selectEnd]);
                        String beginDate = String.valueOf(items[selectStart]);
                        String endDize = String.valueOf(items[selectEnd]);
                        // An empty timeType with explicit yyyy-MM-dd dates asks for the custom
                        // range.
                        String timeType = "";
                        try {
                            consumeDatails(timeType, beginDate, endDize);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Opens on the previously chosen positions, since selectStart and selectEnd keep their
        // values between openings.
        initDoubleWheel(wheelView, items, selectStart, selectEnd);
        bottomDialog.show();
        return bottomDialog;
    }

    // 获取当前日期往前 daysAgo 天的 Date
    private Date getTime(long daysAgo) {
        Date beginDate = new Date(); // 当前时间
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        // Calendar is lenient by default, so a day number at or below zero rolls back into earlier
        // months; e.g. on day 3, subtracting 6 gives -3, which normalizes to a day near the end of
        // the previous month. The time of day is kept.
        date.set(Calendar.DATE, date.get(Calendar.DATE) - (int) daysAgo);
        return date.getTime();
    }

    /**
     * Offsets match the nine-character "MM 月 dd 日" text: the month and day digits get the larger
     * orange style, 月 and 日 the smaller black one. Input shorter than nine characters makes
     * setSpan throw.
     */
    private SpannableString showTimeType(String time) {
        SpannableString timeSpan = new SpannableString(time);
        timeSpan.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.warnTextOrange18), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpan.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.warnTextBlack15), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpan.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.warnTextOrange18), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeSpan.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.warnTextBlack15), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return timeSpan;
    }

    /**
     * Drops the year and rebuilds the label format: "yyyy-MM-dd" becomes "MMdd", then " 月 " goes
     * in after the month and " 日" at index 7 after the day, giving "MM 月 dd 日".
     */
    private String changeTimeType(String time) {
        String s = time.substring(5);
        String s2 = s.replaceAll("-", "");
        StringBuffer sb = new StringBuffer(s2);
        sb.insert(2, " 月 ").insert(7, " 日");
        return sb.toString();
    }

    /**
     * 获取特定日期
     */

    public static String getPastDate(int past) {

        // 获取Calendar

        Calendar calendar = Calendar.getInstance();

// 设置为past天前的日期

        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - past);

        // Rolls back across month boundaries the same way getTime does, and formats in the label
        // shape that showTimeType expects.
        Date today = calendar.getTime();

        SimpleDateFormat format = new SimpleDateFormat("MM 月 dd 日");

        return format.format(today);

    }

    private void showLodingDialog(Context mContext) {

        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Consumes back-key events with a zero repeat count, so a back press does not
                // close the progress dialog while a request runs.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        dialog = new ProgressB(this);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    private void consumeDatails(String timeType, String beginDate, String endDize) throws UnsupportedEncodingException {
        String netTag = "EXPRESSERCONSUMEDATAIL";
        // Cancels any pending request with the same tag first, so a late reply for an older range
        // is not delivered over the list for the newest one.
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(this);
        String arguements = "timeType=" + timeType + "&begindate=" + beginDate + "&enddate=" + endDize + "&unionId=" + unionId;
        // The same four name=value pairs as the query string go into the key calculation, whose
        // result is sent as the founderbn parameter.
        String[] arrays = new String[]{"timeType=" + timeType, "begindate=" + beginDate, "enddate=" + endDize, "unionId=" + unionId};
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://api.parcel.example/FBNICMS/wx/detailed_consumptionDetails.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
        System.out.println("EXPRESSERCONSUMEDATAILurl====>" + url);



        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String mJson = jsonObject.toString();
                System.out.println("EXPRESSERCONSUMEDATAILmJson====>" + mJson);
                // The progress dialog is dismissed before parsing, on the success path here and on
                // the error path below.
                dialog.dismiss();
                ExpresserConsumeDetailBean bean = new ExpresserConsumeDetailBean();
                Gson gson = new Gson();
                bean = gson.fromJson(mJson, ExpresserConsumeDetailBean.class);
                int returnCode = bean.returnCode;
                String returnMsg = bean.returnMsg;
                // Only code 124 updates the list; every other code just shows a toast, with 125
                // prefixed by "查询".
                switch (returnCode) {
                    case 123:
                        toShowToast(returnMsg);
                        break;
                    case 124:
                        // A null data field leaves the current list and empty view as they were.
                        if (bean.data != null) {
                            mList = (ArrayList<ExpresserConsumeDetailBean.Data>) bean.data;
                            if (mList.size() == 0) {
                                inc_empty.setVisibility(View.VISIBLE);
                                lv_list.setVisibility(View.GONE);
                            } else {
                                inc_empty.setVisibility(View.GONE);
                                lv_list.setVisibility(View.VISIBLE);
                                ExpresserConsumeDatailAdapter adapter = new ExpresserConsumeDatailAdapter(getApplicationContext(), mList);
                                lv_list.setAdapter(adapter);
                            }
                        }
                        break;
                    case 125:
                        toShowToast("查询" + returnMsg);
                        break;
                    case 126:
                        toShowToast(returnMsg);
                        break;
                    default:
                        toShowToast(returnMsg);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                System.out.println("EXPRESSERCONSUMEDATAILerror===>" + volleyError.toString());
                toShowToast("网络连接异常,请稍后重试");
            }
        });
        // Passes netTag along with the request, the same tag that cancelAll uses at the top of
        // this method.
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }


}
