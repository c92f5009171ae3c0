/*
 * Builds the group photo row: it shows the conversation's stored image when an album file for it
 * exists, and its button opens GroupProfilePhotoActivity for the same conversation.
 */
package com.lanleria.torch.ui.adapter.group.tag;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.helper.BitmapHelper;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.ui.activity.GroupProfilePhotoActivity;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

import java.io.File;

public class GroupProfileUploadImageViewTag extends ViewTag
{
    /**
     * Size in pixels from a dimension resource, read once when the class loads and rounded to
     * whole pixels for the image request.
     */
    private static final float imageSize = TorchApplication.instance.getResources().getDimension(R.dimen.list_item_image_size_large);

    private final ImageView image = (ImageView) getView(R.id.imageview_new_add_item_pic);
    private final Button button = (Button) getView(R.id.textview_new_add_item);

    protected GroupProfileUploadImageViewTag()
    {
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.list_item_group_profile_upload_image;
    }

    public void populate(final Context context, final String conversationId)
    {
        final String imageName = FileHelper.INSTANCE.getConversationImageName(conversationId);
        File imageFile = FileHelper.INSTANCE.getAlbumFile(imageName, false);

        // When no file exists yet the image view is left untouched, so it keeps whatever the
        // layout or an earlier populate put there.
        if (imageFile != null && imageFile.exists())
        {
            // The bitmap is requested as an imageSize by imageSize square from the file's absolute
            // path.
            BitmapHelper.INSTANCE.setPhotoAsync(null, image, Math.round(imageSize), Math.round(imageSize), imageFile.getAbsolutePath(), false);
        }

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                context.startActivity(GroupProfilePhotoActivity.getIntent(context, conversationId));
            }
        });
    }
}
