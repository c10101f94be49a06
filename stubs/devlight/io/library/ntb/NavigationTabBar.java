// Small working replacement for the navigation tab bar library, which is not served: one tab per
// model in a row, each keeping room for its badge line; a tap selects it and tells the selected
// index listener as the selection starts and ends, then the page listener.
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends LinearLayout {
    private final ArrayList<Model> models = new ArrayList<>();
    private OnTabBarSelectedIndexListener selectedListener;
    private ViewPager.OnPageChangeListener pageListener;
    private int index = -1;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(List<Model> newModels) {
        models.clear();
        models.addAll(newModels);
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            Model model = models.get(i);
            model.view = new TextView(getContext());
            model.view.setGravity(Gravity.CENTER);
            model.view.setBackgroundColor(model.color);
            model.view.setTextColor(Color.WHITE);
            model.view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            model.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setModelIndex(position, false);
                }
            });
            model.refresh(false);
            addView(model.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public List<Model> getModels() {
        return models;
    }

    /** Selects the tab at position; force also tells the listeners when it is already selected. */
    public void setModelIndex(int position, boolean force) {
        if (position == index && !force) {
            return;
        }
        Model model = models.get(position);
        if (selectedListener != null) {
            selectedListener.onStartTabSelected(model, position);
        }
        index = position;
        for (int i = 0; i < models.size(); i++) {
            models.get(i).refresh(i == position);
        }
        if (selectedListener != null) {
            selectedListener.onEndTabSelected(model, position);
        }
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
        this.selectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /** A tab: icon, colour, selected icon, title and a badge that can be shown or hidden. */
    public static class Model {
        private Drawable icon, selectedIcon;
        private int color;
        private String title = "", badge = "";
        private boolean badgeShown, selected;
        private TextView view;

        public void showBadge() {
            badgeShown = true;
            refresh(selected);
        }

        public void hideBadge() {
            badgeShown = false;
            refresh(selected);
        }

        private void refresh(boolean selected) {
            this.selected = selected;
            if (view != null) {
                view.setText(title + "\n" + (badgeShown ? badge : ""));
                view.setCompoundDrawablesWithIntrinsicBounds(null, selected ? selectedIcon : icon, null, null);
                view.setSelected(selected);
            }
        }

        /** Builds a tab from its icon and colour. */
        public static class Builder {
            private final Model model = new Model();

            public Builder(Drawable icon, int color) {
                model.icon = icon;
                model.selectedIcon = icon;
                model.color = color;
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                model.selectedIcon = selectedIcon;
                return this;
            }

            public Builder badgeTitle(String badge) {
                model.badge = badge;
                return this;
            }

            public Builder title(String title) {
                model.title = title;
                return this;
            }

            public Model build() {
                return model;
            }
        }
    }

    /** Told when a tab is selected, as the selection starts and as it ends. */
    public interface OnTabBarSelectedIndexListener {
        void onStartTabSelected(Model model, int index);

        void onEndTabSelected(Model model, int index);
    }
}
