package zalnovel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.TermsService;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Terms;
import zalnovel.zema.R;

/**
 * Shows the terms given in the extra "com.zalnovel.AcceptTermsActivity". Accepting posts them as
 * accepted and answers 123; refusing answers 321.
 */
public class AcceptTermsActivity extends AppCompatActivity {

	public interface TermsListener {
		void onNoTermsRequired();

		void onTermsRequired(Terms terms);
	}

	/**
	 * Asks the server for the network's terms. They are required when there is a text the user
	 * has not accepted yet; no terms or a failed request need nothing. The listener runs on the
	 * main thread.
	 */
	public static void start(@NonNull Context context, @NonNull TermsListener listener) {
		Context app = context.getApplicationContext();
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Executors.newSingleThreadExecutor().execute(() -> {
			Terms terms = null;
			try {
				Response<Terms> response = ApiFactory.create(TermsService.class, app, JacksonConverterFactory.create(JsonMapper.get())).getTerms().execute();
				terms = response.isSuccessful() ? response.body() : null;
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
			Terms found = terms;
			mainHandler.post(() -> {
				if (found != null && !TextUtils.isEmpty(found.getText()) && !found.isAccepted()) {
					listener.onTermsRequired(found);
				} else {
					listener.onNoTermsRequired();
				}
			});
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
			setResult(321);
			finish();
		});
	}

	private void accept() {
		JsonObject payload = new JsonObject();
		payload.addProperty("id", terms.getId());
		Executors.newSingleThreadExecutor().execute(() -> {
			boolean accepted = false;
			try {
				accepted = ApiFactory.create(TermsService.class, this).acceptTerms(payload).execute().isSuccessful();
			} catch (IOException e) {
				ErrorLogger.log(e);
			}
			boolean done = accepted;
			runOnUiThread(() -> {
				if (done) {
					setResult(123);
					finish();
				} else {
					Toast.makeText(this, R.string.error_default, Toast.LENGTH_LONG).show();
				}
			});
		});
	}
}
