/*
 * A clickable text span for one hashtag. It colours the tag light blue, and a tap opens
 * FeedActivity with the tag as the search-hashtag extra. FLAG_ACTIVITY_CLEAR_TOP makes an existing
 * FeedActivity in the task come to the top, finishing the activities above it, instead of stacking
 * a new copy.
 */
package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.activities.BaseActivity;
import gr.evbetro.greeksdoeatbetter.activities.FeedActivity;

public class HashTag extends ClickableSpan {

    private Context mContext;
    
    private String mTag;

    public HashTag(Context context, String tag) {
        mContext = context;
        mTag = tag;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // Only the colour is set. super.updateDrawState is not called, so ClickableSpan's default
        // underline and link colour are not applied.
        textPaint.setColor(ContextCompat.getColor(mContext, R.color.blue_light));
    }

    @Override
    public void onClick(View v) {
        showFeedActivity();
    }

    private void showFeedActivity() {
        Intent intent = new Intent(mContext, FeedActivity.class);
        intent.putExtra(BaseActivity.EXTRA_KEY_SEARCH_HASHTAG, mTag);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }
}
