/*
 * Shows a confirmation screen over a blurred snapshot of what was behind it, with a title, a close
 * button and a link whose click goes to a listener the caller supplies. newInstance puts the two
 * texts into the argument Bundle but keeps the bitmap and the listener in plain fields.
 * onViewCreated then fills in the texts, blurs the bitmap into the background image and fades it
 * in, and onClick routes the two buttons.
 */
package gr.evbetro.greeksdoeatbetter.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

public class AddConfirmFragment extends Fragment implements View.OnClickListener {
    private static final String ARGS_KEY_TITLE_MESSAGE = "args_key_title_message";
    private static final String ARGS_KEY_BUTTON_MESSAGE = "args_key_button_message";
    /**
     * Held only in memory, not in the arguments, so a fragment that the system recreates from its
     * arguments has this listener and the bitmap below set to null.
     */
    private View.OnClickListener mGoToPageListener;
    private Bitmap mBgr;

    public static AddConfirmFragment newInstance(Bitmap bgr, String titleMessage, String buttonMessage, View.OnClickListener goToPageListener) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_TITLE_MESSAGE, titleMessage);
        args.putString(ARGS_KEY_BUTTON_MESSAGE, buttonMessage);

        AddConfirmFragment fr = new AddConfirmFragment();
        fr.setArguments(args);
        fr.mBgr = bgr;
        fr.mGoToPageListener = goToPageListener;
        return fr;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_producer_added_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_close_confirm).setOnClickListener(this);
        TextView tvConfirmationMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        // A missing key falls back to an empty string.
        tvConfirmationMessage.setText(getArguments().getString(ARGS_KEY_TITLE_MESSAGE, ""));
        TextView tvGoTo = (TextView) view.findViewById(R.id.tv_go_to_page);
        tvGoTo.setText(getArguments().getString(ARGS_KEY_BUTTON_MESSAGE, ""));
        tvGoTo.setOnClickListener(this);

        ImageView ivBlurBgr = (ImageView) view.findViewById(R.id.iv_blur_bgr);
        // Utils draws a blurred version of the snapshot into the background view, at level 25.
        Utils.setBlur(mBgr, ivBlurBgr, 25);
        // Fades the blurred background from fully transparent to opaque over 700 ms.
        ObjectAnimator.ofFloat(ivBlurBgr, "alpha", 0f, 1f).setDuration(700).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_confirm: {
                // Close hands off to the host activity's back handling instead of removing the
                // fragment itself.
                getActivity().onBackPressed();
                break;
            }
            case R.id.tv_go_to_page: {
                // The link does nothing when no listener was given, for example after the fragment
                // is recreated.
                if (mGoToPageListener != null) {
                    mGoToPageListener.onClick(v);
                }
                break;
            }
        }

    }
}
