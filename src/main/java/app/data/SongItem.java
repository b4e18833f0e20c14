package app.data;

/**
 * One row of the video list: a video's title, thumbnail url and track (video) id.
 */
public class SongItem {
    private String title;
    private String imageUrl;
    private String trackId;

    public SongItem(String title, String imageUrl, String trackId) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.trackId = trackId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTrackId() {
        return trackId;
    }
}
