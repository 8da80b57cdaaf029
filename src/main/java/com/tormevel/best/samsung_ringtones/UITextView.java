/*
 * An AutoCompleteTextView that debounces filtering. Each text change cancels the pending message
 * and posts a new one after mAutoCompleteDelay milliseconds, so only the last text within that
 * window is filtered. A loading indicator is shown while a filter is pending and hidden when it
 * completes. Key presses are also passed to an optional listener together with the current text.
 */
package com.tormevel.best.samsung_ringtones;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class UITextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 100;
    /**
     * Created on the thread that builds the view, so the delayed filtering runs there.
     * obtainMessage(what, obj) leaves arg1 at 0, so the superclass receives 0 as the key code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UITextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };
    private ProgressBar mLoadingIndicator;
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
    private EVL<KeyEvent> editListener = null;

    public UITextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setDropDownBackgroundResource(R.drawable.mn_bg);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // Example: typing "a", "ab" and "abc" less than 100 ms apart filters only "abc".
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
                mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (editListener != null) {
            // The text is read before super handles the key, so it does not yet include the key
            // being pressed.
            EV<KeyEvent> eventR = new EV<>(this.getText().toString(), event);
            editListener.onEvent(eventR);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setEventListener(EVL<KeyEvent> editListener) {
        this.editListener = editListener;
    }
}
