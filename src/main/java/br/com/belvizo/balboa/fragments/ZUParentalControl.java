/*
 * Shows a small arithmetic challenge: two random digits whose sum is at most 9, plus three answer
 * buttons holding the sum and two distinct wrong digits in random order. The host registers a
 * success and a fail callback, and each tap on an answer button or on the background is passed to
 * them. setupInterface looks up the views, wires the background and container, then calls
 * setValues, which fills the numbers and attaches the matching click handlers. Both callbacks must
 * be set before the user taps, because every handler calls them without a null check.
 */
package br.com.belvizo.balboa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.Random;

public class ZUParentalControl extends Fragment {
    private TextView mFirstNumber, mSecondNumber;
    private Button mFirstNumberButton, mSecondNumberButton, mThirdNumberButton;
    private View mView;

    /**
     * Public and also settable through the setters below; onDetach clears both, so the host has to
     * register them again after re-attaching.
     */
    public ParentalControlListenerSuccess parentalControlListenerSuccess;
    public ParentalControlListenerFail parentalControlListenerFail;

    /**
     * Abstract, but the callback has an empty body, so a host can subclass it anonymously and
     * override only what it needs.
     */
    public abstract static class ParentalControlListenerSuccess {
        public void onParentalControlSuccess() {}
    }

    public abstract static class ParentalControlListenerFail {
        public void onParentalControlFail() {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.parental_control, container, false);

        // Must run after mView is assigned, since every lookup in setupInterface searches inside
        // it.
        setupInterface();

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the fragment no longer holds the host's callbacks.
        parentalControlListenerSuccess = null;
        parentalControlListenerFail = null;
    }

    public void setParentalControlListenerSuccess(ParentalControlListenerSuccess listener) {
        parentalControlListenerSuccess = listener;
    }

    public void setParentalControlListenerFail(ParentalControlListenerFail listener) {
        parentalControlListenerFail = listener;
    }

    private void setupInterface() {
        ImageButton backgroundButton = mView.findViewById(R.id.parental_background);
        mFirstNumberButton = mView.findViewById(R.id.parental_control_firstOption);
        mSecondNumberButton = mView.findViewById(R.id.parental_control_secondOption);
        mThirdNumberButton = mView.findViewById(R.id.parental_control_thirdOption);
        mFirstNumber = mView.findViewById(R.id.parental_control_firstNumber);
        mSecondNumber = mView.findViewById(R.id.parental_control_secondNumber);

        setOnClickBackground(backgroundButton);
        setOnClickContainer();
        // Runs last because it writes text and listeners into the button and text fields found
        // just above.
        setValues();
    }

    private void setValues() {
        Random generator = new Random();
        // nextInt(10) yields 0 to 9, so each operand is a single digit.
        int firstNumber = generator.nextInt(10);

        int secondNumber, total;
        // The second digit is redrawn until the sum fits in one digit. For example, with a first
        // digit of 7, a draw of 5 (sum 12) is rejected and a draw of 2 (sum 9) is kept. A draw of
        // 0 always passes, so the loop ends.
        do {
            secondNumber = generator.nextInt(10);
            total = firstNumber + secondNumber;
        } while(total > 9);

        mFirstNumber.setText(String.valueOf(firstNumber));
        mSecondNumber.setText(String.valueOf(secondNumber));

        // Index 0, 1 or 2 of the button that will hold the correct sum.
        int correctSetting = generator.nextInt(3);
        // Both wrong values are also drawn from 0 to 9, so all three buttons show distinct single
        // digits.
        int wrongSettingOne, wrongSettingTwo;

        // Gerar numero aleatorio diferente do correto
        do {
            wrongSettingOne = generator.nextInt(10);
        } while (wrongSettingOne == total);

        // Gerar numero aleatorio diferente do correto e do numero wrongSettingOne
        do {
            wrongSettingTwo = generator.nextInt(10);
        } while (wrongSettingTwo == total || wrongSettingTwo == wrongSettingOne);

        // The chosen button gets the ok drawable, the sum and the correct handler. The other two
        // get the error drawable, with wrongSettingOne on the earlier button and wrongSettingTwo
        // on the later one. For example, correctSetting 1 gives first button wrongSettingOne,
        // second button total, third button wrongSettingTwo.
        switch (correctSetting) {
            case 0:
                mFirstNumberButton.setBackgroundResource(R.drawable.parental_bt_ok);
                mFirstNumberButton.setText(String.valueOf(total));
                setOnClickCorrect(mFirstNumberButton);

                mSecondNumberButton.setBackgroundResource(R.drawable.parental_bt_error);
                mSecondNumberButton.setText(String.valueOf(wrongSettingOne));
                setOnClickWrong(mSecondNumberButton);

                mThirdNumberButton.setBackgroundResource(R.drawable.parental_bt_error);
                mThirdNumberButton.setText(String.valueOf(wrongSettingTwo));
                setOnClickWrong(mThirdNumberButton);

                break;

            case 1:
                mFirstNumberButton.setBackgroundResource(R.drawable.parental_bt_error);
                mFirstNumberButton.setText(String.valueOf(wrongSettingOne));
                setOnClickWrong(mFirstNumberButton);

                mSecondNumberButton.setBackgroundResource(R.drawable.parental_bt_ok);
                mSecondNumberButton.setText(String.valueOf(total));
                setOnClickCorrect(mSecondNumberButton);

                mThirdNumberButton.setBackgroundResource(R.drawable.parental_bt_error);
                mThirdNumberButton.setText(String.valueOf(wrongSettingTwo));
                setOnClickWrong(mThirdNumberButton);

                break;

            case 2:
                mFirstNumberButton.setBackgroundResource(R.drawable.parental_bt_error);
                mFirstNumberButton.setText(String.valueOf(wrongSettingOne));
                setOnClickWrong(mFirstNumberButton);

                mSecondNumberButton.setBackgroundResource(R.drawable.parental_bt_error);
                mSecondNumberButton.setText(String.valueOf(wrongSettingTwo));
                setOnClickWrong(mSecondNumberButton);

                mThirdNumberButton.setBackgroundResource(R.drawable.parental_bt_ok);
                mThirdNumberButton.setText(String.valueOf(total));
                setOnClickCorrect(mThirdNumberButton);

                break;
        }
    }

    /**
     * A tap on the background image is reported to the host as a failed attempt.
     */
    public void setOnClickBackground(ImageButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentalControlListenerFail.onParentalControlFail();
            }
        });
    }

    public void setOnClickCorrect(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentalControlListenerSuccess.onParentalControlSuccess();
                parentalControlListenerFail.onParentalControlFail();
            }
        });
    }

    /**
     * Used for both decoy buttons. A wrong answer only reports failure and does not draw a new
     * question.
     */
    public void setOnClickWrong(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentalControlListenerFail.onParentalControlFail();
            }
        });
    }

    /**
     * Registering a listener makes the container clickable, so it consumes taps on the panel
     * instead of passing them to views behind it.
     */
    public void setOnClickContainer() {
        RelativeLayout container = ZUFinder.findViewById(mView, R.id.parental_container);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inercia
                // Tornando container consumivel
            }
        });
    }

}
