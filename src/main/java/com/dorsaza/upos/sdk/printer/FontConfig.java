package com.dorsaza.upos.sdk.printer;

/**
 * Font settings for printed text. A new config prints normal, middle-sized text.
 */
public class FontConfig {

    /**
     * Defaults are NOT_BOLD and MIDDLE. The setters store null as given.
     */
    private BoldEnum bold = BoldEnum.NOT_BOLD;

    private FontSizeEnum size = FontSizeEnum.MIDDLE;

    public void setBold(BoldEnum bold) {
        this.bold = bold;
    }

    public void setSize(FontSizeEnum size) {
        this.size = size;
    }
}
