/*
 * Every screen goes through show, which first runs the main looper's queued work and then prints
 * the texts and draws the picture. printTexts walks the view tree depth-first and skips any view
 * that is not visible, together with all of its children. A screen that was never laid out is
 * measured and laid out at the display's size first, because drawing needs a nonzero size.
 * Onboarding is shown only when the home started it, and the tab loop follows the count of the
 * pager's adapter.
 */
package br.com.belvizo.turmadamonica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric as a user would (README: mvn test -Dtest=StartApp): the launcher
 * activity plays the intro, which runs on into the home screen; each screen's texts are printed and
 * its picture written to target/screens. -Dscreen=tablet runs it on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final File out = new File("target/screens");

    @Test
    public void run() throws IOException {
        // The qualifiers are switched before any activity is built, so every screen is inflated
        // with the tablet resources.
        if ("tablet".equals(System.getProperty("screen"))) {
            RuntimeEnvironment.setQualifiers("sw600dp-w1024dp-h768dp-land-mdpi");
        }
        // mkdirs leaves an existing folder in place, and each PNG of the same name is overwritten
        // on the next run.
        out.mkdirs();
        // This is the intent the system builds for the app's launcher entry, so the intro starts
        // as it would from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        show("intro", intro);
        // The splash video reaches its end.
        shadowOf((VideoView) intro.findViewById(R.id.intro_video)).getOnCompletionListener().onCompletion(null);
        Intent home = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // When the home started nothing, this is null and the onboarding step is skipped.
        Intent onboard = shadowOf(main).getNextStartedActivity();
        if (onboard != null) {
            show("onboarding", Robolectric.buildActivity(OnBoardActivity.class, onboard).setup().get());
        }
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // Passing false turns off the smooth scroll, so the page is in place as soon as the
            // looper has run.
            pager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            show("home-tab" + tab, main);
        }
    }

    private void show(String name, Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        // A window that was never laid out reports zero size, so the display metrics are used
        // instead; at the default w360dp-h640dp-xhdpi that is 720 by 1280 pixels.
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        // Layout is forced only when the window has none, so a real window's layout is left as it
        // is.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private void printTexts(View view) {
        // Only what shows on screen: off-screen pages and hidden views are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
