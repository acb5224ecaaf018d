package ui.courseinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The course map of the course and ticket pages. It hands its GoogleMap to the set callback and
 * reports every touch, so the scrolling page around it leaves the drag to the map.
 */
public class MapFragment extends SupportMapFragment {

    private OnMapReadyCallback mapReadyCallback;
    private Runnable touchCallback;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void setMapReadyCallback(OnMapReadyCallback mapReadyCallback) {
        this.mapReadyCallback = mapReadyCallback;
    }

    public void setOnTouchCallback(Runnable touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        // Touches now reach TouchableWrapper before the map's own view.
        wrapper.addView(mapView);
        return wrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback is read when the map is ready, so one set after onViewCreated still gets
        // the map; with none set, the map goes nowhere.
        getMapAsync(googleMap -> {
            if (mapReadyCallback != null) {
                mapReadyCallback.onMapReady(googleMap);
            }
        });
    }

    /**
     * Tells the touch callback of each event before the map gets it.
     */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Runs for every event of a gesture, down, move and up alike.
            if (touchCallback != null) {
                touchCallback.run();
            }
            // The callback cannot consume the event; the map still receives it.
            return super.dispatchTouchEvent(event);
        }
    }
}
