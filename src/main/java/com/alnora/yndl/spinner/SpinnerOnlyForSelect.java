/*
 * Stands in for a Spinner whose dropdown is replaced by a custom AlertDialog listing the strings
 * given to setList. performClick builds the list and shows the dialog, then shifts it vertically
 * using the height from setHeight, the status bar height and the item count. Tapping a row calls
 * setSelectionItems, which records the index, notifies the listener and selects it in the spinner
 * before the dialog is dismissed. currentIndex and dialog are static, so every instance shares the
 * same highlighted index and open dialog.
 */
package com.alnora.yndl.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.GenUtil;

import java.util.ArrayList;

/**
 * 
 * This class is used to take place of Spinner, showing its
 * items in a dialog list for selection
 * 
 **/

public class SpinnerOnlyForSelect extends Spinner {
	private static String TAG="SpinnerOnlyForSelect";
	int heightsss;
	/**
	 * Static, so it is shared by all instances; the adapter highlights the row at this index.
	 */
	public static int currentIndex = 0;// 紀錄所選中的index
	/**
	 * Static and cleared to null after an item is picked; it is not cleared when the dialog is
	 * closed by an outside touch.
	 */
	public static AlertDialog dialog;
	int itemheight;
	ListView listview;
	TextView label;
	private ArrayList<String> list;
	int  titleresid= R.string.foot_select_spinner;

	private OnSpinnerChangedListener mOnSpinnerChangedListener = null;


	public SpinnerOnlyForSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}




	public void setHeight(int heightsss) {
		this.heightsss = heightsss;
	}

	public int getTitleresid() {
		return titleresid;
	}

	public void setTitleresid(int titleresid) {
		this.titleresid = titleresid;
	}

	public void setOnSpinnerChangedListener(
			OnSpinnerChangedListener mOnSpinnerChangedListener) {
		this.mOnSpinnerChangedListener = mOnSpinnerChangedListener;
	}

	/**
	 * Replaces the platform dropdown entirely; setList must have been called (a null list throws),
	 * and an empty list returns false without showing anything.
	 */
	@Override
	public boolean performClick() {

		if(list.size()<1)
		return false;
		final Context context = getContext();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.spinner_list_select, null);
		listview = (ListView) view.findViewById(R.id.formcustomspinner_list);

		ListviewAdapter adapter = new ListviewAdapter(context,getList());

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				GenUtil.print(TAG,"onItemClick ");
				setSelectionItems(position);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;

				}
			}

		});

		// The dialog is shown first, then its window attributes are adjusted and the inflated list
		// added as content.
		dialog = new AlertDialog.Builder(context,R.style.dialog).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		WindowManager wm = (WindowManager) getContext().getSystemService(context.WINDOW_SERVICE);     
		@SuppressWarnings("deprecation")
		int height = wm.getDefaultDisplay().getHeight();

		float density =
				MyApp.getInstance().getResources().getDisplayMetrics().density;

		wl.x = 0;
		// Offset from the window's centred position. With 4 items, density 2, heightsss 100, a 50
		// px status bar and a 1920 px display, (4*71/2)=142, times 2 over 2 is 142.0, so y =
		// 100+50+142-960 = -668.
		wl.y = (int) (heightsss +DefinitionAdv.getStatusBarHeight()
				+ (list.size() * 71 / 2) * density/2 - height / 2);
		window.setAttributes(wl);
		dialog.addContentView(view, wl);

		return true;
	}

	/**
	 * Positions outside the list are ignored; the listener fires before setSelection, even when
	 * the position equals the current one.
	 */
	public void setSelectionItems(int position) {
		GenUtil.print(TAG,"setSelectionItems pos "+position+" size "+list.size());
		if(position >=0 && position < list.size()){
			currentIndex = position;
			if (mOnSpinnerChangedListener != null) {
				mOnSpinnerChangedListener.onSpinnerChanged(currentIndex);
			}
			this.setSelection(position);
		}
	}

	/**
	 * Receives the same list reference as the spinner, so changes made through setList's argument
	 * show up on the next getView.
	 */
	public class ListviewAdapter extends BaseAdapter {
		private ArrayList<String> list;
		private Context context;

		public ListviewAdapter(Context context, ArrayList<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			GenUtil.print(TAG,"getItem "+position);
			// Returns the position as an Integer, not the string at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			GenUtil.print(TAG,"getItemId "+position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			GenUtil.print(TAG,"list.size():"+list.size()+";arg1:"+convertView);
			if (convertView == null && list.size() != 0) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.spinner_dialog_item, null);
				holder.itemText = (TextView) view
						.findViewById(R.id.itemText);
				holder.bgcolor = (RelativeLayout) view
						.findViewById(R.id.bgcolor);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}


			GenUtil.print(TAG,"da-----------------------:" + holder.bgcolor.getHeight());
			// Row height times half the item count, with integer division; getHeight returns 0
			// before the row is laid out, so this is 0 for freshly inflated rows.
			itemheight = holder.bgcolor.getHeight() * (list.size() / 2);
			holder.itemText.setText(list.get(position));
			// Reset on every call because a recycled row may still carry the selected colour from
			// another position.
			holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.color_actionbar));

			if (currentIndex == position) {
				holder.bgcolor.setBackgroundColor(getResources().getColor(R.color.color_selected));
			}

			return view;
		}

		public  class ViewHolder {
			public TextView itemText;
			public RelativeLayout bgcolor;
		}
	}

	public interface OnSpinnerChangedListener {
		public void onSpinnerChanged(int position);
	}

	public ArrayList<String> getList() {
		return list;
	}

	/**
	 * Stored by reference and read by performClick for the row count and dialog offset, so it must
	 * be set before the first click.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

}
