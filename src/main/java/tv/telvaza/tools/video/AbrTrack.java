package tv.telvaza.tools.video;

/**
 * One track of an HLS master playlist. bitRate is in kbps; width and height may be null.
 */
public class AbrTrack {

    private String name;

    private int bitRate;

    private Integer width;

    private Integer height;

    public AbrTrack(String name, int bitRate, Integer width, Integer height) {
        this.name = name;
        this.bitRate = bitRate;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getBitRate() {
        return bitRate;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
