package com.ralrelio.matchinggameanimals;

import android.content.Context;

import java.util.ArrayList;

/**
 * Items of the main menu in the order the menu shows them. Each item is known by its image, which
 * MainActivity also uses to tell the chosen item.
 */
public class ListMenu {

	public static class MenuItem {
		public final int listItemImage;
		public final String listItemName;

		MenuItem(int listItemImage, String listItemName) {
			this.listItemImage = listItemImage;
			this.listItemName = listItemName;
		}
	}

	public ArrayList<MenuItem> menuListArray = new ArrayList<MenuItem>();

	public ListMenu(Context context) {
		add(context, R.drawable.menu_buttons_pronunciation, R.string.menuPronunciation);
		add(context, R.drawable.menu_buttons_flag, R.string.menuLanguage);
		add(context, R.drawable.menu_buttons_share, R.string.menuShare);
		add(context, R.drawable.menu_buttons_hand, R.string.menuRate);
		add(context, R.drawable.menu_buttons_removeads, R.string.menuRemoveAds);
		add(context, R.drawable.menu_buttons_more, R.string.menuMoreApps);
		add(context, R.drawable.menu_buttons_message, R.string.menuMessage);
		add(context, R.drawable.menu_buttons_licence, R.string.menuLicence);
		add(context, R.drawable.menu_buttons_termofuse, R.string.menuTermsOfUse);
	}

	private void add(Context context, int imageId, int nameId) {
		menuListArray.add(new MenuItem(imageId, context.getString(nameId)));
	}

	/**
	 * Removes the item with this image; nothing happens when no item has it.
	 */
	public void removeItem(int drawableId) {
		for (int i = 0; i < menuListArray.size(); i++) {
			if (menuListArray.get(i).listItemImage == drawableId) {
				menuListArray.remove(i);
				return;
			}
		}
	}
}
