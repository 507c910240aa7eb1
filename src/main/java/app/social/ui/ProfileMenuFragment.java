/*
 * Profile menu screen showing the current user's avatar and name above a permission-dependent list
 * of shortcuts. onViewCreated shows the locally stored user; if there is none, it falls back to
 * loadUser, which can only refetch a user already held. The avatar is loaded asynchronously and
 * applied by AvatarLoadListener through the package-visible avatarView. Choosing the exit entry
 * removes the device account, then logoutAccount turns off push subscription and runs
 * AccountRemoveTask, which clears data and closes the activity.
 */
package app.social.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;

import app.posts.Permissions;
import app.posts.UserRepository;
import app.social.adapter.MenuItemAdapter;
import app.util.ErrorLogger;
import app.util.HrBotLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.MenuEntry;
import zalnovel.model.User;
import zalnovel.ui.activity.AppsActivity;
import zalnovel.ui.activity.MemberListActivity;
import zalnovel.ui.activity.PageListActivity;
import zalnovel.ui.activity.PollListActivity;
import zalnovel.ui.activity.UserProfileActivity;
import zalnovel.zema.R;

public class ProfileMenuFragment extends Fragment implements UserRepository.UserCallback, View.OnClickListener {
    /**
     * Package-visible so AvatarLoadListener can set the loaded image.
     */
    ImageView avatarView;
    private TextView displayNameView;
    private LinearLayout fieldsLayout;
    /**
     * Last user shown. The profile button and loadUser both depend on it being set.
     */
    private User user;

    /**
     * Loads nothing when the screen is gone or closing, or when the URL is null or empty.
     */
    private void loadPhoto(@Nullable String photoUrl) {
        if (!(getActivity() == null || getActivity().isFinishing()) && !TextUtils.isEmpty(photoUrl)) {
            ImageLoader.getInstance().loadImage(photoUrl, new AvatarLoadListener(this));
        }
    }

    /**
     * Polls and members always come first, then the permission-gated pages, apps and HR bot
     * entries, with exit always last.
     */
    private List<MenuEntry> buildMenuItems() {
        List<MenuEntry> list = new ArrayList();
        list.add(new MenuEntry(R.string.poll_menu_item_title, R.drawable.polls));
        list.add(new MenuEntry(R.string.members_button, R.drawable.members));
        if (Permissions.has("menu.pages")) {
            list.add(new MenuEntry(R.string.pages_button, R.drawable.pages_icon));
        }
        if (Permissions.has("application.view")) {
            list.add(new MenuEntry(R.string.apps, R.drawable.baseline_apps_black_24dp));
        }
        if (Permissions.has("hr_bot.tab")) {
            list.add(new MenuEntry(R.string.hr_bot, R.drawable.ic_hr_bot));
        }
        list.add(new MenuEntry(R.string.exit, R.drawable.exit_button));
        return list;
    }

    /**
     * With no stored user nothing is fetched. Otherwise the result arrives in onUserLoaded.
     */
    private void loadUser() {
        if (this.user != null) {
            UserRepository.fetchUser(getContext(), this.user.getRemoteId(), this);
        }
    }

    private void removeAccount() {
        AccountManager am = AccountManager.get(getContext());
        // Only the first account of this type is removed.
        Account[] accounts = am.getAccountsByType("zalnovel.zema");
        if (accounts.length > 0) {
            Account account = accounts[0];
            if (account != null) {
                // API 22 and later take the activity in the removeAccount call. Both branches log
                // out in the completion callback, after AccountManager has finished.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    am.removeAccount(account, getActivity(), future -> {
                        logoutAccount(account);
                    }, null);
                    return;
                } else {
                    am.removeAccount(account, future -> {
                        logoutAccount(account);
                    }, null);
                    return;
                }
            }
        }
    }

    @Override
    public void onUserLoaded(@Nullable User user) {
        // Results for a screen that has gone or is closing are dropped.
        if (!(getActivity() == null || getActivity().isFinishing())) {
            if (user == null) {
                // The action retries through loadUser, which needs a previously shown user.
                Snackbar.make(getView(), R.string.error_title, Snackbar.LENGTH_LONG).setAction(R.string.try_again, v -> {
                    loadUser();
                }).show();
            } else {
                showUser(user);
            }
        }
    }

    /**
     * Starts the view intent only when some installed app can handle the URL. Otherwise it just
     * logs.
     */
    public void openMessenger(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        } else {
            ErrorLogger.log("****************** Message that not installed messenger client ****************** ");
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adapter_new_menu_user_profile, container, false);
        this.fieldsLayout = view.findViewById(R.id.user_fields);
        this.avatarView = view.findViewById(R.id.user_avatar);
        this.displayNameView = view.findViewById(R.id.user_display_name);
        ListView newMenuList = view.findViewById(R.id.new_menu_item_list);
        view.findViewById(R.id.button_my_profile).setOnClickListener(clicked -> {
            // with no user shown yet there is no profile to open
            if (clicked.getId() == R.id.button_my_profile && user != null) {
                UserProfileActivity.start(getContext(), user.getRemoteId());
            }
        });
        // The same list backs the adapter and the click handler, so a clicked position maps to the
        // entry that was shown.
        List<MenuEntry> itemMenu = buildMenuItems();
        newMenuList.setAdapter(new MenuItemAdapter(getContext(), itemMenu));
        newMenuList.setOnItemClickListener((adapter, v, position, id) -> {
            // Each entry is identified by its title resource, so entries with unknown titles do
            // nothing.
            switch (itemMenu.get(position).getTitleRes()) {
                case R.string.apps:
                    AppsActivity.start(getContext());
                    break;
                case R.string.exit:
                    removeAccount();
                    break;
                case R.string.hr_bot:
                    HrBotLauncher.open(getContext());
                    break;
                case R.string.members_button:
                    MemberListActivity.start(getContext());
                    break;
                case R.string.pages_button:
                    PageListActivity.start(getContext());
                    break;
                case R.string.poll_menu_item_title:
                    PollListActivity.start(getContext());
                    break;
                case R.string.rocketchat_button:
                    openMessenger("https://go.rocket.chat/auth?host=https://chat.example");
                    break;
            }
        });
        return view;
    }

    public void onClick(View v) {
    }

    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A null stored user sends showUser on to loadUser.
        showUser(CurrentNetworkProvider.getCurrentUser(getContext()));
    }

    /**
     * A null argument triggers a fetch instead of clearing the screen. A real user is stored
     * before anything is drawn.
     */
    public void showUser(@Nullable User user) {
        if (user == null) {
            loadUser();
            return;
        }
        this.user = user;
        // Rebuilds the options menu now that a user is available.
        getActivity().supportInvalidateOptionsMenu();
        loadPhoto(user.getPhoto());
        this.displayNameView.setText(user.getDisplayName());
    }

    private void logoutAccount(Account account) {
        OneSignal.setSubscription(false);
        // The clearing runs on its own cached thread pool rather than the default AsyncTask
        // executor.
        new AccountRemoveTask(this, account).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }
}
