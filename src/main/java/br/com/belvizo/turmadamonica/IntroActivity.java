/*
 * A splash screen that plays the splashscreen video through ZUIntroActivity, in landscape on
 * tablets and portrait on phones, with immersive mode on.
 */
package br.com.belvizo.turmadamonica;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import br.com.belvizo.balboa.activities.ZUIntroActivity;

public class IntroActivity extends ZUIntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        enableImmersiveMode(getWindow().getDecorView());

    }

    @Override
    protected int introVideoResource() {
        return R.raw.splashscreen;
    }

}
