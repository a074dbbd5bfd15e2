/*
 * A three-number gate: it shows three distinct random numbers from one to eight as Portuguese
 * words, and the user must tap the matching numbered buttons in that order. onCreateView resets
 * the tap count, wires the buttons and draws the numbers. Each tap records its button's tag, and
 * the third tap compares the sequence, notifies the listeners and starts counting over. The close
 * button and the background report failure. Callers set the success and fail listeners, and
 * onDetach clears them.
 */
package br.com.belvizo.turmadamonica.fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.fragments.ZUParentalControl;
import br.com.belvizo.balboa.support.ZUFinder;
import br.com.belvizo.turmadamonica.R;

import java.util.Random;

public class MonicaParentalControl extends Fragment {

    public boolean visible = false;

    private View mView;
    /**
     * Taps so far in the current attempt: between taps it stays from 0 to 2, because the third tap
     * resets it.
     */
    private int clickCount;

    /**
     * Target sequence drawn by setValues.
     */
    private int firstNumber;
    private int secondNumber;
    private int thirdNumber;

    /**
     * Tags of the buttons tapped first, second and third in the current attempt.
     */
    private int firstNumberClick;
    private int secondNumberClick;
    private int thirdNumberClick;


    public ZUParentalControl.ParentalControlListenerSuccess parentalControlListenerSuccess;
    public ZUParentalControl.ParentalControlListenerFail parentalControlListenerFail;

    //region View Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_parentalcontrol, container, false);

        this.clickCount = 0;
        this.setupInterface();

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the listeners releases the caller's callbacks once the fragment is detached.
        this.parentalControlListenerSuccess =  null;
        this.parentalControlListenerFail =  null;
    }
    //endregion

    //region ZUParentalControl Implementation

    public void setParentalControlListenerSuccess(ZUParentalControl.ParentalControlListenerSuccess parentalControlListenerSuccess) {
        this.parentalControlListenerSuccess = parentalControlListenerSuccess;
    }

    public void setParentalControlListenerFail(ZUParentalControl.ParentalControlListenerFail parentalControlListenerFail) {
        this.parentalControlListenerFail = parentalControlListenerFail;
    }
    //endregion


    //region Interface Setup

    private void setupInterface() {
        this.setupButtons();
        this.setValues();
    }

    private void setupButtons() {
        ImageButton btnPCBackground = mView.findViewById(R.id.parental_background);
        // The close button and the background share one handler that reports failure.
        this.setOnClickBackground(mView.findViewById(R.id.closeButton));
        this.setOnClickBackground(btnPCBackground);

        Button btnParental1, btnParental2, btnParental3,
                btnParental4, btnParental5, btnParental6,
                btnParental7, btnParental8, btnParental9;

        btnParental1 = mView.findViewById(R.id.btnParental1);
        btnParental2 = mView.findViewById(R.id.btnParental2);
        btnParental3 = mView.findViewById(R.id.btnParental3);
        btnParental4 = mView.findViewById(R.id.btnParental4);
        btnParental5 = mView.findViewById(R.id.btnParental5);
        btnParental6 = mView.findViewById(R.id.btnParental6);
        btnParental7 = mView.findViewById(R.id.btnParental7);
        btnParental8 = mView.findViewById(R.id.btnParental8);
        btnParental9 = mView.findViewById(R.id.btnParental9);


        Button[] buttons = {btnParental1, btnParental2, btnParental3,
                btnParental4, btnParental5, btnParental6,
                btnParental7, btnParental8, btnParental9};

        for (Button button : buttons) {
            // The Museo font is loaded from the app's assets for each of the nine buttons.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Museo-700Regular.otf");

            button.setTypeface(typeface);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All nine buttons share one handler, which reads the digit from the tapped
                    // button's tag.
                    onClickNumber(view);
                }
            });
        }

        this.setOnClickContainer();
    }

    private void setValues() {
        TextView text = mView.findViewById(R.id.txtNumbers);

        Random random = new Random();
        // nextInt(8) yields 0 to 7, so each number is 1 to 8 and 9 is never asked.
        this.firstNumber = random.nextInt(8) + 1;
        this.secondNumber = random.nextInt(8) + 1;
        this.thirdNumber = random.nextInt(8) + 1;

        // All three are redrawn together until they are pairwise distinct, e.g. 3, 3, 7 is
        // rejected.
        while (firstNumber == secondNumber || firstNumber == thirdNumber || secondNumber == thirdNumber) {
            this.firstNumber = random.nextInt(8) + 1;
            this.secondNumber = random.nextInt(8) + 1;
            this.thirdNumber = random.nextInt(8) + 1;
        }

        // Shown as words, e.g. 2, 7, 1 displays "Dois, Sete, Um".
        text.setText(String.format("%s, %s, %s", numberToString(firstNumber), numberToString(secondNumber), numberToString(thirdNumber)));
    }
    //endregion

    public abstract static class ParentalControlListenerSuccess {
        public void onParentalControlSuccess() {}
    }

    public abstract static class ParentalControlListenerFail {
        public void onParentalControlFail() {}
    }

    public void setOnClickBackground(ImageButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called without a null check, so the fail listener must be set before any tap on
                // these buttons.
                parentalControlListenerFail.onParentalControlFail();
            }
        });
    }

    public void onClickNumber(View view) {
        clickCount++;
        view.setSelected(true);
        // The tag must hold a decimal integer, or Integer.parseInt throws NumberFormatException.
        int numberClick = Integer.parseInt(view.getTag().toString());

        if (clickCount == 1) {
            this.firstNumberClick = numberClick;
        }

        if (clickCount == 2) {
            this.secondNumberClick = numberClick;
        }

        if (clickCount == 3) {
            this.thirdNumberClick = numberClick;

            // Example: with 2, 7, 1 shown, taps tagged 2, 7, 1 match; one wrong tap anywhere sends
            // the attempt to the fail branch.
            if (firstNumber == firstNumberClick && secondNumber == secondNumberClick && thirdNumber == numberClick) {
                parentalControlListenerSuccess.onParentalControlSuccess();
                parentalControlListenerFail.onParentalControlFail();
            } else {
                parentalControlListenerFail.onParentalControlFail();
            }

            // Reset after every third tap, pass or fail, so the next tap begins a new attempt.
            clickCount = 0;
        }
    }

    public void setOnClickContainer() {
        // A no-op listener makes the container clickable, so it consumes taps made inside it.
        LinearLayout containerLayout = ZUFinder.findViewById(mView, R.id.parental_container);

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //nothing
            }
        });
    }

    private String numberToString(int number) {
        // Maps 1 to 9 to Portuguese words; any other value also yields "Nove".
        switch (number) {
            case 1:
                return "Um";
            case 2:
                return "Dois";
            case 3:
                return "Três";
            case 4:
                return "Quatro";
            case 5:
                return "Cinco";
            case 6:
                return "Seis";
            case 7:
                return "Sete";
            case 8:
                return "Oito";
            case 9:
                return "Nove";
            default:
                return "Nove";

        }
    }
}
