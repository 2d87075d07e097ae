/*
 * A text view that applies one of three Noto typefaces, chosen from the android textStyle
 * attribute read during construction and set once inflation finishes. The typeface work is skipped
 * in edit mode. It also gives finger-up touches to the movement method first, so spannable text
 * can consume them before normal handling.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import gr.evbetro.greeksdoeatbetter.DoEatBetterApplication;

public class NotoTextView extends AppCompatTextView {

    /**
     * Holds the raw android:textStyle value. It stays Typeface.NORMAL (0) when no attribute set is
     * given or in edit mode. A combined value such as bold|italic (3) matches neither branch in
     * onFinishInflate and gets the regular face.
     */
    private int mTextStyleIndex = 0;

    public NotoTextView(Context context) {
        this(context, null);
    }

    public NotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context, attrs);
    }

    public NotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadViews(context, attrs);
    }

    private void loadViews(Context ctx, AttributeSet attrs) {
        // The one-argument constructor passes null here, so a view built in code keeps the normal
        // style index.
        if (!isInEditMode() && attrs != null) {
            mTextStyleIndex = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL);
        }
    }

    @Override
    protected void onFinishInflate() {
        // onFinishInflate is only called for views inflated from XML, so a NotoTextView created
        // with new never gets a Noto typeface from this method.
        super.onFinishInflate();
        if (!isInEditMode()) {
            if (mTextStyleIndex == Typeface.BOLD) {
                setTypeface(DoEatBetterApplication.getNotoBoldTypeface(getContext()));
            } else if (mTextStyleIndex == Typeface.ITALIC) {
                setTypeface(DoEatBetterApplication.getNotoItalicTypeface(getContext()));
            } else {
                setTypeface(DoEatBetterApplication.getNotoRegularTypeface(getContext()));
            }
        }
    }

    // lets the movement method handle taps on spannable text (e.g. links) first

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only ACTION_UP goes to the movement method. If it returns true, the event counts as
        // consumed and the superclass never sees it; every other action goes straight to super.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            MovementMethod mov = getMovementMethod();
            if (mov != null && getText() != null && getText() instanceof Spannable)
                if (mov.onTouchEvent(this, ((Spannable) getText()), event)) return true;
        }
        return super.onTouchEvent(event);
    }

}
