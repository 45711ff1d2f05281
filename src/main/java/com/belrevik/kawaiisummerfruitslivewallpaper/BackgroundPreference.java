/*
 * Shows BackgroundAdapter's thumbnail grid inside a preference row and saves the tapped background
 * under the "listBackground" shared preference. The grid gets an explicit height from the adapter,
 * so all its rows are laid out inside the preference list. A tap first highlights the entry
 * through the adapter and then stores the adapter's name for that position.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

public class BackgroundPreference extends Preference
{    
    private BackgroundAdapter adapter;
    private SharedPreferences   preferences;

    @Override
    public void setOnPreferenceClickListener(OnPreferenceClickListener listener)
    {
        super.setOnPreferenceClickListener(listener);
    }

    public BackgroundPreference(Context context)
    {
        super(context);
        
        initialize(context);
    }

    private void initialize(Context ctx)
    {
        setLayoutResource(R.layout.grid_icons_layout);
        
        // The adapter is created once per preference and reused by every view that onCreateView
        // builds.
        this.adapter = new BackgroundAdapter(getContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }
    
    @Override
    protected View onCreateView(final ViewGroup parent)
    {    
        View rootView = super.onCreateView(parent);

        GridView grid = rootView.findViewById(R.id.gridView1);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(itemClickListener);
        // The grid's layout height is replaced with getGridHeight so every row is laid out at once
        // rather than scrolling inside the row.
        ViewGroup.LayoutParams param = grid.getLayoutParams();
        param.height = this.adapter.getGridHeight();
        grid.setLayoutParams(param);
        
        return rootView;
    }

    @Override
    protected void onBindView(final View view)
    {
        super.onBindView(view);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
            String newBgPickedKey = adapter.getBackgroundName(pos);
            // Highlighting runs before the write, because highlightItem compares against the value
            // still stored from the previous choice.
            adapter.highlightItem(pos);
            
            // Writes only when the choice changed; the key is first removed and committed, then
            // set to the new name and committed again.
            if (!newBgPickedKey.equals(preferences.getString("listBackground", "gallery"))) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("listBackground");
                editor.commit();
                editor.putString("listBackground", newBgPickedKey);
                editor.commit();
            }
        }
    };
}
