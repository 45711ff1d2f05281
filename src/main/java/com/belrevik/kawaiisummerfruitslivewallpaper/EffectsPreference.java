/*
 * Shows the effect choices as a grid on a settings page and saves the tapped choice in the default
 * shared preferences under the "effect" key. initialize sets the grid layout, builds the
 * EffectsAdapter and gets the preferences. onCreateView then attaches that adapter and the click
 * listener to the grid, so a tap highlights the cell and stores the adapter's key for that
 * position.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

public class EffectsPreference extends Preference 
{
	private SharedPreferences prefs;
	private EffectsAdapter effectsAdapter;
	/**
	 * Every tap highlights its cell, but a write happens only when the key differs from the stored
	 * one. The stored value is read with "none" as the fallback when nothing is saved, and the
	 * removal is committed before the new value is put.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{
        @Override
        public void onItemClick(AdapterView<?> parent, View parentView, int position, long id) 
        {
  		  String selectedEffectKey = effectsAdapter.getEffectKey(position);
          
          effectsAdapter.highlightItem(position);
          
          if(!selectedEffectKey.equals(prefs.getString("effect", "none")))
          {
          	Editor edit = prefs.edit();
          	edit.remove("effect");
          	edit.commit();
          	edit.putString("effect", selectedEffectKey);
          	edit.commit();
          }
        }
	};
	
	
	@Override
	public void setOnPreferenceClickListener(
			OnPreferenceClickListener onPreferenceClickListener) 
	{

		super.setOnPreferenceClickListener(onPreferenceClickListener);
	}

	public EffectsPreference(Context context) 
    {
		super(context);
		initialize(context);
    }

    private void initialize(final Context context) 
    {
		setLayoutResource(R.layout.effects_grid_layout);
        effectsAdapter = new EffectsAdapter(getContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
    }

    @Override
    protected View onCreateView(ViewGroup parent) 
    {
        View view = super.onCreateView(parent);
        GridView gridView = view.findViewById(R.id.effectsGridView);
        
        gridView.setAdapter(effectsAdapter);
		gridView.setOnItemClickListener(itemClickListener);

        return view;
    }

    @Override
    protected void onBindView(View view) 
    {
        super.onBindView(view);
    }
}
