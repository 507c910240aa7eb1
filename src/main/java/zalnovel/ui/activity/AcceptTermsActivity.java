/*
 * Fetches the user's terms and shows them for acceptance when needed. start calls the terms
 * endpoint off the main thread and reports through TermsListener. The caller then launches this
 * screen with the Terms parcelled under the extra, and the accept button posts the terms id before
 * returning.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.TermsService;
import app.util.JsonMapper;

import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Terms;
import zalnovel.zema.R;

/**
 * Shows the terms of the extra "com.zalnovel.AcceptTermsActivity"; accepting answers 123,
 * refusing 321.
 */
public class AcceptTermsActivity extends AppCompatActivity {

	public interface TermsListener {
		void onNoTermsRequired();

		void onTermsRequired(Terms terms);
	}

	// required when they have a text the user has not accepted yet
	public static void start(Context context, TermsListener listener) {
		Context app = context.getApplicationContext();
		// The Jackson converter with the shared mapper reads the Terms; a failed call or exception
		// reaches the callback as null and counts as no terms required.
		Background.run(() -> ApiFactory.create(TermsService.class, app, JacksonConverterFactory.create(JsonMapper.get())).getTerms().execute().body(), terms -> {
			if (terms != null && !TextUtils.isEmpty(terms.getText()) && !terms.isAccepted()) {
				listener.onTermsRequired(terms);
			} else {
				listener.onNoTermsRequired();
			}
		});
	}

	private Terms terms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_terms);
		terms = getIntent().getParcelableExtra("com.zalnovel.AcceptTermsActivity");
		((TextView) findViewById(R.id.terms_text)).setText(terms.getText());
		findViewById(R.id.accept_button).setOnClickListener(v -> accept());
		findViewById(R.id.refuse_button).setOnClickListener(v -> {
			// Refusing sets the result with no data.
			setResult(321);
			finish();
		});
	}

	private void accept() {
		JsonObject payload = new JsonObject();
		payload.addProperty("id", terms.getId());
		// Sends {"id": terms id}. Only a successful response closes the screen; a failed response
		// or an exception (null) keeps it open with an error toast so the user can try again.
		Background.run(() -> ApiFactory.create(TermsService.class, this).acceptTerms(payload).execute().isSuccessful(), accepted -> {
			if (Boolean.TRUE.equals(accepted)) {
				setResult(123);
				finish();
			} else {
				Toast.makeText(this, R.string.error_default, Toast.LENGTH_LONG).show();
			}
		});
	}
}
