/*
 * Loads a URL into an ImageView with Glide and shows the optional ProgressBar until Glide reports
 * a result, then hides it and reveals the image. Each load registers an empty callback under the
 * URL in ImageCallbackRegistry, and the request listener removes it on either outcome. The memory
 * cache is always skipped and a cross-fade transition is used.
 */
package com.teltetix.inventivehr.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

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
        // The swap needs both views; with a null progress bar, the image view's visibility is left
        // as it was.
        if(progressBar != null && imageView != null){
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void load(final String url, RequestOptions options){
        // When url or options is null nothing happens, not even the spinner.
        if(url == null || options == null)
            return;

        showProgress();

        ImageCallbackRegistry.registerCallback(url, new ImageCallbackRegistry.ImageCallback() {

        });

        // imageView must be non-null here, because the Glide request is bound to its context.
        RequestBuilder<Drawable> builder = Glide.with(imageView.getContext()).load(url);
        builder.transition(DrawableTransitionOptions.withCrossFade());
        // Every image bypasses the memory cache, whatever the caller's options say.
        builder.apply(options.skipMemoryCache(true));

        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // unregister on failure
                ImageCallbackRegistry.unregisterCallback(url);
                showImage();
                // Returning false lets Glide go on and update the target itself, for example with
                // an error placeholder.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // unregister on success
                ImageCallbackRegistry.unregisterCallback(url);
                showImage();
                // Returning false lets Glide set the loaded drawable on the image view as usual.
                return false;
            }
        });

        builder.into(imageView);
    }
}
