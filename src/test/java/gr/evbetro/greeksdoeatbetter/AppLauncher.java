package gr.evbetro.greeksdoeatbetter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import gr.evbetro.greeksdoeatbetter.activities.SplashActivity;

/**
 * Starts the app under Robolectric from its launcher activity, beside the stand-in servers, and
 * follows it from screen to screen as the app starts them. Each screen reached is printed with
 * its visible texts and drawn to target/screens/. Run it with the README's start command; with
 * -Dstart.email=... (and -Dstart.password=...) it first registers that account on the stand-in
 * and signs it in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.startServers();
        if (System.getProperty("start.email") != null)
            Host.registerAndSignIn(System.getProperty("start.email"), System.getProperty("start.password", "secret1"));
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 1; screen != null && i <= 5; i++) {
            show(i, screen);
            screen = Host.awaitNextActivity(screen, 15000);
        }
    }

    static void show(int number, Activity screen) throws Exception {
        Host.runUntil(() -> false, 300);
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + number + ": " + screen.getClass().getSimpleName() + " " + texts);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, number + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  drawn to " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0)
                text = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
