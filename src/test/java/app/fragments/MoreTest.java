/*
 * Tests the More tab of MainActivity against a StandInServer; openMore launches the activity and
 * selects the tab before each test. The news test builds NewsListActivity from the started intent
 * and opens one item's web page. The pages test taps the guide, the FAQ and, inside the policy
 * screen, the terms and privacy entries, reading each page's HTML through page. The last test
 * checks the version text, the contact dialog and the thanks list's link. Each page is popped off
 * the back stack before the next entry is tapped, so that entry is on screen again.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import server.StandInServer;
import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.Screens;
import welnenix.com.tw.golfacestore.activity.MainActivity;
import welnenix.com.tw.golfacestore.ui.more.NewsListActivity;

/** The More tab: news, the server's web pages, policies, contact, version and thanks. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openMore() {
        server = StandInServer.start(0);
        controller = Screens.launch(server);
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavBar)).setSelectedItemId(R.id.tab_button_more);
        Screens.waitFor(() -> false, 200);
    }

    @After
    public void stopServer() {
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void newsListOpensAnItem() {
        activity.findViewById(R.id.layout_news).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is only recorded, not run, so the test builds and sets up the news
        // activity from it to reach its screen.
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        View screen = news.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.withText(screen, "Refunds made simple") != null, 5000));
        assertTrue(Screens.visibleTexts(screen).contains("Smart carts arrive at Linkou"));

        // row climbs to the list row that holds the title, the view that takes the click.
        row(Screens.withText(screen, "Refunds made simple")).performClick();
        // The item's body shows up as data loaded with a base URL into the WebView, read back
        // through its shadow.
        assertTrue(Screens.waitFor(() -> Screens.ofType(WebView.class, screen) != null && shadowOf(Screens.ofType(WebView.class, screen)).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(Screens.ofType(WebView.class, screen)).getLastLoadDataWithBaseURL().data.contains("first refund has no fee"));
    }

    @Test
    public void guideFaqAndPoliciesShowTheServersPages() {
        assertTrue(page(R.id.layout_purchase).contains("<h3>How to book</h3>"));
        // popBackStackImmediate returns to the tab at once, so the next entry can be found and
        // tapped.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(page(R.id.layout_faq).contains("Can I change the date?"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Terms and privacy sit one screen deeper, behind the policy entry, and the 200 ms wait
        // lets that screen come in.
        activity.findViewById(R.id.layout_policy).performClick();
        Screens.waitFor(() -> false, 200);
        assertTrue(page(R.id.layout_terms).contains("The first refund of each member is free."));
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(page(R.id.layout_privacy).contains("We keep your name, phone and e-mail"));
    }

    @Test
    public void contactVersionAndThanks() {
        assertTrue(Screens.visibleTexts(activity.findViewById(R.id.content)).contains("V 1.5"));
        activity.findViewById(R.id.layout_contact).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the contact dialog keeps it from answering later getLatestDialog lookups.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.layout_thanks).performClick();
        assertTrue(Screens.waitFor(() -> Screens.withText(activity.findViewById(R.id.content), "Retrofit") != null, 2000));
        row(Screens.withText(activity.findViewById(R.id.content), "Retrofit")).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the first option of the library's dialog must start a VIEW intent for its
        // project page.
        options.getListView().performItemClick(null, 0, 0);
        Intent git = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, git.getAction());
        assertEquals("https://github.com/square/retrofit", git.getDataString());
    }

    /** Taps the entry and answers the HTML its web page loads, with the app's style sheet. */
    private String page(int entry) {
        // Waits until a WebView under the content has HTML loaded into it. The load's base URL
        // must be the assets folder, and the style sheet link must come first, so that the
        // relative "style.css" resolves to the app's asset.
        activity.findViewById(entry).performClick();
        View screen = activity.findViewById(R.id.content);
        assertTrue(Screens.waitFor(() -> Screens.ofType(WebView.class, screen) != null && shadowOf(Screens.ofType(WebView.class, screen)).getLastLoadDataWithBaseURL() != null, 5000));
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(Screens.ofType(WebView.class, screen)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"));
        return loaded.data;
    }

    private static View row(View view) {
        // Climbs parents until it reaches the direct child of a RecyclerView, which is the row
        // itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
