package com.solveto.pda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import com.google.zxing.activity.CaptureActivity;

import shopserver.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server of stubs/ for each test, at the port that string/path names, and
 * waits for the app's OkHttp calls while idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Bar codes of the seed's milk (stock 120) and biscuits (stock 40). */
    protected static final String MILK = "6901234560015", BISCUIT = "6901234560022";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        String path = RuntimeEnvironment.getApplication().getString(R.string.path);
        server = ShopServer.start(Integer.parseInt(path.replaceAll("^.*:(\\d+)/$", "$1")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Every answer is handled on the main thread: no OkHttp worker is left inside a Looper. */
    @After
    public void noWorkerIsHeld() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey().getName().startsWith("OkHttp")
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals("android.os.Looper"))));
    }

    /** The preferences as LoginActivity leaves them for the user with every right. */
    protected static void loggedIn(String usertype) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("usertype", usertype).putInt("user_id", 1).putString("token", "t").commit();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** PayActivity as SellActivity starts it: the rows to sell as JSON and their total. */
    protected static PayActivity pay(String confirmStr, String payment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("confirm_str", confirmStr).putExtra("payment", payment);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (the server's answer has come and been handled). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the screen's scan image and has the scanner read the code, as a user would. */
    protected static void scan(Activity activity, int scanImage, String code) {
        click(activity, scanImage);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Presses back twice. Under Robolectric SystemClock.sleep(3000) of the screens' reset thread
     * returns at once; holding the clock's lock keeps that thread from resetting between the presses.
     */
    protected static void backTwice(Activity activity, Runnable betweenPresses) {
        synchronized (ShadowPausedSystemClock.class) {
            activity.onBackPressed();
            betweenPresses.run();
            activity.onBackPressed();
        }
    }

    /** Every visible text of the view and its children, in order, one a line. */
    protected static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    /** The row's view once laid out; null while the list has no such row (or no layout yet). */
    protected static View row(android.support.v7.widget.RecyclerView recyclerView, int position) {
        if (recyclerView.getLayoutManager() == null) {
            return null;
        }
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 4000);
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }
}
