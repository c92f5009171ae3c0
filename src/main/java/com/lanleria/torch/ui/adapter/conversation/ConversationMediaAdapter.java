/*
 * Pager adapter over the image URIs of one conversation, fetched from the conversation manager in
 * the constructor. Each page is an ImageView created on demand. Its bitmap is loaded from the file
 * and resized to the container's measured size, then the view is added to the pager. The view is
 * removed again when the pager destroys that page. URL lookups let the pager jump to a given
 * image.
 */
package com.lanleria.torch.ui.adapter.conversation;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.manager.ConversationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images of a conversation.
 */
public class ConversationMediaAdapter extends PagerAdapter {

    private final String conversationId;

    private List<String> imageUriList = new ArrayList<>();

    public ConversationMediaAdapter(String conversationId) {
        this.conversationId = conversationId;
        // This replaces the empty initial list with whatever list the manager returns.
        imageUriList = ConversationManager.INSTANCE.getConversationImages(conversationId);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager) container;
        ImageView image = getImage(container, position);
        viewPager.addView(image);
        return image;
    }

    private ImageView getImage(ViewGroup container, int position) {
        String fileUrl = imageUriList.get(position);
        // A fresh bitmap is decoded each time a page is instantiated, targeting the container's
        // current measured width and height.
        Bitmap bitmap = BitmapHelper.INSTANCE.loadResizedBitmapFromFile(fileUrl, container.getMeasuredWidth(), container.getMeasuredHeight(), BitmapHelper.getScreenResolution());
        ImageView view = new ImageView(container.getContext());
        view.setImageBitmap(bitmap);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUriList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by the ImageView itself, which is the object instantiateItem
        // returns.
        return view == object;
    }

    public boolean contains(String url) {
        return imageUriList.contains(url);
    }

    public int getPosition(String url) {
        // Returns -1 when the URL is absent. With duplicates the first index wins, so in [a, b, a]
        // the URL a gives 0.
        return imageUriList.contains(url) ? imageUriList.indexOf(url) : -1;
    }
}
