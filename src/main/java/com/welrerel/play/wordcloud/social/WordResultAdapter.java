/*
 * Builds a results list that pairs every word in a round with one mark for the player and one for
 * the opponent, plus the word's score. computeWordIds merges both players' word ids into one
 * sorted list without duplicates. It then appends missed words that neither player found. Each row
 * decodes its id to text and shows a tick or cross for each side, or an empty mark when the
 * opponent has not played.
 */
package com.welrerel.play.wordcloud.social;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import in.impulse.utils.CodeCodec;
import in.impulse.utils.LongListUtils;

public class WordResultAdapter extends BaseAdapter{
	LayoutInflater inflater;
	Drawable tickDrawable;
	Drawable emptyDrawable;
	Drawable wrongDrawable;
	WordCloudGame.RoundSlot data;
	CodeCodec wordFormatter;
	GameScore scorer;
	
	
	public WordResultAdapter(Context ctx,WordCloudGame.RoundSlot data,long [] missedWords) {
		inflater=LayoutInflater.from(ctx);
		this.data=data;
		tickDrawable=ctx.getResources().getDrawable(R.drawable.tick);
		wrongDrawable=ctx.getResources().getDrawable(R.drawable.wrong);// this drawable also represent *n'est pas jouer*
		emptyDrawable=ctx.getResources().getDrawable(R.drawable.empty);
		// Sorts the slot's two word lists in place. The indicator lookups later read these same
		// lists.
		wordIds=computeWordIds(this.data.player1Words,this.data.player2Words,missedWords);
		wordFormatter=new CodeCodec();
		scorer=new GameScore();
	}
	public static List<Long> mergeWordLists(List<Long> v1,List<Long> v2){
		// v1 contains smaller vector 
		List<Long> ret=new ArrayList<Long>();
		// Needs v2 sorted for the binary search. For example, v1=[2,5] and v2=[1,2,9] keep only 5
		// from v1, giving [1,2,5,9] after the sort.
		int l=v1.size();
		for(int i=0;i<l;i++) {
			long x=v1.get(i);
			if(Collections.binarySearch(v2, x)<0)
				ret.add(x);
		}
		ret.addAll(v2);
		Collections.sort(ret);
		return ret;
	}
	public static List<Long> appendMissedWords(List<Long> v1,long [] words) {
		List<Long> ret=LongListUtils.toLongList(words);
		int l=v1.size();
		for(int i=0;i<l;i++) {
			// Removes each found id from the missed list by value, then appends what is left
			// unsorted. For example, [1,2,5,9] with missed [5,7] becomes [1,2,5,9,7].
			ret.remove(v1.get(i));
		}
		v1.addAll(ret);
		return v1;
	}
	public static long [] computeWordIds(List<Long> p1,List<Long> p2,long [] missed) {
		// sort to apply merge algorithm
		Collections.sort(p1);
		Collections.sort(p2);
		
		List<Long> ret;
		// assign p1 to small vector
		if(p1.size()<p2.size())
			ret=mergeWordLists(p1, p2);
		else // otherway round
			ret=mergeWordLists(p2, p1);
		
		// we have merged words now append all words from *missed* to it
		ret=appendMissedWords(ret, missed);
		// put it in array
		return LongListUtils.toLongArray(ret);
	}
	
	private class WordRowHolder {
		ImageView selfIcon;
		ImageView opponentIcon;
		TextView wordText;
	}
	public Drawable getSelfIndicator(long id) {
		List<Long> lst=data.player1Words;
		// When the player has no words, every row shows the wrong mark.
		if(lst==null || lst.size()==0)
			return wrongDrawable;
		return lst.indexOf(id)>=0?tickDrawable:wrongDrawable;
	}
	
	public Drawable getOpponentIndicator(long id) {
		List<Long> lst=data.player2Words;
		// When the opponent has not played, the row shows the empty mark whatever the list holds.
		if(!data.player2Played) // he don't have played this round
			return emptyDrawable;
		return lst.indexOf(id)>=0?tickDrawable:wrongDrawable;
	}
	// will hold word ids in this vector
	long [] wordIds;
	
	
	@Override
	public int getCount() {
		return wordIds.length;
	}

	@Override
	public Object getItem(int position) {
		return getWord(position);
	}
	
	
	public String getWord(int position) {
		return wordFormatter.decode(wordIds[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WordRowHolder holder;
		if(convertView==null) {
			holder=new WordRowHolder();
			// A new row inflates its layout and looks up its three views once. A recycled row
			// reads them back from its tag.
			convertView=inflater.inflate(R.layout.item_word_result, null);
			holder.selfIcon=(ImageView) convertView.findViewById(R.id.iv_self);
			holder.opponentIcon=(ImageView) convertView.findViewById(R.id.iv_opponent);
			holder.wordText=(TextView) convertView.findViewById(R.id.tv_word);
			convertView.setTag(holder);
		}
		else
			holder=(WordRowHolder) convertView.getTag();
		long id=wordIds[position];
		holder.selfIcon.setImageDrawable(getSelfIndicator(id));
		holder.opponentIcon.setImageDrawable(getOpponentIndicator(id));
		String w=getWord(position);
		// Scores the decoded text, so the row reads like "word (n)".
		int score=scorer.getWordScore(w);
		holder.wordText.setText(w+" ("+score+")");
		return convertView;
	}

}
