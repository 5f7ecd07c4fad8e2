/*
 * Supplies the rows of a list of TraceAction entries: an optional map row at position 0 when
 * isCoord is set, one row per entry, and a fixed bottom row with add buttons. The map and bottom
 * views are inflated once in the constructor and returned again on every call, while entry rows
 * reuse views built by CreateView. Clicks go through buttonListener, which maps the view id to an
 * Item_ code and sends it as a broadcast with the entry's data index. iPosition is shared between
 * the click handler and getView and records which row has its add panel open. Deleting removes an
 * entry from dataSource and passes the same data index to ShowFootPrint_SdkMap.deleteItemOnly, so
 * both lists have to stay aligned by index.
 */
package com.alnora.yndl.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.yndl.MyApp;
import com.alnora.yndl.R;
import com.alnora.yndl.ShowFootPrint_SdkMap;
import com.alnora.yndl.happytour.utils.AudioUtil;
import com.alnora.yndl.happytour.utils.DefinitionAdv;
import com.alnora.yndl.happytour.utils.ImageUtil;
import com.alnora.yndl.happytour.utils.RingPlayer;
import com.alnora.yndl.image.ImageDownLoader;
import com.alnora.yndl.image.RoundedImageView;
import com.alnora.yndl.service.NetWorkTools;
import com.alnora.yndl.trace.DateUtil;
import com.alnora.yndl.trace.TraceAction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomFootLineAdapter extends BaseAdapter {
	/*响应Button消息的范围*/
	public final static int Item_Delete= 1102;
	public final static int Item_Modify= 1103;
	public final static int Item_ImageView= 1104;
	public final static int Item_Play= 1105;
	public final static int Item_Rotate= 1106;
	public final static int Item_Add_Foot= 1107;
	public final static int Item_Add_Note= 1108;
	public final static int Item_Add_Photo= 1109;
	public final static int Item_Add_Record= 1110;
	public final static int Item_exchange_prev= 1111;
	public final static int Item_exchange_next= 1112;

	/**
	 * Only buttonListener produces these two codes; the add-foot button sends Item_add_foot
	 * (1114), while Item_Add_Foot (1107) is only set as a view tag and is never broadcast.
	 */
	public final static int Item_toparea= 1113;
	public final static int Item_add_foot = 1114;

	/**
	 * May be null; both calls made on it check for null first.
	 */
	public TopButtonPressListener listener;
	
	/**
	 * Length of the collapse animation in milliseconds, passed to Animation.setDuration.
	 */
	static final int ANIMATION_DURATION = 200;
    private LayoutInflater mInflater; 
    private Context mContext;
	/**
	 * The adapter's own list: the constructor and resetData copy the entries into it, so later
	 * changes to the caller's list are not seen here.
	 */
	final List<TraceAction> dataSource = new ArrayList<TraceAction>(); 
	final String lineMd5;
	/**
	 * dataType hides the delete button and allows a remote thumbnail when no cached image exists;
	 * isCoord adds the leading map row, which shifts every data index down by one.
	 */
	final boolean dataType,isCoord;
	/**
	 * Used as a String.format pattern with the spot tag as its only argument when building the
	 * timer text.
	 */
	String sAgeFormat="";
	
	/**
	 * Adapter position, not data index, of the row whose add panel is open; -1 means none. Set by
	 * buttonListener and read by getView.
	 */
	int iPosition=-1;

	/**
	 * The map and bottom views are inflated once here, so getView hands back the same two View
	 * instances every time those rows are drawn.
	 */
	public CustomFootLineAdapter(Context context,List<TraceAction> data,String lineMd5,boolean mDataType,boolean isCoord) {   
        mContext = context;   
        dataSource.clear();
        dataSource.addAll(data);
        Log.e( "lineimg", "dataSource.size()="+dataSource.size());
        // Cache the LayoutInflate to avoid asking for a new one each time.   
        dataType = mDataType;
        this.isCoord = isCoord;
        this.lineMd5  = lineMd5;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        layoutMap=mInflater.inflate(R.layout.foot_list_item_2, null);
        
        

        layoutBottom=mInflater.inflate(R.layout.foot_list_item_bottom, null);
        
        sAgeFormat=mContext.getResources().getString(R.string.tv_periphery);
   }
  /**
   * Does not call notifyDataSetChanged, so the caller has to do that for the list to redraw.
   */
  public void  resetData(List<TraceAction> data) {
	  dataSource.clear();
	  dataSource.addAll(data);
  }
   /**
    * The number of rows is the number of trace actions plus the bottom row,
    * plus the map row when isCoord is set.
    *   
    * @see android.widget.ListAdapter#getCount()   
    */  
   public int getCount() {
	  if(dataSource==null)
		  return 0;
	  // Example: 3 entries with isCoord gives 5 rows: map, three entries, bottom; without isCoord
	  // it gives 4.
	  if(isCoord)
		  return dataSource.size()+2;
      else
    	  return dataSource.size()+1;
   }   
   
   /**
    * Turns an adapter position into a data index and clamps it at 0, so with isCoord the map row
    * (position 0, giving -1) also maps to index 0, and position 3 maps to 2.
    */
   public int getPos(int position) {
	   if(isCoord)
		   position--;
	   if(position<0)
		   return 0;
	   return position;
   }
   
   /**
    * Same shift as getPos without the clamp, so the map row gives -1 and the bottom row gives
    * dataSource.size().
    */
   public int getDataPos(int position) {
	   if(isCoord)
		   position--;
	   return position;
   }
  /**
   * Returns the trace action at the given index of the data list, or null
   * when the index is out of range.
   *   
   * @see android.widget.ListAdapter#getItem(int)   
   */  
   public Object getItem(int position) {
	   if(dataSource==null)
			  return null;
	   if(position<0 ||position>=dataSource.size())
		   return null;
	   return dataSource.get(position);   
   }   
  
   /**
    * The id is simply the adapter position, so it changes whenever rows are inserted or removed
    * above.
    */
   public long getItemId(int position) {   
      return position;   
   }
   
   /**
    * Which fields are filled depends on the row kind: CreateView fills the entry-row fields, the
    * map row sets only img_audio (pointing at img_go), and the bottom row sets the add buttons,
    * ll_totop, rl_toparea and ll_addfoot_detail.
    */
   private class ViewHolder {
        private RoundedImageView  img_icon;
        private LinearLayout ll_addfoot_detail;
        private ImageView img_add_foot;
        private ImageView img_add_note;
        private ImageView img_add_photo;
        private ImageView img_add_record;
        private ImageView img_delete;
        private ImageView img_exchange_next;
        private ImageView img_exchange_prev;
        private ImageView img_rotate;
        private TextView tv_note,tv_timer;
        
        private TextView  tv_audio_info;
        /* audio info begin */
        private ImageView img_audio;
        private RelativeLayout layout_audio;
        /* audio info end */
        
        private LinearLayout ll_totop;    
        private RelativeLayout rl_toparea;
   }
   
   /**
    * Builds an entry row, caches its children in a ViewHolder stored as the view's tag, and tags
    * each clickable child with its Item_ code. Click listeners are not attached here, because
    * getView binds them with the row's position.
    */
   public View CreateView() {
	   ViewHolder holder = new ViewHolder();
       View convertView = mInflater.inflate(R.layout.foot_list_item, null);
       holder.img_icon = (RoundedImageView) convertView.findViewById(R.id.img_icon);
       holder.ll_addfoot_detail = (LinearLayout) convertView.findViewById(R.id.ll_addfoot_detail);
       holder.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
       holder.tv_timer = (TextView) convertView.findViewById(R.id.tv_timer);
       holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
       holder.img_exchange_next = (ImageView) convertView.findViewById(R.id.img_exchange_next);
       holder.img_exchange_prev = (ImageView) convertView.findViewById(R.id.img_exchange_prev);
       holder.img_rotate = (ImageView) convertView.findViewById(R.id.img_rotate);
       holder.img_add_foot = (ImageView) convertView.findViewById(R.id.img_add_foot);
       holder.img_add_note = (ImageView) convertView.findViewById(R.id.img_add_note);
       holder.img_add_photo = (ImageView) convertView.findViewById(R.id.img_add_photo);
       holder.img_add_record = (ImageView) convertView.findViewById(R.id.img_add_record);
	   /* audio info begin */
       holder.img_audio = (ImageView) convertView.findViewById(R.id.img_audio);
       holder.tv_audio_info = (TextView) convertView.findViewById(R.id.tv_audio_info);
       
       holder.layout_audio=(RelativeLayout) convertView.findViewById(R.id.layout_audio);
       /* audio info end*/ 
       
       holder.rl_toparea=(RelativeLayout) convertView.findViewById(R.id.rl_toparea);
	   
       holder.img_icon.setTag(Item_ImageView);
       holder.img_delete.setTag(Item_Delete);
       holder.img_exchange_prev.setTag(Item_exchange_prev);
       holder.img_exchange_next.setTag(Item_exchange_next);
       holder.img_audio.setTag(Item_Play);
       holder.img_rotate.setTag(Item_Rotate);
       holder.img_add_foot.setTag(Item_Add_Foot);
       holder.img_add_note.setTag(Item_Add_Note);
       holder.img_add_photo.setTag(Item_Add_Photo);
       holder.img_add_record.setTag(Item_Add_Record);
       
       convertView.setTag(holder);  
       return convertView;
	   
   }
   View layoutMap,layoutBottom;
   /** 
    * 循环调用该方法进行List每一行的数据与视图的绑定 
    */  
    public View getView(final int position, View convertView, ViewGroup parent) {
       // Target width used to scale the placeholder image when no cached bitmap exists.
       int iWidth=DefinitionAdv.getScreenWidth();
   	Log.e("ShowFootPrint_SdkMap", "  position  "+position);
   	Log.e("refreshme", "  position  "+position+"   iposition  "+iPosition);
   	// The map row gets a new ViewHolder on each call, and its go button only forwards to
   	// listener.gotoMap; no broadcast is sent.
   	if(isCoord&&position==0)
  	{
   		Log.e("ShowFootPrint_SdkMap", " isCoord&&position==0 ");
   		View view=layoutMap;
	    ViewHolder viewHolder = new ViewHolder() ;
	    view.setTag(viewHolder);
	    viewHolder.img_audio = (ImageView) view.findViewById(R.id.img_go);
	    viewHolder.img_audio.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				 if(listener!=null)
		        		listener.gotoMap();
			}
	    });     
   	    
		return view;
	}
   	// The bottom row: its listeners are rebuilt on each call because buttonListener captures the
   	// position, which moves whenever the entry count changes.
   	if(position==getCount()-1)
		{
    	Log.e("refreshme", " ===========> position==getCount()-1 ");
    		View view=null;
    		view = layoutBottom;
    		ViewHolder viewHolder = new  ViewHolder(); 
    	    view.setTag(viewHolder);
    	    viewHolder.img_add_foot = (ImageView) view.findViewById(R.id.img_add_foot);
    	    viewHolder.img_add_note = (ImageView) view.findViewById(R.id.img_add_note);
    	    viewHolder.img_add_photo = (ImageView) view.findViewById(R.id.img_add_photo);
    	    viewHolder.img_add_record = (ImageView) view.findViewById(R.id.img_add_record);
    	    
    	    viewHolder.ll_totop = (LinearLayout) view.findViewById(R.id.ll_totop);
    	    viewHolder.rl_toparea =  (RelativeLayout) view.findViewById(R.id.rl_toparea);
    	    viewHolder.ll_addfoot_detail = (LinearLayout) view.findViewById(R.id.ll_addfoot_detail);
    	    
    	    viewHolder.img_add_foot.setTag(Item_Add_Foot);
    	    viewHolder.img_add_note.setTag(Item_Add_Note);
    	    viewHolder.img_add_photo.setTag(Item_Add_Photo);
    	    viewHolder.img_add_record.setTag(Item_Add_Record);
    	    viewHolder.img_add_foot.setOnClickListener(new buttonListener(viewHolder,position));
            viewHolder.img_add_note.setOnClickListener(new buttonListener(viewHolder,position));
		  	viewHolder.img_add_photo.setOnClickListener(new buttonListener(viewHolder,position));
            viewHolder.img_add_record.setOnClickListener(new buttonListener(viewHolder,position));
            viewHolder.rl_toparea.setOnClickListener(new buttonListener(viewHolder,position));
            viewHolder.ll_totop.setOnClickListener(new View.OnClickListener() {
                         public void onClick(View v) {
                        	 if(listener!=null)
                        		listener.onTopButtonPress();
                         }
             });
            
            // Shows the open add panel instead of the add button when this row was the last one
            // whose add button was pressed.
            if(position==iPosition) { 
            	Log.e("refreshme", "====");
            	viewHolder.img_add_foot.setVisibility(View.INVISIBLE);
	        	  viewHolder.ll_addfoot_detail.setVisibility(View.VISIBLE);
          } else {
        	  Log.e("refreshme", "not ====");
        	  viewHolder.img_add_foot.setVisibility(View.VISIBLE);
        	  Log.e("refreshme", "not ==== 2");
        	  viewHolder.ll_addfoot_detail.setVisibility(View.INVISIBLE);
        	  Log.e("refreshme", "not ====3 ");
          }
    		return view;
		}
    	
    	  
   	   // ListView may hand back the shared map or bottom view for recycling; their holders lack
   	   // the entry-row fields, so a fresh row is built in that case.
   	   ViewHolder holder=null;
       View convertView1=convertView; 
       if (convertView1 == null) {  
   		   Log.e("ShowFootPrint_SdkMap", " CreateView。。。s");
   	       convertView1=CreateView();    
   	       holder = (ViewHolder) convertView1.getTag();
       } else {  
    	   holder = (ViewHolder) convertView1.getTag();
    	   if(convertView1==layoutMap|| convertView1==layoutBottom)
    	   {
    		   Log.e("ShowFootPrint_SdkMap", " convertView==layoutMap ");
    		   convertView1=CreateView();   
    		   holder = (ViewHolder) convertView1.getTag();
    	   }
    	  
       } 
       
       // Listeners are rebuilt on every bind because they capture position. Delete calls
       // deleteCell directly and sends no broadcast.
       holder.img_icon.setOnClickListener(new buttonListener(holder,position));
       holder.img_delete.setOnClickListener(
       		new View.OnClickListener() {
               public void onClick(View v) {
		        	deleteCell(position);   	
               }
            });
       
       holder.img_exchange_prev.setOnClickListener(new buttonListener(holder,position));
       holder.img_exchange_next.setOnClickListener(new buttonListener(holder,position));
       holder.img_rotate.setOnClickListener(new buttonListener(holder,position));
	   holder.img_add_foot.setOnClickListener(new buttonListener(holder,position));
	   holder.img_add_note.setOnClickListener(new buttonListener(holder,position));
	   holder.img_add_photo.setOnClickListener(new buttonListener(holder,position));
	   holder.img_add_record.setOnClickListener(new buttonListener(holder,position));
	   holder.img_audio.setOnClickListener(new buttonListener(holder,position));
       holder.tv_note.setOnClickListener(new buttonListener(holder,position));
       
       holder.rl_toparea.setOnClickListener(new buttonListener(holder,position));
       // Data index for this row; example: with isCoord, position 1 reads entry 0.
       int indexData=position;
    	   if(isCoord)
    		   indexData=position-1;
    		   
     	  
	    final TraceAction fmd = dataSource.get(indexData);
	    // Any type other than 0 hides the rotate button.
	    if( fmd.getType() > 0 ){
			 holder.img_rotate.setVisibility(View.INVISIBLE); 
		 }
		 else
		 {
			 holder.img_rotate.setVisibility(View.VISIBLE);
		 }
		// Default audio path; type 1 entries replace it below with the foot folder path plus the
		// timestamp and .amr.
		String sAudioPath = fmd.getActionAudioPath(lineMd5);
		
		if(position==iPosition) { 
          	holder.img_add_foot.setVisibility(View.INVISIBLE);
	        holder.ll_addfoot_detail.setVisibility(View.VISIBLE);
		} 
        else {
        	holder.img_add_foot.setVisibility(View.VISIBLE);
            holder.ll_addfoot_detail.setVisibility(View.INVISIBLE);
        }
	
		// Resets the icon and the audio area before binding, because a recycled view still shows
		// whatever the previous row set.
		holder.img_icon.setVisibility(View.VISIBLE);
		holder.img_icon.setImageBitmap(null);
		holder.img_icon.setImageHeight(0);
		holder.layout_audio.setVisibility(View.GONE);
		
		if(dataType) {
			holder.img_delete.setVisibility(View.INVISIBLE);
		}
		
		// Both move buttons are enabled first and then disabled at the ends; with a single entry,
		// both end up disabled.
		holder.img_exchange_next.setEnabled(true);
		holder.img_exchange_prev.setEnabled(true);

		if(indexData==0) { // first item cannot move up
			holder.img_exchange_prev.setEnabled(false);
			
		}
        
		if(indexData==dataSource.size()-1) { // last item cannot move down
			
			holder.img_exchange_next.setEnabled(false);
			
		}
		 // For type 0 entries, the audio area appears only when a recording timestamp is set.
		 if(fmd.getType()==0) {
			 if(fmd.getRecordTimeStamp()!=0)
			 {
				holder.layout_audio.setVisibility(View.VISIBLE);
			 }
					 
			String sImagePath = fmd.getActionImagePath(lineMd5);
			
    		// A cached bitmap is cut to a square of its shorter side; an 800x600 image becomes
    		// 600x600.
    		Bitmap bitmap1 = ImageDownLoader.getInstance().showCacheBitmap(sImagePath, true, false);
    		Bitmap bitmap=null;
    		if(bitmap1!=null)
    		{
    		   int iMin=Math.min(bitmap1.getWidth(),bitmap1.getHeight());
    	       bitmap = ImageUtil.cutBitmap(bitmap1,iMin, iMin,false);
    		}
    					
			if(bitmap!=null) {	    		
				 holder.img_icon.setVisibility(View.VISIBLE);
				 holder.img_icon.setImageBitmap(bitmap);
				 
			} else if(dataType) {
				 holder.img_icon.setVisibility(View.VISIBLE);
				 int rid,wid=iWidth;
		    	 rid=R.drawable.def_load;
		    	 
				 // scale to screen width only when the image size is known
				 if(fmd.getImageWidth()>=1&&fmd.getImageHeight()>=1)
				 {
		    		  holder.img_icon.setImageWidth(wid);
		    		  holder.img_icon.setImageHeight(wid*fmd.getImageHeight()/fmd.getImageWidth());
			     }
			     // The def_load2 placeholder is used when the image is taller than wide. An
			     // unknown 0x0 size keeps def_load.
			     if(fmd.getImageWidth()<fmd.getImageHeight())
			     {
			    	 rid=R.drawable.def_load2;
			     }
			    
			    
				 String sThumbImagePath=NetWorkTools.getShareUrl()+lineMd5
						 +"/"+fmd.getTimeStamp()+".jpg";
				 
				 holder.img_icon.setUrl(sThumbImagePath, sImagePath, rid);
			 }  
			 
					
	     } else if(fmd.getType()==1) {
	    	 holder.layout_audio.setVisibility(View.VISIBLE);
	    	 sAudioPath=DefinitionAdv.getFootfolder(lineMd5)+
					 fmd.getTimeStamp()+".amr";
	    	 // The placeholder resource is decoded again on every bind of a type 1 row.
	    	 Bitmap bitmap1=BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.icon_place_holder);
		     holder.img_icon.setImageBitmap(bitmap1);
	     } else if(fmd.getType()==2) {
	    	 Bitmap bitmap1=BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.icon_text_holder);
		     holder.img_icon.setImageBitmap(bitmap1);
	     }
		 
		 // Shows the pause icon only when the shared player's current path matches this row's
		 // audio path and its state() is 1; in every other case the row shows play.
		 if(RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(sAudioPath)
				 && RingPlayer.getShareRingPlayer().state()==1) {
			 holder.img_audio.setImageResource(R.drawable.re_pause);
		 } else {
			 holder.img_audio.setImageResource(R.drawable.re_play);
		 }
		 
	     /* get audio info begin*/
		if( holder.layout_audio.getVisibility() ==android.view.View.VISIBLE ) {
		  int audioDuration=AudioUtil.getAudioDuration(sAudioPath);
		  holder.tv_audio_info.setText(AudioUtil.getDurationFormat(audioDuration));
		} else {
		 holder.tv_audio_info.setText("");
		}
		/* get audio info end */	
		
		/* get note info begin */  
	    String sNote=fmd.getActionNote();
		holder.tv_note.setText(sNote);
		/* get note info end */
	    
		/* get timer begin*/
       String sTimer= DateUtil.getFootLineTimeSimpleString(fmd.getTimeStamp()); 
       // The spot tag is appended unless it equals one of the two sentinel tags. The formatted
       // text is cut to its first 9 characters when it is 10 or longer, so a 12-character result
       // keeps 9 and a 9-character one is kept whole.
       if(!fmd.getSpotTag().equalsIgnoreCase("DefSpotTag")&&
     	 !fmd.getSpotTag().equalsIgnoreCase("NoFindSpotTag"))
       {
     	  String sAge=String.format(sAgeFormat, fmd.getSpotTag());
     	  if(sAge.length()>=10)
     	  {
     		  sAge=sAge.substring(0, 9);
     	  }
     	  sTimer+=" "+sAge;
       }
       holder.tv_timer.setText(sTimer); 
       
       Log.e("refreshme", "position="+position+" iPosition="+iPosition); 
       
       return convertView1;
   }

   public void setTopButtonPressListener(TopButtonPressListener listener) {
	   this.listener = listener;
   }

   public interface TopButtonPressListener {
     public void onTopButtonPress();
     
     public void gotoMap();
   };
   
   /**
    * Captures the holder and the adapter position at bind time. On a click it maps the view id to
    * a code, opens or closes the add panel in place, updates iPosition and broadcasts the event.
    */
   class buttonListener implements View.OnClickListener {
	    private int position;
	    private ViewHolder mViewHolder;
	    
	    public buttonListener(ViewHolder viewholder,int pos){
	    	position=pos;
	    	mViewHolder=viewholder;
	    }
			
		public void onClick(View v) {   
			int iRet=-1;
			int arrayPos;
		    // The switch is on the view id, not the Item_ tag; any id not listed leaves iRet at
		    // -1, and then nothing is sent.
		    switch (v.getId()) {   
		       case R.id.img_icon: {
		    	   iRet=Item_ImageView;
		    	   break;
		       }	    
		   	   case R.id.tv_note: {
		    	   iRet=Item_Modify;
		    	   break;
		       }
		   	   case R.id.img_rotate: {
		    	   iRet=Item_Rotate;
		    	   break;
		       }
		   	  // Tapping the top area closes the add panel and shows the add button again.
		   	  case R.id.rl_toparea:{
		      		 iRet = Item_toparea;
		      		 mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
		      		 mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
		      		 break;
		      	 }
		   	   case R.id.img_audio: {
		    	   iRet=Item_Play;
		    	   break;
		       }  
		       // Opens the add panel. GONE is used here, while getView uses INVISIBLE, so the
		       // layout can differ until the row is redrawn.
		       case R.id.img_add_foot: {
			    	   Log.e("refreshme", "img_add_foot　iPosition = "+iPosition);
			    	   mViewHolder.ll_addfoot_detail.setVisibility(View.VISIBLE);
			    	   mViewHolder.img_add_foot.setVisibility(View.GONE);
			    	   iRet=Item_add_foot;
			    	   break;
			   }
			   case R.id.img_add_note: {
			    	   iRet=Item_Add_Note;
			    	   mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
			    	   mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
			    	   break;
			   }
			   case R.id.img_add_photo: {
			    	   iRet=Item_Add_Photo;
			    	   mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
			    	   mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
			    	   break;
			   }
			   case R.id.img_add_record: {
			    	   iRet=Item_Add_Record;
			    	   mViewHolder.ll_addfoot_detail.setVisibility(View.GONE);
			    	   mViewHolder.img_add_foot.setVisibility(View.VISIBLE);
			    	   break;
			   }   
			   case R.id.img_exchange_prev: {
		    	   iRet=Item_exchange_prev;
		    	   break;
		       }
			   case R.id.img_exchange_next: {
				   iRet=Item_exchange_next;
				  break;
			   }
		         
		  }
		
		    // Any sent click other than add-foot clears iPosition, so at most one row is marked
		    // open. Other rows keep their current look until the list is next redrawn.
		    if(iRet==Item_add_foot) {
		    	iPosition=position;
		    	} else {
		    	  iPosition=-1;
		    }
		    
		    if(iRet!=-1) {
		        		 
		    	 // Data index sent with the event. For the bottom row it equals dataSource.size():
		    	 // with 3 entries and isCoord, position 4 becomes 3.
		    	 arrayPos=position;
		    	 
		    	 
		    	 if(isCoord)
		    		 arrayPos--;
		    	

		    	 // Receivers pick up the action string, the interface type 1015, the data index
		    	 // and the Item_ code.
		    	 Intent intent = new Intent("WEB_INTERFACE_EVNET");    
			     intent.putExtra("WEBINFTERFACE_TYPE", 1015); 
			     intent.putExtra("FOOT_LINE_EVENT_ID", arrayPos);
			     
			     Log.e("test", "OnClickListener FOOT_LINE_EVENT_ID "+arrayPos);
		            
			     intent.putExtra("FOOT_LINE_EVENT_TYPE", iRet);
		         MyApp.getInstance().sendBroadcast(intent);
	        
		         // The play icon flips right away: pause if the player is not already on this
		         // path, otherwise play. The size check skips the bottom row, whose index has no
		         // entry.
		         if(iRet==Item_Play)
	  		   	 {
		   	    	 if(arrayPos<dataSource.size())
		   	    	 {
		   	    		 /* get audio info begin */
		   	    		 String sAudioPath=dataSource.get(arrayPos).getActionAudioPath(lineMd5);
		   	    		 if(!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(sAudioPath))
		   	    			mViewHolder.img_audio.setImageResource(R.drawable.re_pause);
		   	    		 else
		   	    			mViewHolder.img_audio.setImageResource(R.drawable.re_play);
		   	    		 /* get audio info end */	
		   	    	 }
	  		   }
	        	
		     }
		
	   }
   }
		
    /**
     * Removes the entry using the same isCoord shift as getView, then removes the same index from
     * ShowFootPrint_SdkMap, then redraws. The two removals must use the same index, or the two
     * lists stop matching.
     */
    private void deleteCell(final int index) {
		int indexData=index;
 	    if(isCoord)
 	    	indexData=index-1;
 	    dataSource.remove(indexData);
	    
	    ShowFootPrint_SdkMap.deleteItemOnly(indexData);
	     
	    Log.e("deleteCell", "deleteCell index= "+index);
	    Log.e("deleteCell", "deleteCell indexData= "+indexData);
		
	     this.notifyDataSetChanged(); 
	}
    
    /**
     * The entry is removed only in onAnimationEnd, so both lists stay unchanged while the row
     * shrinks. This overload does not call notifyDataSetChanged.
     */
    private void deleteCell(final View v, final int index) {
  		
  		Animation.AnimationListener al = new Animation.AnimationListener() {
           public void onAnimationEnd(Animation arg0) {
        	   int indexData=index;
        	   if(isCoord)
        		   indexData=index-1;
        	   dataSource.remove(indexData);
	      	   
        	   ShowFootPrint_SdkMap.deleteItemOnly(indexData);
      	     
        	   @SuppressWarnings("unused")
			   ViewHolder vh = (ViewHolder) v.getTag();

        	   Log.e("deleteCell", "deleteCell index= "+index);
        	   Log.e("deleteCell", "deleteCell indexData= "+indexData);
      	   
           }
           public void onAnimationRepeat(Animation animation) {
           }
           public void onAnimationStart(Animation animation) {
           }

       };
  		collapse(v, al);
  	}
        
    /**
     * Shrinks the view's layout height linearly from its measured height over ANIMATION_DURATION,
     * then sets it GONE at the end. Example: 120 px at time 0.25 gives 120 - 30 = 90 px.
     * willChangeBounds returns true because the height changes.
     */
    private void collapse(final View v, Animation.AnimationListener al) {
          final int initialHeight = v.getMeasuredHeight();
          Animation anim = new Animation() {
               @Override
               protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                         v.setVisibility(View.GONE);
                         Log.e("test", "View.GONE called ok");
                    } else {
                         v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                         v.requestLayout();
                         Log.e("deleteCell", "View.GONE called no ");
                    }
               }
               @Override
               public boolean willChangeBounds() {
                    return true;
               }
          };
          if (al != null) {
               anim.setAnimationListener(al);
          }
          anim.setDuration(ANIMATION_DURATION);
          v.startAnimation(anim);
    }
	/**
	 * This interface should be used by classes which want to receive clicks on
	 * foot line items
	 */
	public interface OnFootLineClickListener {

		/**
		 * This method will be called when an item in the list is selected.
		 * 
		 * @param position
		 *            position of the item that has been selected
		 * @param iRet
		 *            type of the click event
		 */
		public void onClick(int position,int iRet);
	};
	/**
	 * Values of 1000 or more are divided by 1000 and given the km unit; smaller values keep their
	 * own number with the other unit. "0.##" allows up to two decimals, so 1234.5 becomes 1.23 and
	 * 999 becomes 999.
	 */
	public String  FormatDistance(float fDistance)
	{
		String sDist="";
		DecimalFormat df = new DecimalFormat("0.##");
		if(fDistance>=1000)
		  sDist=df.format(fDistance/1000)+mContext.getResources().getString(R.string.spot_dist_km);
		else
		  sDist=df.format(fDistance)+mContext.getResources().getString(R.string.spot_dist_mi);
		
		return sDist;
	}
	
	/**
	 * Builds hours.minutes, or minutes.seconds when under an hour, joined by a dot with no zero
	 * padding. Example: 3725 s gives 1.2 plus the hour text, 125 s gives 2.5 and 170 s gives 2.50,
	 * each plus the minute text.
	 */
	public String  FormatDuration_foot(int iDuration)
	{
		String sTime="";
		int iHour=iDuration/3600;
		int iMin=(iDuration%3600)/60;
		int iSec=(iDuration%60);

		if(iHour>0)
			sTime=iHour+"."+iMin+mContext.getResources().getString(R.string.hour);
		else
		    sTime=iMin+"."+iSec+mContext.getResources().getString(R.string.minute);
		
		return sTime;
	}
	  
}
