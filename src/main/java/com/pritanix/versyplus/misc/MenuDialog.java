/*
 * Shows a list dialog of menu items through MenuItemListAdapter. Tapping an item forwards its
 * action code and arguments to the MenuCallback. The dialog is either anchored near the tapped
 * image via MenuUtils without a cancel button, or shown centered with a cancel button.
 */
package com.pritanix.versyplus.misc;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.adapters.MenuItemListAdapter;
import com.pritanix.versyplus.common.log.L;

import java.util.ArrayList;

public class MenuDialog {
	
			private View mView;
			private MenuCallback menuCallback;
			private int mLayout;
			
			public MenuDialog(MenuCallback callback, View viewID, int menuLayoutID)
			{
				this.menuCallback = callback;
				mView = viewID;
				mLayout = menuLayoutID;
			}
	   
			/**
			 * Every item in popupArrayData must be a ContentViewPopupElementDataHolder, because
			 * the click handler casts it. The image is used only when positionUnderButton is true.
			 */
			public void createDialog(ArrayList popupArrayData, boolean positionUnderButton,ImageView image)
			{
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(mView.getContext());
				final MenuItemListAdapter arrayAdapter = new MenuItemListAdapter(mView.getContext(),
						popupArrayData, mLayout, positionUnderButton);
				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Any other item type would throw ClassCastException here.
						ContentViewPopupFactory.ContentViewPopupElementDataHolder data = (ContentViewPopupFactory.ContentViewPopupElementDataHolder) arrayAdapter.getItem(which);
						L.d("App-Versy", "MenuDialog.createDialog.onClick - menu item pressed: "
							+ data.getElementName());
						menuCallback.onMenuOptionSelected(data.getElementAction(), data.getArgs());
					}
				});
	    
			// If menu is positioned "fixed to the postition of the button clicked" show without negative button,
			// otherwise, window will be positioned in the middle of the screen, and should have a negative button to cancel it.
				if (positionUnderButton) {
					// Created but not shown here; itemOnPositionScreen positions, sizes and then
					// shows it.
					AlertDialog ad = builderSingle.create();
					MenuUtils.itemOnPositionScreen(image, ad, mView);
				}
				else {
					builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling closes the dialog without calling menuCallback.
							dialog.cancel();
						}
					});
					builderSingle.show();
				}
			
			}
}
