/*
 * Reuses the sign-in form layout with the password field hidden and the submit button relabelled.
 * A tap posts {"email": text} to LoginApi.resetPassword off the main thread. Success shows a
 * confirmation toast and closes the screen. A failed response or an exception (null) shows the
 * default error and keeps the form open for another try.
 */
package zalnovel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.LoginApi;

import zalnovel.zema.R;

/**
 * Asks the current network to send a password reset to the e-mail typed.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ForgotPasswordActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_form);
		setTitle(R.string.forgot_password);
		findViewById(R.id.form_password).setVisibility(View.GONE);
		EditText email = findViewById(R.id.form_email);
		Button send = findViewById(R.id.form_submit);
		send.setText(R.string.reset_password);
		send.setOnClickListener(v -> {
			JsonObject body = new JsonObject();
			body.addProperty("email", email.getText().toString());
			Background.run(() -> ApiFactory.create(LoginApi.class, this).resetPassword(body).execute().isSuccessful(), sent -> {
				// Boolean.TRUE.equals treats the null that Background delivers after an exception
				// as failure instead of unboxing it.
				boolean done = Boolean.TRUE.equals(sent);
				Toast.makeText(this, done ? R.string.reset_password_sent : R.string.error_default, Toast.LENGTH_LONG).show();
				if (done) {
					finish();
				}
			});
		});
	}
}
