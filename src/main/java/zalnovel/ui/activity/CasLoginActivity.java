/*
 * Sign-in form that AwesomeLoginActivity starts for result under REQUEST_CAS_LOGIN. The title
 * names the CasInfo provider and falls back to "CAS/SSO" when the extra or its name is absent.
 * Submitting posts the typed e-mail and password to LoginApi.casLogin off the main thread and
 * returns the reply's "ticket" field with RESULT_OK.
 */
package zalnovel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.LoginApi;
import app.api.model.CasInfo;

import retrofit2.Response;

import zalnovel.zema.R;

/**
 * Stands in for the network's sign-in service: e-mail and password give a ticket, returned under
 * "cas_login_session_id".
 */
public class CasLoginActivity extends AppCompatActivity {

	public static void start(Activity activity, CasInfo info) {
		activity.startActivityForResult(new Intent(activity, CasLoginActivity.class).putExtra("cas_info", info), AwesomeLoginActivity.REQUEST_CAS_LOGIN);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_form);
		CasInfo info = getIntent().getParcelableExtra("cas_info");
		String provider = info == null || TextUtils.isEmpty(info.getProviderName()) ? "CAS/SSO" : info.getProviderName();
		setTitle(getString(R.string.login_with_cas, provider));
		EditText email = findViewById(R.id.form_email);
		EditText password = findViewById(R.id.form_password);
		// Each tap starts a new request; the screen stays open until one of them returns a ticket.
		findViewById(R.id.form_submit).setOnClickListener(v -> {
			JsonObject credentials = new JsonObject();
			credentials.addProperty("email", email.getText().toString());
			credentials.addProperty("password", password.getText().toString());
			Background.run(() -> {
				Response<JsonObject> response = ApiFactory.create(LoginApi.class, this).casLogin(credentials).execute();
				// Only a successful response is read. A body without "ticket" throws inside the
				// request, and Background turns that into null, so both kinds of failure show the
				// not-authorized toast.
				return response.isSuccessful() ? response.body().get("ticket").getAsString() : null;
			}, ticket -> {
				if (ticket == null) {
					Toast.makeText(this, R.string.error_login_not_authorized, Toast.LENGTH_LONG).show();
				} else {
					setResult(RESULT_OK, new Intent().putExtra("cas_login_session_id", ticket));
					finish();
				}
			});
		});
	}
}
