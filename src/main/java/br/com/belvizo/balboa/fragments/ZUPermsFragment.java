/*
 * Runs an age gate. An intro card first shows an auth button. Tapping it hides the card and
 * reveals a birth-year keypad whose four digits fill four boxes. After the fourth digit, checkAge
 * waits briefly and compares the typed year with the current calendar year. An age of 19 to 100
 * records consent, starts ads and closes the fragments through ZUMainActivity. Colors and typeface
 * come from optional resources looked up by name, with fallbacks when they are absent. The keypad
 * listener and checkAge share sbYear and keyboardLocked.
 */
package br.com.belvizo.balboa.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.managers.ZUConfigManager;

import java.util.Calendar;

public class ZUPermsFragment extends Fragment {

    private Button btnAuth, btnNum1, btnNum2, btnNum3, btnNum4, btnNum5,
                   btnNum6, btnNum7, btnNum8, btnNum9, btnNum0;
    private CardView cardAuthBday, cardIntro;
    private TextView txtYear1, txtYear2, txtYear3, txtYear4, txtAuthTitle, txtAuthTitleConfirm;
    private ImageButton btnDel, btnBack, btnClose;

    /**
     * Read only when hasColors is true; otherwise they keep their default of 0.
     */
    private int bgColor, fgColor;
    /**
     * keyboardLocked is true while an age check is pending, and every keypad press is ignored
     * during that time.
     */
    private boolean hasColors, keyboardLocked;
    /**
     * Holds the 0 to 4 digits typed so far, in order.
     */
    private StringBuilder sbYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_perms, container, false);

        // A new builder for each created view, so a recreated view starts with no digits.
        sbYear = new StringBuilder();

        // setupViews must come first because the others use its fields. setupColors must precede
        // setupAuthButton and setupBirthTextView, which read hasColors and the colors it sets.
        setupViews(v);
        setupColors();
        setupTypeface();
        setupAuthButton();
        setupBirthTextView();
        setupNumboard();


        return v;
    }

    private void setupViews(View v) {
        btnAuth = v.findViewById(R.id.btnAuth);
        cardIntro = v.findViewById(R.id.authIntro);
        cardAuthBday = v.findViewById(R.id.authBday);
        txtYear1 = v.findViewById(R.id.txtYear1);
        txtYear2 = v.findViewById(R.id.txtYear2);
        txtYear3 = v.findViewById(R.id.txtYear3);
        txtYear4 = v.findViewById(R.id.txtYear4);
        txtAuthTitle = v.findViewById(R.id.txtAuthTitle);
        txtAuthTitleConfirm = v.findViewById(R.id.txtAuthTitleConfirm);
        btnNum1 = v.findViewById(R.id.btnNum1);
        btnNum2 = v.findViewById(R.id.btnNum2);
        btnNum3 = v.findViewById(R.id.btnNum3);
        btnNum4 = v.findViewById(R.id.btnNum4);
        btnNum5 = v.findViewById(R.id.btnNum5);
        btnNum6 = v.findViewById(R.id.btnNum6);
        btnNum7 = v.findViewById(R.id.btnNum7);
        btnNum8 = v.findViewById(R.id.btnNum8);
        btnNum9 = v.findViewById(R.id.btnNum9);
        btnNum0 = v.findViewById(R.id.btnNum0);
        btnDel = v.findViewById(R.id.btnDel);
        btnBack = v.findViewById(R.id.btnAuthBack);
        btnClose = v.findViewById(R.id.btnAuthClose);

        // The cast requires this fragment to be hosted by ZUMainActivity.
        btnClose.setOnClickListener(a -> ((ZUMainActivity) getActivity()).closeFragments());
    }

    private void setupColors() {
        // getIdentifier returns 0 when no resource of that name exists in the app package, so
        // these colors are optional per build.
        int bgColorID = getContext().getResources().getIdentifier("auth_bg_color", "color", getContext().getPackageName());
        int fgColorID = getContext().getResources().getIdentifier("auth_fg_color", "color", getContext().getPackageName());

        // Theming applies only when both colors exist. If either is missing, every view keeps its
        // default look and hasColors stays false.
        if(bgColorID != 0 && fgColorID != 0) {
            hasColors = true;
            bgColor = ContextCompat.getColor(getContext(), bgColorID);
            fgColor = ContextCompat.getColor(getContext(), fgColorID);

            GradientDrawable introBackground = new GradientDrawable();
            introBackground.setColor(bgColor);
            introBackground.setCornerRadius(70f);
            cardIntro.setBackground(introBackground);

            GradientDrawable bdayBackground = new GradientDrawable();
            bdayBackground.setColor(bgColor);
            bdayBackground.setCornerRadius(70f);
            cardAuthBday.setBackground(bdayBackground);

            txtAuthTitle.setTextColor(fgColor);
            txtAuthTitleConfirm.setTextColor(fgColor);
        }
    }

    private void setupTypeface() {
        // The looked-up string is used as a path inside the assets folder to load the font.
        int authTypefaceID = getContext().getResources().getIdentifier("auth_typeface", "string", getContext().getPackageName());

        if(authTypefaceID != 0) {
            String authTypefaceName = getContext().getResources().getString(authTypefaceID);
            Typeface authTypeface = Typeface.createFromAsset(getContext().getAssets(), authTypefaceName);

            txtAuthTitle.setTypeface(authTypeface);
            txtAuthTitleConfirm.setTypeface(authTypeface);
            btnAuth.setTypeface(authTypeface);
        }
    }

    private void setupAuthButton() {
        GradientDrawable btnBackground = new GradientDrawable();
        btnBackground.setCornerRadius(20f);

        // Colors are inverted relative to the cards: the fill uses fgColor and the text uses
        // bgColor.
        if (hasColors) {
            btnBackground.setColor(fgColor);
            btnAuth.setTextColor(bgColor);
        }
        else {
            btnBackground.setColor(Color.parseColor("#444444"));
        }

        btnAuth.setBackground(btnBackground);
        // Only hides the intro card; btnBack makes it visible again.
        btnAuth.setOnClickListener(a -> cardIntro.setVisibility(View.GONE));
    }

    private void setupBirthTextView() {
        // A single drawable instance is shared as the background of all four boxes.
        GradientDrawable textBackground = new GradientDrawable();
        textBackground.setCornerRadius(15f);

        if (hasColors) {
            textBackground.setColor(fgColor);
            txtYear1.setTextColor(bgColor);
            txtYear2.setTextColor(bgColor);
            txtYear3.setTextColor(bgColor);
            txtYear4.setTextColor(bgColor);
        }
        else {
            textBackground.setColor(Color.parseColor("#444444"));
        }

        txtYear1.setBackground(textBackground);
        txtYear2.setBackground(textBackground);
        txtYear3.setBackground(textBackground);
        txtYear4.setBackground(textBackground);
    }

    /**
     * All boxes are cleared first so a deleted digit disappears. Then position i of sbYear goes
     * into box i+1. For example, "19" fills box 1 with "1" and box 2 with "9", and boxes 3 and 4
     * stay blank.
     */
    private void updateTextViews() {
        txtYear1.setText("");
        txtYear2.setText("");
        txtYear3.setText("");
        txtYear4.setText("");

        for(int i=0; i<sbYear.length(); ++i) {
            switch (i) {
                case 0: txtYear1.setText(String.format("%c", sbYear.charAt(i))); break;
                case 1: txtYear2.setText(String.format("%c", sbYear.charAt(i))); break;
                case 2: txtYear3.setText(String.format("%c", sbYear.charAt(i))); break;
                case 3: txtYear4.setText(String.format("%c", sbYear.charAt(i))); break;
            }
        }
    }

    private void checkAge() {
        // The lock is set before posting, so presses during the 100 ms delay cannot change sbYear
        // before it is parsed.
        keyboardLocked = true;

        new Handler().postDelayed(() -> {
                // sbYear holds exactly four digits here, because checkAge is only called at length
                // 4 and the keypad is locked until it finishes.
                int birthYear = Integer.parseInt(sbYear.toString());
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // Age is judged by year alone. A year 20 below the current one gives 20 and
                // passes; a year 18 below gives 18 and fails.
                int difference = currentYear - birthYear;

                if(difference >= 19 && difference <= 100) {
                    ZUConfigManager.getInstance().setConsent();

                    ZUApplication app = ((ZUApplication) getActivity().getApplication());
                    app.startAds();

                    ((ZUMainActivity) getActivity()).closeFragments();
                }

                // Unlocks whether or not the check passed. On failure the digits stay, and another
                // digit press at length 4 runs the check again without changing the input.
                keyboardLocked = false;
        }, 100);
    }

    private void setupNumboard() {

        // One listener serves every key, and the view's tag tells them apart: "x" deletes the last
        // digit, and any other tag is appended as a digit.
        View.OnClickListener numListener = a -> {
            if(keyboardLocked)
                return;

            String code = a.getTag().toString();

            if(code.equals("x")) {
                if(sbYear.length() > 0) {
                    sbYear.deleteCharAt(sbYear.length() - 1);

                    updateTextViews();
                }
            }
            else {
                // Appends only while fewer than four digits are held, so a fifth digit is never
                // stored.
                if(sbYear.length() <= 3) {
                    sbYear.append(code);

                    updateTextViews();
                }

                // Tested after the append, so the fourth digit starts the check at once. A press
                // at length 4 skips the append and rechecks.
                if(sbYear.length() == 4) {
                    checkAge();
                }
            }
        };

        btnNum1.setOnClickListener(numListener);
        btnNum2.setOnClickListener(numListener);
        btnNum3.setOnClickListener(numListener);
        btnNum4.setOnClickListener(numListener);
        btnNum5.setOnClickListener(numListener);
        btnNum6.setOnClickListener(numListener);
        btnNum7.setOnClickListener(numListener);
        btnNum8.setOnClickListener(numListener);
        btnNum9.setOnClickListener(numListener);
        btnNum0.setOnClickListener(numListener);
        btnDel.setOnClickListener(numListener);

        // Shows the intro card again but keeps the digits already typed.
        btnBack.setOnClickListener(a -> cardIntro.setVisibility(View.VISIBLE));

    }

}
