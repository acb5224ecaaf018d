package welnenix.com.tw.golfacestore.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can open with a short animation of their child rows.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private AnimatedListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this overload stores the adapter. An adapter set any other way leaves it null, and
     * expandGroupWithAnimation then throws.
     */
    public void setAdapter(AnimatedListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Expands the group; its child rows slide in the next time they are drawn.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        // The mark must be set before expandGroup, because the child rows read it when they are
        // drawn.
        adapter.animatedGroup = groupPosition;
        return expandGroup(groupPosition);
    }

    /**
     * Subclasses give the child row through getChildContentView and the number of child rows of a
     * group through getGroupChildType.
     */
    public abstract static class AnimatedListAdapter extends BaseExpandableListAdapter {
        /**
         * -1 means no group is waiting to animate.
         */
        private int animatedGroup = -1;

        public abstract View getChildContentView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getGroupChildType(int groupPosition);

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroupChildType(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getChildContentView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Every child row of the marked group fades in. The mark is cleared after the last
            // child is drawn, so later redraws of the group, such as while scrolling, do not fade
            // again.
            if (groupPosition == animatedGroup) {
                view.startAnimation(AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.fade_in));
                if (isLastChild) {
                    animatedGroup = -1;
                }
            }
            return view;
        }
    }
}
