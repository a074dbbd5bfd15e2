/*
 * Builds the click listeners that a subclass's options screen puts on its buttons. Four of the
 * five go through behindParentalControl, which asks the hosting ZUActivity to show the parental
 * gate and runs the action only on success. Each gated action logs its ZUAnalytics event and then
 * opens the share chooser, the store page, the support page or the partner page. The more-apps
 * listener goes straight to the activity's onClickMoreApps. The host activity must be a
 * ZUActivity, because every listener casts getActivity() to it.
 */
package br.com.belvizo.balboa.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.support.ZUAnalytics;

/**
 * Options as a fragment, the counterpart of ZUOptionsActivity: each button acts only once the
 * parental gate is passed.
 */
public abstract class ZUOptionsFragment extends Fragment {
    private static final String SUPPORT_URL = "http://www.studio.example/suporte/";

    /**
     * Supplies the app name, which goes into the share text together with the store URL.
     */
    protected abstract String getAppName();

    /**
     * A click only shows the gate; the wrapped action runs later, and only when the gate reports
     * success.
     */
    private View.OnClickListener behindParentalControl(final ZUParentalControl.ParentalControlListenerSuccess action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZUActivity) getActivity()).showParentalControl(action);
            }
        };
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public View.OnClickListener onClickShare() {
        return behindParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedShareApp();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share template is filled with two arguments: the app name and the store URL.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.balboa_share_text_template, getAppName(), ZUConfigManager.getInstance().getStoreURL()));
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
    }

    public View.OnClickListener onClickReview() {
        return behindParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedRateApp();
                openUrl(ZUConfigManager.getInstance().getStoreURL());
            }
        });
    }

    /** The support page, in the app's WebViewFragment over this screen when the app has one. */
    public View.OnClickListener onClickHelp() {
        return behindParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedHelp();
                try {
                    // The class and its setUrl(String) method are looked up by name at run time in
                    // the host app's own package, so an app without them ends in the catch below.
                    Fragment page = (Fragment) Class.forName(getActivity().getPackageName() + ".fragments.WebViewFragment").getConstructor().newInstance();
                    page.getClass().getMethod("setUrl", String.class).invoke(page, SUPPORT_URL);
                    // The page replaces whatever fills this fragment's parent container. The back
                    // stack entry lets Back return to the options.
                    getParentFragmentManager().beginTransaction()
                            .replace(((ViewGroup) getView().getParent()).getId(), page, "help")
                            .addToBackStack("help")
                            .commit();
                } catch (Exception e) {
                    // Any failure opens the page in an outside viewer through ACTION_VIEW instead.
                    // Such failures include a missing WebViewFragment class, a missing public
                    // no-argument constructor or setUrl, or a view not yet attached.
                    openUrl(SUPPORT_URL);
                }
            }
        });
    }

    public View.OnClickListener onClickPartner() {
        return behindParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedPartner();
                openUrl(ZUConfigManager.getInstance().getPartnerURL());
            }
        });
    }

    /** More apps: the activity's own handler, which passes the gate itself. */
    public View.OnClickListener onClickBelviZo() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every click, before the activity's own gate.
                ZUAnalytics.logClickedBelviZo();
                ((ZUActivity) getActivity()).onClickMoreApps(v);
            }
        };
    }
}
