/*
 * Shares a product or producer to Facebook, Instagram, Twitter or email from a host activity.
 * Facebook receives a link post through the SDK's ShareDialog, whose results flow back only if the
 * activity forwards onActivityResult here. The other three targets first fetch the item's image
 * with Universal Image Loader, write it to the app's disk cache on a background thread and return
 * the cached Uri on the UI thread through ImageSaveListener, where the send intent is built and
 * started. The caller's ProgressBar is shown while that image work runs and hidden before any
 * activity starts.
 */
package gr.evbetro.greeksdoeatbetter.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.utils.DiskCacheManager;
import gr.evbetro.greeksdoeatbetter.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ShareHelper {

    /**
     * Used for string resources, starting share activities, the package manager and posting image
     * results back to the UI thread.
     */
    private Activity mActivity;
    /**
     * Routes Facebook activity results to the callback registered on the share dialog; it receives
     * them only through onActivityResult.
     */
    private CallbackManager mFbCallbackManager;
    private ShareDialog mFbShareDialog;

    public ShareHelper(Activity activity) {
        mActivity = activity;

        // The SDK is initialised before the callback manager and dialog are created, as the
        // Facebook SDK requires initialisation before its other classes are used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mFbCallbackManager = CallbackManager.Factory.create();
        mFbShareDialog = new ShareDialog(activity);
        // The callback only logs the outcome; nothing about success, cancel or error is reported
        // back to the caller.
        mFbShareDialog.registerCallback(mFbCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("facebook", "success");
            }

            @Override
            public void onCancel() {
                Log.i("facebook", "cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("facebook", e.getMessage());
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult with the same arguments; without it
     * the share dialog's callback above never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null product is ignored. The product id is appended right after "product&", so an id of 42
     * ends the URI with "?product&42"; title and image come from the product and the description
     * from a string resource.
     */
    public void shareWithFacebook(Product product) {
        if (product != null) {
            String shareUri = "https://fb.me/YOUR_FB_APP_LINK_ID?product&" + product.getId();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(product.getName())
                    .setContentDescription(mActivity.getString(R.string.share_description_product))
                    .setContentUrl(Uri.parse(shareUri))
                    .setImageUrl(Uri.parse(product.getBasicImageUrl()))
                    .build();
            mFbShareDialog.show(content);
        }
    }

    /**
     * Same as the product variant but puts "producer&" before the id and uses the producer
     * description resource.
     */
    public void shareWithFacebook(Producer producer) {
        if (producer != null) {
            String shareUri = "https://fb.me/YOUR_FB_APP_LINK_ID?producer&" + producer.getId();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(producer.getName())
                    .setContentDescription(mActivity.getString(R.string.share_description_producer))
                    .setContentUrl(Uri.parse(shareUri))
                    .setImageUrl(Uri.parse(producer.getBasicImageUrl()))
                    .build();
            mFbShareDialog.show(content);
        }
    }

    /**
     * Instagram sharing posts only the image, so only the basic image URL is passed on; a null
     * product does nothing.
     */
    public void shareWithInstagram(Product product, ProgressBar pb) {
        if (product != null) {
            shareWithInstagram(product.getBasicImageUrl(), pb);
        }
    }

    public void shareWithInstagram(Producer producer, ProgressBar pb) {
        if (producer != null) {
            shareWithInstagram(producer.getBasicImageUrl(), pb);
        }
    }

    /**
     * The tweet text is three lines: the product name, the product share description and the site
     * address; a null product does nothing.
     */
    public void shareWithTwitter(Product product, ProgressBar pb) {
        if (product != null) {
            shareWithTwitter(product.getName() + "\n"
                    + mActivity.getString(R.string.share_description_product) + "\n" + "http://foodshare.example",
                    product.getBasicImageUrl(), pb);
        }
    }

    public void shareWithTwitter(Producer producer, ProgressBar pb) {
        if (producer != null) {
            shareWithTwitter(producer.getName() + "\n"
                    + mActivity.getString(R.string.share_description_producer) + "\n" + "http://foodshare.example",
                    producer.getBasicImageUrl(), pb);
        }
    }

    /**
     * The body joins name, description, the email description, a share page URL with the id filled
     * into its query (id 7 gives product_id=7), then both store footers appended without
     * separators.
     */
    public void shareWithEmail(Product product, ProgressBar pb) {
        if (product != null) {
            String uriDataPage = String.format(
                    "http://foodshare.example/static/share.html?product_id=%s", product.getId());
            String shareBody = product.getName() + "\n"
                    + mActivity.getString(R.string.share_description_product) + "\n"
                    + mActivity.getString(R.string.share_email_description_product)
                    + uriDataPage + "\n"
                    + mActivity.getString(R.string.share_email_footer_appstore)
                    + mActivity.getString(R.string.share_email_footer_playstore);
            shareWithEmail(shareBody, product.getBasicImageUrl(), pb);
        }
    }

    public void shareWithEmail(Producer producer, ProgressBar pb) {
        if (producer != null) {
            String uriDataPage = String.format("http://foodshare.example/static/share.html?producer_id=%s",
                    producer.getId());
            String shareBody =  producer.getName() + "\n"
                    + mActivity.getString(R.string.share_description_producer) + "\n"
                    + mActivity.getString(R.string.share_email_description_producer)
                    + uriDataPage + "\n"
                    + mActivity.getString(R.string.share_email_footer_appstore)
                    + mActivity.getString(R.string.share_email_footer_playstore);

            shareWithEmail(shareBody, producer.getBasicImageUrl(), pb);
        }
    }

    /**
     * The progress bar turns visible here and is hidden in both branches of the callback. When no
     * image Uri comes back no chooser opens, so the share just ends; otherwise the image is
     * attached as EXTRA_STREAM and the message/rfc822 type narrows the chooser toward mail apps.
     */
    private void shareWithEmail(final String shareBody, String basicImageUrl, final ProgressBar pb) {
        pb.setVisibility(View.VISIBLE);
        saveImage(basicImageUrl, new ImageSaveListener() {
            @Override
            public void onImageSaved(Uri imageCacheUrl) {
                if (imageCacheUrl != null) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.app_name));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                    emailIntent.putExtra(Intent.EXTRA_STREAM, imageCacheUrl);
                    pb.setVisibility(View.GONE);
                    mActivity.startActivity(Intent.createChooser(emailIntent,
                            mActivity.getString(R.string.dlg_share_via_title)));
                } else {
                    pb.setVisibility(View.GONE);
                }
            }
        });

    }

    private void shareWithInstagram(String basicImageUrl, final ProgressBar pb) {
        // When Instagram is missing its store page is opened instead, without showing the progress
        // bar; the check uses the same package name that setPackage targets below.
        if (Utils.isAppInstalled(mActivity, "com.instagram.android")) {
            pb.setVisibility(View.VISIBLE);
            saveImage(basicImageUrl, new ImageSaveListener() {
                @Override
                public void onImageSaved(Uri imageCacheUrl) {
                    if (imageCacheUrl != null) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, imageCacheUrl);
                        share.setPackage("com.instagram.android");
                        pb.setVisibility(View.GONE);
                        mActivity.startActivity(share);
                    } else {
                        pb.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.instagram.android")));
        }
    }

    private void shareWithTwitter(final String shareBody, String basicImageUrl, final ProgressBar pb) {
        pb.setVisibility(View.VISIBLE);
        final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        tweetIntent.setType("image/*");
        PackageManager packManager = mActivity.getPackageManager();

        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                tweetIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                resolved = true;
                break;
            }
        }

        if (resolved) {
            saveImage(basicImageUrl, new ImageSaveListener() {
                @Override
                public void onImageSaved(Uri imageCacheUrl) {
                    // The Uri is put without a null check, so after a failed image save the tweet
                    // still opens with just its text and a null stream extra.
                    tweetIntent.putExtra(Intent.EXTRA_STREAM, imageCacheUrl);
                    pb.setVisibility(View.GONE);
                    mActivity.startActivity(tweetIntent);
                }
            });
        } else {
            // No Twitter app installed, fall back to the web intent
            pb.setVisibility(View.GONE);
            String tweetUrl = null;
            try {
                // URLEncoder turns spaces into + and a newline into %0A, so the text Feta cheese,
                // a newline, then Good becomes Feta+cheese%0AGood; UTF-8 is always supported, so
                // tweetUrl stays null only in theory.
                tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", URLEncoder.encode(shareBody, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (tweetUrl != null) {
                Uri uri = Uri.parse(tweetUrl);
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }

    /**
     * Calls the listener with null at once, on the caller's thread, when the URL is null or empty,
     * and with null when loading fails or is cancelled; only a completed load leads to a disk
     * write.
     */
    private void saveImage(String imageUri, final ImageSaveListener listener) {
        if (!TextUtils.isEmpty(imageUri)) {
            ImageLoader.getInstance().loadImage(imageUri, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    listener.onImageSaved(null);
                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    // Write the bitmap to the disk cache off the UI thread, then report back on it
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The file name is the text after the last slash, so ".../img/abc.jpg"
                            // gives "abc.jpg"; a URL with no slash is used whole, since
                            // lastIndexOf returns -1 and the substring starts at 0.
                            String imageName = imageUri.substring(imageUri.lastIndexOf("/") + 1, imageUri.length());
                            DiskCacheManager dcm = new DiskCacheManager(mActivity);
                            final Uri imageCacheUrl = dcm.saveBitmap(loadedImage, imageName);
                            // The result is posted back to the UI thread because listeners touch
                            // the progress bar and start activities.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onImageSaved(imageCacheUrl);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    listener.onImageSaved(null);
                }
            });
        } else {
            listener.onImageSaved(null);
        }
    }

    /**
     * Receives the cached image Uri, or null when there is no image to share; each caller decides
     * what to do on null.
     */
    private interface ImageSaveListener {
        void onImageSaved(Uri imageCacheUrl);
    }
}
