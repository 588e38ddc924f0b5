package net.rendatec.desktop.runtime;

/**
 * Tramit record as the signing service answers it; resultContent holds a
 * stored {@link Response} as JSON text.
 */
public class Tramit {

    /**
     * Null until set. The JSON is kept here as raw text, not parsed.
     */
    private String resultContent;

    public String getResultContent() {
        return resultContent;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

}
