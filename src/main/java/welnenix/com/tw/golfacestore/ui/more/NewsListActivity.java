package welnenix.com.tw.golfacestore.ui.more;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import app.fragments.NewsListFragment;

import welnenix.com.tw.golfacestore.R;
import welnenix.com.tw.golfacestore.activity.WelnenixStoreActivity;

/**
 * The news screen: the news list, and the item of ARG_NEWS_ID on top of it when one is given.
 * ARG_ANIM is the animation the screen was opened with.
 */
public class NewsListActivity extends WelnenixStoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // After recreation the fragment manager brings the pages back itself.
        if (savedInstanceState == null) {
            // Without ARG_NEWS_ID this passes null and only the list shows.
            showFragmentSimple(NewsListFragment.newInstance(getIntent().getStringExtra("ARG_NEWS_ID")),
                    NewsListFragment.class.getName());
        }
    }

    @Override
    public void finish() {
        // The transition override must follow finish() to apply to this exit.
        super.finish();
        // Opened with a slide from the right, it leaves the same way back.
        if (getIntent().getIntExtra("ARG_ANIM", 0) == R.anim.slide_from_right) {
            overridePendingTransition(R.anim.scale_in, R.anim.slide_out_right);
        }
    }
}
