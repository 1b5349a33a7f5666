package app.webapi;

/**
 * CodeLabel：Code 與 Label 組合資料
 */
public class CodeLabel {
    /**
     * Plain pair with no validation. label stays null until assigned.
     */
    public int code;
    public String label;
}
