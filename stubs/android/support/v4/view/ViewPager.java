// Stand-in for the support library's ViewPager: shows the adapter's page for setCurrentItem and tells
// its listener, as the real pager does when a page is selected and when it is first laid out.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.a.v;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private v adapter;
    private f listener;
    private int current;
    private boolean laidOut;

    public interface f {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int position);

        void a(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(v adapter) {
        this.adapter = adapter;
    }

    public void setOnPageChangeListener(f listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        current = item;
        adapter.show(getId(), item);
        if (listener != null) {
            listener.a(item, 0f, 0);
            listener.b(item);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && listener != null) {
            laidOut = true;
            listener.a(current, 0f, 0);
        }
    }
}
