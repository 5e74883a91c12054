// Stand-in for the meeting module's whiteboard view model (the maker's, not rebuilt): pages and the chosen tool.
package cn.rongcloud.sealmeeting.ui.activity.white;

public class WhiteViewModel {

    public static final String PENCIL = "pencil";
    public static final String TEXT = "text";
    public static final String ERASER = "eraser";
    public static final String CLEAR = "clear";

    private int pageCount = 1;
    private int page;
    private String tool = PENCIL;

    void previous() {
        if (page > 0) {
            page--;
        }
    }

    void next() {
        if (page < pageCount - 1) {
            page++;
        }
    }

    /** Adds a page after the last one and turns to it. */
    void addPage() {
        page = pageCount++;
    }

    /** Removes the current page; the last page stays. */
    void deletePage() {
        if (pageCount > 1) {
            pageCount--;
            page = Math.min(page, pageCount - 1);
        }
    }

    void setTool(String tool) {
        this.tool = tool;
    }
}
