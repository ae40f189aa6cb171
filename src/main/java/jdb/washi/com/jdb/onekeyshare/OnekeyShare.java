/*
 * Share helper that keeps only the title, text and URL from its setters. In show it hands them to
 * the system share chooser as a plain-text ACTION_SEND. The other setters accept values and
 * discard them.
 */
package jdb.washi.com.jdb.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        // Text and URL are joined into a single body with one space between them.
        intent.putExtra(Intent.EXTRA_TEXT, mText + " " + mUrl);
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
