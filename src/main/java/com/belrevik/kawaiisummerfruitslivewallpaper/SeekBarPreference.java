/*
 * An integer preference edited with a seek bar, plus a checkbox whose state is stored under the
 * preference key with "Enabled" appended. The seek bar's progress is the value minus minValue.
 * onProgressChanged clamps the value and rounds it to the step, offers it to the change listener
 * and persists it, and onStopTrackingTouch triggers a redraw. onCreateView wires the checkbox and
 * value label, onBindView swaps in the seek bar from the layout, and updateViews refreshes the
 * icon, checkbox, value and units from the current state. Values passed to setMaxValue and
 * setDefaultValue reach the widget on the next bind.
 */
package com.belrevik.kawaiisummerfruitslivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference implements
		SeekBar.OnSeekBarChangeListener {
	private int defaultValue = 10;
	private int maxValue = 20;
	private int minValue = 0;
	private int step = 1;
	/**
	 * Starts from the field default of 10; setDefaultValue and onSetInitialValue replace it.
	 */
	private int currentValue = defaultValue;

	private Bitmap icon = null;

	private CheckBox enabledCheckBox;

	private String unitsLeft = "";
	private String unitsRight = "";
	private TextView valueView;
	private SeekBar seekBar;

	public void setMaxValue(int max) {
		maxValue = max;
	}

	public void setDefaultValue(int def) {
		defaultValue = def;
		currentValue = defaultValue;
	}

	public SeekBarPreference(Context context, Bitmap icon) {
		super(context);

		this.icon = icon;

		unitsLeft = "";
		unitsRight = "";
		step = 1;

		// A detached seek bar gives setEnabled and the listener a target before any view exists;
		// onBindView replaces it with the one from the layout.
		seekBar = new SeekBar(context);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		setWidgetLayoutResource(R.layout.seekbar_preference_layout);
	}

	public SeekBarPreference(Context context) {
		super(context);

		icon = null;

		unitsLeft = "";
		unitsRight = "";
		step = 1;

		seekBar = new SeekBar(context);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);

		setWidgetLayoutResource(R.layout.seekbar_preference_layout);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View layout = super.onCreateView(parent);

		// Stack the preference layout vertically so the seek bar sits
		// underneath the title and summary.
		((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);

		valueView = layout.findViewById(R.id.seekBarPrefValue);
		enabledCheckBox = layout
				.findViewById(R.id.seekBarPrefEnabled);

		SharedPreferences checkSP = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// The checkbox state lives under getKey() + "Enabled" and reads as checked when nothing is
		// stored.
		boolean checked = checkSP.getBoolean(getKey() + "Enabled", true);
		enabledCheckBox.setChecked(checked);

		enabledCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(getContext());
						SharedPreferences.Editor peditor = sp.edit();
						// Toggling enables or disables the seek bar at once, stores the flag and
						// calls notifyChanged so the row is rebound.
						seekBar.setEnabled(isChecked);
						peditor.putBoolean(getKey() + "Enabled", isChecked);
						peditor.commit();
						notifyChanged();
					}
				});

		return layout;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		if (view != null) {
			// The layout's seek bar replaces the earlier one, so later setEnabled calls reach the
			// visible widget.
			seekBar = view.findViewById(R.id.seekBarPrefSeekBar);
			seekBar.setMax(maxValue - minValue);
			seekBar.setProgress(currentValue);
			seekBar.setOnSeekBarChangeListener(this);
		}
		updateViews(view);
	}

	protected void updateViews(View view) {
		try {
			ImageView iconImageView = view
					.findViewById(R.id.seekBarPrefIcon);
			iconImageView.setImageDrawable(new BitmapDrawable(getContext()
					.getResources(), icon));

			SharedPreferences checkSP = PreferenceManager
					.getDefaultSharedPreferences(getContext());
			boolean checked = checkSP.getBoolean(getKey() + "Enabled", true);
			enabledCheckBox.setChecked(checked);
			// The seek bar is active only when both the checkbox and the preference itself are
			// enabled.
			seekBar.setEnabled(checked && isEnabled());

			valueView.setText(String.valueOf(currentValue));
			valueView.setMinimumWidth(30);
			seekBar.setMax(maxValue - minValue);
			// Progress is offset by minValue; e.g. with min 0 and max 20, a value of 10 sits at
			// progress 10 of 20.
			seekBar.setProgress(currentValue - minValue);

			TextView unitsRightView = view
					.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightView.setText(unitsRight);

			TextView unitsLeftView = view
					.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftView.setText(unitsLeft);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value,
			boolean fromTouch) {
		// Example: with step 5 and progress 12, newValue 12 is rounded to Math.round(2.4) * 5 =
		// 10; with the default step of 1 no rounding happens.
		int newValue = value + minValue;
		if (newValue > maxValue)
			newValue = maxValue;
		else if (newValue < minValue)
			newValue = minValue;
		else if (step != 1 && newValue % step != 0)
			newValue = Math.round(((float) newValue) / step) * step;

		// change rejected, revert to the previous value
		if (!callChangeListener(newValue)) {
			seek.setProgress(currentValue - minValue);
			return;
		}

		// change accepted, store it
		currentValue = newValue;
		valueView.setText(String.valueOf(newValue));
		// The value is persisted under the preference key only after the change listener has
		// accepted it.
		persistInt(newValue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// The redraw waits until the drag ends, so notifyChanged is not called for every progress
		// step.
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the default from the XML attribute, falling back to the defaultValue field.
		return a.getInt(index, defaultValue);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// Restores the stored value, keeping the current value if none is stored.
			currentValue = getPersistedInt(currentValue);
		} else {
			int tmp = 0;
			try {
				// A null or non-Integer default is caught here, and 0 is persisted instead.
				tmp = (Integer) defaultValue;
			} catch (Exception e) {
				e.printStackTrace();
			}
			persistInt(tmp);
			currentValue = tmp;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// seekBar is never null here, because both constructors create one.
		seekBar.setEnabled(enabled);
	}

	@Override
	public void onDependencyChanged(Preference dependency,
			boolean disableDependent) {
		super.onDependencyChanged(dependency, disableDependent);

		// Lock the seek bar while the dependency disables this preference
		if (seekBar != null) {
			seekBar.setEnabled(!disableDependent);
		}
	}

}
