/*
 * Builds the rows of a sort-type spinner. Each row's text comes from the spin_history_sort_type
 * array by position, not from the entries given to the constructor. Every call inflates a new
 * history_spinner view and ignores convertView. The closed spinner never shows the img_drop_up
 * icon, while the open list shows it only on its first row.
 */
package my.yes.devicemanager.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import my.yes.devicemanager.R;

public class HistorySpinAdapter extends ArrayAdapter {

	Context m_context = null;
	private static final String TAG = "HistorySpinAdapter";
	
	public HistorySpinAdapter(Context context, int resource, String[] entries) {
		super(context, resource, entries);
		m_context = context;
	}

	/**
	 * Used for the closed spinner; the position must be a valid index into spin_history_sort_type,
	 * or the array lookup throws.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View vi = inflater.inflate(R.layout.history_spinner, parent, false);

		String[] arrStr = m_context.getResources().getStringArray(R.array.spin_history_sort_type);

		TextView tv = (TextView) vi.findViewById(R.id.sort_type);
		tv.setText(arrStr[position]);
		
		ImageView img = (ImageView)vi.findViewById(R.id.img_drop_up);
		img.setVisibility(View.INVISIBLE);
		
		return vi;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View vi = inflater.inflate(R.layout.history_spinner, parent, false);

		String[] arrStr = m_context.getResources().getStringArray(R.array.spin_history_sort_type);

		TextView tv = (TextView) vi.findViewById(R.id.sort_type);
		tv.setText(arrStr[position]);
		
		ImageView img = (ImageView)vi.findViewById(R.id.img_drop_up);
		
		//this is the 1st spinner
		if (position == 0) {
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.INVISIBLE);
		}
		return vi;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
}
