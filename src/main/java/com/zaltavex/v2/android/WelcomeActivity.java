/*
 * Shows the first-run introduction as swipeable pages, one per image, with a row of indicator dots
 * below. On creation it sets KEY_NOFIRST, so later launches from the splash screen skip this
 * screen even if the user leaves early. Each page has a matching radio button whose id equals its
 * position, and the page-change listener checks that id to keep the dot in step. Only the page at
 * index 1 shows an image button, which opens the login screen and closes this one.
 */
package com.zaltavex.v2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltavex.v2.android.data.IhealthConfig;
import com.zaltavex.v2.android.data.IhealthSharePreference;
import com.zaltavex.v2.android.util.ToolUtil;

import java.util.ArrayList;

public class WelcomeActivity extends Activity{
	//欢迎画面
	private ViewPager pager;
	private RadioGroup group;
	private ArrayList<View> views=new ArrayList<View>();
	/**
	 * The array order is the page order; index 1 is the page that carries the login entry.
	 */
	private Integer[] images={
			R.drawable.welcome_bg_1,
			R.drawable.welcome_bg_2,
	};
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.welcome);
		
		initData();
		initView();
		setLinstener();
	}
	
	private void initData(){
		//第一次加载
		IhealthSharePreference.putBooleanData(this, IhealthConfig.KEY_NOFIRST, true);
	}
	private void initView(){
		pager=(ViewPager)findViewById(R.id.viewpage);
		group=(RadioGroup)findViewById(R.id.rgroup);
		int size=images.length;
		for(int i=0;i<size;i++){
			View view=LayoutInflater.from(this).inflate(R.layout.welcome_items, null);
			view.setBackgroundResource(images[i]);
			ImageView imageView=(ImageView)view.findViewById(R.id.welcome);
			// The position check is fixed at 1, so the entry button appears only on the second
			// image's page.
			if(i==1){
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(WelcomeActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
						WelcomeActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});
			}else{
				imageView.setVisibility(View.GONE);
			}
			views.add(view);
			
			RadioButton radioButton=new RadioButton(this);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_icon_bg));
			int wh=ToolUtil.dp2px(this, 12);
			radioButton.setWidth(wh);
			radioButton.setHeight(wh);
			// Ids 0 and 1 match the page positions, so group.check(position) in onPageSelected
			// selects the matching dot.
			radioButton.setId(i);
			// The dots are not clickable, so the current page changes only by swiping.
			radioButton.setClickable(false);
			RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
			params.rightMargin=10;
			group.addView(radioButton, params);
		}
		
		WelcomePageAdapter adapter=new WelcomePageAdapter(views);
		pager.setAdapter(adapter);
		// Checks the first dot to match the pager's starting page, before any page-change event
		// has fired.
		group.check(0);
	}
	
	
	private void setLinstener(){
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
		
			public void onPageScrollStateChanged(int state) {
				
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}


			public void onPageSelected(int position) {
				group.check(position);
			}
		});
	}
	
	private class WelcomePageAdapter extends PagerAdapter{
		private ArrayList<View> listviews=new ArrayList<View>();
	/**	
	 * @param list 欢迎页的View集合
	 */
		public WelcomePageAdapter(ArrayList<View> list){
			this.listviews=list;
		}
		
		
		
		/**
		 * 获取页卡的个数
		 */
		@Override
		public int getCount() {
			return listviews.size();
		}
	
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so comparing references is enough to
			// match a key to its view.
			return arg0==arg1;
		}

		/**
		 * 从集合中删除对应的View
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instance that instantiateItem added; the list keeps it so the
			// page can be added again later.
			container.removeView(listviews.get(position));
		}

		/**
		 * 将集合中的View加入ViewGroup显示
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			//Adds a view to this ViewGroup at the specified index in its list of children.
			container.addView(listviews.get(position), 0);
			// Returns the view as the page key, which isViewFromObject relies on.
			return listviews.get(position);
		}
		
	}

	
}
