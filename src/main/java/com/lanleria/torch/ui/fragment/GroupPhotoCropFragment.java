/*
 * Reuses the parent crop fragment but inflates the profile-crop layout and gives one bubble-shaped
 * mask bitmap to both the touchable photo and the inverted mask overlay, so the crop area and its
 * overlay share one outline.
 */
package com.lanleria.torch.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleria.torch.ui.util.cropping.CroppedImageView;
import com.lanleria.torch.ui.util.cropping.CroppedTouchImageView;
import com.solsavia.chat.R;

public class GroupPhotoCropFragment extends UserPhotoCropFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root element's layout_ attributes are not applied when
        // inflating.
        final View rootView = inflater.inflate(R.layout.fragment_profile_crop_layout, null);

        CroppedTouchImageView photo = (CroppedTouchImageView) rootView.findViewById(R.id.photo);
        CroppedImageView mask = (CroppedImageView) rootView.findViewById(R.id.photo_inverted_mask);

        // The cast assumes the mask resource is a bitmap drawable. The same bitmap instance is
        // handed to both views.
        Bitmap maskBitmap =  ((BitmapDrawable) getResources().getDrawable(R.drawable.mask_bubble)).getBitmap();
        mask.setMask(maskBitmap);
        photo.setMask(maskBitmap);

        return rootView;
    }
}
