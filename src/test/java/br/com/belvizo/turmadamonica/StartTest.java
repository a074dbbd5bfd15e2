/*
 * Checks the launcher's start path: ending the intro's video starts MainActivity, and the home it
 * opens has a pager with seven pages.
 */
package br.com.belvizo.turmadamonica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherPlaysIntroThenOpensHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        VideoView video = intro.findViewById(R.id.intro_video);
        // Calling the completion listener directly plays the end of the video without waiting for
        // playback.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A missing pager yields 0, so the failure reads as a wrong count rather than a null
        // pointer.
        assertEquals(7, main.findViewById(R.id.viewPager) == null ? 0 : ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
