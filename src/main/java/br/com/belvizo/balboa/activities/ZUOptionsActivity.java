/*
 * Provides the base options screen, whose handlers launch external actions: sharing, help, store
 * review, partner and studio pages, and content deletion. Every handler except delete first asks
 * for parental control and, on success, logs an analytics event and starts an intent. The
 * deprecated listener fields repeat those handlers for views wired in code, and subclasses supply
 * the app name for the share text.
 */
package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;
import br.com.belvizo.balboa.support.ZUAnalytics;

public abstract class ZUOptionsActivity extends ZUActivity
{
    /**
     * Fixed web pages opened by the help and studio handlers, including the deprecated listeners.
     */
    private final String kZUOptionsActivitySupportURL = "http://www.studio.example/suporte/";
    private final String kZUOptionsActivityBelviZoURL = "http://www.studio.example/";

    public void onClickShare(View view) {
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedShareApp();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The template receives the app name and then the store URL, in that order.
                String shareBody = String.format(getResources().getString(R.string.balboa_share_text_template), getAppName(), ZUConfigManager.getInstance().getStoreURL());
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // A chooser titled "Share via" lets the user pick the target app each time.
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });


    }

    public void onClickHelp(View view) {
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedHelp();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kZUOptionsActivitySupportURL));
                startActivity(myIntent);
            }
        });
    }

    public void onClickReview(View view) {
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedRateApp();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ZUConfigManager.getInstance().getStoreURL()));
                startActivity(myIntent);
            }
        });
    }

    /**
     * Runs without parental control. "<package>.DeleteActivity" is resolved by reflection, and any
     * failure is only logged.
     */
    public void onClickDeleteContent(View view) {
        try {
            Intent intent = new Intent(view.getContext(), Class.forName(ZUApplication.getContext().getPackageName() + ".DeleteActivity"));
            startActivity(intent);
        } catch (Exception e) {
            Log.e("balboa", e.getMessage());
        }
    }

    public void onClickPartner(View view) {
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedPartner();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ZUConfigManager.getInstance().getPartnerURL()));
                startActivity(myIntent);
            }
        });
    }

    public void onClickBelviZo(View view) {
        showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
            @Override
            public void onParentalControlSuccess() {
                ZUAnalytics.logClickedBelviZo();
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kZUOptionsActivityBelviZoURL));
                startActivity(myIntent);
            }
        });
    }

    /**
     * Deprecated listener that behaves like onClickHelp.
     */
    @Deprecated
    protected final View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedHelp();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kZUOptionsActivitySupportURL));
                    startActivity(myIntent);
                }
            });
        }
    };

    /**
     * Deprecated listener that behaves like onClickBelviZo.
     */
    @Deprecated
    protected final View.OnClickListener belvizoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedBelviZo();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kZUOptionsActivityBelviZoURL));
                    startActivity(myIntent);
                }
            });
        }
    };

    /**
     * Deprecated listener that behaves like onClickPartner.
     */
    @Deprecated
    protected final View.OnClickListener partnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedPartner();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ZUConfigManager.getInstance().getPartnerURL()));
                    startActivity(myIntent);
                }
            });
        }
    };

    /**
     * Deprecated listener that behaves like onClickShare, setting the action through setAction.
     */
    @Deprecated
    protected final View.OnClickListener sendToFriendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showParentalControl(new ZUParentalControl.ParentalControlListenerSuccess() {
                @Override
                public void onParentalControlSuccess() {
                    ZUAnalytics.logClickedShareApp();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.balboa_share_text_template), getAppName(), ZUConfigManager.getInstance().getStoreURL()));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            });
        }
    };

    /**
     * First argument of the share text template.
     */
    abstract protected String getAppName();
}
