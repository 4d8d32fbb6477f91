/*
 * Bottom-sheet dialog listing items built from two parallel arrays of resource ids, labels and
 * icons, kept in the fragment arguments. onCreateView pairs them index by index into
 * IconListAdapter rows. A tapped row reports its position to the listener and closes the sheet.
 * BottomSheetBuilder wraps newInstance and setListener.
 */
package tuple.me.lily.views.bottomsheet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tuple.me.lily.R;
import tuple.me.lily.Settings;
import tuple.me.lily.model.ParcelablePair;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Held only in this field, not in the arguments Bundle.
     */
    private ItemClickListener listener;
    private String title;

    /**
     * icons needs at least as many entries as text, because rows are built per text index and read
     * icons at the same index; surplus icons are ignored.
     */
    public static BottomSheetFragment newInstance(int[] text, int[] icons) {
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle args = new Bundle();
        args.putIntArray("titles", text);
        args.putIntArray("drawables", icons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_dialog, container, false);

        ListView itemsList = (ListView) view.findViewById(R.id.bottom_list);
        TextView title = (TextView) view.findViewById(R.id.bottom_sheet_title);
        // A null title hides the header entirely instead of showing empty text.
        if (this.title == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(this.title);
            title.setVisibility(View.VISIBLE);
        }
        ArrayList<ParcelablePair> data = new ArrayList<>();

        int[] text = getArguments().getIntArray("titles");
        int[] icons = getArguments().getIntArray("drawables");
        // Example: text {A, B} with icons {x, y} gives rows (A, x) and (B, y), so tapping the
        // second row reports position 1.
        for (int i = 0; i < text.length; i++)
            data.add(new ParcelablePair(text[i], icons[i]));

        IconListAdapter iconListAdapter = new IconListAdapter(getContext(), data);
        itemsList.setAdapter(iconListAdapter);
        itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener a tap does nothing and the sheet stays open.
                if (listener != null) {
                    listener.onItemSelected(position);
                    dismiss();
                }
            }
        });

        // Dark mode recolors the root and the title after inflation, overriding the colors the
        // layout sets.
        if (Settings.isDarkMode()) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.holo_dark_action_mode));
            title.setTextColor(Color.WHITE);
        }

        return view;
    }

    public BottomSheetFragment setListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ItemClickListener {
        void onItemSelected(int which);
    }

    public static class BottomSheetBuilder {

        private BottomSheetFragment fragment;

        public BottomSheetBuilder(int[] text, int[] icons) {
            fragment = newInstance(text, icons);
        }

        public BottomSheetBuilder setListener(ItemClickListener listener) {
            fragment.setListener(listener);
            return this;
        }

        public BottomSheetFragment build() {
            return fragment;
        }

        /**
         * Cancels the fragment's dialog, so it relies on the fragment already showing one.
         */
        public void dismiss() {
            fragment.getDialog().cancel();
        }
    }

}
