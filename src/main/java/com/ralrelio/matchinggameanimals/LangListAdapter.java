/*
 * Feeds a ListView with the entries of a Languages object's langList, one row each. A row shows
 * the entry's image and its locale's display language. It also shows a radio button that is
 * checked only when the row's index equals selectedItem. getCount and getItem read langList
 * directly, and rows are recycled with their views cached in a LanguageViewHolder tag.
 */
package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.medio.myutilities.LanguagesBase;

public class LangListAdapter extends ArrayAdapter<LanguagesBase.language> {

	int layoutId;
	Context context;
	Languages languages;
	
	static class LanguageViewHolder
	{
		ImageView languageImage;
		TextView languageName;
	    RadioButton selectedRadio;
	}
	
	/**
	 * Nothing is passed to the superclass list, so the overrides below are what give the ListView
	 * its rows.
	 */
	public LangListAdapter(Context context, int layoutId, Languages languages) {
		super(context, layoutId);
		this.layoutId = layoutId;
		this.context = context;
		this.languages = languages;
	}
	
	@Override
	public LanguagesBase.language getItem(int position) {
		// Positions at or beyond the list size give null instead of throwing.
		return languages != null && position < languages.langList.size()? languages.langList.get(position) : null;
	}

	@Override
	public int getCount() {
		return languages != null ? languages.langList.size() : 0;
	}
	
    @Override
    public View getView(int pos, View child, ViewGroup parent) {

    	LanguageViewHolder holder;
        if (child == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            child = inflater.inflate(layoutId, null);
            holder = new LanguageViewHolder();
            holder.languageImage = (ImageView) child.findViewById(R.id.langListItemImage);
            holder.languageName = (TextView) child.findViewById(R.id.langListItemName);
            holder.selectedRadio = (RadioButton) child.findViewById(R.id.langListItemChecked);
            child.setTag(holder);
        }
        else {
            holder = (LanguageViewHolder)child.getTag();
        }
 
        if (pos < languages.langList.size()) {

        	holder.languageImage.setImageResource(languages.langList.get(pos).langListItemImage);
            // getDisplayLanguage names the language in the device's default locale, so the text
            // follows the system language.
            holder.languageName.setText(languages.langList.get(pos).langListLocale.getDisplayLanguage());
            // At most one row is checked; a selectedItem outside the list checks none.
            holder.selectedRadio.setChecked(languages.selectedItem == pos);
        }
        return child;
    }
}
