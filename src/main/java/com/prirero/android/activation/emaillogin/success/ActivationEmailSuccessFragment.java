/*
 * Shows the screen that follows a sent activation mail and passes its events to an
 * ActivationEmailSuccessPresenter, built from the app scheme id and this fragment's arguments. The
 * button, the resend text and the PIN field feed the presenter, and the PIN is sent for checking
 * only when it reaches exactly PIN_LENGTH characters. The presenter answers through the View
 * methods here: it shows the PIN layout and errors, clears the PIN after a delay, runs the resend
 * countdown, and opens the mail app or the event list. The countdown and the delayed clearing both
 * run on the main thread and are both stopped in onDestroyView.
 */
package com.prirero.android.activation.emaillogin.success;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewKt;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.activation.activationpage.ActivationPageContract;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * The "e-mail sent" screen of the e-mail and account activations: opens the mail app, sends the
 * mail again (then waits a countdown), and takes the PIN the mail carries; a right PIN keeps the
 * account and opens the event list.
 */
public class ActivationEmailSuccessFragment extends ActivationPageFragment
        implements ActivationEmailSuccessContract.View {

    /**
     * Used as the tag this screen is shown under and as the log tag.
     */
    public static final String TAG = "email_login_success_fragment";
    /** The PINs the directory service mails have this many digits. */
    public static final int PIN_LENGTH = 6;
    /** The event list's parameter naming the account just signed in. */
    public static final String NEW_ACCOUNT_PARAM = "new_account";

    private ActivationEmailSuccessPresenter presenter;
    private View pinLayout;
    private EditText pinInput;
    private TextView invalidCodeTextView;
    private TextView questionTextView;
    private TextView resendTextView;
    private CountDownTimer countDownTimer;
    /**
     * Main-looper handler for the delayed PIN clearing; its pending posts are dropped in
     * onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activation_email_success, container, false);
        bindPageViews(root);
        pinLayout = root.findViewById(R.id.pinLayout);
        pinInput = root.findViewById(R.id.pinInput);
        invalidCodeTextView = root.findViewById(R.id.invalidCodeTextView);
        questionTextView = root.findViewById(R.id.questionTextView);
        resendTextView = root.findViewById(R.id.resendTextView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are those the caller set on this fragment, for example the bundle from
        // ActivationEmailLoginPresenter.successBundle.
        presenter = new ActivationEmailSuccessPresenter(PrireRoApplication.getInstance().getAppSchemeId(),
                getArguments(), this);
        getButton().setOnClickListener(v -> presenter.buttonClicked());
        resendTextView.setOnClickListener(v -> presenter.resendClicked());
        TextViewKt.doAfterTextChanged(pinInput, s -> {
            // Checks only at exactly six characters. A five-digit entry waits, and the delayed
            // clearing sets the text to empty, which triggers no check.
            if (s.length() == PIN_LENGTH) {
                presenter.validateDigits(s.toString());
            }
            return Unit.INSTANCE;
        });
        presenter.loadButtonActivationTheme();
        presenter.init();
        // Called last, after init and after every listener is set.
        presenter.viewReady();
    }

    @Override
    public void onDestroyView() {
        // Cancelled so its onTick and onFinish stop setting text on, and calling the presenter
        // for, a view that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A null token removes every pending callback, so a queued PIN clear never runs after the
        // view is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public ActivationEmailSuccessPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected ActivationPageContract.Presenter getActivationPresenter() {
        return presenter;
    }

    // ---- ActivationEmailSuccessContract.View

    @Override
    public void showPinLayout() {
        pinLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInvalidCodeLayout() {
        invalidCodeTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayInvalidCodeText(@NonNull String text) {
        invalidCodeTextView.setText(text);
        invalidCodeTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearPinFields(long delayMillis) {
        // Each call posts its own clear, so several wrong PINs in a row queue several clears, each
        // run after its delay.
        handler.postDelayed(() -> {
            pinInput.setText("");
            invalidCodeTextView.setVisibility(View.GONE);
        }, delayMillis);
    }

    @Override
    public void displayOpenEmailText(@NonNull String text) {
        // The main button serves as the open-mail button, so this only changes its label.
        displayButtonText(text);
    }

    @Override
    public void displayQuestionText(@NonNull String text) {
        questionTextView.setText(text);
    }

    @Override
    public void displayResendText(@Nullable String text) {
        resendTextView.setText(text);
        // Re-enables the text, because startResendCountDown disabled it.
        resendTextView.setEnabled(true);
    }

    @Override
    public void showResendText() {
        resendTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideResendText() {
        resendTextView.setVisibility(View.GONE);
    }

    @Override
    public void startResendCountDown(@Nullable String resendText, int seconds) {
        // Only one countdown runs at a time: a new one replaces the old timer instead of stacking.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        resendTextView.setEnabled(false);
        // The product is a long, so large second counts can't overflow int; the timer ticks once a
        // second.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. With 59,001 ms left, left is 60, and a resend text
                // "Resend" shows "Resend (1:00)"; a null text leaves only " (1:00)".
                long left = (millisUntilFinished + 999) / 1000;
                resendTextView.setText(String.format(Locale.ROOT, "%s (%d:%02d)",
                        resendText == null ? "" : resendText, left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                // The text stays disabled until the presenter reacts, for example through
                // displayResendText, which re-enables it.
                presenter.resendCountDownComplete();
            }
        }.start();
    }

    @Override
    public void showDialog(@NonNull String title, @NonNull String message, @NonNull String buttonText) {
        // A null listener on the positive button only closes the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    @Override
    public void openEmailApp() {
        // Opens the mail app's main screen, not a compose window; NEW_TASK starts it in its own
        // task.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_EMAIL)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no mail app installed, the click only logs a warning.
            PrireRoLog.w(TAG, "No mail app", e);
        }
    }

    @Override
    public void showEventListFragment(@NonNull String email) {
        // The event list receives the address under NEW_ACCOUNT_PARAM.
        Map<String, Object> params = new HashMap<>();
        params.put(NEW_ACCOUNT_PARAM, email);
        FragmentHelper.addEventListFragment(getParentFragmentManager(), params);
    }
}
