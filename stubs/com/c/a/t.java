// Stand-in for the obfuscated image loader the app calls as t.a(context).a(url).a(placeholder).a(view):
// it hands on to Picasso 2.5.2.
package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {
    private final Picasso picasso;
    private RequestCreator request;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public t a(String url) {
        t loading = new t(picasso);
        loading.request = picasso.load(url);
        return loading;
    }

    public t a(int placeholderId) {
        request.placeholder(placeholderId);
        return this;
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
