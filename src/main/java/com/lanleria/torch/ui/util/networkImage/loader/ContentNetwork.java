package com.lanleria.torch.ui.util.networkImage.loader;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;
import com.lanleria.torch.helper.FileHelper;
import com.lanleria.torch.util.L;

public class ContentNetwork extends BasicNetwork {

    public ContentNetwork(HttpStack httpStack) {
        super(httpStack);
    }
    
    public ContentNetwork(HttpStack httpStack, ByteArrayPool pool) {
        super(httpStack, pool);
    }
    
    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        L.v(this, request.getUrl());
        NetworkResponse response;
        // Only a URL that starts with the scheme is treated as content here, while the cache key
        // matches the scheme anywhere in the URL.
        if (request.getUrl().startsWith("content://")) {
            Uri uri = Uri.parse(request.getUrl());
            byte[] data = FileHelper.INSTANCE.getContentData(uri);
            // The response is built only from the bytes, with no HTTP status code or headers.
            response = new NetworkResponse(data);
        } else {
            response = super.performRequest(request);
        }
        return response;
    }
    
}
