/*
 * Connects LoginActivity's view fields and click handlers to the inflated layout, and later
 * releases them. bind looks up each id in source through the finder, casts the view to the field's
 * type and stores it on the target. The login and password-reset buttons also get listeners that
 * call generateAuthCode and resetPassword. unbind nulls each of the fourteen fields that bind set,
 * so bind must run before the fields are used.
 */
package com.eldavex.coach.pages;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.eldavex.coach.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout without one of these ids makes binding fail,
   * naming the quoted field, rather than leaving that field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.username, "field 'mUsernameView'");
    target.mUsernameView = finder.castView(view, R.id.username, "field 'mUsernameView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.login_progress, "field 'mProgressView'");
    // No cast here, because mProgressView is declared as a plain View and the found view is stored
    // as is.
    target.mProgressView = view;
    view = finder.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'generateAuthCode'");
    target.mLoginButton = finder.castView(view, R.id.login_button, "field 'mLoginButton'");
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run on the main thread, so a fast double tap does not call generateAuthCode twice. The
    // listener is set on the same view object stored in mLoginButton.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.generateAuthCode();
      }
    });
    view = finder.findRequiredView(source, R.id.remember_me, "field 'mRememberCheckbox'");
    target.mRememberCheckbox = finder.castView(view, R.id.remember_me, "field 'mRememberCheckbox'");
    view = finder.findRequiredView(source, R.id.extra_label, "field 'mLabelView'");
    target.mLabelView = finder.castView(view, R.id.extra_label, "field 'mLabelView'");
    view = finder.findRequiredView(source, R.id.password_reset_button, "field 'mPasswordResetButton' and method 'resetPassword'");
    target.mPasswordResetButton = finder.castView(view, R.id.password_reset_button, "field 'mPasswordResetButton'");
    // The reset button gets the same debouncing and calls resetPassword.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.resetPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.version, "field 'mVersionView'");
    target.mVersionView = finder.castView(view, R.id.version, "field 'mVersionView'");
    view = finder.findRequiredView(source, R.id.login_contents, "field 'logInContents'");
    target.logInContents = finder.castView(view, R.id.login_contents, "field 'logInContents'");
    view = finder.findRequiredView(source, R.id.whole_logo, "field 'wholeLogo'");
    target.wholeLogo = finder.castView(view, R.id.whole_logo, "field 'wholeLogo'");
    view = finder.findRequiredView(source, R.id.circle, "field 'circle'");
    target.circle = finder.castView(view, R.id.circle, "field 'circle'");
    view = finder.findRequiredView(source, R.id.frontbar, "field 'frontBar'");
    target.frontBar = finder.castView(view, R.id.frontbar, "field 'frontBar'");
    view = finder.findRequiredView(source, R.id.middlebar, "field 'middleBar'");
    target.middleBar = finder.castView(view, R.id.middlebar, "field 'middleBar'");
    view = finder.findRequiredView(source, R.id.k, "field 'kBar'");
    target.kBar = finder.castView(view, R.id.k, "field 'kBar'");
  }

  /**
   * Only the references are dropped; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mUsernameView = null;
    target.mPasswordView = null;
    target.mProgressView = null;
    target.mLoginButton = null;
    target.mRememberCheckbox = null;
    target.mLabelView = null;
    target.mPasswordResetButton = null;
    target.mVersionView = null;
    target.logInContents = null;
    target.wholeLogo = null;
    target.circle = null;
    target.frontBar = null;
    target.middleBar = null;
    target.kBar = null;
  }
}
