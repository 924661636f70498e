/*
 * Pages through the achievements earned in a round, one page each, with the title and description
 * taken by position from the given arrays. Each page's root view is the object that
 * instantiateItem returns, and destroyItem removes it again. The page count is unlockedCount, so
 * both arrays need at least that many entries.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page per unlocked achievement. titles and descriptions need at least unlockedCount entries.
 */
public class AchievementPagerAdapter extends PagerAdapter {
	Context context;
	Drawable badgeIcon;
	LayoutInflater inflater;
	ColorMatrixColorFilter grayFilter;	
	int unlockedCount;
	int badgeCount;
	String [] titles;
	String [] descriptions;
	public AchievementPagerAdapter(Context ctx,String []titles,String [] descriptions,int unlockedCount,int badgeCount) {
		this.titles=titles;
		this.descriptions=descriptions;
		this.unlockedCount=unlockedCount;
		this.badgeCount=badgeCount;
		context=ctx;
		badgeIcon=context.getResources().getDrawable(R.drawable.badgea);
		ColorMatrix matrix = new ColorMatrix();
		// A saturation of zero gives the gray filter used for pages at or past unlockedCount.
		matrix.setSaturation(0);  

		 grayFilter=new ColorMatrixColorFilter(matrix);

		inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return unlockedCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container,int position) {
		// Inflates without attaching, then adds the view to the container explicitly below, as a
		// PagerAdapter is expected to do.
		View rootView=inflater.inflate(R.layout.item_acheivement_details,container,false);
		TextView titleView=(TextView) rootView.findViewById(R.id.tv_title);
		TextView descriptionView=(TextView) rootView.findViewById(R.id.tv_description);
		ImageView iconView=(ImageView) rootView.findViewById(R.id.iv_icon);
		titleView.setText(this.titles[position]);
		descriptionView.setText(this.descriptions[position]);
		
		iconView.setImageResource(R.drawable.badgea);
		if(!(position<unlockedCount))
			iconView.setColorFilter(this.grayFilter);
		else
			iconView.setColorFilter(null);
		// The same root view is both added to the container and returned as the key object, so
		// isViewFromObject can compare by identity.
		container.addView(rootView);
		return rootView;
	}

	@Override
	public void destroyItem(ViewGroup container,int position,Object object) {
		container.removeView((View)object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

}
