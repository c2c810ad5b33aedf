package com.teltetix.inventivehr.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import d.b.a.n.o.p;

public class ImageLoadHelper {

    private ImageView imageView;
    private ProgressBar progressBar;

    public ImageLoadHelper(ImageView imageView, ProgressBar progressBar){
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    private void showProgress(){
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void showImage(){
        if(progressBar != null && imageView != null){
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void load(final String url, d.b.a.r.e_2 options){
        if(url == null || options == null)
            return;

        showProgress();

        ImageCallbackRegistry.registerCallback(url, new ImageCallbackRegistry.ImageCallback() {

        });

        d.b.a.i_2<Drawable> builder = d.b.a.c_2.s(imageView.getContext()).r(url);
        builder.t(d.b.a.n.q.e.c_2.i());
        builder.a(options.i0(true));

        builder.n(new d.b.a.r.d_2<Drawable>() {
            @Override
            public boolean b(p e, Object model, d.b.a.r.i.h_2<Drawable> target, boolean isFirstResource) {
                // unregister on failure
                ImageCallbackRegistry.unregisterCallback(url);
                showImage();
                return false;
            }

            @Override
            public boolean a(Drawable resource, Object model, d.b.a.r.i.h_2<Drawable> target, d.b.a.n.a dataSource, boolean isFirstResource) {
                // unregister on success
                ImageCallbackRegistry.unregisterCallback(url);
                showImage();
                return false;
            }
        });

        builder.m(imageView);
    }
}
