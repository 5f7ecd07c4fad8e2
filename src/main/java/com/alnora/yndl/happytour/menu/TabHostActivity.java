/*
 * Builds a bottom tab bar for a TabActivity from four abstract hooks that a subclass supplies for
 * each index: the item count, the tab id, the Intent the tab launches and the indicator view.
 * onCreate loads the menu_tab_host layout and fetches the host and the widget. It then runs
 * prepare, adds one TabSpec per index, colours the labels and installs a listener that recolours
 * them whenever the tab changes. Tab ids are parsed back to integers on each change, so
 * getTabItemId must return the tab's index as a decimal string.
 */
package com.alnora.yndl.happytour.menu;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alnora.yndl.R;

public abstract class TabHostActivity extends TabActivity {
	private LayoutInflater mLayoutflater;	//获取LayoutInfalter
	private TabHost mTabHost;	 			//TabHost
	private TabWidget mTabWidget;			//TabWidget
	private String TAG = "TabHostActivity";	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; once the window content is set, the
		// framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_tab_host);
		mLayoutflater=getLayoutInflater();
		// getTabHost looks up the TabHost in the layout that was just set, so setContentView has
		// to come first.
		mTabHost = (TabHost) getTabHost();
		mTabWidget=getTabWidget();
		// prepare runs before any tab is built, so a subclass can set up whatever its hook methods
		// read.
		prepare();//在初始化之前做的工作
		initTabSpec();//初始化底部菜单
		// setListener walks the widget's children, so it needs the indicators that initTabSpec has
		// already added.
		setListener();
		
	}
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		for(int i =0;i<mTabWidget.getChildCount();i++){
			// Right after the tabs are added, the current tab is the first one (index 0), so that
			// label gets tab_select and the others get tab.
			if(i==mTabHost.getCurrentTab()){
				TextView tvTabItems=(TextView) mTabWidget.getChildAt(i).findViewById(R.id.tab_item_tv);
				tvTabItems.setTextColor(this.getResources().getColor(R.color.tab_select));

			}else{
				TextView tvTabItemnocheck=(TextView) mTabWidget.getChildAt(i).findViewById(R.id.tab_item_tv);
				tvTabItemnocheck.setTextColor(this.getResources().getColor(R.color.tab));
			}
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				for(int i =0;i<mTabWidget.getChildCount();i++){
					// tabId is the string from getTabItemId. With ids "0", "1" and "2", switching
					// to "1" colours child 1 as selected and children 0 and 2 as normal. A
					// non-numeric id throws NumberFormatException here.
					if(Integer.parseInt(tabId)==i){
						TextView tvTabItems=(TextView) mTabWidget.getChildAt(i).findViewById(R.id.tab_item_tv);
						tvTabItems.setTextColor(TabHostActivity.this.getResources().getColor(R.color.tab_select));
						
					}else{
						TextView tvTabItemnocheck=(TextView) mTabWidget.getChildAt(i).findViewById(R.id.tab_item_tv);
						tvTabItemnocheck.setTextColor(TabHostActivity.this.getResources().getColor(R.color.tab));
					}
				}
			}
		});
		
	}

	/**
	  * 初始化底部菜单
	  * */
	private void initTabSpec() {
		int count=getTabItemCount();
		for (int i = 0; i < count; i++) {
			// Each index gets its own inflated menu_tab_item view. It is inflated with no parent,
			// so its layout params are settled when the TabWidget adds it.
			View tabItem=mLayoutflater.inflate(R.layout.menu_tab_item, null);
			TextView tvTabItem=(TextView) tabItem.findViewById(R.id.tab_item_tv);
			ImageView imgTabItem =(ImageView) tabItem.findViewById(R.id.tab_item_img);
			// The subclass fills in the icon and label before the view becomes the tab's
			// indicator.
			setTabItemView(tabItem,imgTabItem,tvTabItem,i);
			String tabItemId=getTabItemId(i);
			TabHost.TabSpec tabSpec =mTabHost.newTabSpec(tabItemId)
					.setIndicator(tabItem)
					.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
			
			
		}
	}

	protected void prepare(){
		
	}
	
	/**
	 * 得到Top部分用来设置布局
	 */
	protected View getTop(){
		// By default there is no top view; a subclass can override this.
		return null;
		
	}
	/**
	 * 得到TabHost的数量
	 * @return 返回TabHost的数量
	 */
	protected int getTabCount(){
		// Counts the tabs actually added to the widget, which can differ from the subclass's
		// getTabItemCount.
		return mTabHost.getTabWidget().getTabCount();
		
	}
	/**
	 * 目前只为每个Tab输出一条日志，并返回空字符串
	 * @param index	Tab的标号
	 * @return 空字符串
	 */
	protected String getTabIdByName(int index){
		String strName = "";
		int count=getTabItemCount();
		for (int i = 0; i < count; i++) {
			Log.v(TAG, "tvTabItem = " );
			
		}
		return strName;
	}
	/**
	 * 根据index设置当前Tab
	 * @param index 当前TabHost的标号
	 */
	protected void setCurrentTab(int index){
		// Changing the host's tab fires the OnTabChangeListener, so the label colours follow.
		mTabHost.setCurrentTab(index);
		
	}
	
	/**
	 * 使一个Tab获得焦点
	 * @param index TabHost的标号
	 */
	protected void focusCurrentTab(int index){
		mTabWidget.focusCurrentTab(index);
		
	}
	
	/**
	 * 获取Indicator(图标)的数量
	 */
	protected abstract int getTabItemCount();
	/**
	 * 设置Indicator的Id
	 * @param index
	 */
	protected abstract String getTabItemId(int index);
	/**
	 * 对每一个Indicator的Intent设置
	 * @param index
	 */
	protected abstract Intent getTabItemIntent(int index);
	/**
	 * 对每一个Indicator的View设置
	 * @param view
	 * @param imageView
	 * @param textView
	 * @param index
	 */
	protected abstract void setTabItemView(View view,ImageView imageView,
			TextView textView,int index);
}
