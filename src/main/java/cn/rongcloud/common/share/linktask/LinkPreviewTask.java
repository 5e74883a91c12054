/*
 * Builds a Link preview for one page address. start checks the address on the caller's thread and
 * fetches the page on a new thread with a fresh OkHttp client. The HTML is parsed with regular
 * expressions, and the result goes back through the activity's UI thread. Each start calls exactly
 * one Callback method.
 */
package cn.rongcloud.common.share.linktask;

import android.app.Activity;
import android.text.Html;

import cn.rongcloud.common.share.model.Link;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a web page on a background thread and reads its title, description and image from the
 * Open Graph meta tags (og:title, og:description, og:image), falling back to the title element and
 * the "description" meta tag. The image address is made absolute against the page address.
 */
public class LinkPreviewTask {
    private static final Pattern META = Pattern.compile("<meta\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches name="value" and name='value' pairs; an unquoted value does not match, so that
     * attribute is skipped.
     */
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    /**
     * DOTALL lets a title that spans several lines still match, and the lazy group stops at the
     * first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Activity activity;
    private final String url;
    private final Callback callback;

    public LinkPreviewTask(Activity activity, String url, Callback callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }

    public void start() {
        // HttpUrl.parse returns null for anything that is not an http or https URL. Such input and
        // a null address both end in onMalformedUrl, called directly on the thread that called
        // start.
        final HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onMalformedUrl();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Link link = null;
                // try-with-resources closes the response and its body on every path.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(httpUrl).build()).execute()) {
                    // A non-2xx status or a missing body leaves link null, which is reported as
                    // onFailed just like an IOException.
                    if (response.isSuccessful() && response.body() != null) {
                        link = parse(httpUrl, response.body().string());
                    }
                } catch (IOException e) {
                    link = null;
                }
                final Link result = link;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private Link parse(HttpUrl pageUrl, String html) {
        Map<String, String> metas = new HashMap<>();
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            Map<String, String> attrs = new HashMap<>();
            Matcher attr = ATTR.matcher(meta.group());
            while (attr.find()) {
                // Names are lowercased so PROPERTY and property match; group 2 holds a
                // double-quoted value and group 3 a single-quoted one.
                attrs.put(attr.group(1).toLowerCase(), attr.group(2) != null ? attr.group(2) : attr.group(3));
            }
            String key = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
            // The first tag for a key wins, so of two og:title tags only the first counts. Values
            // are unescaped on the way in, so content="A &amp; B" is stored as "A & B".
            if (key != null && attrs.containsKey("content") && !metas.containsKey(key.toLowerCase())) {
                metas.put(key.toLowerCase(), unescape(attrs.get("content")));
            }
        }
        String title = metas.get("og:title");
        if (title == null) {
            Matcher titleMatcher = TITLE.matcher(html);
            if (titleMatcher.find()) {
                title = unescape(titleMatcher.group(1));
            }
        }
        // og:description is preferred over description; when both are missing the description is
        // null.
        String description = metas.containsKey("og:description") ? metas.get("og:description") : metas.get("description");
        String image = metas.get("og:image");
        if (image != null) {
            // A relative og:image such as "/img/a.png" becomes an absolute address on the page's
            // host; one that cannot be resolved leaves the image null.
            HttpUrl imageUrl = pageUrl.resolve(image);
            image = imageUrl == null ? null : imageUrl.toString();
        }
        return new Link(pageUrl.toString(), title, description, image);
    }

    @SuppressWarnings("deprecation")
    private static String unescape(String text) {
        // Html.fromHtml decodes entities and drops tags, and trim removes the surrounding
        // whitespace.
        return Html.fromHtml(text).toString().trim();
    }
}
