/*
 * Spinner that replaces its own dropdown with a SelectDialog listing the strings from setList. It
 * marks the row at currentIndex and can show a delete icon on each row. Tapping a row updates the
 * static currentIndex, notifies OnSpinnerChangedListener and moves the spinner's selection.
 * Tapping a delete icon closes the list and opens a confirm dialog. Confirming removes one trace
 * line from a TraceDay found through TraceCollection's content values at that row position, then
 * notifies OnDeleteListener. currentIndex and dialog are static, so every instance shares them.
 */
package com.alnora.yndl.spinner;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnora.yndl.R;
import com.alnora.yndl.dialog.CustomAlertDialog;
import com.alnora.yndl.happytour.utils.GenUtil;
import com.alnora.yndl.trace.TraceCollection;
import com.alnora.yndl.trace.TraceDay;

import java.util.ArrayList;
import java.util.List;

public class CustomerSpinner extends Spinner{
	private String TAG = "CustomerSpinner";
	// 选中的一项
	public static int currentIndex = 0;
	private CustomAlertDialog mInfoDialog;
	/**
	 * Static reference to the open list dialog; each code path that closes it here also sets it to
	 * null, so a later check does not dismiss it twice.
	 */
	public static SelectDialog dialog = null;
	ListView listview;
	TextView label;
	private ArrayList<String> list;
	/**
	 * Refilled from TraceCollection on every deleteFiles call and read with the tapped row's
	 * position, so entry N is taken to describe row N.
	 */
	private List<ContentValues> dataList = new ArrayList<ContentValues>();
	/**
	 * Read in getView each time a row is bound, so it must be set before performClick to affect
	 * the rows shown.
	 */
	private Boolean delete_visable = false;
	
	int titleresid = R.string.foot_select_spinner;
	
	public int getTitleresid() {
		return titleresid;
	}

	public void setTitleresid(int titleresid) {
		this.titleresid = titleresid;
	}

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void dismissInfoDialog(){
		if (mInfoDialog != null){
			mInfoDialog.dismiss();
		}
	}
	
	public interface OnSpinnerChangedListener{
		public void onSpinnerChanged(int pos);
	}
	
	private OnSpinnerChangedListener mOnSpinnerChangedListener = null;
	public void setOnSpinnerChangedListener(OnSpinnerChangedListener listener){
		mOnSpinnerChangedListener = listener;
	}
	
	public interface OnDeleteListener{
		public void onDelete(int pos);
	}
	
	private OnDeleteListener mOnDeleteListener = null;
	public void setOnDeleteListener(OnDeleteListener listener){
		mOnDeleteListener = listener;
	}

	/**
	 * Returns false and shows nothing when the list is empty. Otherwise it builds a fresh view,
	 * adapter and dialog on every click. The content view is added after show() is called.
	 */
	@Override
	public boolean performClick() {
		if(list.size()<1){
			return false;
		}
		Context context = getContext();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner, null);
		listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
		
		label = (TextView) view.findViewById(R.id.label);
		label.setText(getContext().getString(getTitleresid()));
		
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

		// Closes the list without changing the selection.
		btn_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		
		ListviewAdapter adapters = new ListviewAdapter(context, getList());
		listview.setAdapter(adapters);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {	
				GenUtil.print(TAG, "onItemClick ");
				setSelectionItems(arg2);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		
		// A new dialog replaces the static reference, even if another instance set it.
		dialog = new SelectDialog(context, R.style.dialog);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.addContentView(view, params);
		return true;
	}

	/**
	 * Out-of-range positions are ignored; with 3 items, position 3 does nothing. The listener is
	 * called before setSelection with the new currentIndex.
	 */
	public void setSelectionItems(int arg2){
		GenUtil.print(TAG, "setSelectionItems pos "+arg2+ " size "+list.size());
		if(arg2 >= 0 && arg2 < list.size()){
			currentIndex = arg2;
			if(mOnSpinnerChangedListener != null){
				mOnSpinnerChangedListener.onSpinnerChanged(currentIndex);
			}
			setSelection(arg2);
		}
	}
	
	/**
	 * Reapplies the stored currentIndex to this spinner without notifying the listener, and only
	 * if it still fits the list.
	 */
	public void setSelectionItems(){
		GenUtil.print(TAG, "setSelectionItems pos "+currentIndex + " size "+list.size());
		if(currentIndex >= 0 && currentIndex < list.size()){
			setSelection(currentIndex);
		}
	}
	/**
	 * Any earlier info dialog is dismissed before a new one is created, so only one confirm dialog
	 * is kept.
	 */
	private void deleteFiles(final int position) {
		
		dataList.clear();
		dataList.addAll(TraceCollection.getInstance().getContentValues()) ;
		System.out.println("dataList.size()127:"+dataList.size());
		Context context = getContext();
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(context);
		String t1 = getResources().getString(R.string.del_item) ;
		
		String title = t1;
		GenUtil.print(TAG, "t1 "+t1);
		
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(title);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		
		mInfoDialog.setPositiveClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//删除某一天里面的一条足迹
				ContentValues cv = dataList.get(position);
				// For position 2, the third content value supplies both the day key used to look
				// up the TraceDay and the line index deleted within that day.
				String day = cv.getAsString("DayTitleTag");
				TraceDay mTraceDay = TraceCollection.getInstance().getTraceInfoForDay(day);
				int index = cv.getAsInteger("LineIndexTag");
				System.out.println("删除的某一天的足迹："+index);
				mTraceDay.deletedayline(index);
				if(mOnDeleteListener !=null){
					mOnDeleteListener.onDelete(position);
				}
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.show();
	}
	public ArrayList<String> getList() {
		return list;
	}
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	//自定义listviewadapter 
    public class ListviewAdapter extends BaseAdapter {
    	/**
    	 * This is the list passed to the constructor, the same reference getList() returned at
    	 * click time.
    	 */
    	private ArrayList<String> list;    	
        private Context context;
           
        //构造适配器
        public ListviewAdapter(Context context,ArrayList<String> list) {
        	this.context = context;
        	this.list = list;
        }
        
         public class ViewHolder {
        	 public TextView itemText;
             public ImageView itemImg;
             public ImageView itemdelete;
        	}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			GenUtil.print(TAG, "getItem "+arg0);
			// Returns the position itself, not the string at that position.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			GenUtil.print(TAG, "getItemId "+arg0);
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view and its holder are built only when there is no recycled view. The delete
			// listener is attached once per built view and reads the position from the icon's tag.
			if (convertView == null && list.size()!= 0) {
				viewHolder = new ViewHolder();
				
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_item, null);
				
				viewHolder.itemText = (TextView) convertView.findViewById(R.id.itemText);
				viewHolder.itemImg = (ImageView) convertView.findViewById(R.id.itemImg);
				viewHolder.itemdelete = (ImageView)convertView.findViewById(R.id.itemdelete);
				viewHolder.itemdelete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//在这里只是删除某一天里面某一条足迹
						deleteFiles((Integer) v.getTag());
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
				});
				
				convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) convertView.getTag();
            }	
            
            // The tag is rewritten on every bind, so a recycled row's delete icon acts on its
            // current position.
            viewHolder.itemdelete.setTag(position);
            // The marker is hidden first because a recycled view may still show it from an earlier
            // row; it is shown again only on the row matching currentIndex.
            viewHolder.itemImg.setVisibility(View.INVISIBLE);
			    
			    if(currentIndex == position){
			    	viewHolder.itemImg.setVisibility(View.VISIBLE);
				}
			    viewHolder.itemText.setText(list.get(position));
			   if(delete_visable){
				   viewHolder.itemdelete.setVisibility(View.VISIBLE);
			   }else{
				   viewHolder.itemdelete.setVisibility(View.GONE);
			   }
            return convertView;
        }
        
    }

	public Boolean getDelete_visable() {
		return delete_visable;
	}

	public void setDelete_visable(Boolean delete_visable) {
		this.delete_visable = delete_visable;
	}

}
