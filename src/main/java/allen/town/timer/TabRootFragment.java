/*
 * Holds one tab's screen stack in its own child fragment manager, starting from the class named by
 * its "root" argument.
 */
package allen.town.timer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TabRootFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_root, container, false);
    }

    /**
     * Adds the root screen only when the container is empty, so a screen restored by the child
     * manager or kept across detach and attach is not replaced.
     */
    private void loadRootFragment(String name) {
        final FragmentManager manager = getChildFragmentManager();

        Fragment fragment = manager.findFragmentById(R.id.fragment);

        if (fragment == null) {
            FragmentTransaction transaction =  manager.beginTransaction();

            transaction.replace(R.id.fragment, Fragment.instantiate(getActivity(), name));
            transaction.commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadRootFragment(getArguments().getString("root"));
    }

    /**
     * Returns false when the child back stack is empty, which HomeActivity takes as the cue to
     * open the drawer.
     */
    public boolean popBackStack() {
        FragmentManager manager = getChildFragmentManager();

        return manager.popBackStackImmediate();
    }
}
