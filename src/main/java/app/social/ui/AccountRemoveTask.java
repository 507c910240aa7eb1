/*
 * Deletes an account's local data off the main thread, then closes the profile fragment's activity
 * and hides the keyboard once that work has finished.
 */
package app.social.ui;

import android.accounts.Account;
import android.os.AsyncTask;

import app.util.AccountCleaner;
import app.util.KeyboardUtils;

class AccountRemoveTask extends AsyncTask<Void, Void, Void> {
    final Account account;
    final ProfileMenuFragment fragment;

    AccountRemoveTask(ProfileMenuFragment fragment, Account account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AccountCleaner.clear(this.fragment.getContext(), this.account);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // onPostExecute runs on the main thread after clear returns, so the activity closes only
        // once the account data is gone.
        this.fragment.getActivity().finish();
        KeyboardUtils.hideKeyboard(this.fragment.getContext());
    }
}
