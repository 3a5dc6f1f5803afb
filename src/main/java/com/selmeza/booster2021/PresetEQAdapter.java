package com.selmeza.booster2021;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The preset list: one row per name in EQValues.soundEffect, in that order.
 */
public class PresetEQAdapter extends ArrayAdapter<String> {
    public PresetEQAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, EQValues.soundEffect);
    }
}
