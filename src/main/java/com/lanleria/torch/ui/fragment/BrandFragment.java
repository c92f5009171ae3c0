/*
 * Shows a branded splash image with the action bar hidden. Each resume reads the asset name from a
 * string resource and has BitmapHelper load it into the image view asynchronously. The view's
 * bitmaps are recycled in onDestroyView before the base teardown runs. A generic event observer is
 * used because the fragment adds no commands.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.BitmapHelper;
import com.solsavia.chat.R;

public class BrandFragment extends BaseFragment {
    private ImageView imageView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_brand, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        hideActionBar();

        final String assetName = TorchApplication.instance.getString(R.string.splash_screen_asset_filename);
        imageView = (ImageView) getView().findViewById(R.id.branded_splashscreen);
        // Runs on every resume, so the image is loaded again each time the fragment returns.
        BitmapHelper.INSTANCE.setPhotoAsync(null, imageView, 0, 0, assetName, true);
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
        return UserTriggeredEventObserver.getGenericEventObserver(activity);
    }

    @Override
    public void onDestroyView() {
        BitmapHelper.recycleBitmaps(imageView);
        super.onDestroyView();
    }
}
