/*
 * Starts the backend through Harness, opens the login screen and lets it run for three seconds. It
 * then prints every visible text in the screen's window depth first, with hints in square
 * brackets. Nothing is asserted, so the printed lines are the whole result.
 */
package zalnovel.zema;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Harness;
import zalnovel.ui.activity.AwesomeLoginActivity;

/** The start: the stand-in server, the app from its manifest, the launcher screen's texts. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Harness.backend();
        Activity activity = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        Harness.idleFor(3000);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning before the recursion means a hidden view skips its entire subtree, not only
        // its own text.
        if (!view.isShown()) return;
        CharSequence shown = null;
        // A TextInputLayout shows only its floating hint, for example "[Password]", and its
        // children are then visited like any other group's.
        if (view instanceof TextInputLayout) {
            shown = ((TextInputLayout) view).getHint() == null ? null : "[" + ((TextInputLayout) view).getHint() + "]";
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A non-empty text wins over the hint; an empty field with a hint prints the hint in
            // brackets, and one with neither prints nothing.
            shown = text.getText().length() > 0 ? text.getText() : text.getHint() == null ? null : "[" + text.getHint() + "]";
        }
        if (shown != null) System.out.println(shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
