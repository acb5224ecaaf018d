/*
 * Shows no content and closes itself half a second after it is created, through a posted finish.
 */
package welnenix.com.tw.golfacestore.activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class DummyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (new Handler()).postDelayed(this::finish, 500L);
    }
}
