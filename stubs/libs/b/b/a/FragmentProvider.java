// Stand-in for a tab navigation library's fragment factory: names and makes the fragment of a tab.
package b.b.a;

import androidx.fragment.app.Fragment;

public interface FragmentProvider {
    String getTag();

    Fragment createFragment();
}
