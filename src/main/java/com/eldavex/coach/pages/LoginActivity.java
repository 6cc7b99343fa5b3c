/*
 * Runs the sign-in screen. It restores or prefills the credentials and plays an intro logo
 * animation on first portrait creation. A login tap becomes a chain of asynchronous calls:
 * generateAuthCode validates input and requests a token, stores the token fields in KOIPreference,
 * then loadUserData fetches the user and its teams and picks a tenured coaching role with a team.
 * Success sets the current user and opens FilmListActivity, while most failures end in taskFailed,
 * which logs out and may show a dialog; showProgress locks and unlocks the form around these
 * calls. A hidden click counter on the version label leads to EnvironmentActivity.
 */
package com.eldavex.coach.pages;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldavex.Config;
import com.eldavex.coach.R;
import com.eldavex.network.apis.AuthAPI;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.TeamsAPI;
import com.eldavex.network.apis.UserAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.Role;
import com.eldavex.network.models.Sport;
import com.eldavex.network.models.Team;
import com.eldavex.network.models.Token;
import com.eldavex.network.models.Type;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOINetworkThrowable;
import com.eldavex.utils.KOIPreference;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;
import com.eldavex.utils.KOIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AbsBaseActivity implements View.OnClickListener {
    // UI references.
    @Bind(R.id.username)
    AutoCompleteTextView mUsernameView;

    /**
     * The intent carries no extras, so the screen takes its initial values from KOIPreference or
     * Config only.
     */
    public static void callMe(Context callerActivity) {
        Intent intent = new Intent(callerActivity, LoginActivity.class);
        callerActivity.startActivity(intent);
    }

    @Bind(R.id.password)
    EditText mPasswordView;

    @Bind(R.id.login_progress)
    View mProgressView;

    @Bind(R.id.login_button)
    Button mLoginButton;

    @Bind(R.id.remember_me)
    CheckBox mRememberCheckbox;

    @Bind(R.id.extra_label)
    TextView mLabelView;

    @Bind(R.id.password_reset_button)
    Button mPasswordResetButton;

    @Bind(R.id.version)
    TextView mVersionView;

    /**
     * Pending reset of the version click counter, kept so onDestroy can cancel it.
     */
    private Timer mTimer;
    /**
     * True from the first version click until the timer resets it; decides whether a click opens a
     * new window or counts down.
     */
    private boolean isVersionClicked;
    /**
     * Clicks still needed to reach EnvironmentActivity; it starts at 5, and only reaching exactly
     * 0 opens the screen.
     */
    private int versionClickCount;


    @Bind(R.id.login_contents)
    LinearLayout logInContents;

    @Bind(R.id.whole_logo)
    RelativeLayout wholeLogo;

    @Bind(R.id.circle)
    ImageView circle;

    @Bind(R.id.frontbar)
    ImageView frontBar;

    @Bind(R.id.middlebar)
    ImageView middleBar;

    @Bind(R.id.k)
    ImageView kBar;

    /**
     * Tension of the OvershootInterpolator on the logo part translations; a larger value
     * overshoots further past amountToMoveUp.
     */
    private static final float OVERSHOOT = 1.0f;

    /**
     * Stagger between logo parts, so circle, frontBar, middleBar and kBar start 0, 10, 20 and 30
     * ms after the popup ends.
     */
    private static final int TRAILING_DELAY = 10; //Milliseconds

    /**
     * Property names that ObjectAnimator resolves on the target views, so they must match the View
     * setter names such as setTranslationY.
     */
    private static final String TRANSLATION_Y = "translationY";

    private static final int TRANSLATE_ANIMATION_DURATION = 750; //Milliseconds

    private static final String SCALE_X = "scaleX";

    private static final String SCALE_Y = "scaleY";

    private static final String ALPHA = "alpha";

    private static final int POPUP_ANIMATION_DURATION = 1000;

    /**
     * Popup keyframes run START, 0.1, 0.3, TO_STRETCH, END, so the logo grows past full size to
     * 120% and then settles at 100%. START and END also bound the form fade.
     */
    private static final float START = 0f;

    private static final float TO_STRETCH = 1.2f;

    private static final float END = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        ButterKnife.bind(this);
        // Set up the login form.
        if (Config.DEBUGGABLE) {
            // Debuggable builds prefill both fields, so login can be tapped at once. Release
            // builds restore only the remembered email, and the checkbox is ticked exactly when
            // that key exists.
            mUsernameView.setText("tester@demo.example");
            mPasswordView.setText("PASSWORD_PLACEHOLDER");
        } else {
            mUsernameView.setText(KOIPreference.getString("login_email"));
            mRememberCheckbox.setChecked(KOIPreference.contains("login_email"));
        }
        mUsernameView.setTypeface(Typeface.DEFAULT);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the action id tested here or IME_NULL, which comes with a hardware Enter
                // key, submits the form and consumes the event.
                if (id == R.integer.ime_action_login_id || id == EditorInfo.IME_NULL) {
                    generateAuthCode();
                    return true;
                }
                return false;
            }
        });
        mPasswordView.setTypeface(Typeface.DEFAULT);
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
        mPasswordResetButton.setTypeface(mBoldTypeFace);

        // Release builds start with login disabled because the password is empty. The watcher
        // below enables it only while both fields hold at least one character, so clearing the
        // email disables it again.
        mLoginButton.setEnabled(Config.DEBUGGABLE);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mLoginButton.setEnabled(mUsernameView.getText().length() > 0 &&
                        mPasswordView.getText().length() > 0);
            }
        };
        // One watcher serves both fields because it rereads both texts instead of using the
        // changed Editable.
        mUsernameView.addTextChangedListener(watcher);
        mPasswordView.addTextChangedListener(watcher);

        // Fills the version string resource with two arguments: the version name and the build
        // number as text.
        String version = getString(R.string.pref_version_description,
                "2.5.0", String.valueOf(67));
        mVersionView.setText(version);
        // Arms the five-click countdown before the label starts sending clicks to onClick.
        resetVersionClickCounter();
        mVersionView.setOnClickListener(this);
        // Only portrait layouts animate. On first creation the full intro plays. After a
        // recreation (savedInstanceState non-null) the intro is skipped and its end state is shown
        // directly: the animated logo is gone and the static logo and form are visible.
        if (isPortrait()) {
            if (savedInstanceState == null) {
                doLoginAnimation();
            } else {
                RelativeLayout staticLogo = (RelativeLayout) findViewById(R.id.static_logo);
                wholeLogo.setVisibility(View.GONE);
                logInContents.setVisibility(View.VISIBLE);
                staticLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    private void doLoginAnimation() {
        // With a 1920 px screen, logo_size 200, top margin 40 and bottom margin 60: middleOfScreen
        // is 960, spaceAbove is 860, emptyLogoSpace is 300, and amountToMoveUp = -(860 - 300 + 150
        // + 60) = -770, i.e. 770 px upward. Integer division drops half pixels.
        final int middleOfScreen = KOIResourceUtils.getScreenSize()[1]/2;
        final int spaceAbove = middleOfScreen - KOIResourceUtils.getDimensionInPx(R.dimen.logo_size)/2;
        final int emptyLogoSpace = KOIResourceUtils.getDimensionInPx(R.dimen.logo_size) +
                KOIResourceUtils.getDimensionInPx(R.dimen.logo_top_margin) +
                KOIResourceUtils.getDimensionInPx(R.dimen.logo_bottom_margin);
        final int amountToMoveUp =
                (spaceAbove - emptyLogoSpace + emptyLogoSpace/2 + KOIResourceUtils.getDimensionInPx(R.dimen.logo_bottom_margin)) * -1;

        // Looks the views up again in the content view by the same ids ButterKnife bound.
        wholeLogo = (RelativeLayout) findViewById(R.id.whole_logo);
        circle = (ImageView) findViewById(R.id.circle);
        frontBar = (ImageView) findViewById(R.id.frontbar);
        middleBar = (ImageView) findViewById(R.id.middlebar);
        kBar = (ImageView) findViewById(R.id.k);

        // The five scale values are spaced evenly across the 1000 ms popup's animation fraction.
        final ObjectAnimator logoStretchY = ObjectAnimator.ofFloat(wholeLogo, SCALE_Y,
                START, 0.1f, 0.3f, TO_STRETCH, END);

        final ObjectAnimator logoStretchX = ObjectAnimator.ofFloat(wholeLogo, SCALE_X,
                START, 0.1f, 0.3f, TO_STRETCH, END);

        // Final alias so the anonymous listener below can reach the form.
        final LinearLayout login_contents = logInContents;

        final ObjectAnimator circleTranslate = ObjectAnimator.ofFloat(circle, TRANSLATION_Y,
                START, amountToMoveUp);

        final ObjectAnimator frontBarTranslate = ObjectAnimator.ofFloat(frontBar, TRANSLATION_Y,
                START, amountToMoveUp);

        final ObjectAnimator middleBarTranslate = ObjectAnimator.ofFloat(middleBar, TRANSLATION_Y,
                START, amountToMoveUp);

        final ObjectAnimator kBarTranslate = ObjectAnimator.ofFloat(kBar, TRANSLATION_Y,
                START, amountToMoveUp);

        // The form fades from 0 to 1 over 750 ms; the listener makes it visible when this animator
        // starts, so the fade can be seen.
        final ObjectAnimator loginAlpha = ObjectAnimator.ofFloat(logInContents, ALPHA, START, END);

        loginAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                login_contents.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        logoStretchY.setDuration(POPUP_ANIMATION_DURATION);
        logoStretchX.setDuration(POPUP_ANIMATION_DURATION);

        circleTranslate.setDuration(TRANSLATE_ANIMATION_DURATION);
        frontBarTranslate.setDuration(TRANSLATE_ANIMATION_DURATION);
        middleBarTranslate.setDuration(TRANSLATE_ANIMATION_DURATION);
        kBarTranslate.setDuration(TRANSLATE_ANIMATION_DURATION);
        loginAlpha.setDuration(TRANSLATE_ANIMATION_DURATION);

        // Start delays sequence the intro inside one playTogether. The popup runs from 0 to 1000
        // ms, the fade and circle start at 1000 ms, and the other parts follow 10 ms apart, so
        // kBar ends at 1030 + 750 = 1780 ms.
        circleTranslate.setStartDelay(POPUP_ANIMATION_DURATION);
        frontBarTranslate.setStartDelay(POPUP_ANIMATION_DURATION + TRAILING_DELAY);
        middleBarTranslate.setStartDelay(POPUP_ANIMATION_DURATION + 2 * TRAILING_DELAY);
        kBarTranslate.setStartDelay(POPUP_ANIMATION_DURATION + 3 * TRAILING_DELAY);
        loginAlpha.setStartDelay(POPUP_ANIMATION_DURATION);

        // Each part overshoots past its target height and springs back.
        circleTranslate.setInterpolator(new OvershootInterpolator(OVERSHOOT));
        frontBarTranslate.setInterpolator(new OvershootInterpolator(OVERSHOOT));
        middleBarTranslate.setInterpolator(new OvershootInterpolator(OVERSHOOT));
        kBarTranslate.setInterpolator(new OvershootInterpolator(OVERSHOOT));

        // playTogether starts all seven animators at once; the order comes only from the start
        // delays above.
        final AnimatorSet logoAnimator = new AnimatorSet();
        logoAnimator.playTogether(logoStretchY, logoStretchX, circleTranslate, frontBarTranslate,
                middleBarTranslate, kBarTranslate, loginAlpha);
        logoAnimator.start();
    }

    /**
     * Records nothing for this screen.
     */
    @Override
    public void logScreen() {

    }

    /**
     * Validates the input, then requests a token asynchronously and, on success, stores it and
     * continues in loadUserData. The ViewBinder wires the button here, and the password keyboard
     * action calls it too.
     */
    @OnClick(R.id.login_button)
    public void generateAuthCode() {
        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);

        // Focus is locked and the keyboard hidden before validation. On the empty-input paths
        // below, showProgress(false) makes the fields focusable again, so a failed check does not
        // leave them locked.
        mUsernameView.setFocusable(false);
        mPasswordView.setFocusable(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Store values at the time of the login attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();

        // An empty email is reported before an empty password, so with both empty only the email
        // toast shows.
        if (TextUtils.isEmpty(username)) {
            showProgress(false);
            KOIToastUtils.toast(this, R.string.enter_email);
            return;
        } else if (TextUtils.isEmpty(password)) {
            showProgress(false);
            KOIToastUtils.toast(this, R.string.enter_password);
            return;
        }

        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsernameView.getWindowToken(), 0);

        // Without a network, taskFailed logs out and shows the no-connection text in a dialog; no
        // request is made and the spinner never appears.
        if (!KOIUtils.isNetworkAvailable()) {
            taskFailed(null, getString(R.string.no_network_connection));
        } else {
            showProgress(true);
            // The checkbox choice is applied before the server answers. Ticked stores the typed
            // email for the next launch; unticked forgets any stored email, even if this login
            // then fails.
            mRememberCheckbox.setEnabled(false);

            if (mRememberCheckbox.isChecked()) {
                KOIPreference.put("login_email", mUsernameView.getText().toString());
            } else {
                KOIPreference.remove("login_email");
            }

            AuthAPI.authorizeUser(username, password).enqueue(new retrofit2.Callback<Token>() {
                @Override
                public void onResponse(Call<Token> call, Response<Token> response) {
                    Token token = response.body();
                    // Skips everything once the activity has been destroyed while waiting, so the
                    // tokens are not stored either.
                    if (!isDestroyed()) {
                        // A non-empty error field in the body means refusal, and its description
                        // becomes the dialog text.
                        if (!TextUtils.isEmpty(token.error)) {
                            taskFailed(null, token.error_description);
                        } else {
                            try {
                                KOIPreference.put("access_token", token.access_token);
                                KOIPreference.put("token_type", token.token_type);
                                KOIPreference.put("expires_in", token.expires_in);
                                KOIPreference.put("refresh_token", token.refresh_token);
                                // Joins type and token with a space; for example, token_type
                                // "Bearer" and access_token "abc" give "Bearer abc".
                                KOIPreference.put("credentials", token.token_type + " " + token.access_token);
                                loadUserData(mUsernameView.getText().toString());
                            } catch (Exception e) {
                                KOIUtils.printStackTrace(e);
                                showProgress(false);
                                taskFailed(null, getString(R.string.check_your_email));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Token> call, Throwable t) {
                    handleLoginFailure(t);
                }
            });

        }
    }

    /**
     * Fetches the user, then the teams of its roles, and decides whether this account may enter.
     * It runs only after the tokens are saved.
     */
    private void loadUserData(String email) {
        // The login-as email from preferences replaces the typed one only in debuggable builds. A
        // null preference is first turned into an empty string, so the check below treats both
        // alike.
        String loginAs = KOIPreference.getString("pref_environment_login_as_email");
        if (TextUtils.isEmpty(loginAs)) {
            loginAs = "";
        }
        // If supposed to be login-as someone else, do that.
        if (Config.DEBUGGABLE && !TextUtils.isEmpty(loginAs)) {
            email = loginAs;
        }
        UserAPI.getUser(email).enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                final User user = response.body();

                // Collects the team ids of roles that have one; for example, teamIds 7, null and 9
                // give [7, 9]. Duplicates are kept.
                List<Integer> ids = new ArrayList<>();
                for (Role role : user.roles) {
                    if (role.teamId != null) {
                        ids.add(role.teamId);
                    }
                }
                Integer[] idsArray = ids.toArray(new Integer[ids.size()]);
                TeamsAPI.query(idsArray).enqueue(new retrofit2.Callback<List<Team>>() {
                    @Override
                    public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                        List<Team> teams = response.body();
                        // Attaches the fetched teams to the roles, so role.team can be checked
                        // next.
                        Role.attachTeams(teams, user.roles);
                        // Roles are walked in order: untenured ones are counted, and the first
                        // tenured coaching-staff role with a team becomes currentRole and stops
                        // the loop. The count equals the role count only when no role was picked,
                        // because the picked role is not counted. An empty role list gives 0 == 0
                        // and takes the tenure-passed branch.
                        int passedTenuresCount = 0;
                        for (Role role: user.roles) {
                            if (!role.isTenured()) {
                                passedTenuresCount++;
                                continue;
                            }
                            if (role.team != null && role.isCoachingStaff()) {
                                user.currentRole = role;
                                break;
                            }
                        }
                        // Both refusals below show a dialog, which needs the activity; after it is
                        // gone, the refusal only signs out.
                        if (user.currentRole == null && isDestroyed()) {
                            taskFailed(null, null);
                            return;
                        }
                        // There are two refusals: every role's tenure has passed, or no tenured
                        // role is a coaching role with a team. Both pass no message to taskFailed,
                        // so no second dialog follows their own.
                        if (passedTenuresCount == user.roles.size()) {
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .content(R.string.tenure_passed_desc)
                                    .positiveText(R.string.action_ok)
                                    .show();
                            showProgress(false);
                            taskFailed(null, null);
                        } else if (user.currentRole == null) {
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .title(R.string.unsupported_title)
                                    .content(R.string.unsupported_desc)
                                    .positiveText(R.string.action_ok)
                                    .show();
                            showProgress(false);
                            taskFailed(null, null);
                        } else {
                            // The current user must be set before trackCurrentUser, which reads
                            // its role's team.
                            User.setCurrentUser(user);
                            trackCurrentUser();
                            KOIPreference.put("user_email", user.email);
                            // Clear the cached leagues
                            KOIPreference.remove("leagues_hash_map_token");
                            // Opens the next screen and finishes this one, so Back does not return
                            // to login.
                            FilmListActivity.callMe(LoginActivity.this);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Team>> call, Throwable t) {
                        handleLoginFailure(t);
                    }
                });
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                handleLoginFailure(t);
            }
        });
    }

    /**
     * Shared failure handler for the login calls. A KOINetworkThrowable goes to taskFailed with no
     * message, so its dialog shows the check-your-email text. Any other throwable only toasts the
     * no-connection text and does not log out. Nothing happens once the activity is destroyed.
     */
    private void handleLoginFailure(Throwable t) {
        if (!isDestroyed()) {
            showProgress(false);
            if (t instanceof KOINetworkThrowable) {
                taskFailed((KOINetworkThrowable) t, null);
            } else {
                KOIToastUtils.toast(this, R.string.no_network_connection);
            }
        }
    }

    /**
     * Asks the server to reset the password for the typed email. The form is not locked and no
     * spinner is shown while the request runs.
     */
    @OnClick(R.id.password_reset_button)
    public void resetPassword() {
        boolean isEmailEntered = !TextUtils.isEmpty(mUsernameView.getText());
        if (isEmailEntered == false) {
            KOIToastUtils.toast(this, R.string.enter_email);
            return;
        }

        final Type type = new Type();
        type.type = 1;
        UserAPI.resetPassword(mUsernameView.getText().toString(), type).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isDestroyed()) {
                    // Only HTTP 200 counts as success; any other status, including other 2xx
                    // codes, shows the failure toast.
                    if (response.code() == 200) {
                        KOIToastUtils.toast(LoginActivity.this, R.string.password_reset_successful);
                    } else {
                        KOIToastUtils.toast(LoginActivity.this, R.string.password_reset_failed);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isDestroyed()) {
                    showProgress(false);
                    // A network error goes through taskFailed, which also logs out, with the
                    // reset-failed text as the dialog message.
                    if (t instanceof KOINetworkThrowable) {
                        taskFailed((KOINetworkThrowable) t, KOIResourceUtils.getString(R.string.password_reset_failed));
                    } else {
                        KOIToastUtils.toast(LoginActivity.this, R.string.no_network_connection);
                    }
                }
            }
        });
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    public void showProgress(final boolean show) {
        // When show is true, the spinner replaces the login button and the fields and checkbox are
        // disabled and unfocusable; false reverses each of these changes.
        mRememberCheckbox.setEnabled(!show);
        mLoginButton.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);

        mUsernameView.setEnabled(!show);
        mPasswordView.setEnabled(!show);
        mUsernameView.setFocusable(!show);
        mPasswordView.setFocusable(!show);
        mUsernameView.setFocusableInTouchMode(!show);
        mPasswordView.setFocusableInTouchMode(!show);
    }

    /**
     * Always clears progress and logs out. A dialog appears only when error or message is
     * non-null; it shows the message, or the check-your-email text when there is none.
     */
    private void taskFailed(KOINetworkThrowable error, String message) {
        showProgress(false);
        logout();

        if (error != null || message != null) {
            // The text goes through Html.fromHtml, so markup in a server description is rendered
            // rather than shown as tags.
            String error_message = message != null ? message : getString(R.string.check_your_email);
            new MaterialDialog.Builder(this)
                    .title(R.string.failed_to_sign_in)
                    .content(Html.fromHtml(error_message))
                    .positiveText(R.string.action_ok)
                    .show();
        }
        // Focus returns to the password field so it can be retyped.
        mPasswordView.requestFocus();
    }

    /**
     * Called during setup and by the timer task, which runs on the Timer's own background thread
     * rather than the main thread.
     */
    private void resetVersionClickCounter() {
        isVersionClicked = false;
        versionClickCount = 5;
    }

    /**
     * Fetches the league of the current role's team and identifies the user to KOIAnalytics with
     * the sport and league names. It needs a current user whose currentRole has a team, as set in
     * loadUserData. A failed fetch only prints the stack trace, and login goes on regardless.
     */
    @Override
    public void trackCurrentUser() {
        final User user = User.getCurrentUser();
        LeaguesAPI.get(user.currentRole.team.leagueId)
                .enqueue(new retrofit2.Callback<League>() {
                    @Override
                    public void onResponse(Call<League> call, Response<League> response) {
                        League league = response.body();
                        String leagueName = league.name;
                        String sport = Sport.getSportName(league.sportId);
                        KOIAnalytics.getInstance().identify(user, sport, leagueName);
                    }

                    @Override
                    public void onFailure(Call<League> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 0 with RESULT_OK. The debug_mode extra chooses between the
        // debug credentials and the remembered email, mirroring the two branches in onCreate.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            boolean debugModeEnabled = data.getBooleanExtra("debug_mode", false);
            if (debugModeEnabled) {
                mUsernameView.setText("tester@demo.example");
                mPasswordView.setText("PASSWORD_PLACEHOLDER");
            } else {
                mUsernameView.setText(KOIPreference.getString("login_email"));
                mRememberCheckbox.setChecked(KOIPreference.contains("login_email"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.version:
                //Open the environment screen after 5 clicks. Reset the counter 3 seconds after the first click.
                if (isVersionClicked) {
                    // Starting from 5, the first click sets the flag, drops the count to 4 and
                    // starts the timer. Clicks two to five count 3, 2, 1, 0, and the fifth opens
                    // EnvironmentActivity. A sixth click before the reset reaches -1 and opens
                    // nothing.
                    versionClickCount -= 1;
                    if (versionClickCount == 0) {
                        EnvironmentActivity.callMe(this);
                    }
                } else {
                    isVersionClicked = true;
                    versionClickCount -= 1;
                    // Each new window creates its own Timer, whose task fires once after 3000 ms.
                    mTimer = new Timer();
                    KOILogUtils.LOGD("KOI", "Timer Started!");
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            KOILogUtils.LOGD("KOI", "Timer Up!");
                            resetVersionClickCounter();
                        }
                    }, 3000L);
                }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending reset so the timer thread does not outlive the screen.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }
}
