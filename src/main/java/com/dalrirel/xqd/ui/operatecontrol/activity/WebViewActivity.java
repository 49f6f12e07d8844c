/*
 * Hosts a web page in a WebView and gives its scripts a bridge object named "mobile" through which
 * they can set the title, open more pages, close the screen, and ask for native time and date
 * pickers, address-book choosers and dialogs. Each answer goes back to the page by loading a
 * "javascript:" URL that calls a page function such as onTimeSelect or onPersonSelect, with string
 * values passed through escapeJs. The field mWidgetId is shared state: every picker call stores
 * its widget id, and the later dialog callback or onActivityResult reads it back. A second request
 * made before the first returns therefore replaces that id. The page is set up and loaded only
 * when the starting intent carries a WebBrowseBundle under DATE.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.DeptSelectDelegate;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.MutilPersonSelectDelegate;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.SingleChooseDelegate;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.utils.DateUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.TimeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A Simple Webview To Show Webpage
 */
public class WebViewActivity extends BaseActivity
{
    /**
     * Request codes that the chooser methods pass to startActivityForResult; onActivityResult
     * matches them to pick which page callback gets the result.
     */
    public static final int CODE_SELECT_PERSON = 1001;
    public static final int CODE_SELECT_DEPT = 1002;
    public static final int CODE_MULTI_PERSON_SELECT = 1003;
    /**
     * Intent extra key for the WebBrowseBundle holding the title and url; loadUrlOnNewPage uses
     * the same key to open another instance of this screen.
     */
    public static final String DATE = "WebBrowseBundle";

    private WebView mWebView;
    private WebBrowseBundle mBundle;

    private View mContentEmptyLayout;
    private TextView mContentEmptyTxt;

    /**
     * Widget id of the latest picker request, written by each picker method and read when its
     * result arrives; only one id is kept at a time.
     */
    private String mWidgetId;

    /**
     * Retry listener, attached to the placeholder layout only after a main-frame load error; it
     * restores the loading text and reloads, and onPageFinished hides the layout again if no new
     * error occurs.
     */
    private View.OnClickListener mClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mContentEmptyTxt.setText("努力加载中...");
            mWebView.reload();
        }
    };

    /**
     * 1.title 修改标题
     * 2.打开新webview，传递标题和url
     * 3.selectTime 调用选择时间作为组件的值
     */
    private Object mJsCallback = new Object()
    {
        @JavascriptInterface
        public void setTitleName(final String name)
        {
            // Bridge methods run on a WebView background thread, so the title change is posted to
            // the view's UI thread.
            mWebView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setTitle(name);
                }
            });
        }

        @JavascriptInterface
        public void loadUrlOnNewPage(String title, String url)
        {
            // The url argument is taken as a path relative to Config.HOST, and the new screen gets
            // the same bridge.
            WebBrowseBundle wbb = new WebBrowseBundle(title, Config.HOST + url);
            Intent intent = new Intent(mAct, WebViewActivity.class);
            intent.putExtra(WebViewActivity.DATE, wbb);
            startActivity(intent);
        }

        @JavascriptInterface
        public void onClose()
        {
            finish();
        }

        @JavascriptInterface
        public void onSuccess()
        {
            // RESULT_OK tells an activity that started this screen for a result that the page
            // reported success.
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void selectTime(String widget, String defaultTime)
        {
            mWidgetId = widget;
            // Reuses the shared Calendar from DateUtils rather than a new one, so it is first
            // reset to the current time to drop any earlier values.
            final Calendar calendar = DateUtils.mCalender;
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (defaultTime != null)
            {
                try
                {
                    // Expects "H:m"; for example "09:30" sets hour 9 and minute 30. A value that
                    // fails to parse is logged, and any fields already set are kept.
                    String[] times = defaultTime.split(":");
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
                    calendar.set(Calendar.MINUTE, Integer.valueOf(times[1]));
                } catch (Exception e)
                {
                    ELog.printException(e);
                }
            }
            TimeDialog.showTimeSelect(TimeDialog.createTimeSelectDialog(mAct), "选择时间", false, true,
                    calendar.getTimeInMillis(), new DialogUtils.DialogResult()
                    {
                        @Override
                        public void onDialogResult(Object result)
                        {
                            calendar.setTimeInMillis((long) result);
                            // The chosen time is formatted with DateUtils.SDM4 and sent, with the
                            // escaped widget id, to the page's onTimeSelect.
                            String time = DateUtils.SDM4.format(calendar.getTime());
                            String jsMethon = String.format(Locale.CHINESE, "javascript:onTimeSelect('%s','%s')", escapeJs(mWidgetId), time);
                            postCallJs(jsMethon);
                        }
                    });
        }

        @JavascriptInterface
        public void selectDate(String widgetId, String defaultDate)
        {
            mWidgetId = widgetId;
            final Calendar calendar = DateUtils.mCalender;
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Unlike selectTime, a blank default is also skipped here.
            if (defaultDate != null && !"".equals(defaultDate.trim()))
            {
                try
                {
                    // Expects year-month-day; the month part is made zero-based for Calendar, so 3
                    // becomes Calendar month 2.
                    String[] times = defaultDate.split("-");
                    Integer y = Integer.valueOf(times[0]);
                    Integer m = Integer.valueOf(times[1]) - 1;
                    Integer d = Integer.valueOf(times[2]);
                    calendar.set(y, m, d);
                } catch (Exception e)
                {
                    ELog.printException(e);
                }
            }
            TimeDialog.showTimeSelect(TimeDialog.createTimeSelectDialog(mAct), "选择日期", true, false,
                    calendar.getTimeInMillis(), new DialogUtils.DialogResult()
                    {
                        @Override
                        public void onDialogResult(Object result)
                        {
                            calendar.setTimeInMillis((long) result);
                            Integer y = calendar.get(Calendar.YEAR);
                            Integer m = calendar.get(Calendar.MONTH) + 1;
                            Integer d = calendar.get(Calendar.DAY_OF_MONTH);
                            // The month is turned back to one-based, and %d adds no zero padding,
                            // so month 2 and day 5 are sent as "-3-5".
                            String jsMethon = String.format(Locale.CHINESE, "javascript:onDateSelect('%s','%d-%d-%d')", escapeJs(mWidgetId), y, m, d);
                            postCallJs(jsMethon);
                        }
                    });
        }

        @JavascriptInterface
        public void selectDateAndTime(String widgetId, String defaultDate)
        {
            mWidgetId = widgetId;
            final Calendar calendar = DateUtils.mCalender;
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (defaultDate != null)
            {
                try
                {
                    // SDM1 both parses the default and formats the result, so the page must send
                    // the default in the same pattern it receives.
                    Date date = DateUtils.SDM1.parse(defaultDate);
                    calendar.setTime(date);
                } catch (Exception e)
                {
                    ELog.printException(e);
                }
            }
            TimeDialog.showTimeSelect(TimeDialog.createTimeSelectDialog(mAct), "选择日期", true, true,
                    calendar.getTimeInMillis(), new DialogUtils.DialogResult()
                    {
                        @Override
                        public void onDialogResult(Object result)
                        {
                            calendar.setTimeInMillis((long) result);
                            String jsMethon = String.format(Locale.CHINESE, "javascript:onDateAndTimeSelect('%s','%s')",
                                    escapeJs(mWidgetId), DateUtils.SDM1.format(calendar.getTime()));
                            postCallJs(jsMethon);
                        }
                    });
        }

        @JavascriptInterface
        public void selectPerson(String widgetId, boolean excludeSelf, int[] excludeIds)
        {
            mWidgetId = widgetId;
            // Single-person chooser with groups hidden; when excludeSelf is true, excludeIds is
            // not applied.
            SingleChooseDelegate delegate = new SingleChooseDelegate();
            delegate.showGroup(false);
            if (excludeSelf)
            {
                delegate.excludeSelf();
            } else
            {
                delegate.notExcludeSelf();
                if (excludeIds != null)
                {
                    delegate.excludeAll(excludeIds);
                }
            }

            Intent intent = new Intent(mAct, AddressBookActivity.class);
            // AddressBookActivity reads its selection rules from the "delegate" extra, and the
            // choice comes back in onActivityResult under CODE_SELECT_PERSON.
            intent.putExtra("delegate", delegate);
            startActivityForResult(intent, CODE_SELECT_PERSON);

        }

        @JavascriptInterface
        public void selectDept(String widgetId)
        {
            mWidgetId = widgetId;
            DeptSelectDelegate delegate = new DeptSelectDelegate();
            Intent intent = new Intent(mAct, AddressBookActivity.class);
            intent.putExtra("delegate", delegate);
            startActivityForResult(intent, CODE_SELECT_DEPT);
        }

        @JavascriptInterface
        public void multiPersonSelect(String widgetId, boolean excludeSelf, int[] excludeIds)
        {
            mWidgetId = widgetId;
            // Same exclusion rules as selectPerson, but the multi-select result returns id and
            // name lists instead of a single Person.
            MutilPersonSelectDelegate delegate = new MutilPersonSelectDelegate();
            if (excludeSelf)
            {
                delegate.excludeSelf();
            } else
            {
                delegate.notExcludeSelf();
                if (excludeIds != null)
                {
                    delegate.excludeAll(excludeIds);
                }
            }

            Intent intent = new Intent(mAct, AddressBookActivity.class);
            intent.putExtra("delegate", delegate);
            startActivityForResult(intent, CODE_MULTI_PERSON_SELECT);
        }

        @JavascriptInterface
        public void showAlertMessage(String title, String content, String buttonText, final String action)
        {
            DialogUtils.showSimpleCheckDialog(mAct, false, DialogUtils.ColorStyle.GREEN,
                    title, content, null, buttonText, false, null,
                    new DialogUtils.DialogResult()
                    {
                        @Override
                        public void onDialogResult(Object result)
                        {
                            // The action is appended to "javascript:" unchanged, so the page
                            // passes a whole statement here, while showAlertDialog appends "()" to
                            // a function name.
                            postCallJs("javascript:" + action);
                        }
                    }, null
            );
        }

        @JavascriptInterface
        public void showAlertDialog(String title, String content, String leftText, String rightText, final String leftAction, final String rightAction)
        {
            DialogUtils.showSimpleCheckDialog(mAct, true, DialogUtils.ColorStyle.GREEN,
                    title, content, leftText, rightText, true,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The left button is handled by a Runnable and the right by the
                            // DialogResult; each calls its page function with no arguments.
                            postCallJs("javascript:" + leftAction + "()");
                        }
                    },
                    new DialogUtils.DialogResult()
                    {
                        @Override
                        public void onDialogResult(Object result)
                        {
                            postCallJs("javascript:" + rightAction + "()");
                        }
                    }, null
            );
        }

        @JavascriptInterface
        public void showConfirmDialog(String title, String hint, boolean mustinput, String noInputTips, String leftText, String rightText, final String leftAction, final String rightAction)
        {
            DialogUtils.showSimpleInputDialog(mAct, DialogUtils.ColorStyle.GREEN,
                    title, null, hint, null, 0,
                    leftText, rightText,
                    new DialogUtils.DialogResult()
                    {
                        @Override
                        public void onDialogResult(Object result)
                        {
                            // Both buttons send the dialog's input text as one escaped string
                            // argument; String.valueOf turns a null result into "null".
                            postCallJs("javascript:" + leftAction + "('" + escapeJs(String.valueOf(result)) + "')");
                        }
                    },
                    new DialogUtils.DialogResult()
                    {
                        @Override
                        public void onDialogResult(Object result)
                        {
                            postCallJs("javascript:" + rightAction + "('" + escapeJs(String.valueOf(result)) + "')");
                        }
                    }, mustinput, noInputTips, false, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_webview);
        setSupportBack(true);

        // With no bundle nothing below runs, so the web view is neither configured nor loaded.
        mBundle = (WebBrowseBundle) getIntent().getSerializableExtra(DATE);
        if (mBundle != null)
        {
            mContentEmptyLayout = findViewById(R.id.content_empty);
            mContentEmptyTxt = (TextView) mContentEmptyLayout.findViewById(R.id.tv);
            // The loading placeholder covers the page until onPageFinished hides it.
            mContentEmptyTxt.setText("努力加载中...");
            mContentEmptyLayout.setVisibility(View.VISIBLE);

            initWebview();
            setTitle(mBundle.title);
            mWebView.loadUrl(mBundle.url);
        }
    }

    private void initWebview()
    {
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Scripts reach mJsCallback as window.mobile, and only its @JavascriptInterface methods
        // can be called from the page.
        mWebView.addJavascriptInterface(mJsCallback, "mobile");

        // Copies the app's session cookie string into the WebView cookie store for Config.HOST
        // before the first load, so page requests to that host carry it.
        CookieManager.getInstance().setCookie(Config.HOST, CookiesManager.getInstance().get());
        mWebView.setWebViewClient(new WebViewClient()
        {

            // Marks a failed main-frame load; onPageFinished still fires after an error, and this
            // flag stops it from hiding the error text.
            boolean isError;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri target = Uri.parse(url);
                // Pages of the business server, or of the site this screen was opened on (the
                // smart report's address comes from the server), stay here with the bridge.
                for (String base : new String[]{Config.HOST, mBundle.url})
                {
                    Uri host = Uri.parse(base);
                    if (target.getScheme() != null && target.getScheme().equalsIgnoreCase(host.getScheme())
                            && target.getHost() != null && target.getHost().equalsIgnoreCase(host.getHost())
                            && target.getPort() == host.getPort())
                    {
                        view.loadUrl(url);
                        return true;
                    }
                }
                try
                {
                    // Any other link goes to an outside app. Returning true in both branches keeps
                    // it out of this WebView, and a missing handler is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                } catch (ActivityNotFoundException e)
                {
                    ELog.printException(e);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Failures of sub-resources such as images or scripts are ignored; only a
                // main-frame failure replaces the page with the retry message.
                if (!request.isForMainFrame())
                    return;
                isError = true;
                mContentEmptyLayout.setVisibility(View.VISIBLE);
                mContentEmptyTxt.setText("网页加载失败,点击重新尝试");
                mContentEmptyLayout.setOnClickListener(mClick);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (!isError)
                    mContentEmptyLayout.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                // Alerts are confirmed at once, and returning true suppresses the default dialog,
                // so page alert() calls show nothing and never block.
                result.confirm();
                return true;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or missing data sends nothing back to the page.
        if (resultCode == RESULT_OK && data != null)
        {
            if (requestCode == CODE_SELECT_PERSON)
            {
                Person p = (Person) data.getSerializableExtra("person");
                // The person id goes in as an unquoted number and the name as an escaped string,
                // addressed to the widget stored in mWidgetId.
                mWebView.loadUrl(String.format(Locale.CHINESE,
                        "javascript:onPersonSelect('%s',%d,'%s')", escapeJs(mWidgetId), p.id, escapeJs(p.name)));
            } else if (requestCode == CODE_SELECT_DEPT)
            {
                Person p = (Person) data.getSerializableExtra("person");
                // The department chooser also returns a Person, and here its deptId is sent
                // instead of id.
                mWebView.loadUrl(String.format(Locale.CHINESE,
                        "javascript:onDeptSelect('%s',%d,'%s')", escapeJs(mWidgetId), p.deptId, escapeJs(p.name)));
            } else if (requestCode == CODE_MULTI_PERSON_SELECT)
            {
                ArrayList<Integer> ids = data.getIntegerArrayListExtra("ids");
                ArrayList<String> names = data.getStringArrayListExtra("names");
                // Ids and names are each joined with commas and sent as two separate escaped
                // strings.
                String idString = Utils.buildIntArrUseSymbo(ids, ",");
                String nameString = Utils.buildStringUseSymbol(names, ",");
                mWebView.loadUrl(String.format(Locale.CHINESE,
                        "javascript:onMultiPersonSelect('%s','%s','%s')", escapeJs(mWidgetId), escapeJs(idString), escapeJs(nameString)));
            }
        }
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String value)
    {
        if (value == null)
            return null;
        // Backslashes are escaped first so the ones added by later replacements are not doubled;
        // for example it's becomes it\'s, and line breaks become \n and \r so the literal stays on
        // one line.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void postCallJs(final String js)
    {
        // Posting lets callers on non-UI threads use it, and the script runs after work already
        // queued on the view.
        mWebView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mWebView.loadUrl(js);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back first steps through the page history and leaves the screen only when there is none.
        if (mWebView.canGoBack())
        {
            mWebView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }
}
