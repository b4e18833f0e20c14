/*
 * Holds one favorite: the database row id, a display title in content, the track id used for
 * playback, and the time added as epoch milliseconds. It implements Serializable, so instances can
 * be written with Java serialization.
 */
package app.data;

import java.io.Serializable;

public class FavoriteTrack implements Serializable {

    private long id;
    private String content;
    private String trackId;
    private long updatedAt;

    /**
     * Used by FavoriteDao.getRecord, which fills every field through the setters.
     */
    public FavoriteTrack() {
    }

    public FavoriteTrack(long id, String content,String trackId,long updatedAt) {
        this.id = id;
        this.content = content;
        this.trackId = trackId;
        this.updatedAt = updatedAt;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getTrackId() {
        return trackId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
