/*
 * An auto-complete text field that swaps in a Noto typeface chosen by the layout's
 * android:textStyle. loadViews reads the attribute during construction, and onFinishInflate later
 * applies the matching bold, italic or regular face from DoEatBetterApplication. Both steps are
 * skipped in the layout editor preview.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import gr.evbetro.greeksdoeatbetter.DoEatBetterApplication;

public class NotoAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * 0 equals Typeface.NORMAL, the value kept when no attribute is read.
     */
    private int mTextStyleIndex = 0;

    public NotoAutoCompleteTextView(Context context) {
        // Calls super directly, so loadViews never runs and the index stays NORMAL.
        // onFinishInflate only runs for views inflated from XML, so a view built in code gets no
        // Noto face from this class.
        super(context,null);
    }

    public NotoAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadViews(context,attrs);
    }

    public NotoAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadViews(context,attrs);
    }

    private void loadViews(Context context, AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            // textStyle is read as a raw int matching the Typeface constants. Bold|italic, or no
            // attribute, falls back to regular.
            mTextStyleIndex = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                                                         "textStyle",
                                                          Typeface.NORMAL);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The edit-mode check keeps the preview from loading fonts through the application class.
        if (!isInEditMode()) {
            // textStyle="bold" is 1 and gives the bold face, and "italic" is 2 and gives the
            // italic face. "bold|italic" is 3 and gets the regular face.
            if (mTextStyleIndex == Typeface.BOLD) {
                setTypeface(DoEatBetterApplication.getNotoBoldTypeface(getContext()));
            } else if (mTextStyleIndex == Typeface.ITALIC) {
                setTypeface(DoEatBetterApplication.getNotoItalicTypeface(getContext()));
            } else {
                setTypeface(DoEatBetterApplication.getNotoRegularTypeface(getContext()));
            }
        }
    }
}
