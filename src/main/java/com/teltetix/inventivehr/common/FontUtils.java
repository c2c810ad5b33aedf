/*
 * Maps each FontAsset constant to a font file under the assets folder and applies that font to any
 * number of TextViews or Buttons. Each call loads the Typeface again from the application
 * context's assets, so repeated calls create separate Typeface objects.
 */
package com.teltetix.inventivehr.common;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.teltetix.inventivehr.MyApplication;

public class FontUtils {

    public enum FontAsset{
        TW_BOLD("fonts/os_bold.ttf"),
        TW_MEDIUM("fonts/os_medium.ttf"),
        TW_ITALIC("fonts/os_italic.ttf"),
        TW_REGULAR("fonts/os_regular.ttf");

        private String path;

        FontAsset(String path){
            this.path = path;
        }

        /**
         * Searches values() for the matching constant and returns its path; a null asset returns
         * null.
         */
        public static String pathOf(FontAsset asset){
            if(asset != null){
                for(FontAsset item : values()){
                    if(asset == item){
                        return item.path;
                    }
                }
            }
            return null;
        }
    }

    public static void setTextViewTypeface(FontAsset asset, TextView... textView){
        // The font is loaded once per call and shared by all the views passed in;
        // MyApplication.getContext() must already return a context.
        Typeface font = Typeface.createFromAsset(MyApplication.getContext().getAssets(), FontAsset.pathOf(asset));
        for(TextView item : textView){
            item.setTypeface(font);
        }
    }

    public static void setButtonTypeface(FontAsset asset, Button... button){
        Typeface font = Typeface.createFromAsset(MyApplication.getContext().getAssets(), FontAsset.pathOf(asset));
        for(Button item : button){
            item.setTypeface(font);
        }
    }


}
