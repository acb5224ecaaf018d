package welnenix.com.tw.golfacestore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import api.request.LoginRequests;
import server.StandInServer;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.api.ApiService;
import welnenix.com.tw.golfacestore.api.data_class.UserSession;
import welnenix.com.tw.golfacestore.utility.WelnenixUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the start and the tests do with a screen: let its replies arrive, read it, picture it. */
public final class Screens {
    /**
     * Every controller that launch returns goes here, so closeAll can end it; the list is static
     * and is emptied only by closeAll.
     */
    private static final List<ActivityController<MainActivity>> LAUNCHED = new ArrayList<>();

    private Screens() {
    }

    /**
     * Starts the app against the server as the launcher does: the base URL setting points at the
     * server, the manifest's Facebook provider starts (Android does that at process start,
     * Robolectric does not), then MainActivity opens.
     */
    public static ActivityController<MainActivity> launch(StandInServer server) {
        // This is set before the activity is built, so its first calls already go to this server.
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "welnenix.com.tw.golfacestore.FacebookInitProvider");
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        LAUNCHED.add(controller);
        return controller;
    }

    /**
     * Ends the screens launch opened, as leaving the app does: the app keeps some pages for its
     * next start (HomeFragment, OrderListFragment, MemberCenterFragment, ...), which a screen left
     * open would still hold. Tests call it when they end.
     */
    public static void closeAll() {
        for (ActivityController<MainActivity> controller : LAUNCHED) {
            // A test may already have destroyed its screen; only screens still alive go through
            // pause, stop and destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        LAUNCHED.clear();
    }

    /**
     * Logs the member in before the app opens, the way a log-in leaves it: the server's session
     * and user info stored by the app's own WelnenixUtility.setParseUserInfo.
     */
    public static void logIn(StandInServer server, String username, String password) throws IOException {
        ApiService.Companion.setBaseUrl(server.getBaseUrl());
        UserSession session = ApiService.Companion.create(null)
                .getUserSession(LoginRequests.FACTORY.build(username, password)).execute().body().getResponse();
        WelnenixUtility.setParseUserInfo(RuntimeEnvironment.getApplication(), session.getSession(), session.getUserInfo());
    }

    /** Runs the main looper while the server's replies come in, until done() or the time is up. */
    public static boolean waitFor(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // the app's clock moves on as the real one does, so its delayed posts run too
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The condition is tested only after an idle slice, so even a condition that is
            // already true, or millis of 0, runs the looper once.
            if (done.getAsBoolean()) {
                return true;
            }
            // This is checked after done(), so a condition met in the last slice still returns
            // true; an unmet one waits about millis plus up to 40 ms.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Real time passes here, so the server's threads can send replies for the next
                // slice to deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the wait counts as not done.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and the rest are trimmed: "  Par 4 " is added as "Par 4".
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first shown text view under root whose text is text, or null. */
    public static View withText(View root, String text) {
        // The match is exact and untrimmed, unlike visibleTexts.
        return first(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** The first shown view of that type under root, or null. */
    public static <T extends View> T ofType(Class<T> type, View root) {
        // When nothing matches, the null passes through the cast.
        return type.cast(first(root, type::isInstance));
    }

    private static View first(View view, Predicate<View> wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first and tests a view before its children, so a matching group wins
        // over anything inside it.
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window, at the size of its display, into a PNG file. */
    public static File savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The view is measured and laid out at the exact display size before drawing, so the
        // picture does not depend on any earlier layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
