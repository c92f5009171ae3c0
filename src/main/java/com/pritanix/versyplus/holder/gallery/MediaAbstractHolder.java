/*
 * Base holder for upload-media rows. bindData and onClick are empty, so subclasses override only
 * what they need, and getTextureView builds a new TextureView from the item's context on each
 * call.
 */
package com.pritanix.versyplus.holder.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;

import com.pritanix.versyplus.common.upload.UploadMedia;

public class MediaAbstractHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public MediaAbstractHolder(View itemView) {
        super(itemView);
    }

    public void bindData(UploadMedia medias) {

    }

    @Override
    public void onClick(View v) {

    }

    public TextureView getTextureView() {
        return new TextureView(itemView.getContext());
    }
}
