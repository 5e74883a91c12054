// Stands in for the IM SDK's kit: emoji drawing; the platform draws emoji characters itself here.
package io.rong.imkit.conversation.extension.component.emoticon;

import android.text.Spannable;

public class AndroidEmoji {
    /**
     * Gives the text back unchanged in this stub, unlike the kit, which swaps emoji characters for
     * image spans.
     */
    public static CharSequence ensure(Spannable text) {
        return text;
    }
}
