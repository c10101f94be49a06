package renvomex.safeapplock.screens;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import renvomex.safeapplock.R;

/**
 * Keys that build a secret in the order they are tapped: each tap adds the key's label, and the
 * display shows one dot per tap. With once, a key counts only once until cleared (pattern dots).
 */
final class KeyPad implements View.OnClickListener {
    private final StringBuilder entered = new StringBuilder();
    private final Button[] keys;
    private final TextView display;
    private final boolean once;

    KeyPad(Activity activity, int[] keyIds, List<String> labels, boolean once) {
        this.once = once;
        keys = new Button[keyIds.length];
        for (int i = 0; i < keyIds.length; i++) {
            keys[i] = activity.findViewById(keyIds[i]);
            keys[i].setText(labels.get(i));
            keys[i].setOnClickListener(this);
        }
        display = activity.findViewById(R.id.display);
        activity.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
    }

    @Override
    public void onClick(View key) {
        entered.append(((Button) key).getText());
        key.setEnabled(!once);
        display.setText(display.getText() + "\u25CF");
    }

    String entered() {
        return entered.toString();
    }

    void clear() {
        entered.setLength(0);
        display.setText("");
        for (Button key : keys) {
            key.setEnabled(true);
        }
    }
}
