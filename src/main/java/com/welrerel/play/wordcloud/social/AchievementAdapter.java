/*
 * Shows the ten achievements as list rows, using an AchievementManager built over the given store
 * for each row's title, description and level. The constructor calls loadResources before any row
 * is drawn, because getAchievement reads the text arrays that call fills. Rows reuse a view holder
 * kept in the view's tag, and an icon is drawn in grayscale until its achievement reaches its top
 * level.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class AchievementAdapter extends BaseAdapter{
	LayoutInflater inflater;
	private AchievementManager achievements;
	ColorMatrixColorFilter grayFilter;
	
	public AchievementAdapter(Context ctx,PreferenceStore store) {
		 inflater=LayoutInflater.from(ctx);
		achievements=new AchievementManager(store,1);
		achievements.loadResources(ctx);
		ColorMatrix matrix = new ColorMatrix();
		// A saturation of zero strips all color, so the filter renders the icon in gray.
		matrix.setSaturation(0);  

		 grayFilter=new ColorMatrixColorFilter(matrix);
	}
	
	

	public AchievementManager.AchievementInfo getAchievement(int position) {
		return this.achievements.getAchievement(position);
		
	}



	@Override
	public int getCount() {
		// One row for each achievement slot, indexes 0 to 9, matching the manager's ten-entry
		// arrays.
		return 10;
	}



	@Override
	public Object getItem(int position) {
		return getAchievement(position);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}

	
	private class AchievementRowHolder {
		TextView titleView;
		TextView descriptionView;
		RatingBar ratingBar;
		ImageView iconView;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AchievementRowHolder holder;
		// Only a new row is inflated and has its views looked up. A recycled row gets its holder
		// back from the tag set below, so each row does the lookups once.
		if(convertView==null) {
			holder=new AchievementRowHolder();
			convertView=inflater.inflate(R.layout.item_acheivement, null);
			holder.titleView=(TextView)convertView.findViewById(R.id.tv_acheivementTitle);
			holder.descriptionView=(TextView)convertView.findViewById(R.id.tv_acheivementDescription);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.rb_acheivementProgress);
			holder.iconView=(ImageView)convertView.findViewById(R.id.iv_acheivementIcon);
			convertView.setTag(holder);
		}
		else
			holder=(AchievementRowHolder) convertView.getTag();
	
		AchievementManager.AchievementInfo ai= achievements.getAchievement(position);
		holder.titleView.setText(ai.title);
		holder.descriptionView.setText(ai.description);
		// The stars show the level against the goal. For example, level 2 of goal 3 fills two of
		// three stars, and the check below grays the icon because 2 < 3.
		holder.ratingBar.setNumStars(ai.maxLevel);
		holder.ratingBar.setRating(ai.level);
		if(ai.level<ai.maxLevel)
			holder.iconView.setColorFilter(this.grayFilter);
		else
			holder.iconView.setColorFilter(null);
		return convertView;
	}
	
}
