/*
 * Builds a page holding a single centred TextView made in code, without a layout file.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A page that shows one text. */
public class TitleFragment extends Fragment {

    /**
     * The title travels in the arguments Bundle, which Android restores when it recreates the
     * fragment through its no-argument constructor; a value kept in a field would be lost then.
     */
    public static TitleFragment newInstance(String title) {
        TitleFragment fragment = new TitleFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(getArguments().getString("title"));
        return text;
    }
}
