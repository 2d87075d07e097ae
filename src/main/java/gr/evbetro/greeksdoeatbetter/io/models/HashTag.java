/*
 * A clickable text span that draws its text in a fixed light-blue color. When tapped, it opens the
 * feed screen with a search for the exact text the span covers. onClick finds its own start and
 * end in the view's text, so the span must be attached to a TextView whose text is Spanned.
 */
package gr.evbetro.greeksdoeatbetter.io.models;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;

public class HashTag extends ClickableSpan {
    private Context mContext;

    public HashTag(Context context) {
        this.mContext = context;
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        ds.setColor(ds.linkColor);
        // This replaces the link color set just above.
        ds.setColor(mContext.getResources().getColor(R.color.blue_light));
    }

    @Override
    public void onClick(View view) {
        TextView tv = (TextView) view;
        Spanned s = (Spanned) tv.getText();
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        String searchHashTagWord = s.subSequence(start, end).toString();
        Intent intent = new Intent(mContext, FeedActivity.class);
        intent.putExtra(BaseActivity.EXTRA_KEY_SEARCH_HASHTAG, searchHashTagWord);
        // With CLEAR_TOP, a feed screen already in the task is brought forward and the activities
        // above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
