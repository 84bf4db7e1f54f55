// Stand-in for the com.zero.magicshow camera/GL filter library: the countdown text. downSecond(n) shows
// n, n-1 ... 1 one second apart, then calls onFinish.
package com.zero.magicshow.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CountdownView extends AppCompatTextView {

    public interface Listener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private int left;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            if (left > 0) {
                setText(String.valueOf(left));
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void downSecond(int n) {
        handler.removeCallbacks(tick);
        left = n;
        if (n <= 0) {
            tick.run();
            return;
        }
        setText(String.valueOf(n));
        handler.postDelayed(tick, 1000);
    }

    public void setSecond(String second) {
        setText(second);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
