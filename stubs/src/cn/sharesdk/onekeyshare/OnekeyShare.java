// Stand-in for ShareSDK's one-key share panel (not rebuilt): hands title, text and link to
// Android's own share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title, titleUrl, text, url;

    public void setTitle(String title) { this.title = title; }
    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
    public void setText(String text) { this.text = text; }
    /** The chooser shares text only, so the image is not passed on. */
    public void setImageUrl(String imageUrl) {}
    public void setUrl(String url) { this.url = url; }

    public void show(Context context) {
        if (context == null) return;
        String link = url != null ? url : titleUrl;
        String body = text != null ? text : "";
        if (link != null && !body.contains(link)) body = body.isEmpty() ? link : body + "\n" + link;
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
