/*
 * Serves the menu's items to a list view by reading menu.menuListArray live in getCount, getItem
 * and getView, rather than from a copy held by the base adapter. Each row is inflated from
 * layoutId once and then reused, with its holder stored as the view's tag, so a later call only
 * sets the image and label.
 */
package com.ralrelio.matchinggameanimals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows menu.menuListArray with each item's image and label.
 */
public class MenuListAdapter extends ArrayAdapter<ListMenu.MenuItem> {

	int layoutId;
	Context context;
	ListMenu menu;

	static class MenuViewHolder
	{
		ImageView itemImage;
		TextView itemName;
	}

	public MenuListAdapter(Context context, int layoutId, ListMenu menu) {
		// The base adapter gets no items. getItem and getCount read menu.menuListArray instead, so
		// items removed from the menu after this call are left out too.
		super(context, layoutId);
		this.layoutId = layoutId;
		this.context = context;
		this.menu = menu;
	}

	@Override
	public ListMenu.MenuItem getItem(int position) {
		// A missing menu or a position past the end gives null instead of an index error.
		return menu != null && position < menu.menuListArray.size() ? menu.menuListArray.get(position) : null;
	}

	@Override
	public int getCount() {
		return menu != null ? menu.menuListArray.size() : 0;
	}

	@Override
	public View getView(int pos, View child, ViewGroup parent) {

		MenuViewHolder holder;
		// A row is inflated only when the list offers no recycled one, and the holder keeps the
		// two findViewById lookups from running again on reuse.
		if (child == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			child = inflater.inflate(layoutId, null);
			holder = new MenuViewHolder();
			holder.itemImage = (ImageView) child.findViewById(R.id.menuListItemImage);
			holder.itemName = (TextView) child.findViewById(R.id.menuListItemName);
			child.setTag(holder);
		}
		else {
			holder = (MenuViewHolder) child.getTag();
		}

		// A position past the end leaves a reused row showing whatever it showed before.
		if (pos < menu.menuListArray.size()) {
			holder.itemImage.setImageResource(menu.menuListArray.get(pos).listItemImage);
			holder.itemName.setText(menu.menuListArray.get(pos).listItemName);
		}
		return child;
	}
}
