package gr.evbetro.greeksdoeatbetter.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view of this package, used by the comment and details-image holders. The drawing
 * comes from de.hdodenhof's CircleImageView, which accepts only the CENTER_CROP scale type and no
 * adjustViewBounds.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
