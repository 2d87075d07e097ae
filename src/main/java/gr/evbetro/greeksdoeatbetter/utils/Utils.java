package gr.evbetro.greeksdoeatbetter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import gr.evbetro.greeksdoeatbetter.ui.views.HashTag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

    /**
     * A '#' followed by letters (Greek included), digits or underscores.
     */
    private static final Pattern HASH_TAG = Pattern.compile("#[\\p{L}\\p{M}\\p{N}_]+");

    /**
     * The snapshot is shrunk by this factor before blurring; the ImageView scales it back up.
     */
    private static final int BLUR_DOWNSCALE = 4;

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLolliPop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False for null or empty input.
     */
    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        View view = focused != null ? focused : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Releases the view tree's background drawables so that they do not keep the activity alive.
     * View groups other than adapter views are emptied after their children are released. Null is
     * ignored.
     */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /**
     * True when both are null, or both have the same keys with equal values. Nested bundles are
     * compared the same way, arrays by content, anything else with equals.
     */
    public static boolean equalBundles(Bundle one, Bundle two) {
        if (one == null || two == null)
            return one == two;
        if (!one.keySet().equals(two.keySet()))
            return false;
        for (String key : one.keySet()) {
            Object value1 = one.get(key);
            Object value2 = two.get(key);
            if (value1 instanceof Bundle && value2 instanceof Bundle) {
                if (!equalBundles((Bundle) value1, (Bundle) value2))
                    return false;
            } else if (!Arrays.deepEquals(new Object[]{value1}, new Object[]{value2})) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the text and hint colour (a colour value, not a resource id) and the background
     * drawable resource that mark a field as wrong or as normal.
     */
    public static void setErrorIndicator(TextView textView, int color, int backgroundResId) {
        textView.setTextColor(color);
        textView.setHintTextColor(color);
        textView.setBackgroundResource(backgroundResId);
    }

    /**
     * Expands the grid's height to the total height of its rows, for a grid inside a ScrollView.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null)
            return;
        // Before the first layout an auto_fit grid reports no column count.
        int columns = Math.max(1, gridView.getNumColumns());
        int widthSpec = gridView.getColumnWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int rows = (count + columns - 1) / columns;
        int totalHeight = 0;
        for (int row = 0; row < rows; row++) {
            int rowHeight = 0;
            for (int i = row * columns; i < Math.min(count, (row + 1) * columns); i++) {
                View item = adapter.getView(i, null, gridView);
                item.measure(widthSpec, heightSpec);
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            totalHeight += rowHeight;
        }
        if (rows > 1)
            totalHeight += gridView.getVerticalSpacing() * (rows - 1);
        totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Distance in metres as "850 m", or in kilometres with one decimal as "12.3 km" from 1000 m
     * up, with the decimal separator of the current locale.
     */
    public static String formatDistance(Context context, double meters) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (meters < 1000)
            return String.format(locale, "%d m", Math.round(meters));
        return String.format(locale, "%.1f km", meters / 1000);
    }

    /**
     * The time formatted with the pattern in the device's time zone, e.g. "14/03" for "dd/MM".
     */
    public static String timeFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Turns every #tag in the text view into a clickable span that opens the feed searched by that
     * tag, keeping the text's other spans.
     */
    public static void makeHashTags(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        Matcher matcher = HASH_TAG.matcher(text);
        boolean found = false;
        while (matcher.find()) {
            text.setSpan(new HashTag(textView.getContext(), matcher.group()), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        if (found) {
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Colours the #tags of text being typed, in place, and returns them separated by single
     * spaces, e.g. "#feta #honey"; "" when there is none.
     */
    public static String makeHashTags(Context context, Editable editable) {
        for (gr.evbetro.greeksdoeatbetter.io.models.HashTag span
                : editable.getSpans(0, editable.length(), gr.evbetro.greeksdoeatbetter.io.models.HashTag.class)) {
            editable.removeSpan(span);
        }
        StringBuilder tags = new StringBuilder();
        Matcher matcher = HASH_TAG.matcher(editable);
        while (matcher.find()) {
            editable.setSpan(new gr.evbetro.greeksdoeatbetter.io.models.HashTag(context), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tags.length() > 0)
                tags.append(' ');
            tags.append(matcher.group());
        }
        return tags.toString();
    }

    /**
     * When the laid-out text view has more than maxLines lines, cuts its text so that it ends on
     * line maxLines with "… " and seeMore. The spans of the kept text stay.
     */
    public static void ellipsize(TextView textView, int maxLines, String seeMore) {
        Layout layout = textView.getLayout();
        if (layout == null || textView.getLineCount() <= maxLines)
            return;
        String suffix = "\u2026 " + seeMore;
        int lastLine = maxLines - 1;
        float room = layout.getWidth() - textView.getPaint().measureText(suffix);
        int end = Math.min(layout.getLineEnd(lastLine),
                Math.max(layout.getLineStart(lastLine), layout.getOffsetForHorizontal(lastLine, room)));
        CharSequence text = textView.getText();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
            end--;
        SpannableStringBuilder cut = new SpannableStringBuilder(text.subSequence(0, end));
        cut.append(suffix);
        textView.setText(cut);
    }

    /**
     * Shows a blurred, downscaled copy of the bitmap in the image view; the bitmap itself is left
     * untouched and may be recycled afterwards. A null bitmap leaves the image view as it is.
     */
    public static void setBlur(Bitmap source, ImageView imageView, float radius) {
        if (source == null)
            return;
        int width = Math.max(1, source.getWidth() / BLUR_DOWNSCALE);
        int height = Math.max(1, source.getHeight() / BLUR_DOWNSCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (small != source)
            small.recycle();
        int blurRadius = Math.max(1, Math.round(radius / BLUR_DOWNSCALE));
        // Three box blurs in each direction come close to a gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, width, height, blurRadius, true);
            boxBlur(pixels, width, height, blurRadius, false);
        }
        imageView.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * One box blur pass along the rows (horizontal) or the columns, with the edge pixels repeated
     * outside the image.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * radius + 1;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int first = horizontal ? l * width : l;
            for (int i = 0; i < length; i++)
                line[i] = pixels[first + i * step];
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = line[Math.min(length - 1, Math.max(0, i))];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                pixels[first + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Opens the dialer with the number filled in; the user still has to place the call.
     */
    public static void dialNumber(Context context, String phoneNumber) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * Lets the user pick an email app with a new message to the recipients. The chooser title,
     * subject and body may be null.
     */
    public static void sendEmail(Context context, String chooserTitle, String[] recipients, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null)
            intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Reads the JSON array under key. Model classes are built through their public (JSONObject)
     * constructor from each element. Integer lists read the elements as ints and String lists as
     * strings (a number 3 becomes "3"). Null when obj is null or has no array under key.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseJsonToList(JSONObject obj, String key, Class<T> cls) {
        JSONArray array = obj == null ? null : obj.optJSONArray(key);
        if (array == null)
            return null;
        Constructor<T> constructor;
        try {
            constructor = cls.getConstructor(JSONObject.class);
        } catch (NoSuchMethodException e) {
            constructor = null;
        }
        List<T> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            if (constructor != null) {
                try {
                    list.add(constructor.newInstance(array.optJSONObject(i)));
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot build " + cls.getSimpleName() + " from " + key, e);
                }
            } else if (cls == Integer.class) {
                list.add((T) Integer.valueOf(array.optInt(i)));
            } else {
                Object value = array.opt(i);
                list.add(value == JSONObject.NULL ? null : cls == String.class ? (T) value.toString() : (T) value);
            }
        }
        return list;
    }
}
