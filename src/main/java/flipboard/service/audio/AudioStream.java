package flipboard.service.audio;

/**
 * One playable audio stream: where it plays from and what the player, lock screen and notification
 * show for it.
 */
public final class AudioStream {
    public final String title;
    public final String artist;
    public final String url;
    public String description;
    public String imageUrl;

    public AudioStream(String title, String artist, String url) {
        this.title = title;
        this.artist = artist;
        this.url = url;
    }

    @Override
    public final String toString() {
        return "AudioStream[" + title + ", " + url + "]";
    }
}
