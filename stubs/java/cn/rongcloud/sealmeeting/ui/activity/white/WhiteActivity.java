// Stand-in for the meeting module's whiteboard screen (the maker's, not rebuilt): its actions work on a WhiteViewModel.
package cn.rongcloud.sealmeeting.ui.activity.white;

import android.app.Activity;

public class WhiteActivity extends Activity {

    private final WhiteViewModel white = new WhiteViewModel();

    /** Handlers of the whiteboard's action buttons (bound by ActivityWhiteBinding). */
    public class WhiteEvent {

        public void closeWhite() {
            finish();
        }

        public void previous() {
            white.previous();
        }

        public void next() {
            white.next();
        }

        public void switchPencil() {
            white.setTool(WhiteViewModel.PENCIL);
        }

        public void switchText() {
            white.setTool(WhiteViewModel.TEXT);
        }

        public void switchEraser() {
            white.setTool(WhiteViewModel.ERASER);
        }

        public void switchClear() {
            white.setTool(WhiteViewModel.CLEAR);
        }

        public void addWhite() {
            white.addPage();
        }

        public void delCurrentWhite() {
            white.deletePage();
        }
    }
}
