package my.yes.devicemanager.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * List adapter that inflates one row layout and keeps the views with the given ids in a
 * ViewHolder, so a subclass only binds data to them in binData.
 */
public abstract class ImprovedBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;
	protected int mLayoutId;
	protected int[] mIds;

	public ImprovedBaseAdapter(Context context, List<T> data, int layoutId, int[] ids) {
		mContext = context;
		mData = data;
		mLayoutId = layoutId;
		mIds = ids;
	}

	/**
	 * Row views are found once by id when the row is inflated.
	 */
	public static class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();

		ViewHolder(View convertView, int[] ids) {
			for (int id : ids) {
				views.put(id, convertView.findViewById(id));
			}
		}

		public View getView(int id) {
			return views.get(id);
		}

		public ImageView getImageView(int id) {
			return (ImageView) views.get(id);
		}
	}

	protected abstract void binData(ViewHolder holder, int position);

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
			holder = new ViewHolder(convertView, mIds);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		binData(holder, position);
		return convertView;
	}
}
