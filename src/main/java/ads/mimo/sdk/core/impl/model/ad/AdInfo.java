package ads.mimo.sdk.core.impl.model.ad;

/**
 * The ad that a host fills in and hands to an ad view. Paths point at local files.
 */
public class AdInfo {
    /**
     * Fields are public and never checked here, so any of them may be null or empty when read.
     */
    public String title;
    public String summary;
    public String buttonName;
    public String dspName;
    public String iconPath;
    public String imagePath;
    public String videoPath;
    /**
     * A named style such as screenVerticalE; null and unknown values are allowed.
     */
    public String screenStyle;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getDspName() {
        return dspName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getScreenStyle() {
        return screenStyle;
    }
}
