// Stand-in for the ijk media player's player interface (tv.danmaku.ijk), members PinMFAActivity uses.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void start();

    /** In milliseconds. */
    long getDuration();

    /** In milliseconds. */
    long getCurrentPosition();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
