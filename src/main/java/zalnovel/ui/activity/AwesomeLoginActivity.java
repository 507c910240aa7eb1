/*
 * Runs the login screen. onPostCreate wires the listeners and calls fetchAuthToken(false), which
 * asks AccountManager for the stored account's token or, with no account, starts
 * LoginService.connect. Email login and CAS login share one LoginService callback. saveAccount
 * stores the resulting account and token, then waits until cleanupThread is null before reading
 * accounts again. resolveStartup loads either the network list or the user; loadUser leads to
 * loadTheme, which leads to a background prefetch, an optional fingerprint offer and
 * goToNextScreen. The helper callbacks share progressDialog, handler and cleanupThread, and
 * handler exists only once onPostCreate has run.
 */
package zalnovel.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import app.CasConfig;
import app.api.model.CasInfo;
import app.posts.LoginService;
import app.posts.NetworkService;
import app.posts.PrefetchService;
import app.posts.UserService;
import app.ui.dialog.FingerprintDialog;
import app.util.ErrorLogger;
import app.util.EventTracker;
import app.util.KeyboardUtils;
import app.util.SessionManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Network;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.view.TransitionImageView;
import zalnovel.zema.R;

/**
 * Login screen. With an account of type "zalnovel.zema" it fetches that account's token. With
 * none, it starts LoginService.connect. Network, user and theme are then loaded in turn before
 * moving on to the terms or posts screen.
 */
public class AwesomeLoginActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult switches on; each must be distinct, or a result would
	 * land in the wrong case.
	 */
	private static final int REQUEST_CHOOSE_NETWORK = 1;
	static final int REQUEST_CAS_LOGIN = 152;
	static final int REQUEST_TERMS = 2;

	TransitionImageView animatableView;

	View companyLogo;

	private View innerLogoView;

	private TextView welcomeMessage;

	private View welcomeMessageAnchor;

	private View bottomLoginContainer;

	Button loginButton;

	private TextView errorMessage;

	private EditText networkField;

	EditText emailField;

	TextInputLayout passwordField;

	private TextView auxButton;

	private Switch networkSwitch;

	private View networkZalnovel;

	View networkContainer;

	View authContainer;

	private View loginEnterContainer;

	View findYourUrl;

	private View forgotPassword;

	/**
	 * Each showLoginAnimation call replaces this SpringSystem, and animateLogoSpring creates its
	 * spring from it, so it must be set before that method runs.
	 */
	SpringSystem animator;

	/**
	 * Created in onPostCreate on the main thread. initInBackground posts back through it, and
	 * animateView, retryShowLoginAnimation and tryFingerprintLogin delay work on it, so none of
	 * them may run before onPostCreate.
	 */
	private Handler handler;

	AccountManager accountManager;

	/**
	 * The first account of type zalnovel.zema, set by fetchAuthToken just before the token
	 * request.
	 */
	Account account;

	/**
	 * Filled by loadUser from UserService; null until then.
	 */
	User user;

	/**
	 * Passed to CasLoginActivity.start by the aux button once its tag is 2, and by the CAS error
	 * dialog in showError.
	 */
	CasInfo casInfo;

	/**
	 * Set by startCleanupThread. While it is non-null, awaitCleanupThenCheckAccount keeps polling
	 * instead of fetching the token.
	 */
	Thread cleanupThread;

	/**
	 * One shared loading dialog. connectToNetwork, login and loginWithCas each show one into this
	 * field; dismissProgressDialog closes it and clears the field. Showing another overwrites the
	 * reference to the first.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Each of these callbacks is created once per activity and holds this activity, so
	 * AccountManager, LoginService and the fingerprint dialog can report back into it.
	 */
	private AccountManagerCallback<Bundle> accountCallback = new AuthTokenCallback(this);

	private final LoginService.Callback loginCallback = new LoginResultCallback(this);

	private FingerprintDialog.Listener fingerprintListener = new FingerprintEnrollListener(this);

	/**
	 * Polls every 200 ms until cleanupThread is null, then checks accounts with justSaved true, so
	 * a missing account does not start a second connect. Example: if the thread clears at 450 ms,
	 * the checks at 0, 200 and 400 ms repost, and the token fetch runs at about 600 ms.
	 */
	private void awaitCleanupThenCheckAccount() {
		if (cleanupThread == null) {
			fetchAuthToken(true);
		} else {
			// A new Handler binds to the calling thread's looper, so this method must run on a
			// looper thread such as the main thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					awaitCleanupThenCheckAccount();
				}
			}, 200);
		}
	}

	private void showLoginAnimation() {
		// When the logo is GONE the whole entry animation is skipped, including showing the aux
		// button.
		if (companyLogo.getVisibility() == View.GONE) {
			return;
		}
		animator = SpringSystem.create();
		animateLogoSpring();
		// The anchor moves with multiplier 50 when the welcome text fits on one line and with 20
		// otherwise. getLineCount returns 0 before layout, so an early call uses 20.
		boolean singleLineWelcome = welcomeMessage.getLineCount() == 1;
		// Views start in delay order: logo interior at 200 ms, welcome text and anchor at 220 ms,
		// bottom container at 700 ms, and the entry container last at 1100 ms with its own
		// listener.
		animateView(innerLogoView, 28, 200, null);
		animateView(welcomeMessage, 20, 220, null);
		animateView(welcomeMessageAnchor, singleLineWelcome ? 50 : 20, 220, null);
		animateView(bottomLoginContainer, 20, 700, null);
		// The aux button appears only when a CAS configuration exists.
		if (CasConfig.instance != null) {
			auxButton.setVisibility(View.VISIBLE);
		}
		animateView(loginEnterContainer,
				getResources().getInteger(R.integer.multiplier_bottom_login_container), 1100, new LoginContainerAnimationListener(this));
	}

	private void retryShowLoginAnimation() {
		// Runs after CAS is cancelled or not used: it waits one second on handler, then replays
		// the entry animation.
		handler.postDelayed(() -> showLoginAnimation(), 1000);
	}

	/**
	 * Waits for the theme of the current network, retrying up to 20 times; then resets the network.
	 */
	final void loadTheme() {
		// Thread.sleep blocks the calling thread between tries, so a call can take up to 20 × 300
		// ms = 6 s. An interruption is only printed, and the loop goes on.
		Network network = CurrentNetworkProvider.getCurrentNetwork(this);
		if (network != null) {
			for (int i = 0; i < 20; i++) {
				final Theme theme = Theme.fromNetwork(network);
				if (theme != null) {
					CurrentNetworkProvider.setTheme(theme);
					// The first theme found is stored, and control passes to initInBackground,
					// returning before the error path below.
					initInBackground();
					return;
				} else {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// With no current network, or no theme after the tries, this resets the network and
		// restarts the app.
		ErrorLogger.log(new Exception("loadTheme Splash"));
		showErrorAndReset(getString(R.string.error_networkSelection));
	}

	final void loadUser() {
		// A cached user is saved as the current user and the flow goes straight to loadTheme.
		// Otherwise UserService.fetchUser continues through UserLoadCallback, which gets an
		// exception created here.
		user = UserService.getUser(getApplicationContext());
		if (user != null) {
			CurrentNetworkProvider.saveCurrentUser(getApplicationContext(), user);
			loadTheme();
		} else {
			final Exception exception = new Exception("loadUser UserService Splash");
			UserService.fetchUser(this, true, new UserLoadCallback(this, exception));
		}
	}

	final void loginWithEmail() {
		// Connectivity is checked first. login is called only when both the email and the password
		// fields are non-empty.
		if (KeyboardUtils.isNetworkAvailable(this)) {
			if (TextUtils.isEmpty(passwordField.getEditText().getText()) ||
					TextUtils.isEmpty(emailField.getText())) {
			} else {
				// passwordField is a TextInputLayout, so its text is read through the EditText it
				// wraps.
				login(emailField.getText().toString(), passwordField.getEditText().getText().toString());
			}
		} else {
			showError(getString(R.string.warning_networkRequired));
		}
	}

	private void connectToNetwork() {
		// Clears any old error, then stops early when there is no connectivity or the field is
		// blank, so the loading dialog appears only when a request will be made.
		showError(null);
		if (!KeyboardUtils.isNetworkAvailable(this)) {
			showError(getString(R.string.warning_networkRequired));
			return;
		}

		if (TextUtils.isEmpty(networkField.getText().toString().trim())) {
			return;
		}

		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_message), true, false);
		// Without the switch checked, the field only holds the subdomain
		String url =  "https://" + networkField.getText().toString().trim() + (networkSwitch.isChecked() ? "" : ".workspace.example");

		CurrentNetworkProvider.setBaseUrl(url);

		LoginService.connect(this, new NetworkConnectCallback(this));
	}


	private void applyNetworkSettings() {
		// Sends the stored network id to LoginService. SetNetworkCallback goes on to loadUser on
		// success or resets on error, logging the exception created here.
		final Exception exception = new Exception("setNetwork LoginService Splash");
		String url = CurrentNetworkProvider.getNetworkId(this);
		LoginService.setNetwork(this, url, new SetNetworkCallback(this, exception));
	}

	private void offerFingerprintEnrollment() {
		FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(this);
		// dismissProgressDialog runs first and short-circuits the check. If no dialog was showing
		// or the activity is finishing, enrolment is not offered and the flow goes straight to the
		// terms screen. A non-null passwordField tag also skips the offer.
		if (dismissProgressDialog() && fingerprintManagerCompat.hasEnrolledFingerprints() && fingerprintManagerCompat.isHardwareDetected()
				&& passwordField.getTag() == null) {
			new AlertDialog.Builder(AwesomeLoginActivity.this).setTitle(R.string.want_add_fingerprint)
					.setMessage(R.string.want_add_fingerprint_desc).setCancelable(false)
					.setPositiveButton(R.string.yes, (dialog, which) -> showFingerprintPrompt())
					.setNegativeButton(R.string.no, (dialog, which) -> goToNextScreen(true)).show();
		} else {
			goToNextScreen(true);
		}
	}

	private void initInBackground() {
		// The prefetch runs on a pooled worker thread, off the main thread. The next step is
		// posted back through handler because dialogs must be shown on the UI thread.
		Executors.newCachedThreadPool().execute(() -> {
			PrefetchService.prefetch(getApplicationContext());
			handler.post(() -> offerFingerprintEnrollment());
		});

	}

	private void tryFingerprintLogin() {
		FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(this);
		// Needs hardware, enrolled prints and the feature turned on. If showing the dialog fails,
		// it tries once more after 2 s and ignores that second result.
		if (fingerprintManagerCompat.isHardwareDetected() && fingerprintManagerCompat.hasEnrolledFingerprints()
				&& FingerprintDialog.isEnabled(this) && !showFingerprintDialog()) {
			// The dialog could not be shown yet, try again later
			handler.postDelayed(() -> showFingerprintDialog(), 2000);
		}
	}

	private void loadNetworks() {
		// NetworkListCallback passes the list to onNetworksLoaded, or turns the error status into
		// a reset, restart or exit.
		NetworkService.loadNetworks(this, new NetworkListCallback(this));
	}

	private void startCleanupThread() {
		// awaitCleanupThenCheckAccount waits on this field becoming null before it fetches the
		// token.
		cleanupThread = new CleanupThread(this);
		cleanupThread.setName("clean");
		cleanupThread.start();
	}

	private void setupAuxButton() {
		auxButton.setOnClickListener(this);
		// Tag 1 is the aux button's default state, in which a click does nothing; handleCasInfo
		// switches it to 2 so a click opens CAS login. The tag must be an Integer because
		// onAuxButtonClicked casts it.
		auxButton.setTag(1);
	}

	private void setupFindUrlButton() {
		findYourUrl
				.setOnClickListener(v -> {
					// A new bottom sheet is inflated on each click, and its cancel button closes
					// only that sheet.
					final BottomSheetDialog dialog = new BottomSheetDialog(AwesomeLoginActivity.this);
					dialog.setContentView(R.layout.fragment_find_my_url);
					dialog.findViewById(R.id.cancel).setOnClickListener(v1 -> {
						dialog.cancel();
					});
					dialog.show();
				});
	}

	private void setupForgotPassword() {
		forgotPassword.setOnClickListener(v -> ForgotPasswordActivity.start(AwesomeLoginActivity.this));
	}

	/**
	 * onClick reads networkContainer's visibility to choose what the login button does, so the
	 * visibility set here decides between connecting and logging in.
	 */
	private void updateLoginMode() {
		if (isSecondStep()) {
			loginButton.setText(R.string.next);
			networkContainer.setVisibility(View.VISIBLE);
			findYourUrl.setVisibility(View.VISIBLE);
			authContainer.setVisibility(View.GONE);
		} else {
			loginButton.setText(R.string.button_login);
			networkContainer.setVisibility(View.GONE);
			findYourUrl.setVisibility(View.GONE);
			authContainer.setVisibility(View.VISIBLE);
		}
	}

	private void setupNetworkSwitch() {
		// In full-URL mode the fixed domain suffix view is hidden, matching connectToNetwork,
		// which appends the suffix only when the switch is off.
		networkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				networkZalnovel.setVisibility(View.GONE);
				networkField.setHint(R.string.textview_network_full);
			} else {
				networkZalnovel.setVisibility(View.VISIBLE);
				networkField.setHint(R.string.textview_network);
			}
		});
	}

	final void checkExistingAccount() {
		// With a stored account, the screen finishes and a cleanup thread starts; finish does not
		// stop the rest of this method. Only with no account is the login button wired and
		// fingerprint login tried.
		Account[] accounts = accountManager.getAccountsByType("zalnovel.zema");
		if (accounts.length > 0) {
			finish();
			startCleanupThread();
		} else {
			loginButton.setOnClickListener(this);
			tryFingerprintLogin();
		}
	}

	/**
	 * Dismisses the progress dialog if it is showing.
	 *
	 * @return true if a dialog was dismissed
	 */
	final boolean dismissProgressDialog() {
		// Does nothing while the activity is finishing. offerFingerprintEnrollment treats the
		// false result as having no dialog and skips the offer.
		if (progressDialog != null && !isFinishing()) {
			progressDialog.dismiss();
			progressDialog = null;
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case REQUEST_CHOOSE_NETWORK: {
				if (resultCode == RESULT_OK) {
					// With RESULT_OK, data is read without a null check. A missing or empty
					// network id finishes the screen; a real id renews the token for that network.
					final String netId = data.getStringExtra("nid");
					if (netId != null && !netId.isEmpty()) {
						renewTokenForNetwork(netId);
					} else {
						finish();
					}
				} else {
					ErrorLogger.log(new Exception("onActivityResult CHOOSE_NETWORK Splash"));
					showErrorAndReset(getString(R.string.error_networkSelection));
				}
				break;
			}

			case REQUEST_TERMS: {
				// Result 321 from the terms screen shows an error and resets; 123 moves on to the
				// posts screen. Any other code is ignored.
				switch (resultCode) {
					case 321:
						showErrorAndReset(getString(R.string.terms_error));
						break;
					case 123:
						goToNextScreen(false);
						break;
				}
				break;
			}
			case REQUEST_CAS_LOGIN: {
				if (resultCode == RESULT_OK) {
					// After a cancelled CAS login, the entry animation replays after one second;
					// other result codes do nothing.
					final String ticket = data.getStringExtra("cas_login_session_id");
					loginWithCas(ticket);
				} else if (resultCode == RESULT_CANCELED) {
					retryShowLoginAnimation();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (isSecondStep()) {
			updateLoginMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button: {
				// The same button connects to the network while the network container is visible,
				// and submits the credentials otherwise.
				if (networkContainer.getVisibility() == View.VISIBLE) {
					connectToNetwork();
				} else {
					loginWithEmail();
				}
				break;
			}
			case R.id.aux_button: {
				onAuxButtonClicked();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only binds views here; the listeners and the token check are set up in onPostCreate.
		setContentView(R.layout.activity_awsome_login);
		animatableView = findViewById(R.id.animatable_view);
		companyLogo = findViewById(R.id.company_logo);
		innerLogoView = findViewById(R.id.inner_logo_view);
		welcomeMessage = findViewById(R.id.wellcome_message);
		welcomeMessageAnchor = findViewById(R.id.welcome_message_anchor);
		bottomLoginContainer = findViewById(R.id.bottom_login_container);
		loginButton = findViewById(R.id.login_button);
		errorMessage = findViewById(R.id.error_message);
		networkField = findViewById(R.id.network_field);
		emailField = findViewById(R.id.email_field);
		passwordField = findViewById(R.id.password_field);
		auxButton = findViewById(R.id.aux_button);
		networkSwitch = findViewById(R.id.network_switch);
		networkZalnovel = findViewById(R.id.network_zalnovel);
		networkContainer = findViewById(R.id.network_container);
		authContainer = findViewById(R.id.auth_container);
		loginEnterContainer = findViewById(R.id.login_enter_container);
		findYourUrl = findViewById(R.id.find_your_url);
		forgotPassword = findViewById(R.id.forgot_password);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// handler is created before any setup that may post to it. The token check comes last so
		// views and listeners are ready when its callbacks arrive.
		handler = new Handler();
		updateLoginMode();
		setupNetworkSwitch();
		setupAuxButton();
		setupFindUrlButton();
		setupForgotPassword();
		fetchAuthToken(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Tracks with a null user because no user is known yet on this screen.
		EventTracker.track(this, (User) null, null);
	}

	void fetchAuthToken(boolean justSaved) {
		// Only the first account of the type is used. getAuthToken with notifyAuthFailure false
		// runs asynchronously and reports to accountCallback on the main thread, since no handler
		// is given. With no account, justSaved true suppresses a new connect, and false starts one
		// through StartupLoginCallback.
		accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType("zalnovel.zema");
		if (accounts.length > 0) {
			account = accounts[0];
			accountManager.getAuthToken(account, "Full Access", null, false, accountCallback, null);
		} else {
			if (!justSaved) {
				LoginService.connect(this, new StartupLoginCallback(this));
			}
		}
	}

	private void renewTokenForNetwork(String networkUrl) {
		// The chosen network is set before the renewal, so NetworkService renews against it.
		// Failure shows an error and restarts the app with the network cleared.
		CurrentNetworkProvider.setNetwork(this, networkUrl);
		NetworkService.renewToken(AwesomeLoginActivity.this, renewed -> {
			if (renewed) {
				applyNetworkSettings();
			} else {
				showErrorAndReset(getString(R.string.error_renewToken));
			}
		});
	}

	final void showError(@Nullable String error) {
		// When CAS is configured and the email field holds casUser (set by loginWithCas), errors
		// appear in a dialog whose OK reopens CAS login. Otherwise the inline label is used: null
		// hides it, and INVISIBLE keeps its layout space.
		if (CasConfig.instance != null && error != null && emailField.getText().toString().equals("casUser")) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.error_title)
					.setMessage(error)
					.setPositiveButton(R.string.ok, (d, which) -> {
						d.dismiss();
						CasLoginActivity.start(this, casInfo);
					})
					.show();
		} else {
			if (error == null) {
				errorMessage.setVisibility(View.INVISIBLE);
			} else {
				errorMessage.setText(error);
				errorMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean showFingerprintDialog() {
		// Returns false instead of throwing when the dialog cannot be shown, so
		// tryFingerprintLogin can schedule a retry.
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FingerprintDialog fingerprintDialog = FingerprintDialog.newInstance(new FingerprintLoginListener(this));
			fingerprintDialog.show(fragmentManager, FingerprintDialog.class.getName());

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void animateLogoSpring() {
		Spring spring = animator.createSpring();
		spring.setSpringConfig(new SpringConfig(200, 15));
		// Half the view height, in integer division, minus the container dimension. For example, a
		// height of 1201 px and a dimension of 160 px give 600 − 160 = 440 px. The spring has
		// tension 200 and friction 15 and runs toward 20.
		float translateMax = animatableView.getHeight() / 2 - getResources().getDimension(R.dimen.awesome_logo_view_container);
		boolean moreScaleUp = getResources().getBoolean(R.bool.more_scale_up_dps);
		// Screens whose more_scale_up_dps flag is set get scales 0.22 × 0.18; others get 0.3 ×
		// 0.25.
		double scaleX = moreScaleUp ? 0.22 : 0.3;
		double scaleY = moreScaleUp ? 0.18 : 0.25;
		spring.addListener(new LogoSpringListener(this, scaleX, scaleY, translateMax));
		spring.setEndValue(20);
	}

	private void showFingerprintPrompt() {
		// Uses fingerprintListener, the enrolment listener, whereas showFingerprintDialog builds a
		// login listener.
		FingerprintDialog.newInstance(fingerprintListener).show(getSupportFragmentManager(), FingerprintDialog.class.getName());
	}

	private void onAuxButtonClicked() {
		// The cast needs setupAuxButton to have set an Integer tag. Tag 2 opens CAS login with
		// casInfo; tag 1 does nothing.
		switch ((Integer) auxButton.getTag()) {
			case 1: {
				break;
			}
			case 2: {
				CasLoginActivity.start(AwesomeLoginActivity.this, casInfo);
				break;
			}
		}
	}

	private boolean isSecondStep() {
		return false;
	}

	final void resolveStartup() {
		final String urlNet = CurrentNetworkProvider.getBaseUrl(this);
		// A missing, empty or default base URL loads the network list. Any other URL goes straight
		// to loading the user.
		if (urlNet == null || urlNet.isEmpty()
				|| urlNet.equals("https://company.workspace.example")) {
			loadNetworks();
		} else {
			loadUser();
		}
	}

	/**
	 * Shows the error and resets the current network.
	 *
	 * @param error String
	 */
	void showErrorAndReset(String error) {
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		// Clears the stored network before SessionManager restarts the app.
		CurrentNetworkProvider.setNetwork(this, (String) null);
		SessionManager.restartApp(this, true);
	}

	/**
	 * Opens the terms screen when needReset is set, else the posts screen.
	 */
	void goToNextScreen(final boolean needReset) {
		if (needReset) {
			// With needReset set, terms acceptance comes first and TermsAcceptedCallback takes
			// over. Otherwise PostsActivity opens with CLEAR_TOP and this screen finishes. The
			// needReset extra comes from LoginService.needsReset, not from the parameter.
			AcceptTermsActivity.start(getApplicationContext(), new TermsAcceptedCallback(this));
		} else {
			Intent intent = new Intent(AwesomeLoginActivity.this, PostsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("needReset", LoginService.needsReset());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * @param status  int
	 * @return the error message for the status
	 */
	String errorMessageForCode(final int status) {
		final String errorMessage;
		// 401 and 403 both map to not authorized, 404 to the login error and -2 to a poor
		// connection. Any other status, for example 500, takes its resource from SessionManager.
		switch (status) {
			case 401:
			case 403: {
				errorMessage = getString(R.string.error_login_not_authorized);
				break;
			}
			case 404: {
				errorMessage = getString(R.string.error_login);
				break;
			}
			case -2 : {
				errorMessage = getString(R.string.error_poorConnection);
				break;
			}
			default: {
				errorMessage = getString(SessionManager.errorMessageRes(status));
			}
		}
		return errorMessage;
	}

	/**
	 * Shows the "message" of the response body, or a default upgrade message.
	 *
	 * @param responseBody String
	 */
	void showServerError(String responseBody) {
		String message = null;
		try {
			// A null or non-JSON body, or one without a string message, makes this throw. The
			// exception is printed and the default upgrade message is shown.
			message = new JSONObject(responseBody).getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		showError(message == null ? getString(R.string.error_upgrade_required) : message);
	}

	/**
	 * @param ticket String
	 */
	private void loginWithCas(@NonNull String ticket) {
		// The casUser text is the marker showError checks to send errors back to the CAS screen.
		emailField.setText("casUser");
		emailField.setTag(true);
		progressDialog = ProgressDialog.show(AwesomeLoginActivity.this, "", getString(R.string.loading_message), true, false);
		LoginService.loginWithCas(AwesomeLoginActivity.this, ticket, loginCallback);
	}

	/**
	 * Returns the "error" of the JSON body, or the default message.
	 *
	 * @param defaultMessage String
	 * @param body String
	 */
	final String extractErrorMessage(@NonNull String defaultMessage, @Nullable String body) {
		if (!TextUtils.isEmpty(body)) {
			try {
				JSONObject json = new JSONObject(body);
				// An empty or unparsable body, or an empty error value, keeps the default. For
				// example, {"error":"locked"} returns locked.
				if (json.has("error") && !TextUtils.isEmpty(json.getString("error"))) {
					defaultMessage = json.getString("error");
				}
			} catch (Exception e) {
			}
		}
		return defaultMessage;
	}

	/**
	 * @param email String
	 * @param password String
	 */
	public void login(String email, String password) {
		// This shares loginCallback with CAS login. The button is disabled and the error
		// cleared before the request.
		loginButton.setEnabled(false);
		showError(null);

		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading_message), true, false);

		LoginService.login(this, email, password, loginCallback);
	}

	/**
	 * @param view View
	 * @param verticalMultiplier int
	 * @param delay long
	 * @param listener SpringListener
	 */
	private void animateView(@NonNull View view, int verticalMultiplier, long delay, @Nullable SpringListener listener) {
		// Each view gets a ViewAnimationRunnable posted after delay ms, so the call returns at
		// once and views start in delay order.
		handler.postDelayed(new ViewAnimationRunnable(this, listener, view, verticalMultiplier), delay);
	}

	/**
	 * Opens the CAS login when the info is of type SSO.
	 *
	 * @param info CasInfo
	 */
	void handleCasInfo(@Nullable CasInfo info) {
		// A null info or a non-SSO type replays the entry animation. For SSO, the CAS screen opens
		// right away and the aux button is relabelled with the provider name, or CAS/SSO when
		// there is none, and tagged 2.
		if (info != null && info.getLoginType().equals("SSO")) {
			CasLoginActivity.start(this, info);
			if (!TextUtils.isEmpty(info.getProviderName())) {
				auxButton.setText(getString(R.string.login_with_cas, info.getProviderName()));
			} else {
				auxButton.setText(getString(R.string.login_with_cas, "CAS/SSO"));
			}
			auxButton.setTag(2);
		} else {
			retryShowLoginAnimation();
		}
	}

	/**
	 * Renews the token for the default network.
	 *
	 * @param networks ArrayList<Network>
	 */
	void onNetworksLoaded(ArrayList<Network> networks) {
		renewTokenForNetwork("https://company.workspace.example");
	}

	/**
	 *  Save Account (Logged)
	 *
	 */
	void saveAccount(Intent intent) {
		final String email = emailField.getText().toString();
		// The email is kept in the prefs_noLoginRelated file under pref_login.
		getSharedPreferences("prefs_noLoginRelated", Context.MODE_PRIVATE).edit().putString("pref_login", email).apply();
		// Account name, password, type, renew token and auth token all come from the login
		// result's intent extras.
		final String accountName = intent.getStringExtra("authAccount");
		final String accountPassword = intent.getStringExtra("USER_PASS");
		final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
		final Bundle data = new Bundle();
		data.putString("email", email);
		data.putString("PARAM_RENEW_TOKEN", intent.getStringExtra("PARAM_RENEW_TOKEN"));
		final String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);

		// The account must exist before setAuthToken, which caches the Full Access token that
		// fetchAuthToken later requests.
		accountManager.addAccountExplicitly(account, accountPassword, data);
		accountManager.setAuthToken(account, "Full Access", authToken);

		// Waits for any cleanup thread before reading accounts again with justSaved true.
		awaitCleanupThenCheckAccount();
	}
}
